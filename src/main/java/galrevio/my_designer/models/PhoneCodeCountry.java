package galrevio.my_designer.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialling code of a country, built from the same {id, name, code} object as CounteryModel,
 * so both share the id. Spinners show the code.
 */
public class PhoneCodeCountry {
    private String id;
    private String code;

    /**
     * The int argument is not read.
     */
    public PhoneCodeCountry(JSONObject object, int type) throws JSONException {
        id = object.getString("id");
        code = object.getString("code");
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
