/*
 * Round-trips a message through RsaCipher with a fresh 2048-bit RSA key pair: encrypting with the
 * public key must change the text, and decrypting with the matching private key must give it back
 * unchanged.
 */
package de.dalremex.unipin.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class RsaCipherTest {

    @Test
    public void messageEncryptedForFriendDecryptsWithFriendsKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair friend = generator.generateKeyPair();
        String cipherText = RsaCipher.encrypt("Meet me in P7.2.05", friend.getPublic());
        assertNotEquals("Meet me in P7.2.05", cipherText);
        assertEquals("Meet me in P7.2.05", RsaCipher.decrypt(cipherText, friend.getPrivate()));
    }
}
