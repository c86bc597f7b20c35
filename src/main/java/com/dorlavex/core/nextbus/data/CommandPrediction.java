package com.dorlavex.core.nextbus.data;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * answer of the predictions and predictionsForMultiStops commands:
 * one {@code <predictions>} per route and stop, or an {@code <Error>}
 */
@Root(name = "body", strict = false)
public class CommandPrediction extends CommandBody {

    @ElementList(inline = true, required = false, entry = "predictions")
    private List<PredictionsResponse> mPredictions;

    public List<PredictionsResponse> getPredictions() {
        return nonNull(mPredictions);
    }
}
