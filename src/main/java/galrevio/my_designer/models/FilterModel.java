/*
 * Holds a department parsed from JSON, and can be passed between screens as a Parcelable. id and
 * title are written and read in the same order. toString returns the id, so a FilterModel can be
 * handed to RequestParams directly.
 */
package galrevio.my_designer.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A department {id, name} to filter products by.
 */
public class FilterModel implements Parcelable {
    private String id;
    private String title;

    /**
     * Both keys are required; a missing one throws JSONException before the object exists.
     */
    public FilterModel(JSONObject object) throws JSONException {
        id = object.getString("id");
        title = object.getString("name");
    }

    protected FilterModel(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The id: a list of these put in RequestParams is sent as department_id[0]=id&...
     */
    @Override
    public String toString() {
        return id;
    }
}
