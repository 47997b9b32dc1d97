/*
 * Test helpers that start a freshly seeded BackendServer and send every plain-HTTP connection of
 * the JVM to it through the http.proxyHost and http.proxyPort system properties, so requests to
 * the app's host names land on loopback. xUtils delivers its callbacks on the main looper, so
 * waitFor drives that looper in a polling loop, and call and loginDoctor build on it to turn an
 * asynchronous HttpHelper request into a blocking one. startServer must run first in each test,
 * because offline, call and the state reads all use the static server field. loginDoctor then
 * saves the token and user through UserSession for the activities opened afterwards.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.Auth;
import com.soltebex.njglyyBoneSurgery_doctor.user.model.User;
import com.soltebex.njglyyBoneSurgery_doctor.user.session.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh backend stand-in behind the JVM's proxy setting, main-looper idling until a
 * condition holds, the latest toast, and a logged-in doctor.
 */
public final class TestSupport {
    /**
     * Credentials of the seeded user; loginDoctor sends the password as an MD5 hex string, which
     * the server compares to its stored value ignoring case.
     */
    public static final String DOCTOR = "doctor";
    public static final String PASSWORD = "123456";
    /**
     * Shared by all tests in the JVM and replaced by each startServer call; offline reads its
     * port, so it must not be null there.
     */
    public static BackendServer server;

    /** Starts a new stand-in (seeded state) and points every HttpURLConnection of this JVM at it. */
    public static BackendServer startServer() throws Exception {
        // Stopping the previous server releases its port, and every test starts from the seed file
        // again rather than from state an earlier test changed.
        if (server != null) server.stop();
        // Port 0 asks the system for any free port; port() then reports the one actually bound,
        // which the proxy setting below uses.
        server = BackendServer.start(0);
        // HttpURLConnection reads these standard properties, so requests for any http host go to
        // this loopback server, which routes by path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // x.Ext keeps the first Application of the JVM; hand it this test's one.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        return server;
    }

    /** With true, every request fails as with no network (the proxy port is a closed one); false points back at the server. */
    public static void offline(boolean off) {
        // Only the port changes, so switching back works only while the same server is still
        // running.
        System.setProperty("http.proxyPort", off ? "1" : String.valueOf(server.port()));
    }

    /** Runs the main looper until the condition holds (callbacks of xUtils arrive there), 30 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The 30 s deadline turns a callback that never arrives into an AssertionError instead of
        // a hung test.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle pass, so one that already holds returns
            // after a single pass.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                // The short sleep gives the background HTTP threads time to post their results to
                // the main looper before the next idle pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second, for an answer that changes nothing to wait on. */
    public static void pause() {
        long end = System.currentTimeMillis() + 1000;
        // The condition depends only on the clock, so this always idles the looper for about a
        // second and never reaches the 30 s failure.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the first view under root that shows the text. */
    public static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text that contains the given string,
        // ignoring case; with no match, get(0) throws IndexOutOfBoundsException.
        views.get(0).performClick();
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static String lastToast() {
        // Null until some toast has been shown; ShadowToast keeps the latest one until it is
        // reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast is the given text. */
    public static void waitForToast(String text) {
        // A toast with the same text shown earlier in the test already satisfies this, which is
        // why VisitNoticeTest calls ShadowToast.reset before repeating one.
        waitFor(() -> text.equals(lastToast()));
    }

    /** Posts key/value pairs to a stand-in path, without saved token or toast; gives the errcode. */
    public static int call(String path, String... kv) {
        // A one-element array lets the anonymous callback hand its result to the waiting lambda;
        // both run on the main thread.
        ResponseResult[] out = new ResponseResult[1];
        Param param = new Param("http://api.service.example:18088" + path);
        param.removeToken();
        param.setShowToast(false);
        // kv is read as key, value pairs; an odd length throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < kv.length; i += 2) param.addRequestParams(kv[i], kv[i + 1]);
        HttpHelper.request(RuntimeEnvironment.getApplication(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                out[0] = response;
            }

            @Override
            public void onFailure(ResponseResult response) {
                // Failures are kept too, so the wait ends either way and the server's errcode is
                // returned, for example 401 from a /v2/ path that needs a token when kv carries
                // none.
                out[0] = response;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0].getObject("errcode", Integer.class);
    }

    /** Logs the seeded doctor in on the stand-in and keeps the session as LoginActivity does. */
    public static User loginDoctor() {
        User[] user = new User[1];
        Param param = new Param("http://api.service.example:18088/v2/user/login");
        param.removeToken();
        param.addRequestParams("user_name", DOCTOR);
        param.addRequestParams("password", MD5.md5(PASSWORD));
        HttpHelper.request(RuntimeEnvironment.getApplication(), param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult response) {
                user[0] = response.getObject("user", User.class);
                // user[0] is set one line earlier, but waitFor only checks between looper passes,
                // so both saves have run by the time loginDoctor returns.
                UserSession.saveToken(RuntimeEnvironment.getApplication(), response.getObject("auth", Auth.class).getToken());
                UserSession.saveUser(RuntimeEnvironment.getApplication(), user[0]);
            }

            @Override
            public void onFailure(ResponseResult response) {
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }
}
