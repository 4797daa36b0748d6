/*
 * Robolectric tests for the main screen's two tabs, the circles list and the activities list. They
 * also test the location fix that reorders both lists and the update check run when the main
 * screen starts. The helpers advance the main looper by fixed time steps and scroll a row to the
 * top to read its views. They count recorded backend requests by substring, so query parameters
 * such as page and coordinates are checked as plain text. locate delivers a fix through system
 * properties that initLoc's location source reads and that are cleared afterwards.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telsano.naerguang.activity.AtyDetailsActivity;
import com.telsano.naerguang.activity.BusinessCircleActivity;
import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.view.NormalDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tabs (circles, activities), the update check at the main screen's start, and the location fix. */
public class HomeTest extends AppTestBase {

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so delayed posts run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The location service delivers a fix at start (properties read by the stand-in). */
    private static void locate(String lat, String lng, String city) {
        try {
            System.setProperty("location.latitude", lat);
            System.setProperty("location.longitude", lng);
            System.setProperty("location.city", city);
            // The properties must be set before initLoc runs. They are cleared in finally, so
            // later tests start without this fix.
            MyApplication.getInstance().initLoc();
            idleFor(10);
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
            System.clearProperty("location.city");
        }
    }

    private static ListView activitiesTab(MainActivity main) {
        main.findViewById(R.id.tv_tab_activity).performClick();
        idleFor(10);
        // The activities tab is the second fragment the manager holds, and its list is looked up
        // in that fragment's view.
        ListView list = (ListView) main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);
        // The extra 100 ms lets the list lay out its rows after the adapter is set.
        idleFor(100);
        return list;
    }

    /** Scrolls row i to the top and returns its text view id. */
    private static String row(ListView list, int i, int id) {
        // setSelection scrolls row i to the top, so after the idle step child 0 is row i.
        list.setSelection(i);
        idleFor(100);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // Only footer views are subtracted; the activities list is assumed to have no header rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** How many requests so far contain part. */
    private static long asked(String part) {
        // Counts matching requests, so a request that contains part several times still counts
        // once.
        return BackendServer.requests().stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void circlesShowDistanceAndServerCountsAndOpenTheCircle() {
        final ListView list = (ListView) mainScreen().findViewById(R.id.listView);
        // Polls until at least two rows are showing and row 0's praise reads 1, since the counts
        // arrive after the list itself.
        await(() -> list.getChildCount() > 1 && "1".equals(row(list, 0, R.id.tv_praise)));
        // 天府广场 (510102): 920 m away, activity 12's 9 reads and 1 praise
        assertEquals("天府广场商圈", row(list, 0, R.id.tv_title));
        assertEquals("920m", row(list, 0, R.id.tv_distance));
        assertEquals("9", row(list, 0, R.id.tv_click));
        // 春熙路 (510101): 1069 m shows in km; its activities' totals
        await(() -> "20".equals(row(list, 1, R.id.tv_praise)));
        assertEquals("1.0km", row(list, 1, R.id.tv_distance));
        assertEquals("133", row(list, 1, R.id.tv_click));

        list.getChildAt(0).performClick(); // the row at the top: 春熙路
        String area = nextStarted(BusinessCircleActivity.class).getStringExtra("area");
        assertEquals("510101", new Gson().fromJson(area, ResponseArea.Area.class).getId());
    }

    @Test
    public void locationFixMovesBothLists() {
        locate("30.6705", "104.0531", "成都市");
        // A tolerance of 1e-9 allows for parsing the decimal strings into doubles.
        assertEquals(30.6705, MyApplication.getLocation().getLatitude(), 1e-9);
        assertEquals(104.0531, MyApplication.getLocation().getLongitude(), 1e-9);
        MainActivity main = mainScreen();
        ListView circles = (ListView) main.findViewById(R.id.listView);
        await(() -> circles.getChildCount() > 1);
        assertEquals("宽窄巷子商圈", row(circles, 0, R.id.tv_title));
        assertEquals("79m", row(circles, 0, R.id.tv_distance));

        ListView activities = activitiesTab(main);
        // The request carries the fix's latitude as y and its longitude as x, and asks for page 1.
        assertEquals(1, asked("getByDist?dev=Android&y=30.6705&x=104.0531&page=1"));
        assertEquals("蜀绣体验课", row(activities, 0, R.id.tv_title));
    }

    @Test
    public void cityMissingFromTheTreeShowsTheEmptyView() {
        locate("29.5630", "106.5516", "重庆市");
        MainActivity main = mainScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
        // A city missing from the area tree leaves no adapter at all, not an empty one.
        assertNull(((ListView) main.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void activitiesShowTheirStateRowsAndComingBackFromDetailsUpdatesTheRow() {
        MainActivity main = mainScreen();
        ListView list = activitiesTab(main);
        assertEquals(10, rows(list));
        // nearest first: 11 finished, 8 pending, 6 underway, 7 draft
        assertTrue(row(list, 0, R.id.tv_time).endsWith(main.getString(R.string.activity_state_finished)));
        assertEquals(main.getString(R.string.activity_state_check_pending), row(list, 1, R.id.tv_state));
        assertEquals("854m", row(list, 2, R.id.tv_distance));
        assertEquals("42", row(list, 2, R.id.tv_click));
        assertTrue(row(list, 3, R.id.tv_time).endsWith(main.getString(R.string.activity_state_create)));

        row(list, 2, R.id.tv_title);
        list.getChildAt(0).performClick(); // row 2, scrolled to the top
        Intent details = nextStarted(AtyDetailsActivity.class);
        AtyDetailsActivity aty = launch(AtyDetailsActivity.class, details);
        // 42 reads plus this one (plus one more when the visit is counted before the count arrives)
        await(() -> text(aty, R.id.tv_click).matches("4[34]") && "11".equals(text(aty, R.id.tv_praise)));
        String click = text(aty, R.id.tv_click);
        // Back sets the details screen's result. Robolectric does not route that result to the
        // caller, so receiveResult hands it over by hand.
        aty.onBackPressed();
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, shadowOf(aty).getResultIntent());
        idleFor(100);
        // The list row must now show the click count the details screen reached, along with its
        // praise count.
        assertEquals(click, row(list, 2, R.id.tv_click));
        assertEquals("11", row(list, 2, R.id.tv_praise));
    }

    @Test
    public void theEndLoadsTheSecondPageAndRefreshStartsAgain() throws Exception {
        final ListView list = activitiesTab(mainScreen());
        // Row 9 is the last of the first ten. Scrolling past it reaches the end of the list and
        // asks for page 2.
        list.setSelection(9);
        idleFor(100);
        list.scrollListBy(2000);
        idleFor(1000);
        // Page 2 adds three rows. A page shorter than ten ends paging.
        await(() -> rows(list) == 13);
        assertEquals(1, asked("getByDist?dev=Android&y=30.663465&x=104.072231&page=2"));
        // a short page: the footer says so and no third page is asked for
        list.setSelection(12);
        idleFor(100);
        list.scrollListBy(2000);
        // This waits longer than the step used after the first scroll, so any third-page request
        // would already be recorded when it is counted.
        idleFor(1100);
        idleBriefly();
        assertEquals(0, asked("page=3"));
        assertEquals("没有更多了", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());

        pull(list);
        idleFor(1000);
        // The refresh drops back to the first ten rows and asks for page 1 a second time.
        await(() -> rows(list) == 10);
        assertEquals(2, asked("getByDist?dev=Android&y=30.663465&x=104.072231&page=1"));
    }

    /** Pull to refresh: the listener the layout calls when the pull ends. */
    private static void pull(ListView list) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection calls the same listener a finished pull would, and the lookup throws if that
        // field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void leavingWithinASecondOfAPullRefreshesNothing() throws Exception {
        ActivityController<MainActivity> main = mainScreenController();
        pull((ListView) main.get().findViewById(R.id.listView));
        // The screen is destroyed within a second of the pull. The test has no assertions, so it
        // passes as long as nothing throws while the delayed work runs after destroy.
        main.pause().stop().destroy();
        idleFor(1000);
    }

    @Test
    public void newerVersionOffersTheDownloadSameVersionShowsNothing() {
        // With versionCode 1, no dialog shown during this start may be a NormalDialog.
        BackendServer.data().getAsJsonObject("update").addProperty("versionCode", 1);
        mainScreen();
        // Waits until the update file has been fetched once and the loading dialog has closed
        // before any dialog is checked.
        await(() -> asked("android-c.json") == 1 && !latestDialog().isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof NormalDialog);
        }

        // Raising versionCode to 2 makes a fresh main screen offer the update dialog.
        BackendServer.data().getAsJsonObject("update").addProperty("versionCode", 2);
        launch(MainActivity.class);
        await(() -> latestDialog() instanceof NormalDialog);
        // The expected date uses the default locale, matching the dialog's date text.
        String date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(1735689600000L);
        assertTrue(dialogText(), dialogText().startsWith("检查到新版本1.1\n修复已知问题，优化活动列表加载速度。\n" + date));
        clickDialog(R.id.tv_confirm);
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming must queue exactly one DownloadManager request and close the dialog.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertFalse(latestDialog().isShowing());
    }
}
