/*
 * Failure callback; the HTTP helpers here pass it an error message.
 */
package com.pellafen.tools;

public abstract class OnPostFailedListener {
    public abstract void OnFailed(String msg);
}
