/*
 * When the instance ID token refreshes, fetches the current token, logs that a refresh happened
 * without logging the token itself, and passes the token to sendRegistrationToServer.
 */
package ir.evlerix.rest.zytoon.notif;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("IMI24-FirebaseIDService","Refreshed token");
        sendRegistrationToServer(token);
    }
    public final void sendRegistrationToServer(String token) {
    }
}
