/*
 * Maps the Error element that a failed answer carries in place of its data. shouldRetry reads
 * false when the attribute is absent. getText trims whitespace around the message and returns null
 * unchanged.
 */
package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * the feed's answer to a bad request: {@code <Error shouldRetry="false">message</Error>}
 */
@Root(name = "Error", strict = false)
public class Error {

    @Attribute(name = "shouldRetry", required = false)
    private boolean mShouldRetry;

    @Text(required = false)
    private String mText;

    public boolean isShouldRetry() {
        return mShouldRetry;
    }

    public String getText() {
        return mText == null ? null : mText.trim();
    }
}
