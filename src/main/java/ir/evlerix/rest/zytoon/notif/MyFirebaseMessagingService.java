/*
 * Receives Firebase Cloud Messaging messages in onMessageReceived, whose empty body means incoming
 * messages cause no action.
 */
package ir.evlerix.rest.zytoon.notif;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
