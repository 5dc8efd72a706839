// Stand-in for the ad service's LoadAdError: always the no-fill answer.
package com.google.android.gms.ads;

public class LoadAdError {
    public String getMessage() {
        return "No fill: the ad service stand-in serves no ads";
    }
}
