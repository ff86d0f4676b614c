/*
 * Plain holder of six package-private address and contact string fields.
 */
package galrevio.my_designer.models;

public class AddressModel {
    String first_name;
    String last_name;
    String country;
    String email;
    String city;
    String phone;
}
