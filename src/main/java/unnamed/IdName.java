/*
 * Pairs an integer id with a display name; the no-argument constructor leaves the id 0 and the
 * name null.
 */
package unnamed;

public class IdName {
    private int id;
    private String name;

    public IdName() {
    }

    public IdName(ListMenu owner, int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }
}
