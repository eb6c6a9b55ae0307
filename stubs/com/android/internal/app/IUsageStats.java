// Stand-in for the device's legacy usage-stats service, which Android 35 no longer has. It holds the
// per-package records that whoever plays the device (the example, a test) puts in, and answers them.
package com.android.internal.app;

import android.os.IBinder;

import com.android.internal.os.PkgUsageStats;

import java.util.ArrayList;
import java.util.List;

public interface IUsageStats {

	PkgUsageStats[] getAllPkgUsageStats();

	abstract class Stub implements IUsageStats {

		// the records the device holds
		public static final List<PkgUsageStats> records = new ArrayList<PkgUsageStats>();

		public static IUsageStats asInterface(IBinder service) {
			return new IUsageStats() {
				public PkgUsageStats[] getAllPkgUsageStats() {
					return records.toArray(new PkgUsageStats[0]);
				}
			};
		}
	}
}
