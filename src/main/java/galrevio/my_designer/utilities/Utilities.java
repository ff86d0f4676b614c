package galrevio.my_designer.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class Utilities {
    private static final String DEVICE_ID_KEY = "deviceIdKey";

    /**
     * The device's ANDROID_ID. Where that is missing, a random id is made once and kept in the
     * "deviceFile" preferences, so the value stays the same across launches.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences deviceFile = context.getSharedPreferences("deviceFile", Context.MODE_PRIVATE);
        id = deviceFile.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            deviceFile.edit().putString(DEVICE_ID_KEY, id).apply();
        }
        return id;
    }
}
