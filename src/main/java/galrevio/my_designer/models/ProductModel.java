/*
 * Describes a product built in one of three ways: from explicit values, from a JSON object, or
 * from a JSON object whose optional "colors" and "sizes" arrays are also parsed, with a noColor
 * flag passed in by the caller. It travels between Android components as a Parcelable, so
 * writeToParcel and the parcel constructor must keep the same field order. Colors and sizes are
 * parcelled through their own ColorsModel and SizeModel CREATORs. The static SelectedPosition is
 * shared by every instance and starts at -1.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel implements Parcelable {
    public static int SelectedPosition = -1;
    String id;
    String title;
    double price;
    String image;
    String front_image,back_image;
    /**
     * Only resBackImage has an initializer, but resFrontImage gets the int default, so both start
     * at 0.
     */
    int resFrontImage,resBackImage=0;
    boolean onlyFront;
    boolean noColor = false;
    boolean isLike, isCart;
    int type;
    String details;
    double rate;
    /**
     * These lists are non-null by default, so a product with no "images", "colors" or "sizes" key
     * has empty lists rather than null.
     */
    List<String> imageList = new ArrayList<>();
    ArrayList<ColorsModel> colorModels = new ArrayList<>();
    ArrayList<SizeModel> sizeModels = new ArrayList<>();

    /**
     * Fills only id, title, price, image, the front image resource and the like and cart flags.
     * Every other field keeps its default.
     */
    public ProductModel(String id, String title, double price, String image,int resFrontImage,boolean isLike,boolean isCart) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.image = image;
        this.resFrontImage = resFrontImage;
        this.isCart = isCart;
        this.isLike = isLike;
    }

    /**
     * The keys id, name, price, is_like, has_cart and details are required and throw JSONException
     * if missing; image, front_image, back_image, rate, type and images are optional. Colors and
     * sizes are never read here, so those lists stay empty and noColor stays false.
     */
    public ProductModel(JSONObject object) throws JSONException
    {
        id = object.getString("id");
        title = object.getString("name");
        if (object.has("image"))
        {
            image = object.getString("image");
        }
        // optString gives an empty string for an absent key, whereas image above stays null when
        // its key is absent.
        front_image = object.optString("front_image");
        back_image = object.optString("back_image");
        price = object.getDouble("price");
        isLike = object.getBoolean("is_like");
        isCart = object.getBoolean("has_cart");
        details = object.getString("details");

        // getString turns a JSON null into the text "null", which this check skips: {"rate": null}
        // leaves rate at 0.0, while {"rate": 4.5} stores 4.5.
        if (object.has("rate") && !object.getString("rate").equals("null"))
            rate = object.getDouble("rate");

        // optInt gives 0 when "type" is absent or not a number.
        type = object.optInt("type");

        // The same "null" check as for rate means "images": null leaves imageList empty instead of
        // making getJSONArray throw.
        if (object.has("images") && !object.getString("images").equals("null"))
        {
            JSONArray images = object.getJSONArray("images");

            for (int i = 0; i< images.length(); i++)
            {
                imageList.add(images.getString(i));
            }
        }
    }

    /**
     * Takes the same required and optional keys as the other JSON constructor, except that "rate"
     * is never read, so rate stays 0.0. In addition it parses optional "colors" and "sizes"
     * arrays, and it stores noColor only after all parsing succeeds.
     */
    public ProductModel(JSONObject object,boolean noColor) throws JSONException
    {
        // Writes the whole incoming JSON text to the error log on every call.
        Log.e("Karim", object.toString());
        id = object.getString("id");
        title = object.getString("name");
        if (object.has("image"))
        {
            image = object.getString("image");
        }
        front_image = object.optString("front_image");
        back_image = object.optString("back_image");
        price = object.getDouble("price");
        isLike = object.getBoolean("is_like");
        isCart = object.getBoolean("has_cart");
        details = object.getString("details");

        type = object.optInt("type");

        if (object.has("images") && !object.getString("images").equals("null"))
        {
            JSONArray images = object.getJSONArray("images");

            for (int i = 0; i< images.length(); i++)
            {
                imageList.add(images.getString(i));
            }
        }

        // has() is also true when the value is a JSON null, so "colors": null reaches getJSONArray
        // and throws JSONException; "sizes" below behaves the same way.
        if (object.has("colors"))
        {
            JSONArray colorsArray = object.getJSONArray("colors");
            for (int i=0;i<colorsArray.length(); i++){
                colorModels.add(new ColorsModel(colorsArray.getJSONObject(i)));
            }
        }

        if (object.has("sizes"))
        {
            JSONArray sizeArray = object.getJSONArray("sizes");
            for (int i=0;i<sizeArray.length(); i++){
                sizeModels.add(new SizeModel(sizeArray.getJSONObject(i)));
            }
        }

        this.noColor = noColor;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including rate between
     * resFrontImage and resBackImage and each boolean as one byte; any mismatch shifts every later
     * field.
     */
    protected ProductModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        price = in.readDouble();
        image = in.readString();
        front_image = in.readString();
        back_image = in.readString();
        resFrontImage = in.readInt();
        rate = in.readDouble();
        resBackImage = in.readInt();
        onlyFront = in.readByte() != 0;
        noColor = in.readByte() !=0;
        isLike = in.readByte() != 0;
        isCart = in.readByte() != 0;
        type = in.readInt();
        details = in.readString();
        // The lists are rebuilt from the parcel, and the ColorsModel and SizeModel CREATORs
        // rebuild each element.
        imageList = in.createStringArrayList();
        colorModels = in.createTypedArrayList(ColorsModel.CREATOR);
        sizeModels = in.createTypedArrayList(SizeModel.CREATOR);
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getResFrontImage() {
        return resFrontImage;
    }

    public int getResBackImage() {
        return resBackImage;
    }

    public void setResBackImage(int resBackImage) {
        this.resBackImage = resBackImage;
    }

    public void setResFrontImage(int resFrontImage) {
        this.resFrontImage = resFrontImage;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public boolean getNoColor() {
        return noColor;
    }

    public void setNoColor(boolean noColor) {
        this.noColor = noColor;
    }

    public int getType() {
        return type;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isCart() {
        return isCart;
    }

    public void setCart(boolean cart) {
        isCart = cart;
    }

    public String getBack_image() {
        return back_image;
    }

    public String getFront_image() {
        return front_image;
    }

    public void setBack_image(String back_image) {
        this.back_image = back_image;
    }

    public void setFront_image(String front_image) {
        this.front_image = front_image;
    }

    public ArrayList<ColorsModel> getColorModels() {
        return colorModels;
    }

    public void setColorModels(ArrayList<ColorsModel> colorModels) {
        this.colorModels = colorModels;
    }

    public ArrayList<SizeModel> getSizeModels() {
        return sizeModels;
    }

    public void setSizeModels(ArrayList<SizeModel> sizeModels) {
        this.sizeModels = sizeModels;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeString(image);
        dest.writeString(front_image);
        dest.writeString(back_image);
        dest.writeInt(resFrontImage);
        dest.writeDouble(rate);
        dest.writeInt(resBackImage);
        // Each boolean goes out as one byte, 1 for true and 0 for false, which the parcel
        // constructor turns back into a boolean with != 0.
        dest.writeByte((byte) (onlyFront ? 1 : 0));
        dest.writeByte((byte) (noColor ? 1 : 0));
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeByte((byte) (isCart ? 1 : 0));
        dest.writeInt(type);
        dest.writeString(details);
        // Each list is written as its length followed by its elements; writeTypedList calls each
        // element's own writeToParcel.
        dest.writeStringList(imageList);
        dest.writeTypedList(colorModels);
        dest.writeTypedList(sizeModels);
    }
}
