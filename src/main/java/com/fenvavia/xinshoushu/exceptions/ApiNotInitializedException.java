/*
 * A checked exception that holds only a message; callers must catch or declare it.
 */
package com.fenvavia.xinshoushu.exceptions;

public class ApiNotInitializedException extends Exception {

    public ApiNotInitializedException(String message) {
        super(message);
    }
}
