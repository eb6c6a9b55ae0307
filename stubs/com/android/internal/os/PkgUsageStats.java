// Stand-in for the legacy usage-stats service's per-package record, which Android 35 no longer has.
package com.android.internal.os;

public class PkgUsageStats {

	public String packageName;
	public int launchCount;
	public long usageTime;

	public PkgUsageStats(String packageName, int launchCount, long usageTime) {
		this.packageName = packageName;
		this.launchCount = launchCount;
		this.usageTime = usageTime;
	}
}
