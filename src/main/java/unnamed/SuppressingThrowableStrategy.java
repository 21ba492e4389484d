package unnamed;

/**
 * Throwable strategy that tracks the suppressed exceptions of each parent exception.
 */
public final class SuppressingThrowableStrategy extends ThrowableStrategy {

	/**
	 * Stores the suppressed exceptions for a given parent exception
	 */
	public final SuppressedExceptions suppressedMap;

	public SuppressingThrowableStrategy() {
		suppressedMap = new SuppressedExceptions();
	}


	@Override
	public final void addSuppressed(Throwable throwable, Throwable suppressed) {
		// Checked before the null test, so when both arguments are null this throws
		// IllegalArgumentException, not NullPointerException.
		if (suppressed == throwable) {
			throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
		}
		if (suppressed == null) {
			throw new NullPointerException("The suppressed exception cannot be null.");
		}
		suppressedMap.getSuppressedList(throwable, true).add(suppressed);
	}
}
