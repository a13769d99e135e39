/*
 * Lazily created singleton that tells whether the device screen has a notch. From API 28 it asks
 * the window for its display cutout. Below that it compares Build.MANUFACTURER, ignoring case,
 * against four vendor names and runs that vendor's check; any other maker counts as having no
 * notch. Three of these checks call hidden system classes through reflection, and one asks the
 * package manager for a system feature. Reflection errors are caught, printed and reported as
 * false.
 */
package com.dravorio.plugin.tools.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;

import java.lang.reflect.Method;

public class DeviceInfo {

	private static final String TAG = "DeviceInfo";
	
	/**
	 * Volatile, so the double-checked locking in getInstance cannot hand another thread a
	 * reference before construction completes.
	 */
	private	static volatile DeviceInfo _instance;
	private	DeviceInfo()
	{
		
	}
	
	public static DeviceInfo getInstance()
	{
		// The first check skips the lock once the instance exists; the second, under the class
		// lock, stops two threads that both saw null from each creating an instance.
		if( _instance == null)
		{
			synchronized (DeviceInfo.class) {
				if(_instance == null)
				{
					_instance = new DeviceInfo();
				}
			}
		}
		return _instance;
	}

    /**
     * 是否刘海屏
     */
    public boolean hasNotchInScreen(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The decor view must already be attached to a window here, since root window insets
            // are only available then.
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            Log.d(TAG,"Check hasNotchInScreen displayCutout="+(displayCutout));
            if (displayCutout != null) {
                return true;
            }
        } else {
            //华为-小米-oppo-vivo,4种判断,其余不适配
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                return false;
            } else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                return hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                return hasNotchXiaoMi(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                return hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                return hasNotchVIVO(activity);
            }
        }
        return false;
    }

    /**
     * 判断vivo是否有刘海屏
     */
    private boolean hasNotchVIVO(Activity activity) {
        boolean ret = false;
        try {
            Class clazz = Class.forName("android.util.FtFeature");
            Method method = clazz.getMethod("isFeatureSupport", int.class);
            // The looked-up method is static, so the class object passed as the receiver is
            // ignored; a missing class or method lands in the catch and leaves ret false.
            ret = (boolean) method.invoke(clazz, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断oppo是否有刘海屏
     */
    private boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断小米是否有刘海屏
     */
    private boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", String.class, int.class);
            // The property is 1 on notched devices; when it is absent the default 0 gives no notch.
            int result = (int) method.invoke(clazz, "ro.miui.notch", 0);
            if (result == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断华为是否有刘海屏
     */
    private boolean hasNotchHw(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // Looked up through the activity's class loader; when the class is absent, the
            // exception is caught below and false is returned.
            Class clazz = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (clazz != null) {
                Method method = clazz.getMethod("hasNotchInScreen");
                ret = (boolean) method.invoke(clazz);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

}
