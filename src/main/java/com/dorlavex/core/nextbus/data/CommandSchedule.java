package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.List;

/**
 * answer of the schedule command: one {@code <route>} table per direction, a header of stops and
 * one {@code <tr>} row of stop times per trip
 */
@Root(name = "body", strict = false)
public class CommandSchedule extends CommandBody {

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
        @Attribute(name = "direction", required = false)
        private String mDirection;
        @Element(name = "header", required = false)
        private Header mHeader;
        @ElementList(inline = true, required = false, entry = "tr")
        private List<Tr> mRows;

        public String getTag() { return mTag; }
        public String getTitle() { return mTitle; }
        public String getDirection() { return mDirection; }
        public Header getHeader() { return mHeader == null ? new Header() : mHeader; }
        public List<Tr> getRows() { return nonNull(mRows); }
    }

    @Root(name = "header", strict = false)
    public static class Header {
        @ElementList(inline = true, required = false, entry = "stop")
        private List<StopTime> mStops;

        public List<StopTime> getStops() { return nonNull(mStops); }
    }

    /** one trip: its block and its time at each stop */
    @Root(name = "tr", strict = false)
    public static class Tr {
        @Attribute(name = "blockID", required = false)
        private String mBlockID;
        @ElementList(inline = true, required = false, entry = "stop")
        private List<StopTime> mStops;

        public String getBlockID() { return mBlockID; }
        public List<StopTime> getStops() { return nonNull(mStops); }
    }

    /**
     * {@code <stop tag epochTime>text</stop>}: in the header the text is the stop title and there
     * is no epochTime, in a row it is the time HH:MM:SS
     */
    @Root(name = "stop", strict = false)
    public static class StopTime {
        @Attribute(name = "tag", required = false)
        private String mTag;
        @Attribute(name = "epochTime", required = false)
        private String mEpochTime;
        @Text(required = false)
        private String mText;

        public String getTag() { return mTag; }
        public String getEpochTime() { return mEpochTime; }
        public String getText() { return mText; }
    }
}
