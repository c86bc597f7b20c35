/*
 * Runs PredictionsAsyncTask with route and stop row ids and checks the PredictionsResult that
 * reaches onPostExecute. A single id asks for a stop, and two ids ask for a route at a stop. The
 * stop answers differ depending on whether the stop has a stopId. Results are checked for their
 * content, for being sorted by epoch time, and for carrying the error text when a request is
 * refused.
 */
package com.dorlavex.core.nextbus.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.f.shared.asynctasks.PredictionsWrapper;
import com.dorlavex.core.models.Prediction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Predictions as the screens load them: a PredictionsAsyncTask with the route and stop row ids
 * (route 1 = "5", stop 3 = central with stopId 1001, stop 12 = market3 without one), answered by
 * the NextBus stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionsHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startNextBusStandIn();
    }

    @Test
    public void routeAtStopGivesItsNextArrivals() throws Exception {
        // Route row 1 at stop row 3 means route 5 at central.
        PredictionsResult result = load(1L, 3L);
        assertTrue(result.isErrorFree());
        List<Prediction> predictions = result.getPredictionsWrapper().predictions;
        assertEquals(3, predictions.size());
        for (Prediction p : predictions) {
            assertEquals("5", p.routeTag);
            assertEquals("Harbour", p.routeTitle);
            assertEquals("central", p.stopTag);
            assertEquals("North - 5 Harbour towards Hilltop", p.directionTitle);
            // Minutes stay a plain digit string in each Prediction.
            assertTrue(p.minutes.matches("\\d+"));
        }
        assertSoonestFirst(predictions);
        // The agency message attached to the answer ends up in predictionMessages as plain text.
        assertEquals(Arrays.asList("Rides are free on Sundays in August."),
                result.getPredictionsWrapper().predictionMessages);
    }

    @Test
    public void stopWithStopIdGivesEveryRouteThere() throws Exception {
        // Central has stopId 1001, so every route there is returned: three arrivals from route 5
        // plus three others make six.
        PredictionsResult result = load(3L);
        assertTrue(result.isErrorFree());
        List<Prediction> predictions = result.getPredictionsWrapper().predictions;
        assertEquals(6, predictions.size());
        int fives = 0;
        for (Prediction p : predictions) {
            assertEquals("Central Station", p.stopTitle);
            fives += "5".equals(p.routeTag) ? 1 : 0;
        }
        assertEquals(3, fives);
        // Arrivals from different routes are sorted together by epoch time, not grouped by route.
        assertSoonestFirst(predictions);
    }

    @Test
    public void stopWithoutStopIdAsksEachRouteAtTheStop() throws Exception {
        // market3 has no stopId, so each route at the stop is asked separately, and only route 12
        // has arrivals.
        PredictionsResult result = load(12L);
        assertTrue(result.isErrorFree());
        PredictionsWrapper wrapper = result.getPredictionsWrapper();
        assertEquals(3, wrapper.predictions.size());
        assertEquals("12_east", wrapper.predictions.get(0).dirTag);
        assertEquals("market3", wrapper.predictions.get(0).stopTag);
        // dirTitleBecauseNoPredictions has one slot per route answer: null for route 12, which has
        // predictions, and a title for route 30, which has none.
        assertNull(wrapper.dirTitleBecauseNoPredictions.get(0));
        assertEquals("Inbound to Downtown Transit Hub", wrapper.dirTitleBecauseNoPredictions.get(1));
        assertTrue(wrapper.predictionMessages.contains("Route 30 Airport Express is suspended until further notice."));
    }

    @Test
    public void errorAnswerComesBackAsTheMessage() throws Exception {
        // route 5 does not serve market3
        PredictionsResult result = load(1L, 12L);
        assertFalse(result.isErrorFree());
        assertFalse(result.isShouldRetry());
        // The error text from the answer becomes the exception message, and retry stays false.
        assertEquals("Stop s=market3 is not on route r=5.", result.getE().getMessage());
    }

    /**
     * Runs the task and waits for onPostExecute. The one-element array lets the anonymous subclass
     * hand back the result, and waitFor returns once the lambda sees it set.
     */
    private static PredictionsResult load(Long... ids) throws Exception {
        final PredictionsResult[] out = new PredictionsResult[1];
        new PredictionsAsyncTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onPostExecute(PredictionsResult result) {
                out[0] = result;
            }
        }.execute(ids);
        TestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }

    /**
     * Uses <=, so equal epoch times next to each other are allowed.
     */
    private static void assertSoonestFirst(List<Prediction> predictions) {
        for (int i = 1; i < predictions.size(); i++) {
            assertTrue(Long.parseLong(predictions.get(i - 1).epochTime) <= Long.parseLong(predictions.get(i).epochTime));
        }
    }
}
