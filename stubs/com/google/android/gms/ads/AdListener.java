// Stand-in for the ad SDK's AdListener: the callbacks an ad gives to the app.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
