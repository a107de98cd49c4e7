package com.callafen.halas.model;

/**
 * Start screen highlights: the city with most measurements, the most involved city and the most
 * active user, each absent while there is none.
 */
public class RankSummary {
    private RankSummaryUser city;
    private RankSummaryUser involve;
    private RankSummaryUser user;

    public RankSummaryUser getCity() {
        return city;
    }

    public RankSummaryUser getInvolve() {
        return involve;
    }

    public RankSummaryUser getUser() {
        return user;
    }

    public static class RankSummaryUser {
        private int position;
        private int value;
        private String name;

        public int getPosition() {
            return position;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
