package unnamed;

import java.util.ArrayList;

/** A city with its areas, as the server's "City" list and the local area table give it. */
public class CityModel implements TitledItem {
    private String id;
    private String name;
    private ArrayList<LocationModel> locations = new ArrayList<>();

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

    public ArrayList<LocationModel> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<LocationModel> locations) {
        this.locations = locations;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
