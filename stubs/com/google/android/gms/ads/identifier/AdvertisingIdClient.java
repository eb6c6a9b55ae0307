// Stand-in for the advertising-id client, whose id comes from an advertising service on the device that is
// not rebuilt here. It answers one id for this device, made the first time it is asked for.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

	private static Info deviceInfo;

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		if (deviceInfo == null)
			deviceInfo = new Info(UUID.randomUUID().toString());
		return deviceInfo;
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
