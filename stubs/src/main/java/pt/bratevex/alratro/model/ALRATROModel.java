// Stand-in for the data model's data sets of the ALRATRO area.
package pt.bratevex.alratro.model;

public class ALRATROModel {
}
