/*
 * Data holder with name, measures, involve, users and population fields, each with a getter and a
 * setter.
 */
package com.callafen.halas.model;

public class RankSummaryCityStats {
    private String name;
    private int measures;
    private String involve;
    private RankSummary.RankSummaryUser[] users;
    private int population;

    /**
     * Only the name getter replaces null, returning an empty string. involve and users come back
     * as stored and may be null, and the int fields default to 0.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMeasures() {
        return measures;
    }

    public void setMeasures(int measures) {
        this.measures = measures;
    }

    public String getInvolve() {
        return involve;
    }

    public void setInvolve(String involve) {
        this.involve = involve;
    }

    public RankSummary.RankSummaryUser[] getUsers() {
        return users;
    }

    public void setUsers(RankSummary.RankSummaryUser[] users) {
        this.users = users;
    }

    public int getPopulation() {
        return population;
    }

    public void setPopulation(int population) {
        this.population = population;
    }
}
