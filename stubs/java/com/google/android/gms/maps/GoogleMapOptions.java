/* Stand-in for Google Maps' GoogleMapOptions: the initial camera and UI flags a SupportMapFragment gives its map; unset flags keep the map's defaults. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    private CameraPosition camera;
    private Boolean rotateGesturesEnabled;
    private Boolean zoomControlsEnabled;
    private Boolean tiltGesturesEnabled;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    void applyTo(UiSettings settings) {
        if (rotateGesturesEnabled != null) {
            settings.setRotateGesturesEnabled(rotateGesturesEnabled);
        }
        if (zoomControlsEnabled != null) {
            settings.setZoomControlsEnabled(zoomControlsEnabled);
        }
        if (tiltGesturesEnabled != null) {
            settings.setTiltGesturesEnabled(tiltGesturesEnabled);
        }
    }
}
