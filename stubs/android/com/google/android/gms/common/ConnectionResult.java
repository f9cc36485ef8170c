// Stand-in for Google Play services' ConnectionResult: the type the failure callback names; the stand-in client never fails.
package com.google.android.gms.common;

public final class ConnectionResult {
}
