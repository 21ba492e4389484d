package unnamed;

/** A title/value line of the restaurant details tab. */
public class DetailRow {
    private String title, value;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
