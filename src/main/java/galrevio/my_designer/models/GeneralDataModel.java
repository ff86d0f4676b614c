/*
 * Parses the "colors" and "sizes" arrays of a JSON object into ColorsModel and SizeModel lists,
 * then stores both lists in the reverse of their JSON order.
 */
package galrevio.my_designer.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralDataModel {
    private List<ColorsModel> mColors = new ArrayList<>();

    public GeneralDataModel(JSONObject jsonObject) throws JSONException
    {
        JSONArray colorArray = jsonObject.getJSONArray("colors");
        // Both arrays are fetched before either loop runs, so a missing "sizes" key throws before
        // any color is parsed.
        JSONArray sizeArray = jsonObject.getJSONArray("sizes");

        for (int i = 0; i<colorArray.length(); i++)
        {
            ColorsModel colorsModel = new ColorsModel(colorArray.getJSONObject(i));
            mColors.add(colorsModel);
        }

        for (int i= 0; i<sizeArray.length(); i++)
        {
            SizeModel sizeModel = new SizeModel(sizeArray.getJSONObject(i));
            mSizeModels.add(sizeModel);
        }

        // The reversal runs after parsing: colors [A, B, C] in the JSON come out of getColors as
        // [C, B, A], and sizes are reversed the same way.
        Collections.reverse(mColors);
        Collections.reverse(mSizeModels);
    }

    public List<ColorsModel> getColors() {
        return mColors;
    }

    public void setColors(List<ColorsModel> mColors) {
        this.mColors = mColors;
    }

    public List<SizeModel> getSizes() {
        return mSizeModels;
    }

    public void setSizes(List<SizeModel> mSizeModels) {
        this.mSizeModels = mSizeModels;
    }

    /**
     * Declared below the constructor, but field initializers run before the constructor body, so
     * the list already exists when the size loop adds to it.
     */
    private List<SizeModel> mSizeModels = new ArrayList<>();

}
