/*
 * Drives Game_Activity end to end under Robolectric the way a player would. open goes through
 * Menu_Activity to start the game. Tests then move the player with joystick touch events, press
 * the action button and tap backpack slots, while time passes by running main-looper tasks.
 * Robolectric draws nothing by itself, so frame draws the window wherever the game would have
 * drawn a frame. lone, openSpot and creep pick places clear of other sources so that nearby
 * objects cannot change an outcome. Every test must call open first, since it sets the fields that
 * the other helpers read.
 */
package selsadex.surviveconquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Set by open and read by every helper; opening a second time replaces all four.
     */
    private ActivityController<Game_Activity> controller;
    private Game_Activity game;
    private BackgroundView world;
    private CharacterView player;

    /** Starts the game as the menu does: nickname typed, server picked, Enter Game clicked. */
    private void open(int server) {
        // setup brings the menu to resumed so its views can be clicked.
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        ((EditText) menu.findViewById(R.id.edt_nickname)).setText("Tester");
        // The server button is found by its tag, which is the server number as a string.
        menu.findViewById(R.id.chooseSeverLayout).findViewWithTag(String.valueOf(server)).performClick();
        menu.findViewById(R.id.btn_menu_enterGame).performClick();
        // The game is built from the intent the menu's click started, so the nickname and server
        // arrive as the menu passed them.
        controller = Robolectric.buildActivity(Game_Activity.class, shadowOf(menu).getNextStartedActivity()).setup();
        game = controller.get();
        world = game.backgroundView;
        player = game.characterView;
        // One frame is drawn at once, so the world's first draw has happened before any check.
        frame();
    }

    /** Robolectric draws no frames: draw the screen where a frame would have been drawn. */
    private void frame() {
        View screen = game.getWindow().getDecorView();
        // Drawing the decor view into an off-screen bitmap of the window's size runs each view's
        // onDraw.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Runs the game for the given time a task at a time: idleFor goes on for as long as an
     * animation asks for frames, past its time or, with the action button held, for ever.
     */
    private void idle(int millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            // Each runOneTask runs the next queued task, and the paused looper moves the clock to
            // that task's due time. The loop therefore ends once a task due at or after end has
            // run.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void place(int x, int y) {
        world.setxChar(x);
        world.setyChar(y);
        player.x = x;
        player.y = y;
        frame();
    }

    /** A source of the given type with no other source or campfire within 600 on either axis. */
    private GameObject lone(int type) {
        for (GameObject o : world.totalObjList) {
            // Sources within 1000 of the top or left edge are skipped.
            if (o.objType != type || o.x < 1000 || o.y < 1000) continue;
            boolean alone = true;
            for (GameObject other : world.totalObjList) {
                // Another object rules o out only when it is within 600 on both axes; objects of
                // type 60 and above are not counted.
                alone &= other == o || other.objType >= 60 || Math.abs(other.x - o.x) > 600 || Math.abs(other.y - o.y) > 600;
            }
            if (alone) return o;
        }
        throw new AssertionError("no lone object of type " + type);
    }

    /** A spot with no source or campfire within 600 on either axis. */
    private int[] openSpot() {
        // Spots are tried on a 400 grid kept 1000 from every edge, column by column, and the first
        // clear one is returned.
        for (int x = 1000; x < Game_Activity.mapMaxX - 1000; x += 400) {
            for (int y = 1000; y < Game_Activity.mapMaxY - 1000; y += 400) {
                boolean open = true;
                for (GameObject o : world.totalObjList) {
                    open &= o.objType >= 60 || Math.abs(o.x - x) > 600 || Math.abs(o.y - y) > 600;
                }
                if (open) return new int[] {x, y};
            }
        }
        throw new AssertionError("no open spot");
    }

    /**
     * A creep of the given type away from the map's edges and from any source, held still: its
     * roaming runnable is taken off its handler until a test posts it again.
     */
    private Creep creep(int type) {
        for (Creep c : world.creepList) {
            // The creep must be at least 2000 inside the map's edges, and every counted object
            // must be more than 400 away on at least one axis.
            boolean clear = c.objType == type && c.x > 2000 && c.y > 2000 && c.x < 26000 && c.y < 17000;
            for (GameObject o : world.totalObjList) {
                clear &= o.objType >= 60 || Math.abs(o.x - c.x) > 400 || Math.abs(o.y - c.y) > 400;
            }
            if (clear) {
                // A null token removes every pending runnable on the creep's handler, so the creep
                // stays put until a test posts roaming or startRoaming again.
                c.handler.removeCallbacksAndMessages(null);
                c.readyToMove = false;
                c.behavior = Creep.STALL;
                return c;
            }
        }
        throw new AssertionError("no creep of type " + type);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now. The event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Holds the joystick dx, dy off its centre for the given number of steps, then lets go.
     * Walking posts its step again at once, so idling would never end: tasks run one at a time,
     * and each step gives the world a new attack position.
     */
    private void walk(int dx, int dy, int steps) {
        View stick = game.findViewById(R.id.joystickLayout);
        // Offsets are measured from the stick's centre, so 30, 0 holds it to the right.
        float x = stick.getWidth() / 2f + dx, y = stick.getHeight() / 2f + dy;
        touch(stick, MotionEvent.ACTION_DOWN, x, y);
        touch(stick, MotionEvent.ACTION_MOVE, x, y);
        int[] last = world.player_attack_position;
        // A step is counted when a new attack-position array appears, compared by reference. The
        // 100000-task cap ends the loop if the player never steps.
        for (int task = 0; steps > 0 && task < 100000; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (world.player_attack_position != last) {
                last = world.player_attack_position;
                steps--;
            }
        }
        touch(stick, MotionEvent.ACTION_UP, x, y);
        // After release, idle runs the tasks already due without moving the clock on, and the
        // frame then shows where the player stopped.
        shadowOf(Looper.getMainLooper()).idle();
        frame();
    }

    private void pressAction() {
        // The coordinates only need to fall inside the button; the action code is what matters.
        touch(game.actionBtn, MotionEvent.ACTION_DOWN, 1, 1);
    }

    private void releaseAction() {
        touch(game.actionBtn, MotionEvent.ACTION_UP, 1, 1);
    }

    private void tapAction() {
        pressAction();
        releaseAction();
        // 700 ms lets the action's work and its follow-up tasks run before anything is checked.
        idle(700);
    }

    /** Stands above the source and walks down into it, so that it becomes the target. */
    private void walkUpTo(GameObject source) {
        // size*9/20 is the source's reach from its centre, 45 for size 100. The player starts 10
        // above the box, and the 10 steps down end against it.
        place(source.x, source.y - source.size * 9 / 20 - 10);
        walk(0, 30, 10);
    }

    private int amountOf(int type) {
        for (Backpack.Item item : player.backpack.itemList) {
            // Returns 0 when the type is absent, so a test can check that nothing was gained.
            if (item.itemType == type) return item.amount;
        }
        return 0;
    }

    private int slotOf(int type) {
        for (int i = 0; i < player.backpack.itemList.size(); i++) {
            if (player.backpack.itemList.get(i).itemType == type) return i;
        }
        throw new AssertionError("no item of type " + type);
    }

    private View slotButton(int type) {
        // Item buttons follow slot indexes, so the slot is looked up again each time in case
        // earlier slots have shifted.
        return game.itemBtnList.get(slotOf(type));
    }

    private String label(int slot) {
        return game.itemLabelList.get(slot).getText().toString();
    }

    private String warning() {
        return game.warningLabel.getText().toString();
    }

    private int bar(int id) {
        return ((ProgressBar) game.findViewById(id)).getProgress();
    }

    private String day() {
        return ((TextView) game.findViewById(R.id.DayLabel)).getText().toString();
    }

    @Test
    public void gameOpensWithTheWorldBarsBackpackAndFirstDay() {
        open(0);
        assertEquals(View.GONE, game.findViewById(R.id.gameLoadingLayout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.mainGameLayout).getVisibility());
        assertEquals("Tester", ((TextView) game.findViewById(R.id.lblNickname)).getText().toString());
        assertEquals(100, bar(R.id.healthBar));
        assertEquals(100, bar(R.id.warmthBar));
        assertEquals(100, bar(R.id.hungerBar));
        // The generated world holds 545 objects and 90 creeps, and hunger, warmth and health each
        // show as 100 on their bars.
        assertEquals(545, world.totalObjList.size());
        assertEquals(90, world.creepList.size());
        assertEquals("Day 1", day());

        // Labels pad the amount to three characters. The starting backpack holds one campfire and
        // ten fruit, and the other six slots show the empty label at half alpha.
        assertEquals("  1", label(0));
        assertEquals(R.drawable.campfire_icon, player.backpack.itemList.get(0).getIcon());
        assertEquals(" 10", label(1));
        assertEquals(ObjectTypes.FRUIT, player.backpack.itemList.get(1).itemType);
        for (int i = 2; i < 8; i++) {
            assertEquals(game.getString(R.string.btnLabel_empty), label(i));
            assertEquals(0.5f, game.itemBtnList.get(i).getAlpha(), 0f);
        }

        GameObject tree = lone(ObjectTypes.TREE);
        // place draws a frame, after which the vision list has changed: a tree 100 away is seen,
        // and one 2000 away is not.
        place(tree.x + 100, tree.y);
        assertTrue(world.visionList.contains(tree));
        place(tree.x + 2000, tree.y);
        assertFalse(world.visionList.contains(tree));
    }

    @Test
    public void joystickWalksTheWayItIsHeldUntilReleasedAndIsBlockedBySourcesAndEdges() {
        open(0);
        GameObject tree = lone(ObjectTypes.TREE);
        place(tree.x - 250, tree.y + 250);
        // Twenty steps to the right change x only, and the world's character x follows the
        // player's.
        walk(30, 0, 20);
        assertTrue(player.x > tree.x - 250);
        assertEquals(tree.y + 250, player.y);
        assertEquals(player.x, world.getxChar());
        int stopped = player.x;
        // Once the stick is released, a further second of tasks moves nothing.
        idle(1000);
        assertEquals(stopped, player.x);

        walkUpTo(tree);
        int top = tree.y - tree.size * 9 / 20;
        // Walking down stops the player within 10 above the tree's top edge.
        assertTrue(player.y <= top && player.y > top - 10);

        // Starting half the player's width from the left edge, walking left leaves x where it was.
        place(player.width / 2, 3000);
        walk(-30, 0, 20);
        assertEquals(player.width / 2, player.x);
    }

    @Test
    public void actionGathersWithTheRightToolAndRepeatsWhileHeld() {
        open(0);
        GameObject tree = lone(ObjectTypes.TREE);
        walkUpTo(tree);
        int amount = tree.amount;
        // The first hit comes on the press itself: within 50 ms the tree shows its other look and
        // one wood has been gathered.
        pressAction();
        idle(50);
        assertTrue(tree.displayAlter);
        assertEquals(1, amountOf(ObjectTypes.WOOD));
        // Holding keeps gathering; 600 ms per unit plus 300 of slack empties the tree.
        idle(600 * amount + 300);
        releaseAction();
        idle(700);
        assertEquals(amount, amountOf(ObjectTypes.WOOD));
        assertEquals(0, tree.amount);
        // An emptied source shows a warning and, about 20 seconds later, has regrown to 1.
        assertEquals("Resource is empty", warning());
        idle(20100);
        assertEquals(1, tree.amount);

        GameObject stone = lone(ObjectTypes.STONEMINE);
        walkUpTo(stone);
        tapAction();
        // A stone mine gives nothing to the bare hand.
        assertEquals("You are using the wrong tool", warning());
        assertEquals(0, amountOf(ObjectTypes.STONE));
        player.backpack.addItem(new Backpack.Item(ObjectTypes.PICKAXE_WOODEN, 1));
        // Clicking a tool's slot equips it.
        slotButton(ObjectTypes.PICKAXE_WOODEN).performClick();
        walkUpTo(stone);
        tapAction();
        assertEquals(1, amountOf(ObjectTypes.STONE));
    }

    @Test
    public void huntingHitsHarderWithSwordsAndAKilledAnimalComesBackAtItsSize() {
        open(0);
        Creep wolf = creep(ObjectTypes.WOLF);
        int size = wolf.size;
        assertTrue(size > 1);
        place(wolf.x, wolf.y);
        // One step right from the wolf's own spot makes it the target.
        walk(30, 0, 1);
        int amount = wolf.amount;
        tapAction();
        // A bare hand takes 1 from the wolf's amount, and an equipped wooden sword takes 2 more,
        // amount - 3 in all.
        assertEquals(amount - 1, wolf.amount);
        player.backpack.addItem(new Backpack.Item(ObjectTypes.SWORD_WOODEN, 1));
        slotButton(ObjectTypes.SWORD_WOODEN).performClick();
        tapAction();
        assertEquals(amount - 3, wolf.amount);

        // Roaming is posted far ahead only so that the kill can be shown to remove it.
        wolf.handler.postDelayed(wolf.roaming, 100000);
        pressAction();
        // At 2 per hit, wolf.amount/2 hits 600 ms apart plus one more period is enough to kill.
        idle(600 * wolf.amount / 2 + 600);
        releaseAction();
        idle(700);
        // A kill yields raw meat equal to the wolf's level and takes the wolf out of the world
        // with its roaming removed. A creep with the same id, type and size is appended, keeping
        // the count at 90.
        assertEquals(wolf.level, amountOf(ObjectTypes.MEAT_RAW));
        assertFalse(world.totalObjList.contains(wolf));
        assertFalse(wolf.handler.hasCallbacks(wolf.roaming));
        Creep back = world.creepList.get(world.creepList.size() - 1);
        assertEquals(wolf.objID, back.objID);
        assertEquals(ObjectTypes.WOLF, back.objType);
        assertEquals(size, back.size);
        assertEquals(90, world.creepList.size());
    }

    @Test
    public void backpackEatsHoldsAndDropsItems() {
        open(0);
        View fruit = slotButton(ObjectTypes.FRUIT);
        // At full hunger the fruit is not eaten. After losing 4, one fruit brings hunger from 6 to
        // 7.
        fruit.performClick();
        assertEquals(10, amountOf(ObjectTypes.FRUIT));
        player.lostHunger(4);
        fruit.performClick();
        assertEquals(9, amountOf(ObjectTypes.FRUIT));
        assertEquals(7, player.getHunger());
        assertEquals("  9", label(slotOf(ObjectTypes.FRUIT)));
        player.backpack.addItem(new Backpack.Item(ObjectTypes.MEAT_COOKED, 1));
        // Cooked meat takes hunger back to 10, and the single meat leaves the backpack.
        slotButton(ObjectTypes.MEAT_COOKED).performClick();
        assertEquals(10, player.getHunger());
        assertFalse(player.backpack.isItemContained(ObjectTypes.MEAT_COOKED));

        player.backpack.addItem(new Backpack.Item(ObjectTypes.PICKAXE_STONE, 2));
        View pickaxe = slotButton(ObjectTypes.PICKAXE_STONE);
        // Clicking the pickaxe equips it, and clicking again puts the hand back.
        pickaxe.performClick();
        assertEquals(ObjectTypes.PICKAXE_STONE, player.getTool());
        pickaxe.performClick();
        assertEquals(ObjectTypes.HAND, player.getTool());
        pickaxe.performClick();
        // A long click on the equipped pickaxe drops one of the two and unequips it, while the
        // fruit long click drops the whole stack.
        pickaxe.performLongClick();
        assertEquals(1, amountOf(ObjectTypes.PICKAXE_STONE));
        assertEquals(ObjectTypes.HAND, player.getTool());
        fruit.performLongClick();
        assertFalse(player.backpack.isItemContained(ObjectTypes.FRUIT));

        // Six more types fill all 8 slots, so the next wood gathered has nowhere to go.
        for (int type : new int[] {12, 13, 14, 15, 16, 17}) {
            player.backpack.addItem(new Backpack.Item(type, 1));
        }
        assertEquals(8, player.backpack.getItemCount());
        walkUpTo(lone(ObjectTypes.TREE));
        tapAction();
        assertEquals("Backpack is full", warning());
        assertFalse(player.backpack.isItemContained(ObjectTypes.WOOD));
    }

    @Test
    public void craftingUsesTheIngredientsRunsTheCooldownAndCarriesSwordsOnTheBack() {
        open(0);
        player.backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 30));
        View craft = game.findViewById(R.id.craftButton);
        craft.performClick();
        assertEquals(View.VISIBLE, game.craftLayout.getVisibility());
        // With the campfire, fruit and 30 wood held, two recipes are offered, and the sword is
        // second, matching the second craft button.
        assertEquals(2, player.backpack.getCraftItemCandidate().size());
        Button sword = (Button) game.craftGridLayout.getChildAt(1);
        assertEquals(ObjectTypes.SWORD_WOODEN, player.backpack.getCraftItemCandidate().get(1).itemType);
        sword.performClick();
        // The ingredients go on the click, but the sword arrives only after the cooldown: not yet
        // at 3 s, but by 6.1 s.
        assertEquals(0, amountOf(ObjectTypes.WOOD));
        assertEquals(View.VISIBLE, game.craftCoolDownBar.getVisibility());
        idle(3000);
        assertFalse(player.backpack.isItemContained(ObjectTypes.SWORD_WOODEN));
        idle(3100);
        assertEquals(1, amountOf(ObjectTypes.SWORD_WOODEN));
        assertEquals(View.GONE, game.craftCoolDownBar.getVisibility());
        // The crafted sword is carried on the player's back, with its bitmap loaded.
        assertEquals(ObjectTypes.SWORD_WOODEN, player.toolOnBack);
        assertNotNull(player.bitmap_toolOnBack);
        float[] pivot = new float[2];
        // The first translate that onDraw makes is recorded and must fall on the frame's centre
        // within one pixel.
        player.onDraw(new Canvas(Bitmap.createBitmap(player.width, player.height, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                if (pivot[0] == 0) {
                    pivot[0] = dx;
                    pivot[1] = dy;
                }
                super.translate(dx, dy);
            }
        });
        assertEquals(player.frame.exactCenterX(), pivot[0], 1);
        assertEquals(player.frame.exactCenterY(), pivot[1], 1);

        player.backpack.addItem(new Backpack.Item(ObjectTypes.MEAT_RAW, 1));
        // Without a fire nearby, raw meat offers no cooked meat.
        for (Backpack.Item item : player.backpack.getCraftItemCandidate()) {
            assertTrue(item.itemType != ObjectTypes.MEAT_COOKED);
        }

        // closing the game ends a running craft and the animals' roaming
        player.backpack.addItem(new Backpack.Item(ObjectTypes.WOOD, 30));
        // The panel is still open, so the first click closes it and the second reopens it with
        // fresh candidates.
        craft.performClick();
        craft.performClick();
        sword.performClick();
        assertEquals(0, amountOf(ObjectTypes.WOOD));
        controller.destroy();
        idle(6100);
        // There is still only the first sword after the craft time, so the second craft never
        // finished once the activity was destroyed, although its wood was spent.
        assertEquals(1, amountOf(ObjectTypes.SWORD_WOODEN));
        for (Creep creep : world.creepList) {
            assertFalse(creep.handler.hasCallbacks(creep.roaming));
        }
    }

    @Test
    public void aPlacedCampfireWarmsAllowsCookingFlickersAndBurnsOut() {
        open(0);
        GameObject tree = lone(ObjectTypes.TREE);
        View campfire = slotButton(ObjectTypes.CAMPFIRE);
        // The campfire slot toggles placing mode on and off.
        campfire.performClick();
        assertTrue(player.isPlacing);
        campfire.performClick();
        assertFalse(player.isPlacing);

        // Raw meat goes straight into slot 0, which shifts the campfire to slot 1.
        player.backpack.itemList.add(0, new Backpack.Item(ObjectTypes.MEAT_RAW, 1));
        slotButton(ObjectTypes.CAMPFIRE).performClick();
        // 40 left of a tree's centre is inside its box, so the fire is refused and the campfire is
        // kept.
        place(tree.x - 40, tree.y);
        tapAction();
        assertEquals("Invalid position", warning());
        assertEquals(1, amountOf(ObjectTypes.CAMPFIRE));

        player.lostHunger(1);
        slotButton(ObjectTypes.MEAT_RAW).performClick();
        int[] spot = openSpot();
        place(spot[0], spot[1]);
        tapAction();
        // Placing uses up the campfire and ends placing mode, and the fruit stays at 10.
        assertFalse(player.backpack.isItemContained(ObjectTypes.CAMPFIRE));
        assertEquals(10, amountOf(ObjectTypes.FRUIT));
        assertFalse(player.isPlacing);
        GameObject fire = world.totalObjList.get(world.totalObjList.size() - 1);
        assertEquals(ObjectTypes.CAMPFIRE, fire.objType);
        // The new fire is appended last to the object list, to the right of the player on the same
        // row.
        assertTrue(fire.x > player.x && fire.y == player.y);

        frame();
        // The fire's look flips between two frames drawn 700 ms apart.
        boolean shown = fire.displayAlter;
        idle(700);
        frame();
        assertTrue(fire.displayAlter != shown);

        player.lostWarmth(3);
        player.backpack.addItem(new Backpack.Item(ObjectTypes.MEAT_RAW, 1));
        // Two steps down refresh isNearCampfire, and cooked meat then comes first among the
        // candidates.
        walk(0, 30, 2);
        assertTrue(world.isNearCampfire);
        assertEquals(ObjectTypes.MEAT_COOKED, player.backpack.getCraftItemCandidate().get(0).itemType);
        // Near the fire, warmth goes from 7 to 8 within 5.5 s.
        idle(5500);
        assertEquals(8, player.getWarmth());

        // Two minutes later the fire is gone, and walking at its old spot no longer counts as
        // being near a fire.
        idle(120000);
        assertFalse(world.totalObjList.contains(fire));
        place(fire.x, fire.y - 20);
        walk(0, 30, 2);
        assertFalse(world.isNearCampfire);

        player.backpack.addItem(new Backpack.Item(ObjectTypes.CAMPFIRE, 1));
        slotButton(ObjectTypes.CAMPFIRE).performClick();
        // A long click on the campfire slot while placing ends placing.
        slotButton(ObjectTypes.CAMPFIRE).performLongClick();
        assertFalse(player.isPlacing);
    }

    @Test
    public void mapAndCraftPanelsNeverOpenTogetherAndTappingTheWorldClosesThem() {
        open(0);
        View map = game.findViewById(R.id.mapButton);
        View craft = game.findViewById(R.id.craftButton);
        // Opening one panel closes the other, and each button also closes its own panel.
        map.performClick();
        assertEquals(View.VISIBLE, game.mapLayout.getVisibility());
        frame();
        // The map's background bitmap exists once a frame has been drawn with the map open.
        assertNotNull(game.mapView.bitmap_background);
        craft.performClick();
        assertEquals(View.VISIBLE, game.craftLayout.getVisibility());
        assertEquals(View.GONE, game.mapLayout.getVisibility());
        map.performClick();
        assertEquals(View.GONE, game.craftLayout.getVisibility());
        map.performClick();
        assertEquals(View.GONE, game.mapLayout.getVisibility());

        map.performClick();
        slotButton(ObjectTypes.CAMPFIRE).performClick();
        // One click on the world view both closes the map and cancels placing.
        world.performClick();
        assertEquals(View.GONE, game.mapLayout.getVisibility());
        assertFalse(player.isPlacing);
    }

    @Test
    public void hungerAndWarmthDropOverTimeAnEmptyOneCostsHealthThatRegrows() {
        open(0);
        // Hunger drops by one within 13.5 s, with the bar at ten times the value, while warmth
        // holds until about 24.5 s.
        idle(13500);
        assertEquals(9, player.getHunger());
        assertEquals(90, bar(R.id.hungerBar));
        assertEquals(10, player.getWarmth());
        idle(11000);
        assertEquals(9, player.getWarmth());

        // Hunger at 0 does not cost health at once; 13 s later health is 9.
        player.lostHunger(8);
        idle(2000);
        assertEquals(0, player.getHunger());
        assertEquals(10, player.getHp());
        idle(13000);
        assertEquals(9, player.getHp());
        player.regainHunger(10);
        // Once hunger is restored, health regrows to 10 within 25.6 s, and its bar shows 100.
        idle(25600);
        assertEquals(10, player.getHp());
        assertEquals(100, bar(R.id.healthBar));
    }

    @Test
    public void wolvesChaseAndBiteWhileCowsFlee() {
        open(0);
        Creep wolf = creep(ObjectTypes.WOLF);
        place(wolf.x, wolf.y);
        // startRoaming supplies the runnable to post, which restarts the creep that creep() held
        // still.
        wolf.handler.post(wolf.startRoaming());
        idle(100);
        // With the player standing on the wolf, it bites within 100 ms and takes its attack point
        // off 10 health.
        assertEquals(10 - wolf.getAttackPoint(), player.getHp());

        Creep chaser = creep(ObjectTypes.WOLF);
        place(chaser.x + 30, chaser.y);
        chaser.handler.post(chaser.startRoaming());
        idle(100);
        // Starting 30 to the wolf's left of the player, the wolf moves right, toward the player.
        assertTrue(chaser.x > player.x - 30);

        Creep cow = creep(ObjectTypes.COW);
        place(cow.x + 30, cow.y);
        cow.handler.post(cow.startRoaming());
        idle(100);
        // A cow with the player 30 to its right moves left, away from the player.
        assertTrue(cow.x < player.x - 30);

        Creep biter = creep(ObjectTypes.WOLF);
        // A wolf ready to attack whose bite equals the remaining health kills the player, and the
        // day label then shows the death text.
        biter.readyToAttack = true;
        player.setHp(biter.getAttackPoint());
        place(biter.x, biter.y);
        biter.handler.post(biter.startRoaming());
        idle(100);
        assertEquals("Your are dead", day());
    }

    @Test
    public void atNoHealthTheGameIsOverAndClosesAfterThreeSeconds() {
        open(0);
        player.setHp(1);
        player.lostHunger(10);
        // With health at 1 and hunger at 0, the next tick within 13.5 s costs the last point of
        // health.
        idle(13500);
        assertEquals("Your are dead", day());
        // On death, the joystick, action, status, backpack and map controls are all hidden.
        for (int id : new int[] {R.id.joystickLayout, R.id.actionButLayout, R.id.statusLayout, R.id.itemList_Layout, R.id.mapButton}) {
            assertEquals(View.GONE, game.findViewById(id).getVisibility());
        }
        // The activity starts finishing only after a further 3 s.
        assertFalse(game.isFinishing());
        idle(3000);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theDayCountRisesAfterADayAndANight() {
        open(0);
        // 31 steps of ten seconds make 310 s, and hunger and warmth are topped up each time so the
        // player survives. The label still reads Day 1 at 290 s and Day 2 by 310 s.
        for (int second = 10; second <= 310; second += 10) {
            idle(10000);
            player.regainHunger(10);
            player.regainWarmth(10);
            if (second == 290) assertEquals("Day 1", day());
        }
        assertEquals("Day 2", day());
    }

    @Test
    public void onlineThePositionIsKeptUnderTheServerAndNicknameUntilTheGameCloses() {
        // The database's values map is cleared first so that writes from earlier tests cannot
        // count here.
        FirebaseDatabase.getInstance().values.clear();
        open(0);
        // Server 0 writes nothing.
        assertTrue(FirebaseDatabase.getInstance().values.isEmpty());
        controller.destroy();

        open(1);
        // Server 1 writes x and y under the server and nickname path.
        assertEquals(player.x, FirebaseDatabase.getInstance().values.get("server1/Tester/x"));
        assertEquals(player.y, FirebaseDatabase.getInstance().values.get("server1/Tester/y"));
        place(player.x + 100, 3000);
        // Within 100 ms the new position has been written.
        idle(100);
        assertEquals(player.x, FirebaseDatabase.getInstance().values.get("server1/Tester/x"));
        assertEquals(3000, FirebaseDatabase.getInstance().values.get("server1/Tester/y"));
        controller.destroy();
        // Destroying the activity removes the player's entries.
        assertTrue(FirebaseDatabase.getInstance().values.isEmpty());
    }
}
