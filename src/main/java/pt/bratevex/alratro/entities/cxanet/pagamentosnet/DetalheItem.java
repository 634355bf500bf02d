/*
 * Declares DetalheItem as a public class with no fields or methods.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

public class DetalheItem {

}
