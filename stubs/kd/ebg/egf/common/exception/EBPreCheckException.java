// Stand-in for the framework's pre-check exception: a request refused before or while it is handled.
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends RuntimeException {
    public EBPreCheckException(String message) {
        super(message);
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
