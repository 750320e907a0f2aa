package com.pellafen.utils;

import android.content.Context;

/**
 * Keeps the context that the album and gallery screens look their resources up in.
 */
public class Res {
    /**
     * Null until init is called; call it before any album or gallery screen opens.
     */
    public static Context context;

    public static void init(Context c) {
        context = c;
    }
}
