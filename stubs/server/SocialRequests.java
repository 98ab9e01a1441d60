/*
 * The stand-in's friends, mail, profile and inventory, shops and gifts, rankings, currency exchange
 * and event NPC. Each player has a purse (xu and ngoc), a bag of items and two capacities; shop
 * items and prices come from stubs/server/items.txt. Replies follow PacketHandler's read order.
 */
package server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialRequests implements GameServer.Requests {
    static final int MAX_FRIENDS = 3;
    /** Bag and pet-slot capacity a player starts with, the most either can reach, and one expansion. */
    static final int START_CAPACITY = 10, MAX_CAPACITY = 20, EXPANSION = 5;
    /** Price of one expansion: the bag (498) in xu, the pet slots (522) in ngoc. */
    static final int BAG_PRICE = 100, PET_SLOT_PRICE = 10;
    /** What a new player has: xu, ngoc. */
    static final int START_GOLD = 500, START_GEMS = 20;
    /** Exchange rate (118, 119): xu for one ngoc. */
    static final int GEM_RATE = 10;
    /** Rows of one ranking list (186) and of the event top list (512). */
    static final int RANK_PAGE = 5;
    /** The event gift (510), once a player: xu, levels and event points. */
    static final int EVENT_GOLD = 50, EVENT_LEVELS = 1, EVENT_POINTS = 10;
    /** Categories worn on the avatar (-104 and -429 equip these); 11 is a pet. */
    private static final Set<Integer> WORN = new LinkedHashSet<Integer>(
            Arrays.asList(2, 3, 4, 5, 6, 7, 12, 13, 14, 17, 20, 21, 22));

    static final class ShopItem {
        int shop, id, category, gold, gems, minLevel, petKind;
        String name;
    }

    static final class Owned {
        final ShopItem item;
        boolean worn;

        Owned(ShopItem item) {
            this.item = item;
        }
    }

    static final class Mail {
        final int id, senderId, type;
        final String sender, title;
        int state;

        Mail(int id, String sender, int senderId, String title, int type) {
            this.id = id;
            this.sender = sender;
            this.senderId = senderId;
            this.title = title;
            this.type = type;
        }
    }

    /** A player's side of this area, made on first use. */
    static final class Player {
        int gold = START_GOLD, gems = START_GEMS, fame;
        int bagCapacity = START_CAPACITY, petCapacity = START_CAPACITY;
        final Set<Integer> friends = new LinkedHashSet<Integer>();
        final List<Owned> bag = new ArrayList<Owned>();
        final List<Mail> mail = new ArrayList<Mail>();
        boolean eventGift;
    }

    private final GameServer server;
    private final Map<Integer, ShopItem> items = new LinkedHashMap<Integer, ShopItem>();
    private final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    private int nextMail = 1;

    SocialRequests(GameServer server) {
        this.server = server;
        try {
            BufferedReader lines = new BufferedReader(new InputStreamReader(
                    new FileInputStream("stubs/server/items.txt"), "UTF-8"));
            try {
                for (String line; (line = lines.readLine()) != null;) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    ShopItem item = new ShopItem();
                    item.shop = Integer.parseInt(f[0]);
                    item.id = Integer.parseInt(f[1]);
                    item.category = Integer.parseInt(f[2]);
                    item.gold = Integer.parseInt(f[3]);
                    item.gems = Integer.parseInt(f[4]);
                    item.minLevel = Integer.parseInt(f[5]);
                    item.petKind = Integer.parseInt(f[6]);
                    item.name = f[7];
                    items.put(item.id, item);
                }
            } finally {
                lines.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/items.txt", e);
        }
    }

    Player player(GameServer.Account account) {
        Player player = players.get(account.id);
        if (player == null) {
            player = new Player();
            players.put(account.id, player);
        }
        return player;
    }

    GameServer.Account byId(int id) {
        for (GameServer.Account account : server.accounts.values()) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    private GameServer.Session online(int accountId) {
        for (GameServer.Session session : server.sessions) {
            if (session.account != null && session.account.id == accountId) {
                return session;
            }
        }
        return null;
    }

    private static GameServer.Out date(GameServer.Out out) throws IOException {
        Calendar now = Calendar.getInstance();
        return out.i(now.get(Calendar.YEAR)).i(now.get(Calendar.MONTH) + 1).i(now.get(Calendar.DAY_OF_MONTH))
                .i(now.get(Calendar.HOUR_OF_DAY)).i(now.get(Calendar.MINUTE)).i(now.get(Calendar.SECOND)).i(0);
    }

    /** face, body and the 9 equipment ints of an account's avatar. */
    private static GameServer.Out look(GameServer.Out out, GameServer.Account account) throws IOException {
        int[] a = account.avatar != null ? account.avatar : new int[6];
        out.b(a[0]).b(0);
        for (int k = 1; k < 6; k++) {
            out.i(a[k]);
        }
        return out.i(0).i(0).i(0).i(0);
    }

    public boolean handle(GameServer.Session session, int kind, int module, GameServer.In in, int reply)
            throws IOException {
        if (session.account == null) {
            return false;
        }
        Player me = player(session.account);
        if (module == 8) {
            switch (kind) {
            case 403: // friends: id, name, map, face, body, 9 equipment ints, online
                sendFriends(session, me, reply);
                return true;
            case 401: { // add a friend by name: an invitation (type 1) goes to the other's mailbox
                String name = in.s();
                GameServer.Account friend = null;
                for (GameServer.Account account : server.accounts.values()) {
                    if (account.name.equalsIgnoreCase(name) && account != session.account) {
                        friend = account;
                    }
                }
                if (friend == null) {
                    session.send(-401, reply, new GameServer.Out().i(1));
                } else if (me.friends.contains(friend.id)) {
                    session.send(-401, reply, new GameServer.Out().i(2));
                } else if (me.friends.size() >= MAX_FRIENDS) {
                    session.send(-401, reply, new GameServer.Out().i(3));
                } else {
                    deliver(friend, session.account, "", 1);
                    session.send(-401, reply, new GameServer.Out().i(0).s(friend.name));
                }
                return true;
            }
            case 402: { // remove friends: the ids removed come back
                int n = in.i();
                List<Integer> removed = new ArrayList<Integer>();
                for (int k = 0; k < n; k++) {
                    Integer id = in.i();
                    if (me.friends.remove(id)) {
                        removed.add(id);
                    }
                }
                GameServer.Out out = new GameServer.Out().i(1).i(removed.size());
                for (int id : removed) {
                    out.i(id);
                }
                session.send(-402, reply, out);
                return true;
            }
            case 405: // the mailbox
                sendMail(session, me, reply);
                return true;
            case 406: { // delete messages by id; the client has already taken them off its list
                int n = in.i();
                for (int k = 0; k < n; k++) {
                    int id = in.i();
                    for (int m = me.mail.size() - 1; m >= 0; m--) {
                        if (me.mail.get(m).id == id) {
                            me.mail.remove(m);
                        }
                    }
                }
                return true;
            }
            case 416: { // reply to a message: id, mode, recipient, text; the recipient gets a new message,
                // or, answering an invitation (type 1, "1"), the two become friends while both have room
                int id = in.i();
                in.i();
                GameServer.Account to = byId(in.i());
                String text = in.s();
                Mail invitation = null;
                for (Mail mail : me.mail) {
                    if (mail.id == id) {
                        mail.state = 1;
                        invitation = mail.type == 1 ? mail : null;
                    }
                }
                boolean ok = to != null;
                if (ok && invitation != null) {
                    me.mail.remove(invitation);
                    ok = me.friends.size() < MAX_FRIENDS && player(to).friends.size() < MAX_FRIENDS;
                    if (ok) {
                        me.friends.add(to.id);
                        player(to).friends.add(session.account.id);
                    }
                } else if (ok) {
                    deliver(to, session.account, text, 0);
                }
                session.send(-416, reply, new GameServer.Out().z(ok));
                return true;
            }
            case 427: { // another player's profile
                GameServer.Account other = byId(in.i());
                if (other == null) {
                    session.send(-427, reply, new GameServer.Out().i(0));
                } else {
                    session.send(-427, reply, profile(new GameServer.Out().i(1).s(other.name), other, false));
                }
                return true;
            }
            case 429: { // wear (1) or take off (0) an item or a pet; everyone in the map sees it
                int id = in.i();
                boolean on = in.i() == 1;
                Owned owned = find(me, id);
                if (owned == null) {
                    session.send(-429, reply, new GameServer.Out().i(session.account.id).i(0).i(id).i(0).i(0));
                    return true;
                }
                if (on) {
                    for (Owned other : me.bag) {
                        if (other.item.category == owned.item.category) {
                            other.worn = false;
                        }
                    }
                }
                owned.worn = on;
                if (on && owned.item.category == 11) {
                    session.account.pet = owned.item.petKind;
                }
                GameServer.Out out = new GameServer.Out().i(session.account.id).i(1).i(id).i(owned.item.category)
                        .i(on ? 1 : 0);
                // A pet (11) follows or stops: -489 (ok, map, player, shown, pet kind).
                GameServer.Out pet = owned.item.category != 11 ? null : new GameServer.Out().b(1).i(session.map)
                        .i(session.account.id).i(on ? 1 : 0).b(owned.item.petKind);
                List<GameServer.Session> all = new ArrayList<GameServer.Session>();
                all.add(session);
                if (session.map != -1) {
                    all.addAll(server.inMap(session.map, session));
                }
                for (GameServer.Session other : all) {
                    other.send(-429, reply, out);
                    if (pet != null) {
                        other.send(-489, reply, pet);
                    }
                }
                return true;
            }
            case 498: // one more bag expansion, paid in xu
            case 522: { // one more pet-slot expansion, paid in ngoc
                in.i();
                boolean bag = kind == 498;
                int capacity = bag ? me.bagCapacity : me.petCapacity;
                int money = bag ? me.gold : me.gems;
                int price = bag ? BAG_PRICE : PET_SLOT_PRICE;
                GameServer.Out out = new GameServer.Out();
                if (money < price) {
                    out.i(0);
                } else if (capacity + EXPANSION > MAX_CAPACITY) {
                    out.i(2);
                } else {
                    if (bag) {
                        me.gold -= price;
                        me.bagCapacity += EXPANSION;
                    } else {
                        me.gems -= price;
                        me.petCapacity += EXPANSION;
                    }
                    out.i(1).i(EXPANSION);
                }
                session.send(-kind, reply, out);
                return true;
            }
            case 118: // exchange rates
                session.send(-118, reply, new GameServer.Out().s("1 ngọc = " + GEM_RATE + " xu|Xu: " + me.gold
                        + "|Ngọc: " + me.gems));
                return true;
            case 119: { // exchange: kind 0 = an amount of xu to ngoc, 2 = an amount of ngoc to xu
                int what = in.b();
                int amount = in.i();
                String text;
                if (what == 0 && amount >= GEM_RATE && amount <= me.gold) {
                    int got = amount / GEM_RATE;
                    me.gold -= got * GEM_RATE;
                    me.gems += got;
                    text = "Đã đổi " + got * GEM_RATE + " xu lấy " + got + " ngọc.";
                } else if (what == 2 && amount > 0 && amount <= me.gems) {
                    me.gems -= amount;
                    me.gold += amount * GEM_RATE;
                    text = "Đã đổi " + amount + " ngọc lấy " + amount * GEM_RATE + " xu.";
                } else {
                    text = "Không đổi được " + amount + (what == 0 ? " xu." : " ngọc.");
                }
                session.send(-119, reply, new GameServer.Out().s(text));
                return true;
            }
            default:
                return false;
            }
        }
        if (module == 1) {
            switch (kind) {
            case 12: // own profile
                session.send(-12, reply, profile(new GameServer.Out(), session.account, true));
                return true;
            case 102: { // a shop's list: shop, n x item
                int shop = in.i();
                List<ShopItem> list = new ArrayList<ShopItem>();
                for (ShopItem item : items.values()) {
                    if (item.shop == shop) {
                        list.add(item);
                    }
                }
                GameServer.Out out = new GameServer.Out().i(shop).i(list.size());
                for (ShopItem item : list) {
                    // Item: the first int (amount) is the price in xu, the fifth (attackBonus, '$') and
                    // sixth (defenseBonus, '@') are the prices in ngoc and xu, the seventh (hitBonus, '$')
                    // and eighth (critBonus, '@') the gift prices (428 charges the same), the last the level.
                    out.i(item.gold).i(item.id).s(item.name).i(0).i(item.gems).i(item.gold).i(item.gems)
                            .i(item.gold).i(1);
                    out.i(0).i(0).i(0).i(0).i(0).i(0).i(0); // no expiry date
                    out.s(item.name).i(0).i(0).i(0).i(0).i(0).b(item.petKind).i(item.minLevel);
                }
                session.send(-102, reply, out);
                return true;
            }
            case 104: { // buy: item, currency (1 xu, 0 ngoc: the ids of the currency menu's rows)
                ShopItem item = items.get(in.i());
                boolean gems = in.i() == 0;
                int action;
                int result = 0;
                int price = item == null ? 0 : gems ? item.gems : item.gold;
                if (price <= 0) {
                    action = 0;
                } else if (session.account.level < item.minLevel) {
                    action = 3;
                } else if (me.bag.size() >= me.bagCapacity) {
                    action = 2;
                } else if ((gems ? me.gems : me.gold) < price) {
                    action = 0;
                    result = 1;
                } else {
                    action = 1;
                    result = 1;
                    if (gems) {
                        me.gems -= price;
                    } else {
                        me.gold -= price;
                    }
                    Owned owned = new Owned(item);
                    if (WORN.contains(item.category) || item.category == 11) {
                        for (Owned other : me.bag) {
                            if (other.item.category == item.category) {
                                other.worn = false;
                            }
                        }
                        owned.worn = true;
                    }
                    if (item.category == 11) {
                        session.account.pet = item.petKind;
                    }
                    me.bag.add(owned);
                }
                GameServer.Out out = new GameServer.Out().i(action).i(result).i(session.account.id)
                        .i(item == null ? 0 : item.id).i(item == null ? 0 : item.category)
                        .b(item == null ? 0 : item.petKind);
                session.send(-104, reply, out);
                if (action == 1 && item.category == 11 && session.map != -1) {
                    for (GameServer.Session other : server.inMap(session.map, session)) {
                        other.send(-104, reply, out);
                    }
                }
                return true;
            }
            case 105: { // item images: count, 0, ids
                int n = in.i();
                in.i();
                GameServer.Out out = new GameServer.Out().i(n);
                for (int k = 0; k < n; k++) {
                    out.i(in.i()).i(1).bytes(GameServer.blankPng());
                }
                session.send(-105, reply, out);
                return true;
            }
            case 432: { // use an item from the bag: it is used up
                Owned owned = find(me, in.i());
                boolean ok = owned != null && !WORN.contains(owned.item.category) && owned.item.category != 11;
                if (ok) {
                    me.bag.remove(owned);
                }
                session.send(-432, reply, new GameServer.Out().z(ok));
                return true;
            }
            case 501: { // discard an item; a pet goes with it
                int id = in.i();
                Owned owned = find(me, id);
                if (owned != null) {
                    me.bag.remove(owned);
                    if (owned.item.category == 11 && owned.item.petKind == session.account.pet) {
                        session.account.pet = 0;
                    }
                }
                session.send(-501, reply, new GameServer.Out().i(id).i(owned == null ? 0 : owned.item.petKind)
                        .z(owned != null));
                return true;
            }
            default:
                return false;
            }
        }
        if (module == 13 && kind == 186) { // a ranking: list type, row (today, week, all)
            int type = in.i();
            int row = in.i();
            GameServer.Out out = new GameServer.Out();
            List<GameServer.Account> top = ranked(type);
            out.i(top.size());
            for (int k = 0; k < top.size(); k++) {
                look(out.i(top.get(k).id).s(top.get(k).name).i(score(top.get(k), type)).i(k + 1), top.get(k));
            }
            session.send(-186, reply, out.i(type).i(row));
            return true;
        }
        if (module == 40 && (kind == 507 || kind == 510 || kind == 512)) {
            sendEvent(session, me, kind, reply);
            return true;
        }
        if (module == 40 && kind == 428) { // a gift: item, recipient, currency (as 104)
            ShopItem item = items.get(in.i());
            GameServer.Account to = byId(in.i());
            boolean gems = in.i() == 0;
            int price = item == null ? 0 : gems ? item.gems : item.gold;
            GameServer.Session there = to == null ? null : online(to.id);
            GameServer.Out out = new GameServer.Out();
            if (there == null) {
                out.i(3).i(0);
            } else if (price <= 0) {
                out.i(4).i(0);
            } else if ((gems ? me.gems : me.gold) < price) {
                out.i(4).i(1);
            } else {
                if (gems) {
                    me.gems -= price;
                } else {
                    me.gold -= price;
                }
                player(to).bag.add(new Owned(item));
                out.i(1).i(0);
            }
            session.send(-428, reply, out);
            return true;
        }
        return false;
    }

    /**
     * A ranking's score: 0 xu, 1 level, 3 fame, else (farm 2, race 4) experience. The stand-in keeps
     * no history, so the three rows (today, week, all) rank the same; a page is the first RANK_PAGE.
     */
    private int score(GameServer.Account account, int type) {
        Player p = player(account);
        return type == 0 ? p.gold : type == 1 ? account.level : type == 3 ? p.fame : account.exp;
    }

    private List<GameServer.Account> ranked(final int type) {
        List<GameServer.Account> all = new ArrayList<GameServer.Account>(server.accounts.values());
        java.util.Collections.sort(all, new java.util.Comparator<GameServer.Account>() {
            public int compare(GameServer.Account a, GameServer.Account b) {
                return score(b, type) - score(a, type);
            }
        });
        return all.subList(0, Math.min(RANK_PAGE, all.size()));
    }

    /**
     * The event NPC: 507 its notice, 510 the gift (once: xu pushed as -133, a level as -431, event
     * points), 512 the top list by event points (name, id, 9 look ints as -186's avatar, points, 0).
     */
    private void sendEvent(GameServer.Session session, Player me, int kind, int reply) throws IOException {
        if (kind == 507) {
            session.send(-507, reply, new GameServer.Out().s("Sự kiện: nhận " + EVENT_GOLD + " xu và " + EVENT_LEVELS
                    + " cấp. Điểm của bạn: " + me.fame + (me.eventGift ? ". Bạn đã nhận quà." : ".")));
        } else if (kind == 510) {
            if (me.eventGift) {
                session.send(-510, reply, new GameServer.Out().s("Bạn đã nhận quà rồi."));
                return;
            }
            me.eventGift = true;
            me.gold += EVENT_GOLD;
            me.fame += EVENT_POINTS;
            session.account.level += EVENT_LEVELS;
            session.send(-510, reply, new GameServer.Out().s("Bạn nhận được quà sự kiện!"));
            session.send(-133, reply, new GameServer.Out().i(EVENT_GOLD));
            session.send(-431, reply, new GameServer.Out().i(session.account.level).i(session.account.exp));
        } else {
            List<GameServer.Account> top = ranked(3);
            GameServer.Out out = new GameServer.Out().i(top.size());
            for (int k = 0; k < top.size(); k++) {
                GameServer.Account a = top.get(k);
                int[] look = a.avatar != null ? a.avatar : new int[6];
                out.s(a.name).i(a.id).i(look[1]).i(look[2]).i(look[3]).i(0).i(0).i(0).i(0).i(look[4]).i(look[5])
                        .i(player(a).fame).i(0);
            }
            session.send(-512, reply, out);
        }
    }

    private static Owned find(Player player, int id) {
        for (Owned owned : player.bag) {
            if (owned.item.id == id) {
                return owned;
            }
        }
        return null;
    }

    private void sendFriends(GameServer.Session session, Player me, int reply) throws IOException {
        GameServer.Out out = new GameServer.Out().i(me.friends.size());
        for (int id : me.friends) {
            GameServer.Account friend = byId(id);
            GameServer.Session there = online(id);
            look(out.i(id).s(friend.name).i(there == null ? -1 : there.map), friend).z(there != null);
        }
        session.send(-403, reply, out);
    }

    private void sendMail(GameServer.Session session, Player me, int reply) throws IOException {
        GameServer.Out out = new GameServer.Out().i(me.mail.size());
        for (Mail mail : me.mail) {
            date(out.i(mail.id).s(mail.sender).i(mail.senderId).s(mail.title).i(mail.type).i(mail.state));
        }
        session.send(-406, reply, out);
    }

    /**
     * A new message for the account (type 0 a text, answered by text; 1 a friend invitation, answered
     * "1"); pushed (-417) when it is online.
     */
    void deliver(GameServer.Account to, GameServer.Account from, String text, int type) throws IOException {
        Mail mail = new Mail(nextMail++, from.name, from.id, text, type);
        player(to).mail.add(mail);
        GameServer.Session there = online(to.id);
        if (there != null) {
            there.send(-417, 1, date(new GameServer.Out().i(mail.id).s(mail.sender).i(mail.senderId).s(mail.title)
                    .i(mail.type)));
        }
    }

    /**
     * -12 (own) and -427 (after ok and name): level, exp, xu, ngoc, fame, the look; worn items and
     * pets (tab 1: int, byte, int, byte shown, int id, name); then for -12 the pet-slot capacity,
     * its price in ngoc, the bag capacity and its price in xu (-427: only the two capacities); then
     * the bag (int, id, name, int, count, start, end, category, wearable flag, count).
     */
    private GameServer.Out profile(GameServer.Out out, GameServer.Account account, boolean own) throws IOException {
        Player p = player(account);
        look(out.i(account.level).i(account.exp).i(p.gold).i(p.gems).i(p.fame), account);
        List<Owned> worn = new ArrayList<Owned>();
        List<Owned> kept = new ArrayList<Owned>();
        for (Owned owned : p.bag) {
            (owned.worn ? worn : kept).add(owned);
        }
        out.i(worn.size());
        for (Owned owned : worn) {
            out.i(0).b(0).i(1).b(1).i(owned.item.id).s(owned.item.name);
        }
        out.i(p.petCapacity);
        if (own) {
            out.i(PET_SLOT_PRICE);
        }
        out.i(p.bagCapacity);
        if (own) {
            out.i(BAG_PRICE);
        }
        out.i(kept.size());
        for (Owned owned : kept) {
            out.i(0).i(owned.item.id).s(owned.item.name).i(0).i(1);
            date(out);
            out.i(0).i(0).i(0).i(0).i(0).i(0).i(0);
            boolean wearable = WORN.contains(owned.item.category) || owned.item.category == 11;
            out.i(owned.item.category).i(wearable ? 1 : 0).i(1);
        }
        return out;
    }
}
