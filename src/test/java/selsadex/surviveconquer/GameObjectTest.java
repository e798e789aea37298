/*
 * Unit tests for GameObject.generateDropItems, which takes the tool used, reports whether the hit
 * applied, lowers the object's amount and fills getDropItems with what the hit yields. source
 * builds level 1 objects with a given amount, and the cow is built directly at level 2.
 */
package selsadex.surviveconquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameObjectTest {
    private static GameObject source(int type, int amount) {
        return new GameObject(100, type, 1, amount, 0, 0, 0);
    }

    private static void assertDrop(GameObject object, int type, int amount) {
        assertEquals(1, object.getDropItems().size());
        assertEquals(type, object.getDropItems().get(0).getType());
        assertEquals(amount, object.getDropItems().get(0).getAmount());
    }

    @Test
    public void sourcesGiveTheirMaterialByPickaxeLevelAndRefuseSwordsAndWeakTools() {
        GameObject diamonds = source(ObjectTypes.DIAMONDMINE, 3);
        // A diamond mine refuses a stone pickaxe and a sword, returning false and keeping its
        // amount.
        assertFalse(diamonds.generateDropItems(ObjectTypes.PICKAXE_STONE));
        assertFalse(diamonds.generateDropItems(ObjectTypes.SWORD_DIAMOND));
        assertEquals(3, diamonds.getAmount());

        // The diamond pickaxe takes 2 per hit: from 3 the first hit drops 2, the next only the 1
        // left.
        assertTrue(diamonds.generateDropItems(ObjectTypes.PICKAXE_DIAMOND));
        assertDrop(diamonds, ObjectTypes.DIAMOND, 2);
        assertTrue(diamonds.generateDropItems(ObjectTypes.PICKAXE_DIAMOND));
        assertDrop(diamonds, ObjectTypes.DIAMOND, 1);
        assertEquals(0, diamonds.getAmount());
        // On an empty source the hit still returns true but drops nothing.
        assertTrue(diamonds.generateDropItems(ObjectTypes.PICKAXE_DIAMOND));
        assertTrue(diamonds.getDropItems().isEmpty());

        GameObject tree = source(ObjectTypes.TREE, 10);
        // Trees give wood to the bare hand, and bushes give fruit even to a sword.
        assertTrue(tree.generateDropItems(ObjectTypes.HAND));
        assertDrop(tree, ObjectTypes.WOOD, 1);

        GameObject bush = source(ObjectTypes.BUSH, 1);
        assertTrue(bush.generateDropItems(ObjectTypes.SWORD_STONE));
        assertDrop(bush, ObjectTypes.FRUIT, 1);
        assertTrue(bush.generateDropItems(ObjectTypes.HAND));
        assertTrue(bush.getDropItems().isEmpty());

        // A campfire refuses the hand even with an amount of 120.
        assertFalse(source(ObjectTypes.CAMPFIRE, 120).generateDropItems(ObjectTypes.HAND));
    }

    @Test
    public void swordsHitAnimalsHarderAndTheKillingHitDropsMeatByLevel() {
        GameObject cow = new GameObject(1, ObjectTypes.COW, 2, 8, 40, 0, 0);
        // A pickaxe takes 1 from the cow and drops nothing, a wooden sword takes 2, and the
        // diamond sword takes the remaining 5.
        assertTrue(cow.generateDropItems(ObjectTypes.PICKAXE_DIAMOND));
        assertEquals(7, cow.getAmount());
        assertTrue(cow.getDropItems().isEmpty());
        cow.generateDropItems(ObjectTypes.SWORD_WOODEN);
        assertEquals(5, cow.getAmount());
        cow.generateDropItems(ObjectTypes.SWORD_DIAMOND);
        assertEquals(0, cow.getAmount());
        // Only the killing hit drops meat, as many pieces as the cow's level of 2.
        assertDrop(cow, ObjectTypes.MEAT_RAW, 2);
    }
}
