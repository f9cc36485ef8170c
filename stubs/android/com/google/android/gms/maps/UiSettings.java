// Stand-in for Google Play services' UiSettings: keeps whether map gestures are on.
package com.google.android.gms.maps;

public final class UiSettings {

    public boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
