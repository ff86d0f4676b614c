package galrevio.my_designer.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, as returned by login, register and profile-update. Stored in the session
 * with Gson, so it keeps a no-argument constructor and plain fields.
 * <p>
 * first_name, last_name, email and api_token are required. The address keys may be missing or
 * null; country and city then stay null, and a null country means "no saved address".
 */
public class UserModel {
    private String firstName;
    private String lastName;
    private String email;
    private String api_token;
    private String firstNameAddress;
    private String lastNameAddress;
    private String emailAddress;
    private String phone;
    private String street;
    private CounteryModel counteryModel;
    private CounteryCityModel cityModel;

    public UserModel() {
    }

    public UserModel(JSONObject object) throws JSONException {
        firstName = object.getString("first_name");
        lastName = object.getString("last_name");
        email = object.getString("email");
        api_token = object.getString("api_token");
        firstNameAddress = optional(object, "address_first_name");
        lastNameAddress = optional(object, "address_last_name");
        emailAddress = optional(object, "address_email");
        phone = optional(object, "address_phone");
        street = optional(object, "street");
        if (!object.isNull("country")) {
            counteryModel = new CounteryModel(object.getJSONObject("country"), 1);
        }
        if (!object.isNull("city")) {
            cityModel = new CounteryCityModel(object.getJSONObject("city"), "");
        }
    }

    /**
     * isNull is also true for a missing key, so both give null rather than the text "null".
     */
    private static String optional(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? null : object.getString(key);
    }

    public String getApi_token() {
        return api_token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstNameAddress() {
        return firstNameAddress;
    }

    public void setFirstNameAddress(String firstNameAddress) {
        this.firstNameAddress = firstNameAddress;
    }

    public String getLastNameAddress() {
        return lastNameAddress;
    }

    public void setLastNameAddress(String lastNameAddress) {
        this.lastNameAddress = lastNameAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * The address phone (address_phone), without country code.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhoneAddress(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public CounteryModel getCounteryModel() {
        return counteryModel;
    }

    public void setCounteryModel(CounteryModel counteryModel) {
        this.counteryModel = counteryModel;
    }

    public CounteryCityModel getCityModel() {
        return cityModel;
    }

    public void setCityModel(CounteryCityModel cityModel) {
        this.cityModel = cityModel;
    }
}
