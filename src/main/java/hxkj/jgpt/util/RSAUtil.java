/*
 * Encrypts small byte arrays with the server's RSA public key and returns Base64 text. The key is
 * read from a raw resource, parsed once by getPublicKey and kept in a static field for later
 * calls.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.util.Base64;

import hxkj.jgpt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密。
 * 公钥随应用发布（res/raw/rsa_public_key.pem，1024 位，X.509 PEM），私钥只在服务端。
 * 算法 "RSA/ECB/PKCS1Padding"，一次最多加密 117 字节；结果为密文的 Base64 文本（不换行）。
 */
public class RSAUtil {

    private static PublicKey publicKey;

    public static String encryptByPublicKey(Context context, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context));
        // 1024 bits is 128 bytes and PKCS#1 padding takes 11 of them, which gives the 117-byte
        // limit; longer data makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    private static synchronized PublicKey getPublicKey(Context context) throws Exception {
        if (publicKey == null) {
            String pem = readRaw(context, R.raw.rsa_public_key);
            // The PEM armour lines and all whitespace are stripped so only the Base64 of the DER
            // key is left for X509EncodedKeySpec.
            String base64 = pem.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT));
            publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        }
        return publicKey;
    }

    private static String readRaw(Context context, int resId) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Closed in finally so the resource stream is released even when reading fails.
            in.close();
        }
    }
}
