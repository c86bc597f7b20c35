/*
 * Stand-in for Google Maps' GoogleMap: no map renderer here; it records what it is given (markers,
 * polylines, camera, padding, the info-window listener) so a run can read it back. Camera
 * updates apply at once; an animation's callback is told onFinish on the main looper.
 */
package com.google.android.gms.maps;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Rect padding = new Rect();
    private int nextMarkerId;
    private CameraPosition camera;
    private int viewWidth;
    private int viewHeight;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(CameraPosition initialCamera) {
        camera = initialCamera;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** The polylines added so far. */
    public List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The listener last set; a test calls it to simulate a tap on a marker's info window. */
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** A projection of the current camera; the target sits at the centre of the padded view. */
    public Projection getProjection() {
        double centerX = (viewWidth + padding.left - padding.right) / 2.0;
        double centerY = (viewHeight + padding.top - padding.bottom) / 2.0;
        return new Projection(camera, centerX, centerY);
    }

    void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
}
