package unnamed;

/** An area (district) of a city, as the server's "Location" list and the local area table give it. */
public class LocationModel implements TitledItem {
    private String id;
    private String name;

    public LocationModel() {
    }

    public LocationModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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
