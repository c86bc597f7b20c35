/*
 * Flattens a list of prediction responses into one list of Prediction objects. Each object
 * combines the item's own fields, its parent response's agency, route and stop, and its
 * direction's title. Alongside that list it collects one no-prediction direction title per
 * response and the text of every message, in response order.
 */
package com.dorlavex.core.f.shared.asynctasks;

import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.nextbus.data.PredictionsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PredictionsWrapper {

    public List<Prediction> predictions = new ArrayList<>();
    public List<String> predictionMessages = new ArrayList<>();
    public List<String> dirTitleBecauseNoPredictions = new ArrayList<>();

    public PredictionsWrapper(List<PredictionsResponse> data) {

        // An empty data list leaves all three lists empty.
        for (PredictionsResponse pr : data) {
            for (PredictionsResponse.PredictionDirection pd : pr.getDirections()) {
                List<PredictionsResponse.Prediction> grandChildren = pd.getPredictions();
                for (PredictionsResponse.Prediction prItem : grandChildren) {
                    Prediction pi = new Prediction();
                    pi.affectedByLayover = prItem.getAffectedByLayover();
                    pi.block = prItem.getBlock();
                    pi.branch = prItem.getBranch();
                    pi.dirTag = prItem.getDirTag();
                    pi.epochTime = prItem.getEpochTime();
                    pi.isDeparture = prItem.getIsDeparture();
                    pi.minutes = prItem.getMinutes();
                    pi.seconds = prItem.getSeconds();
                    pi.tripTag = prItem.getTripTag();
                    pi.vehicle = prItem.getVehicle();

                    pi.agencyTitle = pr.getAgencyTitle();
                    pi.routeTitle = pr.getRouteTitle();
                    pi.routeTag = pr.getRouteTag();
                    pi.stopTitle = pr.getStopTitle();
                    pi.stopTag = pr.getStopTag();

                    pi.directionTitle = pd.getTitle();
                    predictions.add(pi);
                }
            }

            // Sorts everything gathered so far after each response, so the final list follows
            // Prediction's natural order across all responses.
            Collections.sort(predictions);

            // Added once per response, even when that response had predictions, so entry i belongs
            // to the i-th response.
            dirTitleBecauseNoPredictions.add(pr.getDirTitleBecauseNoPredictions());

            List<PredictionsResponse.PredictionMessage> messages = pr.getMessages();
            for (PredictionsResponse.PredictionMessage message : messages) {
                predictionMessages.add(message.getText());
            }
        }// end predictions response

    }

}
