/*
 * Holds one red, green and blue triple, read from the JSON keys "r", "g" and "b", and carries it
 * between Android components as a Parcelable.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorRGP implements Parcelable {
    private int mR,mB,mG;

    public ColorRGP(JSONObject object) throws JSONException
    {
        // getInt throws JSONException if a key is missing; there is no range check, so values
        // outside 0 to 255 are kept as given.
        mB = object.getInt("b");
        mG = object.getInt("g");
        mR = object.getInt("r");
    }

    public int getR() {
        return mR;
    }

    public void setR(int mR) {
        this.mR = mR;
    }

    public int getB() {
        return mB;
    }

    public void setB(int mB) {
        this.mB = mB;
    }

    public int getmG() {
        return mG;
    }

    public void setmG(int mG) {
        this.mG = mG;
    }

    /**
     * Reads green, blue, red in the same order writeToParcel writes them; changing one order
     * without the other swaps the channels.
     */
    protected ColorRGP(Parcel in) {
        mG = in.readInt();
        mB = in.readInt();
        mR = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mG);
        dest.writeInt(mB);
        dest.writeInt(mR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ColorRGP> CREATOR = new Creator<ColorRGP>() {
        @Override
        public ColorRGP createFromParcel(Parcel in) {
            return new ColorRGP(in);
        }

        @Override
        public ColorRGP[] newArray(int size) {
            return new ColorRGP[size];
        }
    };
}
