/*
 * Sets up a simulated phone under Robolectric and then prints what CommonUtil reports from it. The
 * phone has an IMEI, LTE with Wi-Fi disconnected, one installed non-system package with a stored
 * launch count of 7, a recent usage record and a legacy usage record. Debug mode is switched on
 * before the calls, so CommonUtil's log lines reach standard output next to the printed values.
 */
package com.reyun.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.android.internal.app.IUsageStats;
import com.android.internal.os.PkgUsageStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUsageStatsManager;

// The library's start: plays a phone that holds a little state, then calls CommonUtil as an app would.
// Run with: mvn -q test -Dtest=CommonUtilExample
@RunWith(RobolectricTestRunner.class)
public class CommonUtilExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();

		// the phone's state
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The test suite expects getDeviceID to return a 15-digit IMEI like this one and to keep
		// that first answer for the rest of the process.
		shadowOf(tm).setDeviceId("867530912345678");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is registered but disconnected, so getConnectType falls through to the mobile
		// network type, and the tests expect LTE to be reported as "4G".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(app.getPackageManager()).installPackage(game);
		// getInstalledApplications takes each package's launch count from the "luanchCount"
		// preferences, keyed by package name, so this entry supplies the 7 in its list.
		app.getSharedPreferences("luanchCount", Context.MODE_PRIVATE).edit().putInt("com.example.game", 7).commit();
		long now = System.currentTimeMillis();
		// The usage record shows the game used one second ago, inside the recent window that
		// getTopApp counts, so getTopApp should log it as the top running app.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
						.setPackageName("com.example.game").setFirstTimeStamp(now - 30000)
						.setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
		// This legacy record holds 7 launches and 420000 of usage time, and getPkgUsageStats logs
		// it as one line for the package.
		IUsageStats.Stub.records.add(new PkgUsageStats("com.example.game", 7, 420000L));

		// getPkgUsageStats reports only through the debug log, so DebugMode must be on before it
		// is called, and ShadowLog.stream echoes those lines to standard output.
		ReYunConst.DebugMode = true;
		ShadowLog.stream = System.out;

		// the app's calls
		System.out.println("device id:      " + CommonUtil.getDeviceID(app));
		System.out.println("connect type:   " + CommonUtil.getConnectType(app));
		System.out.println("resolution:     " + CommonUtil.getPhoneResolution(app));
		System.out.println("installed apps: " + CommonUtil.getInstalledApplications(app));
		System.out.println("advertising id: " + CommonUtil.getADID(app));
		// Nothing is returned from these two calls; their results show only as log lines.
		CommonUtil.getTopApp(app);
		CommonUtil.getPkgUsageStats();
	}
}
