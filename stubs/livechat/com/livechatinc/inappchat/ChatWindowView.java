// Stand-in for the LiveChat in-app chat library (com.livechatinc.inappchat), which no registry here
// serves: a full-screen chat window over the activity. It has no chat service behind it; its page
// shows the visitor and lets the visitor pick a file, and that file-picker request goes through the
// listener's onStartFilePickerActivity and comes back through onActivityResult.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.livechatinc.inappchat.models.NewMessageModel;

public class ChatWindowView extends FrameLayout {
    private static final int REQUEST_CODE_FILE_UPLOAD = 21354;

    private ChatWindowConfiguration config;
    private ChatWindowEventsListener listener;
    private ValueCallback<Uri[]> filePathCallback;

    public ChatWindowView(Context context) {
        super(context);
    }

    public static ChatWindowView createAndAttachChatWindowInstance(Activity activity) {
        ChatWindowView view = new ChatWindowView(activity);
        view.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setUpWindow(ChatWindowConfiguration config) {
        this.config = config;
    }

    public void setUpListener(ChatWindowEventsListener listener) {
        this.listener = listener;
    }

    public void initialize() {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                filePathCallback = callback;
                listener.onStartFilePickerActivity(params.createIntent(), REQUEST_CODE_FILE_UPLOAD);
                return true;
            }
        });
        // Builds a local page from visitorName alone. The library instead loads its chat service's
        // page, using the licence number and group that this stub's ChatWindowConfiguration drops.
        webView.loadData("<p>" + config.visitorName + "</p><input type=\"file\">", "text/html", "utf-8");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showChatWindow() {
        setVisibility(View.VISIBLE);
        listener.onChatWindowVisibilityChanged(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_UPLOAD && filePathCallback != null) {
            filePathCallback.onReceiveValue(data == null || data.getData() == null ? null : new Uri[]{data.getData()});
            filePathCallback = null;
        }
    }

    public interface ChatWindowEventsListener {
        void onChatWindowVisibilityChanged(boolean visible);

        void onNewMessage(NewMessageModel message, boolean windowVisible);

        void onStartFilePickerActivity(Intent intent, int requestCode);

        boolean onError(ChatWindowErrorType errorType, int errorCode, String errorDescription);

        boolean handleUri(Uri uri);
    }
}
