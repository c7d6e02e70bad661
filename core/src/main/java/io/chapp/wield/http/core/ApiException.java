package io.chapp.wield.http.core;

/**
 * Unchecked exception for failures of a client call that the calling method does not declare.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        // Keeps the checked exception as the cause, so callers can unwrap it.
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
