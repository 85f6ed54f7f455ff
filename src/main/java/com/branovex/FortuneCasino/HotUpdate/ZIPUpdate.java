/*
 * Downloads one zip over HTTP on a new thread, posts byte counts and a percentage to the
 * LaunchActivity's views on the UI thread, and then calls activity.unzip into
 * DefConfig.preloadPath(). The static connection field names the single current download.
 * StopDownLoad disconnects and clears it, and the copy loop and the finish step both check, under
 * the class lock, that their connection is still current. So a download stopped while it reads
 * neither sets downOK, unzips, nor reports. Other failures, including a non-200 status, post
 * DefConfig.DownLoadErr under key "Err" to activity.HANDLER_error.
 */
package com.branovex.FortuneCasino.HotUpdate;

import android.os.Bundle;
import android.os.Message;

import com.branovex.FortuneCasino.DefConfig;
import com.branovex.FortuneCasino.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载H5子包，完成后交给LaunchActivity.unzip
public class ZIPUpdate {
    public static boolean downOK = false;//子包是否下载完成

    private static HttpURLConnection connection;//正在进行的下载，没有则为null

    /**
     * Stopping first means an older thread's next Running check fails, so only the new thread can
     * finish.
     */
    public static void StartDownLoad(final LaunchActivity activity, final String url, final File zipFile) {
        StopDownLoad();
        downOK = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownLoad(activity, url, zipFile);
            }
        }).start();
    }

    //停止下载：断开连接，下载线程随即退出
    public static synchronized void StopDownLoad() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Identity check: false once StopDownLoad has cleared the field or a later download has
     * replaced it.
     */
    private static synchronized boolean Running(HttpURLConnection conn) {
        return connection == conn;
    }

    private static void DownLoad(final LaunchActivity activity, String url, File zipFile) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            synchronized (ZIPUpdate.class) {
                connection = conn;
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            final long total = conn.getContentLengthLong();
            zipFile.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(zipFile);
            byte[] buffer = new byte[4096];
            long done = 0;
            int count;
            try {
                // Running is checked after the read, so a chunk read after a stop is dropped
                // rather than written.
                while ((count = in.read(buffer)) != -1 && Running(conn)) {
                    out.write(buffer, 0, count);
                    done += count;
                    final long size = done;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (total > 0) {
                                // Multiplied before dividing so small fractions survive: 1536 of
                                // 3072 bytes gives 153600 / 3072 = 50.
                                activity.Bar_Percentage.setProgress((int) (size * 100 / total));
                            }
                            activity.Updatetext.setText(DefConfig.getShowInfoType(size));
                            activity.Updatetext2.setText(DefConfig.getShowInfoType(total));
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            // Uses the same lock as StopDownLoad, so a stop racing the loop's end wins and no
            // unzip follows.
            synchronized (ZIPUpdate.class) {
                if (connection != conn) {
                    return;
                }
                connection = null;
                downOK = true;
            }
            activity.unzip(zipFile, DefConfig.preloadPath());
        } catch (IOException e) {
            // A disconnect makes reads throw; a cleared connection shows the error came from a
            // stop, not from the network.
            if (conn != null && !Running(conn)) {
                return;//已被StopDownLoad停止
            }
            //ShowTips会调用StopDownLoad
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("Err", DefConfig.DownLoadErr);
            message.setData(bundle);
            activity.HANDLER_error.sendMessage(message);
        }
    }
}
