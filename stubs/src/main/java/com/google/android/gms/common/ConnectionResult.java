// Stand-in for Google Play services, which needs the Play services app of a device: only what the app calls.
package com.google.android.gms.common;

/**
 * Why a connection failed; this stand-in never fails to connect.
 */
public class ConnectionResult {
}
