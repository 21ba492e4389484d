/*
 * Wraps one fixed int value as a Holder.
 */
package unnamed;

public class IntHolder implements Holder {
	public final int value;

	public IntHolder(int value) {
		this.value = value;
	}
}
