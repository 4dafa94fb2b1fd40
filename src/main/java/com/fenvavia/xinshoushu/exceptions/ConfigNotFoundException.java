/*
 * A checked exception that holds only a message; callers must catch or declare it.
 */
package com.fenvavia.xinshoushu.exceptions;

public class ConfigNotFoundException extends Exception {

    public ConfigNotFoundException(String message) {
        super(message);
    }
}
