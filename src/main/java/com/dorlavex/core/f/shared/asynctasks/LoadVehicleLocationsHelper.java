/*
 * Shows live vehicle positions for a set of routes on a Google map. runnow starts one
 * VehicleLocationAsyncTask per route tag. Each task's onPostExecute stores the response's lastTime
 * and hands the vehicles to putVehicleMarkers, which builds a colored, labeled icon per vehicle
 * and then either adds a marker or slides the existing one with animateMarker. Markers are cached
 * by vehicle id in one map shared by all routes, so later runs move markers instead of duplicating
 * them. A map must be set before runnow.
 */
package com.dorlavex.core.f.shared.asynctasks;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.R;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Vehicle;
import com.dorlavex.core.utils.BitmapHelper;
import com.dorlavex.core.utils.ContentUriHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;

import java.util.HashMap;
import java.util.List;

public class LoadVehicleLocationsHelper {
    private Context mContext;
    private GoogleMap map;
    private String mAgencyTag;
    /**
     * Route tags queried by runnow; one async task is started per entry.
     */
    private String[] mRouteTags = {};

    /**
     * Markers currently on the map, keyed by vehicle id. Filled in putVehicleMarkers, read by
     * animateCameraToMarker and cleared per id by removeVehicleMarkers.
     */
    private HashMap<String, Marker> mVehicleMarkers = new HashMap<String, Marker>();
    /**
     * Time value from the most recently finished task. It is passed as the third argument to every
     * task started later, and is null before any task returns.
     */
    private String lastTime;
    /**
     * Recolored vehicle icon, built on first use and reused for every later vehicle. drawText
     * draws on a copy, so this bitmap never carries a route label.
     */
    private Bitmap newBusBitmap;

    public void setListener(OnLoadVehicleLocationsHelperListener listener) {
        this.listener = listener;
    }

    private OnLoadVehicleLocationsHelperListener listener;

    /**
     * onRouteComplete runs after one route's markers are placed; onComplete runs at most once per
     * runnow call.
     */
    public interface OnLoadVehicleLocationsHelperListener {
        void onRouteComplete(String route);

        void onComplete();
    }

    public LoadVehicleLocationsHelper(Context context, GoogleMap googleMap, String agencyTag, String[] routeTags) {
        L.log();
        mRouteTags = routeTags;
        mAgencyTag = agencyTag;
        map = googleMap;
        mContext = context;
    }

    public void runnow() {
        L.log();

        // Without a map there is nowhere to place markers, so no task is started; setMap can
        // supply a map before the next call.
        if (map == null) {
            L.log("mMap is null..returning");
            return;
        }

        for (int i = 0; i <= mRouteTags.length - 1; i++) {
            // Copied into a final local so the anonymous task can still use it when its result
            // arrives.
            final String routeTag = mRouteTags[i];
            VehicleLocationAsyncTask locTask = new VehicleLocationAsyncTask() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected void onPostExecute(VehicleLocations vehicleLocations) {
                    L.log();
                    // update lastTime from the response
                    lastTime = vehicleLocations.getLastTime();
                    putVehicleMarkers(vehicleLocations.getVehicles(), routeTag.trim());
                    if (listener != null) {
                        listener.onRouteComplete(routeTag);
                    }
                }
            };
            // lastTime is read here at launch, so every task started in the same loop gets the
            // value from before this call.
            locTask.execute(routeTag, mAgencyTag, lastTime);

            // Fires on the last iteration, right after the final task is started. With an empty
            // route array the loop body never runs and onComplete is not called.
            if (i == mRouteTags.length - 1) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }
    }

    /**
     * Removes the marker from the map and from the cache; unknown ids are ignored.
     */
    private void removeVehicleMarkers(String vehicleId) {
        if (mVehicleMarkers.containsKey(vehicleId)) {
            Marker m = mVehicleMarkers.get(vehicleId);
            m.remove();
            mVehicleMarkers.remove(vehicleId);
        }
    }

    private void putVehicleMarkers(List<Vehicle> vehicles, String routeTag) {
        L.log();
        try {
            // get the bitmap
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_marker_vehicle);

            for (Vehicle vehicle : vehicles) {

                // Marker rotation is the reported heading shifted by 90 degrees, e.g. heading 0
                // gives 90 and heading 270 gives 360.
                float rotation = vehicle.heading + 90;

                L.log(":: vehicleId=" + vehicle._id + " heading=" + vehicle.heading + " rotation=" + rotation);

                // The color is looked up for every vehicle but is only used while newBusBitmap is
                // still null.
                int iconColor = Helper.getColorResource(mContext, R.color.primary);
                // create the colored bitmap only once
                if (newBusBitmap == null)
                    newBusBitmap = BitmapHelper.changeWhiteBitmapToColor(bitmap, iconColor);

                // draw the route tag onto the icon
                Bitmap iconWithText = drawText(newBusBitmap, vehicle.routeTag, rotation);

                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(iconWithText);

                LatLng busLocation = new LatLng(vehicle.lat, vehicle.lon);

                // The route lookup uses the trimmed tag that runnow passed in, and its _id selects
                // the direction rows queried by getDirectionTitle.
                Route selectedRoute = Helper.getRouteObjectForTag(mContext, routeTag);
                String dirTitle = getDirectionTitle(vehicle, selectedRoute._id);
                String directionTitle = "";
                // An empty result means no direction row matched the vehicle's dirTag, so the
                // marker title falls back to the vehicle's route tag.
                if (dirTitle.equals("")) {
                    directionTitle = vehicle.routeTag;
                } else {
                    directionTitle = dirTitle;
                }

                MarkerOptions markerOptions = new MarkerOptions()
                        .title(directionTitle)
                        .snippet("Vehicle ID:" + vehicle._id)
                        .icon(icon)
                        .position(busLocation);

                // Known vehicle ids are moved in place and keep their first icon, title and
                // snippet; markerOptions is used only for new vehicles.
                Marker vehicleMarker = mVehicleMarkers.get(vehicle._id);
                if (vehicleMarker != null) {

                    animateMarker(vehicleMarker, busLocation, rotation);

                } else {
                    // we dont already have the marker.. add a new one to the map
                    Marker newMarker = map.addMarker(markerOptions);
                    newMarker.setRotation(rotation);
                    mVehicleMarkers.put(vehicle._id, newMarker);
                    newMarker.setVisible(true);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, so vehicles after the failing one get no marker update
            // in this pass.
            L.log("bitmap error: " + e);
        }
    }

    /**
     * Does nothing for an unknown id. Otherwise it pans the camera to the marker and, once the pan
     * finishes, blinks it by animating alpha through 1, 0, 1, 0, 1 over 800 ms; a cancelled pan
     * skips the blink.
     */
    public void animateCameraToMarker(String vehicleId) {
        L.log(vehicleId);
        final Marker marker = mVehicleMarkers.get(vehicleId);

        if (marker != null) {
            LatLng latLong = marker.getPosition();
            CameraUpdate cu = CameraUpdateFactory.newLatLng(latLong);
            map.animateCamera(cu, new GoogleMap.CancelableCallback() {
                public void onFinish() {
                    ObjectAnimator blinkAnimator = ObjectAnimator.ofFloat(marker, "alpha", 1f, 0f, 1f, 0f, 1f);
                    blinkAnimator.setDuration(800);
                    blinkAnimator.start();
                }

                public void onCancel() {
                }
            });
        }
    }

    /**
     * Moves a marker from its current position to toPosition by linear interpolation over 500 ms,
     * posting a frame every 16 ms (about 31 frames). The Handler binds to the calling thread's
     * looper, so this must run on a thread that has one, such as the main thread inside
     * onPostExecute.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final float rotation) {

        L.log("marker id:" + marker.getId() + " markerPosition:" + marker.getPosition().toString());

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 500;

        final Projection proj = map.getProjection();
        // The start point goes through the map projection to screen pixels and back, so the
        // animation starts from the marker's projected position.
        final Point startPoint = proj.toScreenLocation(marker.getPosition());

        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The last frame runs at or after 500 ms; t stops at 1, the reported position.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                // Example: at 250 ms t is 0.5, so a longitude going from -122.40 to -122.42 is set
                // to -122.41.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                LatLng newPosition = new LatLng(lat, lng);
                marker.setPosition(newPosition);
                marker.setRotation(rotation);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    marker.setVisible(true);
                }
            }
        });
    }

    /**
     * Returns a mutable copy of icon with the text centered on it in dark gray with a white
     * shadow; the input bitmap is left unchanged.
     */
    private Bitmap drawText(Bitmap icon, String text, float rotation) {
        L.log();

        Bitmap.Config bitmapConfig = icon.getConfig();
        // Display density scales the text size of 11 to pixels, e.g. density 2.0 gives 22 px.
        float scale = mContext.getResources().getDisplayMetrics().density;
        // by using immutable, cant draw on it
        if (bitmapConfig == null)
            bitmapConfig = Bitmap.Config.ARGB_8888;
        Bitmap mutableIcon = icon.copy(bitmapConfig, true);
		/* Construct a canvas with the specified bitmap to draw into */

        // new antialised Paint
        Canvas c = new Canvas(mutableIcon);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.parseColor("#222222"));
        // text size in pixels
        p.setTextSize((int) (11 * scale));
        p.setAntiAlias(true);

        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);

        p.setShadowLayer(2f, 1f, 1f, Color.WHITE);

        // Centers the text: x leaves equal space on both sides, and y puts the baseline half the
        // text height below the middle. Example: a 48x48 icon with 20x8 text bounds gives x=14 and
        // y=28.
        int x = (mutableIcon.getWidth() - bounds.width()) / 2;
        int y = (mutableIcon.getHeight() + bounds.height()) / 2;

        c.drawText(text, x, y, p);

        return mutableIcon;
    }

    /**
     * Looks up the title of the direction whose tag equals the vehicle's dirTag within the given
     * route. Returns an empty string when no row matches, and reads only the first row when
     * several match.
     */
    private String getDirectionTitle(Vehicle vehicle, long routeId) {
        L.log();

        String dirTag = vehicle.dirTag;
        String dirTitle = "";

        Uri uri = ContentUriHelper.getDirectionUri(routeId, mContext);

        String[] columns = new String[]{
                "title",
        };

        ContentResolver contentResolver = mContext.getContentResolver();
        // String.valueOf turns a null dirTag into the text "null" rather than passing null as the
        // selection argument.
        Cursor c = contentResolver.query(uri, columns, "tag=?", new String[]{String.valueOf(dirTag)}, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            dirTitle = c.getString(0);
        }
        c.close();

        return dirTitle;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Replacing the map does not carry existing markers over; the cache still holds markers added
     * to the previous map.
     */
    public void setMap(GoogleMap map) {
        this.map = map;
    }
}
