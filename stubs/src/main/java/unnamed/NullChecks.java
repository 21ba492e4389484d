// Stand-in for the Play services null checks (Preconditions.checkNotNull) that ApplicationContextHolder calls.
package unnamed;

public final class NullChecks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }
}
