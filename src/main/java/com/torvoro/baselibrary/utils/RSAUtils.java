/*
 * Encrypts strings with one fixed RSA public key and returns the result as Base64 text. The
 * private constructor of the lazily created singleton parses the embedded key once. If parsing
 * fails, pubKey stays null, the failure is logged and reported through UIUtils, and every later
 * encryptData call returns null instead of throwing.
 */
package com.torvoro.baselibrary.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    /**
     * Null when key parsing failed in the constructor; encryptData checks it before building a
     * cipher.
     */
    private PublicKey pubKey;

    private static RSAUtils instance;

    public static RSAUtils getInstance() {
        synchronized (RSAUtils.class) {
            if (instance == null) {
                instance = new RSAUtils();
            }
        }
        return instance;
    }

    private static final String RSA = "RSA";

    private String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIJejiQJTkCRudUQxnKtjASKjF6u+qQ/yOu0srtsprxp5b1jZKW+JTV1wQlveY07EY3A8yrnG7VFb5amJU4E3osCAwEAAQ==";
    private static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

    private RSAUtils() {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(keyBytes);
            pubKey = keyFactory.generatePublic(keySpecX509);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.reportBugly("王小明 公钥加密 init fail " + e.getMessage());
        }
    }


    public String encryptData(String data) {
        try {
            if (pubKey != null) {
                Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                // PKCS#1 v1.5 padding uses 11 bytes of each block, so one doFinal takes at most
                // the modulus size in bytes minus 11. Longer input throws, and the catch returns
                // null.
                byte[] b = cipher.doFinal(data.getBytes());
                // NO_WRAP keeps the Base64 output on a single line with no trailing newline.
                return Base64.encodeToString(b, Base64.NO_WRAP);
            } else return null;

        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.reportBugly("王小明 公钥加密 fail " + e.getMessage());
            return null;
        }
    }

}
