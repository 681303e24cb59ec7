/*
 * Checks the splash screen's two paths against an AccountServer. Without granted permissions it
 * asks for them and sends nothing, then goes on to the main screen once they are granted. With
 * update.properties it shows an update dialog, whose buttons open the store page or go straight
 * on. Each test starts its own server, and stopServer stops it.
 */
package ralnorex.freezoneplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AccountServer server;
    private SplashActivity splash;

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent nextActivity() throws InterruptedException {
        // Waits for the next started activity and removes it from the queue, so a second call sees
        // the one after it.
        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private View updateDialog() throws Exception {
        server = Screens.server("stubs/update.properties");
        // The permissions are granted before creation so that the splash screen does not stop to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.manifestPermission);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.find(dialog, "Update Available");
        return dialog;
    }

    @Test
    public void asksForPermissionsThenOpensMainScreen() throws Exception {
        server = Screens.server("stubs/accounts.properties");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(SplashActivity.manifestPermission, asked);
        assertEquals(0, server.received.size());

        // Drops any activity started so far, so nextActivity sees only what follows the grant.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 1 with a zero-filled result array. PERMISSION_GRANTED is 0, so every
        // permission reads as granted.
        splash.onRequestPermissionsResult(1, asked, new int[asked.length]);
        Intent next = nextActivity();
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
    }

    @Test
    public void updateOpensStorePage() throws Exception {
        Screens.find(updateDialog(), "UPDATE").performClick();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ralnorex.freezoneplus", store.getDataString());
        // After the store page, the splash screen is still expected to open the main screen.
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void laterGoesOnToMainScreen() throws Exception {
        Screens.find(updateDialog(), "LATER").performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
