package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * the {@code <body>} of every feed answer; it holds an {@code <Error>} in place of the data when
 * the request fails
 */
public abstract class CommandBody {

    @Element(name = "Error", required = false)
    private Error mError;

    public Error getError() {
        return mError;
    }

    /**
     * an element list the answer leaves out reads as empty
     */
    static <T> List<T> nonNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
