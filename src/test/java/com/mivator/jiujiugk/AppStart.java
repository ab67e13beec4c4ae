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
 * (key=value,... as strings), seed (the stand-in's seed JSON file), wait (ms per screen, 3000),
 * im_user (a user that the IM UI's SDK stand-in signs in first).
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
        String imUser = System.getProperty("im_user");
        if (imUser != null && !imUser.isEmpty()) {
            // The IM UI beside the app: sign this user in on the IM SDK stand-in first.
            com.lanlevio.im_UIdemo.UCS_IMUIManager.connect(com.welrato.UCSManager.issueToken(imUser),
                    new com.welrato.listener.ILoginListener() {
                        @Override
                        public void onLogin(com.welrato.data.UcsReason reason) {
                            System.out.println("IM login: " + reason.getReason() + " " + reason.getMsg());
                        }
                    });
            host.idle();
        }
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
            host.pause(wait);
            System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
            for (String text : AppHost.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            // the main screen: -Dlogin=<mobile> logs in with the code the stand-in sent and skips
            // the guide; the main screen then prints each of its tabs
            final String login = System.getProperty("login", "");
            if (!login.isEmpty() && screen instanceof com.mivator.jiujiugk.ui.login.ActivityLogin) {
                ((android.widget.EditText) screen.findViewById(R.id.et_phone)).setText(login);
                screen.findViewById(R.id.tv_get_code).performClick();
                host.waitFor(new AppHost.Condition() {
                    @Override
                    public boolean holds() {
                        return host.codeFor(login) != null;
                    }
                }, 5000);
                ((android.widget.EditText) screen.findViewById(R.id.et_vercode)).setText(host.codeFor(login));
                screen.findViewById(R.id.btn_login).performClick();
                host.settle();
            } else if (!login.isEmpty() && screen instanceof com.mivator.jiujiugk.ui.login.ActivityGuidePage) {
                screen.findViewById(R.id.btn_skip).performClick();
            } else if (screen instanceof com.mivator.jiujiugk.ui.home.MainActivity) {
                int[] tabs = {R.id.rb_patient, R.id.rb_station, R.id.rb_my_center};
                for (int tab : tabs) {
                    screen.findViewById(tab).performClick();
                    host.settle();
                    System.out.println("-- tab " + ((android.widget.TextView) screen.findViewById(tab)).getText());
                    for (String text : AppHost.visibleTexts(screen)) {
                        System.out.println("   " + text);
                    }
                }
            }
            if (!screen.isFinishing()) {
                break;
            }
            screen = host.next();
        }
        host.stop();
    }
}
