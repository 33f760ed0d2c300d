/*
 * Walks the start screens as a user would: each launch or click is followed by reading the intent
 * the current activity started, building that activity and letting the main looper run for 1.5 s
 * before a screenshot. Screenshots are numbered in the order taken, so the files sort in visiting
 * order. Register and forgot-password are both opened from the same login screen, whose started
 * intents follow takes one at a time.
 */
package com.prilavia.baiheyisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prilavia.baiheyisheng.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's "start the app" command. Starts the launcher activity against the
 * server named by -Dprilavia.server and saves a screenshot of each screen it reaches into
 * target/screens. With -Dtour.phone and -Dtour.password it also signs in and shows the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {
    private final File dir = new File("target/screens");
    /**
     * Counter for the file-name prefix; shot increments it before use, so the first file starts
     * with 01.
     */
    private int count;

    @Test
    public void tour() throws Exception {
        dir.mkdirs();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot(splash, "splash");
        Activity login = follow(splash);
        shot(login, "login");
        login.findViewById(R.id.login_tv_register).performClick();
        shot(follow(login), "register");
        login.findViewById(R.id.login_tv_forget).performClick();
        shot(follow(login), "forgetpwd");
        String phone = System.getProperty("tour.phone");
        // Without tour.phone the tour ends after the four start screens.
        if (phone == null) return;
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(System.getProperty("tour.password"));
        login.findViewById(R.id.login_btn_login).performClick();
        Activity main = follow(login);
        for (int id : new int[]{R.id.main_tab_cases, R.id.main_tab_tocao, R.id.main_tab_me}) {
            main.findViewById(id).performClick();
            idle(1500);
            // The name uses the tab's resource entry name, for example main-main_tab_cases.
            shot(main, "main-" + main.getResources().getResourceEntryName(id));
        }
    }

    /** The activity that a started, once it has started one (10 s at most). */
    private Activity follow(Activity a) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        // Polls every 20 ms; getNextStartedActivity removes the intent it returns, so each call to
        // follow sees only an activity started since the last one.
        while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(20);
        }
        if (next == null) throw new IllegalStateException("nothing started from " + a);
        // The target class is loaded by name from the intent and built with that intent, so its
        // extras reach it.
        Activity b = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        idle(1500);
        return b;
    }

    private void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper in real time with short sleeps, so results posted from other
            // threads get delivered during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, as from
        // a view not yet laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Example: the third screenshot, named register, is saved as 03-register.png.
        File f = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + f);
    }
}
