/*
 * A custom Android View that holds the game world and draws it around the player.
 * initBackgroundView places creeps and then resources at random free map coordinates in
 * totalObjList, and setBitmapSize loads and scales the images and sizes the objects. onDraw draws
 * the objects that are on screen and records them in visionList, which is the only list that
 * playerNextMoveWithCollision scans for blocking, targeting and campfire proximity.
 * updateCreepPosition moves the creeps in creepList, which holds the same Creep instances as
 * totalObjList. Several methods overwrite the shared tempObject field, and setBitmapByType reads
 * it, so that field must be assigned just before each such call.
 */
package selsadex.surviveconquer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.ListIterator;

public class BackgroundView extends View {
	/**
	 * Static, so every instance of this view shares the map bounds, and each call to
	 * initBackgroundView replaces them for all instances.
	 */
	private static int mapMaxX;
	private static int mapMaxY;
	private int player_x;
	private int player_y;
	// bitmaps
	Bitmap treeBitmap;
	Bitmap mountBitmap;
	Bitmap diamondmineBitmap;
	Bitmap goldmineBitmap;
	Bitmap bushes[] = new Bitmap[6];
	Bitmap cowBitmap;
	Bitmap cowHurtBitmap;
	Bitmap horseBitmap;
	Bitmap horseHurtBitmap;
	Bitmap wolfBitmap;
	Bitmap wolfChasingBitmap;
	Bitmap wolfHurtBitmap;

	Bitmap campfireBitmap1;
	Bitmap campfireBitmap2;
	Bitmap bm;
	/**
	 * When this is true, onDraw flips displayAlter on each on-screen campfire and then clears the
	 * flag, so each setting toggles a campfire at most once.
	 */
	boolean shouldAlter = false;
	//
	int treeWidthLarge;
	int treeWidthMed;
	int treeWidthSmall;
	//
	int stoneWidthLarge;
	int stoneWidthMed;
	int stoneWidthSmall;
	//
	int half;
	/**
	 * half and quarter are derived from treeWidthSmall in setBitmapSize and stay 0 until then, so
	 * the margin rectangles in onDraw have no padding before that call.
	 */
	int quarter;
	//
	public int targetId = 0;
	/**
	 * Set by playerNextMoveWithCollision: 0 when the blocking object is below the player in map y,
	 * 2 when it is above, 1 when it is to the right and 3 when it is to the left; onDraw shakes
	 * resource images in this direction.
	 */
	public int targetDir = 0;
	int charAttackRange = 0;
	// limit the area that the worker need to calculate
	private int widthMin, widthMax, lengthMin, lengthMax;
	/**
	 * widthMin, widthMax, lengthMin and lengthMax are the screen's map-coordinate bounds from the
	 * last onDraw; isObjInScreen and invalidateAtPos depend on them being current.
	 */
	private int left, top;
	private int screenWidth;
	private int halfScreenWidth;
	private int screenHeight;
	private int halfScreenHeight;
	private int halfwidth;
	private int shakeSize;
	//
	private int firstCollide;
	//
	private int halfRadius;

	Paint p;
	private Rect rect = new Rect();
	/**
	 * Each Creep in this list is also in totalObjList, so changes to a creep's position are seen
	 * by both drawing and collision.
	 */
	public ArrayList<Creep> creepList;
	public ArrayList<GameObject> totalObjList;
	/**
	 * The objects that the last onDraw found on screen; collision and targeting look only at
	 * these.
	 */
	public ArrayList<GameObject> visionList;
	/**
	 * Rebuilt by each playerNextMoveWithCollision call with the objects under the player's attack
	 * position.
	 */
	public ArrayList<GameObject> targetObjs;

	public ArrayList<GameObject> placingList;
	/**
	 * Ids of objects whose amount still has to grow back; addTargetToRegenList keeps this list
	 * free of duplicates.
	 */
	private ArrayList<Integer> regenObjIDs;
	/**
	 * Shared scratch reference that onDraw, isCoordinateContained, updateBitmapSize, regenResource
	 * and playerNextMoveWithCollision all reassign.
	 */
	GameObject tempObject;

	// helpers for collision detection
	public int[] player_attack_position;
	/**
	 * Trimmed from the lower edge of a resource's collision box, so the player can move closer
	 * from the larger-y side than from the other sides.
	 */
	private int shadowSize;
	//
	boolean isSizeSet;

	// object Amount
	private final int treeAmount = 300;
	private final int stoneAmount = 120;
	private final int goldAmount = 15;
	private final int diamondAmount = 5;
	private final int bushAmount = 15;
	private final int cowAmount = 30;
	private final int horseAmount = 15;
	private final int wolfAmount = 45;
	//
	public boolean isNearCampfire = false;
	public int playerDropHP = 0;
	//
	int objectId = 0;

	public BackgroundView(Context context) {
		super(context);
		init();
	}

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// treeWidthLarge starts at a nonzero value here, so nothing that reads it before
		// setBitmapSize divides or scales by 0.
		totalObjList = new ArrayList<GameObject>();
		visionList = new ArrayList<GameObject>();
		placingList = new ArrayList<GameObject>();
		regenObjIDs = new ArrayList<Integer>();
		creepList = new ArrayList<Creep>();
		targetObjs = new ArrayList<GameObject>();
		p = new Paint();
		isSizeSet = false;
		// ensure its not 0
		treeWidthLarge = 200;
	}

	/**
	 * Must run before any drawing or movement: it fixes the map and screen bounds and fills
	 * totalObjList, and objectId gives ids in creation order, creeps first and resources after
	 * them.
	 */
	public void initBackgroundView(int mapx, int mapy, int screenW,
			int screenH, int chax, int chay) {
		mapMaxX = mapx;
		mapMaxY = mapy;
		screenWidth = screenW;
		halfScreenWidth = screenWidth / 2;
		screenHeight = screenH;
		halfScreenHeight = screenHeight / 2;
		player_x = chax;
		player_y = chay;
		p.setColor(0xff0b5345);

		// init totalobjlist
		int type = 0;
		int quantity = 0;
		for (type = ObjectTypes.COW; type <= ObjectTypes.WOLF; type++) {
			switch (type) {
			case ObjectTypes.COW:
				quantity = cowAmount;
				break;
			case ObjectTypes.HORSE:
				quantity = horseAmount;
				break;
			case ObjectTypes.WOLF:
				quantity = wolfAmount;
				break;
			}
			// Index i decides strength: with quantity 30, quantity / 3 is 10, so i from 0 to 10
			// (11 creeps) get the stronger stats and i from 11 to 29 get the weaker ones. Stronger
			// wolves get level 1 and 20, other types level 2 and 30; weaker wolves get 1 and 10,
			// others 1 and 20.
			for (int i = 0; i < quantity; i++) {
				int[] coors = getRandomCoor();
				int x = coors[0];
				int y = coors[1];
				// the first third of the creeps are the stronger ones
				if (i > (quantity / 3))
					// wolves get 10 regardless
					if (type == ObjectTypes.WOLF)
						addCreep(objectId, type, 1, 10, x, y);
					else
						addCreep(objectId, type, 1, 20, x, y);
				else {
					if (type == ObjectTypes.WOLF)
						addCreep(objectId, type, 1, 20, x, y);
					else
						addCreep(objectId, type, 2, 30, x, y);
				}
				// Incremented once per creep, so every object gets its own id, including the one
				// passed to isCoordinateContained to skip itself.
				objectId++;
			}
		}

		// add resources to list
		int numOfReso = 0;
		// Walks every type from BUSH down to just above EMPTY; a type in that range that is not
		// one of the five listed cases makes the default branch end the process.
		for (type = ObjectTypes.BUSH; type > ObjectTypes.EMPTY; type--) {
			switch (type) {
			case ObjectTypes.TREE:
				numOfReso = treeAmount;
				break;
			case ObjectTypes.STONEMINE:
				numOfReso = stoneAmount;
				break;
			case ObjectTypes.GOLDMINE:
				numOfReso = goldAmount;
				break;
			case ObjectTypes.DIAMONDMINE:
				numOfReso = diamondAmount;
				break;
			case ObjectTypes.BUSH:
				numOfReso = bushAmount;
				break;
			default:
				System.out.println("error with maximum object amount.");
				System.exit(0);
				break;
			}
			// Levels split by thirds: with 300 trees, i below 100 gives level 1, below 200 gives
			// level 2 and the rest level 3. With 5 diamond mines, 5 / 3 is 1 and 10 / 3 is 3, so
			// the levels are 1, 2, 2, 3, 3.
			for (int i = 0; i < numOfReso; i++) {
				int[] coors = getRandomCoor();
				int x = coors[0];
				int y = coors[1];
				// make sure the first 1/3 of the resources are level 1
				if (i < numOfReso / 3)
					addObj(objectId, type, x, y, 1);
				else if (i < numOfReso * 2 / 3)
					addObj(objectId, type, x, y, 2);
				else
					addObj(objectId, type, x, y, 3);
				objectId++;
			}
		}
	}

	// set the screen width and screen length
	// the widthMin and widthMax, LengthMin and lengthMax
	// will be redefined, according to the char position
	@Override
	public void onDraw(Canvas canvas) {
		// The margin rectangles fill the screen area beyond the map edge, plus quarter. For
		// example, with a 1000-pixel screen, player_x 300 and quarter 25, map x 0 falls at screen
		// x 200 and the left rectangle spans 0 to 225.
		super.onDraw(canvas);
		// draw rectangles to cover the sides of the map where there is no
		// background to show
		if (player_x < halfScreenWidth + half) {
			// draw left rectangle
			canvas.drawRect(0, 0, halfScreenWidth - player_x + quarter,
					screenHeight, p);
		}
		if (player_y < halfScreenHeight + quarter) {
			// draw up rectangle
			canvas.drawRect(0, 0, screenWidth, halfScreenHeight - player_y
					+ quarter, p);
		}
		if (mapMaxX - player_x < halfScreenWidth) {
			// draw right rectangle
			canvas.drawRect(screenWidth / 2 + mapMaxX - player_x + quarter, 0,
					screenWidth, screenHeight, p);
		}
		if (mapMaxY - player_y < halfScreenHeight) {
			// draw down rectangle
			canvas.drawRect(0, screenHeight / 2 + mapMaxY - player_y + quarter,
					screenWidth, screenHeight, p);
		}
		// store screen value
		widthMin = player_x - screenWidth / 2;
		widthMax = player_x + screenWidth / 2;
		lengthMin = player_y - screenHeight / 2;
		lengthMax = player_y + screenHeight / 2;
		// draw the object at the screen
		ListIterator<GameObject> itor = totalObjList.listIterator();
		while (itor.hasNext()) {
			tempObject = itor.next();
			int objX = tempObject.getX();
			int objY = tempObject.getY();
			// An object counts as visible while any part of its square, of half-width size / 2,
			// lies within the screen bounds; an object that leaves the screen is dropped from
			// visionList.
			if (isObjInScreen(objX, objY, tempObject.getSize())) {
				if (!visionList.contains(tempObject)) {
					visionList.add(tempObject);
				}
				// object's distance to the screen
				left = tempObject.getX() - widthMin;
				top = tempObject.getY() - lengthMin;
				halfwidth = tempObject.size / 2;
				shakeSize = halfwidth / 10;
				
				// set alter to true or false each time
				if(tempObject.getObjType() == ObjectTypes.CAMPFIRE && shouldAlter){
					// The flip happens before setBitmapByType, so the campfire image chosen below
					// already reflects the new state.
					tempObject.displayAlter = !tempObject.displayAlter;
				}
				setBitmapByType();
				rect.set(left - halfwidth, top - halfwidth, left + halfwidth,
						top + halfwidth);

				// draw creep bitmap
				if (tempObject.getObjType() >= ObjectTypes.COW && tempObject.getObjType() <= ObjectTypes.WOLF) {
					changeCreepBitmapByDisplayAlter(tempObject.objType, tempObject.displayAlter);			
					canvas.save();
					canvas.rotate(((Creep) tempObject).angle, left, top);
					canvas.drawBitmap(bm, null, rect, null);
					canvas.restore();
				} else
					// draw resource bitmap
				if (tempObject.getObjType() <= ObjectTypes.BUSH && tempObject.displayAlter) {
					// 0 for character is going up, 1 for right, 2 for down, 3 for left
					if (targetDir == 0) {
						// Only resources with displayAlter set are shaken, by a tenth of their
						// half-width; for a 200-pixel tree that is 10 pixels in the direction
						// given by targetDir.
						rect.offset(0, shakeSize);
					} else if (targetDir == 1) {
						rect.offset(shakeSize, 0);
					} else if (targetDir == 2) {
						rect.offset(0, -shakeSize);
					} else {
						rect.offset(-shakeSize, 0);
					}

					canvas.drawBitmap(bm, null, rect, null);
				} else {
					canvas.drawBitmap(bm, null, rect, null);
				}
			} else {
				if (visionList.contains(tempObject))
					visionList.remove(tempObject);
			}
		}
		// Clearing the flag here means a single request toggles the campfires in one frame only.
		shouldAlter = false;

	}

	public int getxChar() {
		return player_x;
	}

	public void setxChar(int xChar) {
		player_x = xChar;
	}

	public int getyChar() {
		return player_y;
	}

	/**
	 * Each creep alternates between two calls. With readyToMove set it picks a behavior; otherwise
	 * it takes one step and its behavior goes back to STALL. playerDropHP is the total wolf damage for
	 * this call only.
	 */
	public void updateCreepPosition() {
		// update the creep's coordinate, according to its distance to the character
		playerDropHP = 0;
		// The total wolf damage is reset first, so the caller must read it after each call and
		// before the next one.
		ListIterator<Creep> itor = creepList.listIterator();
		while (itor.hasNext()) {
			Creep tempCreep = itor.next();
			// ready to move?
			if (tempCreep.readyToMove) {
				// if the creep is within 2 times of the size of the creep, its status will
				// switch to
				// chasing or escaping
				// if it's wolf, then it will attack if it's really close to character
				halfRadius = tempCreep.size * 2;
				if ((player_x > tempCreep.getX() - halfRadius && player_x < tempCreep
						.getX() + halfRadius)
						&& (player_y > tempCreep.getY() - halfRadius && player_y < tempCreep
								.getY() + halfRadius)) {
					if (tempCreep.objType == ObjectTypes.WOLF) {
						if (tempCreep.readyToAttack
								&& player_x > tempCreep.getX() - halfRadius / 4
								&& player_x < tempCreep.getX() + halfRadius / 4
								&& player_y > tempCreep.getY() - halfRadius / 4
								&& player_y < tempCreep.getY() + halfRadius / 4) {
							// Damage adds up over all wolves in range. readyToAttack stays false
							// until the Runnable posted to the creep's handler runs after
							// getAttackCoolDown milliseconds.
							playerDropHP += tempCreep.getAttackPoint();
							tempCreep.readyToAttack = false;
							// callback time and the readytoattack may not be able to occur
							// really in sync
							tempCreep.handler.postDelayed(tempCreep.attackCoolDown(),
									tempCreep.getAttackCoolDown());
						}
						tempCreep.startChasing();
					} else
						tempCreep.startEscaping();
				}
				// if not
				else {
					// Outside the trigger box, a creep that was chasing or escaping is handed to
					// endEscaping, and the behavior that results decides what creepStartAction
					// does next.
					if (tempCreep.behavior == Creep.ESCAPING || tempCreep.behavior == Creep.CHASING) {
						tempCreep.endEscaping();
					}
				}

				// creepStartAction clears readyToMove, so the next call takes the step branch
				// below for this creep.
				creepStartAction(tempCreep); // has set the move to false, the new behavior will get
												// assigned to it

			} else {
				// make the creep move
				if (tempCreep.behavior != Creep.STALL) {
					// calculate its new position
					int[] newCoors = calcNextByAngleNLength(tempCreep.angle,
							tempCreep.moveSpeed);
					// Only non-STALL creeps step. A STALL creep is left with readyToMove false,
					// and nothing in this method sets that flag back to true.
					int objId = tempCreep.objID;
					int x = newCoors[0] + tempCreep.x;
					int y = newCoors[1] + tempCreep.y;
					// a negative player x skips the check against the character
					int playerX = -1;
					// With a negative playerX, isCoordinateContained also measures against each
					// object's own size instead of the fixed 300-pixel box used during placement.
					int playerY = 0;
					// A blocked creep keeps its position and gets a new random angle. Its behavior
					// is reset to STALL whether it moved or not.
					if (isCoordinateContained(objId, x, y, playerX, playerY)) {
						tempCreep.setRandomAngle();
						if (tempCreep.behavior == Creep.ESCAPING || tempCreep.behavior == Creep.CHASING)
							tempCreep.escapeInterupted = true;// only effective for escaping creeps
					} else {
						tempCreep.x += newCoors[0];
						tempCreep.y += newCoors[1];

					}
					tempCreep.readyToMove = false;
					tempCreep.behavior = Creep.STALL;
				}
			}
		}

	}

	public void setyChar(int yChar) {
		player_y = yChar;
	}

	/**
	 * Returns true when the point is strictly inside the player box (only when playerX is above
	 * 0), lies outside 0..mapMaxX or 0..mapMaxY, or is strictly inside the box of any object other
	 * than objId whose type is below COW and is not CAMPFIRE. Creeps and campfires never block.
	 * With mapMaxY 6000, the player box reaches 100 pixels each way.
	 */
	public boolean isCoordinateContained(int objId, int x, int y,
			int playerX, int playerY) {
		boolean isContain = false;
		int offset = mapMaxY / 60;
		// check if the position of the character overlaps the new coordinate
		if ((playerX > 0)
				&& ((playerX + offset > x) && (playerX - offset < x))
				&& ((playerY + offset > y) && (playerY - offset < y)))
			isContain = true;
		// still have to check the array because of negative numbers
		else if (!(x < 0 || x > mapMaxX) && !(y < 0 || y > mapMaxY)) {
			// A playerX of exactly 0 skips the player check above but still uses the 300-pixel box
			// below.
			ListIterator<GameObject> iter = totalObjList.listIterator();
			while (iter.hasNext()) {
				tempObject = iter.next();
				// creeps can overlap?!
				if ((tempObject.getObjType() != ObjectTypes.CAMPFIRE)
						&& (tempObject.getObjType() < ObjectTypes.COW)
						&& tempObject.objID != objId) {
					// use old collision detection
					int diff = 300; 
					// A negative playerX marks a creep move: a tree of size 200 then blocks points
					// within 100 pixels of its center on both axes, instead of the 150 used during
					// placement.
					if(playerX < 0)
							diff = tempObject.size;
					if ((tempObject.getX() + diff / 2 > x)
							&& (tempObject.getX() - diff / 2 < x)
							&& (tempObject.getY() + diff / 2 > y)
							&& (tempObject.getY() - diff / 2 < y)) {
						isContain = true;
						break;
					}
				}
			}
		} else
			isContain = true;
		return isContain;
	}

	// type are not 0 anymore
	public void addObj(int objId, int type, int xcoord, int ycoord, int level) {
		// Types below BUSH get 5 * level + 5 (10, 15 or 20) as their fourth constructor argument;
		// bushes get 3 at level 1 and 5 otherwise; any type above BUSH is not added.
		if (type < ObjectTypes.BUSH) {
			totalObjList.add(new GameObject(objId, type, level, 5 * level + 5, 0,
					xcoord, ycoord));
			return;
		} else if (type == ObjectTypes.BUSH) {
			if (level == 1)
				totalObjList.add(new GameObject(objId, type, level, 3, 0, xcoord,
						ycoord));
			else
				totalObjList.add(new GameObject(objId, type, level, 5, 0, xcoord,
						ycoord));
			return;
		}
	}

	public void setBitmapSize(int width, int height) {
		// Runs its body only once, on the first call with a nonzero width. For width 100 and
		// height 80: medium 100, small 80, large 120, stone large 125, half 40, quarter 20 and
		// campfire 150.
		if (!isSizeSet && width != 0) {
			treeWidthMed = Math.max(width, height);
			treeWidthSmall = treeWidthMed * 4 / 5;
			treeWidthLarge = treeWidthMed * 6 / 5;
			// stone sizes are 0.8, 1 and 1.25 of widthMed
			stoneWidthLarge = treeWidthMed * 5 / 4;
			stoneWidthMed = treeWidthMed;
			stoneWidthSmall = treeWidthMed * 4 / 5;
			//
			isSizeSet = true;
			half = treeWidthSmall / 2;
			quarter = half / 2;

			// Sizes are applied to the objects already in totalObjList before the slow image
			// decoding; objects added later get no size from here.
			updateBitmapSize();
			treeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.tree1);
			treeBitmap = Bitmap.createScaledBitmap(treeBitmap, treeWidthLarge,
					treeWidthLarge, true);
			mountBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.stone);
			mountBitmap = Bitmap.createScaledBitmap(mountBitmap, stoneWidthLarge,
					stoneWidthLarge, true);
			goldmineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.goldmine);
			goldmineBitmap = Bitmap.createScaledBitmap(goldmineBitmap,
					stoneWidthLarge, stoneWidthLarge, true);
			diamondmineBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.diamondmine);
			diamondmineBitmap = Bitmap.createScaledBitmap(diamondmineBitmap,
					stoneWidthLarge, stoneWidthLarge, true);
			//
			bushes[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bush);
			bushes[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bush_1);
			bushes[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bush_2);
			bushes[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bush_3);
			bushes[4] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bush_4);
			bushes[5] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bush_5);
			for (int i = 0; i < bushes.length; i++) {
				bushes[i] = Bitmap.createScaledBitmap(bushes[i], treeWidthLarge,
						treeWidthLarge, true);
			}
			cowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.cow);
			cowBitmap = Bitmap.createScaledBitmap(cowBitmap, treeWidthMed,
					treeWidthMed, true);
			cowHurtBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.cow_hurt);
			cowHurtBitmap = Bitmap.createScaledBitmap(cowHurtBitmap, treeWidthMed,
					treeWidthMed, true);
			horseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.horse);
			horseBitmap = Bitmap.createScaledBitmap(horseBitmap, treeWidthMed,
					treeWidthMed, true);
			horseHurtBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.horse_hurt);
			horseHurtBitmap = Bitmap.createScaledBitmap(horseHurtBitmap, treeWidthMed,
					treeWidthMed, true);
			wolfBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf);
			wolfBitmap = Bitmap.createScaledBitmap(wolfBitmap, treeWidthMed,
					treeWidthMed, true);
			wolfHurtBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_hurt);
			wolfHurtBitmap = Bitmap.createScaledBitmap(wolfHurtBitmap, treeWidthMed,
					treeWidthMed, true);
			wolfChasingBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_chasing);
			wolfChasingBitmap = Bitmap.createScaledBitmap(wolfChasingBitmap,
					treeWidthMed, treeWidthMed, true);

			// Campfire images are one and a half times the medium width and do not depend on the
			// object's level.
			int campWidth = treeWidthMed * 3 / 2;
			campfireBitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.campfire1);
			campfireBitmap1 = Bitmap.createScaledBitmap(campfireBitmap1, campWidth,
					campWidth, true);
			campfireBitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.campfire2);
			campfireBitmap2 = Bitmap.createScaledBitmap(campfireBitmap2, campWidth,
					campWidth, true);
		}
	}

	private void updateBitmapSize() {
		// Gives each object in totalObjList its on-screen size from its type and level, using the
		// widths that setBitmapSize has just computed.
		ListIterator<GameObject> itor = totalObjList.listIterator();
		int size;
		while (itor.hasNext()) {
			tempObject = itor.next();
			int level = tempObject.getLevel();
			// corresponding to objtype
			switch (tempObject.getObjType()) {
			case ObjectTypes.TREE:
				if (level == 1)
					size = treeWidthSmall;
				else if (level == 2)
					size = treeWidthMed;
				else
					size = treeWidthLarge;
				break;
			case ObjectTypes.STONEMINE:
			case ObjectTypes.GOLDMINE:
			case ObjectTypes.DIAMONDMINE:
				if (level == 1)
					size = stoneWidthSmall;
				else if (level == 2)
					size = stoneWidthMed;
				else
					size = stoneWidthLarge;
				break;
			case ObjectTypes.BUSH:
				if (level == 1)
					size = treeWidthMed;
				else
					size = treeWidthMed; // for now no need for high level bushes (?)
				break;
			case ObjectTypes.COW:
			case ObjectTypes.HORSE:
			case ObjectTypes.WOLF:
				// In the example above, small is 80, so level 1 creeps get 48 and higher levels
				// 64.
				if (level == 1)
					size = treeWidthSmall * 3 / 5;
				else
					size = treeWidthSmall * 4 / 5;
				break;
			default:
				// Types not listed, such as the campfire, get size 1000.
				size = 1000;
			}
			tempObject.setSize(size);
		}
	}

	// return the next step of the character, in case collide
	// firstCollide means: 0 for no collide, 1 for collide when moving on y, 2 for
	// collide when moving on x
	public int[] playerNextMoveWithCollision(int newX, int newY) {
		// newX and newY are the intended step. The result keeps both parts when nothing blocks,
		// zeroes the blocked part when one axis is blocked, and returns {0, 0} when one object
		// blocks y and another blocks x.
		int[] newCoordinate = new int[2];
		firstCollide = 0;
		isNearCampfire = false;
		targetObjs.clear();
		ListIterator<GameObject> iter = visionList.listIterator();
		while (iter.hasNext()) {
			tempObject = iter.next();
			// check campfire
			// check if the player's weapon is hitting any of the objects

			halfRadius = tempObject.getSize() * 9 / 20;
			shadowSize = halfRadius / 8;
			if (tempObject.getObjType() == ObjectTypes.BUSH) {
				shadowSize = halfRadius / 5;
			}
			// Campfires only set isNearCampfire and never block or become targets.
			if (tempObject.objType == ObjectTypes.CAMPFIRE) {
				if ((player_x > tempObject.getX() - halfRadius && player_x < tempObject
						.getX() + halfRadius)
						&& (player_y > tempObject.getY() - halfRadius && player_y < tempObject
								.getY() + halfRadius)) {
					isNearCampfire = true;
				}
				continue;
			} else if (tempObject.objType >= ObjectTypes.COW && tempObject.objType <= ObjectTypes.WOLF) {
				// player_attack_position must be set before this runs, since both creep and
				// resource checks read it; creeps never block the player and are only gathered as
				// targets.
				if ((player_attack_position[0] > tempObject.getX() - halfRadius && player_attack_position[0] < tempObject
						.getX() + halfRadius)
						&& (player_attack_position[1] > tempObject.getY() - halfRadius && player_attack_position[1] < tempObject
								.getY() + halfRadius)) {
					targetObjs.add(tempObject);
				} else if (targetObjs.contains(tempObject)) {
					targetObjs.remove(tempObject);
				}
				continue;
			} else {
				
				// The attack point is shifted by newY but not by newX, so a resource becomes the
				// target in the row the player is moving into; targetId keeps the last one
				// matched.
				if ((player_attack_position[0] > tempObject.getX() - halfRadius
						&& player_attack_position[0] < tempObject.getX()
								+ halfRadius)
						&& (player_attack_position[1] + newY > tempObject.getY()
								- halfRadius && player_attack_position[1]
								+ newY < tempObject.getY() + halfRadius
								- shadowSize)) {
					targetObjs.add(tempObject);
					targetId = tempObject.getObjID();
					
				}
				// The y step is checked first, and the x step is checked only if the y step does
				// not collide with this object. For example, with a size-200 object at (1000,
				// 1000), the player at (950, 905) and newY 10 gives 915, inside 910 to 1079, so
				// the y move is blocked.
				if (((player_x > tempObject.getX() - halfRadius && player_x < tempObject.getX()
						+ halfRadius))
						&& (player_y + newY > tempObject.getY() - halfRadius
								&& player_y + newY < tempObject.getY()
										+ halfRadius - shadowSize)) {
					if (player_y < tempObject.getY())
						targetDir = 0;
					else
						targetDir = 2;
					// If an earlier object blocked x and this one blocks y, both axes are blocked
					// and the move is cancelled at once.
					if (firstCollide == 0)
						firstCollide = 1;
					else if (firstCollide == 2) {
						newCoordinate[0] = 0;
						newCoordinate[1] = 0;
						return newCoordinate;
					}

				} else if (((player_y > tempObject.getY() - halfRadius && player_y < tempObject
						.getY() + halfRadius - shadowSize))
						&& (player_x + newX > tempObject.getX() - halfRadius && player_x
								+ newX < tempObject.getX() + halfRadius)) {
					if (player_x < tempObject.getX())
						targetDir = 1;
					else
						targetDir = 3;
					if (firstCollide == 0)
						firstCollide = 2;
					else if (firstCollide == 1) {
						newCoordinate[0] = 0;
						newCoordinate[1] = 0;
						return newCoordinate;
					}
				}
			}
		}
		// assemble the coordinate

		if (firstCollide == 1) {
			// A blocked y axis still allows the x part of the step, and a blocked x axis still
			// allows the y part, so the player slides along the obstacle.
			newCoordinate[0] = newX;
			newCoordinate[1] = 0;
		} else if (firstCollide == 2) {
			newCoordinate[0] = 0;
			newCoordinate[1] = newY;
		} else {
			newCoordinate[0] = newX;
			newCoordinate[1] = newY;
		}
		return newCoordinate;
	}

	/**
	 * Turns an angle in degrees and a length into an x/y step, rounded: 0 steps +y, 90 steps -x,
	 * 180 steps -y and 270 steps +x. For angle 45 and length 10 it gives (-7, 7). Adding 360 once
	 * maps angles from -360 up to 0 into range.
	 */
	public int[] calcNextByAngleNLength(double angle, float length) {
		int newX, newY;
		int[] newCoors = new int[2];
		// make negative angles positive
		if (angle < 0)
			angle += 360;
		if (angle < 90) {
			newX = -(int) Math.round(length * Math.cos(Math.toRadians(90 - angle)));
			newY = (int) Math.round(length * Math.sin(Math.toRadians(90 - angle)));
		} else if (angle < 180) {
			newX = -(int) Math.round(length * Math.cos(Math.toRadians(angle - 90)));
			newY = -(int) Math.round(length * Math.sin(Math.toRadians(angle - 90)));
		} else if (angle < 270) {
			newX = (int) Math.round(length * Math.cos(Math.toRadians(270 - angle)));
			newY = -(int) Math.round(length * Math.sin(Math.toRadians(270 - angle)));
		} else {
			newX = (int) Math.round(length * Math.cos(Math.toRadians(angle - 270)));
			newY = (int) Math.round(length * Math.sin(Math.toRadians(angle - 270)));
		}
		newCoors[0] = newX;
		newCoors[1] = newY;
		return newCoors;
	}

	public void addTargetToRegenList() {

		// An id of 0 is ignored, and an id already in the list is not added again.
		if (targetId != 0) {
			if (!regenObjIDs.contains(targetId))
				regenObjIDs.add(targetId);
		}
	}

	public void regenResource() {
		ListIterator<GameObject> iter = totalObjList.listIterator();
		while (iter.hasNext()) {
			tempObject = iter.next();
			// Each call raises the amount of every listed object by one; an id leaves the list
			// once the amount reaches getMaxAmount.
			for (int i = 0; i < regenObjIDs.size(); i++) {
				if (tempObject.getObjID() == regenObjIDs.get(i)
						.intValue()) {
					int amount = tempObject.getAmount();
					amount++;
					tempObject.setAmount(amount);
					if (amount >= tempObject.getMaxAmount()) {
						// Removal is by index, which shifts the later ids down; since ids are
						// unique, no other match for this object is missed.
						regenObjIDs.remove(i);
					}
					// A bush's image depends on its amount, so the area it covers is redrawn after
					// each change.
					if (tempObject.getObjType() == ObjectTypes.BUSH) {
						invalidateAtPos(tempObject.getX(), tempObject.getY(),
								tempObject.size);
					}
				}
			}
		}
	}

	public void addCreep(int objId, int type, int level, int maxAmount,
			int x, int y) {
		// The creep goes into both lists, so it is drawn and collided through totalObjList and
		// moved through creepList.
		Creep creep = new Creep();
		creep.initCreep(objId, type, level, maxAmount, x, y);
		// the size that updateBitmapSize gives creeps, for those that respawn after it ran
		creep.setSize(level == 1 ? treeWidthSmall * 3 / 5 : treeWidthSmall * 4 / 5);
		totalObjList.add(creep);
		// also add a list to the creep for the ease to check them
		creepList.add(creep);
	}

	public void nullBitmaps() {
		// After this, drawing a bush would index a null array, and the other resource types would
		// draw with a null image, so onDraw should not reach resources until setBitmapSize has
		// loaded the images again.
		diamondmineBitmap = null;
		goldmineBitmap = null;
		bushes = null;
		treeBitmap = null;
		mountBitmap = null;
	}

	public void nightTime() {
	}

	public void dayTime() {
		// Only the paint p gets this filter; it brightens the margin rectangles, because all
		// bitmaps are drawn with a null paint.
		ColorFilter filter2 = new LightingColorFilter(0xFFFFFFFF, 0x222222);
		p.setColorFilter(filter2);
	}

	private void setBitmapByType() {
		// Reads the shared tempObject, so the caller must assign it first. A bush picks its image
		// by current amount, which must stay between 0 and 5 for the six images.
		switch (tempObject.getObjType()) {
		case ObjectTypes.TREE:
			bm = treeBitmap;
			break;
		case ObjectTypes.STONEMINE:
			bm = mountBitmap;
			break;
		case ObjectTypes.GOLDMINE:
			bm = goldmineBitmap;
			break;
		case ObjectTypes.DIAMONDMINE:
			bm = diamondmineBitmap;
			break;
		case ObjectTypes.BUSH:
			bm = bushes[tempObject.getAmount()];
			break;
		case ObjectTypes.CAMPFIRE:
			if(tempObject.displayAlter)
				bm = campfireBitmap2;
			else
				bm = campfireBitmap1;
			
			break;
		case ObjectTypes.COW:
			bm = cowBitmap;
			break;
		case ObjectTypes.HORSE:
			bm = horseBitmap;
			break;
		case ObjectTypes.WOLF:
			if (((Creep) tempObject).behavior == Creep.CHASING)
				bm = wolfChasingBitmap;
			else
				bm = wolfBitmap;
			break;
		default:
			bm = null;
			break;
		}
	}

	public void invalidateAtPos(int x, int y, int width) {
		// x and y are map coordinates; the view's are relative to the screen's corner
		x -= widthMin;
		// Uses the bounds from the last onDraw to turn the map point into view coordinates, then
		// marks a square of the given width around it for redraw.
		y -= lengthMin;
		invalidate(x - width / 2, y - width / 2, x + width / 2, y + width / 2);
	}

	public boolean isObjInScreen(int x, int y, int size) {
		// The bounds are strict and widened by half the size: with widthMin 0 and size 100, x must
		// be above -50.
		if (x > widthMin - size / 2 && x < widthMax + size / 2
				&& y > lengthMin - size / 2 && y < lengthMax + size / 2)
			return true;
		else
			return false;
	}

	public void creepStartAction(Creep creep) {
		// For STALL or MOVING: 30% stall, 10% stall with a new angle, 50% move on the current
		// angle and 10% move on a new angle.
		if(creep.behavior == Creep.STALL || creep.behavior == Creep.MOVING){	
			double random = Math.random();
			if (random < 0.3)
				creep.behavior = Creep.STALL;
			else if (random < 0.4) {
				creep.behavior = Creep.STALL;
				creep.setRandomAngle();
			}
			else if (random < 0.9)
				creep.behavior = Creep.MOVING;
			else {
				creep.setRandomAngle();
				creep.behavior = Creep.MOVING;
			}
		}
		else if (creep.behavior == Creep.CHASING) {
			// After a blocked step, the random angle given at that moment is kept for one turn
			// instead of being pointed back at the player, and then the flag is cleared.
			if(!creep.escapeInterupted){
				// A chasing creep heads toward the player. A creep 100 pixels straight below the player
				// gets atan2(0, 100) = 0, so its angle is 180 and it steps -y.
				int angle = (int) -Math.toDegrees(Math.atan2(creep.x
						- getxChar(), creep.y - getyChar()))
						+ 180;
				// The cast drops the fraction of the angle in degrees.
				creep.angle = angle;
			}
			else creep.escapeInterupted = false;
		} else if (creep.behavior == Creep.ESCAPING) {
			if(!creep.escapeInterupted){
				// An escaping creep uses the same angle without the 180 offset, so it points away from
				// the player.
				int angle = (int) -Math.toDegrees(Math.atan2(creep.x
						- getxChar(), creep.y - getyChar()));
				creep.angle = angle;
			}
			else creep.escapeInterupted = false;
		}
		creep.readyToMove = false;
	}

	public int[] getRandomCoor() {
		// Retries random points until isCoordinateContained rejects none of them, and loops
		// without end if the map has no free spot left.
		int[] coors = new int[2];
		int objId = -1;// assign it to not exist
		// The upper range is cut by mapMaxY / 120 on both axes: a 6000-by-6000 map gives points
		// from 0 up to 5949.
		int offset = mapMaxY / 120;
		coors[0] = (int) (Math.random() * (mapMaxX - offset));
		coors[1] = (int) (Math.random() * (mapMaxY - offset));
		// Passing the player's position keeps the spawn out of the player box while player_x is
		// above 0, and the id -1 means no object is excused from the overlap check.
		while (isCoordinateContained(objId, coors[0], coors[1], player_x,
				player_y)) {
			coors[0] = (int) (Math.random() * (mapMaxX - offset));
			coors[1] = (int) (Math.random() * (mapMaxY - offset));
		}
		return coors;
	}

	private void changeCreepBitmapByDisplayAlter(int type, boolean isAlter) {
		// Only replaces bm when isAlter is set; otherwise the image chosen by setBitmapByType
		// stays.
		switch (type) {
		case ObjectTypes.COW:
			if (isAlter)
				bm = cowHurtBitmap;
			break;
		case ObjectTypes.HORSE:
			if (isAlter)
				bm = horseHurtBitmap;
			break;
		case ObjectTypes.WOLF:
			if (isAlter)
				bm = wolfHurtBitmap;
			break;
		}
	}
}
