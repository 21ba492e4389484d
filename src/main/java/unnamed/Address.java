package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's addresses. The JSON names are those of the server's "Contact" entries
 * (GetInfoUser), which is also how EditInfoUser receives them in "All_Address".
 */
public class Address implements TitledItem {
    private String id;
    @SerializedName("id_user")
    private String userId;
    @SerializedName("id_city")
    private String cityId;
    private String tel;
    private String address;
    @SerializedName("id_location")
    private String locationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /** The address picker lists an address by its text. */
    @Override
    public String getTitle() {
        return address;
    }
}
