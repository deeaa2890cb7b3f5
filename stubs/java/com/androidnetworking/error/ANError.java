// Stand-in for Fast Android Networking (see the class comment).
package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error (com.androidnetworking.error.ANError): the
 * exception handed to a failed request's listener.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
