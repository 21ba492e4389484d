/*
 * Option whose value is a Long, stored under a string key.
 */
package unnamed;

public final class LongOption extends Option<Long> {
    public LongOption(String key, Long value) {
        super(key, value);
    }
}
