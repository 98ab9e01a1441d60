/*
 * Stand-in for the game server's pet race (RaceScreen, requests x/40). Races follow one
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
 *
 * The rooms "1" to "12" race the players' own pets (Account.pet: the one bought or put on), which the
 * client draws for every seat, so a player without one is not let in. Four seats each; the first
 * player in is the owner, who sets the stake every player pays and may kick a player.
 *   443 -> -443 12 x (name, number, stake, seats taken)
 *   445(room) -> -445 true, 1, number, owner?, the others (name, pet, owner?, ready?) | true, code:
 *       2 full, 3 not enough money, 4 racing, 5 already in a room, 6 no such room, 7 no pet (the
 *       client has no message for it); the others: -445 false, name, pet
 *   446(room) -> -446 true, 1 (2 while racing); the others: -446 false, name; a new owner: -451 name
 *   447(room, stake) -> the room: -447 true, 1 | true, 3 (not the owner, or racing) | false, the
 *       stake kept (a player in the room has less money)
 *   448(room, ready) -> -448 true, 0; the others: -448 false, name, ready. The owner's ready while
 *       a player is not: true, 2, that player. All ready (2 or more): true, 1 and the others -449
 *       pool; each pays the stake and a player drawn at random wins the pool. The room races until
 *       its runners have sent 462 (their pet is in), which leaves them out of the room.
 *   453(room, name) -> -453 true; the kicked player: -453 false, the owner's name; the others:
 *       -446 false, name
 */
package server;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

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

    /** A room: its stake, its players (the first is the owner), those ready, whether it races. */
    private static final class Room {
        long stake;
        final List<GameServer.Session> players = new ArrayList<GameServer.Session>();
        final Set<GameServer.Session> ready = new HashSet<GameServer.Session>();
        boolean racing;
    }

    private final Room[] rooms = new Room[12];

    RaceRequests(GameServer server) {
        this.server = server;
        for (int k = 0; k < rooms.length; k++) {
            rooms[k] = new Room();
            rooms[k].stake = 1000 * (k + 1);
        }
    }

    private Room roomOf(GameServer.Session session) {
        for (Room room : rooms) {
            if (room.players.contains(session)) {
                return room;
            }
        }
        return null;
    }

    /** Sends to the room's players but one. */
    private static void others(Room room, GameServer.Session except, int kind, int module, GameServer.Out out) {
        for (GameServer.Session other : room.players) {
            if (other != except) {
                other.send(kind, module, out);
            }
        }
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

    public boolean handle(GameServer.Session session, int kind, int module, GameServer.In in, int replyModule)
            throws IOException {
        if (module != 40 || kind < 440 || kind > 463 || session.account == null) {
            return false;
        }
        String name = session.account.name;
        boolean open = open();
        switch (kind) {
        case 461:
            session.send(-461, replyModule, new GameServer.Out().l(Math.max(0, roundStart + betMillis
                    - System.currentTimeMillis())));
            return true;
        case 440:
            session.send(-440, replyModule, new GameServer.Out().i(open ? kind() : -1));
            return true;
        case 462: {
            Room room = roomOf(session);
            if (room != null && room.racing) {
                room.players.remove(session);
                room.racing = !room.players.isEmpty();
            }
            session.send(-462, replyModule, new GameServer.Out().i(open ? kind() : -1));
            return true;
        }
        case 443: {
            GameServer.Out out = new GameServer.Out().i(rooms.length);
            for (int k = 0; k < rooms.length; k++) {
                out.s("" + (k + 1)).i(k + 1).l(rooms[k].stake).i(rooms[k].players.size());
            }
            session.send(-443, replyModule, out);
            return true;
        }
        case 445: {
            String number = in.s();
            Room room = null;
            for (int k = 0; k < rooms.length; k++) {
                if (number.equals("" + (k + 1))) {
                    room = rooms[k];
                }
            }
            int code = room == null ? 6 : roomOf(session) != null ? 5 : session.account.pet == 0 ? 7 : room.racing ? 4
                    : room.players.size() == 4 ? 2 : money(name) < room.stake ? 3 : 1;
            GameServer.Out out = new GameServer.Out().z(true).i(code);
            if (code == 1) {
                others(room, null, -445, replyModule, new GameServer.Out().z(false).s(name).i(session.account.pet));
                room.players.add(session);
                out.i(Integer.parseInt(number)).z(room.players.get(0) == session).i(room.players.size() - 1);
                for (GameServer.Session other : room.players) {
                    if (other != session) {
                        out.s(other.account.name).i(other.account.pet).z(room.players.get(0) == other)
                                .z(room.ready.contains(other));
                    }
                }
            }
            session.send(-445, replyModule, out);
            return true;
        }
        case 446: {
            Room room = roomOf(session);
            if (room != null && !room.racing) {
                boolean owner = room.players.get(0) == session;
                room.players.remove(session);
                room.ready.remove(session);
                others(room, null, -446, replyModule, new GameServer.Out().z(false).s(name));
                if (owner && !room.players.isEmpty()) {
                    room.ready.remove(room.players.get(0));
                    others(room, null, -451, replyModule, new GameServer.Out().s(room.players.get(0).account.name));
                }
            }
            session.send(-446, replyModule, new GameServer.Out().z(true).i(room != null && room.racing ? 2 : 1));
            return true;
        }
        case 447: {
            in.s();
            int stake = in.i();
            Room room = roomOf(session);
            if (room == null || room.racing || room.players.get(0) != session) {
                session.send(-447, replyModule, new GameServer.Out().z(true).i(3));
                return true;
            }
            boolean afford = true;
            for (GameServer.Session player : room.players) {
                afford &= money(player.account.name) >= stake;
            }
            if (afford) {
                room.stake = stake;
                others(room, null, -447, replyModule, new GameServer.Out().z(true).i(1));
            } else {
                session.send(-447, replyModule, new GameServer.Out().z(false).l(room.stake));
            }
            return true;
        }
        case 448: {
            in.s();
            boolean ready = in.b() != 0;
            Room room = roomOf(session);
            if (room == null || room.racing) {
                return true;
            }
            GameServer.Session waiting = null;
            for (GameServer.Session player : room.players) {
                waiting = waiting == null && player != session && !room.ready.contains(player) ? player : waiting;
            }
            if (ready && waiting != null && room.players.get(0) == session) {
                session.send(-448, replyModule, new GameServer.Out().z(true).i(2).s(waiting.account.name));
            } else if (ready && waiting == null && room.players.size() > 1) {
                for (GameServer.Session player : room.players) {
                    money.put(player.account.name, money(player.account.name) - room.stake);
                }
                long pool = room.stake * room.players.size();
                String winner = room.players.get(random.nextInt(room.players.size())).account.name;
                money.put(winner, money(winner) + pool);
                payouts.add(new Object[] {winner, pool, System.currentTimeMillis()});
                room.ready.clear();
                room.racing = true;
                others(room, session, -449, replyModule, new GameServer.Out().i((int) pool));
                session.send(-448, replyModule, new GameServer.Out().z(true).i(1));
            } else {
                if (ready) {
                    room.ready.add(session);
                } else {
                    room.ready.remove(session);
                }
                others(room, session, -448, replyModule, new GameServer.Out().z(false).s(name).z(ready));
                session.send(-448, replyModule, new GameServer.Out().z(true).i(0));
            }
            return true;
        }
        case 453: {
            in.s();
            String kicked = in.s();
            Room room = roomOf(session);
            GameServer.Session player = null;
            if (room != null && !room.racing && room.players.get(0) == session) {
                for (GameServer.Session other : room.players) {
                    player = other != session && other.account.name.equals(kicked) ? other : player;
                }
            }
            if (player != null) {
                room.players.remove(player);
                room.ready.remove(player);
                player.send(-453, replyModule, new GameServer.Out().z(false).s(name));
                others(room, session, -446, replyModule, new GameServer.Out().z(false).s(kicked));
            }
            session.send(-453, replyModule, new GameServer.Out().z(true));
            return true;
        }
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
                out.i(account.id).s(winner).l(won.get(winner)).b(avatar[0]).b(0);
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
