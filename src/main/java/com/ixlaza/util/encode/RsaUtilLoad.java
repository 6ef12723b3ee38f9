/*
 * Turns a Base64 string into an RSA PublicKey by decoding it and parsing the bytes as an X.509 key
 * spec.
 */
package com.ixlaza.util.encode;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * 加载 RSA 公钥（Base64 编码的 X.509 格式），供 RSA/ECB/PKCS1Padding 加密使用。
 */
public class RsaUtilLoad {

    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        // Bad Base64 input or bytes that are not an RSA key reach the caller as an exception.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }
}
