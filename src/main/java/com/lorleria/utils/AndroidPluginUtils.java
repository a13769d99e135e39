/*
 * Wraps an Activity and its application Context to give callers device queries and actions:
 * vibration, battery charging state and level, a manifest metadata value, the manufacturer string
 * and display-cutout (notch) measurements. Each query catches its own exceptions and falls back to
 * a default (false, 1, null, 0 or a zero array) instead of throwing. Notch size comes from the
 * platform cutout API on API 28 and above. Notch height branches on the manufacturer string to a
 * private pair of methods, a presence check then a measurement, most of them reached through
 * reflection or resource lookups by name.
 */
package com.lorleria.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndroidPluginUtils {
	/**
	 * Kept for window insets, the package manager, the class loader and the vibrator service; null
	 * when the constructor received null.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Looked up lazily on the first vibrate call and reused afterwards.
	 */
	private Vibrator mVibrator;

	/**
	 * With a null activity both fields stay null, and every query then returns its fallback value
	 * rather than throwing.
	 */
	public AndroidPluginUtils(Activity activity) {
		if (activity == null) {
			return;
		}
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
	}

    /**
     * On API 26 and above a one-shot effect at default amplitude is used; older releases take the
     * duration overload. If no vibrator service is available the call does nothing.
     */
    public void setAndroidVibrate(long milliseconds) {
        if (mVibrator == null) {
            if (mActivity != null) {
                mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
        if (mVibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
            mVibrator.vibrate(effect);
        }else {
            mVibrator.vibrate(milliseconds);
        }

    }

	public void setAndroidVibrate() {
		// Default duration of 200 ms.
		setAndroidVibrate(200);
	}

	private Intent getBatteryStatusIntent() {
		if (mContext == null) {
			return null;
		}
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver registers nothing and just returns the last sticky
		// battery-changed intent, or null if there is none.
		return mContext.registerReceiver(null, ifilter);
	}

	public boolean getBatteryChargingState() {
		boolean isCharging = false;
		try {
			Intent batteryStatus = getBatteryStatusIntent();
			if (batteryStatus == null) {
				return false;
			}
			// A missing extra reads as 0, which is not the charging status. Only the charging
			// status counts, so a full battery reports false.
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
		} catch (Exception e) {
			Log.w("Exception", "getBatteryChargingState:" + e.toString());
		}
		return isCharging;
	}

	public float getBatteryLevelPercent() {
		// Starts at 1 and is returned unchanged when the intent is null: the dereference below
		// throws and the catch keeps 1.
		float batteryLevel = 1;
		try {
			Intent batteryIntent = getBatteryStatusIntent();
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			// Gives a fraction, not a value out of 100. For example, level 45 and scale 100 give
			// 0.45. A scale of 0 does not throw, because float division yields NaN for level 0 and
			// Infinity otherwise.
			batteryLevel = level / (float) scale;
		} catch (Exception e) {
			Log.w("Exception", "getBatteryLevelPercent:" + e.toString());
		}
		return batteryLevel;
	}

    public String getAppMetaDataValue(String name) {
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    // If the manifest has no meta-data, metaData is null and the dereference is
                    // caught, so null is returned. A missing key or a non-string value also yields
                    // null.
                    return applicationInfo.metaData.getString(name);
                }
            }
        } catch (Exception e) {
            Log.w("Exception", "getChannelStr:" + e.toString());
        }
        return null;
    }

    public String getDeviceProducer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns safe insets in pixels. A zero array of four is returned below API 28, when no cutout
     * is found, or when the manufacturer string is empty.
     */
    public int[] getNotchSize() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && !manufacturer.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (hasNotchAndroidP(mActivity)) {
                    return getNotchSizeAndroidP(mActivity);
                }
            }
        }
        return new int[4];
    }

    /**
     * Returns a pixel height for the five manufacturer strings below, and 0 for any other device
     * or when its presence check fails.
     */
    public int getNotchHeight() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && !manufacturer.isEmpty()) {
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                if (hasNotchHw(mActivity)) {
                    // The first branch halves the reflected height: 80 becomes 40, and the int
                    // cast truncates 81 to 40.
                    return (int) (getNotchHeightHw(mContext) * 0.5);
                }
            } else if (manufacturer.equalsIgnoreCase("samsung")) {
                if(hasNotchSamsung(mContext)){
                    // The measurement reads root window insets, which needs API 23.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        return getNotchHeightSamsung(mContext, mActivity);
                    }
                }
            }else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                if (hasNotchXiaoMi(mActivity)) {
                    return getNotchHeightXiaoMi(mContext);
                }
            }else if (manufacturer.equalsIgnoreCase("oppo")) {
                if (hasNotchOPPO(mActivity)) {
                    return getNotchHeightOPPO(mContext);
                }
            }else if (manufacturer.equalsIgnoreCase("vivo")) {
                if (hasNotchVIVO(mActivity)) {
                    return getNotchHeightVIVO(mContext);
                }
            }
        }
        return 0;
    }

    // Android "刘海屏"适配
    @TargetApi(Build.VERSION_CODES.P)
    private boolean hasNotchAndroidP(Activity activity) {
        try {
            // getRootWindowInsets is null before the decor view is attached, so calling too early
            // throws into the catch and reports no notch.
            final DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> boundingRects = displayCutout.getBoundingRects();
                // Only a cutout with at least one bounding rectangle counts as a notch.
                if (boundingRects != null && boundingRects.size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private int[] getNotchSizeAndroidP(Activity activity) {
        try {
            final DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                int top = displayCutout.getSafeInsetTop();
                int bottom = displayCutout.getSafeInsetBottom();
                // The order is left, right, top, bottom, not the left, top, right, bottom order of
                // Rect.
                return new int[] {
                        left,
                        right,
                        top,
                        bottom
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[4];
    }

    // Android "刘海屏"适配
    private boolean hasNotchVIVO(Activity activity) {
        try {
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", new Class[]{int.class});
            // The static method is invoked reflectively, so the receiver argument is ignored. If
            // the class is absent on a device, the lookup throws and false is returned.
            return (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int getNotchHeightVIVO(Context context) {
        try {
            // The height used here is the framework status-bar height dimension, looked up by
            // name; resource id 0 means it is absent.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Android "刘海屏"适配
    private boolean hasNotchOPPO(Activity activity) {
        try {
            // A plain package-manager feature query; no reflection is involved.
            return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int getNotchHeightOPPO(Context context) {
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Android "刘海屏"适配
    private boolean hasNotchXiaoMi(Activity activity) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("getInt", String.class, int.class);
            // The property is read with a default of 1, so a device lacking the property counts as
            // having a cutout.
            int hasCutOut = (int)get.invoke(systemProperties, "ro.miui.notch", 1);
            return hasCutOut == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int getNotchHeightXiaoMi(Context context) {
        try {
            // Reads a framework dimension by name; if it is missing, the id is 0 and the method
            // returns 0.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Android "刘海屏"适配
    private boolean hasNotchHw(Activity activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            // Loaded through the activity's class loader. A missing class throws
            // ClassNotFoundException, which is caught, and false is returned.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int getNotchHeightHw(Context context) {
        int[] notchSize = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            notchSize = (int[]) get.invoke(hwNotchSizeUtil);
            if (notchSize != null && notchSize.length > 0) {
                // Only the first element of the reflected array is used; the caller then halves
                // it.
                return notchSize[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the reflective lookup throws, so notchSize still holds its {0, 0} default
        // and this returns 0.
        return notchSize[0];
    }

    private boolean hasNotchSamsung(Context context) {
        try {
            Resources res = context.getResources();
            // Looks up a framework string resource describing the built-in cutout; id 0 leaves
            // spec empty.
            int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = "";
            if (resourceId > 0) {
                spec = res.getString(resourceId);
            }
            // Any non-empty spec counts as a notch, whatever its content.
            if (spec == null || TextUtils.isEmpty(spec)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private int getNotchHeightSamsung(Context context, Activity activity){
        try{
            // Both DisplayCutout calls go through reflection. Below API 28 the method lookup
            // throws and 0 is returned. A null cutout fails at getClass and is caught, which also
            // returns 0.
            Method method = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
            Object displayCutout = method.invoke(activity.getWindow().getDecorView().getRootWindowInsets());
            List<Rect> rects = new ArrayList<>();
            Class<?> displayCutoutClass = displayCutout.getClass();
            method = displayCutoutClass.getDeclaredMethod("getSafeInsetLeft");
            int left = (int)method.invoke(displayCutout);
            method = displayCutoutClass.getDeclaredMethod("getBoundingRects");
            rects.addAll((List) method.invoke(displayCutout));
            // The returned value is the cutout's left safe inset.
            return left;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
