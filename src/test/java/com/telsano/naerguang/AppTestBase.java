package com.telsano.naerguang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telsano.naerguang.activity.LoginActivity;
import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.activity.WelcomeActivity;
import com.telsano.naerguang.tools.LogTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the back-end stand-in (stubs/standin), reached as the
 * JVM's HTTP proxy. Replies come back on worker threads, so tests run the main looper until
 * what they wait for holds.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

    /** Keeps one stand-in server (and the Gson it shares with the tests) across Robolectric's sandboxes. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("standin").doNotAcquirePackage("com.google.gson").build();
        }
    }

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
        MyApplication.activities = new ArrayList<Activity>();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until cond holds, for at most 20 s. */
    protected static void await(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the server has seen n requests more than before and the replies are handled. */
    protected static void awaitRequests(final int before, final int n) {
        await(() -> BackendServer.requests().size() >= before + n);
        idleBriefly();
    }

    /** Lets in-flight replies arrive and be handled. */
    protected static void idleBriefly() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** The main screen as the app opens it: the splash stores the area data it reads, waits 2 s and starts it. */
    protected static MainActivity mainScreen() {
        return mainScreenController().get();
    }

    protected static ActivityController<MainActivity> mainScreenController() {
        launch(WelcomeActivity.class);
        await(() -> app().getSharedPreferences("user", 0).contains("responseAreaCache"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
    }

    /** The next activity the app asked to start, which must be cls. */
    protected static Intent nextStarted(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        return intent;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return ((TextView) latestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    protected static void clickDialog(int buttonId) {
        View button = latestDialog().findViewById(buttonId);
        button.performClick();
    }

    /** Logs in through the app's own LogTool.login, as the login screen does after the SMS check. */
    protected static void login(String phone) {
        final String before = Constants.token;
        LoginActivity from = launch(LoginActivity.class);
        LogTool.login(from, phone);
        await(() -> Constants.token != null && !Constants.token.equals(before));
        nextStarted(MainActivity.class);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
