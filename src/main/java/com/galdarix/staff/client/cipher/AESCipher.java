package com.galdarix.staff.client.cipher;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key's UTF-8 bytes padded with zeros or cut to 16; the result
 * is Base64 text.
 */
public class AESCipher {

    public static String encrypt(String key, String plain) throws Exception {
        // The key's UTF-8 bytes are padded with zero bytes or cut to 16, giving AES-128. Keys that
        // share their first 16 bytes act alike.
        SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
