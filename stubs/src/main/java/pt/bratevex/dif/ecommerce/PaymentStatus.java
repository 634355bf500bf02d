// Stand-in for the eCommerce API's payment states.
package pt.bratevex.dif.ecommerce;

public enum PaymentStatus {
}
