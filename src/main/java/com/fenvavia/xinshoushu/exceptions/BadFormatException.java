/*
 * A checked exception with a message and, optionally, the cause that triggered it.
 */
package com.fenvavia.xinshoushu.exceptions;

public class BadFormatException extends Exception {

    public BadFormatException(String message) {
        super(message);
    }

    public BadFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
