package unnamed;

/** Extras of a payment response (none are read). */
public final class ResponseExtras {
}
