/*
 * Encrypts or decrypts with one AES cipher, which the constructor sets up once for a single
 * direction.
 */
package com.pelrovan.easyalarm;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES on whole 16-byte blocks; mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
public class AesCipherState implements CipherState {
    public final Cipher cipher;

    public AesCipherState(byte[] key, int mode) throws InvalidKeyException {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"));
    }

    @Override
    public byte[] process(byte[] data) {
        try {
            // doFinal leaves the cipher ready for the next call; input whose length is not a
            // multiple of 16 fails and is rethrown unchecked.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
