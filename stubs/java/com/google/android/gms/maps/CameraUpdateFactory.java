/* Stand-in for Google Maps' CameraUpdateFactory: builds camera updates; for bounds it centres on the box and picks the Web-Mercator zoom that fits it in the given size. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double spanX = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
        if (spanX < 0) {
            spanX += 1;
        }
        double spanY = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double fitX = Math.max(1, width - 2 * padding) / (Projection.TILE_SIZE * spanX);
        double fitY = Math.max(1, height - 2 * padding) / (Projection.TILE_SIZE * spanY);
        // A zero span divides to infinity, which the clamp below turns into the closest zoom.
        double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2);
        return newLatLngZoom(bounds.getCenter(), (float) zoom);
    }
}
