// Stand-in for the ad service (Google Mobile Ads SDK, not served here): only the members the app calls.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's status also reports each adapter's state.
 */
public class InitializationStatus {
}
