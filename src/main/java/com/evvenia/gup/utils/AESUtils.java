/*
 * String encryption with AES in CBC mode. encrypt turns UTF-8 bytes into Base64 text, and decrypt
 * reverses that, then checks the result by encrypting it again. Both pass null, empty and unusable
 * input through unchanged, so callers get either the converted or the original string and never an
 * exception. cipher builds a new Cipher for every call, so no cipher state is shared between
 * callers.
 */
package com.evvenia.gup.utils;

import android.util.Base64;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account data kept in the DB and in preferences. One fixed key and IV, so the same
 * text always gives the same cipher text (DBManager looks rows up by encrypted auth code).
 * Output is Base64 without line breaks.
 */
public class AESUtils {

    private static final String TAG = "AESUtils";
    /**
     * PKCS5 padding rounds up to 16-byte blocks: 5 bytes of text give 16 bytes (24 Base64
     * characters), and 16 bytes give 32 (44 characters).
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** must stay the same across versions: stored data is read back with it */
    private static final byte[] KEY = "evGupAcc#2021Key".getBytes(UTF_8);
    /**
     * The IV must be 16 bytes, the AES block size, or init throws and both methods return their
     * input.
     */
    private static final byte[] IV = "evGupAccIv#16Byt".getBytes(UTF_8);

    /**
     * null and "" are returned as they are. On a cipher error the text is returned unchanged.
     */
    public static String encrypt(String content) {
        if (content == null || content.length() == 0) {
            return content;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            GiantSDKLog.getInstance().e(TAG, "encrypt failed: " + e.getMessage());
            // Because a failed encrypt returns its input, decrypt later sees text that is not
            // cipher text and returns it unchanged as well.
            return content;
        }
    }

    /**
     * null and "" are returned as they are; text that is not our cipher text is returned
     * unchanged.
     */
    public static String decrypt(String content) {
        if (content == null || content.length() == 0) {
            return content;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below.
            byte[] in = Base64.decode(content, Base64.NO_WRAP);
            String plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF_8);
            // Base64 skips foreign characters, so plain text may decode to something; only
            // text that encrypts back to the input was ours.
            return content.equals(encrypt(plain)) ? plain : content;
        } catch (Exception e) {
            // A wrong key or garbled data fails with a padding error here and, unlike encrypt, is
            // not logged.
            return content;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
