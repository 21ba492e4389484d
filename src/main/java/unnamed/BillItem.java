/*
 * Mutable key/value pair, built empty and filled by setters, or built with both values at once.
 */
package unnamed;

/** One key/value row of a payment result or receipt. */
public final class BillItem {
    public String key;
    public String value;

    /**
     * Leaves both key and value null until the setters are called.
     */
    public BillItem() {
    }

    public BillItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
