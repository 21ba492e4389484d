package unnamed;

import android.util.Base64;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) encryption with a public key given as .NET RSAKeyValue XML
 * (&lt;Modulus&gt; and &lt;Exponent&gt;, both Base64 big-endian).
 */
public final class RsaEncryptor {
    /** The session data of the last verified session. */
    public static String recorded;

    public static void record(String data) {
        recorded = data;
    }

    public static HashMap<String, String> parsePublicKey(String xml) {
        HashMap<String, String> map = new HashMap<>();
        for (String tag : new String[]{"Modulus", "Exponent"}) {
            Matcher m = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">").matcher(xml);
            if (m.find()) {
                map.put(tag, m.group(1));
            }
        }
        return map;
    }

    /** Returns the cipher text in Base64 (no line breaks). */
    public static String encrypt(String plain, String modulus, String exponent) {
        try {
            BigInteger n = new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT));
            BigInteger e = new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
