/*
 * Holds a size parsed from JSON and is Parcelable, so Cart can nest it. The id is an int here; the
 * other models keep theirs as strings. selectedPosition is static, so every size list in the app
 * shares the one selection.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A size {id, name}.
 */
public class SizeModel implements Parcelable {
    private int id;
    private String name;
    /**
     * The selected size in the size lists, shared by every instance; -1 is none.
     */
    public static int selectedPosition = -1;

    public SizeModel(JSONObject object) throws JSONException {
        // getInt accepts a numeric id and rejects text that is not a number, so such a size cannot
        // be built.
        id = object.getInt("id");
        name = object.getString("name");
    }

    protected SizeModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int id and then the name are written; the Parcel constructor reads them back in the
        // same order.
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SizeModel> CREATOR = new Creator<SizeModel>() {
        @Override
        public SizeModel createFromParcel(Parcel in) {
            return new SizeModel(in);
        }

        @Override
        public SizeModel[] newArray(int size) {
            return new SizeModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
