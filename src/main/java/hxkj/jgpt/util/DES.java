/*
 * Encrypts a string with DES and returns Base64 text for the server.
 */
package hxkj.jgpt.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密。
 * 算法 "DES/ECB/PKCS5Padding"：密钥取 key 的 UTF-8 字节前 8 字节，明文按 UTF-8 编码，
 * 结果为密文的 Base64 文本（不换行）。服务端用同一密钥、同一算法解密。
 */
public class DES {

    public static String encryptDES(String data, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(keySpec));
        // PKCS5 padding rounds up to whole 8-byte blocks: 5 UTF-8 bytes become 8 bytes (12 Base64
        // chars), and exactly 8 bytes become 16 (24 chars). A key shorter than 8 bytes makes
        // DESKeySpec throw.
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
