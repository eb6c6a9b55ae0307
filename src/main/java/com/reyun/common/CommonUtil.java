/*
 * Static helpers that gather device, network and app facts for the SDK as strings, using "unknown"
 * as the fallback when a permission, service or value is missing. Identifier lookups chain
 * fallbacks: getDeviceID drops from a 15-digit telephony ID to the Android ID, and
 * getLocalMacAddressForAndroid6 tries interface enumeration, then the wlan0 interface, then system
 * files. getNetflow and getNetflowMobile store running totals in the shared "netflow" preferences,
 * and getNetflowWifi derives its figure only from those stored totals. The installed-app list is
 * joined with control-character separators and packed two bytes per char by compressString. Debug
 * logging goes through printLog and its siblings, which stay silent unless ReYunConst.DebugMode is
 * set.
 */
package com.reyun.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class CommonUtil {

	/**
	 * Caches the first non-empty device ID found; the value "unknown" is never treated as a cache
	 * hit, so lookups repeat until a real ID appears.
	 */
	private static String sDeviceID;
	private static final String TAG = "reyunsdk";

	/**
	 * Yields true only for an explicit PERMISSION_GRANTED; a null context, a null package manager
	 * or a throwing check all give false instead of an exception.
	 */
	public static boolean checkPermissions(Context context,String permission) {
		boolean ret =false;
		// The do/while(false) block lets break jump straight to the return.
		do {
			PackageManager pm;
			if (context == null || (pm = context.getPackageManager()) == null)
				break;
			try {
				ret = (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
			} catch (Exception e) {
			}
		} while (false);
		return ret;
	}

	// 设置 SDK_NAME 和 SDK_VER
	public static void SetSdkNameAndVer(String sdkname, String sdkver) {
		// These are static fields in ReYunConst, so every later reader sees the last values set
		// here.
		ReYunConst.ry_sdk_name = sdkname;
		ReYunConst.ry_tkio_ver = sdkver;
	}

	// 按 GMT+8 格式化时间
	@SuppressLint("SimpleDateFormat")
	public static String getTime(long  t) {

		// Output is always in GMT+8 whatever the device zone; e.g. t = 0 formats as "1970-01-01
		// 08:00:00".
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sDateFormat.format(t);

	}

	/**
	 * Both a missing key and a stored 0 become the current time; if the read throws, 0 is returned
	 * instead.
	 */
	public static long GetLong(Context context, String XMLName, String key) {
		long value = 0;

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					XMLName, Context.MODE_PRIVATE);
			value = sharedPreferences.getLong(key, 0);
			if (value == 0)
				value = System.currentTimeMillis();
		} catch (Exception e) {
			return value;
		}
		return value;
	}

	/**
	 * 获取系统时区
	 */
	public static String getTimeZone() {
		// Integer division of the raw offset ignores daylight saving and drops minutes: 28,800,000
		// ms gives "+8", 19,800,000 ms (5:30) gives "+5", -18,000,000 gives "-5", and 0 gives "0"
		// with no sign.
		int time_zone = TimeZone.getDefault().getRawOffset()
				/ 1000 / 3600;
		if (time_zone > 0) {
			return "+" + time_zone;
		} else {
			return time_zone + "";
		}
	}

	public static String getPackageName(Context context)
	{
		if(context == null)
		{
			return "unknown";
		}
		
		return context.getPackageName();
	}
	
	/**
	 * 获取Device Id
	 */
	public static String getDeviceID(Context context) {
		String deviceId = "unknown";

		if (null != sDeviceID && !"unknown".equals(sDeviceID))
			return sDeviceID;
		else
		{
			boolean permissionFlag = checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE);
			if (permissionFlag)
			{
				// Starting from null means a missing TelephonyManager falls through to the
				// "unknown" branch below.
				deviceId = null;
			    TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
					//-- 通过IMEI 获得deviceId
					if (telephonyManager != null) {
						deviceId = telephonyManager.getDeviceId();
						// Only exactly 15 decimal digits is accepted; anything else, null
						// included, switches to the Android ID, which may itself come back as
						// "unknown".
						if(deviceId==null || !deviceId.matches("^[0-9]{15}$"))
						{
							//-- 让deviceId 取做AndroidId
							deviceId = getAndroidId(context);
						}
					}
					if (deviceId == null || deviceId.length() <= 0) {
						printWarningLog("commonUtil","deviceId is null");
						deviceId = "unknown";
					} 
					else
					{
						printLog("commonUtil","deviceId:" + deviceId);

			    		// This can cache the string "unknown" returned by getAndroidId, but the
			    		// check at the top ignores that value, so the next call looks again.
			    		sDeviceID = deviceId;
					}
			}
			else
			{
				printWarningLog("lost permissioin", "lost----->" + android.Manifest.permission.READ_PHONE_STATE);
			}
		}
		return deviceId;
	}

	// GET AndroidId
	public static String getAndroidId(Context context) {
		// An exception, a null ID or an empty ID all end as "unknown".
		String androidId = "unknown";
		try {
			androidId = Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (androidId == null || androidId.length() == 0) {
			androidId = "unknown";
		}
		return androidId;
	}

	/**
	 * 获取设备运营商名称
	 */
	public static String getOperatorName(Context context) {
		String op = "unknown";
		boolean flag = checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE);
		if (flag) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			op = tm.getSimOperatorName();
			if (op != null) {
				// An empty operator name is normalized to "unknown" just like a null one.
				if (op.equals("")) {
					op = "unknown";
				}
				printLog("commonUtil","op:" + op);
			} else {
				printWarningLog("commonUtil","deviceId is null");
				op = "unknown";
			}
		} else {
			printWarningLog("lost permissioin", "lost----->" + android.Manifest.permission.READ_PHONE_STATE);
		}
		return op;
	}

	/**
	 * 获取屏幕分辨率
	 */
	public static String getPhoneResolution(Context context) {
		String phoneResolution = "unknown";
		try {
			WindowManager windowservice = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			windowservice.getDefaultDisplay().getMetrics(displaysMetrics);
			// Gives width*height of the default display in pixels, e.g. "1080*1920"; any failure
			// leaves "unknown".
			phoneResolution = displaysMetrics.widthPixels + "*"
					+ displaysMetrics.heightPixels;
		} catch (Exception e) {
		}
		return phoneResolution;
	}

	/**
	 * Unlike checkPermissions, there are no null checks here, so a null context throws.
	 */
	public static boolean checkPhoneState(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.READ_PHONE_STATE",
						context.getPackageName()));
		return permission;
	}

	/** 返回网络连接类型 **/
	private static String getNetworkType(Context context) {
		TelephonyManager teleManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = teleManager.getNetworkType();
		String data = "unknown";
		// Maps the radio type to a generation label; HSPA and HSUPA are reported by name rather
		// than as 3G, NETWORK_TYPE_UNKNOWN gets its own uppercase label, and any type not listed
		// stays lowercase "unknown".
		if (networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
			data = "2G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
			data = "2G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			data = "3G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			data = "3G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
			data = "2G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
			data = "3G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA) {
			data = "HSPA";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) {
			data = "HSUPA";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
			data = "3G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
			data = "4G";
		} else if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			data = "UNKOWN";
		}

		return data;
	}

	/**
	 * 返回网络连接类型 返回@String (WIFI、2G、3G、4G)
	 */
	public static String getConnectType(Context context) {
		try {
			// Without the INTERNET permission nothing is queried and only a debug warning is
			// logged.
			boolean flag = checkPermissions(context, android.Manifest.permission.INTERNET);
			if (flag) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mMobile = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Wi-Fi wins when both links are connected; a connected mobile link is labelled by
				// getNetworkType, and no connection or any exception gives "unknown".
				if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
					return "WIFI";
				} else if (mMobile != null && mMobile.isAvailable()
						&& mMobile.isConnected()) {
					return getNetworkType(context);
				}
			} else {
				if(ReYunConst.DebugMode)
				{
				Log.w(" lost  permission", "lost---->"
						+ android.Manifest.permission.INTERNET);
				}
			}
		} catch (Exception e) {
		}
		return "unknown";
	}

	// 获得应用的版本
	public static String getVersion(Context context) {
		String version = "unknown";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// A null or empty versionName, or a failed lookup, leaves "unknown".
			version = packInfo.versionName;
			if (null != version && version.length() > 0) {
			} else {
				version = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// log
	public static void printLog(String TAG, String strLog) {
		if (ReYunConst.DebugMode)
			Log.d(TAG, strLog);
	}

	public static void printWarningLog(String TAG, String strLog) {
		if (ReYunConst.DebugMode)
			Log.w(TAG, strLog);
	}

	public static void printErrLog(String TAG, String strLog) {
		// Logs at warning level, the same as printWarningLog.
		if (ReYunConst.DebugMode)
			Log.w(TAG, strLog);
	}
	
	public static boolean checkAppid(String appID) {
		// Whitespace-only IDs are rejected too, because isNullOrEmpty trims.
		if (CommonUtil.isNullOrEmpty(appID)) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isTablet(Context context) {
		if (null == context) {
			return false;
		}

		Configuration config = context.getResources().getConfiguration();
		// Masks out the size class of screenLayout; both large and xlarge screens count as a
		// tablet.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNullOrEmpty(String value) {
		// Trimming makes "   " count as empty.
		return value == null || value.trim().length() == 0;
	}

	public static String checkStringValue(String value, String defaultValue,
			String errorHint) {
		String retVal = CommonUtil.isNullOrEmpty(value) ? defaultValue : value;
		// The warning also fires when the caller passed a value equal to the default itself.
		if (defaultValue.equals(retVal)) {
			printWarningLog(TAG, errorHint);
		}
		return retVal;
	}

	public static String getLocalMacAddress(Context context) {
		String macAddressString = "unknown";
		final String permission = android.Manifest.permission.ACCESS_WIFI_STATE;
		try {
			// Without ACCESS_WIFI_STATE this returns "unknown", and the warning is written through
			// Log.w directly, so it appears even outside debug mode.
			if(!checkPermissions(context, permission))
            {
                Log.w(TAG,"!!!MISSING permission ["+ permission +"]");
                return macAddressString;
            }
			
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info == null) {
				macAddressString = "unknown";
			} else {
				// Whatever getMacAddress returns, null included, is passed back unchanged.
				macAddressString = info.getMacAddress();
			}
		} catch (Exception e) {

		}
		return macAddressString;
	}

	public static String getInstalledApplications(Context context) {
		PackageManager pm = context.getPackageManager();
		// 获取到所有安装了的应用程序的信息,包括那些卸载了的,但没有清除数据的应用程序
		List<ApplicationInfo> applicationList = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		StringBuilder sb = new StringBuilder();
		int size = applicationList.size();
		for (int i = 0; i < size; i++) {
			// 获取应用程序信息
			ApplicationInfo appInfo = applicationList.get(i);
			// 如果非系统应用程序,添加至列表
			if ((appInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				// Each record is package, label, first time, usage time and launch count separated
				// by \005, and records end with \006; e.g. "a.b" labelled "X" with 2 launches
				// becomes "a.b\005X\005unknown\005unknown\0052\006".
				sb.append(getAppPackageName(appInfo));
				sb.append('\005');
				sb.append(getAppLabelName(pm, appInfo));
				sb.append('\005');
				sb.append(getAppFirstTime(appInfo));
				sb.append('\005');
				sb.append(getAppUsageTime(appInfo));
				sb.append('\005');
				sb.append(getAppUsageCount(context, appInfo));
				sb.append('\006');
			}
		}
		// Drops the \006 after the last record, so records are separated, not terminated.
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		String pkglist = sb.toString();
		printLog(TAG, "pkglist before compress:" + pkglist);
		// The returned value is the packed form from compressString, not readable text.
		return compressString(pkglist);
	}

	private static String getAppPackageName(ApplicationInfo appInfo) {
		// 获取包名
		return appInfo.packageName;
	}

	private static String getAppLabelName(PackageManager pm,
			ApplicationInfo appInfo) {
		// 获取应用名
		return (String) pm.getApplicationLabel(appInfo);
	}

	/**
	 * Always "unknown"; no install time is read.
	 */
	private static String getAppFirstTime(ApplicationInfo appInfo) {
		// 获取应用安装日期
		// TODO 要用系统接口了,用原始身份的话要读文件
		return "unknown";
	}

	/**
	 * Always "unknown"; no usage time is read.
	 */
	private static String getAppUsageTime(ApplicationInfo appInfo) {
		// 获取应用最后使用时间
		// TODO 要用系统接口,用原始身份要读文件
		return "unknown";
	}

	/**
	 * The count comes from the "luanchCount" preferences that getLuanchCountOfApp reads.
	 */
	private static String getAppUsageCount(Context context, ApplicationInfo appInfo) {
		// 获取应用使用次数
		return String.valueOf(getLuanchCountOfApp(context, appInfo));
	}
	
	// 每两个 UTF-8 字节合并为一个字符
	public final static String compressString(String srcStr) {
		// Packs the UTF-8 bytes pairwise, first byte into the high 8 bits and second into the low
		// 8 bits, with an odd last byte paired with 0; e.g. "abc" gives bytes 0x61 0x62 0x63 and
		// chars 0x6162 and 0x6300, so the output has ceil(bytes/2) chars.
		StringBuffer dstString = new StringBuffer();
		byte[] tempBytes = null;
		try {
			tempBytes = srcStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(tempBytes!=null)
		{
			for (int j = 0; j < tempBytes.length; j+=2)
			{
				// A negative byte sign-extends to 0xFFxx, but the shift by 8 and the cast back to
				// char keep only its low byte; e.g. 0xE4 becomes 0xFFE4, then 0xFFE400, then
				// 0xE400.
				char char1 = (char) tempBytes[j];
				char char2 = 0;
				if(j+1 < tempBytes.length)
				{
				// The mask is needed for the low byte: an unmasked 0xE4 would add 0xFFE4 and carry
				// into the high byte.
				char2 = (char) (tempBytes[j+1] & 0xFF);
				}
				char merged = (char)((char)(char1<<8) + char2);
				dstString.append(merged);
			}
		}
		return dstString.toString();
	}

	public static String getDeviceGps(Context context) {
		String gps = "unknown";
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// The last GPS fix is preferred, and the network provider is used only when none
			// exists; the result looks like "39.9|116.4", and any exception is caught and leaves
			// "unknown".
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(null==location){
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (null != location) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				gps = String.valueOf(latitude) + "|"
						+ String.valueOf(longitude);
			} else {
				printLog(TAG, "Get deivce gps failed!");
			}
		} catch (Exception e) {
			printLog(TAG, "Get deivce gps failed!" + e.getMessage());
		}
		return gps;
	}

	public static String getDeviceIps() {
		String ips = "unknown";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface netWork = en.nextElement();
				Enumeration<InetAddress> ias = netWork.getInetAddresses();
                    while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    // IPv6 addresses are skipped, so only IPv4 addresses can be returned.
                    if (ia instanceof Inet6Address) {
                    //忽略IP6
                    continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
					if (!"127.0.0.1".equals(ip)) {
						ips = ip;
						// break leaves only the inner loop, so a later interface with a
						// non-loopback IPv4 address overwrites this one; the result is the first
						// such address on the last interface that has one.
						break;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ips;
	}

	public static String getNetflow(Context context) {
		// The combined received and transmitted byte counter for all interfaces.
		long newTotalBytes = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();

		SharedPreferences sp = context.getSharedPreferences("netflow",
				Context.MODE_PRIVATE);

		long oldTotalBytes = sp.getLong("netflow_total", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("netflow_total", newTotalBytes);
		editor.commit();

		// Returns the bytes used since the last call and stores the new total; e.g. stored 1000
		// and now 1500 gives "500". The first call returns the whole total, because the stored
		// default is 0, and a counter that shrank returns the new total as is.
		if (oldTotalBytes <= newTotalBytes) {
			return String.valueOf(newTotalBytes - oldTotalBytes);
		} else {
			return String.valueOf(newTotalBytes);
		}
	}

	public static String getNetflowWifi(Context context) {
		SharedPreferences sp = context.getSharedPreferences("netflow",
				Context.MODE_PRIVATE);

		long ttlTotalBytes = sp.getLong("netflow_total", 0);
		long ttlMobileBytes = sp.getLong("netflow_mobile", 0);
		// Wi-Fi bytes are the stored total minus the stored mobile total, so they reflect only
		// what getNetflow and getNetflowMobile last stored; e.g. 5000 - 2000 = 3000, and a
		// previous 2500 gives "500".
		long newWifiBytes = ttlTotalBytes - ttlMobileBytes;
		long oldWifiBytes = sp.getLong("netflow_wifi", 0);

		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("netflow_wifi", newWifiBytes);
		editor.commit();

		if (oldWifiBytes <= newWifiBytes) {
			return String.valueOf(newWifiBytes - oldWifiBytes);
		} else {
			return String.valueOf(newWifiBytes);
		}
	}

	public static String getNetflowMobile(Context context) {
		// Same delta-and-store pattern as getNetflow, but for the mobile counters only.
		long newMobileBytes = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes();

		SharedPreferences sp = context.getSharedPreferences("netflow",
				Context.MODE_PRIVATE);
		long oldMobileBytes = sp.getLong("netflow_mobile", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("netflow_mobile", newMobileBytes);
		editor.commit();

		if (oldMobileBytes <= newMobileBytes) {
			return String.valueOf(newMobileBytes - oldMobileBytes);
		} else {
			return String.valueOf(newMobileBytes);
		}
	}

	/**
	 * Always "unknown".
	 */
	public static String getActions() {
		// TODO 记录用户的动作舰艇
		return "unknown";
	}
	public static String getLocalMacAddressForAndroid6()
	{
		// Tries getMacAddress1, then getMacAddress3, then getMacAddress2; the last falls back to
		// "unknown" rather than empty, so the result is never null or empty.
		String macAddress = getMacAddress1();
		if(isNullOrEmpty(macAddress))
		{
			macAddress = getMacAddress3();
			if(isNullOrEmpty(macAddress))
			{
				macAddress = getMacAddress2();
			}
		}
        return macAddress;
	}
	
	
	 public static String getMacAddress3() {
        String strMacAddr = null;
        try {
            // Any exception leaves null, including the one raised when a missing hardware address
            // reaches the converter.
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if(networkInterface != null)
            {
            	strMacAddr = ConvertMacAddressBytesToString(networkInterface.getHardwareAddress());
            }
        } catch (Exception ignored) {
        }
        return strMacAddr;
    }
	private static String ConvertMacAddressBytesToString(byte[] bHardwareAddress) {

        StringBuilder sb = new StringBuilder();

        for (byte b : bHardwareAddress) {

            // Each byte becomes two uppercase hex digits and a colon; Formatter treats a negative
            // byte as unsigned, so {0x0A, (byte)0xFF} gives "0A:FF" once the trailing colon is
            // removed, and an empty array gives "".
            sb.append(String.format("%02X:", b));
        }

        if (sb.length() > 0) {

            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

	public static String getMacAddress1() { // 网卡编号（MAC地址），取 wlan0

        String strMacAdr = null; 

        try { 

            for (Enumeration<NetworkInterface> enNetI = NetworkInterface 

                    .getNetworkInterfaces(); enNetI.hasMoreElements();) { 

                NetworkInterface netWork = enNetI.nextElement(); 

                if (netWork == null) 
                	continue;
                byte[] buf = netWork.getHardwareAddress();

                // Interfaces without a hardware address are skipped.
                if (buf == null || buf.length == 0) 
                    continue;

                String mac = ConvertMacAddressBytesToString(buf);
                // Returns the address of the first interface named wlan0, or null if there is
                // none.
                if (netWork.getName().equals("wlan0"))
                {
                	strMacAdr = mac;
                	return strMacAdr;
                }
                 
            } 

        } 

        catch (Exception e) { 

        } 

        return strMacAdr; 
    }  

    public static String getMacAddress2() {

    	// 如果上面没有取到，则默认采用下面的方法取mac地址
        String macAddrStr = "";
        String strMacAddr = null;
        try {
            Process pp = Runtime.getRuntime().exec(
            "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp
            .getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            
            // Keeps only the first line of the command output, trimmed; the loop ends after that
            // line or at end of stream.
            for (; null != macAddrStr;) {
            	macAddrStr = input.readLine();
            	if(macAddrStr != null)
            	{
            		strMacAddr = macAddrStr.trim();
            		break;
            	}
            
            }           
            input.close();
            pp.destroy();
            
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        
        if (null == strMacAddr || "".equals(strMacAddr)) {
                String str = "";
                try {
                    // Falls back to the eth0 file, uppercased and cut to 17 characters, the length
                    // of six colon-separated hex pairs; shorter content makes substring throw, and
                    // that is caught.
                    str = loadFileAsString("/sys/class/net/eth0/address")
                            .toUpperCase(Locale.getDefault()).substring(0, 17);
                    strMacAddr = str;
                } catch (Exception e) {
                	e.printStackTrace();
                }
        }
        
        // Both failed lookups end in "unknown", never null.
        if (null == strMacAddr || "".equals(strMacAddr)) {
        	strMacAddr = "unknown";
        }

        return strMacAddr;
    }
    
    public static String loadFileAsString(String fileName) throws Exception {
            FileReader reader = new FileReader(fileName);
            String text = loadReaderAsString(reader);
            reader.close();
            return text;
        }

    public static String loadReaderAsString(Reader reader) throws Exception {
            StringBuilder builder = new StringBuilder();

            char[] buffer = new char[4096];
            int readLength = reader.read(buffer);
            // Reads in 4096-char chunks until read returns -1.
            while (readLength >= 0) {
                builder.append(buffer,0,readLength);
                readLength = reader.read(buffer);
            }

            return builder.toString();
    }

	public static void AddMapToJSONObject(Map<String, Object> extraMap, JSONObject mydata)
	{
		try
		{
			if(extraMap == null)
				return;
			// getJSONObject throws when "context" is absent or is not an object; the catch below
			// then returns silently.
			JSONObject contextData = mydata.getJSONObject("context");
			if(contextData == null)
			{
				return;
			}
			Iterator<Map.Entry<String, Object>> it = extraMap.entrySet().iterator();
		    while(it.hasNext())
		    {
		        Map.Entry<String, Object> pEntry = it.next();
		         
		        Object key = pEntry.getKey();
		        Object value = pEntry.getValue();
		        // Entries with a null key or value are skipped; values are stored as their
		        // toString text and replace existing keys, and if an exception stops the loop, the
		        // earlier puts remain.
		        if(key == null || value == null)
		        {
		        	continue;
		        }
				contextData.put(key.toString(), value.toString());
		    }
		}
		catch(Exception e)
		{
			return;
		}
	}

	public static void logi(String tag, String message) {
		if (ReYunConst.DebugMode)
			Log.i(tag, message);
	}

	public static int getLuanchCountOfApp(Context context, ApplicationInfo info) {
		if (null == context) {
			return 0;
		}
		
		// Launch counts are kept per package name; a missing entry reads as 0.
		SharedPreferences preferences = context.getSharedPreferences("luanchCount", Context.MODE_PRIVATE);
		int count = 0;
		if (null != preferences) {
			count = preferences.getInt(info.packageName, 0);
		}
		printLog(TAG, info.packageName + " luanched " + count);
		return count;
	}
	
	
	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public static void getTopApp(Context context){
		// The runtime check guards the API 21 call that @TargetApi only marks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			UsageStatsManager usm = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usm != null) {
				long nowtime = System.currentTimeMillis();
				// Covers only the last 60 seconds.
				List<UsageStats> lists = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST,nowtime - 60000, nowtime);
				Log.i(TAG, "Running app number in last 60 seconds : "  + lists.size());
				String result = "";
				if (lists != null && !lists.isEmpty()) {
					int index = 0;
					for (int i = 0;i < lists.size();i++) {
						// Picks the entry with the greatest last-used time, keeping the earliest
						// index on ties; the result is only logged, through Log.i outside the
						// debug switch.
						if (lists.get(i).getLastTimeUsed() > lists.get(index).getLastTimeUsed()) {
							index = i;
						}
					}
					result = lists.get(index).getPackageName();
				}
				Log.i(TAG, "top running app is : "+result);
			}
		}
	}

	/**
	 * Reads package usage stats (launch count, usage time) from the system
	 * service via reflection and writes them to the log.
	 */
	public static void  getPkgUsageStats() {
		printErrLog(TAG, "[getPkgUsageStats]");
		try {
			// Reaches hidden platform classes by reflection; where they are missing, the exception
			// is caught and only printed.
			Class<?> cServiceManager = Class.forName("android.os.ServiceManager");
			Method mGetService = cServiceManager.getMethod("getService",	String.class);
			Object oRemoteService = mGetService.invoke(null,new Object[] { "usagestats" });
			
			Class<?> cStub = Class.forName("com.android.internal.app.IUsageStats$Stub");
			Method mAsInterface = cStub.getMethod("asInterface",IBinder.class);
			
			Object oIUsageStats = mAsInterface.invoke(null,new Object[] { oRemoteService });
			Class<?> cIUsageStats = Class.forName("com.android.internal.app.IUsageStats");
			Method mGetAllPkgUsageStats = cIUsageStats.getMethod("getAllPkgUsageStats");
			
			Object[] oPkgUsageStatsArray = (Object[]) mGetAllPkgUsageStats
			   		.invoke(oIUsageStats);
			printErrLog(TAG,"[getPkgUsageStats] oPkgUsageStatsArray = "
					+ oPkgUsageStatsArray);

			Class<?> cPkgUsageStats = Class
					.forName("com.android.internal.os.PkgUsageStats");
			StringBuffer sb = new StringBuffer();
			sb.append("nerver used : ");
			for (Object item : oPkgUsageStatsArray) {
				String packageName = (String) cPkgUsageStats.getDeclaredField(
						"packageName").get(item);
				int launchCount = cPkgUsageStats.getDeclaredField(
						"launchCount").getInt(item);
				long usageTime = cPkgUsageStats.getDeclaredField("usageTime")
						.getLong(item);
				// Apps with launches are logged one per line; the rest are collected into a single
				// summary line.
				if (launchCount > 0) {
					printErrLog(TAG,"[getPkgUsageStats] " + packageName
							+ "  count: " + launchCount + "  time:  "
							+ usageTime);
				} else {
					sb.append(packageName + "; ");
				}

			}
			printErrLog(TAG, "[getPkgUsageStats] " + sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getADID(Context context) {
		String adID = "unknown";
		try {
			// Catching Error as well as Exception means failures such as a class missing at
			// runtime also leave "unknown".
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null) {
				adID = adInfo.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
		return adID;
	}

	public static String checkMapsKey(Map<String, Object> extraMap)
	{
		if(extraMap != null)
		{
			 Set<String> keys = extraMap.keySet();
		        Iterator<String> it=keys.iterator();
		        String pEntryKey = null;
		        while(it.hasNext()){
		        	pEntryKey =it.next();  
		        	if(pEntryKey == null)
		        	{
		        		pEntryKey="null";
		        		return pEntryKey;
		        	}
		        	// Keys must start with a letter or underscore and continue with letters,
		        	// digits or underscores; e.g. keys "user_id" and "2x" return "2x". Which
		        	// invalid key is returned depends on the map's iteration order.
		        	if(pEntryKey.matches("^[A-Za-z_][a-zA-Z0-9_]*$"))
		        	{
		        		pEntryKey = null;
		        		continue;
		        	}
		        	else
		        	{
		        		break;
		        	}
		              
		        }
		        // After a full pass over valid keys this is null, so null means every key passed;
		        // a null key returns the string "null".
		        return pEntryKey;	
		}
		return null;
			
	}


}
