package galrevio.my_designer.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city {id, name, price}. The price is the delivery price to that city, read through
 * getCode(). Spinners show the name.
 */
public class CounteryCityModel {
    private String id;
    private String name;
    private double price;

    /**
     * The String argument is not read.
     */
    public CounteryCityModel(JSONObject object, String type) throws JSONException {
        id = object.getString("id");
        name = object.getString("name");
        price = object.getDouble("price");
    }

    /**
     * A row without a price, such as the "choose a city" hint.
     */
    public CounteryCityModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The delivery price.
     */
    public double getCode() {
        return price;
    }

    @Override
    public String toString() {
        return name;
    }
}
