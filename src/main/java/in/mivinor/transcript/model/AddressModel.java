package in.mivinor.transcript.model;

/**
 * One saved address: its display text and its id (read back as getCity_id, used as the address id).
 */
public class AddressModel {
    private String address;
    private String city_id;

    public AddressModel(String address, String city_id) {
        this.address = address;
        this.city_id = city_id;
    }

    public String getAddress() {
        return address;
    }

    public String getCity_id() {
        return city_id;
    }
}
