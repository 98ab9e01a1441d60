/*
 * Renders a tabbed chat view: a strip of conversation tabs, a scrolling column of speech bubbles
 * for the selected conversation, and a text box below them. addMessage routes incoming text to an
 * existing tab by conversation id or opens a new tab. updateScroll recomputes the bubble column's
 * height with messageHeight, which must match the vertical step paintOverlay takes per bubble.
 * Focus is on either the tab row (inSubMenu true), where keys go to handleSubKey, or the input
 * box, where handleKey scrolls messages and captures sent text for getText. Tabs that received a
 * message since they were last drawn as selected blink between two colours, switched once per
 * onShow call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Chat panel with one tab per conversation. items holds the tab labels and conversations holds the
 * matching Conversation at the same index. Every add and remove touches both, so selectedIndex is
 * valid for either.
 */
public final class ConversationPanel extends ItemPanel {
  /**
   * Bubble text is wrapped to textWidth - 4 both in paintOverlay and in messageHeight, so both
   * count the same lines and get the same heights.
   */
  private final int textWidth;
  /**
   * Index 0 fills bubbles whose sender value is 1, index 1 fills those whose sender is 0, and
   * index 3 paints the arc drawn over each bubble's tail.
   */
  private final int[] bubbleColors = new int[] {10213963, 14606046, 0, 16777215};
  /**
   * Index 0 fills the selected tab and outlines every tab; index 2 fills the other tabs.
   */
  private final int[] itemColors = new int[] {1145369, 33939, 12829635};
  /**
   * Chosen by blinkIndex to fill tabs whose enabled flag is false, and to colour the arrow when
   * any such tab exists.
   */
  private final int[] blinkColors = new int[] {16421120, 5666963};
  /**
   * Cycles 0, 1, 0, 1 with each onShow call.
   */
  private int blinkIndex = 0;
  private int selectionMode = 0;
  private int animationFrame = 0;
  private TextInputField inputBox = null;
  /**
   * Written only by key 18 in handleKey and read through getText.
   */
  private String lastText = "";
  /**
   * Avatars drawn beside sender-1 bubbles when their rank equals the selected conversation's
   * index.
   */
  private Vector attachments = new Vector();
  /**
   * Vertical scroller for the bubble column; created by the first updateScroll call and resized by
   * later ones.
   */
  private Scroller contentScroll = null;
  /**
   * Horizontal scroller for the tab row; created when addMessage opens the first tab.
   */
  private Scroller itemScroll = null;
  public Vector conversations = null;
  /**
   * Sum of messageHeight for messages 0 through scrollOffset; the bubble scroller is centred on
   * it, so the view follows the message at scrollOffset.
   */
  private int contentHeight;
  /**
   * Built by setPlayer and drawn beside sender-0 bubbles; while it is null those bubbles have no
   * avatar.
   */
  private Avatar avatar;

   /**
    * The panel starts 40 pixels down and ends 22 above the screen bottom; the 25-pixel input box
    * sits inside the padding at the panel's bottom edge and spans the padded width.
    */
   public ConversationPanel() {
      this.x = 0;
      this.y = 40;
      this.width = GameLayout.screenWidth;
      this.height = GameLayout.screenHeight - this.y - 22;
      this.textWidth = this.width - 75;
      this.conversations = new Vector();
      this.inputBox = new TextInputField("", 120, 0);
      this.inputBox.setBounds(this.x + this.padX, this.y + this.height - 25 - this.padX, this.width - 2 * this.padX, 25, 16777215, GameLayout.screenWidth, GameLayout.screenHeight);
      this.inputBox.showModeIcon = false;
      this.attachments = new Vector();
   }

   /**
    * Lays out the selected conversation. Example with a 10-pixel font and three one-line messages:
    * each is 10 + 4 + 23 = 37, the total is 111 and the view height is 131. With no conversations
    * the scroller gets zero height and contentHeight keeps its previous value.
    */
   private void updateScroll() {
      int viewHeight = 0;
      if(!this.conversations.isEmpty()) {
         Conversation current = (Conversation)this.conversations.elementAt(this.selectedIndex);
         int count = current.items.size();
         int total = 0;

         for(int index = 0; index < count; ++index) {
            total += this.messageHeight(index);
         }

         this.contentHeight = total;
         viewHeight = total + 20;
         // Jumps to the newest message; keys 12 and 13 then step scrollOffset from here while
         // keeping contentHeight in step with it.
         this.scrollOffset = ((Conversation)this.conversations.elementAt(this.selectedIndex)).items.size() - 1;
      }

      // The scroller gets the unclamped height through setViewSize; only the bounds set after the
      // clamp below are limited.
      if(this.contentScroll == null) {
         this.contentScroll = new Scroller(this.width, viewHeight);
      } else {
         this.contentScroll.setViewSize(this.width, viewHeight);
      }

      // Clamps to the same height paintOverlay clips the bubble area to, so the scroller's bounds
      // match what is drawn.
      if(viewHeight > this.height - this.lineHeight - 38) {
         viewHeight = this.height - this.lineHeight - 38;
      }

      this.contentScroll.setContentBounds(this.textX, this.textY, this.width, viewHeight, this.width, viewHeight);
      // Centring on contentHeight, here the sum of all message heights, aims the scroller at the
      // last bubble.
      this.contentScroll.centerOn(this.textX, this.contentHeight);
      this.contentScroll.setSpeed(4);
      this.contentScroll.smooth = true;
   }

   /**
    * Conversations are matched by their index field against id, not by position; a match receives
    * the message without touching the tab labels, so label is used only when a new tab is opened.
    */
   public final void addMessage(int id, String label, String text, int type) {
      Conversation conversation;
      for(int index = 0; index < this.conversations.size(); ++index) {
         conversation = (Conversation)this.conversations.elementAt(index);
         if(conversation.index == id) {
            PacketIo message = new PacketIo(this, -1, text, type);
            ((Conversation)this.conversations.elementAt(index)).addItem(message);
            ((Conversation)this.conversations.elementAt(index)).enabled = false;
            this.updateScroll();
            return;
         }
      }

      // The label and the conversation are appended together, so both Vectors give the new tab the
      // same position, which is why items.size() - 1 finds it below.
      this.items.addElement(label);
      conversation = new Conversation(this, id, label, -1);
      conversation.addItem(new PacketIo(this, -1, text, type));
      this.conversations.addElement(conversation);
      // Opening a tab moves focus to the tab row, so canSend returns false until key 13 there
      // returns focus to the input box.
      this.inSubMenu = true;
      ((Conversation)this.conversations.elementAt(this.items.size() - 1)).enabled = false;
      this.updateScroll();
      // total width of all tabs
      int tabsWidth = this.itemOffset(this.items.size());

      Debug.print("w_________________________" + tabsWidth);
      if(this.itemScroll == null) {
         this.itemScroll = new Scroller(tabsWidth, this.lineHeight);
      } else {
         this.itemScroll.setViewSize(tabsWidth, this.lineHeight);
      }

      // The full strip width becomes the scroller's content; the visible width is clamped to 20
      // less than the panel, so extra tabs scroll sideways.
      if(tabsWidth > this.width - 20) {
         tabsWidth = this.width - 20;
      }

      Debug.print("w_________________________" + tabsWidth);
      this.itemScroll.setContentBounds(this.x + 5, this.y + 3, tabsWidth, this.lineHeight, tabsWidth, this.lineHeight);
      this.itemScroll.setSpeed(4);
      this.itemScroll.smooth = true;
   }

   /**
    * Builds a separate Avatar from source, so setting mode and nameMode to 0 changes only the one
    * paintOverlay draws, not source.
    */
   public final void setPlayer(Avatar source) {
      this.avatar = new Avatar(source);
      this.avatar.mode = 0;
      this.avatar.nameMode = 0;
   }

   public final String getText() {
      return this.lastText;
   }

   /**
    * Returns the selected conversation's index field, the id addMessage matched on, or 0 when
    * there is no conversation.
    */
   public final int getTargetId() {
      return !this.conversations.isEmpty()?((Conversation)this.conversations.elementAt(this.selectedIndex)).index:0;
   }

   public final String getTargetName() {
      return !this.conversations.isEmpty()?((Conversation)this.conversations.elementAt(this.selectedIndex)).label:"";
   }

   /**
    * True only while focus is on the input box rather than the tab row.
    */
   public final boolean canSend() {
      return !this.inSubMenu;
   }

   /**
    * Removes the selected tab from both Vectors at the same position, then handleSubKey(14) moves
    * the selection one left, clamped at 0, and lays out the tab now selected. Example: tabs A, B,
    * C with C selected leave A, B with B selected; removing the only tab leaves handleSubKey
    * nothing to do.
    */
   public final void removeCurrent() {
      if(!this.items.isEmpty()) {
         int index = this.selectedIndex;
         this.items.removeElementAt(index);
         this.conversations.removeElementAt(index);
         this.handleSubKey(14);
      }

   }

   /**
    * Starts at the first tab and steps right with handleSubKey(15) once for every conversation
    * before the one whose index equals id, so selectedIndex and the loop counter move together.
    * Example: ids 5, 9, 7 and id 7 take two steps, ending at position 2. An unknown id steps past
    * every tab and, being clamped, ends on the last.
    */
   public final void selectConversation(int id) {
      this.selectedIndex = 0;
      if(!this.conversations.isEmpty()) {
         for(int index = 0; index < this.conversations.size() && id != ((Conversation)this.conversations.elementAt(index)).index; ++index) {
            this.handleSubKey(15);
         }
         // Needed when the first tab matches, because then no step ran and no layout was done.
         this.updateScroll();
      }
   }

   /**
    * With tabs it draws the tab bar, the bubble area under it and, while focus is off the tab row,
    * the input box; with no tabs it draws only an empty inset frame.
    */
   protected final void paintBody(Graphics graphics) {
      graphics.setColor(this.frames[3]);
      graphics.fillRoundRect(this.x, this.y, this.width, this.height, 20, 20);
      graphics.setColor(this.frames[0]);
      graphics.drawRoundRect(this.x, this.y, this.width, this.height, 20, 20);
      if(this.items != null && !this.items.isEmpty()) {
         graphics.setColor(12829635);
         graphics.fillRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.lineHeight, 8, 8);
         graphics.setColor(this.frames[0]);
         graphics.drawRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.lineHeight, 8, 8);
         graphics.setColor(16777215);
         graphics.fillRoundRect(this.x + this.padX, this.y + this.padX + this.lineHeight + 3, this.width - 2 * this.padX, this.height - 2 * this.padY - this.lineHeight - 3, 8, 8);
         graphics.setColor(this.frames[0]);
         graphics.drawRoundRect(this.x + this.padX, this.y + this.padX + this.lineHeight + 3, this.width - 2 * this.padX, this.height - 2 * this.padY - this.lineHeight - 3, 8, 8);
         if(this.items.size() > 1) {
            this.paintScrollArrow(graphics);
         }

         if(!this.items.isEmpty()) {
            this.drawSelectableList(graphics);
            this.paintScrollArrow(graphics);
         }

         if(!this.inSubMenu) {
            this.inputBox.paint(graphics);
         }

      } else {
         graphics.setColor(this.frames[2]);
         graphics.fillRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.height - 2 * this.padX, 20, 20);
         graphics.setColor(this.frames[0]);
         graphics.drawRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.height - 2 * this.padX, 20, 20);
      }
   }

   // Draws the row of conversation tabs.
   private void drawSelectableList(Graphics graphics) {
      // Advancing the scroller first means the getX offsets read below belong to this frame.
      if(this.itemScroll != null) {
         this.itemScroll.animate();
      }

      if(!this.items.isEmpty()) {
         // Tabs are laid out left to right from x + 3, each shifted by the scroller's x; the clip
         // keeps shifted tabs inside the row.
         int tabX = this.x + 3;
         graphics.setClip(this.x + 3, this.y + 2, this.width - 10, this.lineHeight + 3);
         int count = this.items.size();

         for(int index = 0; index < count; ++index) {
            // Drawing the selected tab marks its conversation as enabled, so it does not take the
            // blink colour below.
            if(this.selectedIndex == index) {
               ((Conversation)this.conversations.elementAt(index)).enabled = true;
            }

            String label = (String)this.items.elementAt(index);
            // This width plus the 3-pixel gap added at the end of the loop equals the 7 pixels per
            // tab that itemOffset counts, so handleSubKey centres the scroller on the tab's real
            // position.
            int tabWidth = UiUtil.fontTiny.stringWidth(label) + 4;
            if(index == this.selectedIndex) {
               graphics.setColor(this.itemColors[0]);
            }

            if(index != this.selectedIndex) {
               graphics.setColor(this.itemColors[2]);
            }

            // The blink colour overrides both the selected and unselected fills.
            if(!((Conversation)this.conversations.elementAt(index)).enabled) {
               graphics.setColor(this.blinkColors[this.blinkIndex]);
            }

            // Tabs are added in this class only by addMessage, which also creates itemScroll, so
            // itemScroll is set whenever this loop runs.
            graphics.fillRect(tabX + this.itemScroll.getX(), this.y + this.padX, tabWidth + 2, this.lineHeight);
            graphics.setColor(this.itemColors[0]);
            graphics.drawRect(tabX + this.itemScroll.getX(), this.y + this.padX, tabWidth + 2, this.lineHeight);
            // The label font shows where focus is: the highlight font while the tab row has focus,
            // the tiny font otherwise.
            if(this.inSubMenu) {
               UiUtil.fontHighlight.drawString(graphics, label, tabX + 2 + this.itemScroll.getX(), this.y + this.padX + 2, 0);
            } else {
               UiUtil.fontTiny.drawString(graphics, label, tabX + 2 + this.itemScroll.getX(), this.y + this.padX + 2, 0);
            }

            tabX += tabWidth + 3;
         }

         // Restores the full-screen clip for later painting.
         graphics.setClip(0, 0, GameLayout.screenWidth, GameLayout.screenHeight);
      }
   }

   /**
    * Draws the selected conversation's bubbles from top to bottom, starting just under the tab
    * row. Each bubble is shifted by the vertical scroller and clipped to the height updateScroll
    * allows. Messages with empty text are skipped and take no space.
    */
   protected final void paintOverlay(Graphics graphics) {
      if(this.items.size() > 0) {
         if(this.contentScroll != null) {
            this.contentScroll.animate();
         }

         int top = this.y + this.lineHeight + 10;
         graphics.setClip(this.textX - 3, top, this.width - 6, this.height - this.lineHeight - 38);

         Conversation current = (Conversation)this.conversations.elementAt(this.selectedIndex);
         int count = current.items.size();
         for(int index = 0; index < count; ++index) {
            PacketIo message;
            if((message = current.getItem(index)) != null && message.text.length() > 0) {
               String[] lines = UiUtil.fontTiny.wrapText(message.text, this.textWidth - 4);
               // A one-line bubble fits its text plus 6 pixels; a wrapped bubble uses the full
               // textWidth + 6.
               int bubbleWidth = lines.length == 1?UiUtil.fontTiny.stringWidth(lines[0]) + 6:this.textWidth + 6;
               // The message's count field picks the side: 1 draws a bubble on the right, 0 on the
               // left; for any other value no bubble is drawn and textLeft stays 0.
               int sender = message.count;
               int bubbleHeight = lines.length * UiUtil.fontTiny.getHeight() + 4;
               int textLeft = 0;
               if(sender == 1) {
                  // right-aligned bubble
                  graphics.setColor(this.bubbleColors[0]);
                  // The right bubble ends 36 pixels short of the panel's right edge, leaving room
                  // for the tail arcs and the attachment avatar drawn there.
                  graphics.fillRoundRect(this.x + this.width - bubbleWidth - 20 - 16, top + this.contentScroll.getY(), bubbleWidth, bubbleHeight, 18, 18);
                  graphics.setColor(this.bubbleColors[0]);
                  // The filled quarter arc forms the tail, and the second arc, in the index 3
                  // colour, paints over part of it to shape the tail.
                  graphics.fillArc(this.x + this.width - 7 - 20 - 16, top + bubbleHeight - 14 + this.contentScroll.getY(), 22, 12, 180, 90);
                  graphics.setColor(this.bubbleColors[3]);
                  graphics.fillArc(this.x + this.width - 20 - 16, top + bubbleHeight - 18 + this.contentScroll.getY(), 19, 16, 180, 90);

                  for(int attachmentIndex = 0; attachmentIndex < this.attachments.size(); ++attachmentIndex) {
                     // Only avatars whose rank equals the selected conversation's index are placed
                     // beside this bubble, turned to facing 2.
                     if(((Conversation)this.conversations.elementAt(this.selectedIndex)).index == ((Avatar)this.attachments.elementAt(attachmentIndex)).rank) {
                        ((Avatar)this.attachments.elementAt(attachmentIndex)).setPosition(this.x + this.width - 4 - 20 - this.padX, top + bubbleHeight - 34 + this.contentScroll.getY());
                        ((Avatar)this.attachments.elementAt(attachmentIndex)).setFacing(2);
                        ((Avatar)this.attachments.elementAt(attachmentIndex)).paint(graphics, 0, 0);
                     }
                  }

                  textLeft = this.x + this.width - bubbleWidth - 20 + 2 - 16;
               } else if(sender == 0) {
                  // left-aligned bubble
                  graphics.setColor(this.bubbleColors[1]);
                  // The left bubble starts 39 pixels in, past its tail and the player avatar drawn
                  // at the left padding.
                  graphics.fillRoundRect(this.x + 3 + 20 + 16, top + this.contentScroll.getY(), bubbleWidth, bubbleHeight, 15, 15);
                  graphics.setColor(this.bubbleColors[1]);
                  graphics.fillArc(this.x + 3 + 20, top + bubbleHeight - 14 + this.contentScroll.getY(), 22, 12, 270, 90);
                  graphics.setColor(this.bubbleColors[3]);
                  graphics.fillArc(this.x + 3 + 20 - 4, top + bubbleHeight - 18 + this.contentScroll.getY(), 19, 16, 270, 90);
                  textLeft = this.x + 3 + 20 + 18;
                  if(this.avatar != null) {
                     this.avatar.setPosition(this.x + this.padX + 2, top + bubbleHeight - 34 + this.contentScroll.getY());
                     this.avatar.paint(graphics, 0, 0);
                  }
               }

               // Text starts 2 pixels below the bubble top and steps down one font height per
               // line.
               int lineY = top + 2;

               for(int line = 0; line < lines.length; ++line) {
                  UiUtil.fontTiny.drawString(graphics, lines[line], textLeft, lineY + this.contentScroll.getY(), 0);
                  lineY += UiUtil.fontTiny.getHeight();
               }

               // Advances by the bubble height plus 5, with 18 more for one-line bubbles; this
               // must equal messageHeight, e.g. one line with a 10-pixel font gives 14 + 5 + 18 =
               // 37 = 10 + 4 + 23.
               if(lines.length == 1) {
                  top += bubbleHeight + 5 + 18;
               } else {
                  top += bubbleHeight + 5;
               }
            }
         }

         graphics.setClip(0, 0, GameLayout.screenWidth, GameLayout.screenHeight);
      }

   }

   /**
    * Uses the blink colour if any tab has enabled false and 13461266 otherwise, then draws a small
    * triangle just above the panel's top right corner.
    */
   private void paintScrollArrow(Graphics graphics) {
      graphics.setColor(16777215);
      if(0 < this.items.size()) {
         for(int index = 0; index < this.items.size(); ++index) {
            if(!((Conversation)this.conversations.elementAt(index)).enabled) {
               graphics.setColor(this.blinkColors[this.blinkIndex]);
               break;
            }

            graphics.setColor(13461266);
         }

         graphics.fillTriangle(this.x + this.width - 2, this.y - 10, this.x + this.width - 8, this.y - 15, this.x + this.width - 8, this.y - 5);
      }
   }

   /**
    * Each call ticks the input box while it has focus and flips blinkIndex, so blinking tabs
    * change colour on every call.
    */
   public final void onShow() {
      if(!this.inSubMenu) {
         this.inputBox.tick();
      }

      this.blinkIndex = (this.blinkIndex + 1) % this.blinkColors.length;
   }

   /**
    * Returns the height paintOverlay gives the message at index in the selected conversation:
    * lines times font height plus 4, then 23 more for one line or 5 otherwise. Example with a
    * 10-pixel font: one line gives 37, two lines give 29. With no conversation or no messages
    * lineCount is 0 and the result is 9.
    */
   private int messageHeight(int index) {
      int lineCount;
      if(this.conversations.isEmpty()) {
         lineCount = 0;
      } else {
         Conversation current = (Conversation)this.conversations.elementAt(this.selectedIndex);
         PacketIo message;
         lineCount = current.items.size() == 0?0:((message = current.getItem(index)).text.length() == 0?0:UiUtil.fontTiny.wrapText(message.text, this.textWidth - 4).length);
      }

      int result = lineCount * UiUtil.fontTiny.getHeight() + 4;
      if(lineCount == 1) {
         result += 23;
      } else {
         result += 5;
      }

      return result;
   }

   /**
    * Returns the left edge of tab number count relative to the first tab, as the sum of each
    * earlier label's width plus 4 for padding and 3 for the gap; itemOffset(items.size()) is the
    * width of the whole strip.
    */
   private int itemOffset(int count) {
      if(this.items.isEmpty()) {
         return 0;
      } else {
         int offset = 0;

         for(int index = 0; index < count; ++index) {
            offset += UiUtil.fontTiny.stringWidth((String)this.items.elementAt(index)) + 4 + 3;
         }

         return offset;
      }
   }

   /**
    * With the tab row focused, every key goes to handleSubKey; otherwise the input box sees every
    * key first, and keys 12, 13 and 18 then also act on the panel.
    */
   public final void handleKey(int key, int keyCode) {
      if(this.inSubMenu) {
         this.handleSubKey(key);
      } else {
         this.inputBox.handleKey(key, keyCode);
         switch(key) {
         case 12:
            // Key 12 steps back one message. Below 0 it stays at 0 and hands focus to the tab row;
            // otherwise it subtracts the height of the message just left, so contentHeight stays
            // the sum up to scrollOffset. Example: heights 37, 29, 37 at offset 2 give 103; one
            // press gives offset 1 and 66.
            --this.scrollOffset;
            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
               this.inSubMenu = true;
            } else {
               this.contentHeight -= this.messageHeight(this.scrollOffset + 1);
            }

            this.contentScroll.centerOn(this.textX, this.contentHeight);
            break;
         case 13:
            // With no conversation there is nothing to scroll.
            if(this.conversations.isEmpty()) {
               break;
            }

            int count = ((Conversation)this.conversations.elementAt(this.selectedIndex)).items.size();
            // Key 13 steps forward, clamped at the last message, and adds the height of the
            // message reached.
            ++this.scrollOffset;
            if(this.scrollOffset >= count) {
               this.scrollOffset = count - 1;
            } else {
               this.contentHeight += this.messageHeight(this.scrollOffset);
            }

            // Falls through to the break below.
            this.contentScroll.centerOn(this.textX, this.contentHeight);
         case 14:
         case 15:
         default:
            break;
         case 18:
            // An empty box leaves "" in lastText, so getText can tell nothing was sent.
            // Otherwise the text is kept and the box is cleared.
            if(this.inputBox.getText().length() <= 0) {
               this.lastText = "";
            } else {
               this.lastText = this.inputBox.getText();
               this.inputBox.clear();
            }
         }
      }

   }

   /**
    * Ignored when there are no tabs. 13 leaves the tab row for the input box. 14 and 15 move the
    * selection left and right, clamped at the ends, recentre the tab scroller on it and lay out
    * the newly selected conversation.
    */
   protected final void handleSubKey(int key) {
      if(!this.items.isEmpty()) {
         switch(key) {
         case 13:
            // Focus moves to the input box; canSend and paintBody read this through inSubMenu.
            this.inSubMenu = false;
            this.inputBox.focus();
            break;
         case 14:
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            // itemOffset gives the selected tab's left edge; with labels 30 and 40 pixels wide,
            // selecting the second tab centres near x 37.
            this.itemScroll.centerOn(this.itemOffset(this.selectedIndex), this.y + 3);
            // Also resets scrollOffset and contentHeight for the newly selected conversation.
            this.updateScroll();
            break;
         case 15:
            ++this.selectedIndex;
            if(this.selectedIndex >= this.items.size()) {
               this.selectedIndex = this.items.size() - 1;
            }

            this.itemScroll.centerOn(this.itemOffset(this.selectedIndex), this.y + 3);
            this.updateScroll();
         }

      }
   }
}
