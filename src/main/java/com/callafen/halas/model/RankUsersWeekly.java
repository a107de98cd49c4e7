package com.callafen.halas.model;

/**
 * Weekly user ranking with the caller's own measurements, name and place.
 */
public class RankUsersWeekly {
    private RankSummary.RankSummaryUser[] users;
    private int value;
    private String name;
    private int rank;

    public RankSummary.RankSummaryUser[] getUsers() {
        return users;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }
}
