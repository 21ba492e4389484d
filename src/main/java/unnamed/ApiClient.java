package unnamed;

/** Created by PaymentClient / PaymentManager beside the request queue; holds nothing. */
public final class ApiClient {
}
