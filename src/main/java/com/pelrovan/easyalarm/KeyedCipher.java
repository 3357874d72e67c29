/*
 * Builds an encrypt state and a decrypt state from one key through the subclass's createState,
 * then sends each call to the matching state.
 */
package com.pelrovan.easyalarm;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;

/** A block cipher under one key: the states createState makes for encrypting and decrypting. */
public abstract class KeyedCipher {
    public final CipherState encryptState;
    public final CipherState decryptState;

    /**
     * createState runs here, before the subclass constructor body, so it must not read fields the
     * subclass sets; a rejected key stops construction.
     */
    public KeyedCipher(byte[] key) throws InvalidKeyException {
        encryptState = createState(key, Cipher.ENCRYPT_MODE);
        decryptState = createState(key, Cipher.DECRYPT_MODE);
    }

    public abstract CipherState createState(byte[] key, int mode) throws InvalidKeyException;

    public byte[] encrypt(byte[] data) {
        return encryptState.process(data);
    }

    public byte[] decrypt(byte[] data) {
        return decryptState.process(data);
    }
}
