/*
 * A checked exception that holds only a message; callers must catch or declare it.
 */
package com.fenvavia.xinshoushu.exceptions;

public class SignatureNotGeneratedException extends Exception {

    public SignatureNotGeneratedException(String message) {
        super(message);
    }
}
