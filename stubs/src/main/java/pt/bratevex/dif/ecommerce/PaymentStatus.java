// Stand-in for the eCommerce API's payment states.
package pt.bratevex.dif.ecommerce;

public enum PaymentStatus {
	/** waiting: started, not paid */
	W,
	/** processed: paid */
	P,
	/** failed */
	F,
	/** cancelled by the user */
	C
}
