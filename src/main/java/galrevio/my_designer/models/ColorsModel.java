/*
 * Wraps one color option: a numeric id, an optional name and a ColorRGP parsed from the nested
 * "color" object. It becomes Parcelable by writing the ColorRGP as a nested parcel and then its
 * own id and name. The static selectedPosition is one value for the whole class and starts at -1.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorsModel implements Parcelable {
    private ColorRGP mColor;
    private int mId;
    private String mName;
    /**
     * Class-wide rather than per instance, so every ColorsModel sees the same index; -1 holds
     * until some caller assigns it.
     */
    public static int selectedPosition = -1;
    public ColorsModel(JSONObject jsonObject) throws JSONException
    {
        mId = jsonObject.getInt("id");
        // Without a "name" key mName stays null, and writeString with readString carries that null
        // through a parcel unchanged.
        if (jsonObject.has("name"))
        {
            mName = jsonObject.getString("name");
        }
        // The nested "color" object is required; if it is missing, getJSONObject throws before the
        // color is built.
        mColor = new ColorRGP(jsonObject.getJSONObject("color"));
    }


    /**
     * Field order must match writeToParcel, which writes the color, then the id, then the name;
     * the ColorRGP class loader lets readParcelable find that type.
     */
    protected ColorsModel(Parcel in) {
        mColor = in.readParcelable(ColorRGP.class.getClassLoader());
        mId = in.readInt();
        mName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mColor, flags);
        dest.writeInt(mId);
        dest.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ColorsModel> CREATOR = new Creator<ColorsModel>() {
        @Override
        public ColorsModel createFromParcel(Parcel in) {
            return new ColorsModel(in);
        }

        @Override
        public ColorsModel[] newArray(int size) {
            return new ColorsModel[size];
        }
    };

    public ColorRGP getColor() {
        return mColor;
    }

    public void setColor(ColorRGP mColor) {
        this.mColor = mColor;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
