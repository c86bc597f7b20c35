package com.dorlavex.core.models;

/**
 * a vehicle in service as the vehicleLocations feed reports it
 */
public class Vehicle {

    /** the vehicle id */
    public String _id;
    public String routeTag;
    public String dirTag;
    public double lat;
    public double lon;
    /** degrees clockwise from north, 0-359 */
    public float heading;
}
