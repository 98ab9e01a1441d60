/*
 * Stand-in for the install-tracking library that the game's MIDlet starts (net.sangame), which
 * can't be had. The real one reports the install to its maker's server; this one reaches no
 * network and only logs the MIDlet it was started for.
 */
package net.sangame;

import javax.microedition.midlet.MIDlet;

public class TrackingInstallClient {
    public TrackingInstallClient(MIDlet midlet) {
        System.out.println("[install tracking stand-in] " + midlet.getAppProperty("MIDlet-Name")
                + " " + midlet.getAppProperty("MIDlet-Version"));
    }
}
