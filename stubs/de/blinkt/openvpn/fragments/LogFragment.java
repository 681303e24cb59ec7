// Stand-in for the OpenVPN engine's log screen (the engine is not rebuilt here): it makes no tunnel and
// shows the profile it was given.
package de.blinkt.openvpn.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import de.blinkt.openvpn.VpnProfile;

public class LogFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VpnProfile profile = new Gson().fromJson(getArguments().getString("profilePassed"), VpnProfile.class);
        TextView view = new TextView(getContext());
        view.setText("OpenVPN profile\nName: " + profile.mName + "\nServer: " + profile.mServerName);
        return view;
    }
}
