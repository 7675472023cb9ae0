// Stand-in for the ad SDK's InitializationStatus (not available here): carries no details.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
