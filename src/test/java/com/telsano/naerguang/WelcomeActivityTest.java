/*
 * Checks the splash screen under different network and storage states: no network, a server that
 * refuses connections, the cached area data with its cache number, the once-per-version shortcut
 * with the image folder, and relogin from a stored account. The backend's request log and data
 * object are read, or changed, to observe and steer what the splash fetches. The down-server case
 * points http.proxyPort at a port where nothing listens, and restores it in finally so that later
 * requests reach the backend again.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void noNetworkShowsServerDialogWhoseButtonClosesTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and the server dialog is expected right after
        // launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity activity = launch(WelcomeActivity.class);

        assertEquals("无法连接到服务器", dialogText());
        clickDialog(R.id.tv_confirm);
        assertTrue(activity.isFinishing());
        // Confirming finishes the splash with RESULT_OK.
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
        // The second launch sends the stored number, 3, as cache_number, and the marked copy must
        // survive it.
        awaitRequests(before, 1);
        List<String> requests = BackendServer.requests();
        assertTrue(requests.get(requests.size() - 1).endsWith("getAll?dev=Android&cache_number=3"));
        assertEquals(kept, prefs.getString("responseAreaCache", ""));

        // a new number on the server: the copy is replaced
        BackendServer.data().addProperty("cache_number", 4);
        // With the server's number raised to 4, the next launch replaces the copy: it now carries
        // 4 and the unmarked 春熙路商圈 again.
        launch(WelcomeActivity.class);
        await(() -> prefs.getString("responseAreaCache", "").contains("\"cache_number\":4"));
        assertTrue(prefs.getString("responseAreaCache", "").contains("春熙路商圈"));
    }

    @Test
    public void firstRunOfAVersionBroadcastsTheShortcutOnceAndTheImageFolderIsMade() {
        File images = new File(Constants.IMG_PATH);
        // The folder is emptied first because File.delete removes only an empty directory. The
        // exists check avoids iterating listFiles' null when the folder is absent.
        for (File f : images.exists() ? images.listFiles() : new File[0]) {
            f.delete();
        }
        assertTrue(!images.exists() || images.delete());
        // The first launch must create the folder. Of two launches, only the first broadcasts the
        // shortcut, which names the app and opens WelcomeActivity.
        launch(WelcomeActivity.class);
        assertTrue(images.isDirectory());
        launch(WelcomeActivity.class);
        List<Intent> shortcuts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(1, shortcuts.size());
        assertEquals("哪儿逛", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aStoredLoginLogsInAgainAfterTheSplash() {
        // Logging in stores an account. After the 2 s wait, the splash logs in again by itself,
        // giving a new token kept both in Constants and in preferences.
        login("13800000009");
        String oldToken = Constants.token;
        WelcomeActivity splash = launch(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(splash::isFinishing);
        nextStarted(MainActivity.class);
        assertNotEquals(oldToken, Constants.token);
        assertEquals(Constants.token, app().getSharedPreferences("user", 0).getString("token", ""));
    }

    @Test
    public void aServerThatIsDownGivesTheNetworkToastAndTheServerDialog() throws Exception {
        // Kept so that finally can put the original proxy port back.
        String port = System.getProperty("http.proxyPort");
        int free;
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(free));
        try {
            WelcomeActivity splash = launch(WelcomeActivity.class);
            String error = app().getString(R.string.error_network);
            await(() -> error.equals(latestToast()));
            // After the network toast, idling 3 s (past the 2 s splash wait) must start no screen;
            // the server dialog is shown instead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("无法连接到服务器", dialogText());
            clickDialog(R.id.tv_confirm);
            assertTrue(splash.isFinishing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
