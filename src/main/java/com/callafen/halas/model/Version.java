package com.callafen.halas.model;

/**
 * Data version reported by versionCheck.
 */
public class Version {
    private String version;

    public String getVersion() {
        return version;
    }
}
