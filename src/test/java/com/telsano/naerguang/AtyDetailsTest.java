/*
 * Runs Robolectric tests of the activity details screen and of the matching rows in the business
 * circle list against BackendServer. Tests change the server's stored JSON (activities, pv,
 * praise) before opening screens and read it afterwards to check what the app wrote. The row
 * helper scrolls the list so that a chosen item becomes child 0. The open helper taps that row and
 * launches the intent the app asked to start. Several checks compare where requests fall in the
 * server's log, because replies arrive on other threads in no fixed order.
 */
package com.telsano.naerguang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsano.naerguang.activity.AtyDetailsActivity;
import com.telsano.naerguang.adapter.ActivityListAdapter;
import com.telsano.naerguang.activity.BusinessCircleActivity;
import com.telsano.naerguang.activity.EditAtyActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AtyDetailsTest extends AppTestBase {

    /** The row of activity id in the circle's list, scrolled to the top. */
    private static View row(BusinessCircleActivity screen, String id) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // shownIds gives item positions without headers, so the header count is added to reach the
        // list position.
        list.setSelection(BusinessCircleTest.shownIds(list).indexOf(id) + list.getHeaderViewsCount());
        // Measuring and laying out at the current size makes the list rebuild its children for the
        // new selection, so getChildAt(0) is the chosen row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Binding the row may send requests; this lets their replies be handled before the row is
        // used.
        idleBriefly();
        return list.getChildAt(0);
    }

    /** Details opened by a tap on the row, as the app does. */
    private static AtyDetailsActivity open(BusinessCircleActivity screen, String id) {
        row(screen, id).performClick();
        // Robolectric only records the start request, so the details activity is built here from
        // the intent the app produced.
        AtyDetailsActivity details = launch(AtyDetailsActivity.class, nextStarted(AtyDetailsActivity.class));
        idleBriefly();
        return details;
    }

    /**
     * Returns the live object inside the server's data, so addProperty on it changes what the
     * server later serves. null means no activity has that id, which the delete checks rely on.
     */
    private static JsonObject stored(String id) {
        for (JsonElement a : BackendServer.data().getAsJsonArray("activities")) {
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** Where the last request naming part stands among the server's requests, or -1. */
    private static int requestIndex(String part) {
        // The result is a character offset into the joined log, not a request count. Comparing two
        // offsets still tells which request came later: in "a\npvNum\nactivityAddPv", pvNum is at
        // 2 and activityAddPv at 8.
        return String.join("\n", BackendServer.requests()).lastIndexOf(part);
    }

    private static long praiseStatesOf1() {
        // endsWith makes only activity 1 count: "activityid=11" does not end with "activityid=1".
        return BackendServer.requests().stream().filter(r -> r.contains("isPraise") && r.endsWith("activityid=1")).count();
    }

    /**
     * The view under id must implement Checkable, or the cast throws.
     */
    private static boolean checked(Activity a, int id) {
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    @Test
    public void draftShowsItsHeaderAndOpensEditAndIsSubmittedForReview() {
        login("13800000000");
        // Item 8 is given state "1" before the circle loads, so the list later shows it as a draft
        // row to edit and submit.
        stored("8").addProperty("state", "1");
        BusinessCircleActivity screen = BusinessCircleTest.openCircle();
        AtyDetailsActivity details = open(screen, "7");
        assertEquals("川味小馆", text(details, R.id.tv_name));
        assertEquals("2026年01月01日 - 2026年02月01日", text(details, R.id.tv_date));
        assertEquals("春熙路中段 36 号", text(details, R.id.tv_address));
        assertEquals(View.GONE, details.findViewById(R.id.tv_sale).getVisibility());
        // The logged-in form of the page-view request carries the token and the activity id.
        await(() -> requestIndex("activityAddPv?dev=Android&token=" + Constants.token + "&aid=7") >= 0);

        details.findViewById(R.id.tv_edit).performClick();
        // The editor gets the whole activity as JSON in the "activity" extra.
        assertTrue(nextStarted(EditAtyActivity.class).getStringExtra("activity").contains("\"id\":\"7\""));
        details.findViewById(R.id.tv_commit).performClick();
        await(() -> "提交成功".equals(latestToast()));
        // After submission the button is relabelled 待审核 and disabled, and the stored state becomes
        // "2".
        assertEquals("待审核", text(details, R.id.tv_commit));
        assertFalse(details.findViewById(R.id.tv_commit).isEnabled());
        assertEquals("2", stored("7").get("state").getAsString());

        // the same on a draft row of the list: edit starts the editor, submit removes the row
        row(screen, "8").findViewById(R.id.tv_edit).performClick();
        assertTrue(nextStarted(EditAtyActivity.class).getStringExtra("activity").contains("\"id\":\"8\""));
        row(screen, "8").findViewById(R.id.tv_commit).performClick();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        await(() -> !BusinessCircleTest.shownIds(list).contains("8"));
        assertEquals("2", stored("8").get("state").getAsString());
    }

    @Test
    public void finishedShowsStoredClicksAndDeletesLikeTheRows() {
        login("13800000000");
        // Stores 5 page views for item 11, which the finished details screen must show as its
        // click count.
        BackendServer.data().getAsJsonObject("pv").addProperty("11", 5);
        // State "6" on item 9 gives the loop below a finished row next to draft 7.
        stored("9").addProperty("state", "6");
        BusinessCircleActivity screen = BusinessCircleTest.openCircle();
        AtyDetailsActivity finished = open(screen, "11");
        assertEquals("5", text(finished, R.id.tv_click));
        assertEquals("", text(finished, R.id.tv_praise));
        finished.findViewById(R.id.tv_delete_display).performClick();
        await(finished::isFinishing);
        // Deleting from the details screen closes it with RESULT_CANCELED, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finished).getResultCode());
        assertNull(stored("11"));

        // a draft row and a finished row: delete removes the row
        ListView list = (ListView) screen.findViewById(R.id.listView);
        for (String id : new String[]{"7", "9"}) {
            row(screen, id).findViewById(R.id.tv_delete).performClick();
            await(() -> !BusinessCircleTest.shownIds(list).contains(id));
            assertNull(stored(id));
        }
    }

    @Test
    public void underwayCountsTogglesPraiseAndFollowAndReturnsItsTexts() {
        login("13800000000");
        BusinessCircleActivity screen = BusinessCircleTest.openCircle();
        // The row position is taken before opening, because the details screen must return it in
        // "pos".
        int pos = BusinessCircleTest.shownIds((ListView) screen.findViewById(R.id.listView)).indexOf("6");
        AtyDetailsActivity details = open(screen, "6");
        // The wait lasts until the follow state, the click count and the praise count have all
        // been filled in from their replies.
        await(() -> details.findViewById(R.id.img_follow).isEnabled() && !"0".equals(text(details, R.id.tv_click))
                && "11".equals(text(details, R.id.tv_praise)));
        // Opening from a row sends no getById request.
        assertEquals(-1, requestIndex("getById"));
        // the click count plus one; the count already holds this visit when its add came first
        int seen = 42 + (requestIndex("activityAddPv") < requestIndex("pvNum") ? 1 : 0);
        assertEquals(String.valueOf(seen + 1), text(details, R.id.tv_click));
        assertTrue(details.findViewById(R.id.tv_praise).isEnabled());
        assertEquals("送甜品一份", text(details, R.id.tv_sale));
        // The adapter counts one extra view besides the photos, so 1 - 1... rather, a count of 2
        // minus that extra view means one photo.
        assertEquals(1, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount() - 1);

        details.findViewById(R.id.tv_praise).performClick();
        // Praise goes up to 12 and checks the view, and the server's praise map holds 12 until the
        // second tap brings it back to 11.
        await(() -> "12".equals(text(details, R.id.tv_praise)) && checked(details, R.id.tv_praise));
        assertEquals(12, BackendServer.data().getAsJsonObject("praise").get("6").getAsInt());
        details.findViewById(R.id.tv_praise).performClick();
        await(() -> "11".equals(text(details, R.id.tv_praise)) && !checked(details, R.id.tv_praise));
        assertFalse(checked(details, R.id.img_follow));
        details.findViewById(R.id.img_follow).performClick();
        await(() -> checked(details, R.id.img_follow));

        // Back returns RESULT_OK with the row position and the new click and praise texts, so the
        // list can update that row.
        details.findViewById(R.id.back).performClick();
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(pos, result.getIntExtra("pos", -1));
        assertEquals(String.valueOf(seen + 1), result.getStringExtra("click"));
        assertEquals("11", result.getStringExtra("praise"));

        // the underway row's praise toggle
        final android.widget.TextView praise = (android.widget.TextView) row(screen, "6").findViewById(R.id.tv_praise);
        // The row's praise view is enabled only after its praise state has arrived.
        await(praise::isEnabled);
        praise.performClick();
        await(() -> ((Checkable) praise).isChecked() && "12".equals(praise.getText().toString()));
    }

    @Test
    public void adOpensDetailsByIdAndPraiseAsksLoggedOutUsersToLogIn() {
        // No login here, so the page-view request below carries no token and praise must ask for a
        // login.
        BusinessCircleActivity screen = BusinessCircleTest.openCircle();
        screen.findViewById(R.id.viewPager).findViewWithTag(0).performClick();
        AtyDetailsActivity details = launch(AtyDetailsActivity.class, nextStarted(AtyDetailsActivity.class));
        await(() -> "春季新品八折".equals(text(details, R.id.tv_title)) && details.findViewById(R.id.tv_praise).isEnabled());
        // Opened from an ad, the screen has only an id, so it fetches the activity with getById.
        assertTrue(requestIndex("getById?dev=Android&activityid=1") >= 0);
        await(() -> requestIndex("activityAddPv?dev=Android&aid=1") >= 0);
        assertEquals(View.GONE, details.findViewById(R.id.img_follow).getVisibility());
        assertEquals(2, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount() - 1);

        details.findViewById(R.id.tv_praise).performClick();
        assertEquals("你还未登录，请在登录后继续操作", dialogText());
        // The stored praise for item 1 is still 7, so nothing was sent for the logged-out tap.
        assertEquals(7, BackendServer.data().getAsJsonObject("praise").get("1").getAsInt());
    }

    @Test
    public void anUnknownIdClosesTheLoadingDialogAndPhotosWithoutUrlsStillShowTheDetails() {
        launch(AtyDetailsActivity.class, new Intent(app(), AtyDetailsActivity.class).putExtra("id", "999"));
        // The dialog shown right after launch is the loading dialog; the failed lookup for id 999
        // must close it.
        Dialog loading = latestDialog();
        await(() -> app().getString(R.string.error_code).equals(latestToast()));
        assertFalse(loading.isShowing());

        // The photo entry has a name but no url.
        stored("1").addProperty("att_photo", "[{\"name\":\"a.png\"}]");
        AtyDetailsActivity details = launch(AtyDetailsActivity.class,
                new Intent(app(), AtyDetailsActivity.class).putExtra("id", "1"));
        await(() -> "春季新品八折".equals(text(details, R.id.tv_title)));
        // A count of 1 is the extra view alone, so the photo without a url adds no item while the
        // details still show.
        assertEquals(1, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void rowsActOnTheirOwnItemsWhateverOrderTheRepliesComeIn() {
        login("13800000000");
        BusinessCircleActivity screen = BusinessCircleTest.openCircle();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        ActivityListAdapter adapter = (ActivityListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = BusinessCircleTest.shownIds(list);

        // a passed row's view reused for a pending item shows no passed text
        View state = adapter.getView(ids.indexOf("9"), null, list);
        // The same view is rebound from item 9 to item 8, so any text left from the first item
        // would fail the check.
        adapter.getView(ids.indexOf("8"), state, list);
        assertEquals("", ((TextView) state.findViewById(R.id.tv_content)).getText().toString());

        // a praise view reused for item 2 before item 1's praise state arrives praises item 2
        BackendServer.delay("isPraise?dev=Android&token=" + Constants.token + "&activityid=1", 1000);
        final long asked = praiseStatesOf1();
        View row = adapter.getView(ids.indexOf("1"), null, list);
        adapter.getView(ids.indexOf("2"), row, list);
        TextView praise = (TextView) row.findViewById(R.id.tv_praise);
        // This waits until the server has seen the delayed request, so the tap below happens while
        // item 1's reply is still pending.
        await(() -> praiseStatesOf1() > asked);
        idleBriefly();
        praise.performClick();
        await(() -> BackendServer.data().getAsJsonObject("praise").has("2"));
        // Only item 2 was praised; item 1 keeps its stored 7.
        assertEquals(7, BackendServer.data().getAsJsonObject("praise").get("1").getAsInt());

        // a draft and a finished row deleted before either reply: those two go, the later one's reply last
        ids = BusinessCircleTest.shownIds(list);
        // Whichever of the two rows comes later in the list has its delete reply delayed by 0.5 s.
        // The first removal then shifts the positions before the second reply is handled.
        boolean draftFirst = ids.indexOf("7") < ids.indexOf("11");
        BackendServer.delay("&id=" + (draftFirst ? "11" : "7"), 500);
        for (String id : new String[]{"7", "11"}) {
            adapter.getView(ids.indexOf(id), null, list).findViewById(R.id.tv_delete).performClick();
        }
        // The expected list is the previous ids without 7 and 11, in the same order.
        List<String> left = new ArrayList<>(ids);
        left.removeAll(Arrays.asList("7", "11"));
        await(() -> BusinessCircleTest.shownIds(list).equals(left) && stored("7") == null && stored("11") == null);
    }

    @Test
    public void withoutAnActivityTheDialogClosesTheScreen() {
        // Launched with no id and no activity, the screen shows the not-found dialog; its confirm
        // button finishes the screen.
        AtyDetailsActivity details = launch(AtyDetailsActivity.class);
        assertEquals("没有找到该活动", dialogText());
        clickDialog(R.id.tv_confirm);
        assertTrue(details.isFinishing());
    }
}
