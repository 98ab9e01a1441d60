package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Fishing at the lake, map 203 (module 42, FishingPacketHandler in the client): the six spots of each
 * lake map code, each account's bait and the coins its catches brought. A player of level 10 or more
 * steps onto a free spot (1) and gets its bait list; each row's wait before the bite is drawn at
 * random. Cast (2), bite (3) and idle (9) are mirrored to the others at the lake; a catch (4) adds a
 * random gain to the account and is shown to everyone there. 7 and 14 free the spot, 8 lists who
 * sits where, 12 sends the bait images and 13 the fishing top list.
 */
public final class FishingRequests implements GameServer.Requests {
    private static final int MODULE = 42, SPOTS = 6, LEVEL = 10;
    /** The baits: id, coins a catch with it brings at least (and at most twice that). */
    private static final int[][] BAITS = {{1001, 100}, {1002, 300}};
    private static final String[] BAIT_NAMES = {"Giun", "Tôm"};
    /** The bait an account gets when it first comes to fish. */
    private static final int[] FIRST_BAIT = {5, 2};

    private final GameServer server;
    private final Random random = new Random();
    /** Lake map code -> the session on each spot (null = free). */
    private final Map<Integer, GameServer.Session[]> lakes = new LinkedHashMap<Integer, GameServer.Session[]>();
    /** Account name -> bait id -> count. */
    private final Map<String, Map<Integer, Integer>> baits = new LinkedHashMap<String, Map<Integer, Integer>>();
    /** Account name -> coins its catches brought. */
    private final Map<String, Integer> coins = new LinkedHashMap<String, Integer>();
    /** Session -> the bait of its cast, until the cast ends (4). */
    private final Map<GameServer.Session, Integer> casts = new LinkedHashMap<GameServer.Session, Integer>();

    FishingRequests(GameServer server) {
        this.server = server;
    }

    /** Sets an account's count of one bait (0 takes it away). */
    public synchronized void bait(String account, int id, int count) {
        bait(account).put(id, count);
    }

    /** The coins an account's catches brought. */
    public synchronized int coins(String account) {
        Integer sum = coins.get(account);
        return sum == null ? 0 : sum;
    }

    private Map<Integer, Integer> bait(String account) {
        Map<Integer, Integer> own = baits.get(account);
        if (own == null) {
            own = new LinkedHashMap<Integer, Integer>();
            for (int k = 0; k < BAITS.length; k++) {
                own.put(BAITS[k][0], FIRST_BAIT[k]);
            }
            baits.put(account, own);
        }
        return own;
    }

    /** The spots of the session's lake; a spot whose player left the lake or went away is free. */
    private GameServer.Session[] spots(GameServer.Session session) {
        GameServer.Session[] spots = lakes.get(session.map);
        if (spots == null) {
            spots = new GameServer.Session[SPOTS];
            lakes.put(session.map, spots);
        }
        for (int k = 0; k < SPOTS; k++) {
            if (spots[k] != null && (spots[k].map != session.map || !server.sessions.contains(spots[k]))) {
                spots[k] = null;
            }
        }
        return spots;
    }

    private int spotOf(GameServer.Session session) {
        GameServer.Session[] spots = spots(session);
        for (int k = 0; k < SPOTS; k++) {
            if (spots[k] == session) {
                return k;
            }
        }
        return -1;
    }

    private void others(GameServer.Session session, int kind, GameServer.Out body) {
        for (GameServer.Session other : server.inMap(session.map, session)) {
            other.send(kind, MODULE, body);
        }
    }

    private static int baitIndex(int id) {
        for (int k = 0; k < BAITS.length; k++) {
            if (BAITS[k][0] == id) {
                return k;
            }
        }
        return -1;
    }

    public synchronized boolean handle(GameServer.Session session, int kind, int module, GameServer.In in,
            int replyModule) throws IOException {
        if (module != MODULE || session.account == null) {
            return false;
        }
        String name = session.account.name;
        int spot = spotOf(session);
        switch (kind) {
        case 1: { // step onto a spot -> -1: 0 to the others (spot, user id), 1 the bait list to the player, 2-5 refused
            int wanted = in.i();
            GameServer.Session[] spots = spots(session);
            int taken = 0;
            for (GameServer.Session s : spots) {
                taken += s != null ? 1 : 0;
            }
            int baitLeft = 0;
            for (int count : bait(name).values()) {
                baitLeft += count;
            }
            if (wanted < 0 || wanted >= SPOTS) {
                return true;
            } else if (session.account.level < LEVEL) {
                session.send(-1, MODULE, new GameServer.Out().i(4));
            } else if (taken == SPOTS) {
                session.send(-1, MODULE, new GameServer.Out().i(5));
            } else if (spots[wanted] != null && spots[wanted] != session) {
                session.send(-1, MODULE, new GameServer.Out().i(2));
            } else if (baitLeft == 0) {
                session.send(-1, MODULE, new GameServer.Out().i(3));
            } else {
                if (spot >= 0) {
                    spots[spot] = null;
                }
                spots[wanted] = session;
                others(session, -1, new GameServer.Out().i(0).i(wanted).i(session.account.id));
                List<Integer> ids = new ArrayList<Integer>();
                for (Map.Entry<Integer, Integer> own : bait(name).entrySet()) {
                    if (own.getValue() > 0) {
                        ids.add(own.getKey());
                    }
                }
                GameServer.Out reply = new GameServer.Out().i(1).i(ids.size());
                for (int id : ids) {
                    // id, name, casts left, seconds before the bite (the lake's own choice)
                    reply.i(id).s(BAIT_NAMES[baitIndex(id)]).i(bait(name).get(id)).i(1 + random.nextInt(3));
                }
                session.send(-1, MODULE, reply);
            }
            return true;
        }
        case 2: { // cast with a bait: one is spent
            int id = in.i();
            Integer count = bait(name).get(id);
            if (spot >= 0 && count != null && count > 0) {
                bait(name).put(id, count - 1);
                casts.put(session, id);
                others(session, -2, new GameServer.Out().i(spot));
            }
            return true;
        }
        case 3: // the bite
            if (spot >= 0) {
                others(session, -3, new GameServer.Out().i(spot));
            }
            return true;
        case 4: { // the cast ends: result 1 = caught, 0 = lost -> -4 (spot, state [, gain]) to everyone at the lake
            byte result = in.b();
            in.i();
            Integer bait = casts.remove(session);
            if (spot < 0) {
                return true;
            }
            GameServer.Out body = new GameServer.Out().i(spot);
            if (result != 1) {
                body.b(0);
            } else if (bait == null) {
                body.b(2); // no cast of its own: the fish got away
            } else {
                int least = BAITS[baitIndex(bait)][1];
                int gain = least + random.nextInt(least + 1);
                coins.put(name, coins(name) + gain);
                body.b(1).i(gain);
            }
            others(session, -4, body);
            session.send(-4, MODULE, body);
            return true;
        }
        case 9: // idle: the rod is drawn in
            if (spot >= 0) {
                others(session, -9, new GameServer.Out().i(spot));
            }
            return true;
        case 7: // leaves the lake
        case 14: // leaves the spot
            if (spot >= 0) {
                spots(session)[spot] = null;
                casts.remove(session);
                others(session, -7, new GameServer.Out().i(spot));
            }
            return true;
        case 8: { // who sits where: the user id on each spot, 0 = free
            GameServer.Out reply = new GameServer.Out().i(SPOTS);
            for (GameServer.Session s : spots(session)) {
                reply.i(s != null ? s.account.id : 0);
            }
            session.send(-8, MODULE, reply);
            return true;
        }
        case 12: { // bait images: count, 0, ids -> n x {id, has, [png]}
            int count = in.i();
            in.i();
            GameServer.Out reply = new GameServer.Out().i(count);
            for (int k = 0; k < count; k++) {
                int id = in.i();
                reply.i(id);
                if (baitIndex(id) >= 0) {
                    reply.i(1).bytes(GameServer.blankPng());
                } else {
                    reply.i(0);
                }
            }
            session.send(-12, MODULE, reply);
            return true;
        }
        case 13: { // top list: n x {name, rank, coins}, the sum of all
            List<Map.Entry<String, Integer>> rows = new ArrayList<Map.Entry<String, Integer>>(coins.entrySet());
            Collections.sort(rows, new Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                    return b.getValue() - a.getValue();
                }
            });
            GameServer.Out reply = new GameServer.Out().i(rows.size());
            int total = 0;
            for (int k = 0; k < rows.size(); k++) {
                reply.s(rows.get(k).getKey()).i(k + 1).i(rows.get(k).getValue());
                total += rows.get(k).getValue();
            }
            session.send(-13, MODULE, reply.i(total));
            return true;
        }
        default:
            return false;
        }
    }
}
