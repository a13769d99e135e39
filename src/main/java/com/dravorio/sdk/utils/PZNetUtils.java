/*
 * Reports the device's network state by reading ConnectivityManager's active network: a type
 * label, a connectivity check and WiFi or mobile flags. The static methods are independent and
 * each looks up the manager again on every call. The nested receiver is a single shared instance.
 * Registering it stores one static listener, and each connectivity broadcast then calls that
 * listener and records a "network" trace event. Registration and unregistration must be paired on
 * the same context, because unregistering clears the shared listener.
 */
package com.dravorio.sdk.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dravorio.sdk.analyze.PZRUMHelper;

import java.util.HashMap;
import java.util.Map;

public class PZNetUtils {

	/**
	 * 获取联网设备的状态：
	 * NO_NET 无联网
	 * WIFI
	 * 2G
	 * 3G
	 * 4G
	 * 5G
	 * 其他移动网络返回子类型名称，无 ConnectivityManager 时返回空字符串
	 * @param context Context
	 * @return 设备的联网状态
	 */
	public static String getNetworkType(Context context) {
		String netType;
		// A missing manager returns an empty string, which callers can tell apart from "NO_NET"
		// (no active network or not connected).
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager == null){
			return "";
		}

		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			netType = "NO_NET";
		}else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "WIFI";
		} else {
			// The subtype name is the fallback result and stays as it is when no case below
			// matches.
			netType = info.getSubtypeName();
			int networkType = info.getSubtype();
			// Maps the radio subtype code to a generation label, for example NETWORK_TYPE_LTE
			// gives "4G" and NETWORK_TYPE_EDGE gives "2G".
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = "4G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_NR:
					netType = "5G";
					break;
				// An unlisted code whose subtype name is "WCDMA" (case-insensitive) still becomes
				// "3G"; any other name is returned unchanged.
				default:
					// 中国移动 联通 电信 三种3G制式
					if (netType.equalsIgnoreCase("TD-SCDMA") || netType.equalsIgnoreCase("WCDMA")
							|| netType.equalsIgnoreCase("CDMA2000")) {
						netType = "3G";
					}
					break;
			}
		}

		return netType;
	}

	/**
	 * 是否有网络连接
	 * @param context Context
	 * @return true 有网络连接, false 无网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager != null) {
				// Scans every network, not just the active one, and stops at the first one in the
				// CONNECTED state.
				NetworkInfo[] info = manager.getAllNetworkInfo();
				if(info != null) {
					for (NetworkInfo networkInfo : info) {
						if(networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							// On API 23 and above the answer comes from isNetworkOnline, which
							// checks validation of the active network rather than the one just
							// found. Because that method returns true on error, an error there
							// counts as available.
							if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								return isNetworkOnline(context);
							}
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception during lookup falls through to false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断当前网络能否上网（网络是否已验证），出错时返回 true
	 * @param context Context
	 * @return true 能上网, false 不能上网
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isNetworkOnline(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
			// If the manager or the capabilities are null, the resulting exception is caught below
			// and the method returns true.
			return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 判断是否是WiFi网络
	 * @param context Context
	 * @return true 是WiFi网络  false 非WiFi网络
	 */
	public static boolean isWiFi(Context context) {
		boolean isWiFi = false;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// Checks only the active network's type and not isConnected, unlike getNetworkType.
			isWiFi = networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		}
		return isWiFi;
	}

	/**
	 * 是否是移动网络
	 * @param context Context
	 * @return true 是移动网络, false 非移动网络
	 */
	public static boolean isMobile(Context context) {
		boolean isMobile = false;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			isMobile = networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
		}
		return isMobile;
	}

	/**
	 * Connectivity broadcast receiver that keeps one instance in InstanceHolder, so the same
	 * object is registered and later unregistered.
	 */
	public static final class NetWorkChangeReceiver extends BroadcastReceiver {
		public static interface OnNetStateChangeListener {
			void onNetConnected(NetworkInfo networkInfo);

			void onNetDisconnected();
		}

		private static class InstanceHolder {
			private static final NetWorkChangeReceiver INSTANCE = new NetWorkChangeReceiver();
		}

		/**
		 * Static and shared by every registration; the latest registerReceiver call replaces it.
		 */
		private static OnNetStateChangeListener mNetStateChangeListener;


		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null)
					return;

				NetworkInfo info = connectivityManager.getActiveNetworkInfo();

				Map<String, Object> attr = new HashMap<>();
				attr.put("point", "change");
				// Connection is judged by isAvailable here, not isConnected, so it can differ from
				// getNetworkType's "NO_NET" decision.
				if (info != null && info.isAvailable()) {
					if(mNetStateChangeListener != null) {
						mNetStateChangeListener.onNetConnected(info);
					}
					attr.put("status", "1");
				} else {
					if(mNetStateChangeListener != null) {
						mNetStateChangeListener.onNetDisconnected();
					}
					attr.put("status", "0");
				}
				attr.put("ts", System.currentTimeMillis());
				// The listener is called first, then the event is traced with status "1" or "0"
				// and the current time in milliseconds.
				PZRUMHelper.getInstance().traceEvent("network", attr);
			}
		}

		/**
		 * 注册监听广播
		 * <br/>netStateChangeListener 回调函数中，回调了所有的网络变化，所以在使用的时候需要注意一下条件语句
		 * @param context Context
		 * @param netStateChangeListener {@code NetWorkChangeReceiver.OnNetStateChangeListener}
		 */
		public static void registerReceiver(Context context , OnNetStateChangeListener netStateChangeListener){
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(InstanceHolder.INSTANCE, intentFilter);
			// The listener is set after registration, so a broadcast delivered in between would
			// see the previous listener.
			mNetStateChangeListener = netStateChangeListener;
		}

		/**
		 * 卸载注册监听广播
		 * @param context Context
		 */
		public static void unRegisterReceiver(Context context){
			// Unregistering a receiver that is not registered makes Android throw
			// IllegalArgumentException; the listener is cleared only after that call returns.
			context.unregisterReceiver(InstanceHolder.INSTANCE);
			mNetStateChangeListener = null;
		}
	}
}
