/*
 * Robolectric tests for the screen that creates or edits an activity with a theme photo, dates, an
 * offer text and up to six attachment photos, and for the photo viewer it opens. The helpers drive
 * the UI: pickFromAlbum answers the album intent with a file URI, and awaitUpload waits for the
 * upload's loading dialog to close. pickDate sets and confirms the date popup, and save taps
 * commit and waits for a given toast. Saved results are read back from BackendServer's activities
 * array, and uploaded bytes are compared with the files that were handed in. Native graphics mode
 * lets the PNGs written by png decode to their real size.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsano.naerguang.activity.ClipActivity;
import com.telsano.naerguang.activity.DisplayActivity;
import com.telsano.naerguang.activity.EditAtyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 (create or edit an activity with photos) and job 13 (the photo viewer). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditAtyTest extends AppTestBase {

    @Test
    public void createWithThemePhotoAndAttachmentsPassesEachCheckAndSaves() throws Exception {
        login("13800000001");
        EditAtyActivity a = launch(EditAtyActivity.class);
        // Until a required field is filled, save must stop at that field's message, in this order:
        // theme photo, title, dates, details.
        save(a, "请设置主题图片");

        // theme photo: album, clip, upload; the clipped picture is what the stand-in keeps
        pickFromAlbum(a, a.findViewById(R.id.layout_img), png("theme.png"));
        // An album pick for the theme photo leads to ClipActivity, not straight to upload. That
        // intent is launched here and its result is fed back by hand.
        Intent toClip = nextStarted(ClipActivity.class);
        ClipActivity clip = launch(ClipActivity.class, toClip);
        clip.findViewById(R.id.tv_commit).performClick();
        Intent clipped = shadowOf(clip).getResultIntent();
        // Handing the clip result back to the edit screen starts the upload that awaitUpload then
        // waits on.
        shadowOf(a).receiveResult(toClip, Activity.RESULT_OK, clipped);
        awaitUpload();
        final ImageView img = (ImageView) a.findViewById(R.id.img);
        // Width 40 matches the 40×30 bitmaps that png writes, so the drawable is a decoded picture
        // and not a placeholder.
        await(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 40); // the clipped picture, from the CDN
        save(a, "活动标题不能为空");
        ((EditText) a.findViewById(R.id.edt_title)).setText("夏日新品");
        save(a, "请设置活动时间");
        // Ten days ahead for the start and twenty for the end pass every date rule: not before
        // today, and start not after end.
        pickDate(a, R.id.tv_date_start, 10);
        pickDate(a, R.id.tv_date_end, 20);
        save(a, "活动详情不能为空");
        ((EditText) a.findViewById(R.id.edt_content)).setText("全场新品九折");

        // two attachments; a file of another type is refused
        pickFromAlbum(a, addCell(a), png("a.png"));
        awaitUpload();
        // A one-byte .txt file is refused with a toast and adds no cell, as the count of three
        // below confirms.
        pickFromAlbum(a, addCell(a), Files.write(new File(app().getCacheDir(), "x.txt").toPath(), new byte[]{1}).toFile());
        assertEquals("无法识别的类型", latestToast());
        pickFromAlbum(a, addCell(a), png("b.png"));
        awaitUpload();
        // The grid holds three cells: the two photos plus the trailing add cell.
        assertEquals(3, grid(a).getAdapter().getCount());

        // the offer switch shows the offer field
        View sale = a.findViewById(R.id.edt_sale);
        // One click shows the offer field; the dates test shows that a second click hides it
        // again.
        a.findViewById(R.id.switch_sale).performClick();
        assertEquals(View.VISIBLE, sale.getVisibility());
        ((EditText) sale).setText("满百减十");
        save(a, "保存成功");

        // BackendServer must store the new activity under id 14.
        JsonObject saved = activity("14");
        assertEquals("夏日新品", saved.get("title").getAsString());
        assertEquals("满百减十", saved.get("att_activity").getAsString());
        // The main photo's URL ends in its upload key. The bytes under that key must equal the
        // clipped file, not the original theme.png.
        assertArrayEquals(Files.readAllBytes(new File(clipped.getStringExtra("path")).toPath()),
                BackendServer.upload(key(saved.get("main_photo").getAsString())));
        // att_photo is stored as a JSON string that holds an array of objects with url, so it is
        // parsed a second time.
        JsonArray att = JsonParser.parseString(saved.get("att_photo").getAsString()).getAsJsonArray();
        assertEquals(2, att.size());
        for (int i = 0; i < 2; i++) {
            // Order matters: index 0 must be a.png and index 1 b.png, the order in which they were
            // picked.
            assertArrayEquals(Files.readAllBytes(new File(app().getCacheDir(), i == 0 ? "a.png" : "b.png").toPath()),
                    BackendServer.upload(key(att.get(i).getAsJsonObject().get("url").getAsString())));
        }
    }

    @Test
    public void datesKeepTheirRulesAndTheOfferSwitchHidesItsField() {
        EditAtyActivity a = launch(EditAtyActivity.class);
        // A day in the past is refused with a toast and leaves the start field empty.
        pickDate(a, R.id.tv_date_start, -1);
        assertEquals("不能小于当前时间", latestToast());
        assertEquals("", text(a, R.id.tv_date_start));
        pickDate(a, R.id.tv_date_start, 10);
        pickDate(a, R.id.tv_date_end, 20);
        String start = text(a, R.id.tv_date_start), end = text(a, R.id.tv_date_end);
        assertNotEquals(start, end);
        // A start after the end and an end before the start are each refused. Both fields keep
        // their earlier values, as the checks below confirm.
        pickDate(a, R.id.tv_date_start, 30);
        assertEquals("开始时间不能大于结束时间", latestToast());
        pickDate(a, R.id.tv_date_end, 5);
        assertEquals("结束时间不能小于开始时间", latestToast());
        assertEquals(start, text(a, R.id.tv_date_start));
        assertEquals(end, text(a, R.id.tv_date_end));

        a.findViewById(R.id.switch_sale).performClick();
        a.findViewById(R.id.switch_sale).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.edt_sale).getVisibility());
    }

    @Test
    public void editShowsTheDraftDeletesAPhotoOpensTheViewerAndSaves() {
        login("13800000001");
        JsonArray photos = new JsonArray();
        // Six photos fill the limit, so the grid shows six cells plus the add cell, seven in all.
        for (int i = 1; i <= 6; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("url", "http://qncdn.sample.example/act-7-" + i + ".png");
            photos.add(p);
        }
        activity("7").addProperty("att_photo", photos.toString());
        activity("7").addProperty("att_activity", "买一送一");
        EditAtyActivity a = launch(EditAtyActivity.class, new Intent(app(), EditAtyActivity.class)
                .putExtra("activity", activity("7").toString()));
        assertEquals("新店开业草稿", text(a, R.id.edt_title));
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        // The expected text is built with the same pattern in the test JVM's default locale and
        // zone, so the check holds in any zone.
        assertEquals(day.format(1767225600000L), text(a, R.id.tv_date_start));
        assertEquals(day.format(1769904000000L), text(a, R.id.tv_date_end));
        assertEquals("买一送一", text(a, R.id.edt_sale));
        assertEquals("开业活动还在筹备中。", text(a, R.id.edt_content));
        assertEquals(7, grid(a).getAdapter().getCount());

        // With six photos, a click on the add cell is refused with the limit toast.
        addCell(a).performClick();
        assertEquals("最多只能上传6张图片", latestToast());
        // Comparing the latest dialog before and after the long press shows that the add cell
        // opened no delete dialog.
        android.app.Dialog before = latestDialog();
        addCell(a).performLongClick();
        assertEquals(before, latestDialog());
        // Cell 5 is the sixth photo, act-7-6.png, which the save below must leave out.
        cell(a, 5).performLongClick();
        assertEquals("确认删除？", dialogText());
        clickDialog(R.id.tv_confirm);
        assertEquals(6, grid(a).getAdapter().getCount());

        // Cell 1 is the second photo. The viewer shows 2/5 because one of the six was deleted, and
        // its pager starts at item 1.
        cell(a, 1).performClick();
        DisplayActivity viewer = launch(DisplayActivity.class, nextStarted(DisplayActivity.class));
        assertEquals("2/5", text(viewer, R.id.tv_index));
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());

        ((EditText) a.findViewById(R.id.edt_title)).setText("新店开业");
        save(a, "保存成功");
        JsonObject saved = activity("7");
        assertEquals("新店开业", saved.get("title").getAsString());
        String att = saved.get("att_photo").getAsString();
        assertTrue(att.contains("act-7-5.png"));
        assertFalse(att.contains("act-7-6.png"));
    }

    @Test
    public void droppingEveryPhotoAndTheOfferClearsThemAndACameraShotIsAttached() throws Exception {
        login("13800000001");
        // With a single photo, deleting cell 0 leaves no attachments.
        activity("7").addProperty("att_photo", "[{\"url\":\"http://qncdn.sample.example/act-7-1.png\"}]");
        activity("7").addProperty("att_activity", "买一送一");
        EditAtyActivity a = launch(EditAtyActivity.class, new Intent(app(), EditAtyActivity.class)
                .putExtra("activity", activity("7").toString()));
        cell(a, 0).performLongClick();
        clickDialog(R.id.tv_confirm);
        // The offer text was set, so this click turns the switch off. The save then writes empty
        // strings for both fields.
        a.findViewById(R.id.switch_sale).performClick();
        save(a, "保存成功");
        assertEquals("", activity("7").get("att_photo").getAsString());
        assertEquals("", activity("7").get("att_activity").getAsString());

        // the camera app writes the shot and answers with an empty intent
        addCell(a).performClick();
        latestDialog().findViewById(R.id.tv_photograph).performClick();
        // The camera intent carries EXTRA_OUTPUT naming the file the screen expects. The test
        // writes the picture to that file itself.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.copy(png("shot.png").toPath(), shot.toPath());
        // The empty result intent matches a camera app that only writes to EXTRA_OUTPUT, so the
        // screen has to read back the file it chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        awaitUpload();
        assertEquals(2, grid(a).getAdapter().getCount());
        // For a camera shot the upload key is the shot's file name.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), BackendServer.upload(shot.getName()));
    }

    private static void save(EditAtyActivity a, final String toast) {
        a.findViewById(R.id.tv_commit).performClick();
        // await polls because the toast follows the request's reply and not the click itself.
        await(() -> toast.equals(latestToast()));
    }

    /** Taps target, chooses the album and hands back the file as the picked picture. */
    private static void pickFromAlbum(EditAtyActivity a, View target, File file) {
        target.performClick();
        // The tap opens a chooser dialog. tv_album takes the album branch, which must start an
        // ACTION_GET_CONTENT intent.
        latestDialog().findViewById(R.id.tv_album).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The result carries a file URI to the given file as the picked item.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits until the upload's loading dialog has closed. */
    private static void awaitUpload() {
        // The dialog is captured at once, before it can close. A later latestDialog call could
        // return some other dialog.
        final android.app.Dialog loading = latestDialog();
        assertTrue(loading instanceof com.telsano.naerguang.view.LoadDialog);
        await(() -> !loading.isShowing());
    }

    /** Opens the date popup of view and confirms the day days from today. */
    private static void pickDate(EditAtyActivity a, int view, int days) {
        a.findViewById(view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup root = (ViewGroup) popup.getContentView();
        Calendar c = Calendar.getInstance();
        // Calendar arithmetic carries over month and year ends, so offsets such as -1 or 30 days
        // work on any day.
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) root.getChildAt(1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // Confirming must close the popup, even when the date is refused.
        assertFalse(popup.isShowing());
    }

    private static GridView grid(EditAtyActivity a) {
        return (GridView) a.findViewById(R.id.gridView);
    }

    private static View cell(EditAtyActivity a, int pos) {
        GridView g = grid(a);
        // Idling 100 ms lets the grid lay out new cells before its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views exist only for visible rows, so the adapter position is offset by the first
        // visible position. A position off screen yields null and the findViewById call throws.
        return g.getChildAt(pos - g.getFirstVisiblePosition()).findViewById(R.id.img);
    }

    private static View addCell(EditAtyActivity a) {
        // The add cell is always the last adapter item.
        return cell(a, grid(a).getAdapter().getCount() - 1);
    }

    private static File png(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The red channel is the name's length times 20. theme.png gives 180 and shot.png gives
        // 160. a.png and b.png both give 100, so they hold identical bytes.
        b.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static JsonObject activity(String id) {
        for (com.google.gson.JsonElement e : BackendServer.data().getAsJsonArray("activities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // An AssertionError naming the id makes a missing activity fail the test with a clear
        // message.
        throw new AssertionError("no activity " + id);
    }

    private static String key(String url) {
        // Keeps the text after the last slash. A URL with no slash is returned whole, because
        // lastIndexOf gives -1.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
