package game;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.device.j2se.J2SEDisplayGraphics;

import server.FarmRequests;
import server.GameServer;

/** Walks the player of a map page by arrow presses and reaches the stand-in's farms. */
final class FarmWalk {
    static Object screen() throws Exception {
        return Emulator.get("unnamed.GameScreen2", "instance");
    }

    static int x() throws Exception {
        return (Integer) Flow.call(Emulator.get("unnamed.GameScreen2", "player"), "getX");
    }

    static int y() throws Exception {
        return (Integer) Flow.call(Emulator.get("unnamed.GameScreen2", "player"), "getY");
    }

    static int state() throws Exception {
        return (Integer) Emulator.field(screen(), "screenState");
    }

    static int level() throws Exception {
        return (Integer) Emulator.field(screen(), "levelId");
    }

    /** Map page (4) of the level, taking keys on the map (state 1). */
    static boolean onMap(int level) throws Exception {
        return Emulator.waitFor(() -> Emulator.pageId() == 4 && level() == level && state() == 1, 10000);
    }

    /** The map page of another level has come (the map page's own update runs). */
    static Emulator.Condition left(int level) {
        return () -> Emulator.pageId() != 4 || level() != level;
    }

    /** Arrows until the player's x is in [lx, hx), then its y in [ly, hy) (12 px a press). */
    static void walk(int lx, int hx, int ly, int hy) throws Exception {
        for (int i = 0; i < 40 && x() >= hx; i++) {
            Emulator.press(Flow.LEFT);
        }
        for (int i = 0; i < 40 && x() < lx; i++) {
            Emulator.press(Flow.RIGHT);
        }
        for (int i = 0; i < 40 && y() >= hy; i++) {
            Emulator.press(Flow.UP);
        }
        for (int i = 0; i < 40 && y() < ly; i++) {
            Emulator.press(Flow.DOWN);
        }
    }

    /**
     * Onto the region (exit square) of slot (column, row), MarkerLayer's probe (x + 11, y + 34) in
     * its box, until done holds: a step that ends mid-cell may stop short of the check, so the
     * player steps out and in again.
     */
    static boolean region(int column, int row, Emulator.Condition done) throws Exception {
        int cx = column * 24 + 12, cy = row * 24 + 12;
        for (int i = 0; i < 3; i++) {
            walk(cx - 20, cx, cy - 38, cy - 28);
            if (Emulator.waitFor(done, 3000)) {
                return true;
            }
            Emulator.press(Flow.DOWN);
        }
        return false;
    }

    static Object farmManager() throws Exception {
        return Flow.call(Emulator.type("unnamed.FarmManager"), "getInstance");
    }

    static Object farmMenu() throws Exception {
        return Flow.call(Emulator.type("unnamed.FarmMenu"), "getInstance");
    }

    static FarmRequests.Farm farm(GameServer server, String name) throws Exception {
        Field areas = GameServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<?>) areas.get(server)) {
            if (area instanceof FarmRequests) {
                return ((FarmRequests) area).farm(server.account(name).id);
            }
        }
        throw new AssertionError("no farm area");
    }

    /** World map node 5 is map 500, the farm hub. */
    static void toHub() throws Exception {
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.FIRE);
        if (!onMap(500)) {
            throw new AssertionError("map 500");
        }
    }

    /** The open menu's options (FarmManager.buildMenu), as "[a, b]". */
    static String menu() throws Exception {
        Object manager = farmManager();
        int[] options = (int[]) Emulator.field(manager, "menuOptions");
        return Arrays.toString(Arrays.copyOf(options, (Integer) Emulator.field(manager, "menuSize")));
    }

    /** The texts a paint method of the game object draws on a 240 x 320 screen. */
    static List<String> drawn(Object target, String paint) throws Exception {
        List<String> texts = new ArrayList<String>();
        Graphics2D screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB).createGraphics();
        screen.setClip(0, 0, 240, 320);
        Flow.call(target, paint, new J2SEDisplayGraphics(screen, null) {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }
        });
        return texts;
    }

    static String message() throws Exception {
        return Flow.shown(Emulator.field(screen(), "messageBox"));
    }

    /** The first animal is selected: item mode (NearbyTargetUpdater, at the end of a step within 54 px). */
    private static boolean selected() throws Exception {
        Object manager = farmManager();
        return (Boolean) Emulator.field(manager, "inItemMode") && (Integer) Emulator.field(manager, "selectedItem") == 0;
    }

    /** Beside the first animal, which wanders, until it is selected. */
    static boolean toAnimal() throws Exception {
        for (int i = 0; i < 5 && !selected(); i++) {
            Object animal = ((Object[]) Emulator.field(farmManager(), "farmItems"))[0];
            int x = (Integer) Flow.call(animal, "getX"), y = (Integer) Flow.call(animal, "getY");
            walk(x - 6, x + 6, y - 6, y + 6);
            Emulator.press(Flow.DOWN);
        }
        return selected();
    }
}
