/*
 * Shows the H5 game in a WebView that loads DefConfig.LocalgameUrl, and answers each request from
 * a file under the preloadPath intent extra when that file exists, letting the WebView fetch the
 * rest. The file is preloadPath + DefConfig.getFileDirByUrl(url) + the URL's last segment.
 */
package com.branovex.FortuneCasino;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

//游戏页面：本地有的资源从preloadPath读取，其余走网络
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String preloadPath = getIntent().getStringExtra("preloadPath");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // E.g. ".../game/index.html?v=1#top" gives "index.html"; a URL ending in "/" gives
                // an empty name, which names a directory, so the network is used.
                String name = url.substring(url.lastIndexOf("/") + 1).replaceAll("[?#].*", "");
                File file = new File(preloadPath + DefConfig.getFileDirByUrl(url) + name);
                if (file.isFile()) {
                    try {
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
                        return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(file));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Null from super tells the WebView to load the URL itself.
                return super.shouldInterceptRequest(view, url);
            }
        });
        setContentView(webView);
        webView.loadUrl(DefConfig.LocalgameUrl);
    }
}
