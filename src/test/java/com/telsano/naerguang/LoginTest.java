/*
 * Checks SMS-code login, logout and the expired-token prompt by clicking the app's real views
 * under Robolectric. Results are read back from the "user" shared preferences, the Constants
 * fields, toasts, dialogs and the BackendServer request log. The backend also issues the SMS code,
 * so the tests type back exactly what it sent. Work the app does in the background is polled with
 * await rather than asserted at once.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.naerguang.activity.LoginActivity;
import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.activity.MyFollowActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: log in by SMS code, log out, token expiry. */
public class LoginTest extends AppTestBase {
    /**
     * Used as the account; after login it must be stored unchanged under "account".
     */
    private static final String PHONE = "13800000001";

    /**
     * Mode 0 is MODE_PRIVATE; this file is where the tests look for the saved token and account.
     */
    private static SharedPreferences user() {
        return app().getSharedPreferences("user", 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns false when there is no dialog, no tv_content view, or the dialog is hidden, so await
     * can poll it before the dialog exists. Only an exact match of the whole text counts.
     */
    private static boolean dialogSays(String text) {
        Dialog d = latestDialog();
        TextView content = d == null ? null : (TextView) d.findViewById(R.id.tv_content);
        return content != null && d.isShowing() && text.equals(content.getText().toString());
    }

    @Test
    public void meButtonLeadsToLoginWithTheSmsCodeThenTheImIsConnected() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.img_me).performClick();
        // Without a login, the me button gives this prompt instead of the panel; confirming it
        // must start LoginActivity.
        assertEquals("你还未登录，请在登录后继续操作", dialogText());
        clickDialog(R.id.tv_confirm);
        LoginActivity login = launch(LoginActivity.class, nextStarted(LoginActivity.class));
        type(login, R.id.edt_phone, PHONE);
        login.findViewById(R.id.tv_send_code).performClick();
        // The code is sent in the background, so the test waits until the backend holds one for
        // this number before typing it.
        await(() -> BackendServer.smsCode(PHONE) != null);
        type(login, R.id.edt_code, BackendServer.smsCode(PHONE));
        login.findViewById(R.id.tv_login).performClick();

        // A successful login finishes the login screen and starts MainActivity. The stored token
        // must equal Constants.token and be appended to the follow-list URL.
        await(login::isFinishing);
        nextStarted(MainActivity.class);
        assertEquals(PHONE, user().getString("account", ""));
        String token = user().getString("token", "");
        assertEquals(token, Constants.token);
        assertTrue(Constants.url_follow_get_list.endsWith("&token=" + token));
        // the IM stand-in connects with the token /v1/rongyun/uptoken issued for user 1001
        await(() -> ShadowLog.getLogsForTag("RongIM").stream().anyMatch(l -> l.msg.startsWith("connected rong-1001-")));
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongCodeAsksToResend() {
        LoginActivity login = launch(LoginActivity.class);
        // With both fields empty, the phone is checked first; with only the phone filled, login
        // stops at the missing code.
        login.findViewById(R.id.tv_send_code).performClick();
        assertEquals("请输入手机号", latestToast());
        type(login, R.id.edt_phone, PHONE);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入验证码", latestToast());
        // After a short idle, an empty request log shows that neither check reached the backend.
        idleBriefly();
        assertTrue(BackendServer.requests().isEmpty());

        login.findViewById(R.id.tv_send_code).performClick();
        await(() -> "验证码已发送".equals(latestToast()));
        // Prefixing "x" makes a longer string that can never equal the issued code. The app must
        // ask for a new code, stay open and save no token.
        type(login, R.id.edt_code, "x" + BackendServer.smsCode(PHONE));
        login.findViewById(R.id.tv_login).performClick();
        await(() -> "请重新发送验证码".equals(latestToast()));
        idleBriefly();
        assertFalse(login.isFinishing());
        assertFalse(user().contains("token"));
    }

    @Test
    public void logoutFromTheMePanelClosesEveryScreenAndForgetsTheToken() {
        MainActivity main = mainScreen();
        // A second screen is opened so the test can see that logout finishes every open activity,
        // not only the one that asked.
        login(PHONE);
        Activity other = launch(LoginActivity.class);
        main.findViewById(R.id.img_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) main.findViewById(R.id.layout_me).findViewById(R.id.listView);
        // The fourth row of the panel's list leads to the logout confirmation.
        items.performItemClick(items.getChildAt(3), 3, 3);
        assertEquals("确认退出登录么？", dialogText());
        clickDialog(R.id.tv_confirm);

        assertFalse(user().contains("token"));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        // The app's activities list must be emptied as well, and the freshly started MainActivity
        // must again treat the user as logged out.
        assertTrue(MyApplication.activities.isEmpty());
        MainActivity again = launch(MainActivity.class, nextStarted(MainActivity.class));
        again.findViewById(R.id.img_me).performClick();
        assertEquals("你还未登录，请在登录后继续操作", dialogText());
    }

    @Test
    public void anExpiredTokenOffersToLogInAgainOrToLogOut() {
        login(PHONE);
        // After the reset the backend no longer accepts the issued token, so MyFollowActivity's
        // request fails and the expiry prompt appears.
        BackendServer.reset();
        launch(MyFollowActivity.class);
        await(() -> dialogSays("身份认证过期，是否自动重新登录？"));
        clickDialog(R.id.tv_confirm);
        LoginActivity retry = launch(LoginActivity.class, nextStarted(LoginActivity.class));
        // The retry login screen comes prefilled with the stored phone number.
        assertEquals(PHONE, text(retry, R.id.edt_phone));

        // two requests fail at once: each dialog's buttons close that dialog
        launch(MyFollowActivity.class);
        // Two screens fail together, so two expiry dialogs show at once. Cancelling one must close
        // only that one, start MainActivity and drop the token.
        launch(MyFollowActivity.class);
        await(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 2);
        Dialog older = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get();
        older.findViewById(R.id.tv_cancel).performClick();
        assertFalse(older.isShowing());
        nextStarted(MainActivity.class);
        assertFalse(user().contains("token"));
    }
}
