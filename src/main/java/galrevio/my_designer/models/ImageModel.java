/*
 * Wraps one image URL so that a list of them can travel in a Bundle as a parcelable list.
 * ImageSliderActivity reads such a list from its "images" extra.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image URL of a product's slider.
 */
public class ImageModel implements Parcelable {
    private String url;

    /**
     * The URL is not checked. A null is written and read back as null by writeString and
     * readString.
     */
    public ImageModel(String url) {
        this.url = url;
    }

    protected ImageModel(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    public String getUrl() {
        return url;
    }
}
