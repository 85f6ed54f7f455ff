/*
 * Keeps app-wide settings in static fields (server endpoints, environment flags, device
 * identifier, H5 resource versions, messages) plus helpers for paths, sizes and the app version.
 * The preload path and NoApp are computed from FacebookSdk.getApplicationContext() when the class
 * loads, so that context must be available at first use. SendPoint reads the mutable fields when
 * it runs, so ANDROID_ID and BaseH5Version should be set before a report is sent.
 */
package com.branovex.FortuneCasino;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DefConfig {
    public static final String demo = "0";   //0=正式环境；1=测试环境
    public static final String release = "3";//3=公正环境

    public static final String PointURL = "http://game-server.example/game/hall/buriedpoint.php";
    public static final String ErrorURL = "http://game-server.example/game/hall/downloaderror.php";

    public static final String LocalgameUrl = "http://egret/game/index.html";
    public static final String LocalDesUrl = "http/egret/game/des.json";
    public static final String versionURL = "http://game-server.example/game/hall/checkVersion.php";

    public static String PGName = "com.branovex.FortuneCasino";
    /**
     * Computed once at class load from PGName, which works only because PGName is declared above;
     * later changes to PGName do not update this path.
     */
    public static final String preloadDownLoadZIPPath = preloadPath() + "DownLoadZIP";
    public static String Tag = "1";//发包类型，3为公正版本
    public static String ANDROID_ID = "";//手机识别码
    public static String KFUrlPath = "";//客服地址
    public static String H5DownLoadName = "";//H5子包名字
    public static String H5DownLoadPath = "";//H5子包地址
    public static String cdnURL = "";

    public static String BaseH5VersionStr = "";//更新资源日志字符串
    public static String BaseH5Version = "1.0.0";//H5资源版本
    public static String Devplatform = "Android";//设备类型

    public static Boolean USELocalResourcePlay=false;
    public static int Update = 0;//0=强制更新；1=选择更新；3=不用更新
    public static int H5HotBol = 1;

    public static String NetErr = "Net Error";
    public static String DownLoadErr = "download error";
    public static String ErrMsg = "Android err";//error log

    private static String TAG = "★★CONFIG★★";
    public static String NoApp = FacebookSdk.getApplicationContext().getString(R.string.language1019);

    public static String preloadPath() {
        // Yields the app's internal files directory, then the current PGName, then /publish/,
        // ending in a slash.
        return FacebookSdk.getApplicationContext().getFilesDir() + "/" + PGName + "/publish/";
    }

    public static String getFileDirByUrl(String url) {
        String dir = url.substring(0, url.lastIndexOf("/") + 1).replaceFirst("://", "/");
        dir = dir.replace(":", "#0A");
        return dir;
    }

    //获取版本号
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        // Stays empty when the package lookup fails, so callers get an empty string rather than
        // null.
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //自动转换 KB,MB,GB
    public static String getShowInfoType(long byteNum) {
        if (byteNum < 0) {
            byteNum = 0;
        }
        float floatNum = byteNum;
        // The .00 pattern always prints two decimals. Thresholds are strict, so exactly 1024 bytes
        // prints 1024B, while 1536 bytes prints 1.50KB.
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        if (floatNum > (1024 * 1024 * 1024)) {
            return decimalFormat.format(floatNum / (1024 * 1024 * 1024)) + "GB";
        } else if (floatNum > (1024 * 1024)) {
            return decimalFormat.format(floatNum / (1024 * 1024)) + "MB";
        } else if (floatNum > 1024) {
            return decimalFormat.format(floatNum / (1024)) + "KB";
        } else {
            return byteNum + "B";
        }
    }

    //发送埋点
    public static void SendPoint(final int type) {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Type goes in as a bare number, the rest as quoted strings, and mid is always
                    // empty; the JSON is appended unencoded as the req parameter.
                    String req = "{\"sid\":\"104\",\"channel\":\"" + FacebookSdk.getApplicationContext().getString(R.string.channel) + "\",\"version\":\"" + getVersionName(FacebookSdk.getApplicationContext()) + "\",\"h5_version\":\"" + BaseH5Version + "\",\"tag\":\"" + Tag + "\",\"imei\":\"" + ANDROID_ID + "\",\"mid\":\"\",\"type\":" + type + "}";
                    String path = PointURL + "?req=" + req + "&demo=" + demo + "&isb=99";

                    URL p = new URL(path);
                    Log.d("★★★★★", "SendPoint: " + p);
                    HttpURLConnection httpConn = (HttpURLConnection) p.openConnection();
                    httpConn.setDoOutput(true);//需要输出
                    httpConn.setRequestMethod("GET");
                    httpConn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // Opening the input stream is what sends the request; the response body is not
                    // read.
                    httpConn.getInputStream();
                    httpConn.disconnect();
                } catch (Exception ex) {
                    Log.e("★★★★★", "SendError: " + ex.toString());
                    ex.printStackTrace();
                }
            }
        };
        // Each call starts its own thread, keeping the request off the caller's thread, as Android
        // forbids network access on the main thread.
        new Thread(mRunnable).start();
    }
}
