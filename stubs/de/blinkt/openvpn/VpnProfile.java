// Stand-in for the OpenVPN library's profile (not served by any registry here): the fields the app reads,
// Java-serialized by the account server stand-in.
package de.blinkt.openvpn;

import java.io.Serializable;

public class VpnProfile implements Serializable {
    public String mName;
    public String mServerName;
    public String error;
}
