package com.belsator.abertis.aae.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the token kept in the preferences: AES with a key made as the MD5 of the app's own
 * phrase, stored as Base64 text.
 */
public class MD5Generator {

    private static final String PHRASE = "com.belsator.abertis.aae.token";
    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec getKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(PHRASE.getBytes("UTF-8"));
        return new SecretKeySpec(md5, "AES");
    }

    /**
     * Null stays null.
     */
    public static String encrypt(String text) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        if (text == null) return null;
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Null for null or for text this class did not encrypt.
     */
    public static String decrypt(String text) {
        if (text == null) return null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
