/*
 * Runs the whole app once and prints each screen, steered by system properties. data picks the
 * server's data file, answer picks the update button, network and encryption pick the spinner
 * items, and pin gives the PIN. It goes from the splash screen through any update dialog to the
 * main screen, presses connect and prints the result.
 */
package ralnorex.freezoneplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

// The start (README.md): Robolectric hosts the app, and this does the user's part.
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private static void show(String name, View root) {
        // Runs pending main-thread work first, so the printed views are up to date.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        for (TextView text : Screens.texts(root)) {
            if (text.getText().length() > 0) System.out.println("   " + text.getText());
            if (text.getError() != null) System.out.println("   error: " + text.getError());
        }
        // The latest toast stays until a newer one appears, so a later screen can print the same
        // toast again.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void choose(View screen, int id, String key) {
        Spinner spinner = screen.findViewById(id);
        String value = System.getProperty(key);
        // An unset property leaves the spinner as it is. Otherwise the item equal to the value is
        // selected, or the last one if several match.
        for (int i = 0; value != null && i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) spinner.setSelection(i);
        }
    }

    @Test
    public void run() throws Exception {
        AccountServer server = Screens.server(System.getProperty("data", "stubs/accounts.properties"));
        try {
            // Granting the permissions first lets the splash screen go on without asking for them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.manifestPermission);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("splash", splash.getWindow().getDecorView());
            // The splash screen either shows an update dialog or starts the next activity.
            Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                show("update", dialog.getWindow().getDecorView());
                Screens.find(dialog.getWindow().getDecorView(), System.getProperty("answer", "LATER")).performClick();
            }
            Intent next;
            // Intents without a component, such as the store page opened by UPDATE, are printed
            // and skipped until the main activity's intent comes.
            do {
                Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
                next = shadowOf(splash).getNextStartedActivity();
                System.out.println("== opens " + (next.getComponent() == null ? next.getDataString() : next.getComponent()));
            } while (next.getComponent() == null);

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            View screen = main.getWindow().getDecorView();
            show("main", screen);
            choose(screen, R.id.networks, "network");
            choose(screen, R.id.encryptions, "encryption");
            ((TextView) screen.findViewById(R.id.pin)).setText(System.getProperty("pin", ""));
            View connect = screen.findViewById(R.id.disconnectvpn);
            connect.performClick();
            // The run is done when the button is enabled again after a refusal, or detached
            // because a new fragment replaced the screen.
            Screens.waitUntil(() -> connect.isEnabled() || !connect.isAttachedToWindow());
            show("connect", screen);
        } finally {
            server.stop();
        }
    }
}
