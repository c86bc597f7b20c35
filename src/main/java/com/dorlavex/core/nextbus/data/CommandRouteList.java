package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * answer of the routeList command: {@code <route tag title shortTitle/>} per route
 */
@Root(name = "body", strict = false)
public class CommandRouteList {

    @ElementList(inline = true, required = false, entry = "route")
    private List<Route> mRoutes;

    @Element(name = "Error", required = false)
    private Error mError;

    public List<Route> getRoutes() {
        if (mRoutes == null) mRoutes = new ArrayList<>();
        return mRoutes;
    }

    public Error getError() {
        return mError;
    }

    @Root(name = "route", strict = false)
    public static class Route {
        @Attribute(name = "tag", required = false)
        private String mTag;
        @Attribute(name = "title", required = false)
        private String mTitle;
        @Attribute(name = "shortTitle", required = false)
        private String mShortTitle;

        public String getTag() { return mTag; }
        public String getTitle() { return mTitle; }
        public String getShortTitle() { return mShortTitle; }
    }
}
