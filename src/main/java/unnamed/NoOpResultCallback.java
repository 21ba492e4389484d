/*
 * A result callback bound to a holder whose onResult does nothing.
 */
package unnamed;

public final class NoOpResultCallback extends ResultCallbackBase {
    public NoOpResultCallback(ResultHolder holder) {
        super(holder);
    }

    @Override
    public final void onResult() {

    }
}
