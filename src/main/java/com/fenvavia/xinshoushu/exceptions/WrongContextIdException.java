/*
 * A checked exception that holds only a message; callers must catch or declare it.
 */
package com.fenvavia.xinshoushu.exceptions;

public class WrongContextIdException extends Exception {

    public WrongContextIdException(String message) {
        super(message);
    }
}
