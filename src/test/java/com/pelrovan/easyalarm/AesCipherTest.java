/*
 * Checks that AesCipher encrypts a known block to the expected result, decrypts it back, and
 * rejects a 5-byte key.
 */
package com.pelrovan.easyalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.math.BigInteger;
import java.security.InvalidKeyException;

// AesCipher against the FIPS-197 example (appendix C.1)
public class AesCipherTest {
    static byte[] hex(String s) {
        // The "ff" prefix keeps leading zero bytes; toByteArray adds a sign byte before the 0xff,
        // so both are cut off at index 2.
        byte[] b = new BigInteger("ff" + s, 16).toByteArray();
        return java.util.Arrays.copyOfRange(b, 2, b.length);
    }

    @Test
    public void encryptsAndDecryptsTheFips197Block() throws Exception {
        AesCipher aes = new AesCipher(hex("000102030405060708090a0b0c0d0e0f"));
        byte[] cipherText = aes.encrypt(hex("00112233445566778899aabbccddeeff"));
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), cipherText);
        assertArrayEquals(hex("00112233445566778899aabbccddeeff"), aes.decrypt(cipherText));
        assertThrows(InvalidKeyException.class, () -> new AesCipher(new byte[5]));
    }
}
