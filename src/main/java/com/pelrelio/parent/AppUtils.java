/*
 * Static helpers that load a bundled font and a string from resources, test whether an id has a
 * given shape, and build MD5 hex digests of ids. md5WithSuffix builds on md5Hex; the other helpers
 * stand alone and share no state.
 */
package com.pelrelio.parent;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Typeface;

import com.pelrelio.fbirisparental.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils extends BaseHelper {
    private static int counter = 0;
    public static final int[] TIMEOUT_CHOICES = {10, 30, 60, Integer.MAX_VALUE};
    public static final int[] TIMEOUT_OPTIONS = {10, 30, 60, Integer.MAX_VALUE};

    public static Typeface getBarlowBoldTypeface(Context context) {
        return ResourcesCompat.getFont(context, R.font.barlow_bold);
    }

    public static String getChromebookLabel(Context context) {
        return context.getString(R.string.chromebook);
    }

    /**
     * True only for ids that start with a lowercase "c" and are 32 or 33 characters long. For
     * example, a 33-character "c…" id passes, while the same id starting with "C" or a
     * 31-character one fails. A null id throws NullPointerException.
     */
    public static boolean isChromebookId(Context context, String id_genesis_escudo) {
        int length = id_genesis_escudo.length();
        return id_genesis_escudo.startsWith("c") && (length == 32 || length == 33);
    }

    /**
     * Lowercases the id before appending the suffix, then lowercases md5Hex's uppercase output, so
     * ids that differ only in case give the same lowercase digest.
     */
    public static String md5WithSuffix(String id_genesis_escudo, String suffix) {
        return md5Hex(id_genesis_escudo.toLowerCase() + suffix).toLowerCase();
    }

    public static String md5Hex(String text) {
        String hex = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // This hashes text.length() bytes of the default-charset encoding, so any non-ASCII
            // text is cut short.
            instance.update(text.getBytes(), 0, text.length());
            // Signum 1 reads the digest bytes as a positive number, so no minus sign appears.
            // toString(16) drops leading zero digits, so a digest starting with byte 0x0A gives
            // only 31 digits.
            hex = new BigInteger(1, instance.digest()).toString(16).toUpperCase();
            // Left-pad with zeros to the full 32 hex digits.
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the still-empty initial string is returned.
            return hex;
        }
    }
}
