/*
 * Provides a per-install identifier and a locale tag string. getUID builds the identifier once. It
 * reads a stored value from private shared preferences, or else MD5-hashes the Android ID into
 * hex, falling back to hashing a random UUID, and then saves the result so later runs reuse it.
 * The static cache and the synchronized method stop two first calls in one process from producing
 * different values.
 */
package com.orange.labs.cast.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * In-memory copy of the stored identifier, null until the first getUID call loads or creates
     * it.
     */
    private static String uniqueID = null;

    synchronized public static String getUID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // If the Android ID is null, getBytes throws inside getMD5Hash, which then returns
                // that null input, so the empty check below catches it.
                uniqueID = getMD5Hash(androidID);

                // Failed to get android id or md5 conversion failed
                if (TextUtils.isEmpty(uniqueID)) {
                    uniqueID = getMD5Hash(UUID.randomUUID().toString());
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes synchronously, so the value is stored before getUID returns.
                editor.commit();
            }
        }
        return uniqueID;
    }

    private static String getMD5Hash(String data) {
        String hashed;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));

            hashed = hexString.toString();

        } catch (Exception e) {
            // On any failure the input comes back unchanged, so callers get either a hex digest or
            // the original string, which may be null.
            hashed = data;
        }

        return hashed;
    }

    /**
     * Joins the non-empty parts with hyphens: French in France gives fr-FR, a bare English locale
     * gives en, and a variant becomes a third part.
     */
    public static String getStringFromLocale(Locale locale) {
        StringBuilder builder = new StringBuilder();
        builder.append(locale.getLanguage());
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            builder.append('-').append(country);
        }
        String variant = locale.getVariant();
        if (!TextUtils.isEmpty(variant)) {
            builder.append('-').append(variant);
        }
        return builder.toString();
    }
}
