package ru.calbelia.flowers.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Values kept in the default shared preferences: the full-access flag and when the demo of each
 * sound started.
 */
public class PrefRepository {
    private static final String KEY_PAYMENT_ACCESS = "payment_access";
    /**
     * Suffixed with the sound id, so each sound keeps its own start, for example
     * sound_demo_time_5.
     */
    private static final String KEY_SOUND_DEMO_TIME = "sound_demo_time_";
    /**
     * Access is on only when the stored string parses in base 10 to exactly this value.
     */
    private static final long PAYMENT_ACCESS = 1000;
    /**
     * Milliseconds: a sound's demo lasts 30 seconds from its first check.
     */
    private static final long SOUND_DEMO_TIME_LIMIT = 30000;

    private final SharedPreferences preferences;

    public PrefRepository(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getPaymentAccess() {
        // A missing key gives null, which Long.parseLong rejects, so access stays off until a
        // value is stored.
        return toLong(preferences.getString(KEY_PAYMENT_ACCESS, null), 10) == PAYMENT_ACCESS;
    }

    public void setPaymentAccess(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PAYMENT_ACCESS, value).apply();
    }

    /**
     * Gives -1 for a value that does not parse to a non-negative number.
     */
    public long toLong(String value, int radix) {
        try {
            long result = Long.parseLong(value, radix);
            return result < 0 ? -1 : result;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public long getSoundDemoTime(long id) {
        return preferences.getLong(KEY_SOUND_DEMO_TIME + id, 0);
    }

    public long getSoundDemoTimeLimit() {
        return SOUND_DEMO_TIME_LIMIT;
    }

    /**
     * True while the demo of the sound has time left; the first check starts its clock.
     */
    public boolean checkSoundDemoTime(long id) {
        long startTime = getSoundDemoTime(id);
        // 0 marks a sound whose demo has not started yet.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            preferences.edit().putLong(KEY_SOUND_DEMO_TIME + id, startTime).apply();
        }
        // Example: started at 10000, this is true up to 39999 and false from 40000 on.
        return System.currentTimeMillis() - startTime < getSoundDemoTimeLimit();
    }
}
