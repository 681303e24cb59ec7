package ralnorex.freezoneplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

// The start (README.md): Robolectric hosts the app, and this does the user's part.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private static void show(String name, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        for (TextView text : Screens.texts(root)) {
            if (text.getText().length() > 0) System.out.println("   " + text.getText());
            if (text.getError() != null) System.out.println("   error: " + text.getError());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void choose(View screen, int id, String key) {
        Spinner spinner = screen.findViewById(id);
        String value = System.getProperty(key);
        for (int i = 0; value != null && i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) spinner.setSelection(i);
        }
    }

    @Test
    public void run() throws Exception {
        AccountServer server = Screens.server(System.getProperty("data", "stubs/accounts.properties"));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.manifestPermission);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("splash", splash.getWindow().getDecorView());
            Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                show("update", dialog.getWindow().getDecorView());
                Screens.find(dialog.getWindow().getDecorView(), System.getProperty("answer", "LATER")).performClick();
                Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("== opens " + (next.getComponent() == null ? next.getDataString() : next.getComponent()));
            if (next.getComponent() == null) return;

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            View screen = main.getWindow().getDecorView();
            show("main", screen);
            choose(screen, R.id.networks, "network");
            choose(screen, R.id.encryptions, "encryption");
            ((TextView) screen.findViewById(R.id.pin)).setText(System.getProperty("pin", ""));
            View connect = screen.findViewById(R.id.disconnectvpn);
            connect.performClick();
            Screens.waitUntil(() -> connect.isEnabled() || !connect.isAttachedToWindow());
            show("connect", screen);
        } finally {
            server.stop();
        }
    }
}
