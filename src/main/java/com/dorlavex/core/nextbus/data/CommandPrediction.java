package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * answer of the predictions and predictionsForMultiStops commands:
 * one {@code <predictions>} per route and stop, or an {@code <Error>}
 */
@Root(name = "body", strict = false)
public class CommandPrediction {

    @ElementList(inline = true, required = false, entry = "predictions")
    private List<PredictionzResponse> mPredictions;

    @Element(name = "Error", required = false)
    private Error mError;

    public Error getError() {
        return mError;
    }

    public List<PredictionzResponse> getPredictions() {
        if (mPredictions == null) mPredictions = new ArrayList<>();
        return mPredictions;
    }
}
