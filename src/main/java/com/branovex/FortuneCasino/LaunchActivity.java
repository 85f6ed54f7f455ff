/*
 * Runs the launch screen that decides whether to fetch a resource update or go straight into the
 * game. On the first resume, after a 500 ms delay, it copies a clipboard-derived value into
 * DefConfig.Tag and requests permissions on Android 6+. Run then checks connectivity and fetches
 * version JSON on a worker thread, which hands it to the main thread through
 * HANDLER_ServerJson_Launch. GetServerVersionInfo stores the reply in DefConfig and either starts
 * CompressUpdate's zip check or calls joinGame, which opens WebViewActivity and finishes. Every
 * failure posts an "Err" message to HANDLER_error, which reports it and offers a retry of Run.
 */
package com.branovex.FortuneCasino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.FortuneCasino.HotUpdate.ZIPUpdate;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jh.starcasino.CompressUpdate;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.livechatinc.inappchat.ChatWindowErrorType;
import com.livechatinc.inappchat.ChatWindowView;
import com.livechatinc.inappchat.models.NewMessageModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity implements ChatWindowView.ChatWindowEventsListener {

    /**
     * Time of the last back press, in milliseconds; exit compares against it to need two presses
     * within 1500 ms.
     */
    private long mExitTime = 0;
    /**
     * Static, so other classes can read it without an instance; set true at once in onResume, not
     * after the delayed task, and false in onPause.
     */
    public static boolean isForeground = false;

    //更新进度条
    public ProgressBar Bar_Percentage;

    public TextView Updatetext;
    public TextView Updatetext2;

    /**
     * Created during field initialisation on the main thread, so its delayed task in onResume runs
     * there too.
     */
    Handler handler = new Handler();

    /**
     * Written by Run on the main thread just before the worker thread starts, then read by
     * GetServerVersion on that worker.
     */
    private static String localapkversion = "";
    /**
     * All three are requested together, but onResume and onRequestPermissionsResult only look at
     * the first entry.
     */
    private static String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };

    /**
     * Created on the first chat click and reused afterwards; it stays null until then, which
     * onActivityResult checks.
     */
    private ChatWindowView fullScreenChatWindow;

    /**
     * Makes the permission request or version check start once per activity instance, even though
     * onResume runs on every return.
     */
    private boolean checkStarted = false;

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * For back, super.onKeyDown is not called, so the default back handling does not start from
     * here; exit decides instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: a press at t=0 shows the toast and sets mExitTime; a press at t=1200 ends the
        // process; a press at t=2000 instead shows the toast again and resets the timer.
        if ((System.currentTimeMillis() - mExitTime) > 1500) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.language1012), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
            finish();
            // finish alone would leave the process alive; System.exit also stops any worker
            // threads still downloading.
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs on every resume, so the tag follows the current clipboard even after the
                // check has started.
                DefConfig.Tag = GetCopyInfo();

                //权限请求或版本检查已开始过，之后的onResume不再重复
                if (checkStarted) {
                    return;
                }
                checkStarted = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only WRITE_EXTERNAL_STORAGE decides; if it is missing, Run waits for
                    // onRequestPermissionsResult with request code 1.
                    if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(permissions, 1);
                    } else {

                        //更新代码
                        Run();

                    }
                } else {
                    //更新代码
                    Run();
                }

            }
        }, 500);
        isForeground = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else in onCreate; the value is read elsewhere in the app.
        App.APP_STATUS = 1;

        setContentView(R.layout.activity_launch);
        // Done before the layout loads and other calls are made, so any hidden-API use after this
        // point finds the warning flag already set.
        closeAndroidPDialog();


        Bar_Percentage = findViewById(R.id.Bar_Percentage);
        // The progress bar and both texts start hidden at zero.
        Bar_Percentage.setVisibility(View.INVISIBLE);
        Bar_Percentage.setProgress(0);

        Updatetext = this.findViewById(R.id.update);
        Updatetext2 = this.findViewById(R.id.update2);

        Updatetext.setVisibility(View.INVISIBLE);
        Updatetext2.setVisibility(View.INVISIBLE);

        Button kfBtn = findViewById(R.id.button5);
        kfBtn.setOnClickListener(onClickkf);

        Button qlhcBtn = findViewById(R.id.button4);
        qlhcBtn.setOnClickListener(onClickqlhc);


        //获取打包配置信息
        DefConfig.PGName = getString(R.string.PackgeName);

        // Saved for SendError, which puts it in front of every error text it reports.
        DefConfig.ANDROID_ID = Imei.getDeviceId(this);

        //隐藏底部按钮栏
        this.hideBottomNav();

        // The returned task is not used; the call only starts the library's own instance ID fetch.
        FirebaseInstanceId.getInstance().getInstanceId();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // An empty builder enables no detections, so this replaces the whole VM policy with
            // one that checks nothing.
            StrictMode.setVmPolicy(builder.build());
        }


    }

    /**
     * Returns "0" only when the clipboard text has a number of at least 10000 before its first
     * "=>". Otherwise it returns the isgoogle string resource. Examples: "12345=>x" gives "0";
     * "42=>x" gives the resource; "ab=>x" fails in parseInt and gives the resource; an empty
     * clipboard makes getPrimaryClip return null, and the resulting exception also gives the
     * resource.
     */
    private String GetCopyInfo(){

        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = cmb.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            String str = item.getText().toString();

            if(str.indexOf("=>") != -1)
            {
                // The pattern matches a literal "=>", and index 0 is the text before its first
                // occurrence, untrimmed, so " 12345=>" fails to parse.
                String bol = str.split("\\=>")[0];

                if(Integer.parseInt(bol) >= 10000)
                {
                    return "0";
                }else {
                    return getString(R.string.isgoogle);
                }

            }else {
                return getString(R.string.isgoogle);
            }

        }catch (Exception e)
        {
            return getString(R.string.isgoogle);
        }

    }


    private  View.OnClickListener onClickkf = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             startFullScreenChat();
        }
    };

    /**
     * The chat library asks the activity to start the file picker; the result comes back through
     * onActivityResult.
     */
    @Override
    public void onStartFilePickerActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void startFullScreenChat() {
        // The configuration object is built on every click, but it is only applied when the window
        // is first created.
        ChatWindowConfiguration configuration = new ChatWindowConfiguration("YOUR_LIVECHAT_LICENSE",      "group_id",
                "Visitor name",                             "visitor@email.com", /* or null */ null);
        if (fullScreenChatWindow == null) {
            fullScreenChatWindow = ChatWindowView.createAndAttachChatWindowInstance(this);
            fullScreenChatWindow.setUpWindow(configuration);
            fullScreenChatWindow.setUpListener(this);
            fullScreenChatWindow.initialize();
        }
        fullScreenChatWindow.showChatWindow();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are passed to the chat window; cancelled picks reach only the
        // superclass.
        if (resultCode == RESULT_OK) {
            if (fullScreenChatWindow != null) {
                fullScreenChatWindow.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cache-clear button only asks for confirmation; the deletion happens in the dialog's
     * positive button.
     */
    private  View.OnClickListener onClickqlhc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Showqlhc(getApplicationContext().getString(R.string.language1011));
        }
    };


    private void Showqlhc(String message) {

        // Skips the dialog once the activity is finishing, because showing a window for a dying
        // activity fails.
        if (isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.language1005));
        builder.setMessage(message);
        builder.setPositiveButton(getApplicationContext().getString(R.string.language1006), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops any running zip download before its target directory is deleted under it.
                ZIPUpdate.StopDownLoad();
                onqlClick();
            }
        });
        builder.setNegativeButton(getApplicationContext().getString(R.string.language1007), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog made by create() is discarded; show() builds a second one from the same
        // builder, which keeps setCancelable(false), so back and outside taps cannot dismiss it.
        builder.setCancelable(false).create();
        builder.show();

    }


    /**
     * Deletes the whole preload directory recursively, then repeats the version request. With no
     * local version.json, the request then sends an empty h5version.
     */
    public void onqlClick() {

        String pathStr = DefConfig.preloadPath();

        File file = new File(pathStr);
        if (file.exists()) {
            deleteAllFilesOfDir(file);
        }

        //更新代码
        Run();
    }

    public void hideBottomNav() {
        View decorView = getWindow().getDecorView();
        // Clears all flags with 0 first, then applies the combined immersive flags; in sticky mode
        // a swipe shows the bars only for a while.
        int uiOptions = 0;
        decorView.setSystemUiVisibility(uiOptions);
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   //全屏
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        //隐藏导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //更新代码
                    Run();

                } else {
                    // Passing false makes the positive button close the activity instead of
                    // retrying, since Run is not attempted without storage access.
                    ShowTips(getApplicationContext().getString(R.string.language1002),false);
                }
                return;
        }
    }


    // 关闭Android P调用隐藏API时弹出的警告框
    private void closeAndroidPDialog(){
        // Applies to API levels above 27. It sets mHiddenApiWarningShown on the current
        // ActivityThread so the framework treats its hidden-API warning as already shown. The two
        // steps have separate try blocks, so a failure in the first does not skip the second.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            try {
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //解析服务器版本数据，决定更新资源还是直接进入游戏
    private void GetServerVersionInfo(String ServerJson) {
        try {
            JSONObject json = new JSONObject(ServerJson);
            // Only code 1 carries version data; any other code is read as an error whose text is
            // in data.content.
            if (json.getInt("code") == 1) {
                DefConfig.BaseH5Version = json.getJSONObject("data").getString("version");
                DefConfig.H5DownLoadPath = json.getJSONObject("data").getString("appresUrl");
                DefConfig.H5DownLoadName = json.getJSONObject("data").getString("zipname");
                DefConfig.cdnURL = json.getJSONObject("data").getString("cdn_url");
                DefConfig.Update = json.getJSONObject("data").getInt("update");
                // Example: version "1.2.3" becomes "123".
                DefConfig.BaseH5VersionStr = DefConfig.BaseH5Version.replaceAll("\\.", "");
                DefConfig.H5HotBol = json.getJSONObject("data").getInt("hot_update");
                // An update flag of 1 hands control to CompressUpdate; any other value plays the
                // local resources and enters the game.
                if (DefConfig.Update == 1) {
                    CompressUpdate.StartZIPCheckVersion(this);
                } else {
                    DefConfig.USELocalResourcePlay = true;
                    joinGame();
                }
            } else {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Err", json.getJSONObject("data").getString("content"));
                message.setData(bundle);
                HANDLER_error.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("Err", getApplicationContext().getString(R.string.language1002));
            message.setData(bundle);
            HANDLER_error.sendMessage(message);
        }
    }

    //检查网络后向服务器请求版本信息
    public void Run() {

        //检测网络是否可用标志
        if (LaunchActivity.isNetworkConnected(getBaseContext()) == false) {

            // When offline, any running download is stopped and the error dialog is shown; its
            // retry button calls Run again.
            ZIPUpdate.StopDownLoad();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("Err", getApplicationContext().getString(R.string.language1002));
            message.setData(bundle);
            HANDLER_error.sendMessage(message);
            return;
        }
        // Read on the main thread before the worker starts, so GetServerVersion only has to read
        // the static field.
        localapkversion = DefConfig.getVersionName(this);

        //开启子线程
        Runnable networkTask = new Runnable() {// 创建一个Runnable子线程
            @Override
            public void run() {

                Message msg = new Message();
                Bundle data = new Bundle();
                String ServerJson = "";
                try {
                    ServerJson = GetServerVersion();
                    data.putString("value", ServerJson);
                } catch (Exception e) {

                    // On any request failure the worker posts an error and returns, so
                    // HANDLER_ServerJson_Launch never sees an empty reply from this path.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("Err", getApplicationContext().getString(R.string.language1002));
                    message.setData(bundle);
                    HANDLER_error.sendMessage(message);

                    return;
                }

                msg.setData(data);
                HANDLER_ServerJson_Launch.sendMessage(msg);
            }
        };

        // A plain thread with no cancellation; its only way back to the UI is through the two
        // handlers.
        new Thread(networkTask).start();

    }

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * main thread's looper, and GetServerVersionInfo runs there.
     */
    private Handler HANDLER_ServerJson_Launch = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            Log.d(TAG, "开发：服务器版本数据:" + val);
            GetServerVersionInfo(val);
        }
    };


    /**
     * Returns the "version" value from the given JSON text. It returns "" when GetLocalVersion
     * returned its empty result, when the text is not JSON, or when the key is missing, so the
     * request then carries an empty h5version.
     */
    private static String GetLocalVersionInfo(String ServerJson) {

        if (ServerJson == "") return "";
        String strVersion = "";
        try {
            JSONObject test = new JSONObject(ServerJson);
            strVersion = test.getString("version");
        } catch (JSONException e) {
            strVersion = "";
        }
        return strVersion;

    }

    public static String GetLocalVersion() {

        // preloadPath() is concatenated directly, so it must end with a separator.
        String LocalVersionFilePath = DefConfig.preloadPath() + "http/egret/game/version.json";

        File txtfile = new File(LocalVersionFilePath);
        try {
            // Reads the file one char at a time as UTF-8; a missing or unreadable file gives ""
            // instead of an exception.
            Reader read = new InputStreamReader(new FileInputStream(txtfile), "utf-8");      //考虑到编码格式
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = read.read()) != -1) {
                sb.append((char) ch);
            }

            read.close();
            return sb.toString();

        } catch (IOException e) {
            return "";

        }
    }

    //服务器版本情况
    public String GetServerVersion() throws Exception {
        // Sends the release, the APK version name and the local H5 version inside the req query
        // parameter as JSON.
        URL url = new URL("http://game-api.example/game/hall/checkVersion.php?req={\"sid\":\"104\",\"release\":\"" + DefConfig.release + "\",\"version\":\"" + localapkversion + "\",\"h5version\":\"" + GetLocalVersionInfo(GetLocalVersion()) + "\"}&demo=" + DefConfig.demo);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        // A non-success HTTP status makes getInputStream throw, and the worker in Run turns that
        // into the error dialog. Each line is rejoined with "\n", so the body ends with a trailing
        // newline, which JSONObject accepts.
        BufferedReader buff = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = buff.readLine()) != null) {
            sb.append(line + "\n");
        }
        connection.disconnect();
        return sb.toString();
    }


    public static void SendError(String strErr) throws Exception {
        // The text goes into a static field, and the worker reads that field when it runs, not
        // when it was started.
        DefConfig.ErrMsg = DefConfig.ANDROID_ID + ":" + strErr;
        //开启子线程
        Runnable networkTask = new Runnable() {// 创建一个Runnable子线程
            @Override
            public void run() {
                try {
                    URL url = new URL("http://game-api.example/game/hall/downloaderror.php?req={\"sid\":\"104\",\"channel\":\"1002\",\"content\":\"" + DefConfig.ErrMsg + "\"}&demo=" + DefConfig.demo);
                    Log.d("★★★★★", "SendError: " + url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Opening the input stream is what sends the request; the reply body is never
                    // read, and failures are only logged.
                    connection.getInputStream();
                    connection.disconnect();

                } catch (Exception e) {
                    Log.e("★★★★★", "SendError catch:" + e.toString());
                    e.printStackTrace();
                }

            }
        };

        new Thread(networkTask).start();

    }

    //删除下载的压缩包后进入游戏页面
    public void joinGame() {

        // Removes the downloaded zip directory before leaving; the extracted preload directory is
        // kept and handed to WebViewActivity.
        String pathStr = DefConfig.preloadDownLoadZIPPath;
        File file = new File(pathStr);
        if (file.exists()) {
            deleteAllFilesOfDir(file);
        }

        Intent intent = new Intent(
                LaunchActivity.this,
                WebViewActivity.class);

        intent.putExtra("preloadPath",DefConfig.preloadPath());

        startActivity(intent);
        overridePendingTransition(0, 0);//关掉系统的切换动画，让页面间切换无动画化
        // Finishing here means back from the game does not return to the launch screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String TAG = "★★★★★";

    /**
     * With bol true the positive button retries Run; with false it closes the activity. The
     * negative button always closes it. Any download is stopped first, so a retry starts clean.
     */
    private void ShowTips(String message,boolean bol) {

        if (isFinishing())
            return;
        ZIPUpdate.StopDownLoad();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.language1008));
        builder.setMessage(message);
        builder.setPositiveButton(getApplicationContext().getString(R.string.language1006), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(bol) {
                    Run();
                }else {
                    finish();
                }
            }
        });
        builder.setNegativeButton(getApplicationContext().getString(R.string.language1007), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false).create();
        builder.show();

    }


    /**
     * Any thread may post here, and handling happens on the main thread. Reporting errors from
     * SendError are ignored, so the dialog always appears.
     */
    public Handler HANDLER_error = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("Err");

            //发送ERR
            try {
                SendError(val);
            } catch (Exception e) {
            }

            ShowTips(val,true);
        }
    };

    /**
     * Deletes a file, or a directory tree depth first. Example: for dir/{a.txt, sub/b.txt} it
     * removes a.txt, then b.txt, then sub, then dir.
     */
    public static void deleteAllFilesOfDir(File path) {
        if (null == path)
            return;
        if (!path.exists())
            return;
        if (path.isFile()) { //可以删除只读文件
            boolean result = path.delete();
            int tryCount = 0;
            // A failed file delete is retried up to 10 more times, each time after asking for
            // garbage collection.
            while (!result && tryCount++ < 10) {
                System.gc(); // 回收
                result = path.delete();
            }
        }

        // listFiles returns null for a plain file, so a file skips the loop and only gets the
        // final delete, which does nothing if it is already gone.
        File[] files = path.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                deleteAllFilesOfDir(files[i]);
            }
        }
        path.delete();
    }

    public void unzip(File zipFile, String targetDir) {

        // Any failure here, including a missing zip file, leaves the zip in place, sets
        // ZIPUpdate.downOK to false and shows the retry dialog.
        try {
            int BUFFER = 4096; //这里缓冲区我们使用4KB，
            String strEntry; //保存每个zip的条目名称

            BufferedOutputStream dest = null; //缓冲输出流
            FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(fis));
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];
                strEntry = entry.getName();

                // 跳过试图写到目标目录之外的条目
                if (strEntry.contains("../") || strEntry.contains("..\\")) {
                    continue;
                }

                // targetDir is concatenated directly, so it must end with a separator.
                File entryFile = new File(targetDir + strEntry);


                // Names ending in "/" are directory entries; for files, the parent directory is
                // created first, since entries may arrive before their folders.
                if (strEntry.endsWith("/")) {

                    entryFile.mkdirs();
                } else {
                    File dir = new File(entryFile.getParent());

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }


                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos,
                            BUFFER);
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }
            zis.close();
        } catch (Exception e) {

            ZIPUpdate.downOK = false;
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("Err", getApplicationContext().getString(R.string.language1002));
            message.setData(bundle);
            HANDLER_error.sendMessage(message);
            return;
        }


        // The zip is deleted only after every entry is extracted.
        zipFile.delete();

        // runOnUiThread runs joinGame on the main thread whichever thread called unzip;
        // SendPoint(2) is sent just before it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefConfig.SendPoint(2);
                joinGame();

            }
        });

    }

    //获取剪切板内容
    public String getSysClipboardText() {
        // Returns "" for an empty clipboard. Any other failure, such as an item with no text, is
        // caught and also returns "".
        String ret = "";
        try {
            ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipBoard.getPrimaryClip();
            if (clipData == null) {
                return "";
            }
            ClipData.Item item = clipData.getItemAt(0);
            ret = item.getText().toString();
        } catch (Exception e) {

        }

        return ret;
    }

    //检测网络状态
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        // A null context gives false.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //Android 6.0起改用getActiveNetwork获取网络
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }

            } else {

                Network network = manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        }
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        }
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return true;
                        }
                    }
                }

            }

        }
        return false;
    }


    /**
     * The chat window's visibility changes are not acted on.
     */
    @Override
    public void onChatWindowVisibilityChanged(boolean visible) {

    }

    @Override
    public boolean handleUri(Uri uri) {
        return false;
    }

    // Chat Window Events Listener
    @Override
    public void onNewMessage(NewMessageModel message, boolean windowVisible) {

    }

    /**
     * Returns true for every chat error, without logging it or showing anything.
     */
    @Override
    public boolean onError(ChatWindowErrorType errorType, int errorCode, String errorDescription) {
        return true;
    }
}
