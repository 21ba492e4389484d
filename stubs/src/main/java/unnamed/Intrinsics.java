// Stand-in for the Kotlin stdlib's kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull.
package unnamed;

public final class Intrinsics {
    public static void checkParameterIsNotNull(Object value, String paramName) {
        // Unlike Kotlin, the message leaves out the calling method.
        if (value == null) throw new IllegalArgumentException("Parameter specified as non-null is null: " + paramName);
    }
}
