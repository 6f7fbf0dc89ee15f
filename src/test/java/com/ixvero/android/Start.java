package com.ixvero.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvero.android.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (not a test: the default run skips it): the launcher opens the app, the
 * stand-in's user (demo@example.com) signs in, and the five top-menu buttons are tapped in turn.
 * Each page's visible texts are printed and its picture is saved under the build folder's start/,
 * where Robolectric can draw on this machine.
 * Run: mvn -B -q test -Dtest=Start -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(Start.Runner.class)
public class Start {
    @Rule public AppRun run = new AppRun();

    @Test
    public void start() throws Exception {
        MainActivity main = run.launch();
        AppRun.logIn();
        View root = main.getWindow().getDecorView();
        File dir = new File(System.getProperty("build.dir", "target"), "start");
        dir.mkdirs();
        String[] pages = {"Home", "Search", "Feed", "Favourites", "Settings"};
        int[] buttons = {R.id.top_menu_logo_button, R.id.topMenu_search_button, R.id.topMenu_feed_button,
                R.id.topMenu_favourites_button, R.id.topMenu_settings_button};
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < pages.length; i++) {
            main.findViewById(buttons[i]).performClick();
            List<String> shown = settle(root, frame);
            System.out.println("=== " + pages[i] + " ===");
            for (String text : shown) System.out.println("  " + text);
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                System.out.println("  (no picture: Robolectric's native graphics don't run on this machine)");
                continue;
            }
            File png = new File(dir, (i + 1) + "-" + pages[i] + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png.getAbsolutePath());
        }
    }

    /**
     * Runs the main looper, its clock on with the real one, and draws the frames (which move the
     * pager's scroll) until the shown texts stay the same for two seconds (at most 30).
     */
    private static List<String> settle(View root, Bitmap frame) throws InterruptedException {
        List<String> last = shown(root);
        long end = System.currentTimeMillis() + 30000, still = System.currentTimeMillis();
        while (System.currentTimeMillis() - still < 2000 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            frame.eraseColor(0);
            root.draw(new Canvas(frame));
            Thread.sleep(50);
            List<String> now = shown(root);
            if (!now.equals(last)) {
                last = now;
                still = System.currentTimeMillis();
            }
        }
        return last;
    }

    /** The texts of the views that are shown (visible up the tree) and on the screen. */
    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Robolectric with its native graphics where they run on this machine, so that pages can be drawn. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> type) throws InitializationError {
            super(type, defaultInjector().bind(Properties.class, properties()).build());
        }

        private static Properties properties() {
            Properties properties = new Properties();
            properties.putAll(System.getProperties());
            String os = System.getProperty("os.name").toLowerCase().replaceAll("^(mac|windows).*", "$1");
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            if (Runner.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null) {
                properties.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return properties;
        }
    }
}
