package com.telsano.naerguang;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.telsano.naerguang.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void noNetworkShowsServerDialogWhoseButtonClosesTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity activity = launch(WelcomeActivity.class);

        assertEquals("无法连接到服务器", dialogText());
        clickDialog(R.id.tv_confirm);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void secondLaunchSendsTheCacheNumberAndReplacesTheCopyOnlyWhenItChanged() {
        final SharedPreferences prefs = app().getSharedPreferences("user", 0);
        launch(WelcomeActivity.class);
        await(() -> prefs.contains("responseAreaCache"));
        // the same number: the stored copy stays as it is
        String kept = prefs.getString("responseAreaCache", "").replace("春熙路商圈", "stored copy");
        prefs.edit().putString("responseAreaCache", kept).commit();
        int before = BackendServer.requests().size();
        launch(WelcomeActivity.class);
        awaitRequests(before, 1);
        List<String> requests = BackendServer.requests();
        assertTrue(requests.get(requests.size() - 1).endsWith("getAll?dev=Android&cache_number=3"));
        assertEquals(kept, prefs.getString("responseAreaCache", ""));

        // a new number on the server: the copy is replaced
        BackendServer.data().addProperty("cache_number", 4);
        launch(WelcomeActivity.class);
        await(() -> prefs.getString("responseAreaCache", "").contains("\"cache_number\":4"));
        assertTrue(prefs.getString("responseAreaCache", "").contains("春熙路商圈"));
    }
}
