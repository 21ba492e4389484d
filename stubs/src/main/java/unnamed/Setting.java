// Stand-in for the typed setting base of BooleanSetting: a key and its default value.
package unnamed;

public class Setting<T> {
    public final String key;
    public final T defaultValue;

    public Setting(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
