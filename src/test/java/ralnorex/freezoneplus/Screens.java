/*
 * Shared test helpers. They start an AccountServer where the app sends its requests, advance the
 * app until a condition holds, and list or find the text views on a screen.
 */
package ralnorex.freezoneplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

class Screens {
    static AccountServer server(String data) throws Exception {
        // The URL must name its port explicitly: getPort gives -1 otherwise, which
        // InetSocketAddress rejects.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort();
        return new AccountServer(port, data);
    }

    // Runs the main looper, 100 ms of the app's clock at a time, until the condition holds
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, about 3 s of real time and 30 s of app time. The real sleep gives
        // other threads time to run.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("waited too long");
    }

    static List<TextView> texts(View view) {
        List<TextView> texts = new ArrayList<>();
        // Walks depth first in view order and includes subclasses such as Button and EditText.
        if (view instanceof TextView) texts.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static TextView find(View root, String text) {
        for (TextView view : texts(root)) {
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no " + text + " on the screen");
    }
}
