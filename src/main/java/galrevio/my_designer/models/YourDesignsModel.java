/*
 * Holds one design: id, title, int frontImage and backImage values, a price and a color string,
 * plus front and back TextEntity objects set after construction. It is Parcelable, but only the
 * six scalar fields are written, so the two text entities come back null after a parcel round
 * trip. A static SelectedPosition, with static accessors, is shared across all instances.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import galrevio.my_designer.utilities.widget.entity.TextEntity;

public class YourDesignsModel implements Parcelable {
    String      id;
    String      title;
    int         frontImage;
    int         backImage;
    double      price;
    String      hexColor;
    /**
     * Starts at 0, but the value constructor sets it to -1 each time it runs, so creating any
     * design clears an earlier selection; the parcel constructor leaves it unchanged.
     */
    public static int SelectedPosition = 0;
    TextEntity frontTextEntity,backTextEntity;

    public YourDesignsModel(String id, String title, int frontImage, int backImage, double price, String hexColor) {
        this.id = id;
        this.title = title;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.price = price;
        this.hexColor = hexColor;
        SelectedPosition = -1;
    }


    /**
     * Mirrors the writeToParcel order: id, title, frontImage, backImage, price, hexColor. The text
     * entities are not read and stay null.
     */
    protected YourDesignsModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        frontImage = in.readInt();
        backImage = in.readInt();
        price = in.readDouble();
        hexColor = in.readString();
    }

    public static final Creator<YourDesignsModel> CREATOR = new Creator<YourDesignsModel>() {
        @Override
        public YourDesignsModel createFromParcel(Parcel in) {
            return new YourDesignsModel(in);
        }

        @Override
        public YourDesignsModel[] newArray(int size) {
            return new YourDesignsModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrontImage() {
        return frontImage;
    }

    public void setFrontImage(int frontImage) {
        this.frontImage = frontImage;
    }

    public int getBackImage() {
        return backImage;
    }

    public void setBackImage(int backImage) {
        this.backImage = backImage;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getHexColor() {
        return hexColor;
    }

    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }





    /**
     * Static accessors for the shared selection; they act on the class, not on any one design.
     */
    public static int getSelectedPosition() {
        return SelectedPosition;
    }

    public static void setSelectedPosition(int position) {
        SelectedPosition = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(frontImage);
        dest.writeInt(backImage);
        dest.writeDouble(price);
        dest.writeString(hexColor);
    }

    public TextEntity getBackTextEntity() {
        return backTextEntity;
    }

    public TextEntity getFrontTextEntity() {
        return frontTextEntity;
    }

    public void setBackTextEntity(TextEntity backTextEntity) {
        this.backTextEntity = backTextEntity;
    }

    public void setFrontTextEntity(TextEntity frontTextEntity) {
        this.frontTextEntity = frontTextEntity;
    }
}
