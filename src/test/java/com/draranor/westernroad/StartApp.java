/*
 * A single test drives the app under Robolectric with the main looper paused, so nothing posted to
 * the UI thread runs until settle idles it. start writes the backend's base URL into the default
 * shared preferences before any activity exists, then passes the launcher activity to settle.
 * settle follows each started intent by building the target activity, and returns whichever
 * activity is current once things go quiet. show dumps one activity per call, using collect to
 * walk its view tree. The field shots numbers screenshots across both settle calls, so file names
 * sort in the order the screens appeared.
 */
package com.draranor.westernroad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.westernroad.Activities.SignIn;
import com.draranor.westernroad.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/*
 * Starts the app as a user would: the backend stand-in on this machine (port: -Dbackend.port, 8088 by
 * default), then the launcher activity that the manifest names, run until it settles. It prints each
 * activity shown with its visible texts and saves its screenshot under target/screens/. With
 * -Dsignin.user=... -Dsignin.password=... it then signs in on the sign-in screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Per test instance; show pre-increments it, so the first screenshot is named
     * 1-<SimpleName>.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // The data folder resolves against the working directory, so the test must run from the
        // project root; a non-numeric backend.port makes Integer.parseInt throw
        // NumberFormatException.
        BackendServer backend = BackendServer.start(Paths.get("stubs/backend/data"),
                Integer.parseInt(System.getProperty("backend.port", "8088")));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before the launcher activity is
        // created and can read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backend_url", backend.baseURL()).commit();
        // Only the component's class name is used below; it is loaded by name and cast to
        // Activity, so whichever activity the package manager resolves is the one started.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, resume and visible, and settle then runs queued work and
        // follows any activity this one starts.
        Activity shown = settle(Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get());
        String user = System.getProperty("signin.user");
        // Sign-in runs only when signin.user is set and the settled activity is a SignIn;
        // otherwise the backend is just stopped.
        if (user != null && shown instanceof SignIn) {
            ((TextView) shown.findViewById(R.id.useremail)).setText(user);
            ((TextView) shown.findViewById(R.id.password)).setText(System.getProperty("signin.password", ""));
            System.out.println("Signing in as " + user);
            // The click handler runs at once, but anything it posts or starts only happens once
            // settle idles the looper.
            shown.findViewById(R.id.signin).performClick();
            settle(shown);
        }
        backend.stop();
    }

    /* Runs the app until no activity starts and nothing changes for a while, showing each activity on the way. */
    private Activity settle(Activity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // quietSince resets only when an in-app activity is built, so the loop ends after 1500 ms
        // of wall-clock time without one; intents to other apps do not extend it.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            // Each pass moves the paused looper's clock 200 ms, running tasks due in that window;
            // for example, a 1000 ms delayed post needs five passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Takes one started intent per pass, so a burst of several is drained over successive
            // iterations.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component is implicit and meant for another app, so it is only
            // logged, never built.
            if (next != null && next.getComponent() == null) {
                System.out.println("Asked another app to " + next.getAction() + " " + (next.getData() == null ? "" : next.getData()));
            } else if (next != null) {
                // The outgoing activity is shown before being replaced, so every screen in the
                // chain gets a screenshot; it is not destroyed here.
                show(activity);
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            // quietSince is measured in real time, so the sleep gives real background threads time
            // to progress between looper passes.
            Thread.sleep(50);
        }
        // The activity current at quiet time is shown and returned; calling settle again on it
        // shows it a second time under a new number.
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        // Drawing the decor view captures the whole window, not only the content layout.
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Shown: " + activity.getClass().getName() + "\n  texts: " + texts);
        // The size comes from the last layout pass; with the w360dp-h640dp-xhdpi qualifiers a
        // full-screen window is 720 by 1280 pixels, and a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw real pixels instead of leaving the bitmap
        // blank.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the counter prefix keeps display order and stops a
        // repeated activity from overwriting its earlier shot, e.g. 1-SignIn.png then
        // 3-SignIn.png.
        File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view prunes its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText extend TextView, so their labels and typed text are collected too.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            // An empty EditText reports its hint in brackets, e.g. a blank field hinted Password
            // gives [Password], so empty form fields still show up.
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        // Children are visited in index order, so texts come out depth-first in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
