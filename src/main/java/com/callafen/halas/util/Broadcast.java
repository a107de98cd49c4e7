/*
 * Action string constants for broadcasts sent and received within the app.
 */
package com.callafen.halas.util;

/**
 * Local broadcast actions.
 */
public class Broadcast {
    public static final String LOAD_MENU = "com.callafen.halas.LOAD_MENU";
}
