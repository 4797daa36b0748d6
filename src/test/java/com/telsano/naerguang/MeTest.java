/*
 * Exercises the me panel of MainActivity and the screens it opens: the nickname, the avatar pick,
 * clip and upload, the QR code, the follow list and the agreement page. Most tests start from
 * openPanel, which caches the area data through the splash, logs in, opens MainActivity and
 * returns the panel fragment. tapRow then clicks that fragment's rows by position: 0 is the QR
 * code, 1 the follows and 2 the agreement. Results are checked on the views, on the profile from
 * SharedPreferencesTool, on toasts and on what the backend returns through get. Album and clipper
 * results are fed back to main by hand through its shadow.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.telsano.naerguang.activity.ClipActivity;
import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.activity.MyFollowActivity;
import com.telsano.naerguang.activity.MyQRActivity;
import com.telsano.naerguang.activity.WebActivity;
import com.telsano.naerguang.activity.WelcomeActivity;
import com.telsano.naerguang.fragment.MainMeFragment;
import com.telsano.naerguang.tools.ActionUtil;
import com.telsano.naerguang.tools.SharedPreferencesTool;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11: the me panel (nickname, avatar), my QR code, my follows, the agreement. */
public class MeTest extends AppTestBase {
    /**
     * A different number from LoginTest's; the panel shows it as the nickname until one is set.
     */
    private static final String PHONE = "13800000009";
    /**
     * Set by openPanel. Later steps use it to receive activity results and as the context for
     * followOperate.
     */
    private MainActivity main;

    /** Logs in, caches the area data as the splash does, opens the main screen and its me panel. */
    private MainMeFragment openPanel() {
        // Waiting for responseAreaCache puts the area data in place before the main screen opens,
        // as on a normal start.
        launch(WelcomeActivity.class);
        await(() -> app().getSharedPreferences("user", 0).contains("responseAreaCache"));
        login(PHONE);
        main = launch(MainActivity.class);
        main.findViewById(R.id.img_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The me panel is the fragment hosted in layout_me, shown by the img_me click and the idle
        // that follows.
        return (MainMeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_me);
    }

    private static void tapRow(MainMeFragment me, int pos) {
        // getChildAt indexes only laid-out children, so pos must be a row currently on screen.
        ListView list = (ListView) me.getView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    /** The stand-in's reply to a GET, as the app's requests reach it. */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://api.sample.example" + path).openStream()) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one token; an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void panelShowsMeAndSavesANewNicknameButNotAnEmptyOne() throws Exception {
        MainMeFragment me = openPanel();
        EditText name = (EditText) me.getView().findViewById(R.id.edt_name);
        // Before any change, the nickname field holds the phone number and the list has four rows.
        assertEquals(PHONE, name.getText().toString());
        assertEquals(4, ((ListView) me.getView().findViewById(R.id.listView)).getCount());

        // Focusing the field, editing it and then clicking the panel's root view is what submits
        // the nickname.
        name.requestFocus();
        name.setText("小明");
        me.getView().performClick();
        await(() -> "昵称修改成功".equals(latestToast()));
        assertEquals("小明", SharedPreferencesTool.getMyInfo(app()).getName());
        // The backend's login reply now carries the new name, so the change reached the server and
        // not only local storage.
        assertTrue(get("/v1/user/login?phone=" + PHONE).contains("\"name\":\"小明\""));

        name.requestFocus();
        // A name of only blanks is refused with a toast, and the field returns to the saved name.
        name.setText(" ");
        me.getView().performClick();
        assertEquals("昵称不能为空", latestToast());
        assertEquals("小明", name.getText().toString());

        // img_up hides the panel fragment again.
        me.getView().findViewById(R.id.img_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.isHidden());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void avatarFromTheAlbumIsClippedUploadedAndSaved() throws Exception {
        MainMeFragment me = openPanel();
        me.getView().findViewById(R.id.img_head).performClick();
        latestDialog().findViewById(R.id.tv_album).performClick();
        // The album is opened for a result with ACTION_GET_CONTENT. The test answers with a file
        // URI to a 40×30 PNG it wrote itself.
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

        File png = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked image goes on to ClipActivity for a result; its commit result is handed back
        // to main in the same way.
        Intent toClip = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), toClip.getComponent().getClassName());
        ClipActivity clip = launch(ClipActivity.class, toClip);
        clip.findViewById(R.id.tv_commit).performClick();
        shadowOf(main).receiveResult(toClip, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        final ImageView head = (ImageView) me.getView().findViewById(R.id.img_head);
        // Done means the saved logo URL is on the CDN host and the head view shows the image
        // loader's circular drawable.
        await(() -> SharedPreferencesTool.getMyInfo(app()).getLogo().startsWith("http://cdn.")
                && head.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        String logo = SharedPreferencesTool.getMyInfo(app()).getLogo();
        Bitmap up = BitmapFactory.decodeStream(new URL(logo).openStream());
        // The uploaded image is square: the 40×30 photo comes back 30×30.
        assertEquals(30, up.getWidth());
        assertEquals(30, up.getHeight());
        // The backend's user record holds the same logo URL.
        assertTrue(get("/v1/user/login?phone=" + PHONE).contains(logo));
    }

    @Test
    public void myQrCodeDecodesToMyFollowLink() throws Exception {
        tapRow(openPanel(), 0);
        MyQRActivity qr = launch(MyQRActivity.class, nextStarted(MyQRActivity.class));
        // The QR code is read back from the ImageView's bitmap and decoded with ZXing: pixels into
        // RGBLuminanceSource, then HybridBinarizer, then QRCodeReader.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text must be the follow link carrying the logged-in user's id.
        assertEquals("http://api.app.example/v1/follow/addfollowb?id="
                + SharedPreferencesTool.getMyInfo(app()).getId(), text);
    }

    @Test
    public void myFollowsListsTheBusinessAndUnfollowsAndFollowsAgain() throws Exception {
        MainMeFragment me = openPanel();
        // Follows businesses 101 and 102 through ActionUtil, then waits until the backend's follow
        // list names both.
        ActionUtil.followOperate(main, "101", false, null);
        ActionUtil.followOperate(main, "102", false, null);
        // Built after login, so Constants.token is the token just issued.
        final String list = "/v1/follow/getListB?token=" + Constants.token;
        await(() -> get(list).contains("川味小馆") && get(list).contains("锦城咖啡"));

        tapRow(me, 1);
        MyFollowActivity follows = launch(MyFollowActivity.class, nextStarted(MyFollowActivity.class));
        final RecyclerView rows = (RecyclerView) follows.findViewById(R.id.listView);
        // The list loads in the background; two children means both follows are bound.
        await(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertEquals("川味小馆", text(follows, R.id.tv_name));
        // The row's image request reaching the backend shows the logo URL was built for business
        // 101.
        await(() -> BackendServer.requests().contains("http://qncdn.sample.example/biz-101.png"));
        final View options = row.findViewById(R.id.img_options), follow = row.findViewById(R.id.tv_follow);

        // The options icon opens a popup whose first item unfollows. The row then swaps the
        // options icon for the follow button, and the backend list drops the business.
        options.performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        await(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, options.getVisibility());
        assertFalse(get(list).contains("川味小馆"));
        // the row's views recycled for the other business, then for this one again
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Binding the same holder to position 1 and then back to 0 checks that every bind sets
        // both visibilities. Otherwise a recycled row would carry the unfollowed state to another
        // business.
        adapter.onBindViewHolder(rows.getChildViewHolder(row), 1);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(View.GONE, follow.getVisibility());
        adapter.onBindViewHolder(rows.getChildViewHolder(row), 0);
        assertEquals(View.VISIBLE, follow.getVisibility());

        // Following again restores the options icon and the entry in the backend list.
        follow.performClick();
        await(() -> options.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(get(list).contains("川味小馆"));
    }

    @Test
    public void agreementLoadsItsPageAndAnUnknownPageCloses() {
        // Row 2 opens WebActivity with the agreement title and the agreement URL for Android.
        tapRow(openPanel(), 2);
        WebActivity web = launch(WebActivity.class, nextStarted(WebActivity.class));
        assertEquals(app().getString(R.string.agreement_title), text(web, R.id.tv_title));
        assertEquals("http://api.app.example/v1/Agreement/AgreementC?dev=Android",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // A WebActivity launched without an intent naming a page finishes at once.
        assertTrue(launch(WebActivity.class).isFinishing());
    }
}
