/*
 * Parses one order's full details response in a single constructor into fields that have getters
 * but no setters. The country and city reuse CounteryModel and CounteryCityModel. Each entry of
 * the products array is parsed by AllRequestModel.Product and kept in array order. A wrong or
 * missing value stops the whole parse, so no half-built order is returned.
 */
package galrevio.my_designer.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order in full. Every key is required, so a missing one throws JSONException. status and
 * products follow AllRequestModel; payment is 1 cash, 2 Visa/Master, 3 mada; discount,
 * products_price and city_price are amounts.
 */
public class AllRequestDetailsModel {
    private String id;
    private String date;
    private int status;
    private int payment;
    private String first_name;
    private String last_name;
    private String phone;
    private String email;
    private String street;
    private CounteryModel counteryModel;
    private CounteryCityModel cityModel;
    private double discount;
    private double products_price;
    private double city_price;
    private double final_price;
    private List<AllRequestModel.Product> productList = new ArrayList<>();

    public AllRequestDetailsModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        date = object.getString("date");
        status = object.getInt("status");
        payment = object.getInt("payment");
        first_name = object.getString("first_name");
        last_name = object.getString("last_name");
        phone = object.getString("phone");
        email = object.getString("email");
        street = object.getString("street");
        // The 1 and "" arguments are not read by these constructors. The city object must carry a
        // numeric price, because CounteryCityModel reads it with getDouble.
        counteryModel = new CounteryModel(object.getJSONObject("country"), 1);
        cityModel = new CounteryCityModel(object.getJSONObject("city"), "");
        // org.json's getDouble also accepts a number sent as a string, so "12.5" gives 12.5. Text
        // that is not a number throws.
        discount = object.getDouble("discount");
        products_price = object.getDouble("products_price");
        city_price = object.getDouble("city_price");
        // final_price is taken as the server sent it; it is not recomputed here from discount,
        // products_price and city_price.
        final_price = object.getDouble("final_price");
        // An empty array leaves productList empty. A non-object element makes getJSONObject throw.
        JSONArray products = object.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            productList.add(new AllRequestModel.Product(products.getJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public int getPayment() {
        return payment;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getStreet() {
        return street;
    }

    public CounteryModel getCounteryModel() {
        return counteryModel;
    }

    public CounteryCityModel getCityModel() {
        return cityModel;
    }

    public double getDiscount() {
        return discount;
    }

    public double getProducts_price() {
        return products_price;
    }

    public double getCity_price() {
        return city_price;
    }

    public double getFinal_price() {
        return final_price;
    }

    /**
     * This returns the list itself, so changes made through it show in this order.
     */
    public List<AllRequestModel.Product> getProductList() {
        return productList;
    }
}
