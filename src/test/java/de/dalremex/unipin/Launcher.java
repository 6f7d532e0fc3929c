package de.dalremex.unipin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host, as a user's phone would: points the server setting
 * at the stand-in (system property unipin.server, default https://localhost) and trusts its
 * certificate, grants the manifest's permissions, creates the launcher activity, lets it run,
 * gives a SurfaceView its display surface as the phone's compositor does, presses the buttons
 * named in unipin.press (comma-separated texts, as a user taps them), writes target/screen.png
 * and prints the texts on screen, dialogs included. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer.trust();
        Application app = RuntimeEnvironment.getApplication();
        // the three settings as the settings screen composes them from the host (SettingsSaver)
        String host = android.net.Uri.parse(System.getProperty("unipin.server", "https://localhost")).getHost();
        app.getSharedPreferences("UNIPINprefs", 0).edit().putString("de.dalremex.unipin.ServerAddress", host)
                .putString("de.dalremex.unipin.HttpServerAddress", "https://" + host)
                .putString("de.dalremex.unipin.VideoServerAddress", "https://" + host + "/video.php").commit();
        app.onCreate(); // the app process reads the setting at its start
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        SurfaceView surfaceView = findSurfaceView(screen);
        Display display = null;
        if (surfaceView instanceof SurfaceHolder.Callback) {
            display = new Display(surfaceView.getWidth(), surfaceView.getHeight());
            ((SurfaceHolder.Callback) surfaceView).surfaceCreated(display);
            ((SurfaceHolder.Callback) surfaceView).surfaceChanged(display, PixelFormat.RGBA_8888, display.bitmap.getWidth(), display.bitmap.getHeight());
        }
        run();
        for (String text : System.getProperty("unipin.press", "").split(",")) {
            if (text.isEmpty()) continue;
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            String[] names = windows.getViewRootNames();
            for (int i = names.length - 1; i >= 0 && !press(windows.getRootView(names[i]), text); i--) ;
            run();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (display != null) { // the surface lies below the window, which shows it where the SurfaceView is
            int[] at = new int[2];
            surfaceView.getLocationInWindow(at);
            canvas.drawBitmap(display.bitmap, at[0], at[1], null);
            activity.getWindow().setBackgroundDrawable(null);
        }
        screen.draw(canvas);
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            System.out.println("--- window " + name);
            printTexts(windows.getRootView(name));
        }
    }

    private static void run() throws InterruptedException {
        for (int i = 0; i < Integer.getInteger("unipin.seconds", 5) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static boolean press(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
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
