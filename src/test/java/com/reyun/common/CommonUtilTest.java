/*
 * Checks CommonUtil's device and app reporting against a Robolectric device, with each test
 * setting its own device state through shadows. setUp clears the cached device id, turns debug
 * logging off and empties the shared legacy usage records before each test, so that static state
 * cannot carry over from one test to the next. A missing permission, value or service is expected
 * to produce the string "unknown". Methods that only log are checked through ShadowLog, by their
 * tag.
 */
package com.reyun.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.app.IUsageStats;
import com.android.internal.os.PkgUsageStats;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	private Application app;
	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// CommonUtil caches the device id for the process: each test starts from none
		Field cached = CommonUtil.class.getDeclaredField("sDeviceID");
		cached.setAccessible(true);
		// The field is static, so the receiver is null; clearing it makes the next getDeviceID
		// read the phone again, and deviceIdIsImeiAndCached depends on that.
		cached.set(null, null);
		// DebugMode and the record list are static and outlive a test, so both are reset here.
		ReYunConst.DebugMode = false;
		IUsageStats.Stub.records.clear();
	}

	/**
	 * Joins every message logged under the tag, one per line, so a test can compare the whole
	 * sequence in order, e.g. "d\nw\ne\ni\n".
	 */
	private static String logsOf(String tag) {
		StringBuilder sb = new StringBuilder();
		for (LogItem item : ShadowLog.getLogsForTag(tag))
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void permissionsComeFromTheManifest() {
		// Robolectric grants what the test manifest requests, so READ_PHONE_STATE counts as
		// granted and CAMERA does not; a null context gives false instead of throwing.
		assertTrue(CommonUtil.checkPermissions(app, Manifest.permission.READ_PHONE_STATE));
		assertTrue(CommonUtil.checkPhoneState(app));
		assertFalse(CommonUtil.checkPermissions(app, Manifest.permission.CAMERA));
		assertFalse(CommonUtil.checkPermissions(null, Manifest.permission.INTERNET));
	}

	@Test
	public void sdkNameAndVersionAreKept() {
		CommonUtil.SetSdkNameAndVer("tkio", "1.2.3");
		assertEquals("tkio", ReYunConst.ry_sdk_name);
		assertEquals("1.2.3", ReYunConst.ry_tkio_ver);
	}

	@Test
	public void timeIsGmt8AndZoneIsSigned() {
		// 86401000 ms is one day and one second after the epoch in UTC, and the expected 08:00:01
		// shows the time is formatted in GMT+8 whatever the default zone.
		assertEquals("1970-01-02 08:00:01", CommonUtil.getTime(86401000L));
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
			// The zone is given as a sign and whole hours with no padding: GMT+09:00 gives "+9"
			// and GMT-05:00 gives "-5".
			assertEquals("+9", CommonUtil.getTimeZone());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
			assertEquals("-5", CommonUtil.getTimeZone());
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void getLongReadsStoredValueElseNow() {
		app.getSharedPreferences("times", Context.MODE_PRIVATE).edit().putLong("first", 1234L).commit();
		assertEquals(1234L, CommonUtil.GetLong(app, "times", "first"));
		long before = System.currentTimeMillis();
		// A missing key returns the current time, so the result must fall between clock readings
		// taken before and after the call.
		long unset = CommonUtil.GetLong(app, "times", "missing");
		assertTrue(unset >= before && unset <= System.currentTimeMillis());
	}

	@Test
	public void deviceIdIsImeiAndCached() {
		shadowOf(tm).setDeviceId("867530912345678");
		assertEquals("867530912345678", CommonUtil.getDeviceID(app));
		// The IMEI is changed after the first call, yet the first answer is still returned.
		shadowOf(tm).setDeviceId("111111111111111");
		assertEquals("867530912345678", CommonUtil.getDeviceID(app));
	}

	@Test
	public void deviceIdFallsBackToAndroidId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
		// When the phone's id is a short one such as "12345", getDeviceID is expected to return
		// the Android id instead.
		shadowOf(tm).setDeviceId("12345");
		assertEquals("a1b2c3d4e5f6", CommonUtil.getDeviceID(app));
		assertEquals("a1b2c3d4e5f6", CommonUtil.getAndroidId(app));
	}

	@Test
	public void operatorName() {
		// When no SIM operator name is set, the answer is "unknown" rather than an empty string.
		assertEquals("unknown", CommonUtil.getOperatorName(app));
		shadowOf(tm).setSimOperatorName("China Mobile");
		assertEquals("China Mobile", CommonUtil.getOperatorName(app));
	}

	@Test
	public void withoutPermissionsAnswersAreUnknown() {
		// Empties the requested permissions of the app's own package, so every permission check
		// fails; each reader then returns "unknown" even though the phone holds a value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		shadowOf(tm).setDeviceId("867530912345678");
		shadowOf(tm).setSimOperatorName("China Mobile");
		assertFalse(CommonUtil.checkPhoneState(app));
		assertEquals("unknown", CommonUtil.getDeviceID(app));
		assertEquals("unknown", CommonUtil.getOperatorName(app));
		assertEquals("unknown", CommonUtil.getLocalMacAddress(app));
		assertEquals("unknown", CommonUtil.getConnectType(app));
	}

	@Test
	public void screen() {
		// Robolectric's default screen is reported as width*height, 320*470, and only the xlarge
		// qualifier makes isTablet true.
		assertEquals("320*470", CommonUtil.getPhoneResolution(app));
		assertFalse(CommonUtil.isTablet(app));
		RuntimeEnvironment.setQualifiers("+xlarge");
		assertTrue(CommonUtil.isTablet(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void connectTypeIsWifiElseMobileGeneration() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With Wi-Fi connected, the answer is "WIFI" whatever the mobile type.
		assertEquals("WIFI", CommonUtil.getConnectType(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("4G", CommonUtil.getConnectType(app));
	}

	@Test
	public void packageNameAndVersion() {
		assertEquals("com.reyun.common", CommonUtil.getPackageName(app));
		assertEquals("unknown", CommonUtil.getPackageName(null));
		assertEquals("1.0", CommonUtil.getVersion(app));
	}

	@Test
	public void logsOnlyInDebugMode() {
		// DebugMode is off after setUp, so nothing is logged; once it is on, each of the four
		// levels writes its message under the tag in call order.
		CommonUtil.printLog("t", "quiet");
		assertTrue(ShadowLog.getLogsForTag("t").isEmpty());
		ReYunConst.DebugMode = true;
		CommonUtil.printLog("t", "d");
		CommonUtil.printWarningLog("t", "w");
		CommonUtil.printErrLog("t", "e");
		CommonUtil.logi("t", "i");
		assertEquals("d\nw\ne\ni\n", logsOf("t"));
	}

	@Test
	public void inputChecks() {
		assertTrue(CommonUtil.checkAppid("app-1"));
		// An appid made only of whitespace is rejected.
		assertFalse(CommonUtil.checkAppid(" "));
		assertTrue(CommonUtil.isNullOrEmpty(null));
		assertEquals("v", CommonUtil.checkStringValue("v", "def", "hint"));
		ReYunConst.DebugMode = true;
		// A blank value falls back to the default and logs the given hint under the "reyunsdk"
		// tag.
		assertEquals("def", CommonUtil.checkStringValue("  ", "def", "value is empty"));
		assertEquals("value is empty\n", logsOf("reyunsdk"));

		Map<String, Object> good = new LinkedHashMap<String, Object>();
		good.put("level", 3);
		good.put("_name2", "x");
		// null means every key passed; "level" and "_name2" are both accepted.
		assertNull(CommonUtil.checkMapsKey(good));
		good.put("2bad key", 1);
		// The failing key itself is returned, here one that starts with a digit and holds a space.
		assertEquals("2bad key", CommonUtil.checkMapsKey(good));
		Map<String, Object> nullKey = new HashMap<String, Object>();
		nullKey.put(null, 1);
		// A null key is reported as the string "null".
		assertEquals("null", CommonUtil.checkMapsKey(nullKey));
	}

	@Test
	public void macAddresses() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("AA:BB:CC:DD:EE:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// When the Wi-Fi manager has connection info, its MAC address is returned unchanged.
		assertEquals("AA:BB:CC:DD:EE:01", CommonUtil.getLocalMacAddress(app));
		// the machine's own wlan0 / eth0: any machine has one of these answers
		assertTrue(CommonUtil.getLocalMacAddressForAndroid6().matches("unknown|([0-9A-F]{2}:){5}[0-9A-F]{2}"));

		// longer than one 4096-char read
		char[] text = new char[5000];
		// 5000 characters is more than one 4096-character read, so the whole text comes back only
		// if the file is read in a loop.
		Arrays.fill(text, 'm');
		File file = File.createTempFile("address", null);
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		assertEquals(new String(text), CommonUtil.loadFileAsString(file.getPath()));
	}

	/**
	 * Registers a package with the given label and ApplicationInfo flags; FLAG_SYSTEM marks it as
	 * a system app.
	 */
	private void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void installedApplicationsLeaveOutSystemApps() {
		install("com.example.game", "游戏", 0);
		install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
		app.getSharedPreferences("luanchCount", Context.MODE_PRIVATE).edit().putInt("com.example.game", 7).commit();

		String packed = CommonUtil.getInstalledApplications(app);
		// Each char of the packed result carries two bytes, high byte first, and they are split
		// back out: for example, char 0x4142 becomes bytes 0x41 and 0x42.
		byte[] bytes = new byte[packed.length() * 2];
		for (int i = 0; i < packed.length(); i++) {
			bytes[2 * i] = (byte) (packed.charAt(i) >> 8);
			bytes[2 * i + 1] = (byte) packed.charAt(i);
		}
		// The bytes are decoded as UTF-8, and zero bytes, such as a high byte of 0, are then
		// dropped.
		String list = new String(bytes, StandardCharsets.UTF_8).replace("\0", "");
		// Fields are separated by \005: the package name, the label, two "unknown" fields and the
		// launch count 7 from the preferences.
		assertTrue(list, list.contains("com.example.game\005游戏\005unknown\005unknown\0057"));
		// The test app's own package is listed, but the system-flagged one must not be.
		assertTrue(list, list.contains("com.reyun.common\005"));
		assertFalse(list, list.contains("com.android.settings"));
	}

	@Test
	public void locationPrefersGpsOverNetwork() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no last known location from either provider, the answer is "unknown".
		assertEquals("unknown", CommonUtil.getDeviceGps(app));
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(39.9);
		network.setLongitude(116.4);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		// Only the network fix exists, so it is used, written as latitude|longitude.
		assertEquals("39.9|116.4", CommonUtil.getDeviceGps(app));
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(31.2);
		gps.setLongitude(121.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// Once a GPS fix exists, it is preferred over the network fix.
		assertEquals("31.2|121.5", CommonUtil.getDeviceGps(app));
	}

	@Test
	public void deviceIpIsIpv4AndNotLoopback() {
		assertTrue(CommonUtil.getDeviceIps().matches("unknown|(?!127\\.0\\.0\\.1$)\\d+\\.\\d+\\.\\d+\\.\\d+"));
	}

	@Test
	public void netflowSinceLastCall() {
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(500);
		ShadowTrafficStats.setMobileRxBytes(300);
		ShadowTrafficStats.setMobileTxBytes(100);
		// The first calls report whole totals: 1000+500 = 1500 in all, 300+100 = 400 mobile, and
		// Wi-Fi as the rest, 1500-400 = 1100.
		assertEquals("1500", CommonUtil.getNetflow(app));
		assertEquals("400", CommonUtil.getNetflowMobile(app));
		assertEquals("1100", CommonUtil.getNetflowWifi(app));
		ShadowTrafficStats.setTotalRxBytes(1800);
		// Each method then reports the change since its own last reading: received bytes rose by
		// 800, so netflow is 800, and Wi-Fi is also 800 because mobile did not change.
		assertEquals("800", CommonUtil.getNetflow(app));
		assertEquals("800", CommonUtil.getNetflowWifi(app));
		// A second call with no new traffic gives 0.
		assertEquals("0", CommonUtil.getNetflow(app));
		ShadowTrafficStats.setTotalRxBytes(200);
		ShadowTrafficStats.setTotalTxBytes(100);
		ShadowTrafficStats.setMobileRxBytes(50);
		ShadowTrafficStats.setMobileTxBytes(50);
		// When the counters drop below the last reading, the new totals are reported rather than a
		// negative difference: 300 in all, 100 mobile and 200 Wi-Fi.
		assertEquals("300", CommonUtil.getNetflow(app));
		assertEquals("100", CommonUtil.getNetflowMobile(app));
		assertEquals("200", CommonUtil.getNetflowWifi(app));
	}

	@Test
	public void extraMapGoesIntoContext() throws Exception {
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("level", 3);
		extra.put("channel", "store");
		// The null value is skipped, which is why context ends up with two entries; level reads
		// back as "3".
		extra.put("skipped", null);
		JSONObject data = new JSONObject().put("context", new JSONObject());
		CommonUtil.AddMapToJSONObject(extra, data);
		assertEquals(2, data.getJSONObject("context").length());
		assertEquals("3", data.getJSONObject("context").getString("level"));
		assertEquals("store", data.getJSONObject("context").getString("channel"));

		JSONObject noContext = new JSONObject().put("what", "install");
		CommonUtil.AddMapToJSONObject(extra, noContext);
		// Without a "context" object, nothing is added and the object is left unchanged.
		assertEquals("{\"what\":\"install\"}", noContext.toString());
	}

	@Test
	public void topAppIsTheLastUsed() {
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		// Two apps fall inside the window; the game was used more recently, 1 s ago against 5 s.
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName("com.example.mail")
				.setFirstTimeStamp(now - 30000).setLastTimeStamp(now).setLastTimeUsed(now - 5000).build());
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
				.setFirstTimeStamp(now - 30000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
		CommonUtil.getTopApp(app);
		String logs = logsOf("reyunsdk");
		assertTrue(logs, logs.contains("Running app number in last 60 seconds : 2\n"));
		// getTopApp's count and most recently used package are read from its log lines under
		// "reyunsdk", which this test expects with DebugMode left off.
		assertTrue(logs, logs.contains("top running app is : com.example.game\n"));
	}

	@Test
	public void pkgUsageStatsAreLogged() {
		IUsageStats.Stub.records.add(new PkgUsageStats("com.example.game", 7, 420000L));
		// A package with zero launches is logged as never used rather than with a count line.
		IUsageStats.Stub.records.add(new PkgUsageStats("com.example.idle", 0, 0L));
		ReYunConst.DebugMode = true;
		CommonUtil.getPkgUsageStats();
		String logs = logsOf("reyunsdk");
		// Each used package gives one line with its launch count and usage time as stored.
		assertTrue(logs, logs.contains("[getPkgUsageStats] com.example.game  count: 7  time:  420000\n"));
		assertTrue(logs, logs.contains("[getPkgUsageStats] nerver used : com.example.idle; \n"));
	}

	@Test
	public void advertisingIdComesFromTheService() throws Exception {
		String id = CommonUtil.getADID(app);
		assertNotEquals("unknown", id);
		// AdvertisingIdClient keeps one id per process, so asking it again gives the same id that
		// getADID returned.
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), id);
	}
}
