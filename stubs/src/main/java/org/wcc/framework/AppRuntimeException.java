// Stand-in for the application framework's AppRuntimeException: an unchecked wrapper of a cause.
package org.wcc.framework;

public class AppRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AppRuntimeException(Throwable cause) {
        super(cause);
    }
}
