/*
 * Unchecked exception that carries only a message, so methods can throw it without a throws
 * clause.
 */
package unnamed;

public class ValidationException extends RuntimeException {
    public ValidationException(String msg) {
        super(msg);
    }
}
