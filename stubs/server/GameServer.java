/*
 * Stand-in for the game server, which can't be had. It speaks the client's protocol on 127.0.0.1
 * and keeps its state in memory: the accounts, the players connected and the map each one is in.
 * Every reply is built from the request and that state, in the order PacketHandler reads it.
 * It answers only the requests of the jobs built so far: register, log in, create the avatar, the
 * item-image bundle, change password, send a text, and entering or leaving a map.
 *
 * Frame, both ways: int32 len (= 8 + body) | int32 kind | int32 module | body, big-endian.
 * Strings are int32 charCount + UTF-16BE chars; byte[] is int32 length + bytes.
 *
 * The server list (LoginScreen.parseServerList) is served as text on a second port, which the
 * client reads until the connection closes (ServerFetcher).
 *
 *   java -cp target/classes server.GameServer [port [--min-version=N] [--level=N] [--activation] [--popups] [name ...]]
 *
 * listens on 127.0.0.1:port (default 18800) for the game and on port + 1 for the server list,
 * which names the stand-in once per name given (default one, "Stand-in"). --activation: a newly
 * registered account must be activated by SMS (which the SMS stand-in never pays); --popups: each
 * login sends the three kinds of popup (plain, top-up by SMS, VIP by SMS) with the character (-6),
 * so none before the avatar is made.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class GameServer {
    private static final String HOST = "127.0.0.1";

    /** An account: the name and password are kept plain, the avatar is null until created. */
    public static final class Account {
        public final int id;
        public final String name;
        public String password;
        public final String phone;
        public int[] avatar; // request 7: type, eyes, face, shirt, trousers, shoes
        public int pet; // the pet kind last bought or put on (0 = none), sent at login (-6) and raced in a race room
        int level = 1;
        int exp = 0;
        /** False (a new account under --activation): a login is answered "activate by SMS" (-1, code 4), which nothing here changes. */
        public boolean activated = true;
        /** Popups sent with -6 at login: text and type (0 plain, 1 top-up, 2 VIP). */
        public final Map<String, Integer> popups = new LinkedHashMap<String, Integer>();

        Account(int id, String name, String password, String phone) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.phone = phone;
        }
    }

    private final int port;
    private final int listPort;
    private final String[] names;
    private int minVersion;
    /** The level of an account registered from now on. */
    private int startLevel = 1;
    private boolean activation;
    private boolean popups;
    private ServerSocket gameSocket;
    private ServerSocket listSocket;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final List<Session> sessions = new ArrayList<Session>();
    /** Texts sent from the world map's menu (404), as "name: text". */
    public final List<String> texts = new CopyOnWriteArrayList<String>();
    /**
     * The SMS numbers and keys pushed at login (-14, fn.loadConfig), none while null; smsRows: its 7 bits
     * (bit 0: the top-up menu's VMS card row); smsSlot: the number the SMS top-up texts carry (-5).
     */
    public String[] smsConfig = {"8701", "GAME ACT", "8702", "8703", "TOP", "", "", "", "", "8709", "GAME PW", "8711",
        "VIP"};
    public int smsRows = 1;
    public int smsSlot = 1;
    /** Item images by id, sent whole as the item-image bundle (899). */
    private final Map<Integer, byte[]> itemImages = new LinkedHashMap<Integer, byte[]>();

    /**
     * The requests of one area of the game (maps, shops, farm, ...), answered from the server's
     * state; each area registers itself in the constructor.
     */
    interface Requests {
        /** Answers the request and returns true if it is this area's. */
        boolean handle(Session session, int kind, int module, In in, int replyModule) throws IOException;
    }

    private final List<Requests> areas = new ArrayList<Requests>();

    /** Port 0 picks a free one; see port() and listPort(). */
    public GameServer(int port, int listPort, String... names) {
        this.port = port;
        this.listPort = listPort;
        this.names = names.length == 0 ? new String[] {"Stand-in"} : names;
        itemImages.put(12, blankPng());
        itemImages.put(13, blankPng());
        areas.add(new SmsRequests());
        areas.add(new RaceRequests(this));
        SocialRequests social = new SocialRequests(this);
        areas.add(social);
        areas.add(new MapRequests(this, social));
        areas.add(new TableRequests(this));
        areas.add(new WheelRequests(this));
        areas.add(new FishingRequests(this));
        areas.add(new FarmRequests(this));
    }

    /** A login from a client build below this is answered with the update prompt (-1, code 1). */
    public GameServer minVersion(int version) {
        minVersion = version;
        return this;
    }

    /** An account registered from now on starts at this level (fishing wants 10). */
    public GameServer startLevel(int level) {
        startLevel = level;
        return this;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18800;
        int min = 0;
        int level = 1;
        boolean activation = false;
        boolean popups = false;
        List<String> names = new ArrayList<String>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("--min-version=")) {
                min = Integer.parseInt(args[i].substring(14));
            } else if (args[i].startsWith("--level=")) {
                level = Integer.parseInt(args[i].substring(8));
            } else if (args[i].equals("--activation")) {
                activation = true;
            } else if (args[i].equals("--popups")) {
                popups = true;
            } else {
                names.add(args[i]);
            }
        }
        GameServer server = new GameServer(port, port + 1, names.toArray(new String[0])).minVersion(min).startLevel(level);
        server.activation = activation;
        server.popups = popups;
        server.start();
        System.out.println("Stand-in game server on " + HOST + ":" + server.port() + ", server list on port "
                + server.listPort());
    }

    public GameServer start() throws IOException {
        InetAddress loopback = InetAddress.getByName(HOST);
        gameSocket = new ServerSocket(port, 50, loopback);
        listSocket = new ServerSocket(listPort, 50, loopback);
        thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Session session = new Session(gameSocket.accept());
                        synchronized (GameServer.this) {
                            sessions.add(session);
                        }
                        thread(session);
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
        thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket client = listSocket.accept();
                        try {
                            OutputStream out = client.getOutputStream();
                            out.write(serverList().getBytes("UTF-8"));
                        } finally {
                            client.close();
                        }
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
        return this;
    }

    /** Closes both ports and every connection, as a server going down does. */
    public void stop() throws IOException {
        gameSocket.close();
        listSocket.close();
        List<Session> open;
        synchronized (this) {
            open = new ArrayList<Session>(sessions);
        }
        for (Session session : open) {
            session.socket.close();
        }
    }

    public int port() {
        return gameSocket.getLocalPort();
    }

    public int listPort() {
        return listSocket.getLocalPort();
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** A new account, or null when the name is taken. */
    public synchronized Account register(String name, String password, String phone) {
        if (accounts.containsKey(name)) {
            return null;
        }
        Account account = new Account(accounts.size() + 1, name, password, phone);
        account.level = startLevel;
        account.activated = !activation;
        accounts.put(name, account);
        return account;
    }

    private static void thread(Runnable task) {
        new Thread(task).start();
    }

    /** "header;name|host:port:online.capacity.status;..." with status 1 = open. */
    synchronized String serverList() {
        StringBuilder text = new StringBuilder().append(names.length);
        for (String name : names) {
            text.append(';').append(name).append('|').append(HOST).append(':').append(port()).append(':')
                    .append(sessions.size()).append(".100.1");
        }
        return text.toString();
    }

    /** The client's credential encoding (PasswordHasher): ROT47, its own inverse. */
    static String rot47(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 33 && chars[i] <= 126) {
                chars[i] = (char) (33 + (chars[i] - 33 + 47) % 94);
            }
        }
        return new String(chars);
    }

    static byte[] blankPng() {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A packet body read in wire order. */
    static final class In {
        private final DataInputStream data;

        In(byte[] body) {
            data = new DataInputStream(new ByteArrayInputStream(body));
        }

        int i() throws IOException {
            return data.readInt();
        }

        byte b() throws IOException {
            return data.readByte();
        }

        long l() throws IOException {
            return data.readLong();
        }

        String s() throws IOException {
            char[] chars = new char[data.readInt()];
            for (int k = 0; k < chars.length; k++) {
                chars[k] = data.readChar();
            }
            return new String(chars);
        }
    }

    /** A packet body written in wire order. */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream data = new DataOutputStream(bytes);

        Out i(int value) throws IOException {
            data.writeInt(value);
            return this;
        }

        Out b(int value) throws IOException {
            data.writeByte(value);
            return this;
        }

        Out l(long value) throws IOException {
            data.writeLong(value);
            return this;
        }

        Out z(boolean value) throws IOException {
            return b(value ? 1 : 0);
        }

        Out s(String value) throws IOException {
            data.writeInt(value.length());
            data.writeChars(value);
            return this;
        }

        Out bytes(byte[] value) throws IOException {
            data.writeInt(value.length);
            data.write(value);
            return this;
        }
    }

    /** One client connection: its account once logged in, and the map it is in (-1 = none). */
    final class Session implements Runnable {
        final Socket socket;
        private final DataOutputStream out;
        Account account;
        int map = -1;
        /** The owner id of the farm last sent to it (802) while it stays there, -1 = none. */
        int farm = -1;
        /** When that farm was last sent. */
        long farmSent;
        int x;
        int y;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readInt();
                    int kind = in.readInt();
                    int module = in.readInt();
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    synchronized (GameServer.this) {
                        handle(this, kind, module, new In(body));
                    }
                }
            } catch (IOException gone) {
                // closed by the client or by stop()
            } finally {
                synchronized (GameServer.this) {
                    leaveMap(this);
                    sessions.remove(this);
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        void send(int kind, int module, Out body) {
            byte[] bytes = body.bytes.toByteArray();
            try {
                synchronized (out) {
                    out.writeInt(8 + bytes.length);
                    out.writeInt(kind);
                    out.writeInt(module);
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                // the reader side ends the session
            }
        }
    }

    private void handle(Session session, int kind, int module, In in) throws IOException {
        System.out.println("[stand-in] request " + kind + "/" + module);
        // Module 8 has no handler in the client, so its replies go to module 1 (PacketHandler).
        int replyModule = module == 8 ? 1 : module;
        // Fishing (module 42) has requests 1, 2 and 7 of its own: they go to the areas.
        switch (module == 42 ? 0 : kind) {
        case 1: { // log in: user, password (both encoded), platform, width, height, client build, 1600
            String name = rot47(in.s());
            String password = rot47(in.s());
            in.s();
            in.i();
            in.i();
            int version = in.i();
            Account account = accounts.get(name);
            if (version < minVersion) {
                session.send(-1, replyModule, new Out().i(1).s("http://download.example/update").s(""));
            } else if (account == null) {
                session.send(-1, replyModule, new Out().i(3));
            } else if (!account.password.equals(password)) {
                session.send(-1, replyModule, new Out().i(2));
            } else if (!account.activated) {
                session.send(-1, replyModule, new Out().i(4).i(account.id));
            } else {
                session.account = account;
                if (popups) {
                    account.popups.put("News from the stand-in", 0);
                    account.popups.put("Top up by SMS", 1);
                    account.popups.put("Become a VIP by SMS", 2);
                }
                if (smsConfig != null) {
                    Out config = new Out();
                    for (int k = 0; k < 15; k++) {
                        config.s(k < smsConfig.length ? smsConfig[k] : "");
                    }
                    session.send(-14, replyModule, config.i(smsRows));
                }
                session.send(-5, replyModule, new Out().i(account.id).z(false).i(0).z(false).i(0).i(0).i(smsSlot)
                        .z(account.avatar != null));
                if (account.avatar != null) {
                    sendCharacter(session, replyModule);
                }
            }
            break;
        }
        case 2: { // register: user, password (both encoded), key, byte 1, phone, 6 strings, 49
            String encodedName = in.s();
            String encodedPassword = in.s();
            in.s();
            in.b();
            String phone = in.s();
            Account account = register(rot47(encodedName), rot47(encodedPassword), phone);
            if (account == null) {
                session.send(-3, replyModule, new Out().i(0));
            } else {
                // The client decodes the first string as the password and the second as the user.
                session.send(-2, replyModule, new Out().s(encodedPassword).s(encodedName).i(account.id));
            }
            break;
        }
        case 7: { // create the avatar: type, eyes, face, shirt, trousers, shoes
            if (session.account != null) {
                int[] avatar = new int[6];
                for (int k = 0; k < 6; k++) {
                    avatar[k] = in.i();
                }
                session.account.avatar = avatar;
                session.send(-7, replyModule, new Out());
            }
            break;
        }
        case 899: { // item-image bundle: n x {id, version, length, bytes}; PacketHandler reads the length, then byte[] with its own
            Out reply = new Out().i(itemImages.size());
            for (Map.Entry<Integer, byte[]> image : itemImages.entrySet()) {
                reply.i(image.getKey()).i(1).i(image.getValue().length).bytes(image.getValue());
            }
            session.send(-899, replyModule, reply);
            break;
        }
        case 407: { // change password: old, new, confirm (plain)
            String old = in.s();
            String password = in.s();
            String confirm = in.s();
            Account account = session.account;
            boolean ok = account != null && account.password.equals(old) && password.length() > 0
                    && password.equals(confirm);
            if (ok) {
                account.password = password;
            }
            session.send(-407, replyModule, new Out().i(ok ? 1 : 0));
            break;
        }
        case 404: { // a text from the world map: sender name, text
            String name = in.s();
            String text = in.s();
            texts.add(name + ": " + text);
            session.send(-404, replyModule, new Out().z(true));
            break;
        }
        case 419: { // enter a map: map code, x, y
            if (session.account == null) {
                break;
            }
            int map = in.i();
            leaveMap(session);
            session.map = map;
            session.x = in.i();
            session.y = in.i();
            List<Session> others = inMap(map, session);
            Out reply = new Out().i(1).i(map).i(others.size());
            for (Session other : others) {
                user(reply, other);
                other.send(-419, replyModule, user(new Out().i(2).i(map), session));
            }
            session.send(-419, replyModule, reply);
            break;
        }
        case 420: { // leave the map
            if (in.i() == session.map) {
                leaveMap(session);
            }
            break;
        }
        default:
            for (Requests area : areas) {
                if (area.handle(session, kind, module, in, replyModule)) {
                    return;
                }
            }
            System.out.println("[stand-in] no reply: request " + kind + " belongs to a later job");
        }
    }

    /** -6: level, exp, the avatar, equipment, pet, popups and update URL, in PacketHandler's order. */
    private void sendCharacter(Session session, int module) throws IOException {
        Account account = session.account;
        int[] a = account.avatar;
        Out reply = new Out().i(account.level).i(account.exp).b(a[0]).b(0);
        for (int k = 1; k < 6; k++) {
            reply.i(a[k]);
        }
        // four more equipment slots and the vehicle; the pet, no attributes; the popups; no update
        reply.i(0).i(0).i(0).i(0).i(0).b(account.pet).i(0).bytes(new byte[0]).i(account.popups.size());
        for (Map.Entry<String, Integer> popup : account.popups.entrySet()) {
            reply.s(popup.getKey()).i(popup.getValue());
        }
        reply.s("").s("");
        session.send(-6, module, reply);
    }

    /** The USER record of -419, with the avatar in the same slots as -6. */
    private static Out user(Out out, Session session) throws IOException {
        Account account = session.account;
        int[] a = account.avatar != null ? account.avatar : new int[6];
        out.z(false).s(account.name).i(account.id).i(session.x).i(session.y).b(a[0]).b(0);
        for (int k = 1; k < 6; k++) {
            out.i(a[k]);
        }
        return out.i(0).i(0).i(0).i(0).b(0).i(0).bytes(new byte[0]).i(0);
    }

    List<Session> inMap(int map, Session except) {
        List<Session> found = new ArrayList<Session>();
        for (Session other : sessions) {
            if (other != except && other.map == map && other.account != null) {
                found.add(other);
            }
        }
        return found;
    }

    /** Tells the others in the session's map that it left (-420: map, name); a farm it was on is left too. */
    private void leaveMap(Session session) {
        session.farm = -1;
        if (session.map == -1) {
            return;
        }
        for (Session other : inMap(session.map, session)) {
            try {
                other.send(-420, 40, new Out().i(session.map).s(session.account.name));
            } catch (IOException e) {
                // in-memory write
            }
        }
        session.map = -1;
    }
}
