package com.telsano.naerguang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telsano.naerguang.activity.MainActivity;
import com.telsano.naerguang.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: what a user's launch does. Splash, the 2 s wait and the area data, then the main
 * screen with the business circles of the located city; a picture of that window goes to
 * target/start-main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launchLandsOnTheCirclesOfTheLocatedCity() throws Exception {
        WelcomeActivity splash = launch(WelcomeActivity.class);
        await(() -> app().getSharedPreferences("user", 0).contains("responseAreaCache"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());

        MainActivity main = launch(MainActivity.class, nextStarted(MainActivity.class));
        final ListView list = (ListView) main.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getChildCount() > 1
                && !"0".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_click)).getText().toString()));
        // 成都市's four circles, nearest to the default location first
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("天府广场商圈", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        View window = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
