// Stand-in for the framework's exception helper.
package kd.ebg.egf.common.exception;

import java.util.Arrays;
import java.util.stream.Collectors;

public class EBExceiptionUtil {
    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message, null);
    }

    public static EBServiceException serviceException(Throwable t) {
        return t instanceof EBServiceException ? (EBServiceException) t : new EBServiceException(t.getMessage(), t);
    }

    public static EBServiceException serviceException(String message, Throwable t) {
        return new EBServiceException(message + t.getMessage(), t);
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    public static EBPreCheckException preCheckException(String message, Throwable t) {
        return new EBPreCheckException(message + t.getMessage(), t);
    }

    public static String stackTraceString(StackTraceElement[] trace) {
        return Arrays.stream(trace).map(String::valueOf).collect(Collectors.joining("\n"));
    }
}
