package com.pellafen.utils;

/**
 * The most images one post may hold.
 */
public class PublicWay {
    /**
     * Static and not final, so a change applies to every screen from then on.
     */
    public static int num = 9;
}
