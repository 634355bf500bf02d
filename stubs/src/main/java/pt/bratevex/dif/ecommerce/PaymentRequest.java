// Stand-in for the eCommerce API's payment request.
package pt.bratevex.dif.ecommerce;

public class PaymentRequest {
}
