/*
 * Extends RecordInfo with a width, height and weight; selected and both offsets are not stored,
 * and false is always passed up.
 */
package unnamed;

public final class SizedWidget extends RecordInfo {

	int width2;
	int height2;
	int weight;

	public SizedWidget(EntryListPanel panel, int entryId, int entryType, String text, boolean selected, int width, int height, int offsetX, int offsetY, int weight) {
		super(panel, entryId, entryType, text, false);
		this.width2 = width;
		this.height2 = height;
		this.weight = weight;
	}
}
