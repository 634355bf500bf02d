// Stand-in for the data model's factory of sessions and transactions.
package pt.bratevex.alratro.model;

public class ALRATROFactory {
}
