/*
 * Checks BackgroundView's collision, targeting, placement and heading rules under Robolectric, in
 * a world emptied of its generated objects and creeps. Each test adds objects with seen, which
 * puts them both in the world and in the player's vision. It then moves the player with step,
 * which sets the character and attack position before it asks for the collided move. The expected
 * numbers follow from the 45 reach of a size-100 box around each object's centre.
 */
package selsadex.surviveconquer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundViewTest {
    private BackgroundView world;

    @Before
    public void emptyWorld() {
        // Generated objects and creeps are cleared after init, so only what a test adds can block
        // or be targeted.
        world = new BackgroundView(RuntimeEnvironment.getApplication());
        world.initBackgroundView(Game_Activity.mapMaxX, Game_Activity.mapMaxY, 320, 470, 600, 600);
        world.totalObjList.clear();
        world.creepList.clear();
    }

    /** A level 1 object of size 100 that the player sees: its box reaches 45 from its centre. */
    private GameObject seen(int type, int x, int y) {
        // IDs start at 1000 plus the vision list's size, so each object added here gets its own
        // id.
        GameObject object = new GameObject(1000 + world.visionList.size(), type, 1, 10, 100, x, y);
        world.totalObjList.add(object);
        world.visionList.add(object);
        return object;
    }

    /**
     * Returns the dx, dy that playerNextMoveWithCollision allows from x, y, with any blocked axis
     * set to zero.
     */
    private int[] step(int x, int y, int dx, int dy) {
        world.setxChar(x);
        world.setyChar(y);
        world.player_attack_position = new int[] {x, y};
        return world.playerNextMoveWithCollision(dx, dy);
    }

    @Test
    public void aSourceStopsTheStepOnTheAxisThatRunsIntoItAndBecomesTheTarget() {
        GameObject rock = seen(ObjectTypes.STONEMINE, 5000, 5000);
        // From y 4950 a step of 8 reaches 4958, past the rock's top edge at 4955, while x 5003
        // stays inside its span. Only dy is cut, giving {3, 0}.
        assertArrayEquals(new int[] {3, 0}, step(5000, 4950, 3, 8));
        assertTrue(world.targetObjs.contains(rock));
        assertArrayEquals(new int[] {0, 3}, step(4950, 5000, 8, 3));
        // Moving up and left away from the rock is not blocked, and the rock stops being a target.
        assertArrayEquals(new int[] {8, -8}, step(4900, 4900, 8, -8));
        assertFalse(world.targetObjs.contains(rock));

        seen(ObjectTypes.TREE, 4950, 5050);
        // x to 4958 enters the rock's span while y 4999 is in its rows, and y to 5007 enters the
        // tree's box from 5005, so both axes stop.
        assertArrayEquals(new int[] {0, 0}, step(4950, 4999, 8, 8));
    }

    @Test
    public void campfiresWarmWithoutBlockingAndAnimalsAreTargetedWithoutBlocking() {
        seen(ObjectTypes.CAMPFIRE, 5000, 5000);
        GameObject wolf = seen(ObjectTypes.WOLF, 5000, 5000);
        // Neither a campfire nor an animal blocks, so the full 4, 4 step is allowed. The step
        // still marks the player as near the fire and makes the wolf a target.
        assertArrayEquals(new int[] {4, 4}, step(4980, 4980, 4, 4));
        assertTrue(world.isNearCampfire);
        assertTrue(world.targetObjs.contains(wolf));
        step(4900, 4900, 4, 4);
        assertFalse(world.isNearCampfire);
    }

    @Test
    public void placesOffTheMapOrNearTheGivenPlayerOrAnotherSourceAreTaken() {
        seen(ObjectTypes.STONEMINE, 5000, 5000);
        seen(ObjectTypes.CAMPFIRE, 8000, 8000);
        // Points off the map are taken. So is a point within 100 of the passed position 3000,
        // 3000, while a point 400 off it is free.
        assertTrue(world.isCoordinateContained(-1, -1, 100, -1, 0));
        assertTrue(world.isCoordinateContained(-1, 100, Game_Activity.mapMaxY + 1, -1, 0));
        assertTrue(world.isCoordinateContained(-1, 3100, 3100, 3000, 3000));
        assertFalse(world.isCoordinateContained(-1, 3400, 3000, 3000, 3000));
        // spawning keeps a 300 wide box clear around sources; a moving creep only their size
        assertTrue(world.isCoordinateContained(-1, 5140, 5000, 1, 1));
        assertFalse(world.isCoordinateContained(-1, 5140, 5000, -1, 0));
        assertTrue(world.isCoordinateContained(-1, 5040, 5000, -1, 0));
        // A campfire does not take its own centre when spawning.
        assertFalse(world.isCoordinateContained(-1, 8000, 8000, 1, 1));
    }

    @Test
    public void headingsTurnIntoStepsClockwiseFromDown() {
        assertArrayEquals(new int[] {0, 10}, world.calcNextByAngleNLength(0, 10));
        // x is −length·sin and y is length·cos of the angle in degrees: 30° gives −5 and 8.66,
        // which comes out as 9.
        assertArrayEquals(new int[] {-5, 9}, world.calcNextByAngleNLength(30, 10));
        assertArrayEquals(new int[] {-10, 0}, world.calcNextByAngleNLength(90, 10));
        assertArrayEquals(new int[] {0, -10}, world.calcNextByAngleNLength(180, 10));
        assertArrayEquals(new int[] {10, 0}, world.calcNextByAngleNLength(-90, 10));
    }
}
