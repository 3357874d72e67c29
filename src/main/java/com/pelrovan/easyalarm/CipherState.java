/*
 * Implementations turn input bytes into output bytes in the direction they were made for.
 */
package com.pelrovan.easyalarm;

// 一个方向（加密或解密）的分组密码状态
public interface CipherState {
    byte[] process(byte[] data);
}
