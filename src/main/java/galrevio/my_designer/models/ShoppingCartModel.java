/*
 * Holds a shopping cart read from JSON: a total quantity, two price figures under "total_price"
 * and "doublePrice", and a list of Cart entries built from the "cart" array. It passes between
 * Android components as a Parcelable, and Cart.CREATOR rebuilds the entries on the way back.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartModel implements Parcelable {
    List<Cart> cart = new ArrayList<>();
    double totalPrice,doublePrice;
    int total_quantity;


    /**
     * All four keys are required, and each getter throws JSONException when its key is missing, so
     * entries are parsed only after both prices and the quantity have been read.
     */
    public ShoppingCartModel(JSONObject jsonObject) throws JSONException
    {
        total_quantity = jsonObject.getInt("total_quantity");
        totalPrice = jsonObject.getDouble("total_price");
        doublePrice = jsonObject.getDouble("doublePrice");
        JSONArray jsonArray = jsonObject.getJSONArray("cart");

        // Entries keep the JSON order. The local variable named cart hides the field, which is why
        // the add goes through this.cart.
        for (int i = 0; i< jsonArray.length(); i++)
        {
            Cart cart = new Cart(jsonArray.getJSONObject(i));
            this.cart.add(cart);
        }
    }

    /**
     * Reads the list, then totalPrice, total_quantity and doublePrice, matching writeToParcel; the
     * parcel order differs from the JSON read order, and only the two parcel methods have to
     * agree.
     */
    protected ShoppingCartModel(Parcel in) {
        cart = in.createTypedArrayList(Cart.CREATOR);
        totalPrice = in.readDouble();
        total_quantity = in.readInt();
        doublePrice = in.readDouble();
    }

    public static final Creator<ShoppingCartModel> CREATOR = new Creator<ShoppingCartModel>() {
        @Override
        public ShoppingCartModel createFromParcel(Parcel in) {
            return new ShoppingCartModel(in);
        }

        @Override
        public ShoppingCartModel[] newArray(int size) {
            return new ShoppingCartModel[size];
        }
    };

    public List<Cart> getCart() {
        return cart;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public void setCart(List<Cart> cart) {
        this.cart = cart;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getDoublePrice() {
        return doublePrice;
    }

    public void setDoublePrice(double doublePrice) {
        this.doublePrice = doublePrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Cart is written by its own writeToParcel, so round-tripping this model depends on
        // Cart's parcel code matching Cart.CREATOR.
        dest.writeTypedList(cart);
        dest.writeDouble(totalPrice);
        dest.writeInt(total_quantity);
        dest.writeDouble(doublePrice);
    }
}
