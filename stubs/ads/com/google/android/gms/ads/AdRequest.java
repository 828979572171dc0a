/*
 * Stand-in for the ad service's request (no registry here serves it, and an ad service is not
 * rebuilt). It carries nothing that the stand-in AdView reads.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
