/*
 * A checked exception that holds only a message; callers must catch or declare it.
 */
package com.fenvavia.xinshoushu.exceptions;

public class WrongDataTypeException extends Exception {

    public WrongDataTypeException(String message) {
        super(message);
    }
}
