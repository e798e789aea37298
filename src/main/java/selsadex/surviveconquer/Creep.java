package selsadex.surviveconquer;

import android.os.Handler;

public class Creep extends GameObject {

	public static final int STALL = 0; // just roaming
	public static final int MOVING = 1; // normal moving
	public static final int CHASING = 2; // chasing player
	public static final int ESCAPING = 3; // escaping from player

	int nextX, nextY, targetX, targetY;
	int angle;
	int behavior;
	int moveSpeed;
	public static final int sprintRatio = 2; // how fast will this guy run, 1 is
												// equal to normal, 2 would be
												// twice as fast
	boolean isPlayerNear; // if player has stepped into this creep's detection
							// range
	boolean startMoving;
	boolean isAttacked;
	boolean readyToAttack = true;
	boolean readyToMove;
	int attackPoint;

	public static final int cowMoveSpeed = 30;
	public static final int wolfMoveSpeed = 50;
	public static final int horseMoveSpeed = 50;
	/**
	 * Created with the instance, so a Creep must be built on a thread with a Looper.
	 */
	Handler handler = new Handler();
	Runnable roaming;

	/**
	 * Starts standing still at normal speed; roaming ticks begin after 500 ms.
	 */
	public void initCreep(int objID, int objType, int lvl, int max, int x, int y) {

		this.objID = objID;
		this.objType = objType;
		this.level = lvl;
		this.maxAmount = max;
		this.amount = max;
		this.nextX = x;
		this.x = x;
		this.nextY = y;
		this.y = y;
		this.setRandomAngle();
		this.startMoving = false;
		this.setMoveSpeed(false);
		this.behavior = STALL;
		stopRoaming();
		roaming = startRoaming();
		handler.postDelayed(roaming, 500);
	}

	/**
	 * Ends the roaming ticks, for a creep that is killed or left behind with its world.
	 */
	public void stopRoaming() {

		handler.removeCallbacks(roaming);
	}

	public void setPositionAndSize(int x, int y) {

	}

	public void setRandomAngle() {

		angle = (int) (Math.random() * 360);
	}

	public Runnable startRoaming() {

		return new Runnable() {

			// Reposts itself every 500 ms until stopRoaming, raising readyToMove on each tick.
			public void run() {

				readyToMove = true;
				handler.postDelayed(this, 500);
			}
		};
	}

	boolean escapeInterupted = false;
	/**
	 * One-shot: it only raises readyToAttack, and the caller picks the delay.
	 */
	public Runnable attackCoolDown() {

		return new Runnable() {

			public void run() {

				readyToAttack = true;
			}
		};
	}

	public void startEscaping() {

		behavior = ESCAPING;
		this.setMoveSpeed(true);
	}

	public void endEscaping() {

		behavior = MOVING;
		this.setMoveSpeed(false);
	}

	public void startChasing() {

		behavior = CHASING;
		this.setMoveSpeed(true);
	}

	/**
	 * A sprint doubles speed, e.g. a wolf goes from 50 to 100. Unlisted types keep their previous
	 * moveSpeed.
	 */
	public void setMoveSpeed(boolean isSprint) {

		int multiplier = 1;
		if (isSprint)
			multiplier *= sprintRatio;

		switch (this.objType) {

		case ObjectTypes.COW:
			moveSpeed = cowMoveSpeed * multiplier;
			break;
		case ObjectTypes.HORSE:
			moveSpeed = horseMoveSpeed * multiplier;
			break;
		case ObjectTypes.WOLF:
			moveSpeed = wolfMoveSpeed * multiplier;
			break;
		}
	}

	/**
	 * Only wolves deal damage, equal to their level; all other types return 0.
	 */
	public int getAttackPoint() {

		switch (this.objType) {

		case ObjectTypes.WOLF:
			return this.level;
		}

		return 0;
	}

	public int getAttackCoolDown() {

		switch (this.objType) {

		case ObjectTypes.WOLF:
			return 2000;
		}
		return 0;
	}
}
