/*
 * Stand-in for the game server's pet race (issue 11, RaceScreen, requests x/40). Races follow one
 * another: bets are taken for betMillis, then the race runs for raceMillis (betting closed) and ends
 * with a finishing order drawn at random; the bets are settled and the next round opens. Each
 * account has race money (startMoney at first). A round's six pets are of one kind (2, then 1, ...).
 *
 *   461 -> -461 ms until betting closes          440 -> -440 the round's kind, -1 while racing
 *   444 -> -444 [pet, total bet on it] x 6       441(pet, amount) -> -441 the same, -1 not enough
 *   442 -> -442 the last race: kind, true, 6 x (pet in finishing order, its lane weight), or false
 *   462 -> -462 the round's kind (item shop), -1 while racing
 *   463(pet, item, count) -> -463 true, money left | false (not enough money, or racing)
 *   458(0 | 1) / 458() -> -458 the top winners of the last day / week / all time; 452 (ping) -> none
 *
 * Settling: the pool (every bet of the round) goes to the bets on the winner, shared by stake; with
 * no bet on the winner it stays with the house. A lane's weight is 1 + the items bought for that pet.
 * The rooms (443, 445-448, 453) are not answered: RaceScreen has no way into its room list.
 */
package server;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class RaceRequests implements GameServer.Requests {
    public static long betMillis = 60000;
    public static long raceMillis = 20000;
    public static long startMoney = 50000;
    private static final int[] ITEM_PRICES = {0, 200, 380, 550};

    private final GameServer server;
    private final Random random = new Random();
    private final Map<String, Long> money = new HashMap<String, Long>();
    /** Winnings paid: name, amount, time. */
    private final List<Object[]> payouts = new ArrayList<Object[]>();
    private long roundStart = System.currentTimeMillis();
    private int round;
    /** name -> stake per pet, for the round being bet on. */
    private Map<String, long[]> bets = new LinkedHashMap<String, long[]>();
    private int[] items = new int[6];
    /** The last race run: kind, then the pets in finishing order, then their lane weights. */
    private int lastKind = -1;
    private int[] lastOrder;
    private int[] lastWeights;

    RaceRequests(GameServer server) {
        this.server = server;
    }

    private int kind() {
        return round % 2 == 0 ? 2 : 1;
    }

    /** Runs the races whose time is over, then tells whether the current round still takes bets. */
    private boolean open() {
        long now = System.currentTimeMillis();
        while (now >= roundStart + betMillis + raceMillis) {
            settle();
            roundStart += betMillis + raceMillis;
        }
        return now < roundStart + betMillis;
    }

    private void settle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int pet = 0; pet < 6; pet++) {
            order.add(pet);
        }
        Collections.shuffle(order, random);
        lastKind = kind();
        lastOrder = new int[6];
        lastWeights = new int[6];
        for (int k = 0; k < 6; k++) {
            lastOrder[k] = order.get(k);
            lastWeights[k] = 1 + items[lastOrder[k]];
        }
        int winner = lastOrder[0];
        long pool = 0;
        long onWinner = 0;
        for (long[] stakes : bets.values()) {
            for (long stake : stakes) {
                pool += stake;
            }
            onWinner += stakes[winner];
        }
        for (Map.Entry<String, long[]> bet : bets.entrySet()) {
            long stake = bet.getValue()[winner];
            if (stake > 0) {
                long won = pool * stake / onWinner;
                money.put(bet.getKey(), money(bet.getKey()) + won);
                payouts.add(new Object[] {bet.getKey(), won, System.currentTimeMillis()});
            }
        }
        bets = new LinkedHashMap<String, long[]>();
        items = new int[6];
        round++;
    }

    long money(String name) {
        Long value = money.get(name);
        return value == null ? startMoney : value;
    }

    private GameServer.Out odds() throws IOException {
        GameServer.Out out = new GameServer.Out().i(12);
        for (int pet = 0; pet < 6; pet++) {
            long total = 0;
            for (long[] stakes : bets.values()) {
                total += stakes[pet];
            }
            out.i(pet).i((int) total);
        }
        return out;
    }

    private static GameServer.Out l(GameServer.Out out, long value) throws IOException {
        return out.i((int) (value >>> 32)).i((int) value);
    }

    public boolean handle(GameServer.Session session, int kind, int module, GameServer.In in, int replyModule)
            throws IOException {
        if (module != 40 || kind < 440 || kind > 463 || session.account == null) {
            return false;
        }
        String name = session.account.name;
        boolean open = open();
        switch (kind) {
        case 461:
            session.send(-461, replyModule, l(new GameServer.Out(), Math.max(0, roundStart + betMillis
                    - System.currentTimeMillis())));
            return true;
        case 440:
            session.send(-440, replyModule, new GameServer.Out().i(open ? kind() : -1));
            return true;
        case 462:
            session.send(-462, replyModule, new GameServer.Out().i(open ? kind() : -1));
            return true;
        case 444:
            session.send(-444, replyModule, odds());
            return true;
        case 441: {
            int pet = in.i();
            int amount = in.i();
            if (!open) {
                session.send(-441, replyModule, new GameServer.Out().i(-2));
            } else if (amount <= 0 || amount > money(name) || pet < 0 || pet > 5) {
                session.send(-441, replyModule, new GameServer.Out().i(-1));
            } else {
                money.put(name, money(name) - amount);
                long[] stakes = bets.get(name);
                if (stakes == null) {
                    bets.put(name, stakes = new long[6]);
                }
                stakes[pet] += amount;
                session.send(-441, replyModule, odds());
            }
            return true;
        }
        case 442:
            if (lastOrder == null) {
                session.send(-442, replyModule, new GameServer.Out().i(kind()).z(false));
            } else {
                GameServer.Out out = new GameServer.Out().i(lastKind).z(true).i(6);
                for (int k = 0; k < 6; k++) {
                    out.i(lastOrder[k]).i(lastWeights[k]);
                }
                session.send(-442, replyModule, out);
            }
            return true;
        case 463: {
            int pet = in.i();
            int item = in.i();
            int count = in.i();
            long price = item > 0 && item < ITEM_PRICES.length ? (long) ITEM_PRICES[item] * count : -1;
            boolean ok = open && pet >= 0 && pet < 6 && count > 0 && price > 0 && price <= money(name);
            if (ok) {
                money.put(name, money(name) - price);
                items[pet] += count;
            }
            GameServer.Out out = new GameServer.Out().z(ok);
            session.send(-463, replyModule, ok ? out.i((int) money(name)) : out);
            return true;
        }
        case 458: {
            int choice;
            try {
                choice = in.i();
            } catch (EOFException allTime) {
                choice = 2;
            }
            long since = choice == 0 ? System.currentTimeMillis() - 86400000L
                    : choice == 1 ? System.currentTimeMillis() - 7 * 86400000L : 0;
            final Map<String, Long> won = new HashMap<String, Long>();
            for (Object[] payout : payouts) {
                if ((Long) payout[2] >= since) {
                    Long sum = won.get(payout[0]);
                    won.put((String) payout[0], (sum == null ? 0 : sum) + (Long) payout[1]);
                }
            }
            List<String> names = new ArrayList<String>(won.keySet());
            Collections.sort(names, (a, b) -> Long.compare(won.get(b), won.get(a)));
            names = names.subList(0, Math.min(10, names.size()));
            GameServer.Out out = new GameServer.Out().i(names.size());
            for (String winner : names) {
                GameServer.Account account = server.account(winner);
                int[] avatar = account.avatar != null ? account.avatar : new int[6];
                l(out.i(account.id).s(winner), won.get(winner)).b(avatar[0]).b(0);
                for (int k = 0; k < 9; k++) {
                    out.i(0);
                }
            }
            session.send(-458, replyModule, out);
            return true;
        }
        case 452: // the round-trip time the client measured: nothing is answered
            return true;
        default:
            return false;
        }
    }
}
