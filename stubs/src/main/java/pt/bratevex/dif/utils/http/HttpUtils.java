// Stand-in for the framework's HTTP helpers.
package pt.bratevex.dif.utils.http;

public class HttpUtils {
}
