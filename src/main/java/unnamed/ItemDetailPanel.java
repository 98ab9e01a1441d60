/*
 * Groups the given items into rows by their rank value and shows one row at a time as a horizontal
 * carousel: the selected item sits in the middle, with its neighbours to the left and right. The
 * panel can also show an avatar preview wearing the selected item, and text lines about it.
 * handleKey switches rows or starts a scroll. Each onShow call advances the scroll offset, and
 * once the offset passes 55 it shifts the three-entry cursor and refreshes the preview.
 * paintOverlay draws everything from the cursor and the scroll offset. The getters read the item
 * under cursor[1].
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemDetailPanel extends ItemPanel {
	/**
	 * Row i holds, in input order, every item whose rank equals typeIds[i]; rows at or beyond
	 * typeCount stay empty arrays.
	 */
	private Item[][] itemGrid;
	private int[] typeIds;
	/**
	 * Number of distinct ranks found, which is also the number of leading non-empty rows in
	 * itemGrid.
	 */
	private int typeCount;
	private int currentType = 0;
	private Image selectionImage = null;
	private int iconId = -1;
	/**
	 * Pixel shift of the side icons during a scroll, stepping 0, 10, ... 60 before the cursor
	 * moves.
	 */
	private int scrollOffset3 = 0;
	private boolean scrolling = false;
	/**
	 * 1 scrolls forward and -1 scrolls back; it multiplies scrollOffset3, so a forward scroll
	 * slides the icons left.
	 */
	private int scrollDirection = 1;
	private Avatar preview = null;
	/**
	 * Indices of the previous, current and next items in the current row; -1 in slot 0 means there
	 * is no previous item.
	 */
	private int[] cursor;
	/**
	 * When true, every icon is cropped to its top-left 16×16 region instead of being drawn whole.
	 */
	public boolean compactMode = false;
	private boolean showDetails = true;
	private boolean readOnly = false;

	/**
	 * Each rank gets a typeIds slot in order of first appearance. For example, items with ranks
	 * [3,5,3] give typeIds [3,5] and rows [[a,c],[b]].
	 */
	public ItemDetailPanel(Item[] items, Avatar avatar) {
		super(GameLayout.panelX, GameLayout.upperY, 195, 210);
		setItems(new String[]{StringTable.getString(463)});
		inSubMenu = false;
		if (avatar != null) {
			// Works on a copy of the avatar, so preview slot changes stay inside this panel.
			preview = new Avatar(avatar);
			preview.nameMode = 0;
			preview.mode = 0;
			preview.setPosition(GameLayout.leftColumnX + 94 - 10, GameLayout.lowerY + 23);
		}
		typeCount = 0;
		// Sizing both arrays to at least items.length leaves room for every distinct rank, since
		// there can be no more ranks than items.
		typeIds = new int[Math.max(10, items.length)];
		itemGrid = new Item[Math.max(10, items.length)][0];
		for (int i = 0; i < items.length; i++) {
			boolean typeFound = false;
			int typeIndex = 0;
			for (typeIndex = 0; typeIndex < typeCount; typeIndex++) {
				if (typeIds[typeIndex] == items[i].rank) {
					typeFound = true;
					break;
				}
			}
			// When no match is found, the search loop ends with typeIndex == typeCount, so the new
			// rank's row index equals its new typeIds slot.
			if (!typeFound) {
				typeIds[typeCount++] = items[i].rank;
			}
			// Grows the row by one element per item, keeping the input order.
			Item temp[] = new Item[itemGrid[typeIndex].length + 1];
			System.arraycopy(itemGrid[typeIndex], 0, temp, 0, itemGrid[typeIndex].length);
			temp[temp.length - 1] = items[i];
			itemGrid[typeIndex] = temp;
		}
		// With any items, row 0 is non-empty and the loop stops at once. The typeCount guard stops
		// this loop from spinning forever over empty rows when items is empty.
		while (typeCount > 0 && itemGrid[currentType].length == 0) {
			currentType = (currentType + 1) % (itemGrid.length);
		}
		try {
			// iconId starts at -1, so it always becomes 141, the sprite id that paintOverlay uses
			// for all four arrows.
			if (iconId <= 0)
				iconId = 141;
		} catch (Exception e) {
		}
		// Starts on the first item with no previous neighbour, so the preview can be set right
		// away.
		cursor = new int[]{-1, 0, 1};
		updatePreview();
	}

	/**
	 * Builds the panel without an avatar preview, then switches it to read-only text and 16×16
	 * compact icons.
	 */
	public ItemDetailPanel(Item[] items, Avatar avatar, boolean readOnly) {
		this(items, null);
		this.readOnly = true;
		compactMode = true;
	}

	/**
	 * Drops the arrays; getters, paintOverlay and handleKey dereference them, so none of these may
	 * run after release.
	 */
	public final void release() {
		if (typeIds != null) {
			typeIds = null;
		}
		if (itemGrid != null) {
			itemGrid = null;
		}
		if (cursor != null) {
			cursor = null;
		}
	}

	/**
	 * Returns the itemId of the centred item, or -1 if the row is empty. The shifts in onShow keep
	 * cursor[1] within 0..length-1 for a non-empty row.
	 */
	public final int getSelectedId() {
		int id = -1;
		if (itemGrid[currentType].length > 0 && itemGrid[currentType][cursor[1]] != null) {
			id = itemGrid[currentType][cursor[1]].itemId;
		}
		return id;
	}

	public final int getValue() {
		int val = -1;
		if (itemGrid[currentType].length > 0 && itemGrid[currentType][cursor[1]] != null) {
			val = itemGrid[currentType][cursor[1]].amount;
		}
		return val;
	}

	/**
	 * Has no empty-row check, so the current row must hold at least one item or indexing cursor[1]
	 * throws.
	 */
	public final int getSelectedCount() {
		return itemGrid[currentType][cursor[1]].getDefenseBonus();
	}

	/**
	 * Same precondition as getSelectedCount: the current row must not be empty.
	 */
	public final int getCount() {
		return itemGrid[currentType][cursor[1]].getAttackBonus();
	}

	/**
	 * While scrolling, each call adds 10 until the offset exceeds 55. From 0 this takes six calls,
	 * to reach 60, and the seventh call resets the offset and shifts the cursor, so one item step
	 * spans seven calls.
	 */
	public final void onShow() {
		if (scrolling) {
			if (scrollOffset3 > 55) {
				scrolling = false;
				scrollOffset3 = 0;
				if (scrollDirection == 1) {
					final int j = cursor[1];
					final int k = cursor[2];
					final int next = cursor[2] + 1;
					// next may equal the row length, so cursor[2] can point one past the end;
					// paintOverlay then skips the right icon. For a row of 2, cursor -1,0,1
					// becomes 0,1,2, and a further forward step is refused.
					if (next <= itemGrid[currentType].length) {
						cursor[0] = j;
						cursor[1] = k;
						cursor[2] = next;
					}
				} else {
					final int j = cursor[0];
					final int k = cursor[1];
					final int previous = cursor[0] - 1;
					// Shifts back only while cursor[0] is at least 0, so cursor[1] never drops
					// below 0.
					if (previous >= -1) {
						cursor[0] = previous;
						cursor[1] = j;
						cursor[2] = k;
					}
				}
				updatePreview();
			} else
				scrollOffset3 += 10;
		}
	}

	/**
	 * Puts the centred item's icon into an avatar slot chosen by its rank: ranks 12 and 13 go to
	 * slot 9, and ranks 2, 3, 4, 5 and 6 go to slots 1, 0, 5, 3 and 2. Ranks 17, 22, 21 and 20 go
	 * to slots 10, 7, 6 and 8. Any other rank leaves the preview unchanged.
	 */
	private void updatePreview() {
		if (preview == null)
			return;
		if (cursor[1] >= itemGrid[currentType].length)
			return;
		if (itemGrid[currentType][cursor[1]] == null)
			return;
		switch (itemGrid[currentType][cursor[1]].rank) {
			case 13:
			case 12:
				preview.setSlotImage((byte) 9, itemGrid[currentType][cursor[1]].icon);
				break;
			case 2:
				// For ranks 2 to 6, an icon of exactly 16×16 is not applied to the avatar, and the
				// slot keeps its previous image.
				if (itemGrid[currentType][cursor[1]].icon.getWidth() == 16
						&& itemGrid[currentType][cursor[1]].icon.getHeight() == 16) break;
				preview.setSlotImage((byte) 1, itemGrid[currentType][cursor[1]].icon);
				break;
			case 17:
				preview.setSlotImage((byte) 10, itemGrid[currentType][cursor[1]].icon);
				break;
			case 3:
				if (itemGrid[currentType][cursor[1]].icon.getWidth() == 16
						&& itemGrid[currentType][cursor[1]].icon.getHeight() == 16) break;
				preview.setSlotImage((byte) 0, itemGrid[currentType][cursor[1]].icon);
				break;
			case 4:
				if (itemGrid[currentType][cursor[1]].icon.getWidth() == 16
						&& itemGrid[currentType][cursor[1]].icon.getHeight() == 16) break;
				preview.setSlotImage((byte) 5, itemGrid[currentType][cursor[1]].icon);
				break;
			case 5:
				if (itemGrid[currentType][cursor[1]].icon.getWidth() == 16
						&& itemGrid[currentType][cursor[1]].icon.getHeight() == 16) break;
				preview.setSlotImage((byte) 3, itemGrid[currentType][cursor[1]].icon);
				break;
			case 22:
				preview.setSlotImage((byte) 7, itemGrid[currentType][cursor[1]].icon);
				break;
			case 21:
				preview.setSlotImage((byte) 6, itemGrid[currentType][cursor[1]].icon);
				break;
			case 20:
				preview.setSlotImage((byte) 8, itemGrid[currentType][cursor[1]].icon);
				break;
			case 6:
				if (itemGrid[currentType][cursor[1]].icon.getWidth() == 16
						&& itemGrid[currentType][cursor[1]].icon.getHeight() == 16) break;
				preview.setSlotImage((byte) 2, itemGrid[currentType][cursor[1]].icon);
				break;
		}
	}

	/**
	 * Draws the background box and arrows, then the centred item with its text, then the
	 * neighbouring icons shifted by the current scroll offset.
	 */
	protected final void paintOverlay(Graphics graphics) {
		graphics.setColor(GameLayout.paletteColors[3]);
		graphics.fillRoundRect(textX, GameLayout.lowerY + 20, width - 2 * padX - 2 * padY + 2, 40, 5, 5);

		// arrow up
		SpriteBank.drawRegion(graphics, iconId, 80, 0, 16, 16, 3,
				GameLayout.centerX, GameLayout.lowerY + 8, Graphics.TOP | Graphics.HCENTER);
		// arrow down
		SpriteBank.drawRegion(graphics, iconId, 80, 0, 16, 16, 0,
				GameLayout.centerX, GameLayout.lowerY + 57, Graphics.TOP | Graphics.HCENTER);
		// arrow left
		SpriteBank.drawRegion(graphics, iconId, 80, 0, 16, 16, 5,
				GameLayout.leftColumnX, GameLayout.lowerY + 30, 0);
		// arrow right
		SpriteBank.drawRegion(graphics, iconId, 80, 0, 16, 16, 6,
				GameLayout.leftColumnX + 189 - 15, GameLayout.lowerY + 30, 0);


		//Draw item images
		graphics.setColor(GameLayout.paletteColors[0]);
		// The bounds check matters for an empty row, where cursor[1] is 0 but no element exists.
		if (cursor[1] < itemGrid[currentType].length
				&& itemGrid[currentType][cursor[1]] != null) {
			final Item item = itemGrid[currentType][cursor[1]];
			// The ranks listed here are the same ones updatePreview maps to avatar slots, so these
			// items are shown worn by the preview instead of as an icon.
			if ((item.rank == 2
                            || item.rank == 3
                            || item.rank == 4
                            || item.rank == 5
                            || item.rank == 6
                            || item.rank == 12
                            || item.rank == 13
                            || item.rank == 20
                            || item.rank == 21
                            || item.rank == 22
                            || item.rank == 17)
                            && !readOnly
                        ) {
				preview.paint(graphics, 0, 0);
			} else {
			    if(compactMode){
	                graphics.drawRegion(
	                                item.icon, 0, 0, 16, 16, 0,
	                                GameLayout.centerX, GameLayout.lowerY + 30, Graphics.TOP | Graphics.HCENTER);
	                } else {
				    // A rank-4 icon larger than 16×16 is drawn without its first 16 columns; for
				    // example, a 48-wide icon draws only columns 16 to 47.
				    if(item.rank != 4)
				        graphics.drawImage(item.icon,
					    GameLayout.centerX, GameLayout.lowerY + 30, Graphics.TOP | Graphics.HCENTER);
				    else
				        if(item.icon.getHeight() == 16 && item.icon.getWidth() == 16)
				            graphics.drawImage(item.icon,
					        GameLayout.centerX, GameLayout.lowerY + 30, Graphics.TOP | Graphics.HCENTER);
				        else 
                                	    graphics.drawRegion(item.icon, 16, 0, item.icon.getWidth()-16, item.icon.getHeight(),
                                        	0, GameLayout.centerX, GameLayout.lowerY + 30, Graphics.TOP | Graphics.HCENTER);	 					
				}
					
			}
			// The effect text sits below the icon in both the editable and the read-only layout.
			UiUtil.fontTiny.drawString(graphics, item.effectText, GameLayout.centerX, GameLayout.topY + 77, 1);

			//Draw item details
			if(showDetails){
				if(!readOnly){
					// Collects text rows: the level requirement if above 1, the stack count if
					// above 1, tags[1], and a placeholder row for attack/defence bonuses. Row i is
					// drawn at topY + 80 + (i+1) × font height.
					Vector lines = new Vector();
					if (item.requiredLevel > 1)
						lines.addElement(StringTable.getString(110) + item.requiredLevel);
					if (item.stackCount > 1)
					        lines.addElement(StringTable.getString(464) + item.stackCount);
					lines.addElement(item.tags[1]);
					int bonusRow = -1;
					if (item.attackBonus > 0 || item.defenseBonus > 0) {
						// Remembers the placeholder's index so the loop below draws the bonus
						// values with their images in that row instead of the empty string. For
						// example, level 5, stack 1 and any bonus give lines level, tag, "" and
						// bonusRow 2.
						bonusRow = lines.size();
						lines.addElement("");
					}

					for(int i = 0; i < lines.size(); i++){
						String line = (String)lines.elementAt(i);
						if(i == bonusRow){
					        if (item.attackBonus > 0){
					              UiUtil.fontTiny.drawString(graphics, StringTable.getString(465) + item.attackBonus,
								textX+15, GameLayout.topY + 80 + (i+1) * UiUtil.fontTiny.getHeight(), 0);
					              SpriteBank.drawImage(graphics, Item.maxStack,
			                            textX+15 + UiUtil.fontTiny.stringWidth(StringTable.getString(465) + item.attackBonus) + 3  ,
			                            GameLayout.topY + 80 + (i+1) * UiUtil.fontTiny.getHeight() + 3, 0);
						      

					             if (item.defenseBonus > 0){
                                                // Defence follows the attack text on the same row;
                                                // its x is found by measuring the attack label plus
                                                // 18 pixels.
                                                UiUtil.fontTiny.drawString(graphics, "" + item.defenseBonus,
                                                        textX + 15 + UiUtil.fontTiny.stringWidth(StringTable.getString(465) + item.attackBonus
                                                       + "")+18, GameLayout.topY + 80 + (i + 1) * UiUtil.fontTiny.getHeight(), 0);
                                                SpriteBank.drawImage(graphics, Item.maxCount,
                                                        textX + 15 + UiUtil.fontTiny.stringWidth(StringTable.getString(465) + item.attackBonus
                                                        + item.defenseBonus + "") + 18,
                                                        GameLayout.topY + 80 + (i + 1) * UiUtil.fontTiny.getHeight() + 3, 0);
                                              }
					        }
						// With no attack bonus, defence takes the row's first position and uses
						// the label from string 465 itself.
						if(item.defenseBonus > 0 && item.attackBonus <= 0){
						      UiUtil.fontTiny.drawString(graphics, StringTable.getString(465) + item.defenseBonus,
								textX+15, GameLayout.topY + 80 + (i+1) * UiUtil.fontTiny.getHeight(), 0);
						      SpriteBank.drawImage(graphics, Item.maxCount,
			                            textX+15 + UiUtil.fontTiny.stringWidth(StringTable.getString(465) + item.defenseBonus),
			                            GameLayout.topY + 80 + (i+1) * UiUtil.fontTiny.getHeight() + 3, 0);
						}						      
						      
						}
                        else
                            UiUtil.fontTiny.drawString(graphics, line, textX+15, GameLayout.topY + 80 + (i+1) * UiUtil.fontTiny.getHeight(), 0);
					}
                                        // Hit and crit values go in the row just below the last
                                        // collected line.
                                        int offset = lines.size();
						
						if (item.critBonus > 0 || item.hitBonus > 0){
	                         if (item.hitBonus > 0){
	                         	            UiUtil.fontTiny.drawString(graphics, StringTable.getString(466) + item.hitBonus,
			                                    textX+15, GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight(), 0);
			      
			                       SpriteBank.drawImage(graphics, Item.maxStack,
	                                    textX+16 + UiUtil.fontTiny.stringWidth(StringTable.getString(466) + item.hitBonus),
	                                    GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight() + 3, 0);
	             

	      		          if (item.critBonus > 0) {
		                  				UiUtil.fontTiny.drawString(graphics, "" + item.critBonus,
                                                                    textX+15 + UiUtil.fontTiny.stringWidth(StringTable.getString(466) + item.hitBonus
		                        			+ " ")+16, GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight(), 0);
	                     SpriteBank.drawImage(graphics, Item.maxCount,
                                    textX+13 + UiUtil.fontTiny.stringWidth(StringTable.getString(466) + item.critBonus
                                    + item.hitBonus + " ")+16,
                                    GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight() + 3, 0); 	
	      		          }
	                         }      
						if (item.critBonus > 0 && item.hitBonus <=0)
						{
	                                        UiUtil.fontTiny.drawString(graphics, StringTable.getString(466) + item.critBonus,
			                                    textX+15, GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight(), 0);  
	                                        SpriteBank.drawImage(graphics, Item.maxCount,
	                                    textX+15 + UiUtil.fontTiny.stringWidth(StringTable.getString(466) + item.critBonus),
	                                    GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight() + 3, 0);						
	      		             
						}					
						}
						// Drawn 16 pixels below the hit/crit row, so it appears even when that row
						// is blank.
						if(item.durability > 0){
							String durabilityString = StringTable.getString(506);
							durabilityString = durabilityString + item.durability + StringTable.getString(334);
							UiUtil.fontTiny.drawString(graphics,
									durabilityString,
									textX+15, GameLayout.topY + 80 + (offset+1) * UiUtil.fontTiny.getHeight()+16, 0);							
						}						
				}
				else {
					// The read-only layout always draws four fixed rows: defence bonus, price,
					// stack count and durability.
					UiUtil.fontTiny.drawString(graphics, StringTable.getString(467) + item.defenseBonus,
							textX+15, GameLayout.topY + 80+ UiUtil.fontTiny.getHeight(), 0);
					SpriteBank.drawImage(graphics, Item.maxCount,
                            textX+15 + UiUtil.fontTiny.stringWidth(StringTable.getString(467) + item.defenseBonus)+5,
                            GameLayout.topY + 80 + UiUtil.fontTiny.getHeight() + 3, 0); 
					UiUtil.fontTiny.drawString(graphics, StringTable.getString(468) + item.price,
							textX+15, GameLayout.topY + 80+ 2 * UiUtil.fontTiny.getHeight(), 0);
					SpriteBank.drawImage(graphics, Item.maxCount,
                            textX+15 + UiUtil.fontTiny.stringWidth(StringTable.getString(468) + item.price)+5,
                            GameLayout.topY + 80 + 2 * UiUtil.fontTiny.getHeight() + 3, 0); 	
					
					UiUtil.fontTiny.drawString(graphics, StringTable.getString(464) + item.stackCount,
							textX+15, GameLayout.topY + 80+ 3 * UiUtil.fontTiny.getHeight(), 0);
					
					String durabilityString = StringTable.getString(469);
					// Splits durability into a quotient and a remainder of 60, each followed by
					// its own suffix. For example, 125 gives 2 plus string 331, then 5 plus string
					// 332. Values under 60 show only the remainder part.
					if (item.durability >= 60)
						durabilityString = durabilityString + item.durability / 60
								+ StringTable.getString(331);
					durabilityString = durabilityString + item.durability % 60 +
							StringTable.getString(332);
					UiUtil.fontTiny.drawString(graphics, durabilityString,
                            textX+15, GameLayout.topY + 80+ 4 * UiUtil.fontTiny.getHeight(), 0);
				}
			}
		}

		//Draw previous and next icons
		graphics.setClip(GameLayout.leftColumnX + 10, GameLayout.lowerY + 20, 169, 40);
		// The clip set just above keeps sliding icons inside a 169×40 box. cursor[0] of -1 means
		// the centred item is first, so no left icon is drawn.
		if (cursor[0] >= 0 && itemGrid[currentType][cursor[0]] != null) {
		  if(compactMode){
                    graphics.drawRegion(
                                itemGrid[currentType][cursor[0]].icon, 0, 0, 16, 16, 0,
                                GameLayout.textX + 20 - scrollOffset3 * scrollDirection,
                                GameLayout.lowerY + 30, 0);
		  } else {
		      if(itemGrid[currentType][cursor[0]].rank != 4) {
		          graphics.drawImage(itemGrid[currentType][cursor[0]].icon,
                                  GameLayout.textX + 20 - scrollOffset3 * scrollDirection,
                                  GameLayout.lowerY + 30, 0);
		      } else {
		          if(itemGrid[currentType][cursor[0]].icon.getHeight() == 16 && itemGrid[currentType][cursor[0]].icon.getWidth() == 16) {
		              graphics.drawImage(itemGrid[currentType][cursor[0]].icon,
                                  GameLayout.textX + 20 - scrollOffset3 * scrollDirection,
                                  GameLayout.lowerY + 30, 0);
		          } else {
			      graphics.drawRegion(itemGrid[currentType][cursor[0]].icon, 16, 0, itemGrid[currentType][cursor[0]].icon.getWidth()-16,
			      itemGrid[currentType][cursor[0]].icon.getHeight(), 0,
                                  GameLayout.textX + 20 - scrollOffset3 * scrollDirection,
                                  GameLayout.lowerY + 30, 0);
		          }
		      }
  		  }
		}
		// cursor[2] may equal the row length after a forward shift, hence the bounds check before
		// indexing.
		if (cursor[2] < itemGrid[currentType].length
				&& itemGrid[currentType][cursor[2]] != null) {
		  if(compactMode){
		      graphics.drawRegion(
                                itemGrid[currentType][cursor[2]].icon, 0, 0, 16, 16, 0,
                                GameLayout.textX + 20 + 110 - scrollOffset3 * scrollDirection,
                                GameLayout.lowerY + 30, 0);
		  } else {
                      if(itemGrid[currentType][cursor[2]].rank != 4) {
                          graphics.drawImage(itemGrid[currentType][cursor[2]].icon,
                                  GameLayout.textX + 20 + 110 - scrollOffset3 * scrollDirection,
                                  GameLayout.lowerY + 30, 0);

                      }
                      else {        
                           if(itemGrid[currentType][cursor[2]].icon.getHeight() == 16 && itemGrid[currentType][cursor[2]].icon.getWidth() == 16) {
                              graphics.drawImage(itemGrid[currentType][cursor[2]].icon,
                                  GameLayout.textX + 20 + 110 - scrollOffset3 * scrollDirection,
                                  GameLayout.lowerY + 30, 0);
                           }
                           else
			      {
			        graphics.drawRegion(itemGrid[currentType][cursor[2]].icon, 16, 0, itemGrid[currentType][cursor[2]].icon.getWidth()-16,
			          itemGrid[currentType][cursor[2]].icon.getHeight(), 0, 
                                   GameLayout.textX + 20 + 110 - scrollOffset3 * scrollDirection,
                                   GameLayout.lowerY + 30, 0);
			      } 

		      }
		  }
		}
	}

	/**
	 * Keys 12 and 13 change rows and reset the cursor to the first item. Keys 14 and 15 only start
	 * a scroll, and onShow later performs the actual cursor move.
	 */
	public final void handleKey(int key) {
		switch (key) {
			// previous item type
			case 12:
				// Going back from row 0 wraps to the last populated row, typeCount-1, or to 0 if
				// there are none; rows below typeCount are all non-empty, so no skipping is
				// needed.
				if (--currentType < 0)
					currentType = Math.max(typeCount - 1, 0);
				cursor = new int[]{-1, 0, 1};
				updatePreview();
				break;
			// next non-empty item type
			case 13:
				// Going forward wraps over the whole itemGrid length, which is at least 10, so
				// empty rows are skipped. For example, with typeCount 2, moving on from row 1
				// passes rows 2 to 9 and lands on 0.
				currentType = (currentType + 1) % (itemGrid.length);
				while (typeCount > 0 && itemGrid[currentType].length == 0) {
					currentType = (currentType + 1) % (itemGrid.length);
				}
				cursor = new int[]{-1, 0, 1};
				updatePreview();
				break;
			// scroll forward
			case 14:
				scrolling = true;
				scrollDirection = 1;
				break;
			// scroll back
			case 15:
				scrolling = true;
				scrollDirection = -1;
				break;
		}
	}
}
