/*
 * Parses a category and its products from JSON, and can pass the whole category between screens as
 * a Parcelable. Each product goes through ProductModel with false as its second argument.
 * writeTypedList and createTypedArrayList must stay paired and in the same position, after id,
 * title and image.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home-screen category {id, name, image, products[]}. Products are parsed with their colours
 * and sizes; a missing products key gives an empty list.
 */
public class CategoryModel implements Parcelable {
    private String id;
    private String title;
    private String image;
    private List<ProductModel> productsList = new ArrayList<>();

    public CategoryModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        title = object.getString("name");
        // Both a JSON null and a missing image key give null here.
        image = object.isNull("image") ? null : object.getString("image");
        // has is also true for a products key whose value is JSON null. In that case getJSONArray
        // throws instead of leaving the list empty.
        if (object.has("products")) {
            JSONArray products = object.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                productsList.add(new ProductModel(products.getJSONObject(i), false));
            }
        }
    }

    protected CategoryModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        // Replaces the empty list from the field initializer with the list rebuilt through
        // ProductModel.CREATOR.
        productsList = in.createTypedArrayList(ProductModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeTypedList(productsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /**
     * The live list; changes made through it show in this category.
     */
    public List<ProductModel> getProductsList() {
        return productsList;
    }
}
