/*
 * Shows the LaunchActivity's progress bar and both size labels, then starts ZIPUpdate fetching
 * DefConfig.H5DownLoadPath + H5DownLoadName into a same-named file under
 * DefConfig.preloadDownLoadZIPPath.
 */
package com.jh.starcasino;

import android.view.View;

import com.branovex.FortuneCasino.DefConfig;
import com.branovex.FortuneCasino.LaunchActivity;
import com.branovex.FortuneCasino.HotUpdate.ZIPUpdate;

import java.io.File;

//热更新：显示进度条，下载H5子包
public class CompressUpdate {

    public static void StartZIPCheckVersion(LaunchActivity activity) {
        activity.Bar_Percentage.setVisibility(View.VISIBLE);
        activity.Updatetext.setVisibility(View.VISIBLE);
        activity.Updatetext2.setVisibility(View.VISIBLE);

        // Plain concatenation: the path needs its trailing slash.
        ZIPUpdate.StartDownLoad(activity, DefConfig.H5DownLoadPath + DefConfig.H5DownLoadName,
                new File(DefConfig.preloadDownLoadZIPPath, DefConfig.H5DownLoadName));
    }
}
