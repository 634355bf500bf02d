// Stand-in for the database's general stored procedures.
package pt.bratevex.alratro.model.storedprocs;

public class ALRATROStoredProcedures {
}
