/*
 * Robolectric tests for the business-circle screen, which is launched with a circle taken from
 * BackendServer's area tree and passed as a JSON extra. openCircle launches through launchCircle
 * and then polls until the list adapter is filled, so each test starts from a loaded list.
 * shownIds reads the activity ids that lie between the header and footer views. The tests cover
 * the ad pager, the mall filter and its effect on the list, and the loading dialog closing after a
 * failed ad or mall request. They also cover the dialog that finishes the screen when no circle is
 * passed.
 */
package com.telsano.naerguang;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.telsano.naerguang.activity.AtyDetailsActivity;
import com.telsano.naerguang.activity.BusinessCircleActivity;
import com.telsano.naerguang.entity.Activity;
import com.telsano.naerguang.entity.ResponseArea;
import com.telsano.naerguang.tools.DensityUtil;
import com.telsano.naerguang.view.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BusinessCircleTest extends AppTestBase {

    /** Opens the screen as a tap on circle 510101 in the home list does. */
    static BusinessCircleActivity openCircle() {
        BusinessCircleActivity screen = launchCircle();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        // A non-null adapter alone could come before any rows. The count check waits until the
        // adapter holds more than two items, counting headers and footers.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return screen;
    }

    private static BusinessCircleActivity launchCircle() {
        // Takes the first child of the first child of the first area, which is the circle the home
        // list opens. It throws if any level is missing or empty.
        JsonObject circle = BackendServer.data().getAsJsonArray("area").get(0).getAsJsonObject()
                .getAsJsonArray("child").get(0).getAsJsonObject().getAsJsonArray("child").get(0).getAsJsonObject();
        // Parsing into ResponseArea.Area and serializing again leaves only the fields that class
        // maps. The extra therefore has the shape Gson writes for that class, not the raw backend
        // JSON.
        String area = new Gson().toJson(new Gson().fromJson(circle, ResponseArea.Area.class));
        return launch(BusinessCircleActivity.class, new Intent(app(), BusinessCircleActivity.class).putExtra("area", area));
    }

    static List<String> shownIds(ListView list) {
        List<String> ids = new ArrayList<>();
        // Header views at the start and footer views at the end are skipped. Each item in between
        // is cast to Activity, so any other item type throws ClassCastException.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((Activity) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void circleShowsAdsAndMallsFiltersByMallAndOpensAnAd() {
        BusinessCircleActivity screen = openCircle();
        idleBriefly();
        assertEquals("春熙路商圈", text(screen, R.id.tv_title));
        // two ads: four pages, two dots (each dot 8dp wide with an 8dp gap)
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Each dot takes 16dp, its 8dp width plus the 8dp gap, so with two ads the indicator is
        // exactly twice dip2px(16).
        assertEquals(2 * DensityUtil.dip2px(app(), 16), screen.findViewById(R.id.indicatorView).getLayoutParams().width);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(10, shownIds(list).size());
        FlowLayout malls = (FlowLayout) screen.findViewById(R.id.flowLayout);
        assertEquals(3, malls.getChildCount());
        assertEquals("全部", ((TextView) malls.getChildAt(0)).getText().toString());
        assertEquals("东大街时尚广场", ((TextView) malls.getChildAt(2)).getText().toString());
        malls.getChildAt(2).performClick();
        // Index 2 is the second mall after the 全部 chip at index 0. The filtered list must hold
        // activities 4 and 5 in that order. await polls because the list can change after the
        // click returns.
        await(() -> shownIds(list).equals(Arrays.asList("4", "5")));
        malls.getChildAt(0).performClick();
        // Chip 0 clears the filter, so all ten rows come back.
        await(() -> shownIds(list).size() == 10);

        // The page tagged 1 in the pager must start AtyDetailsActivity with id 6.
        pager.findViewWithTag(1).performClick();
        assertEquals("6", nextStarted(AtyDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void noAdsStillShowTheListAndAFailedAdOrMallRequestClosesTheLoadingDialog() {
        // Circle 510101's ad entry is set to JSON null, so the pager must be hidden while the list
        // still loads.
        BackendServer.data().getAsJsonObject("ads").add("510101", JsonNull.INSTANCE);
        BusinessCircleActivity screen = openCircle();
        assertEquals(View.GONE, screen.findViewById(R.id.viewPager).getVisibility());

        // With the ad endpoint answering status 500, a second launch must show the network-error
        // toast and close the loading dialog it opened.
        BackendServer.fail("ad/getAreaHeadAd", 500);
        launchCircle();
        // The dialog is read right after launch, so the one held belongs to this launch and not to
        // the earlier screen.
        Dialog loading = latestDialog();
        await(() -> app().getString(R.string.error_network).equals(latestToast()));
        assertFalse(loading.isShowing());

        // the mall request fails instead
        BackendServer.reset();
        // reset comes before this call so the earlier ad failure does not also apply; this time
        // only the mall request fails.
        BackendServer.fail("mall/mallQuery", 500);
        launchCircle();
        Dialog loadingMalls = latestDialog();
        await(() -> !loadingMalls.isShowing());
    }

    @Test
    public void withoutACircleTheDialogClosesTheScreen() {
        // No intent extra is given, so the screen has no circle. setup runs it through create,
        // start and resume.
        ActivityController<BusinessCircleActivity> controller = Robolectric.buildActivity(BusinessCircleActivity.class).setup();
        assertEquals("没有找到商圈", dialogText());
        clickDialog(R.id.tv_confirm);
        assertTrue(controller.get().isFinishing());
        // Moving the controller through the rest of the lifecycle tears down the finishing screen.
        controller.pause().stop().destroy();
    }
}
