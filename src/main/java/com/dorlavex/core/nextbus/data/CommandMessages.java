/*
 * Maps the messages answer with Simple XML: the body holds route elements, and each route holds
 * message elements with an id, a priority and a text. strict is off and every part is optional, so
 * unknown elements are skipped and absent lists come back empty through nonNull.
 */
package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * answer of the messages command: {@code <route tag>} (tag "all" for agency wide messages)
 * holding its {@code <message id priority><text>...</text></message>}s
 */
@Root(name = "body", strict = false)
public class CommandMessages extends CommandBody {

    /**
     * Inline with entry "route" means the route elements sit directly under body, with no wrapping
     * list element.
     */
    @ElementList(inline = true, required = false, entry = "route")
    private List<Route> mRoutes;

    public List<Route> getRoutes() {
        return nonNull(mRoutes);
    }

    @Root(name = "route", strict = false)
    public static class Route {
        @Attribute(name = "tag", required = false)
        private String mTag;
        @ElementList(inline = true, required = false, entry = "message")
        private List<Message> mMessages;

        public String getTag() { return mTag; }

        public List<Message> getMessages() {
            return nonNull(mMessages);
        }
    }

    @Root(name = "message", strict = false)
    public static class Message {
        @Attribute(name = "id", required = false)
        private String mId;
        @Attribute(name = "priority", required = false)
        private String mPriority;
        @Element(name = "text", required = false)
        private String mText;

        /**
         * Id and priority are returned as the feed's text; nothing here parses them as numbers.
         */
        public String getId() { return mId; }
        public String getPriority() { return mPriority; }
        public String getText() { return mText; }
    }
}
