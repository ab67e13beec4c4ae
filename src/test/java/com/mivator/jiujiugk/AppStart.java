package com.mivator.jiujiugk;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): boots the app in Robolectric against the API stand-in and prints
 * what each screen shows, following the screens that it opens.
 * System properties: activity (a class name; default: the manifest's launcher), extras
 * (key=value,... as strings), seed (the stand-in's seed JSON file), wait (ms per screen, 3000).
 * Surefire's default patterns skip this class; it runs only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String seed = System.getProperty("seed");
        AppHost host = new AppHost(seed == null ? null : new String(java.nio.file.Files.readAllBytes(new java.io.File(seed).toPath()), "UTF-8"));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("API stand-in: " + host.api.getBaseUrl());
        Intent intent = AppHost.launcherIntent();
        String activity = System.getProperty("activity");
        if (activity != null && !activity.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        }
        String extras = System.getProperty("extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        long wait = Long.parseLong(System.getProperty("wait", "3000"));
        Activity screen = host.start(intent);
        for (int hop = 0; hop < 5; hop++) {
            host.waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    return false;
                }
            }, wait);
            System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
            for (String text : AppHost.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            if (!screen.isFinishing()) {
                break;
            }
            screen = host.next();
        }
        host.stop();
    }
}
