// Stand-in for the student-records rules.
package pt.bratevex.alratro.model.rules;

public class CSERules {
}
