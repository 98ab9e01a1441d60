/*
 * Holds a label's width, height, text and visibility flag; only those four values are kept.
 */
package unnamed;

public class RecordInfo {
	
	int width, height;
	String label;
	boolean visible;

	public RecordInfo(EntryListPanel nameListService, int width, int height, String label, boolean visible)
	{
		this.width = width;
		this.height = height;
		this.label = label;
		this.visible = visible;

	}
	
}
