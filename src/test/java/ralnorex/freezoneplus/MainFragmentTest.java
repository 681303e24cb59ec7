/*
 * Drives the main screen under Robolectric against an AccountServer on the app's configured port.
 * Before each test the server loads stubs/accounts.properties, and Util.startup fetches its lists
 * into the default preferences. Each test then opens MainActivity, picks choices, types a PIN and
 * presses the connect button. It checks the request the server received, the next fragment and its
 * arguments, and what the screen saved or showed.
 */
package ralnorex.freezoneplus;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;
import app.openconnect.fragments.StatusFragment;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.fragments.LogFragment;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private AccountServer server;
    /**
     * These are the same default preferences that Util.startup writes and the main screen reads.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private TextView status, button;
    private Spinner networks, encryptions;

    @Before
    public void startUp() throws Exception {
        server = Screens.server("stubs/accounts.properties");
        // get() without setup only creates the activity, which is enough for startup's package and
        // string lookups. Startup's request is request 0 on the server, and the data file's newest
        // version is expected to be 1.
        assertEquals(1, Util.startup(Robolectric.buildActivity(SplashActivity.class).get()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        status = main.findViewById(R.id.status);
        // The connect button, whose id is disconnectvpn.
        button = main.findViewById(R.id.disconnectvpn);
        networks = main.findViewById(R.id.networks);
        encryptions = main.findViewById(R.id.encryptions);
    }

    private Fragment connect(String pin) throws InterruptedException {
        Fragment screen = shown();
        ((TextView) main.findViewById(R.id.pin)).setText(pin);
        button.performClick();
        // The wait ends once another fragment is shown or the button is enabled. A PIN refused
        // before any request therefore returns at once.
        Screens.waitUntil(() -> shown() != screen || button.isEnabled());
        return shown();
    }

    @Test
    public void listsFromStartupWithLastChoiceSelected() {
        prefs.edit().putString("network", "Glo").putString("encryption", "AES-256").apply();
        open();
        // The values are joined so that one assertion checks all three: the extra first item, the
        // fourth network and the number of encryptions.
        assertEquals("Auto Airtel 2", networks.getItemAtPosition(0) + " " + networks.getItemAtPosition(3) + " " + encryptions.getCount());
        assertEquals("Glo AES-256", networks.getSelectedItem() + " " + encryptions.getSelectedItem());
    }

    @Test
    public void openConnectAccountOpensStatusWithChoicesSaved() throws Exception {
        open();
        networks.setSelection(3);
        Fragment next = connect("1234");
        // The index is 1 because startup's request is index 0. AccountServer keeps the parameters
        // in a TreeMap, so they print in sorted order; con and mac are matched by any value.
        assertTrue(server.received.get(1).matches("POST / \\{authstring=1234, con=.*, key=AES-128, mac=.*, net=Airtel\\}"));
        Bundle b = next.getArguments();
        assertTrue(next instanceof StatusFragment);
        assertEquals("Ralnorex 2027-12-31 vpn.example.net 443 zone1234 secret all", String.join(" ", b.getString("resellerName"),
                b.getString("expiryDate"), b.getString("host"), b.getString("port"), b.getString("username"),
                b.getString("password"), b.getString("allowedApps")));
        assertEquals("Airtel AES-128", prefs.getString("network", null) + " " + prefs.getString("encryption", null));
    }

    @Test
    public void openVpnProfileOpensLog() throws Exception {
        open();
        Fragment next = connect("5678");
        assertTrue(next instanceof LogFragment);
        // The profile arrives as JSON under profilePassed and is parsed back with Gson.
        VpnProfile profile = new Gson().fromJson(next.getArguments().getString("profilePassed"), VpnProfile.class);
        assertEquals("Free Zone ovpn.example.net", profile.mName + " " + profile.mServerName);
    }

    @Test
    public void refusedConnectShowsErrorAndConnectAgain() throws Exception {
        open();
        connect("");
        // An empty PIN fails the field check, so no request follows startup's.
        assertNotNull(((TextView) main.findViewById(R.id.pin)).getError());
        assertEquals(1, server.received.size());

        connect("9999");
        assertEquals("Invalid PIN: 9999", status.getText().toString());
        assertEquals("Invalid PIN: 9999", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals("CONNECT", button.getText());

        // With no server the screen stays on MainFragment and shows the connection toast, and no
        // choice is saved.
        server.stop();
        assertTrue(connect("1234") instanceof MainFragment);
        assertEquals("There was error while trying to connect...", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("network", null));
    }
}
