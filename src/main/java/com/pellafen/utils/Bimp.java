package com.pellafen.utils;

import java.util.ArrayList;

/**
 * The images picked for a post, or downloaded for the gallery, shared by the forms, the album and
 * the two gallery screens.
 */
public class Bimp {
    public static int max = 0;
    /**
     * Static, so every screen sees one list, and picks stay until something clears it.
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
