package com.callafen.halas.model;

public class RankCities {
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
