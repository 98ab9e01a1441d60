/*
 * The card tables (page 23): the room list (318), a room's lobby of tables (300, 303, 301), a seat
 * at a table (808, 315), chat (308), ready (306, 307), leave (310), kick (320), invitations (120, 121,
 * 302), and mode 33's round:
 * the server deals shuffled cards (313), passes the turn (304), relays each play (309) and ends the
 * round with the results when a hand is played out (311). It plays no cards itself.
 * Mode 333 (Ba cay) deals three cards a seat (313), takes side bets (200 asks a seat, 202 answers,
 * 203 tells both), relays each seat's "done" (309) and, once every seat is done, settles the round
 * from the hands (311). Seat 0 keeps the bank.
 *
 * Room codes are "TL" (mode 33) or "BC" (mode 333) and four digits; a table's code adds two digits,
 * counted from 0 (GameScreen shows them one higher). The room list holds both: rooms 1..ROOMS play
 * mode 33, the next ROOMS mode 333. The client keeps a room's number and writes its own mode's
 * prefix, so the number alone names the room. A table's seat list goes out on its mode's module:
 * the client takes its mode from it and sends the rest on that module. Other replies go out on the
 * request's module.
 * A name is sent with "@1" to its own player and plain to the others, as
 * PacketHandler.normalizeName reads it.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TableRequests implements GameServer.Requests {
    static final int ROOMS = 3; // of each mode
    static final int TABLES = 6;
    static final int SEATS = 4;
    static final long BET = 1000;

    /** One table: its players in seat order (seat 0 is the owner), ready flags and the round. */
    static final class Table {
        final String code;
        final int id;
        final List<GameServer.Session> seats = new ArrayList<GameServer.Session>();
        final List<GameServer.Session> ready = new ArrayList<GameServer.Session>();
        final Map<GameServer.Session, List<Integer>> hands = new LinkedHashMap<GameServer.Session, List<Integer>>();
        final List<GameServer.Session> passed = new ArrayList<GameServer.Session>();
        /** Mode 333: the seats done arranging, and the accepted bets as {proposer, target, kind, amount}. */
        final List<GameServer.Session> done = new ArrayList<GameServer.Session>();
        final List<Object[]> bets = new ArrayList<Object[]>();
        boolean running;
        int turn;
        GameServer.Session lastPlayer;

        Table(String code, int id) {
            this.code = code;
            this.id = id;
        }
    }

    private final GameServer server;
    /** Tables by room code and table number (1..TABLES). */
    private final Map<String, Table[]> rooms = new LinkedHashMap<String, Table[]>();
    /** The room (lobby) each session is in, and its table. */
    private final Map<GameServer.Session, String> lobby = new LinkedHashMap<GameServer.Session, String>();
    private final Map<GameServer.Session, Table> seated = new LinkedHashMap<GameServer.Session, Table>();
    /** The balance each account plays with. */
    final Map<String, Long> balances = new LinkedHashMap<String, Long>();

    TableRequests(GameServer server) {
        this.server = server;
    }

    static String roomCode(int room) {
        return (room > ROOMS ? "BC" : "TL") + (room < 10 ? "000" : "00") + room;
    }

    /** The room a room or table code names, by its number. */
    private static String room(String code) {
        return roomCode(Integer.parseInt(code.substring(2, 6)));
    }

    private static int mode(Table table) {
        return table.code.startsWith("BC") ? 333 : 33;
    }

    private Table[] tables(String room) {
        Table[] tables = rooms.get(room);
        if (tables == null) {
            tables = new Table[TABLES];
            for (int t = 0; t < TABLES; t++) {
                tables[t] = new Table(room + (t < 10 ? "0" : "") + t, t + 1);
            }
            rooms.put(room, tables);
        }
        return tables;
    }

    private static String name(GameServer.Session to, GameServer.Session player) {
        return player == to ? player.account.name + "@1" : player.account.name;
    }

    private long balance(GameServer.Session session) {
        Long value = balances.get(session.account.name);
        return value == null ? 100000 : value;
    }

    public boolean handle(GameServer.Session session, int kind, int module, GameServer.In in, int replyModule)
            throws IOException {
        if ((module != 33 && module != 333) || session.account == null) {
            return false;
        }
        Table table = seated.get(session);
        switch (kind) {
        case 318: { // room list: code, type, players, limit
            GameServer.Out reply = new GameServer.Out().i(2 * ROOMS);
            for (int room = 1; room <= 2 * ROOMS; room++) {
                String code = roomCode(room);
                int players = 0;
                for (Table t : tables(code)) {
                    players += t.seats.size();
                }
                reply.s(code).i(1).i(players).i(TABLES * SEATS); // type 1..4: the list groups rooms by it
            }
            session.send(-318, module, reply);
            return true;
        }
        case 300: // join a room's lobby
            lobby.put(session, room(in.s()));
            sendLobby(session, module);
            return true;
        case 303: // refresh the lobby
            sendLobby(session, module);
            return true;
        case 808: { // sit at a table of the lobby: table number, stage
            int id = in.i();
            String room = lobby.get(session);
            if (room == null || id < 1 || id > TABLES || table != null) {
                return true;
            }
            Table chosen = tables(room)[id - 1];
            if (chosen.seats.size() >= SEATS || chosen.running) {
                // 315 with joined 2 (full) or 3 (playing): the client shows its message
                session.send(315, module, new GameServer.Out().b(chosen.running ? 3 : 2).s(chosen.code).i(0).i((int) BET).i(0)
                        .z(chosen.running));
                return true;
            }
            chosen.seats.add(session);
            seated.put(session, chosen);
            sendSeats(chosen, mode(chosen));
            return true;
        }
        case 308: { // chat: room, sender@1, text; to everyone at the table
            String code = in.s();
            in.s();
            String text = in.s();
            if (table != null && table.code.equals(code)) {
                for (GameServer.Session other : table.seats) {
                    other.send(308, module, new GameServer.Out().s(code).s(name(other, session)).s(text));
                }
            }
            return true;
        }
        case 306: { // ready: room number, table code, ready
            in.i();
            in.s();
            boolean ready = in.b() == 1;
            if (table == null || table.running) {
                return true;
            }
            table.ready.remove(session);
            if (ready) {
                table.ready.add(session);
            }
            for (GameServer.Session other : table.seats) {
                GameServer.Out reply = new GameServer.Out();
                if (module == 333) {
                    reply.z(true); // 333's 307 leads with "ok"
                }
                reply.i(table.id).s(table.code).z(false).i(table.ready.size());
                for (GameServer.Session r : table.ready) {
                    reply.s(name(other, r));
                }
                other.send(307, module, reply);
            }
            if (table.seats.size() >= 2 && table.ready.size() == table.seats.size()) {
                deal(table, module);
            }
            return true;
        }
        case 304: { // pass: table, code, name@1
            if (table != null && table.running && table.seats.get(table.turn) == session && table.lastPlayer != null
                    && table.lastPlayer != session) {
                table.passed.add(session);
                GameServer.Session next = next(table);
                boolean lead = next == table.lastPlayer;
                if (lead) {
                    table.passed.clear();
                }
                for (GameServer.Session other : table.seats) {
                    other.send(304, module, new GameServer.Out().i(table.id).s(table.code).s(name(other, session))
                            .s(name(other, next)).z(lead));
                }
            }
            return true;
        }
        case 309: { // a play: table, code, name, combination, cards (333: table, code, name: done arranging)
            if (module == 333) {
                if (table != null && table.running && !table.done.contains(session)) {
                    table.done.add(session);
                    for (GameServer.Session other : table.seats) {
                        other.send(309, module, new GameServer.Out().i(table.id).s(table.code).s(name(other, session)));
                    }
                    if (table.done.size() == table.seats.size()) {
                        settle(table, module);
                    }
                }
                return true;
            }
            in.i();
            in.s();
            in.s();
            int combination = in.i();
            byte[] cards = new byte[in.i()];
            for (int k = 0; k < cards.length; k++) {
                cards[k] = in.b();
            }
            if (table == null || !table.running || table.seats.get(table.turn) != session) {
                return true;
            }
            List<Integer> hand = table.hands.get(session);
            for (byte card : cards) {
                hand.remove(Integer.valueOf(card));
            }
            table.lastPlayer = session;
            GameServer.Session next = next(table);
            for (GameServer.Session other : table.seats) {
                other.send(309, module, new GameServer.Out().i(table.id).s(table.code).s(name(other, session))
                        .i(combination).bytes(cards).s(name(other, next)).z(false));
            }
            if (hand.isEmpty()) {
                results(table, session, module);
            }
            return true;
        }
        case 200: { // a bet asked of a seat: kind (1 side bet, 0 on its hand), table, code, seat, amount
            byte bet = in.b();
            in.i();
            in.s();
            GameServer.Session target = seat(table, in.s());
            long amount = in.l();
            if (table != null && table.running && target != null && target != session && amount > 0) {
                // +201 to the seat asked: kind, 2 (a request), table, code, who asks, amount, seat
                target.send(201, module, new GameServer.Out().b(bet).b(2).i(table.id).s(table.code).s(session.account.name)
                        .l(amount).s(target.account.name));
            }
            return true;
        }
        case 202: { // the answer: kind, yes, table, code, who asked, amount, seat
            byte bet = in.b();
            boolean yes = in.b() == 1;
            in.i();
            in.s();
            GameServer.Session asker = seat(table, in.s());
            long amount = in.l();
            if (table == null || !table.running || asker == null || asker == session) {
                return true;
            }
            if (!yes) {
                asker.send(203, module, new GameServer.Out().b(bet).b(0).s(session.account.name + ": no"));
                return true;
            }
            table.bets.add(new Object[] {asker, session, bet, amount});
            for (GameServer.Session to : new GameServer.Session[] {asker, session}) {
                to.send(203, module, new GameServer.Out().b(bet).b(1).i(table.id).s(table.code).s(asker.account.name)
                        .l(amount).s(session.account.name));
            }
            return true;
        }
        case 310: // leave the table: room, name
        case 320: { // kick: room, name (the owner only)
            in.s();
            String target = in.s();
            GameServer.Session leaving = session;
            if (kind == 320) {
                leaving = null;
                if (table != null && table.seats.get(0) == session) {
                    for (GameServer.Session other : table.seats) {
                        if (other.account.name.equals(target) && other != session) {
                            leaving = other;
                        }
                    }
                }
                if (leaving == null || table.running) {
                    return true;
                }
                leaving.send(-320, module, new GameServer.Out().s(table.code));
            }
            if (table != null) {
                leave(table, leaving, module);
                if (kind == 310) { // the leaver gets the lobby again; a kicked player's -320 takes him there
                    leaving.send(316, module, new GameServer.Out().s(table.code).s(leaving.account.name + "@1").z(true));
                }
            }
            return true;
        }
        case 120: { // the players in the lobby to invite: all (0) or those who can afford the bet (1), page
            boolean suitable = in.i() == 1;
            GameServer.Out reply = new GameServer.Out();
            List<GameServer.Session> free = new ArrayList<GameServer.Session>();
            for (Map.Entry<GameServer.Session, String> e : lobby.entrySet()) {
                GameServer.Session p = e.getKey();
                if (p != session && !seated.containsKey(p) && e.getValue().equals(lobby.get(session))
                        && (!suitable || balance(p) >= BET)) {
                    free.add(p);
                }
            }
            reply.i(free.size());
            for (GameServer.Session p : free) { // id, name, level, state, rank, status, gender
                reply.i(p.account.id).s(p.account.name).i(p.account.level).i(0).i(0).s("").i(0);
            }
            session.send(-120, module, reply.i(1));
            return true;
        }
        case 121: { // invite a player in the lobby or in a map: table code, player id; -121 2 (code, inviter) to the player, 1 (sent) or 0 back
            String code = in.s();
            int id = in.i();
            GameServer.Session invited = null;
            for (GameServer.Session p : server.sessions) {
                if (p.account != null && p.account.id == id && !seated.containsKey(p) && (lobby.containsKey(p) || p.map != -1)) {
                    invited = p;
                }
            }
            if (table == null || !table.code.equals(code) || invited == null) {
                session.send(-121, module, new GameServer.Out().i(0));
                return true;
            }
            invited.send(-121, module, new GameServer.Out().i(2).s(table.code).s(session.account.name));
            session.send(-121, module, new GameServer.Out().i(1));
            return true;
        }
        case 302: { // accept an invitation: 0, table code
            in.i();
            String code = in.s();
            Table[] tables = rooms.get(room(code));
            if (tables == null || table != null) {
                return true;
            }
            Table chosen = tables[Integer.parseInt(code.substring(6))];
            if (chosen.seats.size() >= SEATS || chosen.running) {
                return true;
            }
            lobby.put(session, room(code));
            chosen.seats.add(session);
            seated.put(session, chosen);
            sendSeats(chosen, mode(chosen));
            return true;
        }
        default:
            return false;
        }
    }

    /** +301: the tables of the session's room: name, number, bet, players. */
    private void sendLobby(GameServer.Session session, int module) throws IOException {
        String room = lobby.get(session);
        if (room == null) {
            return;
        }
        Table[] tables = tables(room);
        GameServer.Out reply = new GameServer.Out().i(tables.length);
        for (Table t : tables) {
            reply.s(t.code).i(t.id).i(0).i((int) BET).i(t.seats.size());
        }
        session.send(301, module, reply);
    }

    /** +315 to everyone at the table: joined, code, bet, seats, running, each seat, table number. */
    private void sendSeats(Table table, int module) throws IOException {
        for (GameServer.Session to : table.seats) {
            GameServer.Out reply = new GameServer.Out().b(1).s(table.code).i(0).i((int) BET).i(table.seats.size()).z(table.running);
            for (GameServer.Session p : table.seats) {
                reply.s(name(to, p)).l(balance(p)).i(p.account.level).i(0).i(0).z(table.ready.contains(p));
            }
            reply.i(table.id);
            if (module == 333) {
                reply.s(name(to, table.seats.get(0)));
            }
            to.send(315, module, reply);
        }
    }

    /** 310 to the others, then drops the seat. */
    private void leave(Table table, GameServer.Session leaving, int module) throws IOException {
        boolean hadTurn = table.running && table.seats.get(table.turn) == leaving;
        for (GameServer.Session other : table.seats) {
            if (other != leaving) {
                GameServer.Out gone = new GameServer.Out().s(table.code).s(name(other, leaving)).z(false);
                if (module == 333) { // and who keeps the bank: the first seat left
                    gone.s(name(other, table.seats.get(table.seats.get(0) == leaving ? 1 : 0)));
                }
                other.send(310, module, gone);
            }
        }
        table.seats.remove(leaving);
        table.ready.remove(leaving);
        table.hands.remove(leaving);
        table.done.remove(leaving);
        table.bets.removeIf(bet -> bet[0] == leaving || bet[1] == leaving);
        seated.remove(leaving);
        if (table.running && table.seats.size() < 2) {
            table.running = false;
        } else if (hadTurn) {
            table.turn = table.turn % table.seats.size();
        }
    }

    private GameServer.Session next(Table table) {
        for (int k = 1; k <= table.seats.size(); k++) {
            GameServer.Session candidate = table.seats.get((table.turn + k) % table.seats.size());
            if (!table.passed.contains(candidate) || candidate == table.lastPlayer) {
                table.turn = table.seats.indexOf(candidate);
                return candidate;
            }
        }
        return table.seats.get(table.turn);
    }

    /**
     * 13 shuffled cards (12..63, rank = card / 4: 3 to 15, the two, as CardTableScreen reads them) to each
     * seat; the holder of the lowest card leads.
     * Mode 333 deals three cards a seat, 4..55 (rank = card / 4: 1 ace to 13 king, as AvatarPart draws them).
     */
    private void deal(Table table, int module) throws IOException {
        table.running = true;
        if (module == 333) {
            List<Integer> deck = shuffled(4);
            table.done.clear();
            table.bets.clear();
            for (int s = 0; s < table.seats.size(); s++) {
                GameServer.Session to = table.seats.get(s);
                table.hands.put(to, new ArrayList<Integer>(deck.subList(s * 3, s * 3 + 3)));
                // +313: table, code, "", the cards, the phase (0: the deal, then the client's betting and arranging time)
                to.send(313, module, new GameServer.Out().i(table.id).s(table.code).s("").bytes(cards(table.hands.get(to))).i(0));
            }
            return;
        }
        List<Integer> deck = shuffled(12);
        table.passed.clear();
        table.lastPlayer = null;
        int lowest = 64;
        for (int s = 0; s < table.seats.size(); s++) {
            List<Integer> hand = new ArrayList<Integer>(deck.subList(s * 13, s * 13 + 13));
            Collections.sort(hand);
            table.hands.put(table.seats.get(s), hand);
            if (hand.get(0) < lowest) {
                lowest = hand.get(0);
                table.turn = s;
            }
        }
        GameServer.Session first = table.seats.get(table.turn);
        for (GameServer.Session to : table.seats) {
            to.send(313, module, new GameServer.Out().i(table.id).s(table.code).s("").bytes(cards(table.hands.get(to)))
                    .s(name(to, first)).z(true));
        }
    }

    /**
     * +311: the event (0, a hand played out), then each seat in finishing order (the winner, then
     * by cards left): name, gain, balance, six stat changes (none), place, the cards left; then the
     * players staying at the table. Each loser pays the bet per card left, up to 13, to the winner.
     */
    private void results(Table table, GameServer.Session winner, int module) throws IOException {
        long won = 0;
        long[] gains = new long[table.seats.size()];
        for (int s = 0; s < table.seats.size(); s++) {
            GameServer.Session p = table.seats.get(s);
            if (p != winner) {
                gains[s] = -BET * table.hands.get(p).size() / 13;
                won -= gains[s];
            }
        }
        gains[table.seats.indexOf(winner)] = won;
        for (int s = 0; s < table.seats.size(); s++) {
            GameServer.Session p = table.seats.get(s);
            balances.put(p.account.name, balance(p) + gains[s]);
        }
        table.running = false;
        table.ready.clear();
        final Table t = table;
        List<GameServer.Session> order = new ArrayList<GameServer.Session>(table.seats);
        Collections.sort(order, (a, b) -> t.hands.get(a).size() - t.hands.get(b).size());
        for (GameServer.Session to : table.seats) {
            GameServer.Out reply = new GameServer.Out().i(table.id).s(table.code).i(0).i(order.size());
            for (int place = 0; place < order.size(); place++) {
                GameServer.Session p = order.get(place);
                int s = table.seats.indexOf(p);
                reply.s(name(to, p)).l(gains[s]).l(balance(p)).bytes(new byte[6]).i(place + 1).bytes(cards(table.hands.get(p)));
            }
            reply.i(table.seats.size());
            for (GameServer.Session p : table.seats) {
                reply.s(name(to, p));
            }
            to.send(311, module, reply);
        }
    }

    /** The seat at the table with this name (plain, with "@1", or with the "@" the client's seat list adds), or null. */
    private static GameServer.Session seat(Table table, String name) {
        if (table != null) {
            for (GameServer.Session p : table.seats) {
                if (name.equals(p.account.name) || name.equals(p.account.name + "@1") || name.equals(p.account.name + "@")) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The 52 card codes from first on, shuffled. */
    private static List<Integer> shuffled(int first) {
        List<Integer> deck = new ArrayList<Integer>();
        for (int c = first; c < first + 52; c++) {
            deck.add(c);
        }
        Collections.shuffle(deck);
        return deck;
    }

    private static byte[] cards(List<Integer> hand) {
        byte[] cards = new byte[hand.size()];
        for (int k = 0; k < cards.length; k++) {
            cards[k] = (byte) (int) hand.get(k);
        }
        return cards;
    }

    /** Ba cay points: ace 1, two to nine their value, ten and the faces 10; the sum's last digit. */
    private static int points(List<Integer> hand) {
        int sum = 0;
        for (int card : hand) {
            sum += Math.min(card / 4, 10);
        }
        return sum % 10;
    }

    /** +1 when a's hand beats b's, -1 when it loses, 0 for equal points. */
    private static int beats(Table table, GameServer.Session a, GameServer.Session b) {
        return Integer.signum(points(table.hands.get(a)) - points(table.hands.get(b)));
    }

    /**
     * +311 for mode 333: each seat against the bank (seat 0) for the bet; each side bet (kind 1)
     * between its two seats for its amount; a bet on a seat's hand (kind 0) follows that seat
     * against the bank, amount times the bet. Then for each seat in seat order: name, gain, balance,
     * cards, fee (none), side-bet gain, gain on others' hands, pot (none); the players staying; the bank.
     */
    private void settle(Table table, int module) throws IOException {
        List<GameServer.Session> seats = table.seats;
        GameServer.Session bank = seats.get(0);
        long[] gains = new long[seats.size()];
        long[] side = new long[seats.size()];
        long[] follow = new long[seats.size()];
        for (int s = 1; s < seats.size(); s++) {
            gains[s] = BET * beats(table, seats.get(s), bank);
            gains[0] -= gains[s];
        }
        for (Object[] bet : table.bets) {
            GameServer.Session asker = (GameServer.Session) bet[0];
            GameServer.Session target = (GameServer.Session) bet[1];
            long amount = (Long) bet[3];
            boolean sideBet = (Byte) bet[2] == 1;
            long won = sideBet ? amount * beats(table, asker, target) : amount * BET * beats(table, target, bank);
            long[] into = sideBet ? side : follow;
            into[seats.indexOf(asker)] += won;
            into[seats.indexOf(sideBet ? target : bank)] -= won;
        }
        for (int s = 0; s < seats.size(); s++) {
            gains[s] += side[s] + follow[s];
            balances.put(seats.get(s).account.name, balance(seats.get(s)) + gains[s]);
        }
        table.running = false;
        table.ready.clear();
        for (GameServer.Session to : seats) {
            GameServer.Out reply = new GameServer.Out().i(table.id).s(table.code).i(seats.size());
            for (int s = 0; s < seats.size(); s++) {
                GameServer.Session p = seats.get(s);
                reply.s(name(to, p)).l(gains[s]).l(balance(p))
                        .bytes(cards(table.hands.get(p))).i(0).i(0).l(side[s])
                        .l(follow[s]).i(0).i(0);
            }
            reply.i(seats.size());
            for (GameServer.Session p : seats) {
                reply.s(name(to, p));
            }
            to.send(311, module, reply.s(name(to, bank)));
        }
    }
}
