package com.dorlavex.core.nextbus.webservice;

import com.dorlavex.core.nextbus.data.CommandMessages;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.data.CommandRouteConfig;
import com.dorlavex.core.nextbus.data.CommandRouteList;
import com.dorlavex.core.nextbus.data.CommandSchedule;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.utils.L;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * all methods that call the rest web service of the NextBus api
 * 
 * These are low level wrappers for interfacing with NextBus.
 *
 */
public class NBRestClient extends RestClient {

    private static final String BASEURL = System.getProperty("nextbus.url",
            "http://webservices.nextbus.com/service/publicXMLFeed");

    /**
     * routeList api call
     */
    public static CommandRouteList getRouteList(String agencyTag) throws Exception {
    	String url = BASEURL + "?command=routeList&a=" + agencyTag;
        
        // download the file
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandRouteList routeList = serializer.read(CommandRouteList.class, xmlStream, false);
    	
    	return routeList;
    }

    /**
     * getRouteConfig api call
     */
    public static CommandRouteConfig getRouteConfig(String agencyTag, String routeTag) 
    													throws Exception {
    	String url = BASEURL + "?command=routeConfig&a=" + agencyTag + "&r=" + routeTag;
        
        // download the file
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandRouteConfig routeConfig = serializer.read(CommandRouteConfig.class, xmlStream, false);
    	
    	return routeConfig;
    }
    
    /**
     * getCommandPrediction api call
     * predictions for one route at one stop, by stop tag
     */
    protected static CommandPrediction getCommandPrediction(String agencyTag, boolean useShortTitles,
    														String routeTag, String stopTag) 
    									throws Exception {
		String url = BASEURL + "?command=predictions" + "&a=" + agencyTag + "&r=" + routeTag +
										"&s=" + stopTag;
        if(useShortTitles) url += "&useShortTitles=true";
        
        // download
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandPrediction commandPrediction = serializer.read(CommandPrediction.class, xmlStream,
        														false);
    	return commandPrediction;
    }

    /**
     * getCommandPrediction api call
     * predictions for one route at one stop, by stopId
     */
    @Deprecated
	protected static CommandPrediction getCommandPrediction(String agencyTag, String routeTag, String stopId, 
											boolean useShortTitles) throws Exception {
		String url = BASEURL + "?command=predictions" +  "&a=" + agencyTag + "&r=" + routeTag +
								"&stopId=" + stopId;

        if(useShortTitles) url += "&useShortTitles=true";

        // download
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandPrediction commandPrediction = serializer.read(CommandPrediction.class, xmlStream,
        														false);
    	return commandPrediction;
    }

    /**
     * getCommandPrediction api call
     * for a stopId, gets prediction for all routes
     */
	protected static CommandPrediction getCommandPrediction(String agencyTag, String stopId, 
			boolean useShortTitles) throws Exception {
		String url = BASEURL + "?command=predictions" +  "&a=" + agencyTag + "&stopId=" + stopId;
        if(useShortTitles) url += "&useShortTitles=true";

        // download
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandPrediction commandPrediction = serializer.read(CommandPrediction.class, xmlStream,
        														false);
    	return commandPrediction;
    }

    /**
     * predictionsForMultiStops
     * 
     * specify all the stops you care about (as "routeTag|stopTag"), and the agencyTag,
     * and get the predictions for all of them
     */
	protected static CommandPrediction getCommandPredictionsForMultiStops(String agencyTag, 
													List<String> pipedRouteStops)
													throws Exception {
		StringBuffer sb = new StringBuffer();
		for (String pipedRouteStop : pipedRouteStops) {
			sb.append("&stops=" + pipedRouteStop);
		}
		String url = BASEURL + "?command=predictionsForMultiStops" +  "&a=" + agencyTag + sb.toString();

		// download
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandPrediction commandPrediction = serializer.read(CommandPrediction.class, xmlStream,
        														false);
    	return commandPrediction;
    }
    
    /**
     * getCommandSchedule api call
     */
    public static CommandSchedule getCommandSchedule(String agencyTag, String routeTag) throws Exception {
		String url = BASEURL + "?command=schedule" + "&a=" + agencyTag + "&r=" + routeTag;
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandSchedule commandSchedule = serializer.read(CommandSchedule.class, xmlStream,
        														false);
    	
    	return commandSchedule;
    }

    /**
     * getCommandMessages api call
     */
    public static CommandMessages getCommandMessages(String agencyTag, String[] routeTags) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (String routeTag : routeTags) {
			sb.append("&r=" + routeTag);
		}
		String url = BASEURL + "?command=messages" +  "&a=" + agencyTag + sb.toString();

		// download
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandMessages commandMessages = serializer.read(CommandMessages.class, xmlStream,
        														false);
    	return commandMessages;
    }

    /**
     * getCommandVehicleLocations api call
     */
    public static CommandVehicleLocations getCommandVehicleLocations(String agencyTag, String routeTag, String timestamp) 
    																		throws Exception {
    	//Timestamp, specify the most recent epoch time that you've seen to get new data only,
    	//or set to 0 for all data.
    	
    	//fall back to a fixed timestamp if the given one is not a number
    	try {
    		Long.parseLong(timestamp);
    	} catch(NumberFormatException nfe) {
    		L.printStackTrace(nfe);
    		timestamp = "10000";
    	}
    	
		String url = BASEURL + "?command=vehicleLocations" + "&a=" + agencyTag + "&r=" + routeTag + 
																"&t=" + timestamp;
		
        InputStream xmlStream = getContentFromUrl(url);
        
        // get a Persister object from the SimpleFramework library - this will do the magic
        Serializer serializer = new Persister();
        
        // parse the file
        CommandVehicleLocations commandVehicleLocations = serializer.read(CommandVehicleLocations.class, xmlStream,
        														false);
    	
    	return commandVehicleLocations;
    }

}
