package com.jalsatro.jalsatro_android.extras.rx.exception;

/**
 * The HTTP exchange went through but the server answered ok:false; the message is the server's
 * "error" text.
 */
public class ServerException extends RuntimeException {

    public ServerException(String serverErrorText) {
        super(serverErrorText);
    }
}
