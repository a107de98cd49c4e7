package com.callafen.halas.model;

/**
 * A row of the city ranking: position, number of measurements and city name.
 */
public class RankCities extends RankSummary.RankSummaryUser {
}
