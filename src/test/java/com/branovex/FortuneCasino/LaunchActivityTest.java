/*
 * Robolectric tests run LaunchActivity, WebViewActivity, CompressUpdate and DefConfig against a
 * GameServer that each test starts on a free local port. The http.proxyHost and proxyPort system
 * properties route every plain-HTTP request of the app there, whatever host it names. setUp also
 * deletes preloadPath, so each test starts with no local game. Work on background threads is
 * awaited with waitFor, which alternately runs due main-looper tasks and sleeps. onResume's
 * delayed work is reached by idling the looper 500 ms. Server requests are counted by the file
 * name they asked for.
 */
package com.branovex.FortuneCasino;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;

import com.branovex.FortuneCasino.HotUpdate.ZIPUpdate;

import com.jh.starcasino.CompressUpdate;
import com.livechatinc.inappchat.ChatWindowView;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * A relative path, resolved against the working directory, so the tests need to run from the
     * folder that holds stubs.
     */
    private static final File GAME = new File("stubs/server/game");

    private Application app;
    private GameServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Null means no maintenance message, so version checks answer normally.
        serve(null);
        LaunchActivity.deleteAllFilesOfDir(new File(DefConfig.preloadPath()));
    }

    @After
    public void tearDown() throws IOException {
        // Closing the socket ends the server thread's accept loop.
        server.close();
    }

    /** Starts the stand-in game server and points the app's requests at it. */
    private void serve(String maintenance) throws IOException {
        if (server != null) server.close();
        // Port 0 lets the system choose a free port, read back through port().
        server = new GameServer(0, GAME, maintenance);
        // HttpURLConnection honours these for http URLs, so each request, whatever its host,
        // reaches this server with an absolute target that the server strips.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** In the game server's place, answers the next request with a page that is not the server's JSON. */
    private void answerOnce(String page) throws IOException {
        // With the game server closed, only this one-shot socket can answer; tearDown closing the
        // old server again does no harm.
        server.close();
        ServerSocket other = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(other.getLocalPort()));
        new Thread(() -> {
            try (ServerSocket socket = other; Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                // Reads the request line and headers up to the blank line that ends them.
                while (!in.readLine().isEmpty()) {
                }
                // Content-Length counts characters, which equals the byte count only for ASCII
                // pages such as the one the test passes.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length() + "\r\nConnection: close\r\n\r\n" + page).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** Starts the app at its launcher activity, with these permissions granted, and lets onResume's 500 ms pass. */
    private ActivityController<LaunchActivity> launch(String... granted) {
        // Granted before setup, so checks made while the activity starts already see them.
        shadowOf(app).grantPermissions(granted);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    /** The permission dialog covers the screen and gives this answer; the screen then resumes and onResume's 500 ms pass. */
    private static void answerPermission(ActivityController<LaunchActivity> controller, int result) {
        controller.pause();
        controller.get().onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each, so roughly ten seconds plus task time, before
        // the final assertion fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int requests(String name) {
        // A synchronizedList must be locked by hand while streamed, as the server thread adds to
        // it concurrently.
        synchronized (server.requests) {
            // The trailing space keeps one name from matching another that only begins with it.
            return (int) server.requests.stream().filter(r -> r.startsWith(name + " ")).count();
        }
    }

    private static AlertDialog dialog() {
        // Null while no dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog and lets the click run. */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String localVersionFile() {
        // Mirrors the path of version.json inside the server's game folder, which the server
        // compares with the req's h5version.
        return DefConfig.preloadPath() + "http/egret/game/version.json";
    }

    /**
     * Without the storage permission no download runs, so the progress views stay hidden. The
     * device id is stored under "uuid" in the activity's preferences and copied to
     * DefConfig.ANDROID_ID.
     */
    @Test
    public void launchScreenShowsLayoutAndStoresDeviceId() {
        LaunchActivity activity = launch().get();

        assertEquals(1, App.APP_STATUS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Bar_Percentage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update2).getVisibility());
        assertFalse(((Button) activity.findViewById(R.id.button5)).getText().toString().isEmpty());
        assertFalse(((Button) activity.findViewById(R.id.button4)).getText().toString().isEmpty());
        String uuid = activity.getPreferences(Context.MODE_PRIVATE).getString("uuid", "");
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, DefConfig.ANDROID_ID);
        // Checks that the navigation bar is hidden through the system UI flags.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    /**
     * The clipboard is read again on each resume after the 500 ms delay. "12000=>x" sets Tag to
     * "0". "9999=>x", text without "=>" and a non-number before it each set Tag back to the
     * isgoogle string.
     */
    @Test
    public void clipboardSetsTheTag() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "12000=>x"));
        ActivityController<LaunchActivity> controller = launch();
        assertEquals("0", DefConfig.Tag);

        for (String other : new String[]{"9999=>x", "no arrow", "abc=>x"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", other));
            controller.pause().resume();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            // The clipboard text is the failure message, naming which case failed.
            assertEquals(other, app.getString(R.string.isgoogle), DefConfig.Tag);
        }
    }

    /**
     * A denied answer is acted on once: the same PermissionsRequest stays last, so nothing is
     * asked again. One dialog shows language1002, and its OK finishes the activity with no version
     * check.
     */
    @Test
    public void storagePermissionIsAskedOnceAndItsAnswerActedOnOnce() throws Exception {
        ActivityController<LaunchActivity> controller = launch();
        LaunchActivity activity = controller.get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        answerPermission(controller, PackageManager.PERMISSION_DENIED);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.language1002), message(dialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, requests("checkVersion.php"));

        // A new launch whose answer is granted goes on to exactly one version check.
        controller = launch();
        // Granted in the shadow app too, so permission checks made after the answer agree with it.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answerPermission(controller, PackageManager.PERMISSION_GRANTED);
        waitFor(controller.get()::isFinishing);
        assertEquals(1, requests("checkVersion.php"));
    }

    /**
     * Because the local version.json equals the server's, the server answers update 3 and the app
     * opens the game.
     */
    @Test
    public void sameVersionOpensTheGameFromLocalFiles() throws Exception {
        new File(localVersionFile()).getParentFile().mkdirs();
        Files.copy(new File(GAME, "http/egret/game/version.json").toPath(), new File(localVersionFile()).toPath());
        Files.copy(new File(GAME, "http/egret/game/index.html").toPath(), new File(DefConfig.preloadPath() + "http/egret/game/index.html").toPath());
        LaunchActivity activity = launch(WRITE_EXTERNAL_STORAGE).get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The first request is the check, whose req carries the app version and the h5version read
        // from the local file.
        assertTrue(server.requests.get(0).contains("\"version\":\"5.0.0\",\"h5version\":\"1.0.1\""));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        WebViewActivity game = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(DefConfig.LocalgameUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The query string is stripped, so the copied index.html is returned.
        WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, DefConfig.LocalgameUrl + "?v=1");
        assertEquals(new String(Files.readAllBytes(new File(GAME, "http/egret/game/index.html").toPath()), StandardCharsets.UTF_8),
                new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
        // No such file exists under preloadPath, so null lets the WebView use the network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://egret/game/missing.js"));
    }

    /**
     * With no local files the req's h5version is empty, so the server answers update 1. The app
     * then downloads game.zip, unzips it under preloadPath, removes the download folder and opens
     * the game.
     */
    @Test
    public void firstStartDownloadsAndUnzipsTheGame() throws Exception {
        LaunchActivity activity = launch(WRITE_EXTERNAL_STORAGE).get();

        waitFor(activity::isFinishing);
        assertEquals(1, requests("checkVersion.php"));
        assertTrue(server.requests.get(0).endsWith("\"h5version\":\"\"}"));
        assertTrue(new File(DefConfig.preloadPath() + "http/egret/game/index.html").isFile());
        assertFalse(new File(DefConfig.preloadDownLoadZIPPath).exists());
        assertTrue(ZIPUpdate.downOK);
        assertEquals(View.VISIBLE, activity.Bar_Percentage.getVisibility());
        // Full progress and equal labels show that the last chunk reached the total, as the server
        // sends Content-Length.
        assertEquals(100, activity.Bar_Percentage.getProgress());
        assertEquals(activity.Updatetext.getText(), activity.Updatetext2.getText());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The buriedpoint report with type 2 arrives asynchronously, so it is awaited.
        waitFor(() -> requests("buriedpoint.php") == 1);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("buriedpoint.php ") && r.contains("\"type\":2")));
    }

    /**
     * No permission is granted, so the launch starts nothing. The test starts the download itself,
     * for a name the local server answers with 404.
     */
    @Test
    public void failedDownloadShowsTips() throws Exception {
        LaunchActivity activity = launch().get();
        // Only the name of a host: the proxy settings send the request to the local server.
        DefConfig.H5DownLoadPath = "http://game-server.example/res/";
        DefConfig.H5DownLoadName = "missing.zip";
        CompressUpdate.StartZIPCheckVersion(activity);

        waitFor(() -> dialog() != null && message(dialog()).equals(DefConfig.DownLoadErr));
        // A failed download leaves downOK false and is reported to downloaderror.php once.
        assertFalse(ZIPUpdate.downOK);
        waitFor(() -> requests("downloaderror.php") == 1);
    }

    /**
     * A maintenance message makes the check answer code 0. The app shows the message as the tip
     * and reports it as ANDROID_ID, a colon and the message.
     */
    @Test
    public void serverMessageShowsTipsAndIsReported() throws Exception {
        serve("Server under maintenance");
        LaunchActivity activity = launch(WRITE_EXTERNAL_STORAGE).get();

        waitFor(() -> dialog() != null);
        assertEquals("Server under maintenance", message(dialog()));
        waitFor(() -> requests("downloaderror.php") == 1);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains(DefConfig.ANDROID_ID + ":Server under maintenance")));

        // The negative button closes the app.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // An HTML page in place of the server's JSON makes the next launch show the generic
        // language1002 tip.
        answerOnce("<html>Sign in to this network</html>");
        launch(WRITE_EXTERNAL_STORAGE);
        waitFor(() -> message(dialog()).equals(app.getString(R.string.language1002)));
    }

    /**
     * Without an active network the tip shows at once and no request is made. Once the network is
     * back, OK retries and one check runs.
     */
    @Test
    public void noNetworkShowsTipsWhoseOkRetries() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before OK is clicked.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LaunchActivity activity = launch(WRITE_EXTERNAL_STORAGE).get();

        assertEquals(app.getString(R.string.language1002), message(dialog()));
        assertEquals(0, requests("checkVersion.php"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertEquals(1, requests("checkVersion.php"));
    }

    /**
     * button5 attaches a ChatWindowView as the decor view's last child and shows it full height.
     * The chat page's file chooser goes out through startActivityForResult, and its result returns
     * to the page's callback.
     */
    @Test
    public void customerServiceOpensChatAndItsFilePicker() {
        LaunchActivity activity = launch().get();
        activity.findViewById(R.id.button5).performClick();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ChatWindowView chat = (ChatWindowView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, chat.getLayoutParams().height);

        WebView page = (WebView) chat.getChildAt(0);
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        // FileChooserParams is abstract, so the test supplies one whose createIntent gives a plain
        // GET_CONTENT request.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        Uri file = Uri.parse("content://files/1");
        // receiveResult calls the activity's onActivityResult, which has to forward to the chat
        // view for the callback to get the Uri.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        assertNotNull(picked[0]);
        assertEquals(file, picked[0][0]);
    }

    /**
     * The clear-cache button asks first. Its negative keeps the files; its positive deletes
     * preloadPath and runs a new check whose h5version is empty.
     */
    @Test
    public void clearCacheAsksThenDeletesAndChecksAgain() throws Exception {
        File cached = new File(localVersionFile());
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "{\"version\": \"1.0.1\"}".getBytes(StandardCharsets.UTF_8));
        LaunchActivity activity = launch().get();

        activity.findViewById(R.id.button4).performClick();
        assertEquals(app.getString(R.string.language1011), message(dialog()));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cached.exists());

        activity.findViewById(R.id.button4).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && cached.exists(); i++) {// up to the click alone: the check's answer must not yet run and refill the folder
            shadowOf(getMainLooper()).runOneTask();
        }
        // The preloadPath folder itself is gone, not only its files.
        assertFalse(new File(DefConfig.preloadPath()).exists());
        waitFor(activity::isFinishing);
        assertEquals(1, requests("checkVersion.php"));
        assertTrue(server.requests.get(0).endsWith("\"h5version\":\"\"}"));
    }

    /**
     * The first back press is not consumed; it shows the language1012 toast and leaves the
     * activity open.
     */
    @Test
    public void backKeyFirstPressAsksAgain() {
        LaunchActivity activity = launch().get();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.language1012), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * For sizes, negatives show "0B", 1024 stays in bytes, and 1536 becomes 1536 / 1024 = 1.50KB
     * with two decimals. For URL directories, the scheme becomes the first folder, and "host:8080"
     * keeps its port with the colon replaced as asserted.
     */
    @Test
    public void sizesAndUrlDirectories() {
        assertEquals("0B", DefConfig.getShowInfoType(-5));
        assertEquals("1024B", DefConfig.getShowInfoType(1024));
        assertEquals("1.50KB", DefConfig.getShowInfoType(1536));
        assertEquals("2.00MB", DefConfig.getShowInfoType(2L * 1024 * 1024));
        assertEquals("3.00GB", DefConfig.getShowInfoType(3L * 1024 * 1024 * 1024));
        assertEquals("http/egret/game/", DefConfig.getFileDirByUrl(DefConfig.LocalgameUrl));
        assertEquals("http/host#0A8080/js/", DefConfig.getFileDirByUrl("http://host:8080/js/main.js"));
    }
}
