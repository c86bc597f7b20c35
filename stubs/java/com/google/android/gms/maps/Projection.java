/*
 * Stand-in for Google Maps' Projection: a Web-Mercator mapping between LatLng and screen pixels
 * around a snapshot of the camera (tilt and bearing are not drawn, so they are ignored). The camera
 * target sits at the centre of the padded viewport; one world is 256 * 2^zoom pixels wide.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double centerX;
    private final double centerY;
    private final double originX;
    private final double originY;
    private final double scale;

    Projection(CameraPosition camera, double centerX, double centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.originX = worldX(camera.target.longitude);
        this.originY = worldY(camera.target.latitude);
        this.scale = TILE_SIZE * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double x = centerX + (worldX(location.longitude) - originX) * scale;
        double y = centerY + (worldY(location.latitude) - originY) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = originX + (point.x - centerX) / scale;
        double wy = originY + (point.y - centerY) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a Mercator fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
