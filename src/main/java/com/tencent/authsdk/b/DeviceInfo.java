/*
 * Gathers device and app identifiers and sends usage events to a statistics endpoint. getUserAgent
 * joins the IMEI, Wi-Fi MAC, network type, model, OS release and app version. reportEvent formats
 * a GET URL from the SDK config and getAndroidId, then sends it on a new thread with that user
 * agent. Most lookups cache their result in a field of the single instance and recompute only
 * while it is empty; getImei and getUserAgent recompute on every call.
 */
package com.tencent.authsdk.b;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.d.PermissionChecker;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class DeviceInfo {

    /**
     * Holds the application context, so the static singleton does not keep a passed Activity
     * alive.
     */
    private Context context;
    private static DeviceInfo instance;

    private String androidId = null;
    private String macAddress = null;
    private String userAgent = null;
    private String networkType = null;
    private String imei = null;
    private String appVersion = null;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins and later contexts are ignored. Creation is not
     * synchronized.
     */
    public static DeviceInfo getInstance(Context context) {
        if (null == instance) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Picks the URL template by a substring of the configured server URL. Unmatched servers get
     * the same template as the test case. The template has six positional slots, filled in
     * reportEvent.
     */
    private static String getStatUrl(String env) {
        String statUrl = "https://stat-test.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        if (env.contains("iauth-test")) {
            statUrl = "https://stat-test.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        } else if (env.contains("iauth-dev")) {
            statUrl = "https://stat-dev.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        } else if (env.contains("iauth.wecity")) {
            statUrl = "https://stat.example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
        }
        return statUrl;
    }

    /**
     * Cached as "android v" plus versionName. If the package lookup fails it returns null, and the
     * next call retries.
     */
    private String getAppVersion() {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = "android v" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Not cached, so each call repeats the reflective lookup on TelephonyManager. Any reflection
     * failure returns the four-letter string "null", not a null reference, so that user-agent slot
     * always has text.
     */
    private String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        TelephonyManager mTm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        Class clazz = mTm.getClass();
        try {
            Method method = clazz.getDeclaredMethod("getImei", int.class);
            method.setAccessible(true);
            return (String) method.invoke(mTm);
        } catch (Exception e) {
            return "null";
        }
    }

    private String getNetworkType() {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }

        try {
            TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The literal "//" marks missing system services and is not cached.
            if (man == null || connectivityManager == null) {
                return "//";
            }
            // Starting from an empty string means that with no active network "" is returned.
            // Because empty counts as uncached, the next call checks again.
            networkType = "";
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isAvailable()) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_ETHERNET:
                        networkType = "cable";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        // Mobile links are graded by radio type: LTE is 4G, the listed
                        // UMTS/HSPA/EVDO/eHRPD types are 3G, and anything else, including unknown,
                        // is 2G.
                        switch (man.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = "4G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkType = "3G";
                                break;
                            default:
                                networkType = "2G";
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        networkType = "WIFI";
                        break;
                    default:
                        networkType = "unknown";
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure reports "unknown" without caching it in the field.
            e.printStackTrace();
            return "unknown";
        }
        return networkType;
    }

    /**
     * When the secure setting is missing or empty, it falls back to a random UUID stored in
     * private preferences. The ID then stays stable across calls and app restarts until the app's
     * data is cleared.
     */
    public String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.equals("")) {
            SharedPreferences settings = context.getSharedPreferences("QQface", Context.MODE_PRIVATE);
            androidId = settings.getString("android_id", null);
            if (androidId == null) {
                androidId = UUID.randomUUID().toString();
                SharedPreferences.Editor localEditor = settings.edit();
                localEditor.putString("android_id", androidId);
                // commit writes synchronously, so the UUID is persisted before it is returned.
                localEditor.commit();
            }
        }
        return androidId;
    }

    public void reportEvent(final String event, final int type) {
        // Fire-and-forget: each call starts its own thread, and nothing is returned or retried.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                try {
                    int is_test = SdkConfig.getConfig().secondary ? 1 : 0;
                    // Slots in order: event, type, app id, android id, origin, and 1 or 0 for the
                    // secondary flag.
                    String url = String.format(getStatUrl(SdkConfig.getConfig().serverUrl), event, type, SdkConfig.getConfig().appid, getAndroidId(), SdkConfig.getOrigin(), is_test);
                    URL realUrl = new URL(url);
                    conn = (HttpsURLConnection) realUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("user-agent", getUserAgent());
                    conn.connect();
                    // Reading the response code makes the request actually go out. The response
                    // body is never read.
                    conn.getResponseCode();
                    conn.getResponseMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // disconnect runs whether or not the request failed, releasing the connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * 获取macAddress
     */
    public String getMacAddress() {
        // Needs ACCESS_WIFI_STATE. Without it, or on any Throwable, the result is "", which the
        // empty check treats as uncached, so later calls try again.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        try {
            PermissionChecker checker = new PermissionChecker(context);
            if (checker.checkPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            } else {
                macAddress = "";
            }
        } catch (Throwable e) {
            macAddress = "";
            e.printStackTrace();
        }
        return macAddress;
    }

    public String getUserAgent() {
        // Rebuilt on every call. The shape is IMEI//MAC/network/model/release/appVersion, with a
        // double slash after the IMEI. The userAgent field is simply overwritten.
        userAgent = getImei() + "//" + getMacAddress() + "/"
                + getNetworkType() + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/"
                + getAppVersion();
        return userAgent;
    }
}
