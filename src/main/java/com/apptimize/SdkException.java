/*
 * A checked exception that carries only a message.
 */
package com.apptimize;

public class SdkException extends Exception {
    public SdkException(String msg) {
        super(msg);
    }
}
