/*
 * The map requests of the stand-in, beside 419 (enter) and 420 (leave) in GameServer:
 * 424 position, 422 public chat, 423 private chat (kept as a type-0 message in the mailbox of a
 * receiver who is offline), 418 emote, 425 pair, 426 beat and 430 the
 * zone list of region 10. Each push goes to the players in the sender's map (map code = map id
 * * 100 + zone), read by PacketHandler in this order.
 */
package server;

import java.io.IOException;

import server.GameServer.In;
import server.GameServer.Out;
import server.GameServer.Session;

final class MapRequests implements GameServer.Requests {
    /** Zones of a map (codes id * 100 + 0..9) and the players a zone holds. */
    static final int ZONES = 10, CAPACITY = 20;

    private final GameServer server;
    private final SocialRequests social;

    MapRequests(GameServer server, SocialRequests social) {
        this.server = server;
        this.social = social;
    }

    public boolean handle(Session session, int kind, int module, In in, int replyModule) throws IOException {
        if (module != 40 && !(kind == 418 && module == 8) || session.account == null) {
            return false;
        }
        int id = session.account.id;
        switch (kind) {
        case 424: // position: x, y → +424 map, user id, x, y to the others
            session.x = in.i();
            session.y = in.i();
            others(session, 424, new Out().i(session.map).i(id).i(session.x).i(session.y));
            return true;
        case 422: { // public chat: text → +422 map, user id, text to all in the map, the speaker too
            Out push = new Out().i(session.map).i(id).s(in.s());
            others(session, 422, push);
            session.send(422, 40, push);
            return true;
        }
        case 423: { // private chat: target id, target name, text → +423 to the sender and the target
            int targetId = in.i();
            String targetName = in.s();
            String text = in.s();
            Out push = new Out().i(id).s(session.account.name).i(targetId).s(targetName).s(text);
            session.send(423, 40, push);
            boolean online = false;
            for (Session other : server.sessions) {
                if (other.account != null && other.account.id == targetId) {
                    online = true;
                    if (other != session) {
                        other.send(423, 40, push);
                    }
                }
            }
            GameServer.Account target = social.byId(targetId);
            if (!online && target != null) {
                social.deliver(target, session.account, text, 0);
            }
            return true;
        }
        case 418: // emote: action → -418 map, user id, action to the others
            others(session, -418, new Out().i(session.map).i(id).i(in.i()));
            return true;
        case 425: { // pair with a user: target id → +425 map, target id, user id to all in the map
            Out push = new Out().i(session.map).i(in.i()).i(id);
            others(session, 425, push);
            session.send(425, 40, push);
            return true;
        }
        case 426: { // beat a user: target id → +426 map, target, user, outcome (1 the higher level wins, 2 the target, 0 even)
            int targetId = in.i();
            Session target = null;
            for (Session other : server.inMap(session.map, session)) {
                if (other.account.id == targetId) {
                    target = other;
                }
            }
            if (target != null) {
                int outcome = Integer.signum(session.account.level - target.account.level);
                Out push = new Out().i(session.map).i(targetId).i(id).i(outcome < 0 ? 2 : outcome);
                others(session, 426, push);
            }
            return true;
        }
        case 430: { // zones of the map: map code → -430 capacity, near-full margin, players per zone
            int base = in.i() / 100 * 100;
            Out reply = new Out().i(CAPACITY).i(2).i(ZONES);
            for (int zone = 0; zone < ZONES; zone++) {
                reply.i(server.inMap(base + zone, null).size());
            }
            session.send(-430, replyModule, reply);
            return true;
        }
        default:
            return false;
        }
    }

    private void others(Session session, int kind, Out push) {
        for (Session other : server.inMap(session.map, session)) {
            other.send(kind, 40, push);
        }
    }
}
