/*
 * Stand-in for the game server's side of the payments: a scratch card sent to be charged
 * (request 80) is refused, as no card is charged here. The SMS numbers and keys pushed at login
 * (-14), an account's activation and its popups are in GameServer's login reply; the SMS themselves
 * go to the phone's SMS stand-in (org.microemu.cldc.sms.Connection), which pays nothing.
 */
package server;

import java.io.IOException;

final class SmsRequests implements GameServer.Requests {
    public boolean handle(GameServer.Session session, int kind, int module, GameServer.In in, int replyModule)
            throws IOException {
        if (kind != 80 || module != 1) {
            return false;
        }
        // card charge: telco, serial, PIN, channel; answered -80 with the text the client shows
        String telco = in.s();
        String serial = in.s();
        in.s();
        in.s();
        session.send(-80, replyModule, new GameServer.Out().s("The " + telco + " card " + serial
                + " is refused: the stand-in charges no cards."));
        return true;
    }
}
