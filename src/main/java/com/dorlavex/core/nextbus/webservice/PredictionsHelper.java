/*
 * Turns prediction requests into PredictionsResult objects by calling the NBRestClient prediction
 * methods with the agency tag read from the app's string resources. Each fetch method handles the
 * outcome the same way: a service error, an empty prediction list or any thrown exception leaves
 * the result not error-free, and only a non-empty list is marked error-free. getPredictionsForStop
 * by row id picks between the stopId request and the per-route request at the stop tag. All calls
 * block on the network.
 */
package com.dorlavex.core.nextbus.webservice;

import android.content.Context;

import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.f.shared.asynctasks.PredictionsWrapper;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.data.PredictionsResponse;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * helper methods for predictions
 *
 */
public class PredictionsHelper {

	/**
	 * get predictions for a particular route at a particular stop
	 * this calls webservice synchronously
	 */
	public static PredictionsResult getPredictionsForRouteAndStop
						(Context context, long routeRowId, long stopRowId) {
		L.log("routeRowId:" + routeRowId + ", stopRowId:" + stopRowId);
		PredictionsResult predictionsResult = new PredictionsResult();
	
		// Route and stop are looked up before the try, but their tags are read inside it, so a
		// lookup that yields null ends in a caught exception and an error result.
		Route route = Helper.getRouteObject(context, routeRowId);
		Stop stop = Helper.getStopObjectForRowId(stopRowId, context);
		
		try {
			// Every request in this class uses this single agency value, so predictions always
			// come from one agency.
			String agencyTag = context.getResources().
							getString(R.string.settings_default_agency_value);
			
			// Uses the stop-tag overload with short titles requested, giving one route at one
			// stop.
			CommandPrediction commandPrediction = 
				NBRestClient.getCommandPrediction(agencyTag, 
													true, route.tag, stop.tag);
			
			// A service-side error carries its shouldRetry flag and text into the result, and no
			// PredictionsWrapper is set in this branch.
			if (commandPrediction.getError() != null) {
				com.dorlavex.core.nextbus.data.Error error = commandPrediction.getError();
				predictionsResult.setE(error.isShouldRetry(), new Exception(error.getText()));
				predictionsResult.setErrorFree(false);
			} else {
				List<PredictionsResponse> predictionsResponses = commandPrediction.getPredictions();
				// The wrapper is set even for an empty list, so callers get both the empty wrapper
				// and the "No results" error.
				PredictionsWrapper wrappedResult = new PredictionsWrapper(predictionsResponses);
				predictionsResult.setPredictionsWrapperResults(wrappedResult);
				if (predictionsResponses.size() == 0) {
					//treat no prediction as error
					predictionsResult.setErrorFree(false);
					predictionsResult.setE(new Exception("No results"));
				} else {
					predictionsResult.setErrorFree(true);
				}
			}
		} catch (Exception e) {
			// Network, parse and null-lookup failures all land here and give a result that is not
			// error-free.
			predictionsResult.setE(e);
			predictionsResult.setErrorFree(false);
			L.printStackTrace(e);
		}
		
		return predictionsResult;
		
	}
	
	/**
	 * get predictions for all routes at a stop given by its row id.
	 * uses the stopId when the stop has one, otherwise asks for each route at the stop tag
	 */
	public static PredictionsResult getPredictionsForStop(Context context, long stopRowId) {
		L.log();
		Stop stop = Helper.getStopObjectForRowId(stopRowId, context);
		PredictionsResult result;
		// When StringHelper.isNullOrEmptyTrimmed reports no stopId, every route serving the stop
		// is asked for at the stop tag instead.
		if(StringHelper.isNullOrEmptyTrimmed(stop.stopId)) {
			//call nextbus predictions for multiple stops
			List<Route> routes = Helper.getRoutesForStop(context, stop);
			L.log("stopId is null or empty, plan B");
			result = getPredictionsForRoutesAtAStop(context, routes, stop.tag);
		} else {
			// Resolves to the String overload, which fetches all routes at the stopId in one
			// request.
			result = getPredictionsForStop(context, stop.stopId);
		}
		return result;
	}
	
	/**
	 * this is a web service call, so do not call it on the main thread
	 * 
	 * @param routes to include
	 */
	private static PredictionsResult getPredictionsForRoutesAtAStop
						(Context context, List<Route> routes, String stopTag) {
		L.log();
		PredictionsResult predictionsResult = new PredictionsResult();
	
		try {
			String agencyTag = context.getResources().
							getString(R.string.settings_default_agency_value);

			List<String> pipedRouteStops = new ArrayList<String>();
			// Each entry is "routeTag|stopTag", for example routes 5 and 7 at stop 1234 give
			// "5|1234" and "7|1234", each sent as its own stops parameter; an empty route list
			// sends no stops parameter at all.
			for (Route r : routes) {
				pipedRouteStops.add(r.tag + "|" + stopTag);
			}
			
			CommandPrediction commandPrediction = 
					NBRestClient.getCommandPredictionsForMultiStops(agencyTag, pipedRouteStops);
			
			if (commandPrediction.getError() != null) {
				com.dorlavex.core.nextbus.data.Error error = commandPrediction.getError();
				predictionsResult.setE(error.isShouldRetry(), new Exception(error.getText()));
				predictionsResult.setErrorFree(false);
			} else {
				List<PredictionsResponse> predictionsResponses = commandPrediction.getPredictions();
				PredictionsWrapper wrappedResult = new PredictionsWrapper(predictionsResponses);
				predictionsResult.setPredictionsWrapperResults(wrappedResult);
				if (predictionsResponses.size() == 0) {
					//treat no prediction as error
					predictionsResult.setErrorFree(false);
					predictionsResult.setE(new Exception("No results"));
				} else {
					predictionsResult.setErrorFree(true);
				}
			}
		} catch (Exception e) {
			predictionsResult.setE(e);
			predictionsResult.setErrorFree(false);
			L.printStackTrace(e);
		}
		
		return predictionsResult;
		
	}
	
	/**
	 * predictions for an entire stop
	 * _THIS_ one requires stopId
	 */
	public static PredictionsResult getPredictionsForStop(Context context, String stopId) {
		PredictionsResult predictionsResult = new PredictionsResult();

		try {
			String agencyTag = context.getResources().
									getString(R.string.settings_default_agency_value);
			
			// No route tag is given, so the response can hold predictions for every route at that
			// stopId.
			CommandPrediction commandPrediction = 
				NBRestClient.getCommandPrediction(agencyTag, stopId, true);
			
			if (commandPrediction.getError() != null) {
				com.dorlavex.core.nextbus.data.Error error = commandPrediction.getError();
				predictionsResult.setE(error.isShouldRetry(), new Exception(error.getText()));
				predictionsResult.setErrorFree(false);
			} else {
				List<PredictionsResponse> predictionsResponses = commandPrediction.getPredictions();
				PredictionsWrapper wrappedResult = new PredictionsWrapper(predictionsResponses);
				predictionsResult.setPredictionsWrapperResults(wrappedResult);
				if (predictionsResponses.size() == 0) {
					//treat no prediction as error
					predictionsResult.setErrorFree(false);
					predictionsResult.setE(new Exception("No results"));
				} else {
					predictionsResult.setErrorFree(true);
				}
			}
		} catch (Exception e) {
			predictionsResult.setE(e);
			predictionsResult.setErrorFree(false);
			L.printStackTrace(e);
		}
		
		return predictionsResult;
		
	}

	
}
