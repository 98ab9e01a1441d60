/*
 * The wheel of fortune (map 0 region 27, page 24), module 40:
 *   438 open the wheel (one byte 0)  -> -438: int cost, 6 x int prize (special, first .. fourth, consolation)
 *   437 spin (one byte 0)            -> -437: byte -1 error (the wheel was not opened on this connection),
 *                                       byte 0 not enough money for the cost,
 *                                       else byte 1, byte slot (-1 miss, 0..5 a prize), int amount paid
 * Each account starts with START money; a spin charges COST and pays the prize drawn at random.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import server.GameServer.In;
import server.GameServer.Out;
import server.GameServer.Session;

public final class WheelRequests implements GameServer.Requests {
    static final int START = 50000;
    static final int COST = 2000;
    static final int[] PRIZES = {100000, 50000, 20000, 10000, 5000, 1000};

    private final Map<Integer, Integer> money = new HashMap<Integer, Integer>();
    /** The connections that opened the wheel (438). */
    private final Set<Session> open = new HashSet<Session>();
    private final Random random = new Random();

    WheelRequests(GameServer server) {
    }

    /** The account's money (START until it first spins). */
    public synchronized int money(GameServer.Account account) {
        Integer value = money.get(account.id);
        return value == null ? START : value;
    }

    public synchronized void setMoney(GameServer.Account account, int value) {
        money.put(account.id, value);
    }

    public synchronized boolean handle(Session session, int kind, int module, In in, int replyModule) throws IOException {
        if (module != 40 || (kind != 438 && kind != 437) || session.account == null) {
            return false;
        }
        in.b();
        if (kind == 438) {
            open.add(session);
            Out reply = new Out().i(COST);
            for (int prize : PRIZES) {
                reply.i(prize);
            }
            session.send(-438, replyModule, reply);
        } else if (!open.contains(session)) {
            session.send(-437, replyModule, new Out().b(-1));
        } else if (money(session.account) < COST) {
            session.send(-437, replyModule, new Out().b(0));
        } else {
            int slot = random.nextInt(PRIZES.length + 1) - 1;
            int amount = slot < 0 ? 0 : PRIZES[slot];
            setMoney(session.account, money(session.account) - COST + amount);
            session.send(-437, replyModule, new Out().b(1).b(slot).i(amount));
        }
        return true;
    }
}
