// Stand-in for the data model's data sets of the CSE area.
package pt.bratevex.alratro.model;

public class CSEModel {
}
