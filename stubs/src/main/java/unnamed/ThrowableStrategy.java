// Stand-in for the desugar runtime's ThrowableExtension.AbstractDesugaringStrategy (only addSuppressed is used).
package unnamed;

public abstract class ThrowableStrategy {
    public abstract void addSuppressed(Throwable throwable, Throwable suppressed);
}
