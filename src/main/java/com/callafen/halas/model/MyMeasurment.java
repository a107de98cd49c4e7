package com.callafen.halas.model;

/**
 * One of the user's measurements; name is the place where it was taken.
 */
public class MyMeasurment {
    private int value;
    private String date;
    private String city;
    private String name;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }
}
