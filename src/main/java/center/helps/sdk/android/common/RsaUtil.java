/*
 * Encrypts a string with an RSA public key given as Base64 X.509 bytes and returns Base64
 * ciphertext, or null.
 */
package center.helps.sdk.android.common;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RsaUtil {

    /**
     * 使用RSA公钥加密字符串
     *
     * @param data      待加密字符串
     * @param publicKey Base64编码的X.509公钥
     * @return Base64编码的密文；没有公钥或公钥无效时为null
     */
    public static String encrypt(String data, String publicKey) {
        if (publicKey == null) return null;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
            // PKCS#1 v1.5 padding adds random bytes, so the same input gives different ciphertext
            // on each call. The input must also be at most the key size minus 11 bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encode(cipher.doFinal(data.getBytes()));
        } catch (Exception e) {
            CommonUtil.logd("helps.RsaUtil", "encrypt:" + e.getMessage());
            return null;
        }
    }
}
