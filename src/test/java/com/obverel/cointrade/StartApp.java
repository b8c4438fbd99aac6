/*
 * Walks the launch chain one activity at a time: each screen is built with Robolectric, time is
 * advanced through Backend, and the Intent that screen started is read back from its shadow and
 * used to build the next screen. The guide screen is optional. When it comes next, its pager is
 * moved to index 2 and its enter button is clicked. Once MainActivity's vp_luxian holds children,
 * the visible text of the whole window is gathered and the same window is drawn into a PNG.
 */
package com.obverel.cointrade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverel.cointrade.activity.GuideActivity;
import com.obverel.cointrade.activity.LogoActivity;
import com.obverel.cointrade.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from its launcher against the stubs/ server, as Android would (permissions granted),
 * prints what the screen it reaches shows and leaves a picture of it in target/screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.server();
        // Storage state and permissions are set before the first activity is built, so its whole
        // lifecycle already sees them in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() drives the logo screen through create, start and resume; next() then returns
        // whatever activity it started after 2100 ms of idle time.
        Intent next = next(Robolectric.buildActivity(LogoActivity.class).setup().get());
        // If the logo screen started nothing, next is null and this line throws, which ends the
        // test with a NullPointerException.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_view)).setCurrentItem(2);
            // Gives the page change 500 ms to settle, so btn_intoApp on page 2 is attached and
            // clickable before it is clicked.
            Backend.idleFor(500);
            // The click is expected to start the next screen; reading it from the guide's shadow
            // replaces the intent taken from the logo screen.
            guide.findViewById(R.id.btn_intoApp).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        // The chain must end at MainActivity whether or not the guide was shown.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Polls until vp_luxian exists and holds at least one child; the null check covers a
        // layout where the view is not there yet.
        Backend.waitFor(() -> main.findViewById(R.id.vp_luxian) != null
                && ((ViewGroup) main.findViewById(R.id.vp_luxian)).getChildCount() > 0);
        // Extra idle time for work posted after the pager filled, so the capture shows a settled
        // screen.
        Backend.idleFor(500);
        StringBuilder texts = new StringBuilder();
        collect(main.getWindow().getDecorView(), texts);
        System.out.println("Screen " + main.getClass().getSimpleName() + " shows:\n" + texts);
        View root = main.getWindow().getDecorView();
        // The decor view is laid out to the qualifier size: 360x640 dp at xhdpi (2x) gives a
        // 720x1280 bitmap. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
        // The only check on content: at least one visible, non-empty text was found.
        assertTrue(texts.length() > 0);
    }

    private static Intent next(Activity activity) {
        // 2100 ms is the time the logo screen gets to start its successor. A longer delay there
        // would leave getNextStartedActivity returning null.
        Backend.idleFor(2100);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE is skipped together with its whole
     * subtree. Each non-empty TextView, including Buttons and EditTexts since they extend it, adds
     * its text indented two spaces on its own line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
