package com.dorlavex.core.models;

/**
 * one predicted arrival of a vehicle at a stop, flattened from the feed's predictions answer.
 * All values are kept as the feed's text; epochTime is epoch ms, seconds and minutes count from
 * the time of the answer.
 */
public class Prediction implements Comparable<Prediction> {

    public String agencyTitle;
    public String routeTitle;
    public String routeTag;
    public String stopTitle;
    public String stopTag;
    public String directionTitle;

    public String affectedByLayover;
    public String block;
    public String branch;
    public String dirTag;
    public String epochTime;
    public String isDeparture;
    public String minutes;
    public String seconds;
    public String tripTag;
    public String vehicle;

    /**
     * soonest first: by epochTime, then by seconds. A missing or non-numeric value sorts last.
     */
    @Override
    public int compareTo(Prediction other) {
        int byTime = Long.compare(toLong(epochTime), toLong(other.epochTime));
        return byTime != 0 ? byTime : Long.compare(toLong(seconds), toLong(other.seconds));
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }
}
