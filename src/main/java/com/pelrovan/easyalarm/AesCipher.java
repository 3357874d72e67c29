/*
 * Extends KeyedCipher so that createState builds a new AesCipherState from the given key and mode.
 */
package com.pelrovan.easyalarm;

import java.security.InvalidKeyException;

public final class AesCipher extends KeyedCipher {
    public AesCipher(byte[] key) throws InvalidKeyException {
        super(key);
    }

    @Override
    public CipherState createState(byte[] key, int mode) throws InvalidKeyException {
        return new AesCipherState(key, mode);
    }
}
