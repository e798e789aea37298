/*
 * Holds a capped list of item stacks, and checks and performs crafting against it. addItem merges
 * by type or opens a new slot up to maxSlot, while consumeItem and abbandonItem shrink or drop
 * slots. Crafting takes two calls in order. getCraftItemCandidate fills craftItems with what the
 * current stock and isNearCampfire allow. craftItem then takes an index into that list, spends the
 * ingredients given by getRecipe and returns the chosen Item without adding it back. Item also
 * maps its type to an icon resource and a craft time in milliseconds.
 */
package selsadex.surviveconquer;

import java.util.ArrayList;
import java.util.ListIterator;

public class Backpack {

	/**
	 * Limits the number of distinct slots, not the amount in each; addItem returns false once this
	 * many slots exist and a new type arrives.
	 */
	public int maxSlot = 8;
	public ArrayList<Item> itemList;

	/**
	 * One stack: a type id and a count, plus an isImageSet flag that the constructor clears and
	 * only its setter changes.
	 */
	public static class Item {

		int itemType;
		int amount;
		boolean isImageSet;

		public Item() {

		}

		public Item(int type, int amount) {

			this.itemType = type;
			this.amount = amount;
			this.isImageSet = false;
		}

		public int getAmount() {

			return amount;
		}

		public int getType() {

			return itemType;
		}

		public void changeAmount(int delta) {

			amount += delta;
		}

		public void setAmount(int newAmount) {

			amount = newAmount;
		}

		/**
		 * Clamps at zero instead of going negative: amount 3 with consumeAmount 5 leaves 0.
		 */
		public void consumeItem(int consumeAmount) {

			if (amount < consumeAmount)
				amount = 0;
			else
				amount -= consumeAmount;
		}

		public void setImageSet(boolean imageSet) {

			isImageSet = imageSet;
		}

		public boolean getIsImageSet() {

			return isImageSet;
		}

		/**
		 * Returns 0 for any type without a case here.
		 */
		public int getIcon() {

			int icon = 0;
			switch (itemType) {

			case ObjectTypes.WOOD:
				icon = R.drawable.wood;
				break;
			case ObjectTypes.STONE:
				icon = R.drawable.rock;
				break;
			case ObjectTypes.GOLD:
				icon = R.drawable.gold;
				break;
			case ObjectTypes.DIAMOND:
				icon = R.drawable.diamond;
				break;

			case ObjectTypes.PICKAXE_WOODEN:
				icon = R.drawable.pickaxe_wooden_icon;
				break;
			case ObjectTypes.PICKAXE_STONE:
				icon = R.drawable.pickaxe_stone_icon;
				break;
			case ObjectTypes.PICKAXE_GOLD:
				icon = R.drawable.pickaxe_gold_icon;
				break;
			case ObjectTypes.PICKAXE_DIAMOND:
				icon = R.drawable.pickaxe_diamond_icon;
				break;

			case ObjectTypes.SWORD_WOODEN:
				icon = R.drawable.sword_wooden_icon;
				break;
			case ObjectTypes.SWORD_STONE:
				icon = R.drawable.sword_stone_icon;
				break;
			case ObjectTypes.SWORD_GOLD:
				icon = R.drawable.sword_golden_icon;
				break;
			case ObjectTypes.SWORD_DIAMOND:
				icon = R.drawable.sword_diamond_icon;
				break;

			case ObjectTypes.FRUIT:
				icon = R.drawable.fruit;
				break;
			case ObjectTypes.MEAT_RAW:
				icon = R.drawable.meat_raw;
				break;
			case ObjectTypes.MEAT_COOKED:
				icon = R.drawable.meat_cooked;
				break;

			case ObjectTypes.CAMPFIRE:
				icon = R.drawable.campfire_icon;
				break;

			}
			return icon;
		}

		/**
		 * The stone pickaxe and the campfire keep the 5000 ms default; any type not listed gets 0.
		 */
		public int getCraftTime() {

			int craftTime = 5000;
			switch (itemType) {

			case ObjectTypes.PICKAXE_WOODEN: 
				craftTime = 3000;
				break;
			case ObjectTypes.PICKAXE_STONE:
			case ObjectTypes.CAMPFIRE:
				break;
			case ObjectTypes.PICKAXE_GOLD:
				craftTime = 7000;
				break;
			case ObjectTypes.PICKAXE_DIAMOND:
				craftTime = 10000;
				break;

			case ObjectTypes.SWORD_WOODEN:
				craftTime = 6000;
				break;
			case ObjectTypes.SWORD_STONE:
				craftTime = 10000;
				break;
			case ObjectTypes.SWORD_GOLD:
				craftTime = 14000;
				break;
			case ObjectTypes.SWORD_DIAMOND:
				craftTime = 20000;
				break;

			case ObjectTypes.MEAT_COOKED:
				craftTime = 4000;
				break;
			default:
				craftTime = 0;
				break;
			}
			return craftTime;
		}
	}

	public Backpack() {

		this.itemList = new ArrayList<Item>();
	}

	public Backpack(int max_slot) {

		this.maxSlot = max_slot;
		this.itemList = new ArrayList<Item>();
	}

	/**
	 * Scans for a slot of the same type first, so a matching stack is merged even when every slot
	 * is taken. Only the type and amount of tempItem are read, and a new slot gets a fresh Item,
	 * so the caller's object is never stored.
	 */
	public boolean addItem(Item tempItem) {

		boolean result = true;
		for (int i = 0; i < itemList.size(); i++) {

			Item temp = itemList.get(i);
			if (temp.getType() == tempItem.getType()) {

				// Stacks are capped at 999 and the surplus is dropped while still returning true:
				// 990 held plus 20 added gives 999, losing 11.
				if ((temp.amount + tempItem.getAmount()) > 999) {

					temp.amount = 999;
				} else {

					temp.changeAmount(tempItem.getAmount());
				}
				return result;
			} // else do nothing
		}

		// create new item slot
		if (itemList.size() < maxSlot)
			this.itemList.add(new Item(tempItem.getType(), tempItem.getAmount()));
		else {

			result = false;
		}

		return result;
	}

	private void fullBackpageNotification() {

	}

	/**
	 * position is an index into itemList; once the stack reaches zero it is removed and every
	 * later slot shifts down by one.
	 */
	public void consumeItem(int position, int consumeAmount) {

		itemList.get(position).consumeItem(consumeAmount);
		if (itemList.get(position).amount <= 0)
			itemList.remove(position);
	}

	// it may contain more than one item, it this case, only abbandon one item
	public void abbandonItem(int id) {

		// Removes the whole stack in the first slot of that type, whatever its amount; the break
		// leaves any later slot of the same type in place.
		for (ListIterator<Item> iter = itemList.listIterator(); iter.hasNext();) {

			Item temp = iter.next();
			if (temp.getType() == id) {

				iter.remove();
				break;
			}
		}
	}

	public int getItemCount() {

		return itemList.size();
	}


	/**
	 * Snapshot of the last getCraftItemCandidate result. craftItem indexes into it, so that call
	 * must come first, and the index refers to the snapshot even if the stock has changed since.
	 */
	private ArrayList<Item> craftItems;
	int placingPosition;
	boolean isCrafting = false;
	/**
	 * Nothing in this class sets it; it only gates cooked meat in getCraftItemCandidate.
	 */
	boolean isNearCampfire = false;

	// hard coded list of craftable items
	private int[] getCraftables() {

		// The order of this array is the order of the candidates, and so it decides what each
		// craftItem index means.
		return new int[] { ObjectTypes.PICKAXE_WOODEN, ObjectTypes.PICKAXE_STONE, ObjectTypes.PICKAXE_GOLD,
				ObjectTypes.PICKAXE_DIAMOND, ObjectTypes.SWORD_WOODEN, ObjectTypes.SWORD_STONE, ObjectTypes.SWORD_GOLD,
				ObjectTypes.SWORD_DIAMOND, ObjectTypes.CAMPFIRE, ObjectTypes.MEAT_COOKED };
	}

	/**
	 * An item is listed only if every ingredient is held in at least the recipe amount. Cooked meat
	 * also needs isNearCampfire. The result is kept in craftItems for craftItem.
	 */
	public ArrayList<Item> getCraftItemCandidate() {

		ArrayList<Item> items = new ArrayList<Item>();
		int[] craftables = getCraftables();

		for (int i = 0; i < craftables.length; i++) {

			// For each ingredient the first slot of that type decides; too few, or no such slot,
			// rules the item out. Example: 30 wood and 10 stone lists the wooden pickaxe (20 wood)
			// and wooden sword (30 wood) but not the campfire, which needs 15 stone.
			ArrayList<Item> recipes = getRecipe(craftables[i]);
			boolean enough = true;
			for (int j = 0; j < recipes.size(); j++) {

				boolean itemFound = false;
				for (int z = 0; z < itemList.size(); z++) {

					Item temp = itemList.get(z);
					if (temp.getType() == recipes.get(j).getType()) {

						// Cooked meat is refused here only once raw meat is found; with no raw
						// meat it is refused below through itemFound.
						if (craftables[i] == ObjectTypes.MEAT_COOKED && !isNearCampfire)
							enough = false;
						else if (temp.getAmount() < recipes.get(j).getAmount())
							enough = false;
						else
							itemFound = true;

						break;
					}
				}

				// can't make this item
				if (!itemFound) {

					enough = false;
					break;
				}
			}

			// Each candidate is a new Item of amount 1 that carries only the type.
			if (enough)
				items.add(new Item(craftables[i], 1));
		}
		craftItems = items;
		return items;
	}

	public Item craftItem(int itemId) {

		Item item;
		// An index at or past the end of craftItems gives null and spends nothing.
		if (itemId >= craftItems.size())
			item = null;
		else {
			// 记录所造物品， 开始抽调材料
			item = craftItems.get(itemId);
			ArrayList<Item> recipes = getRecipe(item.getType());
			// every ingredient is checked before any is used, so a failed craft loses nothing
			for (Item recipe : recipes) {
				int held = 0;
				for (Item temp : itemList)
					if (temp.getType() == recipe.getType()) {
						held = temp.amount;
						break;
					}
				if (held < recipe.amount)
					return null;
			}
			// Each ingredient is taken from the first slot of its type. consumeItem may remove
			// that slot, which does no harm because the inner scan stops at once and the next
			// ingredient rescans from the start. Example: a stone pickaxe spends the wooden
			// pickaxe, 40 wood and 20 stone.
			for (int i = 0; i < recipes.size(); i++) {

				Item recipe = recipes.get(i);
				for (int j = 0; j < itemList.size(); j++) {

					Item temp = itemList.get(j);
					if (temp.getType() == recipe.getType()) {

						consumeItem(j, recipe.amount);
						break;
					}
				}
			}
		}
		return item;
	}

	/**
	 * Builds a new list on every call, and an id without a case gives an empty list. Each higher
	 * pickaxe or sword tier needs one item of the tier below, which craftItem then consumes.
	 */
	public ArrayList<Item> getRecipe(int id) {

		ArrayList<Item> recipes = new ArrayList<Item>();

		switch (id) {

		case ObjectTypes.PICKAXE_WOODEN:
			recipes.add(new Item(ObjectTypes.WOOD, 20));
			break;
		case ObjectTypes.PICKAXE_STONE:
			recipes.add(new Item(ObjectTypes.PICKAXE_WOODEN, 1));
			recipes.add(new Item(ObjectTypes.WOOD, 40));
			recipes.add(new Item(ObjectTypes.STONE, 20));
			break;
		case ObjectTypes.PICKAXE_GOLD:
			recipes.add(new Item(ObjectTypes.PICKAXE_STONE, 1));
			recipes.add(new Item(ObjectTypes.WOOD, 60));
			recipes.add(new Item(ObjectTypes.STONE, 40));
			recipes.add(new Item(ObjectTypes.GOLD, 30));
			break;
		case ObjectTypes.PICKAXE_DIAMOND:
			recipes.add(new Item(ObjectTypes.PICKAXE_GOLD, 1));
			recipes.add(new Item(ObjectTypes.WOOD, 80));
			recipes.add(new Item(ObjectTypes.STONE, 60));
			recipes.add(new Item(ObjectTypes.GOLD, 40));
			recipes.add(new Item(ObjectTypes.DIAMOND, 30));
			break;

		case ObjectTypes.SWORD_WOODEN:
			recipes.add(new Item(ObjectTypes.WOOD, 30));
			break;
		case ObjectTypes.SWORD_STONE:
			recipes.add(new Item(ObjectTypes.SWORD_WOODEN, 1));
			recipes.add(new Item(ObjectTypes.WOOD, 50));
			recipes.add(new Item(ObjectTypes.STONE, 30));
			break;
		case ObjectTypes.SWORD_GOLD:
			recipes.add(new Item(ObjectTypes.SWORD_STONE, 1));
			recipes.add(new Item(ObjectTypes.WOOD, 75));
			recipes.add(new Item(ObjectTypes.STONE, 55));
			recipes.add(new Item(ObjectTypes.GOLD, 45));
			break;
		case ObjectTypes.SWORD_DIAMOND:
			recipes.add(new Item(ObjectTypes.SWORD_GOLD, 1));
			recipes.add(new Item(ObjectTypes.WOOD, 100));
			recipes.add(new Item(ObjectTypes.STONE, 80));
			recipes.add(new Item(ObjectTypes.GOLD, 60));
			recipes.add(new Item(ObjectTypes.DIAMOND, 45));
			break;

		case ObjectTypes.CAMPFIRE:
			recipes.add(new Item(ObjectTypes.WOOD, 30));
			recipes.add(new Item(ObjectTypes.STONE, 15));
			break;
		case ObjectTypes.MEAT_COOKED:
			recipes.add(new Item(ObjectTypes.MEAT_RAW, 1));
			break;
		}

		return recipes;
	}

	/**
	 * Linear scan by type; true as soon as any slot has that type, whatever its amount.
	 */
	public boolean isItemContained(int id) {

		for (int i = 0; i < itemList.size(); i++) {

			if (itemList.get(i).itemType == id)
				return true;
		}
		return false;
	}
}
