/*
 * Mutable holder filled by setters, with status stored as a short.
 */
package unnamed;

/** Message, status and data of a payment-library response. */
public final class ApiResponse {
    public String message;
    public short status;
    public String data;
    /**
     * extras and result have setters but no getters in this class.
     */
    public Object extras;
    public Object result;

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final void setStatus(short status) {
        this.status = status;
    }

    public final short getStatus() {
        return status;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getData() {
        return data;
    }

    public final void setExtras(Object extras) {
        this.extras = extras;
    }

    public final void setResult(Object result) {
        this.result = result;
    }
}
