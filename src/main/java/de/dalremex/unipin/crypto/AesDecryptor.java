/*
 * Encrypts and decrypts bytes with AES-128 in CBC mode. The key comes from SHA-256 of the two hash
 * strings joined by ":", cut to 16 bytes. init must run before encrypt or decrypt. Ciphertext is
 * stored as the IV followed by the cipher body, so decrypt needs nothing but the key and the
 * bytes.
 */
package de.dalremex.unipin.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the account's private key with AES. The key is made from the hashes of
 * the user name and the password, so registration, login and a password change all get the same
 * key from the same two strings.
 */
public final class AesDecryptor {

    /**
     * This is null until init has run, or after init failed, and then both encrypt and decrypt
     * return null.
     */
    private SecretKeySpec key;

    /**
     * Makes the AES key from the user name hash and the password hash.
     */
    public void init(String usernameHash, String passwordHash) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((usernameHash + ":" + passwordHash).getBytes("UTF-8"));
            // Only the first 16 of the 32 digest bytes are kept, which gives a 128-bit AES key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            key = null;
        }
    }

    /**
     * @return a random IV followed by the AES/CBC cipher text, null on failure
     */
    public byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            // Each call uses a fresh random IV, so encrypting the same bytes twice gives different
            // results.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            // PKCS5 pads the body up to a multiple of 16 bytes, so 20 plain bytes become a 32-byte
            // body and a 48-byte result.
            byte[] result = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, result, 16, body.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the plain bytes of what encrypt made with the same key, null on failure (a wrong
     *         key)
     */
    public byte[] decrypt(byte[] encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is read from the first 16 bytes. Input shorter than 16 bytes, a wrong key, or
            // a bad padding check all throw and end in null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypted, 0, 16));
            return cipher.doFinal(encrypted, 16, encrypted.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
