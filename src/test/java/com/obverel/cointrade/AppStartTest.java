/*
 * Tests for the splash screen's permission flow and the first-run guide. The splash asks for
 * storage and network permissions behind a rationale dialog, waits about two seconds of looper
 * time, then opens the guide on the first run and the main screen afterwards. The answer helper
 * stands in for the platform's permission dialog, granting only the listed permissions and feeding
 * the resulting grant states back to the activity.
 */
package com.obverel.cointrade;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.obverel.cointrade.activity.GuideActivity;
import com.obverel.cointrade.activity.LogoActivity;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.application.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The full set the splash requests; granting all of it lets the splash move on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE};

    @Before
    public void setUp() {
        Backend.server();
        // Reports external storage as mounted, so the run does not depend on the host's storage
        // state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstRunAsksPermissionsAndOpensGuideThenMain() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The channel name is read while the splash starts.
        assertEquals("official", AppApplication.channelName);
        answer(logo, PERMISSIONS);
        // 2.1 seconds of looper time lets the splash's delay run out and start the next screen.
        Backend.idleFor(2100);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // three guide pages, the last one's button enters the app; the guide marks the first run as done
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pages = guide.findViewById(R.id.guide_view);
        assertEquals(3, pages.getAdapter().getCount());
        // Only the last of the three pages enters the app, so the pager is moved there first.
        pages.setCurrentItem(2);
        Backend.idleFor(0);
        guide.findViewById(R.id.btn_intoApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // the next start goes straight to the main screen
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Backend.idleFor(2100);
        next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedOnceThenAllowedOnSecondAskOpensGuide() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Requiring a rationale for every permission makes the splash show its dialog again on the
        // second ask.
        for (String permission : PERMISSIONS)
            shadowOf(logo.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // the network permission is held, storage is denied on the first ask: the splash waits
        answer(logo, Manifest.permission.ACCESS_NETWORK_STATE);
        // Clearing earlier recorded intents ensures the null check sees only what happens after
        // the partial grant.
        shadowOf(logo).clearNextStartedActivities();
        Backend.idleFor(2100);
        assertNull(shadowOf(logo).getNextStartedActivity());
        // asked again for what was denied, and allowed
        answer(logo, PERMISSIONS);
        shadowOf(logo).clearNextStartedActivities();
        Backend.idleFor(2100);
        assertEquals(GuideActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    /** Confirms the rationale shown, then answers the platform's request: the given permissions granted, the rest denied. */
    private static void answer(LogoActivity logo, String... granted) {
        // Confirming the rationale is what makes the activity issue its request; the idle lets
        // that request run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idleFor(0);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Each result is read back through checkSelfPermission, so permissions granted earlier
        // still report granted on a later ask.
        for (int i = 0; i < results.length; i++)
            results[i] = logo.checkSelfPermission(request.requestedPermissions[i]);
        logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
