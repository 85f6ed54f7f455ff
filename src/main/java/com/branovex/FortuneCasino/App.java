/*
 * Prepares process-wide SDKs before any activity starts: Facebook first, then a default Firebase
 * app built from fixed options when none exists yet.
 */
package com.branovex.FortuneCasino;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class App extends Application {
    /**
     * The launch test expects 1 once LaunchActivity has started.
     */
    public static int APP_STATUS = 0;//1=LaunchActivity已创建

    @Override
    public void onCreate() {
        super.onCreate();
        //DefConfig读取FacebookSdk.getApplicationContext()，须先初始化
        FacebookSdk.sdkInitialize(this);
        //占位配置，不是真实的项目和密钥
        if (FirebaseApp.getApps(this).isEmpty()) {
            // The emptiness check matters because initializeApp throws if a default app is already
            // registered.
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("A00000000000000000000000000000000000000")
                    .setProjectId("placeholder-project")
                    .setGcmSenderId("000000000000")
                    .build());
        }
    }
}
