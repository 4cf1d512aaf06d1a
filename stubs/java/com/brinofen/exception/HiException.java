/* Stands in for the host platform: its checked exception, carrying an error code. */
package com.brinofen.exception;

public class HiException extends Exception {

    public HiException(String msg) {
        super(msg);
    }

    public HiException(Throwable cause) {
        super(cause);
    }

    public HiException(String code, String msg) {
        super("[" + code + "] " + msg);
    }

    public HiException(String code, String msg, Throwable cause) {
        super("[" + code + "] " + msg, cause);
    }
}
