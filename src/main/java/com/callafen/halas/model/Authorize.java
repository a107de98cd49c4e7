package com.callafen.halas.model;

/**
 * Logged-in user: the session that the calls needing a user send.
 */
public class Authorize {
    private String session;

    public String getSession() {
        return session;
    }
}
