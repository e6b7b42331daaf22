/*
 * Encrypts each value with one AES key that is generated on first use and saved as Base64 beside
 * the values, whereas the adorsys library keeps its keys in the Android Keystore.
 */
package de.adorsys.android.securestoragelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for SecurePreferences of the adorsys secure storage library, used because that library
 * is not served here. Values are AES-GCM encrypted in private SharedPreferences, with a generated
 * key kept in the same file.
 */
public final class SecurePreferences {

    private static final String FILE = "secure_preferences";
    private static final String KEY_NAME = "__aes_key";
    private static final String CIPHER = "AES/GCM/NoPadding";

    private SecurePreferences() {
    }

    public static void setValue(Context context, String key, String value) throws SecureStorageException {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(context));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            prefs(context).edit().putString(key, encode(cipher.getIV()) + ":" + encode(data)).apply();
        } catch (GeneralSecurityException e) {
            throw new SecureStorageException(e);
        }
    }

    /** Returns the stored value, or null when there is none or it cannot be decrypted. */
    public static String getStringValue(Context context, String key) {
        String stored = prefs(context).getString(key, null);
        if (stored == null) {
            return null;
        }
        String[] parts = stored.split(":");
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(context), new GCMParameterSpec(128, decode(parts[0])));
            return new String(cipher.doFinal(decode(parts[1])), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static synchronized SecretKey secretKey(Context context) throws GeneralSecurityException {
        SharedPreferences prefs = prefs(context);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            return new SecretKeySpec(decode(stored), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        prefs.edit().putString(KEY_NAME, encode(key.getEncoded())).commit();
        return key;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
