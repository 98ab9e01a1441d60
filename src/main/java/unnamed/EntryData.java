/*
 * Plain mutable record of public entry fields, with no behaviour.
 */
package unnamed;

public final class EntryData {
	public String name;
	public int value;
	public int kind;
	public long timestamp;
	public int count;
	public int id;
	public int stage;
}
