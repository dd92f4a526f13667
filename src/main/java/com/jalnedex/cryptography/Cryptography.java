/*
 * Wraps two native routines that encrypt or decrypt a file with a key store, checking arguments
 * and logging each call's elapsed time and result code.
 */
package com.jalnedex.cryptography;

import android.util.Log;

public class Cryptography {
    static {
        // Runs once when the class is first used; if the library cannot be loaded, class
        // initialisation fails and no method here can be called.
        System.loadLibrary("cryptography");
    }

    public static int encrypt(String plaintextSrcPath, String ciphertextHandlePath, String keystoreDesPath, String keystoreFileName) {
        if (plaintextSrcPath == null || ciphertextHandlePath == null || keystoreDesPath == null || keystoreFileName == null) {
            // Any null argument returns 1001 without reaching native code.
            return 1001;
        }
        long startMs = System.currentTimeMillis();
        // Every dot in the key store file name becomes a slash before the native call, so "a.b.c"
        // is passed as "a/b/c".
        int code = sm4encrypt(plaintextSrcPath, ciphertextHandlePath, keystoreDesPath, keystoreFileName.replace(".", "/"));
        Log.i("Cryptography", String.format("Elapse: %d; return code: %d", (System.currentTimeMillis() - startMs), code));
        return code;
    }

    public static int decrypt(String ciphertextSrcPath, String plaintextHandlePath, String keystoreDesPath, String keystoreFileName) {
        if (ciphertextSrcPath == null || plaintextHandlePath == null || keystoreDesPath == null || keystoreFileName == null) {
            return 1001;
        }
        long startMs = System.currentTimeMillis();
        int code = sm4decrypt(ciphertextSrcPath, plaintextHandlePath, keystoreDesPath, keystoreFileName.replace(".", "/"));
        Log.i("Cryptography", String.format("Elapse: %d; return code: %d", (System.currentTimeMillis() - startMs), code));
        return code;
    }

    public native static int sm4encrypt(String plaintextSrcPath, String ciphertextHandlePath, String keystoreDesPath, String keystoreFileName);

    public native static int sm4decrypt(String ciphertextSrcPath, String plaintextHandlePath, String keystoreDesPath, String keystoreFileName);
}
