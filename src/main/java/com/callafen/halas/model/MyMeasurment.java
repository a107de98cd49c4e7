package com.callafen.halas.model;

/**
 * One of the user's measurements; name is the place where it was taken.
 */
public class MyMeasurment {
    private int value;
    private String city;
    private String name;

    public int getValue() {
        return value;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }
}
