package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The address of the app's server and the cipher of the credentials that the app keeps in its
 * "setting" preferences. The base URL is a setting: the system property {@code zytoon.server}
 * when it is given, else the server on this machine.
 */
public class ServerConfig {

    public static final String SETTING = "zytoon.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";
    private static final byte[] KEY = "zytoon.setting.k".getBytes(StandardCharsets.UTF_8);

    private String server = DEFAULT_SERVER;

    /** Reads the server's address from the setting. */
    public void load() {
        String value = System.getProperty(SETTING, DEFAULT_SERVER);
        server = value.endsWith("/") ? value : value + "/";
    }

    /** The base of the app's API: the endpoint's name is appended to it. */
    public String getBaseUrl() {
        return server + "App/V3/";
    }

    /** The base of the pictures: a picture's file name is appended to it. */
    public String getImageUrl() {
        return server + "Images/";
    }

    /** The base of the web pages, such as the invitation page. */
    public String getSignupBase() {
        return server;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
