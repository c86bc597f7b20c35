/* Stand-in for Google Maps' BitmapDescriptor: an icon reference; there is no renderer here to draw it. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
