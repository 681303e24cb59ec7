// Stand-in for the OpenConnect engine's status screen (the engine is not rebuilt here): it makes no
// tunnel and shows the account it was given.
package app.openconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatusFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        TextView view = new TextView(getContext());
        view.setText("OpenConnect account\nReseller: " + b.getString("resellerName")
                + "\nExpires: " + b.getString("expiryDate")
                + "\nServer: " + b.getString("host") + ":" + b.getString("port")
                + "\nUser: " + b.getString("username")
                + "\nAllowed apps: " + b.getString("allowedApps"));
        return view;
    }
}
