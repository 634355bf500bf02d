// Stand-in for the data model's data sets of the CSS area.
package pt.bratevex.alratro.model;

public class CSSModel {
}
