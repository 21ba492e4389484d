package unnamed;

import java.io.File;

/** A dynamic-password request: saved card or typed PAN, the session key and the amount. */
public final class OtpRequestInfo {
    public boolean savedCard;
    public String pan, sessionKey, amount;

    public OtpRequestInfo(boolean savedCard, String pan, String sessionKey, String amount) {
        this.savedCard = savedCard;
        this.pan = pan;
        this.sessionKey = sessionKey;
        this.amount = amount;
    }

    /** True on a rooted device (an su binary is present); the initiator then warns the user. */
    public static boolean isEnabled() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
