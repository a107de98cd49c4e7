/*
 * Declares ten methods in five one-letter pairs, each taking a tag and message; the second of each
 * pair also takes a Throwable, and all return int.
 */
package com.callafen.halas.gallery.photoview.log;

public interface Logger {
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable throwable);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable throwable);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable throwable);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable throwable);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable throwable);
}
