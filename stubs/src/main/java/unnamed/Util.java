// Stand-in for okio's Util.sneakyRethrow: rethrows any throwable unchecked.
package unnamed;

public final class Util {
    public static void sneakyRethrow(Throwable t) {
        Util.<Error>sneakyThrow2(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow2(Throwable t) throws T {
        throw (T) t;
    }
}
