/*
 * Maps one predictions element with Simple XML. Route and stop identity are attributes, followed
 * by groups of arrivals per direction and the route's messages. Every value is kept as the feed's
 * text, so no number or boolean parsing happens here. The nested Prediction has the same simple
 * name as the models' Prediction, whose fields match its attributes, so code that uses both must
 * qualify one of them.
 */
package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * one {@code <predictions>} element: the predictions of one route at one stop, grouped by
 * direction, plus the messages for that route
 */
@Root(name = "predictions", strict = false)
public class PredictionsResponse {

    @Attribute(name = "agencyTitle", required = false)
    private String mAgencyTitle;
    @Attribute(name = "routeTitle", required = false)
    private String mRouteTitle;
    @Attribute(name = "routeTag", required = false)
    private String mRouteTag;
    @Attribute(name = "stopTitle", required = false)
    private String mStopTitle;
    /**
     * Along with routeTag, this tells which route and stop the element answers for, since
     * predictionsForMultiStops returns several elements in one body.
     */
    @Attribute(name = "stopTag", required = false)
    private String mStopTag;
    /** set only when there are no predictions */
    @Attribute(name = "dirTitleBecauseNoPredictions", required = false)
    private String mDirTitleBecauseNoPredictions;

    /**
     * When the answer carries no direction elements, this reads as an empty list, so a caller has
     * no group to take a direction title from.
     */
    @ElementList(inline = true, required = false, entry = "direction")
    private List<PredictionDirection> mDirections;

    /**
     * direction and message elements sit inline side by side, and their entry names keep them in
     * separate lists.
     */
    @ElementList(inline = true, required = false, entry = "message")
    private List<PredictionMessage> mMessages;

    public String getAgencyTitle() { return mAgencyTitle; }
    public String getRouteTitle() { return mRouteTitle; }
    public String getRouteTag() { return mRouteTag; }
    public String getStopTitle() { return mStopTitle; }
    public String getStopTag() { return mStopTag; }
    public String getDirTitleBecauseNoPredictions() { return mDirTitleBecauseNoPredictions; }

    public List<PredictionDirection> getDirections() {
        // nonNull is package-private and static in CommandBody; it can be called here because this
        // class is in the same package, even though it does not extend CommandBody.
        return CommandBody.nonNull(mDirections);
    }

    public List<PredictionMessage> getMessages() {
        return CommandBody.nonNull(mMessages);
    }

    /** {@code <direction title>} holding the next arrivals */
    @Root(name = "direction", strict = false)
    public static class PredictionDirection {
        @Attribute(name = "title", required = false)
        private String mTitle;

        /**
         * Arrivals keep the order the feed gives them; no sorting happens in this class.
         */
        @ElementList(inline = true, required = false, entry = "prediction")
        private List<Prediction> mPredictions;

        public String getTitle() { return mTitle; }

        public List<Prediction> getPredictions() {
            return CommandBody.nonNull(mPredictions);
        }
    }

    /** one arrival (or departure) of one vehicle; times are epoch ms, seconds and minutes from now */
    @Root(name = "prediction", strict = false)
    public static class Prediction {
        /**
         * Kept as text; the models' Prediction later compares these values numerically and sorts
         * missing or non-numeric ones last.
         */
        @Attribute(name = "epochTime", required = false)
        private String mEpochTime;
        @Attribute(name = "seconds", required = false)
        private String mSeconds;
        @Attribute(name = "minutes", required = false)
        private String mMinutes;
        /**
         * Both flags are kept as raw attribute text, not booleans.
         */
        @Attribute(name = "isDeparture", required = false)
        private String mIsDeparture;
        @Attribute(name = "affectedByLayover", required = false)
        private String mAffectedByLayover;
        @Attribute(name = "dirTag", required = false)
        private String mDirTag;
        @Attribute(name = "vehicle", required = false)
        private String mVehicle;
        @Attribute(name = "block", required = false)
        private String mBlock;
        @Attribute(name = "tripTag", required = false)
        private String mTripTag;
        @Attribute(name = "branch", required = false)
        private String mBranch;

        public String getEpochTime() { return mEpochTime; }
        public String getSeconds() { return mSeconds; }
        public String getMinutes() { return mMinutes; }
        public String getIsDeparture() { return mIsDeparture; }
        public String getAffectedByLayover() { return mAffectedByLayover; }
        public String getDirTag() { return mDirTag; }
        public String getVehicle() { return mVehicle; }
        public String getBlock() { return mBlock; }
        public String getTripTag() { return mTripTag; }
        public String getBranch() { return mBranch; }
    }

    /** {@code <message text="..."/>} */
    @Root(name = "message", strict = false)
    public static class PredictionMessage {
        /**
         * Here the message text is an attribute, while the messages command carries it as a child
         * text element.
         */
        @Attribute(name = "text", required = false)
        private String mText;

        public String getText() { return mText; }
    }
}
