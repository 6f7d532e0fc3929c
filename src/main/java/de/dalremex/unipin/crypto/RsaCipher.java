package de.dalremex.unipin.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RsaCipher.java
 *
 * This class encrypts and decrypts Strings with RSA.
 */

public final class RsaCipher {

    /**
     * This method encrypts a string given a rsaKey
     *
     * @param clearText the text to be encrypted
     * @param key       key used to encrypt the string
     * @return String Encrypted by the key, URL-safe Base64 encoded
     */
    public static String encrypt(String clearText, Key key) {
        // PKCS#1 padding is named, so no provider falls back to unpadded RSA; decrypt uses the
        // same transformation.
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte[] ciphertext = null;
        try {
            // One doFinal call encrypts the whole UTF-8 byte array as a single RSA block, so the
            // text must fit in one block, which is shorter than the key modulus.
            ciphertext = cipher.doFinal(clearText.getBytes("UTF-8"));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // URL_SAFE writes '-' and '_' instead of '+' and '/'. Without NO_WRAP the output also gets
        // line breaks, which decoding ignores.
        return Base64.encodeToString(ciphertext, Base64.URL_SAFE);
    }

    /**
     * This method decrypts a String from a rsaCipher with a given rsaKey
     *
     * @param cipherText URL-safe Base64 encoded String to be decrypted
     * @param key        Key to be used for the decryption
     * @return String decrypted by the key
     */
    public static String decrypt(String cipherText, Key key) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // This must use the same URL_SAFE flag as encrypt, or the '-' and '_' characters do not
        // decode.
        byte[] textRsaCiphered = Base64.decode(cipherText, Base64.URL_SAFE);
        byte[] plainBytes = null;
        try {
            plainBytes = cipher.doFinal(textRsaCiphered);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        String plainText = null;
        try {
            // UTF-8 mirrors the encoding used in encrypt, so text round-trips unchanged.
            plainText = new String(plainBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return plainText;
    }
}
