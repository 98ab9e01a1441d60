/*
 * Pairs an event id with its name; the screen argument is not stored and index starts at -1.
 */
package unnamed;

public final class EventLine {

    public int id = -1;
    public String name = null;
    public int index = -1;

    public EventLine(EventListScreen screen, int id, String name) {
        this.id = id;
        this.name = name;
    }
}
