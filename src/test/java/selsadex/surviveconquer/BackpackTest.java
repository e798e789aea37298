/*
 * Unit tests for Backpack's slot rules and crafting, run without Android. Items go in through
 * addItem, which stacks them by type. getCraftItemCandidate lists the recipes whose ingredients
 * are all held, and craftItem takes an index into that list. A test must therefore fetch
 * candidates before crafting, and the list it fetched can go stale. The types helper turns item
 * lists into type lists so that whole orders can be compared.
 */
package selsadex.surviveconquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BackpackTest {
    private static ArrayList<Integer> types(ArrayList<Backpack.Item> items) {
        ArrayList<Integer> types = new ArrayList<>();
        for (Backpack.Item item : items) types.add(item.getType());
        return types;
    }

    @Test
    public void itemsStackUpTo999InTheirSlotAndANewTypeNeedsAFreeSlot() {
        Backpack backpack = new Backpack(2);
        Backpack.Item wood = new Backpack.Item(ObjectTypes.WOOD, 5);
        // The slot does not follow later changes to the item that was passed in: it still holds 5
        // after changeAmount(100).
        assertTrue(backpack.addItem(wood));
        wood.changeAmount(100);
        assertEquals(5, backpack.itemList.get(0).getAmount());
        assertTrue(backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 990)));
        assertTrue(backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 10)));
        // 5 + 990 + 10 = 1005 is capped at 999 in the one wood slot, and the add still reports
        // success.
        assertEquals(999, backpack.itemList.get(0).getAmount());
        assertEquals(1, backpack.getItemCount());

        assertTrue(backpack.addItem(new Backpack.Item(ObjectTypes.STONE, 1)));
        // Both slots are taken by wood and stone, so a third type is refused while more stone
        // still stacks into its slot.
        assertFalse(backpack.addItem(new Backpack.Item(ObjectTypes.GOLD, 1)));
        assertTrue(backpack.addItem(new Backpack.Item(ObjectTypes.STONE, 1)));
        assertEquals(2, backpack.itemList.get(1).getAmount());

        // Consuming more than the 999 held removes the slot, and stone moves down to index 0.
        backpack.consumeItem(0, 1000);
        assertEquals(1, backpack.getItemCount());
        assertEquals(ObjectTypes.STONE, backpack.itemList.get(0).getType());
    }

    @Test
    public void onlyRecipesWithEveryIngredientInFullAreOfferedAndCookingNeedsAFire() {
        Backpack backpack = new Backpack();
        backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 29));
        backpack.addItem(new Backpack.Item(ObjectTypes.STONE, 15));
        backpack.addItem(new Backpack.Item(ObjectTypes.MEAT_RAW, 1));
        // With 29 wood only the wooden pickaxe is offered, and raw meat is not cooked without a
        // fire.
        assertEquals(List.of(ObjectTypes.PICKAXE_WOODEN), types(backpack.getCraftItemCandidate()));

        backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 1));
        backpack.isNearCampfire = true;
        // One more wood brings the sword and campfire, and isNearCampfire adds cooked meat.
        // Candidates come back in this fixed recipe order.
        assertEquals(List.of(ObjectTypes.PICKAXE_WOODEN, ObjectTypes.SWORD_WOODEN, ObjectTypes.CAMPFIRE,
                ObjectTypes.MEAT_COOKED), types(backpack.getCraftItemCandidate()));

        backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 10));
        backpack.addItem(new Backpack.Item(ObjectTypes.STONE, 5));
        // 40 wood and 20 stone are not enough on their own: the stone pickaxe also needs a wooden
        // pickaxe in the backpack.
        assertFalse(types(backpack.getCraftItemCandidate()).contains(ObjectTypes.PICKAXE_STONE));
        backpack.addItem(new Backpack.Item(ObjectTypes.PICKAXE_WOODEN, 1));
        assertTrue(types(backpack.getCraftItemCandidate()).contains(ObjectTypes.PICKAXE_STONE));
    }

    @Test
    public void craftingTakesEachIngredientFromItsSlotEvenAsEmptiedSlotsShift() {
        Backpack backpack = new Backpack();
        backpack.addItem(new Backpack.Item(ObjectTypes.PICKAXE_WOODEN, 1));
        backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 45));
        backpack.addItem(new Backpack.Item(ObjectTypes.STONE, 20));
        backpack.addItem(new Backpack.Item(ObjectTypes.FRUIT, 3));
        ArrayList<Integer> offered = types(backpack.getCraftItemCandidate());
        assertEquals(List.of(ObjectTypes.PICKAXE_WOODEN, ObjectTypes.PICKAXE_STONE, ObjectTypes.SWORD_WOODEN,
                ObjectTypes.CAMPFIRE), offered);

        // The index comes from the offered list, which is in recipe order, not slot order.
        Backpack.Item made = backpack.craftItem(offered.indexOf(ObjectTypes.PICKAXE_STONE));
        assertEquals(ObjectTypes.PICKAXE_STONE, made.getType());
        // The wooden pickaxe, 40 wood and all 20 stone are used. The pickaxe and stone slots empty
        // and drop out, leaving wood 5 and fruit 3 shifted to slots 0 and 1.
        assertEquals(List.of(ObjectTypes.WOOD, ObjectTypes.FRUIT), types(backpack.itemList));
        assertEquals(5, backpack.itemList.get(0).getAmount());
        assertEquals(3, backpack.itemList.get(1).getAmount());
        // The crafted item is returned rather than put in the backpack, and it carries a craft
        // time of 5000.
        assertFalse(backpack.isItemContained(ObjectTypes.PICKAXE_STONE));
        assertEquals(5000, made.getCraftTime());

        // An index one past the offered list yields null.
        assertNull(backpack.craftItem(offered.size()));

        // the offer goes stale: an ingredient runs short, then is gone; nothing is used up
        backpack.addItem(new Backpack.Item(ObjectTypes.PICKAXE_WOODEN, 1));
        backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 35));
        backpack.addItem(new Backpack.Item(ObjectTypes.STONE, 20));
        offered = types(backpack.getCraftItemCandidate());
        // The slots are now wood 40, fruit 3, wooden pickaxe 1 and stone 20, so slot 3 drops to 10
        // stone, short of the recipe.
        backpack.consumeItem(3, 10);
        assertNull(backpack.craftItem(offered.indexOf(ObjectTypes.PICKAXE_STONE)));
        // With the stone slot gone, the same stale index still gives null and leaves the other
        // items as they were.
        backpack.abbandonItem(ObjectTypes.STONE);
        assertNull(backpack.craftItem(offered.indexOf(ObjectTypes.PICKAXE_STONE)));
        assertEquals(List.of(ObjectTypes.WOOD, ObjectTypes.FRUIT, ObjectTypes.PICKAXE_WOODEN), types(backpack.itemList));
        assertEquals(40, backpack.itemList.get(0).getAmount());
    }
}
