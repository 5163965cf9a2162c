/*
 * Robolectric test helper that starts the app from its launch intent, passes the splash screen,
 * and opens the activity it leads to. It also reads back what screens display and what the content
 * server returns. launch goes through start, which builds and sets up an activity, then through
 * follow, which runs the looper past the splash timer and starts the recorded next intent. On a
 * cold start, AsyncTask work queued while the app is being created is held and only released once
 * the first activity is set up.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obralix.ringtone.forphone.model.Ringtone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: starts the app the way a launcher does and reads what a screen shows.
 */
final class AppHost {
    /** The local content server's address, from the app's request settings. */
    static final String SERVER = serverAddress();

    /** The AsyncTask work of an app that a cold start is creating, held until its first activity is created. */
    private static List<Runnable> heldTasks;

    private AppHost() {
    }

    /**
     * Starts the launcher activity from the manifest's launch intent, runs the main looper until
     * it has handed over to the next activity, and starts that one.
     */
    static Activity launch() {
        // Checked before getApplication, because that call can create the app, and after that the
        // cold check no longer matches.
        holdTasksIfCold();
        Context context = RuntimeEnvironment.getApplication();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(start(launchIntent));
    }

    static Activity start(Intent intent) {
        holdTasksIfCold();
        try {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible before
            // returning it.
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // Runs after setup, so the held tasks start only once an activity exists; on a warm
            // start heldTasks is null and nothing happens.
            releaseTasks();
            idle(Duration.ofMillis(200));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With the app not created yet (a test with lazy application loading), the first activity start
     * creates it in a new process, as on a phone: the collections and origin storage that an earlier
     * test in this JVM loaded are gone. There that activity is created before any server answer
     * arrives, so the background work the app's onCreate starts is held until then.
     */
    private static void holdTasksIfCold() {
        if (RuntimeEnvironment.application == null) {
            // The field names must match the app's static fields exactly, or the reflection call
            // throws.
            ReflectionHelpers.setStaticField(RingtoneService.class, "collections", new ArrayList<>());
            ReflectionHelpers.setStaticField(OriginStorageManager.class, "instance", null);
            heldTasks = new ArrayList<>();
            // From here on, every AsyncTask execute only adds its runnable to heldTasks instead of
            // running it.
            ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        }
    }

    private static void releaseTasks() {
        if (heldTasks != null) {
            // The override is cleared first, so tasks that the released work starts go to the
            // normal executor.
            ShadowPausedAsyncTask.overrideExecutor(null);
            // Held runnables run on real pool threads, in the order they were queued.
            heldTasks.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            heldTasks = null;
        }
    }

    /**
     * Runs the main looper past the splash screen's timer and starts the activity it asked for.
     */
    static Activity follow(Activity from) {
        // 1500 ms of looper time has to exceed the splash timer's delay, or no next intent is
        // recorded and the check below throws.
        idle(Duration.ofMillis(1500));
        // getNextStartedActivity removes the intent it returns, so calling it again yields the
        // following intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        return start(next);
    }

    private static String serverAddress() {
        Properties settings = new Properties();
        // The path is relative to the working directory, so tests must run from the module root.
        try (FileReader reader = new FileReader("src/main/res/raw/request_config.properties")) {
            settings.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Removes every occurrence of /ringtonegz/ from the domain value; a missing domain key
        // causes a NullPointerException here.
        return settings.getProperty("domain").replace("/ringtonegz/", "");
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Lets background work (the app's tasks talking to the content server) run in real time while
     * the main looper is run on, until the condition holds; fails after ten seconds.
     */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock, while idle only advances the looper's scheduler time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A 50 ms real sleep gives background threads time to deliver, and 300 ms of
                // looper time then runs the callbacks and timers they posted.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(Duration.ofMillis(300));
        }
    }

    /**
     * The texts of the visible TextViews (buttons included), in layout order.
     */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text that is empty or only whitespace is left out, and kept text is trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Lays the view out tall enough for every row of a list.
     */
    static <T extends View> T laidOut(T view) {
        // An exact 480 x 20000 px size makes a list build rows for every item that fits within
        // 20000 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
        return view;
    }

    static List<String> names(List<Ringtone> ringtones) {
        List<String> names = new ArrayList<>();
        for (Ringtone ringtone : ringtones) {
            names.add(ringtone.getName());
        }
        return names;
    }

    /**
     * The names of the items of a JSON array the content server answered.
     */
    static List<String> names(JsonElement items) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : items.getAsJsonArray()) {
            // Each item must be an object with a string name field, or Gson throws.
            names.add(item.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    static JsonElement fetch(String url) {
        // Reads the whole response as UTF-8 and parses a single JSON value; any failure, including
        // a network error, is rethrown as IllegalStateException.
        try (InputStreamReader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
