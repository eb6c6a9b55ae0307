package com.reyun.common;

public class ReYunConst {

	// 打开后 CommonUtil 才写日志
	public static boolean DebugMode = false;

	// 由 CommonUtil.SetSdkNameAndVer 设置
	public static String ry_sdk_name;
	public static String ry_tkio_ver;
}
