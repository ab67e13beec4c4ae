package com.mivator.jiujiugk.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES-CBC of the API's parameters and answers: the text is encrypted under the app's key with
 * the 8-character IV that goes beside it ({@link CommonMethod#getKeyIV()}), and travels as
 * Base64.
 */
public class ThreeDESUtil {

    /**
     * The key that the app shares with its API server (24 bytes).
     */
    public static final String SECRET_KEY = "jiujiugk-api-3des-key-24";

    public static String des3EncodeCBC(String iv, String data) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            MyLog.e("ThreeDESUtil encode", e);
            return null;
        }
    }

    /**
     * @return the plain text, or null when the IV or the code is missing or broken
     */
    public static String des3DecodeCBC(String iv, String code) {
        if (iv == null || code == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.decode(code, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            MyLog.e("ThreeDESUtil decode", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String iv) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("desede")
                .generateSecret(new DESedeKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8)));
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
