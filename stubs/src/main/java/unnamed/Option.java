// Stand-in for the typed option base of LongOption: a key and its default value.
package unnamed;

public class Option<T> {
    public final String key;
    public final T defaultValue;

    public Option(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
