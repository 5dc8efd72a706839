// Stand-in for the ad service's InitializationStatus: carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
