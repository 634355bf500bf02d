// Stand-in for the CXA business of the eCommerce API: the payment context keys it reads.
package pt.bratevex.alratro.ecommerce;

public class ECommerceBusinessCXAImpl {

	/** "true" when the payment is billed to the student's paying entity. */
	public static final String UTILIZAR_ENTIDADE_PAGADORA_KEY = "utilizarEntidadePagadora";
}
