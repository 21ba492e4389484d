/*
 * Holds a Boolean value under a tag by way of the generic Setting base.
 */
package unnamed;

public final class BooleanSetting extends Setting<Boolean> {
	public BooleanSetting(String tag, Boolean value) {
		super(tag, value);
	}
}
