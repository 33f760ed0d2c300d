package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.activity.LoginActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.DataUtils;
import com.prilavia.baiheyisheng.utils.constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.MoodApi;
import stubserver.StubServer;

/**
 * Base of the app's tests: starts the stand-in server on a free loopback port and points the app
 * at it (before utils.constant is loaded), and drives screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    public static final StubServer server;
    private static final AtomicInteger phones = new AtomicInteger(1000);

    static {
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("prilavia.server", server.url());
    }

    /** Each test starts with fresh preferences: LocalUserInfo keeps the ones it first opened. */
    @Before
    public void forgetLocalUserInfo() throws Exception {
        Field f = LocalUserInfo.class.getDeclaredField("mPreferenceUtils");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A fresh mobile number for each doctor a test registers. */
    public static String newPhone() {
        return "1380013" + phones.incrementAndGet();
    }

    /** Runs the main looper (where xUtils delivers answers) until cond holds, at most 10 s. */
    public static void idleUntil(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!cond.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, for answers that change nothing a test can wait on. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the steps with the app's and the chat client's requests sent to a closed port, as when the servers can't be reached. */
    public static void unreachable(Runnable steps) {
        String url = constant.INTERFACEURL, chat = constant.mainurl;
        constant.INTERFACEURL = "http://127.0.0.1:1/jyly/app_app.php/jiekou/";
        constant.mainurl = "http://127.0.0.1:1";
        try {
            steps.run();
        } finally {
            constant.INTERFACEURL = url;
            constant.mainurl = chat;
        }
    }

    /** Waits for a toast with that text. */
    public static void awaitToast(final String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** The next activity started from a, asserting its class. */
    public static Intent nextStarted(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("no activity started", i != null);
        assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(expected.getName()));
        return i;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }

    /** Whether the view shows a picture decoded from the server, of about that colour at its centre. */
    public static boolean shows(View v, int rgb) {
        Drawable d = ((ImageView) v).getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((p >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 8) return false;
        }
        return true;
    }

    /** A doctor that registered with the server (as another client would); returns it. */
    public static JSONObject registeredDoctor(String phone, String password, String name) {
        return server.store.addDoctor(phone, DataUtils.stringToMD5(password), name);
    }

    /** Signs in through LoginActivity as a user does and returns the MainActivity it opens. */
    public static MainActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, password);
        click(login, R.id.login_btn_login);
        final Intent[] main = new Intent[1];
        idleUntil(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertTrue(main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
    }

    /** Registers a doctor with the server and signs in as that doctor; returns the main screen. */
    public static MainActivity newDoctorSignedIn(String name) {
        String phone = newPhone();
        registeredDoctor(phone, "secret1", name);
        return signIn(phone, "secret1");
    }

    /** Signs in as that doctor (the profile with is_approved is saved at sign-in). */
    public static MainActivity signInAs(JSONObject d) {
        return signIn(d.getString("phone"), "secret1");
    }

    /** A doctor registered with the server and certified by the operator. */
    public static JSONObject doctor(String name) {
        String phone = newPhone();
        JSONObject d = registeredDoctor(phone, "secret1", name);
        approve(phone);
        return d;
    }

    /** Starts the activity that the intent names, asserting its class. */
    public static <T extends Activity> T open(Intent i, Class<T> c) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Starts the activity that from started, asserting its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> c) {
        return Robolectric.buildActivity(c, nextStarted(from, c)).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view of a list's row at that position. */
    public static View row(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The server's own answer to that endpoint, for a test that answers it otherwise for a while. */
    @SuppressWarnings("unchecked")
    public static StubServer.Endpoint endpoint(String name) {
        try {
            Field f = StubServer.class.getDeclaredField("endpoints");
            f.setAccessible(true);
            return ((Map<String, StubServer.Endpoint>) f.get(server)).get(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the operator does when a licence checks out (tests only): approves the doctor and writes the certification notice into the doctor's messages.
     */
    public static void approve(String phone) {
        JSONObject d = server.store.doctorByPhone(phone);
        d.put("is_approved", 2);
        server.area(MoodApi.class).message(d.getIntValue("id"), "认证成功通知", "您的执业证书已通过审核。");
    }
}
