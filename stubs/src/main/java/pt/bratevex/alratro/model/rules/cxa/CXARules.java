// Stand-in for the CXA (accounts) rules.
package pt.bratevex.alratro.model.rules.cxa;

public class CXARules {
}
