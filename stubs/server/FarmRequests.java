/*
 * The farm (module 41, replies read by FarmPacketHandler): each account's farm, kept in memory and made
 * on first use. A farm holds its plots (what grows there, since when, its troubles), the seed stock,
 * the bag (tools and harvested crops and produce), the animals, their supplies (feed, medicine,
 * soap, toys) and the money. Growth follows the time this stand-in measures: a crop is ripe once
 * its growing time has passed since it was planted, an animal is grown once its growing time has
 * passed since it was bought, and a grown animal without troubles (hungry, bored, sick, dirty)
 * gives one unit of produce each period.
 *
 *   801 list of farms; 802 a farm (own or visited); 815/816 the shop of map 500 (seeds, animal
 *   supplies, animals) and buying; 817 farm images; 807 plant; 808 the tasks of a plot; 812 the
 *   tool shop of the farm's store; 814 buy a plot; 818 buy a tool; 822 sell one bag, stock or
 *   supply entry; 824 sell the harvest and produce; 823 clear a plot; 809 feed or tend an animal;
 *   810 collect the produce of one kind of animal (regions 24 and 25); 811 sell an animal.
 *
 * The client moves a plot's or an animal's time only when it gets the farm (-802), which it enters
 * anew: a player on a farm is sent it again once one of its plots ripens, an animal grows up or an
 * animal's produce is ready, until the player leaves the farm (419 or 420).
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class FarmRequests implements GameServer.Requests {
    static final int MODULE = 41;
    /** Plot troubles (the client's spot flags): pests (fertilizer), dry (water), weeds, a booster may help. */
    public static final int PESTS = 0x1, DRY = 0x4, WEEDS = 0x8, BOOST = 0x10;
    /** Bag item types the client looks for: fertilizer, watering can, booster; 0 is a crop. */
    static final int FERTILIZER = 5, WATER = 6, BOOSTER = 7;
    static final int MAX_PLOTS = 30;
    /** Animal troubles (the client's FarmAnimal flags). */
    public static final int HUNGRY = 0x1, BORED = 0x2, SICK = 0x4, DIRTY = 0x8;
    /** FarmManager.maxItems, the animals a farm holds. */
    static final int MAX_ANIMALS = 30;

    /** A seed of the shop: id, name, price, growing seconds, crop id, crop price, yield. */
    static final class Seed {
        final int id, price, seconds, crop, cropPrice, yield;
        final String name, cropName;

        Seed(int id, String name, int price, int seconds, int crop, String cropName, int cropPrice, int yield) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.seconds = seconds;
            this.crop = crop;
            this.cropName = cropName;
            this.cropPrice = cropPrice;
            this.yield = yield;
        }
    }

    /** A tool of the farm's store: id, name, bag type, price. */
    static final class Tool {
        final int id, type, price;
        final String name;

        Tool(int id, String name, int type, int price) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
        }
    }

    /** An animal of the shop: id, name, kind, price, growing seconds, produce (id, name, price, period), sale price. */
    public static final class Breed {
        final int id, kind, price, seconds, produce, producePrice, period, sale;
        final String name, produceName;

        Breed(int id, String name, int kind, int price, int seconds, int produce, String produceName, int producePrice,
                int period, int sale) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.price = price;
            this.seconds = seconds;
            this.produce = produce;
            this.produceName = produceName;
            this.producePrice = producePrice;
            this.period = period;
            this.sale = sale;
        }
    }

    static final Seed[] SEEDS = {new Seed(40, "Rau", 10, 4, 140, "Bo rau", 4, 5),
            new Seed(41, "Ngo", 20, 120, 141, "Bap ngo", 9, 4)};
    static final Tool[] TOOLS = {new Tool(50, "Phan bon", FERTILIZER, 8), new Tool(51, "Binh tuoi", WATER, 5),
            new Tool(52, "Thuoc tang truong", BOOSTER, 12)};
    /** Animals, sold one at a time (ids 15, 35, 36 in FarmMenu.onAction); kinds 3 and 1 give at regions 25, 24. */
    public static final Breed[] BREEDS = {new Breed(15, "Ga", 3, 30, 60, 150, "Trung", 2, 20, 45),
            new Breed(35, "Bo", 1, 60, 120, 151, "Sua", 5, 30, 90)};
    /** Supplies, typed by the kind they serve: feed for an animal kind, 8 medicine, 9 soap, 10 toy. */
    static final Tool[] SUPPLIES = {new Tool(60, "Thoc", 3, 2), new Tool(61, "Co kho", 1, 3),
            new Tool(62, "Thuoc thu y", 8, 20), new Tool(63, "Xa phong", 9, 10), new Tool(64, "Do choi", 10, 15)};

    /** One plot: empty (seed 0) or growing; an empty plot is ploughed or not. */
    public static final class Plot {
        public int seed;
        public long planted;
        public int seconds;
        public int flags;
        public int left; // crop still on the plot
        public boolean harvested;
        public boolean ploughed;
    }

    /** One animal: its breed, its own id, when it was bought, its troubles, since when it gives produce. */
    public static final class Animal {
        public final Breed breed;
        public final int id;
        public long born = System.currentTimeMillis();
        public int flags = HUNGRY;
        public long since;

        public Animal(Breed breed, int id) {
            this.breed = breed;
            this.id = id;
        }
    }

    /** One account's farm. */
    public static final class Farm {
        public int money = 200;
        public int plotPrice = 100;
        public final List<Plot> plots = new ArrayList<Plot>();
        public final Map<Integer, Integer> stock = new LinkedHashMap<Integer, Integer>();
        public final Map<Integer, Integer> bag = new LinkedHashMap<Integer, Integer>();
        public final List<Animal> animals = new ArrayList<Animal>();
        public final Map<Integer, Integer> supplies = new LinkedHashMap<Integer, Integer>();

        Farm() {
            for (int k = 0; k < 4; k++) {
                Plot plot = new Plot();
                plot.ploughed = k < 2;
                plots.add(plot);
            }
        }
    }

    private final GameServer server;
    private final Map<Integer, Farm> farms = new HashMap<Integer, Farm>();
    private int animals;

    FarmRequests(GameServer server) {
        this.server = server;
        Thread clock = new Thread(new Runnable() {
            public void run() {
                watch();
            }
        });
        clock.setDaemon(true);
        clock.start();
    }

    /** Sends each player on a farm the farm again when its clock has moved on since the last sending. */
    private void watch() {
        while (true) {
            try {
                Thread.sleep(250);
                synchronized (server) {
                    long now = System.currentTimeMillis();
                    for (GameServer.Session session : server.sessions) {
                        if (session.farm >= 0 && moved(farm(session.farm), session.farmSent, now)) {
                            sendFarm(session, session.farm, MODULE);
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                // in-memory write
            }
        }
    }

    /** A plot ripened, an animal grew up or a trouble-free animal's first unit of produce came in (since, now]. */
    static boolean moved(Farm farm, long since, long now) {
        List<Long> times = new ArrayList<Long>();
        for (Plot plot : farm.plots) {
            if (plot.seed != 0 && !plot.harvested) {
                times.add(plot.planted + plot.seconds * 1000L);
            }
        }
        for (Animal animal : farm.animals) {
            times.add(animal.born + animal.breed.seconds * 1000L);
            if (animal.flags == 0) {
                times.add(start(animal) + animal.breed.period * 1000L);
            }
        }
        for (long time : times) {
            if (time > since && time <= now) {
                return true;
            }
        }
        return false;
    }

    /** The farm of account id, made on first use. */
    public synchronized Farm farm(int id) {
        Farm farm = farms.get(id);
        if (farm == null) {
            farm = new Farm();
            farms.put(id, farm);
        }
        return farm;
    }

    static Seed seed(int id) {
        for (Seed seed : SEEDS) {
            if (seed.id == id || seed.crop == id) {
                return seed;
            }
        }
        return null;
    }

    static Tool tool(int id) {
        Tool tool = find(TOOLS, id);
        return tool != null ? tool : find(SUPPLIES, id);
    }

    static Tool find(Tool[] tools, int id) {
        for (Tool tool : tools) {
            if (tool.id == id) {
                return tool;
            }
        }
        return null;
    }

    static Breed breed(int id) {
        for (Breed breed : BREEDS) {
            if (breed.id == id || breed.produce == id) {
                return breed;
            }
        }
        return null;
    }

    /** The farm's animal of that id, or null. */
    static Animal animal(Farm farm, int id) {
        for (Animal animal : farm.animals) {
            if (animal.id == id) {
                return animal;
            }
        }
        return null;
    }

    /** Seconds an animal still grows, -1 once grown. */
    static int growing(Animal animal) {
        long passed = (System.currentTimeMillis() - animal.born) / 1000;
        return passed >= animal.breed.seconds ? -1 : (int) (animal.breed.seconds - passed);
    }

    /** Since when an animal gives produce: grown and free of troubles. */
    static long start(Animal animal) {
        return Math.max(animal.since, animal.born + animal.breed.seconds * 1000L);
    }

    /** Produce waiting: one unit a period since its start. */
    static int produce(Animal animal) {
        return growing(animal) >= 0 || animal.flags != 0 ? 0
                : (int) ((System.currentTimeMillis() - start(animal)) / (animal.breed.period * 1000L));
    }

    /** The farm's supply entry of a kind, or null. */
    static Map.Entry<Integer, Integer> supply(Farm farm, int kind) {
        for (Map.Entry<Integer, Integer> entry : farm.supplies.entrySet()) {
            if (tool(entry.getKey()).type == kind) {
                return entry;
            }
        }
        return null;
    }

    /** Seconds the crop still needs: > 0 growing, 0 ripe, -3 harvested (withered). */
    static int remaining(Plot plot) {
        if (plot.harvested) {
            return -3;
        }
        long passed = (System.currentTimeMillis() - plot.planted) / 1000;
        return (int) Math.max(0, plot.seconds - passed);
    }

    /** Takes one bag item of the type; false when there is none. */
    static boolean use(Farm farm, int type) {
        for (Map.Entry<Integer, Integer> entry : farm.bag.entrySet()) {
            Tool tool = tool(entry.getKey());
            if (tool != null && tool.type == type && entry.getValue() > 0) {
                entry.setValue(entry.getValue() - 1);
                return true;
            }
        }
        return false;
    }

    static void add(Map<Integer, Integer> items, int id, int count) {
        Integer had = items.get(id);
        items.put(id, (had == null ? 0 : had) + count);
    }

    public boolean handle(GameServer.Session session, int kind, int module, GameServer.In in, int replyModule)
            throws IOException {
        if (module != MODULE || session.account == null) {
            return false;
        }
        Farm own = farm(session.account.id);
        switch (kind) {
        case 801: { // farms of the others: name, owner id, 2 bytes, 9 ints (the owner's avatar)
            List<GameServer.Account> others = new ArrayList<GameServer.Account>();
            for (GameServer.Account account : server.accounts.values()) {
                if (account != session.account) {
                    others.add(account);
                }
            }
            GameServer.Out reply = new GameServer.Out().i(others.size());
            for (GameServer.Account account : others) {
                reply.s(account.name).i(account.id).b(0).b(0);
                for (int k = 0; k < 9; k++) {
                    reply.i(0);
                }
            }
            session.send(-801, replyModule, reply);
            return true;
        }
        case 802: // a farm: 1 and its state, 2 no such account
            sendFarm(session, in.i(), replyModule);
            return true;
        case 815: { // shop: unused, seeds, animals (products), supplies (others); seed = id, name, price, 0,
            // seconds, yield; animal or supply = id, name, 0, 0, 0, price, 0 (no currency to choose), 0, 0, 0, ""
            GameServer.Out reply = new GameServer.Out().i(0).i(SEEDS.length).i(BREEDS.length).i(SUPPLIES.length);
            for (Seed seed : SEEDS) {
                reply.i(seed.id).s(seed.name).i(seed.price).i(0).i(seed.seconds).i(seed.yield);
            }
            for (Breed breed : BREEDS) {
                reply.i(breed.id).s(breed.name).i(0).i(0).i(0).i(breed.price).i(0).i(0).i(0).i(0).s("");
            }
            for (Tool supply : SUPPLIES) {
                reply.i(supply.id).s(supply.name).i(0).i(0).i(0).i(supply.price).i(0).i(0).i(0).i(0).s("");
            }
            session.send(-815, replyModule, reply);
            return true;
        }
        case 816: { // buy: id, quantity, paid in money (0); 1 bought, else 0 then 1 = not enough money
            int id = in.i();
            Seed seed = seed(id);
            seed = seed != null && seed.id == id ? seed : null;
            Breed breed = breed(id);
            breed = breed != null && breed.id == id ? breed : null;
            Tool supply = find(SUPPLIES, id);
            int price = seed != null ? seed.price : breed != null ? breed.price : supply != null ? supply.price : 0;
            int quantity = in.i();
            in.i();
            if (price == 0 || quantity <= 0 || price * quantity > own.money
                    || breed != null && own.animals.size() + quantity > MAX_ANIMALS) {
                session.send(-816, replyModule, new GameServer.Out().i(0).i(1));
            } else {
                own.money -= price * quantity;
                if (breed == null) {
                    add(seed != null ? own.stock : own.supplies, id, quantity);
                }
                for (int k = 0; breed != null && k < quantity; k++) {
                    own.animals.add(new Animal(breed, ++animals));
                }
                session.send(-816, replyModule, new GameServer.Out().i(1));
            }
            return true;
        }
        case 817: { // images: count, 0, ids; each a strip of 7 frames of 24 x 24 (growth stages)
            int count = in.i();
            in.i();
            GameServer.Out reply = new GameServer.Out().i(count);
            for (int k = 0; k < count; k++) {
                reply.i(in.i()).i(1).bytes(png(168, 24));
            }
            session.send(-817, replyModule, reply);
            return true;
        }
        case 807: { // plant: plot (1-based), seed; the reply is the growing time
            int index = in.i() - 1;
            Seed seed = seed(in.i());
            Integer have = seed == null ? null : own.stock.get(seed.id);
            Plot plot = index >= 0 && index < own.plots.size() ? own.plots.get(index) : null;
            if (plot == null || plot.seed != 0 || !plot.ploughed || have == null || have <= 0) {
                session.send(-821, replyModule, new GameServer.Out());
                return true;
            }
            own.stock.put(seed.id, have - 1);
            plot.seed = seed.id;
            plot.planted = System.currentTimeMillis();
            plot.seconds = seed.seconds;
            plot.left = seed.yield;
            plot.harvested = false;
            plot.flags = DRY | WEEDS;
            session.send(-807, replyModule, new GameServer.Out().i(seed.seconds));
            return true;
        }
        case 808: { // a plot's task: farm owner, plot (1-based), task
            int owner = in.i();
            int index = in.i() - 1;
            int task = in.i();
            Farm farm = farm(owner);
            Plot plot = index >= 0 && index < farm.plots.size() ? farm.plots.get(index) : null;
            session.send(-808, replyModule, task(plot == null ? null : farm, plot, own, task));
            return true;
        }
        case 812: { // the farm store's tools: id, name, price, bag type
            GameServer.Out reply = new GameServer.Out().i(TOOLS.length);
            for (Tool tool : TOOLS) {
                reply.i(tool.id).s(tool.name).i(tool.price).i(tool.type);
            }
            session.send(-812, replyModule, reply);
            return true;
        }
        case 814: // a new plot: 1 and the next plot's price, or 0
            if (own.plots.size() < MAX_PLOTS && own.money >= own.plotPrice) {
                own.money -= own.plotPrice;
                own.plotPrice += 100;
                Plot plot = new Plot();
                own.plots.add(plot);
                session.send(-814, replyModule, new GameServer.Out().i(1).i(own.plotPrice));
            } else {
                session.send(-814, replyModule, new GameServer.Out().i(0));
            }
            return true;
        case 818: { // buy one tool
            Tool tool = tool(in.i());
            if (tool == null || tool.price > own.money) {
                session.send(-821, replyModule, new GameServer.Out());
            } else {
                own.money -= tool.price;
                add(own.bag, tool.id, 1);
                session.send(-818, replyModule, new GameServer.Out().s("+1 " + tool.name));
            }
            return true;
        }
        case 822: { // sell a whole entry of the bag, supplies or stock at its price
            int id = in.i();
            Map<Integer, Integer> from = own.bag.containsKey(id) ? own.bag
                    : own.supplies.containsKey(id) ? own.supplies : own.stock;
            Integer count = from.remove(id);
            if (count == null) {
                session.send(-821, replyModule, new GameServer.Out());
            } else {
                own.money += count * price(id);
                session.send(-822, replyModule, new GameServer.Out());
            }
            return true;
        }
        case 824: { // sell every crop and produce of the bag
            int earned = 0;
            for (Seed seed : SEEDS) {
                Integer count = own.bag.remove(seed.crop);
                earned += count == null ? 0 : count * seed.cropPrice;
            }
            for (Breed breed : BREEDS) {
                Integer count = own.bag.remove(breed.produce);
                earned += count == null ? 0 : count * breed.producePrice;
            }
            own.money += earned;
            session.send(-824, replyModule, new GameServer.Out().s("+" + earned));
            return true;
        }
        case 823: { // clear a plot: what grows there goes
            int index = in.i() - 1;
            if (index >= 0 && index < own.plots.size() && own.plots.get(index).seed != 0) {
                Plot plot = own.plots.get(index);
                plot.seed = 0;
                plot.flags = 0;
                plot.harvested = false;
                plot.ploughed = true;
                session.send(-823, replyModule, new GameServer.Out());
            } else {
                session.send(-821, replyModule, new GameServer.Out());
            }
            return true;
        }
        case 809: { // feed (1) or tend (2 sick, 3 dirty, 4 bored) an own animal (the client selects animals
            // only on the own farm): kind, animal id, action; no reply
            in.i();
            Animal animal = animal(own, in.i());
            int action = in.i();
            int trouble = action == 1 ? HUNGRY : action == 2 ? SICK : action == 3 ? DIRTY : BORED;
            // Feed of the animal's kind is eaten; medicine (8), soap (9) and toys (10) are kept.
            Map.Entry<Integer, Integer> supply = animal == null ? null
                    : supply(own, action == 1 ? animal.breed.kind : action + 6);
            if (supply != null && (animal.flags & trouble) != 0 && (action > 1 || supply.getValue() > 0)) {
                supply.setValue(supply.getValue() - (action == 1 ? 1 : 0));
                animal.flags &= ~trouble;
                animal.since = System.currentTimeMillis();
            }
            return true;
        }
        case 810: { // the produce of an owner's animals of a kind: owner, kind, stolen; all of it to
            // the owner's bag (the animals then get hungry and dirty), or one unit to the player's
            Farm farm = farm(in.i());
            int type = in.i();
            boolean steal = in.b() != 0;
            int amount = 0;
            Breed breed = null;
            for (Animal animal : farm.animals) {
                int produce = animal.breed.kind == type && !(steal && amount > 0) ? produce(animal) : 0;
                if (produce > 0) {
                    breed = animal.breed;
                    amount += steal ? 1 : produce;
                    animal.since = steal ? start(animal) + breed.period * 1000L : animal.since;
                    animal.flags |= steal ? 0 : HUNGRY | DIRTY;
                }
            }
            if (breed != null) {
                add(steal ? own.bag : farm.bag, breed.produce, amount);
            }
            String name = breed == null ? "" : " " + breed.produceName;
            session.send(-810, replyModule, new GameServer.Out().s("+" + amount + name));
            return true;
        }
        case 811: { // sell a grown animal of the own farm: kind, animal id; 1 and what it brought
            in.i();
            Animal animal = animal(own, in.i());
            if (animal == null || growing(animal) >= 0) {
                session.send(-821, replyModule, new GameServer.Out());
            } else {
                own.animals.remove(animal);
                own.money += animal.breed.sale;
                session.send(-811, replyModule, new GameServer.Out().i(1).s("+" + animal.breed.sale));
            }
            return true;
        }
        default:
            return false;
        }
    }

    /** What one entry sells for: a crop or produce its price, a seed, tool or supply half its price. */
    static int price(int id) {
        Seed seed = seed(id);
        if (seed != null) {
            return seed.crop == id ? seed.cropPrice : seed.price / 2;
        }
        Breed breed = breed(id);
        if (breed != null) {
            return breed.producePrice;
        }
        Tool tool = tool(id);
        return tool == null ? 0 : tool.price / 2;
    }

    /**
     * -808: 1 weeded, 2 nothing done, 3 grown a fifth faster, 4 watered, 5 fertilized (+ growing
     * time), 6 harvested and 7 picked on someone else's farm (+ amount). doer is the player's farm,
     * whose bag pays for tools.
     */
    private static GameServer.Out task(Farm farm, Plot plot, Farm doer, int task) throws IOException {
        GameServer.Out nothing = new GameServer.Out().i(2);
        if (plot == null) {
            return nothing;
        }
        boolean growing = plot.seed != 0 && !plot.harvested;
        switch (task) {
        case 1:
            if (growing && (plot.flags & WEEDS) != 0) {
                plot.flags &= ~WEEDS;
                return new GameServer.Out().i(1);
            }
            return nothing;
        case 2: // plough an empty plot, or clear a withered one
            if (plot.seed == 0) {
                plot.ploughed = true;
            } else if (plot.harvested) {
                plot.seed = 0;
                plot.harvested = false;
                plot.flags = 0;
            }
            return nothing;
        case 3:
            if (growing && remaining(plot) > 0 && use(doer, BOOSTER)) {
                plot.planted -= plot.seconds / 5 * 1000L;
                return new GameServer.Out().i(3);
            }
            return nothing;
        case 4:
            if (growing && (plot.flags & DRY) != 0 && use(doer, WATER)) {
                plot.flags &= ~DRY;
                return new GameServer.Out().i(4);
            }
            return nothing;
        case 5:
            if (growing && (plot.flags & PESTS) != 0 && use(doer, FERTILIZER)) {
                plot.flags &= ~PESTS;
                return new GameServer.Out().i(5).i(plot.seconds);
            }
            return nothing;
        case 6:
        case 7: {
            // Each trouble left untended costs one unit of the crop; a visitor picks one unit.
            if (!growing || remaining(plot) > 0) {
                return nothing;
            }
            Seed seed = seed(plot.seed);
            int amount = task == 6 ? Math.max(0, plot.left - Integer.bitCount(plot.flags & (PESTS | DRY | WEEDS)))
                    : Math.min(1, plot.left - 1);
            if (amount <= 0) {
                return nothing;
            }
            plot.left -= amount;
            if (task == 6) {
                plot.harvested = true;
            }
            add(doer.bag, seed.crop, amount);
            return new GameServer.Out().i(task).i(amount);
        }
        default:
            return nothing;
        }
    }

    /** -802 in FarmPacketHandler's order: ok, plot price, animals, plots, stock, bag, supplies + 0, then the records. */
    private void sendFarm(GameServer.Session session, int id, int replyModule) throws IOException {
        GameServer.Account owner = null;
        for (GameServer.Account account : server.accounts.values()) {
            if (account.id == id) {
                owner = account;
            }
        }
        if (owner == null) {
            session.send(-802, replyModule, new GameServer.Out().i(2));
            return;
        }
        session.farm = id;
        session.farmSent = System.currentTimeMillis();
        Farm farm = farm(id);
        List<Map.Entry<Integer, Integer>> stock = new ArrayList<Map.Entry<Integer, Integer>>();
        for (Map.Entry<Integer, Integer> entry : farm.stock.entrySet()) {
            stock.add(entry);
        }
        GameServer.Out reply = new GameServer.Out().i(1).i(farm.plotPrice).i(farm.animals.size()).i(farm.plots.size())
                .i(stock.size()).i(farm.bag.size()).i(farm.supplies.size()).i(0);
        // An animal: breed (its image), kind, id, troubles, 0, growing, seconds to the next unit, 0, produce.
        for (Animal animal : farm.animals) {
            long made = (System.currentTimeMillis() - start(animal)) / 1000;
            int next = growing(animal) >= 0 || animal.flags != 0 ? 0
                    : animal.breed.period - (int) (made % animal.breed.period);
            reply.i(animal.breed.id).i(animal.breed.kind).i(animal.id).i(animal.flags).i(0).i(growing(animal)).i(next)
                    .i(0).i(produce(animal));
        }
        int k = 0;
        for (Plot plot : farm.plots) {
            int flags = plot.seed == 0 ? (plot.ploughed ? 0 : WEEDS) : plot.harvested ? 0 : plot.flags;
            int left = plot.seed == 0 ? 0 : remaining(plot);
            if (plot.seed != 0 && left > 0 && !plot.harvested) {
                flags |= BOOST;
            }
            reply.i(++k).i(plot.seed).i(flags).i(plot.seconds).i(left);
        }
        for (Map.Entry<Integer, Integer> entry : stock) {
            reply.i(entry.getKey()).s(seed(entry.getKey()).name).i(entry.getValue());
        }
        for (Map.Entry<Integer, Integer> entry : farm.bag.entrySet()) {
            Tool tool = tool(entry.getKey());
            Seed seed = seed(entry.getKey());
            reply.i(entry.getKey()).s(tool != null ? tool.name : seed != null ? seed.cropName : breed(entry.getKey())
                    .produceName).i(tool != null ? tool.type : 0).i(entry.getValue());
        }
        for (Map.Entry<Integer, Integer> entry : farm.supplies.entrySet()) {
            reply.i(entry.getKey()).s(tool(entry.getKey()).name).i(tool(entry.getKey()).type).i(entry.getValue());
        }
        session.send(-802, replyModule, reply);
    }

    static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
