package unnamed;

/** Handle given to PaymentManager.removeListener. */
public final class ListenerHandle {
}
