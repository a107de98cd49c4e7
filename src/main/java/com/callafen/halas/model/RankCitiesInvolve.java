package com.callafen.halas.model;

/**
 * Like RankCities, with the value already formatted by the server.
 */
public class RankCitiesInvolve {
    private int position;
    private String value;
    private String name;

    public int getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
