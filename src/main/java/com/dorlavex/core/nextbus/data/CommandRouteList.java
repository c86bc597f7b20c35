/*
 * Maps the routeList answer into one Route per route element, with its tag, title and short title.
 * All three attributes are optional and read as null when absent, and getRoutes returns an empty
 * list when the body has no routes.
 */
package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * answer of the routeList command: {@code <route tag title shortTitle/>} per route
 */
@Root(name = "body", strict = false)
public class CommandRouteList extends CommandBody {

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
        @Attribute(name = "shortTitle", required = false)
        private String mShortTitle;

        /**
         * The tag is the key that other commands and the models' tag fields use to refer to this
         * route.
         */
        public String getTag() { return mTag; }
        public String getTitle() { return mTitle; }
        public String getShortTitle() { return mShortTitle; }
    }
}
