package galrevio.my_designer.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country {id, name, code}; code is the dialling code with its leading '+'. Spinners show the
 * name.
 */
public class CounteryModel {
    private String id;
    private String name;
    private String code;

    /**
     * The int argument is not read.
     */
    public CounteryModel(JSONObject object, int type) throws JSONException {
        id = object.getString("id");
        name = object.getString("name");
        code = object.getString("code");
    }

    public CounteryModel(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
