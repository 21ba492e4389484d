/*
 * A Handler subclass whose three constructors mirror Handler's. Its dispatchMessage only calls the
 * superclass and is final, so subclasses cannot replace message dispatch.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    private static volatile MessageSink instance;

    public MessageHandler(){}

    public MessageHandler(Looper looper){super(looper);}

    public MessageHandler(Looper looper, Callback callback){ super(looper, callback);}

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
