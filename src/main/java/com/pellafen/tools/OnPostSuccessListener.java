/*
 * Success callback; receives a reply's data string, or "true"/"false" from the version check.
 */
package com.pellafen.tools;

public abstract class OnPostSuccessListener {
    public abstract void OnSuccess(String result);
}
