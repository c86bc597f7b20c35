/*
 * Sends each NBRestClient request for agency lkt to what TestSupport.startNextBusStandIn sets up,
 * and checks the parsed nextbus.data objects that come back. The requests cover the route list,
 * route config, predictions by stop tag, by stop id and by route-stop pairs, the schedule,
 * messages and vehicle locations. Refused requests come back as an error object, not an exception.
 * The helpers only and vehiclesOf unwrap single prediction answers, and the vehicle test relies on
 * predictions fetched before the locations call.
 */
package com.dorlavex.core.nextbus.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlavex.core.TestSupport;
import com.dorlavex.core.nextbus.data.CommandMessages;
import com.dorlavex.core.nextbus.data.CommandPrediction;
import com.dorlavex.core.nextbus.data.CommandRouteConfig;
import com.dorlavex.core.nextbus.data.CommandRouteList;
import com.dorlavex.core.nextbus.data.CommandSchedule;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.nextbus.data.PredictionsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each public call of NBRestClient against the NextBus stand-in, read back from its nextbus.data
 * class.
 */
@RunWith(RobolectricTestRunner.class)
public class NBRestClientTest {

    /**
     * Runs before every test, because every test here issues NBRestClient requests.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startNextBusStandIn();
    }

    @Test
    public void routeListGivesTheAgencysRoutes() throws Exception {
        // The list keeps the order asserted below: index 0 is 5-Harbour and index 2 is route 30.
        List<CommandRouteList.Route> routes = NBRestClient.getRouteList("lkt").getRoutes();
        assertEquals(3, routes.size());
        assertEquals("5-Harbour", routes.get(0).getTitle());
        assertEquals("30", routes.get(2).getTag());
        assertEquals("Airport Express", routes.get(2).getShortTitle());
    }

    @Test
    public void routeConfigGivesStopsDirectionsAndPathsOrAnError() throws Exception {
        CommandRouteConfig config = NBRestClient.getRouteConfig("lkt", "12");
        // A valid route leaves the error null, which is the success case that route 99 below is
        // contrasted with.
        assertNull(config.getError());
        CommandRouteConfig.Route route = config.getRoutes().get(0);
        assertEquals("e53935", route.getColor());
        // Latitude bounds arrive as doubles, and the 1e-9 tolerance only absorbs floating point
        // parsing.
        assertEquals(47.602, route.getLatMin(), 1e-9);
        assertEquals(11, route.getStops().size());
        assertEquals("market3", route.getStops().get(1).getTag());
        // market3 at index 1 has no stopId while central at index 2 has 1001, so getStopId can
        // return null and callers must check for it.
        assertNull(route.getStops().get(1).getStopId());
        assertEquals("1001", route.getStops().get(2).getStopId());
        List<CommandRouteConfig.Direction> directions = route.getDirections();
        assertEquals("12_west_short", directions.get(2).getTag());
        // 12_west_short is present in the config but is flagged as not for UI use.
        assertFalse(directions.get(2).isUseForUI());
        // Collects the stop tags of direction 0 in order, so the check covers the sequence of
        // 12_east, which is six of the route's eleven stops.
        List<String> east = new ArrayList<>();
        for (CommandRouteConfig.StopRef stop : directions.get(0).getStops()) {
            east.add(stop.getTag());
        }
        assertEquals(Arrays.asList("westgate", "market3", "central", "college", "museum", "eastend"), east);
        // The first path needs at least two points so that it can be drawn as a line.
        assertFalse(route.getPaths().isEmpty());
        assertTrue(route.getPaths().get(0).getPoints().size() > 1);

        // An unknown route does not throw: the answer holds the error text with shouldRetry false
        // and a route list that is empty, not null.
        CommandRouteConfig unknown = NBRestClient.getRouteConfig("lkt", "99");
        assertEquals("Route r=99 is not valid for agency a=lkt.", unknown.getError().getText());
        assertFalse(unknown.getError().isShouldRetry());
        assertTrue(unknown.getRoutes().isEmpty());
    }

    @Test
    public void predictionsByRouteAndStopTagUseShortTitles() throws Exception {
        // With true, the stop is given by its tag, and the route title comes back in its short
        // form, Harbour rather than 5-Harbour.
        PredictionsResponse response = only(NBRestClient.getCommandPrediction("lkt", true, "5", "central"));
        assertEquals("Harbour", response.getRouteTitle());
        assertEquals("Rides are free on Sundays in August.", response.getMessages().get(0).getText());
        PredictionsResponse.PredictionDirection direction = response.getDirections().get(0);
        assertEquals("North - 5 Harbour towards Hilltop", direction.getTitle());
        assertEquals(3, direction.getPredictions().size());
        for (PredictionsResponse.Prediction p : direction.getPredictions()) {
            assertEquals("5_north", p.getDirTag());
            // Minutes are whole seconds divided by 60 with truncation, so 299 seconds gives 4
            // minutes, not 5.
            assertEquals(Long.parseLong(p.getSeconds()) / 60, Long.parseLong(p.getMinutes()));
            assertEquals("false", p.getIsDeparture());
            // Route 5 vehicles have four-digit ids starting with 11, and each trip tag starts with
            // the direction tag and a dash.
            assertTrue(p.getVehicle().matches("11\\d\\d"));
            assertTrue(p.getTripTag().startsWith("5_north-"));
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void predictionsByRouteAndStopIdGiveThatRouteOnly() throws Exception {
        // This deprecated overload takes a route and a stopId, hence the suppressed warning. At a
        // stop served by two routes it returns only route 12, and stopTag is filled in as central.
        PredictionsResponse response = only(NBRestClient.getCommandPrediction("lkt", "12", "1001", false));
        assertEquals("12-College", response.getRouteTitle());
        assertEquals("central", response.getStopTag());
        assertEquals("12_east", response.getDirections().get(0).getPredictions().get(0).getDirTag());
    }

    @Test
    public void predictionsByStopIdGiveEveryRouteAtTheStop() throws Exception {
        // A stop id alone gives one response per route serving that stop, route 5 first and then
        // route 12.
        List<PredictionsResponse> responses = NBRestClient.getCommandPrediction("lkt", "1001", false).getPredictions();
        assertEquals(2, responses.size());
        assertEquals("5", responses.get(0).getRouteTag());
        assertEquals("12", responses.get(1).getRouteTag());
    }

    @Test
    public void predictionsForMultiStopsGiveEachRouteStopPair() throws Exception {
        // Each entry is written route|stop, and both of these pairs share stop market3.
        List<PredictionsResponse> responses = NBRestClient.getCommandPredictionsForMultiStops("lkt",
                Arrays.asList("12|market3", "30|market3")).getPredictions();
        assertEquals(2, responses.size());
        assertEquals("Market & 3rd", responses.get(0).getStopTitle());
        assertEquals(3, responses.get(0).getDirections().get(0).getPredictions().size());
        PredictionsResponse airport = responses.get(1);
        // Route 30 has no predictions, so its directions list is empty and its title comes from
        // getDirTitleBecauseNoPredictions, with the suspension notice as its second message.
        assertTrue(airport.getDirections().isEmpty());
        assertEquals("Inbound to Downtown Transit Hub", airport.getDirTitleBecauseNoPredictions());
        assertEquals("Route 30 Airport Express is suspended until further notice.",
                airport.getMessages().get(1).getText());
    }

    @Test
    public void scheduleGivesEachDirectionsDepartureTable() throws Exception {
        List<CommandSchedule.Route> tables = NBRestClient.getCommandSchedule("lkt", "5").getRoutes();
        assertEquals(2, tables.size());
        CommandSchedule.Route north = tables.get(0);
        assertEquals("North", north.getDirection());
        assertEquals("Pier Terminal", north.getHeader().getStops().get(0).getText());
        // Ten departures an hour over 24 hours gives 240 rows in the northbound table.
        assertEquals(24 * 10, north.getRows().size());
        CommandSchedule.Tr second = north.getRows().get(1);
        assertEquals("5-1-1", second.getBlockID());
        assertEquals("00:08:00", second.getStops().get(1).getText());
        // Epoch times are in milliseconds: the second row reaches its second stop at 00:08:00,
        // which is 8 × 60000 ms after the first row's first stop.
        long midnight = Long.parseLong(north.getRows().get(0).getStops().get(0).getEpochTime());
        assertEquals(midnight + 8 * 60000, Long.parseLong(second.getStops().get(1).getEpochTime()));
    }

    @Test
    public void messagesGiveAgencyAndRouteMessages() throws Exception {
        // Asking for routes 12 and 30 returns three entries, because the agency-wide messages come
        // first under the tag all.
        List<CommandMessages.Route> routes = NBRestClient.getCommandMessages("lkt", new String[]{"12", "30"}).getRoutes();
        assertEquals(3, routes.size());
        assertEquals("all", routes.get(0).getTag());
        assertEquals("Rides are free on Sundays in August.", routes.get(0).getMessages().get(0).getText());
        // Route 30's message at index 2 has its id and priority as strings, 301 and High.
        CommandMessages.Message airport = routes.get(2).getMessages().get(0);
        assertEquals("301", airport.getId());
        assertEquals("High", airport.getPriority());
    }

    @Test
    public void vehicleLocationsGiveTheBusesOfThePredictions() throws Exception {
        // read first: a bus on the road now is then among the next arrivals at its last stop
        String east = vehiclesOf(NBRestClient.getCommandPrediction("lkt", true, "12", "eastend"));
        String west = vehiclesOf(NBRestClient.getCommandPrediction("lkt", true, "12", "westg_w"));
        long before = System.currentTimeMillis();
        // lastTime must be within 5 seconds of the clock read just before the call, which shows it
        // is in milliseconds since the epoch.
        CommandVehicleLocations answer = NBRestClient.getCommandVehicleLocations("lkt", "12", "0");
        assertTrue(Math.abs(Long.parseLong(answer.getLastTime()) - before) < 5000);
        for (CommandVehicleLocations.Vehicle v : answer.getVehicles()) {
            boolean isEast = "12_east".equals(v.getDirTag());
            // Each vehicle must appear among the ids predicted for its own direction. The padding
            // spaces added by vehiclesOf stop an id such as 11 from matching inside 1101.
            assertTrue(v.getId(), (isEast ? east : west).contains(" " + v.getId() + " "));
            // Heading and latitude depend only on the direction: 90 and 47.602 eastbound, 270 and
            // 47.6022 westbound.
            assertEquals(isEast ? 90 : 270, v.getHeading());
            assertEquals(isEast ? 47.602 : 47.6022, v.getLat(), 1e-6);
        }
    }

    /**
     * Fails the test unless the answer has no error and exactly one PredictionsResponse, then
     * returns that response.
     */
    private static PredictionsResponse only(CommandPrediction prediction) {
        assertNull(prediction.getError());
        assertEquals(1, prediction.getPredictions().size());
        return prediction.getPredictions().get(0);
    }

    /**
     * Joins the vehicle ids of the first direction into one space-padded string, such as " 1101
     * 1102 ", so a contains check matches whole ids only.
     */
    private static String vehiclesOf(CommandPrediction prediction) {
        StringBuilder ids = new StringBuilder(" ");
        for (PredictionsResponse.Prediction p : only(prediction).getDirections().get(0).getPredictions()) {
            ids.append(p.getVehicle()).append(' ');
        }
        return ids.toString();
    }
}
