package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * answer of the vehicleLocations command: the vehicles of a route and the server time to pass as
 * t on the next call
 */
@Root(name = "body", strict = false)
public class CommandVehicleLocations extends CommandBody {

    @ElementList(inline = true, required = false, entry = "vehicle")
    private List<Vehicle> mVehicles;

    @Element(name = "lastTime", required = false)
    private LastTime mLastTime;

    public List<Vehicle> getVehicles() {
        return nonNull(mVehicles);
    }

    /** epoch ms of the answer, null when the feed sent none */
    public String getLastTime() {
        return mLastTime == null ? null : mLastTime.mTime;
    }

    @Root(name = "lastTime", strict = false)
    public static class LastTime {
        @Attribute(name = "time", required = false)
        private String mTime;
    }

    /** {@code <vehicle id routeTag dirTag lat lon secsSinceReport predictable heading speedKmHr/>} */
    @Root(name = "vehicle", strict = false)
    public static class Vehicle {
        @Attribute(name = "id", required = false)
        private String mId;
        @Attribute(name = "routeTag", required = false)
        private String mRouteTag;
        @Attribute(name = "dirTag", required = false)
        private String mDirTag;
        @Attribute(name = "lat", required = false)
        private double mLat;
        @Attribute(name = "lon", required = false)
        private double mLon;
        @Attribute(name = "heading", required = false)
        private int mHeading;

        public String getId() { return mId; }
        public String getRouteTag() { return mRouteTag; }
        public String getDirTag() { return mDirTag; }
        public double getLat() { return mLat; }
        public double getLon() { return mLon; }
        public int getHeading() { return mHeading; }
    }
}
