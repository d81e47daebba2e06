/*
 * Wraps one private preferences file named "FASettings" with boolean reads and writes. The current
 * location lives only in memory, so it is gone when the process ends. Every instance opens the
 * same file, so separate instances see each other's stored values.
 */
package ca.bravarex.myaltitude;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Keeps the user's choices in the app's SharedPreferences, so they last across starts, and holds
 * the location last published by MainActivity (null while there is none).
 */
public class FASettings {

    public FALocation mCurrentLocation = null;

    private SharedPreferences mPreferences;

    public FASettings(Context context) {
        mPreferences = context.getSharedPreferences("FASettings", Context.MODE_PRIVATE);
    }

    /**
     * A key that was never set reads false.
     */
    public boolean getBoolianValueForKey(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolianValue(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a read
        // right after this call already sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density: 16 dp at density 2.0 gives 32 px, rounded to the
        // nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
