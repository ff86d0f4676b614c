/*
 * Holds one cart line parsed from JSON and carries it between screens as a Parcelable. The JSON
 * constructor reads id, type, name, price and quantity with get*, so any of them missing throws.
 * The other fields go through optional or a null check. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them; a mismatch would shift every later value. Quantity
 * is the only field that can change after parsing.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cart line. type 1 is a catalogue product shown by image; any other type is a design shown
 * by image_front and image_back. price is the unit price. Images, size and color may be missing
 * or null and then stay null.
 */
public class Cart implements Parcelable {
    private String id;
    private int type;
    private String name;
    private double price;
    private int quantity;
    private String image;
    private String image_front;
    private String image_back;
    private SizeModel size;
    private ColorsModel color;

    public Cart(JSONObject object) throws JSONException {
        id = object.getString("id");
        type = object.getInt("type");
        name = object.getString("name");
        price = object.getDouble("price");
        quantity = object.getInt("quantity");
        image = optional(object, "image");
        image_front = optional(object, "image_front");
        image_back = optional(object, "image_back");
        // When size or color is present and not null, it must be a JSON object; any other value
        // makes getJSONObject throw.
        if (!object.isNull("size")) {
            size = new SizeModel(object.getJSONObject("size"));
        }
        if (!object.isNull("color")) {
            color = new ColorsModel(object.getJSONObject("color"));
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null. Either case gives a Java null
     * instead of the text "null".
     */
    private static String optional(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? null : object.getString(key);
    }

    /**
     * Reads in writeToParcel's order.
     */
    protected Cart(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        price = in.readDouble();
        quantity = in.readInt();
        image = in.readString();
        image_front = in.readString();
        image_back = in.readString();
        // The class loader lets readParcelable rebuild the nested model. A size or color that was
        // written as null reads back as null.
        size = in.readParcelable(SizeModel.class.getClassLoader());
        color = in.readParcelable(ColorsModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeInt(quantity);
        dest.writeString(image);
        dest.writeString(image_front);
        dest.writeString(image_back);
        // writeParcelable writes a marker for a null size or color, so the optional parts survive
        // the round trip.
        dest.writeParcelable(size, flags);
        dest.writeParcelable(color, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            return new Cart(in);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * The value is stored as given; zero or negative quantities are not rejected here.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public String getImage_front() {
        return image_front;
    }

    public String getImage_back() {
        return image_back;
    }

    public SizeModel getSize() {
        return size;
    }

    public ColorsModel getColor() {
        return color;
    }
}
