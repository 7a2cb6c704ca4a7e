// Stand-in for the ad service's listener: MainActivity overrides onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
