// Stand-in for the framework's service exception, with its error code.
package kd.ebg.egf.common.exception;

import lombok.Getter;

@Getter
public class EBServiceException extends RuntimeException {
    private String errorCode;

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
