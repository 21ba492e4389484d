/*
 * Immutable key/value string pair with two subclasses, primary and secondary. The subclasses add
 * nothing but a distinct type, so callers can tell the two kinds of link apart by class.
 */
package unnamed;

public abstract class LinkInfo {
    public final String key;
    public final String value;

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.key;
    }

    public LinkInfo(String key, String value) {

        this.key = key;
        this.value = value;
    }
    public static class PrimaryLinkInfo extends LinkInfo {
        public PrimaryLinkInfo(String key, String value) {
            super(key, value);
        }
    }
    public static class SecondaryLinkInfo extends LinkInfo {
        public SecondaryLinkInfo(String key, String value) {
            super(key, value);
        }
    }
}
