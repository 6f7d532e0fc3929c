/*
 * Launches the app in Robolectric the way a phone would, drives it without a screen, and dumps
 * what ends up visible. start() writes the preferences, permissions and connectivity state before
 * the launcher activity is created, because the app reads them while it starts. It then alternates
 * between run() and press(): run() advances the main looper and lets runServices() create, command
 * and destroy the services the app asked for, and press() taps a button by its text. The static
 * services map and startId keep service state across every run() call. findSurfaceView and
 * printTexts walk the view tree to find the drawing surface and to produce the final text dump.
 */
package de.dalremex.unipin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import de.dalremex.unipin.GUI.Display;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host, as a user's phone would: points the server setting
 * at the stand-in (system property unipin.server, default https://localhost) and trusts its
 * certificate, grants the manifest's permissions, puts the phone on a connected WiFi network,
 * creates the launcher activity, lets it run while it runs the services that the app starts,
 * gives a SurfaceView its display surface as the phone's compositor does, presses the buttons
 * named in unipin.press (comma-separated texts, as a user taps them), writes target/screen.png
 * and prints the texts on screen, dialogs included. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** the services that the app started and has not stopped, one instance per class */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start id passed to each onStartCommand. It is only ever incremented, so the first command
     * gets 1 and every later command gets a higher number than the one before.
     */
    private static int startId;

    @Test
    public void start() throws Exception {
        // Runs before the application starts, so the app's first HTTPS requests already accept the
        // server's certificate.
        StandInServer.trust();
        Application app = RuntimeEnvironment.getApplication();
        // the three settings as the settings screen composes them from the host (SettingsSaver)
        String host = android.net.Uri.parse(System.getProperty("unipin.server", "https://localhost")).getHost();
        // commit() writes synchronously, unlike apply(), so all three values are stored before
        // onCreate reads them on the next line.
        app.getSharedPreferences("UNIPINprefs", 0).edit().putString("de.dalremex.unipin.ServerAddress", host)
                .putString("de.dalremex.unipin.HttpServerAddress", "https://" + host)
                .putString("de.dalremex.unipin.VideoServerAddress", "https://" + host + "/video.php").commit();
        app.onCreate(); // the app process reads the setting at its start
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so the app's runtime permission checks
        // pass and no request dialogs appear.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // on campus the phone is on WiFi; Android's connectivity broadcast is sticky, each receiver gets it as it registers
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sent only after the active network is set, so a receiver that queries
        // ConnectivityManager when the broadcast arrives sees the connected WiFi.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>()); // no access point in range
        // The launcher activity is not named here. It is resolved from the manifest's launch
        // intent, and its class is then loaded reflectively from the component name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // view tree is laid out and has sizes before the SurfaceView is looked up.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        SurfaceView surfaceView = findSurfaceView(screen);
        Display display = null;
        // instanceof is false for null, so a screen without a SurfaceView leaves display null.
        // That skips both the surface calls and the compositing step further down. surfaceCreated
        // comes before surfaceChanged, the same order in which Android reports a new surface.
        if (surfaceView instanceof SurfaceHolder.Callback) {
            display = new Display(surfaceView.getWidth(), surfaceView.getHeight());
            ((SurfaceHolder.Callback) surfaceView).surfaceCreated(display);
            ((SurfaceHolder.Callback) surfaceView).surfaceChanged(display, PixelFormat.RGBA_8888, display.bitmap.getWidth(), display.bitmap.getHeight());
        }
        // Lets the app run for unipin.seconds before the first press, so its startup work and
        // services have time to act.
        run();
        // Splitting an empty property gives one empty string, which the isEmpty check skips, so an
        // absent property means no presses. The same check also skips empty entries such as those
        // left by doubled commas.
        for (String text : System.getProperty("unipin.press", "").split(",")) {
            if (text.isEmpty()) continue;
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            String[] names = windows.getViewRootNames();
            // Windows are tried from the last root name to the first, so a window added later,
            // such as a dialog, is searched before the activity beneath it. The empty loop stops
            // at the first window where press returns true. A text found in no window is skipped
            // without an error.
            for (int i = names.length - 1; i >= 0 && !press(windows.getRootView(names[i]), text); i--) ;
            // A full run() follows each press, so the click's effects settle before the next text
            // is searched for.
            run();
        }
        // Math.max(1, …) keeps createBitmap from rejecting a zero width or height when the decor
        // view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (display != null) { // the surface lies below the window, which shows it where the SurfaceView is
            int[] at = new int[2];
            surfaceView.getLocationInWindow(at);
            canvas.drawBitmap(display.bitmap, at[0], at[1], null);
            // The window background is removed only after the surface bitmap is painted. Otherwise
            // screen.draw would paint the opaque background over it.
            activity.getWindow().setBackgroundDrawable(null);
        }
        screen.draw(canvas);
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Every window root is printed, not just the activity's, so dialogs and popups also
        // appear, each under a header with its window name.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            System.out.println("--- window " + name);
            printTexts(windows.getRootView(name));
        }
    }

    /**
     * Each of unipin.seconds × 10 rounds advances the main looper clock by 100 ms, handles queued
     * service starts and stops, then sleeps 100 ms of real time so work on other threads can
     * progress. With the default of 5 this gives 50 rounds, about 5 s of simulated time and 5 s of
     * wall time.
     */
    private static void run() throws Exception {
        for (int i = 0; i < Integer.getInteger("unipin.seconds", 5) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            Thread.sleep(100);
        }
    }

    /** Android's part for services: creates each that the app starts, hands it each command, destroys it when stopped. */
    private static void runServices() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // There is one controller per class name. A second start of a running service reuses
            // its instance and only delivers another command.
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            // withIntent gives the service the intent of this particular start, so each command
            // arrives with its own extras.
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
        List<String> stopped = new ArrayList<>();
        // Stops come from two sources: stopService calls queued in the shadow application, and
        // services that stopped themselves, which the shadow reports through isStoppedBySelf.
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) stopped.add(intent.getComponent().getClassName());
        services.forEach((name, service) -> { if (shadowOf(service.get()).isStoppedBySelf()) stopped.add(name); });
        // Names are collected first and removed afterwards, because removing entries inside
        // forEach would fail. The containsKey check skips stops for services that were never
        // created, and a name listed twice is destroyed only once.
        for (String name : stopped) if (services.containsKey(name)) services.remove(name).destroy();
    }

    /**
     * Depth-first search for the first visible Button whose text equals the given one; an
     * invisible view hides its whole subtree. The result is that of performClick, so a button with
     * no click listener counts as not pressed, and the search continues with its siblings and the
     * remaining windows.
     */
    private static boolean press(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the String with the CharSequence that getText returns, which may
        // be a Spannable rather than a String.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            System.out.println("--- press " + text);
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (press(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Returns the first SurfaceView in depth-first child order, or null if there is none. Only
     * that one receives a display surface.
     */
    private static SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurfaceView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Prints the non-empty text of each visible TextView in depth-first order. Buttons and edit
     * fields are TextViews too, so their labels and contents appear as well, while anything under
     * a view that is not visible is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
