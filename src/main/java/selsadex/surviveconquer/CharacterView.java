/*
 * A custom View that draws the player character: body, two hands, a held tool, a sword carried on
 * the back and a preview of an object being placed. It keeps hp, warmth and hunger on a 0 to 10
 * scale and mirrors them as percent onto three ProgressBars. Setup runs in order:
 * initCharacterView stores the bars, makes the Backpack and loads the body and hand bitmaps;
 * initCanvas sets the start position and placingSize; once width is assigned, updateFrame lays out
 * all geometry from it and scales the bitmaps. Each onDraw then advances one animation step by
 * changing the hand positions and rotateDegree, so the animation speed follows the redraw rate.
 */
package selsadex.surviveconquer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class CharacterView extends View {

	// character property
	private String characterName;
	private int max_hp;
	/**
	 * hp starts at max_hp and loseHP does not clamp it, so it can go below zero; the bar shows hp
	 * * 10 percent.
	 */
	private int hp;
	private int ap;
	private int warmth;
	private int hunger;
	public int x = 600;
	public int y = 600;
	public int width;
	public int height;
	private float rotateDegree;
	private float moveSpeed;

	// for interaction
	public boolean isWalking;
	public boolean isAttacking;

	// status bar
	private ProgressBar hpBar, hungerBar, warmthBar;

	// character appearance
	Rect frame;
	Rect rect = new Rect();
	Bitmap bitmap_character, bitmap_hand, bitmap_tool;
	Bitmap bitmap_placing, bitmap_toolOnBack;
	Paint paint;
	/**
	 * These layout values are static, so every CharacterView shares them and the last one to run
	 * updateFrame sets them for all.
	 */
	static int minWidth_left, minWidth_right;
	static int maxWidth_left, maxWidth_right;
	static int maxHeight_right;
	static int minHeight;
	static int avgHeight;
	static int maxHeight;
	static int hand_size;
	int frame_left, frame_top, frame_width, frame_height;
	int hand_height_left, hand_height_right, hand_width_left, hand_width_right;
	int tool_height, tool_width;
	/**
	 * The type drawn on the back; updateToolOnBack sets it to HAND or to the best sword held.
	 */
	int toolOnBack = ObjectTypes.EMPTY;
	public int animationSpeed;

	public boolean isActionReleased = true;

	// rotation vars
	boolean clockwise = false;
	boolean isSizeSet = false;
	boolean switchHand = false;

	Backpack backpack;

	// default tool rotation degree
	private float defaultToolAngle = 40;
	private float defaultWeaponDegree = 10;

	public CharacterView(Context context) {

		super(context);
	}

	public CharacterView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// draw backpack tools
		if (toolOnBack > ObjectTypes.HAND && tool != toolOnBack) {

			// Drawn before the body so the body covers it, tilted 30 degrees about the body's
			// center, and skipped when that sword is also the held tool. bitmap_toolOnBack is not
			// assigned in this class, so it must be set before toolOnBack names a sword.
			canvas.save();
			canvas.rotate(30, frame_left + frame_width / 2, frame_top + frame_height / 2);
			rect.set(frame.left - hand_size, frame.top - hand_size * 5 / 4, frame.left + frame.width() + hand_size,
					frame.top + frame_height - hand_size / 2);
			canvas.drawBitmap(bitmap_toolOnBack, null, rect, paint);
			canvas.restore();
		}
		// draw character body
		canvas.drawBitmap(bitmap_character, null, frame, paint);
		// draw hand
		if (isAttacking) {

			// The tool is drawn only when one is held.
			if (tool == ObjectTypes.HAND)
				attackAnimate_hand();
			else
				attackAnimate_tool();
		} else if (isWalking) {

			walkingAnimate_hand();
		} else {

			this.resetHandPostion();
		}
		// draw right hand tool
		if (tool != ObjectTypes.HAND) {

			canvas.save();
			// The pivot is the center of the right hand's rect drawn below, so the tool turns
			// around the hand.
			canvas.rotate(rotateDegree, hand_width_right - (hand_size / 2), hand_height_right + (hand_size / 2));
			// Pickaxes get a rect 5/4 hand sizes tall; swords get 9/4, making them longer.
			if (tool < ObjectTypes.SWORD_WOODEN)
				rect.set(hand_width_right - hand_size * 3 / 2, hand_height_right + hand_size / 4,
						hand_width_right + hand_size / 2, hand_height_right + hand_size * 6 / 4);
			else
				rect.set(hand_width_right - hand_size * 3 / 2, hand_height_right + hand_size / 4,
						hand_width_right + hand_size / 2, hand_height_right + hand_size * 10 / 4);
			canvas.drawBitmap(bitmap_tool, null, rect, paint);
			canvas.restore();
		}
		// draw object to be placed
		if (isPlacing) {

			getPlacingSize();
			// Centers the preview under the body: a campfire is 9/5 of the body width, so with
			// frame_width 100 it is 180 wide and starts 40 px left of frame_left.
			placingLeft = frame_left - (placingSize[0] - frame_width) / 2;
			placingTop = frame_top + frame_height;
			rect.set(placingLeft, placingTop, placingLeft + placingSize[0], placingTop + placingSize[1]);
			canvas.drawBitmap(bitmap_placing, null, rect, paint);
		}
		// Hands go last so they overlap the tool and the body; the left rect starts at
		// hand_width_left while the right one ends at hand_width_right.
		rect.set(hand_width_left, hand_height_left, hand_width_left + hand_size, hand_height_left + hand_size);
		canvas.drawBitmap(bitmap_hand, null, rect, paint);
		rect.set(hand_width_right - hand_size, hand_height_right, hand_width_right,
				hand_height_right + hand_size);
		canvas.drawBitmap(bitmap_hand, null, rect, paint);
	}

	public void initCanvas(int max_x, int max_y) {

		this.rotateDegree = defaultToolAngle;
		this.placingSize = new int[2];
		// The start position lies in [500, max_x + 500), and y likewise; placingSize must exist
		// before onDraw shows a placement.
		x = (int) (Math.random() * max_x + 500);
		y = (int) (Math.random() * max_y + 500);
	}

	public void initCharacterView(String name, ProgressBar hp_bar, ProgressBar warmth_bar, ProgressBar hunger_bar) {

		// init character property
		this.characterName = name;
		this.max_hp = 10;
		this.hp = 10;
		this.ap = 1;
		this.warmth = 10;
		this.hunger = 10;
		this.moveSpeed = 4;
		this.tool = ObjectTypes.HAND;
		this.isWalking = false;
		this.isAttacking = false;

		// init progress bar
		hpBar = hp_bar;
		hungerBar = hunger_bar;
		warmthBar = warmth_bar;
		// Bars are in percent, so 100 matches the stat value 10.
		hpBar.setProgress(100);
		hungerBar.setProgress(100);
		warmthBar.setProgress(100);

		backpack = new Backpack();

		// A zero-size placeholder until updateFrame builds the real frame.
		this.frame = new Rect(100, 100, 100, 100);
		this.paint = new Paint();
		this.initBitmaps();
	}

	// getters and setters
	public int getHp() {

		return hp;
	}

	public void setHp(int hp) {

		this.hp = hp;
	}

	public int getAp() {

		return ap;
	}

	public void setAp(int ap) {

		this.ap = ap;
	}

	public float getMoveSpeed() {

		return moveSpeed;
	}

	public void setMoveSpeed(float moveSpeed) {

		this.moveSpeed = moveSpeed;
	}

	public int getWarmth() {

		return warmth;
	}

	public int getHunger() {

		return hunger;
	}

	public void loseHP(int damage) {

		this.hp -= damage;
		hpBar.setProgress(hp * 10);

		if (hp <= 0) {
			// dead
		}
	}

	/**
	 * Adds only if the whole amount fits under max_hp, otherwise leaves hp as it is: with max_hp
	 * 10, hp 9 and amount 2, hp stays 9 rather than rising to 10.
	 */
	public void regenHP(int amount) {

		if (this.hp <= this.max_hp - amount)
			this.hp += amount;
		hpBar.setProgress(hp * 10);
	}

	/**
	 * Once warmth is at or below zero, each call costs 1 hp instead. A drop larger than the
	 * remaining warmth can leave it negative: 1 minus 3 gives -2.
	 */
	public void lostWarmth(int amount) {

		if (warmth > 0)
			warmth -= amount;
		else
			loseHP(1);
		warmthBar.setProgress(warmth * 10);
	}

	public void lostHunger(int amount) {

		if (hunger > 0)
			hunger -= amount;
		else
			loseHP(1);
		hungerBar.setProgress(hunger * 10);
	}

	/**
	 * Unlike regenHP this clamps at 10, so warmth 9 plus 3 gives 10.
	 */
	public void regainWarmth(int amount) {

		if (warmth <= 10 - amount)
			warmth += amount;
		else
			warmth = 10;
		warmthBar.setProgress(warmth * 10);
	}

	public void regainHunger(int amount) {

		if (hunger <= 10 - amount)
			hunger += amount;
		else
			hunger = 10;
		hungerBar.setProgress(hunger * 10);
	}

	public boolean isDead() {

		return this.hp <= 0;
	}

	public boolean isFullHP() {

		return hp == max_hp;
	}

	public void consume() {

	}

	public void select() {

	}

	int tool;

	public int getTool() {

		return this.tool;
	}

	public void setTool(int tool) {

		this.tool = tool;
	}

	public void nullBitmap() {

		bitmap_character = null;
	}

	/**
	 * Runs only once, and width must already be set and the bitmaps loaded. Everything derives
	 * from width alone, with a layout height of 0.8 * width. Example with width 1300: hand_size
	 * 216, maxHeight 650, minHeight 542, avgHeight 596.
	 */
	public void updateFrame() {

		if (!isSizeSet) {
			// set appearence size and location based on width/height of
			// canvas
			double height = width * 0.8;
			double margin = height * ((1 - 0.8) / 2);
			frame_left = width * 4 / 13;
			frame_top = (int) (height * 2 / 7 + margin);
			frame_width = width * 5 / 13;
			frame_height = (int) (height * 3 / 7);
			frame = new Rect(frame_left, frame_top, frame_left + frame_width, frame_top + frame_height);
			maxHeight = width / 2;
			minHeight = maxHeight - width / 12;
			avgHeight = (maxHeight + minHeight) / 2;
			hand_width_left = width * 9 / 14;
			hand_width_right = width * 5 / 14;
			minWidth_right = hand_width_right;
			minWidth_left = hand_width_left;
			hand_size = width / 6;
			maxWidth_right = minWidth_right + hand_size;
			maxWidth_left = minWidth_left + hand_size;
			hand_height_left = avgHeight;
			hand_height_right = hand_height_left;
			maxHeight_right = avgHeight + hand_size;
			tool_width = hand_size * 2;
			tool_height = hand_size * 5 / 4;
			// The hands sweep width/12 px per half cycle in about 72 / moveSpeed frames: width
			// 1300 and moveSpeed 4 give 108 / 18 = 6 px per frame. moveSpeed is read only here, so
			// later setMoveSpeed calls leave animationSpeed unchanged.
			animationSpeed = (int) ((maxHeight - minHeight) / (72 / this.moveSpeed));
			isSizeSet = true;
			// Replaces the loaded bitmaps with scaled copies, and the isSizeSet guard keeps them
			// from being scaled twice.
			bitmap_character = Bitmap.createScaledBitmap(bitmap_character, frame_width, frame_height, true);
			bitmap_hand = Bitmap.createScaledBitmap(bitmap_hand, hand_size, hand_size, true);
		}
	}

	private void initBitmaps() {
		// init character bitmaps

		this.bitmap_character = BitmapFactory.decodeResource(getResources(), R.drawable.character_still);
		this.bitmap_hand = BitmapFactory.decodeResource(getResources(), R.drawable.hand);
	}

	public void resetHandPostion() {

		this.hand_height_left = avgHeight;
		this.hand_height_right = avgHeight;
		this.hand_width_left = minWidth_left;
		this.hand_width_right = minWidth_right;

		if (tool < ObjectTypes.SWORD_WOODEN)
			this.rotateDegree = defaultToolAngle;
		else
			this.rotateDegree = defaultWeaponDegree;
	}

	private void walkingAnimate_hand() {

		if (tool < ObjectTypes.SWORD_WOODEN)
			this.rotateDegree = defaultToolAngle;
		else
			this.rotateDegree = defaultWeaponDegree;

		// The direction flips when the left hand reaches either bound, and the right hand mirrors
		// it. clockwise is shared with the attack animations, which never flip it.
		if (this.hand_height_left >= maxHeight || this.hand_height_left <= minHeight)
			clockwise = !clockwise;
		if (clockwise) {
			this.hand_height_right += animationSpeed;
			this.hand_height_left -= animationSpeed;
		} else {
			this.hand_height_right -= animationSpeed;
			this.hand_height_left += animationSpeed;
		}
	}

	private void attackAnimate_hand() {

		// switchHand picks which hand swings. Steps use integer division: hand_size 216 moves the
		// lead hand 8 px and the other hand 4 px each frame, while a hand_size under 25 moves
		// nothing.
		if (switchHand) {

			if (clockwise) {

				this.hand_height_left += hand_size / 50;
				this.hand_height_right -= hand_size / 25;
				this.hand_width_right -= hand_size / 25;
			} else {

				this.hand_height_left -= hand_size / 50;
				this.hand_height_right += hand_size / 25;
				this.hand_width_right += hand_size / 25;
			}
		} else {

			if (clockwise) {

				this.hand_height_right += hand_size / 50;
				this.hand_height_left -= hand_size / 25;
				this.hand_width_left += hand_size / 25;
			} else {

				this.hand_height_right -= hand_size / 50;
				this.hand_height_left += hand_size / 25;
				this.hand_width_left -= hand_size / 25;
			}
		}

	}

	private void attackAnimate_tool() {

		// Same right-hand swing as attackAnimate_hand, with the tool also turning 2 degrees per
		// frame in the swing's direction.
		if (clockwise) {

			this.hand_height_left += hand_size / 50;
			this.hand_height_right -= hand_size / 25;
			this.hand_width_right -= hand_size / 25;
			this.rotateDegree += 2;
		} else {

			this.hand_height_left -= hand_size / 50;
			this.hand_height_right += hand_size / 25;
			this.hand_width_right += hand_size / 25;
			this.rotateDegree -= 2;
		}
	}

	public int getAttackRange() {

		// Relies on the pickaxe and sword type ids each forming a contiguous numeric range;
		// anything else, including the bare hand, gets 1.
		if (tool >= ObjectTypes.PICKAXE_WOODEN && tool <= ObjectTypes.PICKAXE_DIAMOND)
			return hand_size;
		else if (tool >= ObjectTypes.SWORD_WOODEN && tool <= ObjectTypes.SWORD_DIAMOND)
			return hand_size * 2;
		else
			return 1;
	}

	public int getAttackPoint() {

		// Sword tiers map onto attack 1 to 4.
		if (tool >= ObjectTypes.SWORD_WOODEN && tool <= ObjectTypes.SWORD_DIAMOND)
			return tool - ObjectTypes.SWORD_WOODEN + 1;
		else
			return 1;
	}

	int placingLeft;
	int placingTop;
	int placingSize[];
	int placingItemID = 0;
	boolean isPlacing = false;

	private void getPlacingSize() {

		// Only the campfire sets a size; other ids keep the previous values, which start as 0 by 0
		// from initCanvas.
		switch (this.placingItemID) {

		case ObjectTypes.CAMPFIRE:
			placingSize[0] = frame_width * 9 / 5;
			placingSize[1] = frame_height;
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the highest sword type held; the hand means no sword.
	 */
	public void updateToolOnBack() {

		toolOnBack = ObjectTypes.HAND;
		for (Backpack.Item item : backpack.itemList) {

			if (item.itemType >= ObjectTypes.SWORD_WOODEN && item.itemType <= ObjectTypes.SWORD_DIAMOND) {

				if (item.itemType > toolOnBack)
					toolOnBack = item.itemType;
			}
		}
	}
}
