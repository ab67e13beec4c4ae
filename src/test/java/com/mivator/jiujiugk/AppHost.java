package com.mivator.jiujiugk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric the way Android does: the API stand-in on loopback, its address
 * saved under shared_domain_name, the manifest's launcher activity started, and each activity
 * that a screen starts brought up in turn.
 */
public class AppHost {

    public final ApiStandIn api;
    public Activity current;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppHost(String seedJson) throws IOException {
        String seedPath = null;
        if (seedJson != null) {
            File seed = File.createTempFile("seed", ".json");
            seed.deleteOnExit();
            FileWriter writer = new FileWriter(seed);
            writer.write(seedJson);
            writer.close();
            seedPath = seed.getPath();
        }
        api = ApiStandIn.start(0, seedPath);
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.getSP(context).edit()
                .putString(context.getString(R.string.shared_domain_name), api.getBaseUrl())
                // the "其他视频" list and the order page's clock, on the stand-in too
                .putString("shared_video_other_url", api.getBaseUrl() + "/index.php?r=polyv/videolist")
                .putString("shared_time_url", api.getBaseUrl()).commit();
        // What the start does with that preference, for tests that open a screen directly.
        CommonField.BaseDomainName = api.getBaseUrl();
        RunningTasks.report(context, RunningTasks.HOME);
        ((Application) context).registerActivityLifecycleCallbacks(new RunningTasks());
        // Android keeps the connectivity state as a sticky broadcast, which a receiver registered
        // for it hears at once; Robolectric has none until one is sent.
        context.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * As Android does, the activity manager reports the app's task, topped by its screen in front,
     * while one is in front, and the home screen's task while none is (Robolectric reports none).
     */
    private static class RunningTasks implements Application.ActivityLifecycleCallbacks {
        static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

        static void report(Context context, ComponentName top) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = top;
            task.topActivity = top;
            shadowOf((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
        }

        @Override
        public void onActivityResumed(Activity activity) {
            report(activity, activity.getComponentName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            report(activity, HOME);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        return intent.setClassName(context, found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (controller.get().isFinishing()) {
            // as on a device, an activity that finishes in onCreate is destroyed without starting
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        controllers.add(controller);
        current = controller.get();
        idle();
        return current;
    }

    /** Brings up the activity that the current one started last; fails when it started none. */
    public Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(current).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(current.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** Idles the main looper until the condition holds (answers arrive from other threads). */
    public boolean waitFor(Condition condition, long millis) {
        // A slow or busy machine gets at least 20 s: no test waits for something not to happen.
        long end = System.currentTimeMillis() + Math.max(millis, 20000);
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.holds()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Waits until the activity shows all the texts; fails saying what it shows. */
    public void waitForTexts(final Activity activity, final String... texts) {
        boolean shown = waitFor(new Condition() {
            @Override
            public boolean holds() {
                return visibleTexts(activity).containsAll(Arrays.asList(texts));
            }
        }, 0);
        if (!shown) {
            throw new AssertionError("not shown: " + Arrays.toString(texts) + " in " + visibleTexts(activity));
        }
    }

    /** Waits until the activity's view with the id shows the text; fails saying what it shows. */
    public void waitForText(final Activity activity, final int id, final String text) {
        boolean shown = waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        }, 0);
        if (!shown) {
            throw new AssertionError("not shown: " + text + " (shows: " + ((TextView) activity.findViewById(id)).getText() + ")");
        }
    }

    /** Waits until the latest toast says the text; fails saying the latest one. */
    public void waitForToast(final String text) {
        boolean toasted = waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 0);
        if (!toasted) {
            throw new AssertionError("no toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** Taps the view as a user does: it must be shown, laid out with a size. */
    public void tap(View view) {
        idle();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("can't be tapped: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
        view.performClick();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the address answers (an error for any status but 200). */
    public static byte[] fetch(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    public static String fetchText(String url) throws IOException {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    /** The newest confirmation code that the stand-in sent to this mobile. */
    public String codeFor(String mobile) {
        String code = null;
        Pattern pattern = Pattern.compile("confirmation for " + mobile + ": (\\d+)");
        for (String line : api.log()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    /** Lets the main looper run for the given time. */
    public void pause(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until no request is on its way, and lets the answers land. */
    public void settle() {
        final okhttp3.Dispatcher dispatcher = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // okhttp (the current screens) and the shared pool (the older screens' requests)
                java.util.concurrent.ThreadPoolExecutor pool =
                        (java.util.concurrent.ThreadPoolExecutor) com.mivator.jiujiugk.common.ThreadHelper.getThreadPool();
                return dispatcher.runningCallsCount() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        }, 5000);
        idle();
    }

    public void stop() {
        // Answers still on their way land now, while their screens are alive, not in the next test.
        settle();
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        api.stop();
    }

    /** The texts that the activity's visible views show, in tree order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public interface Condition {
        boolean holds();
    }
}
