package unnamed;

/** One restaurant of the chosen city and area, as the home screen's restaurant picker lists it. */
public class RestaurantEntry implements TitledItem {

    private int id;
    private String name;

    public RestaurantEntry() {
    }

    public RestaurantEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
