/*
 * Start-up and form helpers. startup must run first: it saves the installed version code and, when
 * the server answers, the server's network and encryption lists in the default shared preferences,
 * and it keeps those preferences for getInteger. spinner then fills a drop-down from one of the
 * saved lists, and check validates a form field.
 */
package ralnorex.freezoneplus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;

public class Util {
    public static final String VERSION = "version";
    /**
     * Null until startup runs, so getInteger returns its default value before then.
     */
    private static SharedPreferences prefs;

    // Keeps the installed version and the server's lists; returns the server's newest version, 0 without a server
    public static int startup(Activity activity) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsedit = prefs.edit();
        try {
            prefsedit.putInt(VERSION, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The reply is a Strings encoding of three values in order: newest version, network list,
        // encryption list. Each list is itself a Strings encoding, which spinner decodes again
        // with nextAll.
        Strings reply = new Strings(Http.send(getURL(activity), null, null));
        String newest = reply.nextP();
        // Without a readable reply the saved lists stay as they were, but the version code above
        // is still applied.
        if (newest != null) {
            prefsedit.putString("networks", reply.nextP());
            prefsedit.putString("encryptions", reply.nextP());
        }
        prefsedit.apply();
        return newest == null ? 0 : Integer.parseInt(newest);
    }

    public static int getInteger(String key, int defaultValue) {
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static String getURL(Activity activity) {
        return activity.getString(R.string.url);
    }

    public static String getMacAddr(Activity activity) {
        StringBuilder addr = new StringBuilder();
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // Each byte becomes two uppercase hex digits, joined by colons. %X prints a negative
            // byte as unsigned, so the bytes {0x0A, -1} give "0A:FF". An absent wlan0 interface or
            // hardware address gives an empty string.
            for (int i = 0; mac != null && i < mac.length; i++) addr.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return addr.toString();
    }

    public static String getConnectionInfo(Activity activity) {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The type name, such as "WIFI" or "MOBILE", or an empty string when nothing is connected.
        return info == null || !info.isConnected() || info.getTypeName() == null ? "" : info.getTypeName();
    }

    // Fills the spinner with the list saved under listKey and selects the value saved under valueKey
    public static Spinner spinner(View root, Context context, SharedPreferences prefs, int id, String listKey,
                                  String valueKey, String first, String fallback,
                                  AdapterView.OnItemSelectedListener listener) {
        Spinner spinner = root.findViewById(id);
        ArrayList<String> items = new Strings(prefs.getString(listKey, null)).nextAll();
        // first, when given, is an extra item at position 0, ahead of the saved ones.
        if (first != null) items.add(0, first);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int selected = items.indexOf(prefs.getString(valueKey, fallback));
        // If neither the saved value nor the fallback is in the list, indexOf gives -1 and the
        // spinner keeps its default selection.
        if (selected >= 0) spinner.setSelection(selected);
        if (listener != null) spinner.setOnItemSelectedListener(listener);
        return spinner;
    }

    public static boolean check(String value, String name, int min, int max, boolean digits, EditText field) {
        // Both length bounds are inclusive, and "[0-9]*" accepts an empty value, so only min keeps
        // an empty value out; value must not be null. For example, check("12a4", "PIN", 4, 4,
        // true, field) fails and sets "PIN must be 4 to 4 digits".
        boolean ok = value.length() >= min && value.length() <= max && (!digits || value.matches("[0-9]*"));
        if (!ok) field.setError(name + " must be " + min + " to " + max + (digits ? " digits" : " characters"));
        return ok;
    }
}
