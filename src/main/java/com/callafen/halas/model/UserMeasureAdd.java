/*
 * Data holder with a single boolean flag, read through isFirstVoteToday and written through
 * setFirstVoteToday.
 */
package com.callafen.halas.model;

public class UserMeasureAdd {
    private boolean isFirstVoteToday;

    public boolean isFirstVoteToday() {
        return isFirstVoteToday;
    }

    public void setFirstVoteToday(boolean firstVoteToday) {
        isFirstVoteToday = firstVoteToday;
    }
}
