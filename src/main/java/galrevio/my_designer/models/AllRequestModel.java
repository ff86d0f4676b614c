/*
 * Builds one request record from a JSON object: id, status, final price and date are read
 * directly, and each entry of the "products" array becomes a nested Product with an id, a quantity
 * and three image strings. All parsing happens in the constructors, which throw JSONException when
 * a required key is missing or has the wrong type, so no half-filled object is returned. Getters
 * and setters then expose the fields as stored.
 */
package galrevio.my_designer.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRequestModel {
    String id;
    int status;
    double final_price;
    List<Product> productList = new ArrayList<>();
    String date;

    /**
     * Every key read here is required, because getString, getDouble, getInt and getJSONArray throw
     * instead of falling back to a default. The product list comes from the field initializer, so
     * an empty "products" array yields an empty list, not null.
     */
    public AllRequestModel(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        final_price = jsonObject.getDouble("final_price");
        status = jsonObject.getInt("status");
        date = jsonObject.getString("date");
        JSONArray array = jsonObject.getJSONArray("products");
        // Products keep the JSON array order, and one bad entry aborts the whole constructor.
        for (int j = 0; j < array.length(); j++) {
            productList.add(new Product(array.getJSONObject(j)));
        }
    }


    public String getId() {
        return id;
    }

    public double getFinal_price() {
        return final_price;
    }

    public int getStatus() {
        return status;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public String getDate() {
        return date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFinal_price(double final_price) {
        this.final_price = final_price;
    }

    /**
     * Swaps the list reference, so the list built by the constructor is dropped rather than
     * merged.
     */
    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class Product {
        String id;
        int quantity;
        String image_back,image_front,image;

        /**
         * All five keys are required, and the three image values are stored exactly as the JSON
         * gives them.
         */
        public Product(JSONObject object) throws JSONException
        {
            id = object.getString("id");
            quantity = object.getInt("quantity");
            image_back = object.getString("image_back");
            image_front = object.getString("image_front");
            image = object.getString("image");
        }

        public String getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getImage() {
            return image;
        }

        public String getImage_back() {
            return image_back;
        }

        public String getImage_front() {
            return image_front;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImage_back(String image_back) {
            this.image_back = image_back;
        }

        public void setImage_front(String image_front) {
            this.image_front = image_front;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
