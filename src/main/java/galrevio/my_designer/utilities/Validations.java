/*
 * Checks email text against Android's EMAIL_ADDRESS pattern; null is invalid.
 */
package galrevio.my_designer.utilities;

import android.util.Patterns;

public class Validations {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
