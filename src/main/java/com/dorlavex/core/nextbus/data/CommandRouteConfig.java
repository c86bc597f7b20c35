/*
 * Maps the routeConfig answer: each route carries its stops with coordinates, its directions and
 * its paths of points. A direction names its stops only by tag, so getting a title or position for
 * a direction's stop means matching the StopRef tag against the route's Stop list. Every attribute
 * and list is optional, lists absent from the answer read as empty, and strict off drops
 * attributes that are not mapped here.
 */
package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * answer of the routeConfig command: per route its stops, directions (stop tags in order) and
 * paths
 */
@Root(name = "body", strict = false)
public class CommandRouteConfig extends CommandBody {

    @ElementList(inline = true, required = false, entry = "route")
    private List<Route> mRoutes;

    public List<Route> getRoutes() {
        return nonNull(mRoutes);
    }

    @Root(name = "route", strict = false)
    public static class Route {
        @Attribute(name = "tag", required = false)
        private String mTag;
        @Attribute(name = "title", required = false)
        private String mTitle;
        @Attribute(name = "color", required = false)
        private String mColor;
        /**
         * A numeric attribute missing from the answer leaves the primitive at its default of 0.0.
         */
        @Attribute(name = "latMin", required = false)
        private double mLatMin;
        /**
         * stop, direction and path elements all sit inline under the same route, and their entry
         * names sort them into separate lists.
         */
        @ElementList(inline = true, required = false, entry = "stop")
        private List<Stop> mStops;
        @ElementList(inline = true, required = false, entry = "direction")
        private List<Direction> mDirections;
        @ElementList(inline = true, required = false, entry = "path")
        private List<Path> mPaths;

        public String getTag() { return mTag; }
        public String getTitle() { return mTitle; }
        public String getColor() { return mColor; }
        public double getLatMin() { return mLatMin; }
        public List<Stop> getStops() { return nonNull(mStops); }
        public List<Direction> getDirections() { return nonNull(mDirections); }
        public List<Path> getPaths() { return nonNull(mPaths); }
    }

    @Root(name = "stop", strict = false)
    public static class Stop {
        @Attribute(name = "tag", required = false)
        private String mTag;
        @Attribute(name = "title", required = false)
        private String mTitle;
        @Attribute(name = "lat", required = false)
        private double mLat;
        @Attribute(name = "lon", required = false)
        private double mLon;
        /** absent for stops without a public id */
        @Attribute(name = "stopId", required = false)
        private String mStopId;

        public String getTag() { return mTag; }
        public String getTitle() { return mTitle; }
        public double getLat() { return mLat; }
        public double getLon() { return mLon; }
        public String getStopId() { return mStopId; }
    }

    @Root(name = "direction", strict = false)
    public static class Direction {
        @Attribute(name = "tag", required = false)
        private String mTag;
        @Attribute(name = "title", required = false)
        private String mTitle;
        @Attribute(name = "name", required = false)
        private String mName;
        /**
         * An absent useForUI reads as false, the boolean default.
         */
        @Attribute(name = "useForUI", required = false)
        private boolean mUseForUI;
        /**
         * The list keeps the elements in the order the answer gives them.
         */
        @ElementList(inline = true, required = false, entry = "stop")
        private List<StopRef> mStops;

        public String getTag() { return mTag; }
        public String getTitle() { return mTitle; }
        public String getName() { return mName; }
        public boolean isUseForUI() { return mUseForUI; }
        public List<StopRef> getStops() { return nonNull(mStops); }
    }

    /** {@code <stop tag/>} inside a direction, in the order the direction serves them */
    @Root(name = "stop", strict = false)
    public static class StopRef {
        @Attribute(name = "tag", required = false)
        private String mTag;

        public String getTag() { return mTag; }
    }

    @Root(name = "path", strict = false)
    public static class Path {
        /**
         * Each path is its own sequence of points in feed order, kept apart from the route's other
         * paths.
         */
        @ElementList(inline = true, required = false, entry = "point")
        private List<Point> mPoints;

        public List<Point> getPoints() { return nonNull(mPoints); }
    }

    @Root(name = "point", strict = false)
    public static class Point {
        /**
         * As with the stop coordinates, a missing lat or lon reads as 0.0.
         */
        @Attribute(name = "lat", required = false)
        private double mLat;
        @Attribute(name = "lon", required = false)
        private double mLon;

        public double getLat() { return mLat; }
        public double getLon() { return mLon; }
    }
}
