/*
 * Shows the login screen: a PIN field, network and encryption spinners, and a button that sends
 * these with device details to the server on a background AsyncTask. The reply is a VpnProfile. A
 * null reply, or one with error set, restores the button and shows the error. Otherwise the chosen
 * spinner values are saved and the profile picks the next screen. A profile without mName carries
 * packed OpenConnect settings in mServerName, which are unpacked for StatusFragment; a named
 * profile is passed as JSON to LogFragment, both through MainActivity.switchFragment.
 */
package ralnorex.freezoneplus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.openconnect.fragments.StatusFragment;

import com.google.gson.Gson;
import com.lib.customedittext.CustomEditText;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.fragments.LogFragment;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainFragment extends Fragment {

    private FancyButton connect;
    private TextView status,connectionState,speed;
    private CustomEditText pin;
    private Spinner encryptions,networks;
    private SharedPreferences prefs;
    private Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.main_fragment, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        status = mView.findViewById(R.id.status);
        connectionState = mView.findViewById(R.id.connection_state);
        speed = mView.findViewById(R.id.speed);





        // The keys "network" and "encryption" passed here are the same preference keys that
        // loginSuccess writes after a successful login.
        networks =  Util.spinner(mView,getContext(),prefs,R.id.networks,"networks","network","Auto",null,null);
        encryptions = Util.spinner(mView,getContext(),prefs,R.id.encryptions,"encryptions","encryption", null,"Default",null);


        pin = mView.findViewById(R.id.pin);
        // Prefills the PIN from the "username" preference, with an empty field when it is unset.
        pin.setText(prefs.getString("username", ""));






        connect = mView.findViewById(R.id.disconnectvpn);

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pin_=pin.getText().toString();
                // When Util.check rejects the PIN, the method returns before the button is
                // disabled, so the user can try again.
                if (!Util.check(pin_,"PIN",1,100,false,pin)) return;


                connectionState.setText("Connecting, Please wait...");
                // The button stays disabled until loginFailed re-enables it, which stops a second
                // request while one is running.
                connect.setEnabled(false);

                Object network=networks.getSelectedItem();
                Object encryption=encryptions.getSelectedItem();

                // A null selection is sent as an empty string. The argument order (PIN, network,
                // encryption) matches params[0..2] in doInBackground.
                new ConnectJob().execute(pin_,network==null ?"" :network.toString(),encryption==null ?"" :encryption.toString());
            }
        });

        // Kept so ConnectJob can use the activity from its worker thread and loginFailed can show
        // toasts.
        mActivity = getActivity();

        return mView;
    }

    /**
     * Restores the button to its enabled CONNECT state. It shows a generic message when no profile
     * arrived, or the server's error text otherwise.
     */
    public void loginFailed(VpnProfile profile){
        status.setTextColor(Color.RED);
        connect.setText("CONNECT");
        connect.setBackgroundColor(Color.parseColor("#27AE60"));
        connect.setEnabled(true);
        if (profile ==null) {
            status.setText("There was error while trying to connect...");
            Toast.makeText(mActivity, "There was error while trying to connect...", Toast.LENGTH_SHORT).show();
        } else {
            status.setText(profile.error);
            Toast.makeText(mActivity, profile.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each argument goes into the bundle under its own parameter name as the key, which
     * StatusFragment receives as its arguments.
     */
    public void login(String resellerName,
                      String expiryDate,
                      String host,
                      String port,
                      String username,
                      String password,
                      String allowedApps){
        Bundle b=new Bundle();
        b.putString("resellerName",resellerName);
        b.putString("expiryDate",expiryDate);
        b.putString("host",host);
        b.putString("port",port);
        b.putString("username",username);
        b.putString("password",password);
        b.putString("allowedApps",allowedApps);
        StatusFragment oc = new StatusFragment();
        oc.setArguments(b);
        MainActivity.switchFragment(oc);
    }

    public void login(VpnProfile profile){
        Bundle b=new Bundle();
        // The whole profile is serialized with Gson under "profilePassed" for LogFragment.
        b.putString("profilePassed", new Gson().toJson(profile));
        LogFragment oc = new LogFragment();
        oc.setArguments(b);
        MainActivity.switchFragment(oc);
    }

    public void loginSuccess(VpnProfile profile){

        Object network=networks.getSelectedItem();
        Object encryption=encryptions.getSelectedItem();
        // Preferences are written only when at least one spinner has a selection. apply saves them
        // in the background.
        if (network !=null || encryption !=null) {
            SharedPreferences.Editor prefsedit = prefs.edit();
            if (network != null) {
                prefsedit.putString("network", network.toString());
            }
            if (encryption != null) {
                prefsedit.putString("encryption", encryption.toString());
            }
            prefsedit.apply();
        }

        // An unnamed profile packs seven length-prefixed fields into mServerName, read in a fixed
        // order. For example, "2xab1x7" yields "ab" then "7". If one field is malformed, nextP
        // clears the rest, so it and every later field come back null.
        if (profile.mName ==null) {
            Strings strings = new Strings(profile.mServerName);

            String resellerName = strings.nextP();
            String expiryDate = strings.nextP();
            String host = strings.nextP();

            String port = strings.nextP();

            String username = strings.nextP();
            String password = strings.nextP();
            String allowedApps = strings.nextP();

            // expiryDate is the only field checked. A null mServerName, or one too short to reach
            // it, sends the flow to loginFailed.
            if (expiryDate == null) loginFailed(profile);
            else login(resellerName, expiryDate, host, port, username, password, allowedApps);
        } else {
            login(profile);
        }
    }

    /**
     * Runs the request on a worker thread in doInBackground and delivers the profile on the UI
     * thread in onPostExecute.
     */
    class ConnectJob extends AsyncTask<String,Void,VpnProfile> {
        @Override
        protected VpnProfile doInBackground(String... params) {
            // The five form fields make the request a POST. The reply must be a serialized
            // VpnProfile, or the result is null.
            return Http.send(Util.getURL(mActivity),new String[][]{
                    {"authstring", params[0]},
                    {"mac", Util.getMacAddr(mActivity)},
                    {"con", Util.getConnectionInfo(mActivity)},
                    {"net", params[1]},
                    {"key", params[2]}
            });
        }



        @Override
        protected void onPostExecute(VpnProfile profile) {

            // The server reports errors inside a profile through its error field. A null profile
            // means the request or deserialization failed.
            if (profile == null || profile.error !=null){
                loginFailed(profile);
            } else {
                loginSuccess(profile);
            }
        }
    }
}
