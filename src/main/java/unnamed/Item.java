/*
 * Holds one inventory item's stats and builds two derived values from them: an icon image and a
 * list of display lines. Each public constructor except the copy constructor first runs the
 * private base constructor, which puts every field at its "absent" value. It then overlays its own
 * arguments and calls buildTags and loadIcon. buildTags turns the stats that are present into
 * '|'-joined text with StringTable labels and splits it into tags. loadIcon picks an image source
 * from the id and category.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Item {
    public int itemId;
    public int amount;
    public String effectText;
    public int rank;
    public int attackBonus;
    public int defenseBonus;
    public int hitBonus;
    public int critBonus;
    public int durability;
    public String description;
    public String extraInfo;
    private int weight;
    public int stackCount;
    public Image icon;
    private int tier;
    private int maxLevel;
    private int strength;
    private int agility;
    private int luck;
    public int price;
    private int bonusSp;
    private int bonusHp;
    private int bonusMp;
    public int requiredLevel;
    public String[] tags;
    /**
     * Shared limits that start at -1 and are set to 125 (maxStack) and 127 (maxCount) by the first
     * loadIcon call; a value of 0 or less means not yet set.
     */
    public static int maxStack = -1;
    public static int maxCount = -1;
    private String category;
    private boolean hasDefaultEffect;

    /**
     * Copies every field from item, so the defaults set just above are all overwritten. The icon
     * and tags references are shared rather than rebuilt, and neither buildTags nor loadIcon runs;
     * a null item throws NullPointerException.
     */
    public Item(Item item) {
        this.effectText = null;
        this.rank = -1;
        this.attackBonus = -1;
        this.defenseBonus = -1;
        this.hitBonus = -1;
        this.critBonus = -1;
        this.durability = -1;
        this.description = null;
        this.extraInfo = null;
        this.weight = -1;
        this.stackCount = -1;
        this.icon = null;
        this.tier = -1;
        this.maxLevel = -1;
        this.strength = -1;
        this.agility = -1;
        this.luck = 0;
        this.price = -1;
        this.bonusSp = -1;
        this.bonusHp = -1;
        this.bonusMp = -1;
        this.requiredLevel = -1;
        this.tags = null;
        this.category = "Item";
        this.hasDefaultEffect = true;
        this.itemId = item.itemId;
        this.amount = item.amount;
        this.effectText = item.effectText;
        this.rank = item.rank;
        this.attackBonus = item.attackBonus;
        this.defenseBonus = item.defenseBonus;
        this.hitBonus = item.hitBonus;
        this.critBonus = item.critBonus;
        this.durability = item.durability;
        this.description = item.description;
        this.extraInfo = item.extraInfo;
        this.weight = item.weight;
        this.stackCount = item.stackCount;
        this.icon = item.icon;
        this.tier = item.tier;
        this.maxLevel = item.maxLevel;
        this.strength = item.strength;
        this.agility = item.agility;
        this.luck = item.luck;
        this.price = item.price;
        this.bonusSp = item.bonusSp;
        this.bonusHp = item.bonusHp;
        this.bonusMp = item.bonusMp;
        this.requiredLevel = item.requiredLevel;
        this.tags = item.tags;
        this.category = item.category;
        this.hasDefaultEffect = item.hasDefaultEffect;
    }

    /**
     * Sets every stat it receives, so the tags reflect all of them. Category stays "Item", so
     * loadIcon checks the shared item cache first for ids 12 and above.
     */
    public Item(int amount, int itemId, String effectText, int rank, int attackBonus, int hitBonus, int defenseBonus, int critBonus, int durability, String description, String extraInfo, int weight, int stackCount, int strength, int agility, int requiredLevel, int luck) {
        this(itemId, effectText, rank, description, extraInfo, weight, stackCount);
        this.amount = amount;
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.hitBonus = hitBonus;
        this.critBonus = critBonus;
        this.durability = durability;
        this.strength = strength;
        this.agility = agility;
        this.requiredLevel = requiredLevel;
        this.luck = luck;
        this.buildTags();
        this.loadIcon();
    }

    /**
     * Amount is not taken from the arguments, so it stays 0; tier becomes 0 instead of -1.
     */
    public Item(int itemId, int unusedAmount, String effectText, int rank, String description, String extraInfo, int weight, int stackCount, int requiredLevel) {
        this(itemId, effectText, rank, description, extraInfo, weight, stackCount);
        this.tier = 0;
        this.requiredLevel = requiredLevel;
        this.buildTags();
        this.loadIcon();
    }

    /**
     * Description, extraInfo, weight and stackCount stay at their absent values, so buildTags
     * writes no lines for them. maxLevel copies requiredLevel. hasDefaultEffect decides whether an
     * item with no attack or defense bonus gets the string 470 text.
     */
    public Item(int itemId, String effectText, int rank, int attackBonus, int hitBonus, int defenseBonus, int critBonus, int unusedDurability, String unusedDescription, String unusedExtraInfo, int unusedWeight, int unusedStackCount, int price, int unusedAgility, int requiredLevel, String category, boolean hasDefaultEffect) {
        this(itemId, effectText, rank, null, null, -1, -1);
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.hitBonus = hitBonus;
        this.critBonus = critBonus;
        this.durability = -1;
        this.requiredLevel = requiredLevel;
        this.maxLevel = requiredLevel;
        this.price = price;
        this.bonusSp = -1;
        this.category = category;
        this.hasDefaultEffect = hasDefaultEffect;
        this.loadIcon();
        this.buildTags();
    }

    /**
     * Keeps extraInfo and the SP/HP/MP bonuses, which add their own lines in buildTags;
     * hasDefaultEffect keeps its default of true.
     */
    public Item(int itemId, String effectText, int rank, int attackBonus, int hitBonus, int defenseBonus, int critBonus, int unusedDurability, String unusedDescription, String extraInfo, int unusedWeight, int unusedStackCount, int price, int unusedAgility, int bonusSp, int bonusHp, int bonusMp, String category) {
        this(itemId, effectText, rank, null, extraInfo, -1, -1);
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.hitBonus = hitBonus;
        this.critBonus = critBonus;
        this.durability = -1;
        this.maxLevel = -1;
        this.requiredLevel = -1;
        this.price = price;
        this.bonusSp = bonusSp;
        this.category = category;
        this.bonusMp = bonusMp;
        this.bonusHp = bonusHp;
        this.loadIcon();
        this.buildTags();
    }

    /**
     * Resets every field so that -1, null, or 0 for luck means "absent", which buildTags relies
     * on. Tags starts as an empty array, so it is non-null before buildTags runs.
     */
    private Item(int itemId, String effectText, int rank, String description, String extraInfo, int weight, int stackCount) {
        this.effectText = null;
        this.rank = -1;
        this.attackBonus = -1;
        this.defenseBonus = -1;
        this.hitBonus = -1;
        this.critBonus = -1;
        this.durability = -1;
        this.description = null;
        this.extraInfo = null;
        this.weight = -1;
        this.stackCount = -1;
        this.icon = null;
        this.tier = -1;
        this.maxLevel = -1;
        this.strength = -1;
        this.agility = -1;
        this.luck = 0;
        this.price = -1;
        this.bonusSp = -1;
        this.bonusHp = -1;
        this.bonusMp = -1;
        this.requiredLevel = -1;
        this.tags = null;
        this.category = "Item";
        this.hasDefaultEffect = true;
        this.tags = new String[0];
        this.itemId = itemId;
        this.effectText = effectText;
        this.rank = rank;
        this.description = description;
        this.extraInfo = extraInfo;
        this.weight = weight;
        this.stackCount = stackCount;
    }

    public final int getDefenseBonus() {
        return this.defenseBonus;
    }

    public final int getAttackBonus() {
        return this.attackBonus;
    }

    /**
     * Ids below 12 load a bundled PNG by number; for example, id 5 loads "/obj/Items/item5.png".
     * Other categories try ImageCache.getItemImage and then the category cache, while "Farm" uses
     * only the category cache. If no image is found, item0.png is used. An IOException is
     * swallowed, so the icon keeps whatever value it had.
     */
    private void loadIcon() {
        try {
            // The shared static limits are set lazily here, so they only hold their final values
            // after the first item has been constructed.
            if (maxCount <= 0) {
                maxCount = 127;
            }

            if (maxStack <= 0) {
                maxStack = 125;
            }

            if (this.itemId < 12) {
                this.icon = Image.createImage("/obj/Items/item" + this.itemId + ".png");
            } else if (!this.category.equals("Farm")) {
                this.icon = ImageCache.getItemImage(this.itemId);
                if (this.icon == null) {
                    this.icon = ImageCache.getInstance(this.category).getImage(this.itemId);
                }
            } else {
                this.icon = ImageCache.getInstance(this.category).getImage(this.itemId);
            }

            if (this.icon == null) {
                this.icon = Image.createImage("/obj/Items/item0.png");
            }
        } catch (IOException ignored) {
        }

    }

    /**
     * Always asks the category cache, even for ids below 12, and has no item0.png fallback.
     */
    public final void reloadIcon() {
        this.icon = ImageCache.getInstance(this.category).getImage(this.itemId);
    }

    /**
     * Builds text segments ended by '|', then splits them into display lines. Attack and defense
     * share one line labelled with string 465, where '$' follows attack and '@' follows defense.
     * For example, attack 1500 and defense 20 give label + "1.500$20@|".
     */
    private void buildTags() {
        StringBuffer buf = new StringBuffer();
        if (this.effectText != null) {
            buf.append(this.effectText).append("|");
        }

        if (this.attackBonus > 0) {
            if (this.defenseBonus > 0) {
                buf.append(StringTable.getString(465)).append(formatThousands(this.attackBonus)).append('$');
                buf.append(formatThousands(this.defenseBonus)).append('@').append("|");
            } else {
                buf.append(StringTable.getString(465)).append(formatThousands(this.attackBonus)).append('$').append("|");
            }
        } else if (this.attackBonus <= 0) {
            if (this.defenseBonus > 0) {
                buf.append(StringTable.getString(465)).append(formatThousands(this.defenseBonus)).append('@').append("|");
            } else if (this.hasDefaultEffect) {
                buf.append(StringTable.getString(470));
            }
        }

        // Hit and crit share one line labelled with string 466, using the same '$' and '@' markers
        // as attack and defense.
        if (this.hitBonus > 0) {
            if (this.critBonus > 0) {
                buf.append(StringTable.getString(466)).append(formatThousands(this.hitBonus)).append('$');
                buf.append(formatThousands(this.critBonus)).append('@').append("|");
            } else {
                buf.append(StringTable.getString(466)).append(formatThousands(this.hitBonus)).append('$').append("|");
            }
        } else if (this.hitBonus <= 0 && this.critBonus > 0) {
            buf.append(StringTable.getString(466)).append(formatThousands(this.critBonus)).append('@').append("|");
        }

        if (this.price > 0) {
            buf.append(StringTable.getString(468)).append(formatThousands(this.price)).append('@').append("|");
        }

        // Durability and weight both use label 506 and differ only in the suffix string (334 or
        // 645).
        if (this.durability > 0) {
            buf.append(StringTable.getString(506)).append(this.durability).append(StringTable.getString(334)).append("|");
        }

        if (this.description != null) {
            buf.append(StringTable.getString(507)).append(this.description).append("|");
        }

        // An empty extraInfo is skipped, as well as a null one.
        if (this.extraInfo != null && this.extraInfo.length() > 0) {
            buf.append(this.extraInfo).append("|");
        }

        if (this.weight > 0) {
            buf.append(StringTable.getString(506)).append(this.weight).append(StringTable.getString(645)).append("|");
        }

        // A stack count of 1 gets no line; only counts above 1 are shown.
        if (this.stackCount > 1) {
            buf.append(StringTable.getString(464)).append(this.stackCount).append("|");
        }

        if (this.strength > 0) {
            buf.append(StringTable.getString(508)).append(this.strength).append("|");
        }

        if (this.agility > 0) {
            buf.append(StringTable.getString(509)).append(this.agility).append("|");
        }

        // Luck defaults to 0 rather than -1, so any nonzero value is shown, negative ones
        // included.
        if (this.luck != 0) {
            buf.append(StringTable.getString(510)).append(this.luck).append("|");
        }

        // The HP, MP and SP bonus segments end with a suffix string and no '|', so consecutive
        // bonuses fall into one segment.
        if (this.bonusHp > 0) {
            buf.append(StringTable.getString(511)).append(this.bonusHp).append(StringTable.getString(517));
        }

        if (this.bonusMp > 0) {
            buf.append(StringTable.getString(512)).append(this.bonusMp).append(StringTable.getString(516));
        }

        if (this.bonusSp > 0) {
            buf.append(StringTable.getString(513)).append(this.bonusSp).append(StringTable.getString(516));
        }

        // Replaces any earlier tags with the segments from this build.
        this.tags = UiUtil.split(buf.toString(), "|");
    }

    // Inserts a '.' between every group of three digits, counted from the right.
    private static String formatThousands(String value) {
        String result = value;
        int length = value.length();

        // Works from the right so that each insertion shifts only later characters, keeping the
        // smaller indices on the same digits. For "1234567", i=4 gives "1234.567" and then i=1
        // gives "1.234.567"; values of three digits or fewer are returned unchanged.
        for(int i = length - 3; i > 0; i -= 3) {
            result = result.substring(0, i) + "." + result.substring(i);
        }

        return result;
    }

    /**
     * Converts the number to decimal text by string concatenation; the int stats passed in are
     * widened to long.
     */
    private static String formatThousands(long l) {
        String str = "" + l;
        return formatThousands(str);
    }
}
