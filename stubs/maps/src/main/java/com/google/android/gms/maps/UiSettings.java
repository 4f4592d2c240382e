// Stand-in for Google Play services Maps, with only the members this app calls (LokasiActivity).
// It draws no map: it keeps the camera position and reports it back.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
