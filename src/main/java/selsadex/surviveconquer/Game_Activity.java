/*
 * Runs one game session: it sets up the character, world and on-screen controls, then drives play
 * from one repeating day timer. Each tick of that timer advances hunger, warmth, health and
 * resource regrowth, moves creeps, applies creep damage and, when a server number was passed in,
 * writes the player's position to a Firebase database. Joystick touches set a shared direction
 * angle. A self-reposting movement runnable uses that angle to step the world position through
 * backgroundView's collision check. The action button either places a campfire or starts a
 * repeating attack timer that harvests targets into the backpack, and the slot, craft and map
 * buttons read and update the same characterView and backgroundView state.
 */
package selsadex.surviveconquer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Owns every view, timer and handler of the session. All of them run on the main thread, so the
 * shared counters and flags below need no locking.
 */
public class Game_Activity extends AppCompatActivity {

    //TODO: draw different size of tree (different level)
    static int mapMaxX = 28000;
    /**
     * World size in map units for both mapMaxX and mapMaxY. These values size the character
     * canvas, the background and the minimap, and they bound movement in moveBackground.
     */
    static int mapMaxY = 19000;
    /**
     * These durations are in milliseconds. Each is compared with a tracker that grows by
     * dayCountdownInterval on every day-timer tick. Hunger drops after 434 ticks, because 434 × 30
     * = 13020 is the first total above 13000.
     */
    static int hungerDecreaseTime = 13000;
    static int warmthDecreaseTime = 24000;
    static int healthRegenTime = 25000;
    static int resourceRegenTime = 20000;
    /**
     * One run of dayCountDown lasts 150 s and flips between day and night. A full day plus night
     * therefore takes 300 s.
     */
    static int dayTime = 150000;   //duration of day
    /**
     * Tick interval of dayCountDown. Every periodic tracker advances by this amount per tick, and
     * a walking player's move runnable is re-posted on each tick.
     */
    static int dayCountdownInterval = 30;
    /**
     * Length of one attack swing. The attack timer ticks every 600 / 50 = 12 ms, and targets shake
     * only while more than 600 × 35 / 50 = 420 ms remain, which is the first 180 ms of the swing.
     */
    static int actionCoolDownInMilli = 600;
    /**
     * While the player stays near a campfire, warmthRegenCountDown adds one warmth point per 5 s.
     */
    static int warmthIncreaseTime = 5000;


    /**
     * Shared warning line. displayWarningWithString and the campfire placement code reset its
     * alpha and replay fadeoutWarning on it.
     */
    TextView warningLabel;
    AlphaAnimation fadeoutWarning;
    TextView labelNickname;
    String nickname;
    ImageButton actionBtn;
    FrameLayout joysticklayout, actionBtnlayout, mapLayout, craftLayout;
    LinearLayout itemListlayout, statuslayout;
    GridLayout craftGridLayout;
    /**
     * Parallel to backpack.itemList by index. Button i and label i show item i, and slots past the
     * list's size are drawn as empty.
     */
    ArrayList<ImageButton> itemBtnList;
    ArrayList<TextView> itemLabelList;
    RelativeLayout gameLayout, loadingLayout;

    // Joystick radius
    int radius_joysk_ball;
    // Joystick base center
    int x_joysk_base_center;
    int y_joysk_base_center;
    /**
     * Set by the first joystick touch so that the ball's resting position is recorded only once.
     * Every later release returns the ball to that same spot.
     */
    boolean isCenterSet;

    /**
     * Last touch point in joystick-layout coordinates. The touch listener writes it, and
     * calculateDegreeRunnable reads it.
     */
    int joyball_X;
    int joyball_Y;
    /**
     * These runnables are kept as single instances. calDegreeRun and the two walking runnables are
     * called directly. move is posted to moveHandler, which lets removeCallbacks find the pending
     * copy.
     */
    calculateDegreeRunnable calDegreeRun;

    ImageView joystickBall;
    WalkingAnimateStartRunnable joystickBallMove;
    WalkingAnimateStopRunnable joystickBallStop;
    moveBackground move;
    /**
     * dayCountDown is the main game loop. attackCountDown times one swing and restarts itself
     * while the button is held. warmthRegenCountDown grants one warmth point per run near a fire.
     */
    CountDownTimer dayCountDown, attackCountDown, warmthRegenCountDown;
    AnimationDrawable attackAnimate;
    AnimationDrawable characterAnimate;

    CharacterView characterView;
    BackgroundView backgroundView;
    MapView mapView;
    ImageButton mapButton, craftButton;
    ProgressBar craftCoolDownBar;
    ProgressBarAnimation progressBarAnimation;
    /**
     * Each handler is created on the main thread, so posted work runs there too. onDestroy clears
     * the pending work of the move, placing and craft handlers.
     */
    Handler moveHandler, attackHandler, placingHandler, craftHandler;

    GridLayout.LayoutParams grid_para;

    /**
     * Facing angle in degrees, shared by movement, the attack point and campfire placement. It
     * starts at 270, which is the value the joystick gives for a push straight right.
     */
    double angle;
    /**
     * Scratch values for moveBackground. They hold the step vector, the tentative position and the
     * step after collision.
     */
    int deltaX, deltaY, xMove, yMove, newX, newY, dayNum;
    /**
     * Receives the two-element offsets returned by calcNextByAngleNLength for placement and
     * movement.
     */
    int[] coor;
    /**
     * Milliseconds counted since each periodic event last fired. An event resets its tracker to 0
     * when it fires.
     */
    int hungerTracker = 0;
    int warmthTracker = 0;
    int regenTracker = 0;
    int resourceTracker = 0;
    /**
     * Once this passes 600 ms (30 × 20), it sets backgroundView.shouldAlter and restarts. That
     * happens on every 21st tick, because 21 × 30 = 630.
     */
    int shouldAlterCount = 0;

    // Get DisplayMetrics
    int screenWidth, screenHeight;

    TextView dayLabel;

    /**
     * isDay alternates on each day-timer finish. nearCampfire is the last value of
     * backgroundView.isNearCampfire seen by moveBackground, and it is used to act only when that
     * value changes.
     */
    boolean isDay, nearCampfire;

    /**
     * Last coordinates written to the database, so each tick sends only an axis that changed.
     * These are set only when server is not 0.
     */
    private int oldX, oldY;
    /**
     * A server number of 0 means an offline session: no database node is created, written or
     * removed.
     */
    private int server;
    private String serverName;

    /**
     * mDatabase points to the node "server" plus the number. playerData points to that node's
     * child named by the nickname, which holds x and y.
     */
    private DatabaseReference mDatabase;
    private DatabaseReference playerData;


    /**
     * Builds the whole session before anything is drawn. It finds views, measures the screen,
     * creates timers and listeners, seeds the starting inventory, connects to the server node when
     * one is chosen, and finally starts the day timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove status bar and notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_game_);

        // set landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // hide the menu's loading screen and show the menu layout again
        Menu_Activity.loadingScreen.setVisibility(View.GONE);
        // Reaches the menu activity's static views directly. These fields must already be non-null
        // here, or this line throws.
        Menu_Activity.menuLayout.setVisibility(View.VISIBLE);
        coor = new int[2];

        Intent intent = getIntent();
        nickname = intent.getStringExtra("nickname");
        // When the extra is missing, server becomes 0 and the session runs offline.
        server = intent.getIntExtra("server",0);

        labelNickname = findViewById(R.id.lblNickname);
        actionBtn = findViewById(R.id.imgBtn_action);
        joysticklayout = findViewById(R.id.joystickLayout);
        joystickBall = findViewById(R.id.imgV_joystickBall);
        actionBtnlayout = findViewById(R.id.actionButLayout);
        itemListlayout = findViewById(R.id.itemList_Layout);
        loadingLayout = findViewById(R.id.gameLoadingLayout);
        gameLayout = findViewById(R.id.mainGameLayout);
        statuslayout = findViewById(R.id.statusLayout);
        mapLayout = findViewById(R.id.mapLayout);
        craftLayout = findViewById(R.id.craftLayout);
        craftGridLayout = findViewById(R.id.craftGridLayout);

        // The loading layout stays up until onStart swaps it for the game layout.
        loadingLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);

        // Whenever the joystick area gains focus, focus is handed to the action button.
        joysticklayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actionBtn.requestFocus();
                }
            }
        });

        characterView = findViewById(R.id.characterView);
        characterView.setVisibility(View.VISIBLE);
        // characterView keeps the three status bars it updates, and its canvas is sized to the
        // whole map.
        characterView.initCharacterView(nickname, findViewById(R.id.healthBar), findViewById(R.id.warmthBar), findViewById(R.id.hungerBar));
        characterView.initCanvas(mapMaxX, mapMaxY);

        labelNickname.setText(nickname);
        // Half of the ball's layout height. It is used to centre the ball under the finger and to
        // find the ball's centre in the angle calculation.
        radius_joysk_ball = (joystickBall.getLayoutParams().height) / 2;

        calDegreeRun = new calculateDegreeRunnable();
        joystickBallMove = new WalkingAnimateStartRunnable();
        joystickBallStop = new WalkingAnimateStopRunnable();
        move = new moveBackground();

        isCenterSet = false;
        deltaX = 0;
        deltaY = 0;
        angle = 270;

        warningLabel = findViewById(R.id.warningLabel);
        warningLabel.setText("");
        // The warning fades from full to zero opacity over 2 s. setFillAfter keeps the label
        // hidden after the fade, and every warning replays this same animation.
        fadeoutWarning = new AlphaAnimation(1, 0);
        fadeoutWarning.setFillAfter(true);
        fadeoutWarning.setDuration(2000);

        // This is called before backgroundView and mapView are looked up. That still works because
        // the listener only runs at the first pre-draw, after onCreate has returned.
        getCharacterImageDimen();

        // Get DisplayMetrics
        DisplayMetrics displayMet = new DisplayMetrics();
        // Screen size in pixels. It tells backgroundView how much of the map is visible around the
        // character.
        getWindowManager().getDefaultDisplay().getMetrics(displayMet);
        screenWidth = displayMet.widthPixels;
        screenHeight = displayMet.heightPixels;
        
        backgroundView = findViewById(R.id.backgroundImage);
        // The background starts centred on the character's starting map position.
        backgroundView.initBackgroundView(mapMaxX, mapMaxY, screenWidth, screenHeight, characterView.x, characterView.y);

        moveHandler = new Handler();
        attackHandler = new Handler();
        placingHandler = new Handler();
        craftHandler = new Handler();
        itemBtnList = new ArrayList<>();
        itemLabelList = new ArrayList<>();

        // Must run before updateItemListIcons or a slot long-press, since both index these lists.
        initItemBtnList();

        // The game starts on day 1 in daylight. updateDayText needs characterView to be set up
        // already, because it checks isDead.
        dayNum = 1;
        isDay = true;
        dayLabel = findViewById(R.id.DayLabel);
        updateDayText();

        mapView = findViewById(R.id.mapView);
        mapButton = findViewById(R.id.mapButton);
        craftButton = findViewById(R.id.craftButton);

        grid_para = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));

        craftCoolDownBar = findViewById(R.id.craftCoolDownBar);
        craftCoolDownBar.setProgress(0);
        craftCoolDownBar.setVisibility(View.GONE);
        // Animates the craft bar from 0 to 100. craftingStart sets the duration for each craft.
        progressBarAnimation = new ProgressBarAnimation(craftCoolDownBar, 0, 100);

        // The timers must exist before the action button's listener can start attackCountDown and
        // before onDestroy cancels them.
        initCountDownTimers();
        addEventListener();

        // Starting inventory: one campfire and 10 fruit. Their icons are drawn in onStart.
        characterView.backpack.addItem(new Backpack.Item(ObjectTypes.CAMPFIRE, 1));
        characterView.backpack.addItem(new Backpack.Item(ObjectTypes.FRUIT, 10));

        if(server != 0) {
            serverName = "server" + Integer.toString(server);
            mDatabase = FirebaseDatabase.getInstance().getReference().child(serverName);
            // push() only builds a reference under a generated key. The data written for this
            // player is the x and y set below.
            mDatabase.push().child(nickname);
            playerData = FirebaseDatabase.getInstance().getReference().child(serverName).child(nickname);
            playerData.push().child("x");
            playerData.push().child("y");
            // Writes the starting position under server/nickname/x and /y. It also seeds oldX and
            // oldY, so the tick loop sends only later changes.
            playerData.child("x").setValue(characterView.x);
            playerData.child("y").setValue(characterView.y);
            oldX = characterView.x;
            oldY = characterView.y;
        }
        // Starts the game loop. onFinish restarts it each time, so it runs until onDestroy cancels
        // it.
        dayCountDown.start();
    }

    /**
     * Runs each time the screen becomes visible. It swaps the loading layout for the game layout,
     * fills the slot icons and redraws both views.
     */
    @Override
    protected void onStart(){
        super.onStart();
        loadingLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);


        updateItemListIcons();

        //draw character and background
        characterView.invalidate();
        backgroundView.invalidate();
    }

    /**
     * Besides stopping the timers, it deletes this player's server/nickname node when online, so
     * no position is left under the server node.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        dayCountDown.cancel();
        // The other timers, handlers and the animals' roaming end with the screen too.
        attackCountDown.cancel();
        warmthRegenCountDown.cancel();
        moveHandler.removeCallbacksAndMessages(null);
        placingHandler.removeCallbacksAndMessages(null);
        craftHandler.removeCallbacksAndMessages(null);
        for (Creep creep : backgroundView.creepList) {
            creep.stopRoaming();
        }
        if(server != 0) {
            playerData.removeValue();
        }
    }

    /**
     * Creates the three timers without starting them. dayCountDown is started at the end of
     * onCreate, attackCountDown on an action press, and warmthRegenCountDown when the player comes
     * near a fire.
     */
    private void initCountDownTimers() {
        dayCountDown = new CountDownTimer(dayTime, dayCountdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Trackers count ticks times 30 ms rather than reading the clock, so every rate
                // below is measured in ticks delivered.
                hungerTracker += dayCountdownInterval;
                warmthTracker += dayCountdownInterval;
                resourceTracker += dayCountdownInterval;
                shouldAlterCount += dayCountdownInterval;

                // deal with the up and down of campfire
                if(shouldAlterCount > dayCountdownInterval*20 ){
                    backgroundView.shouldAlter = true;
                    shouldAlterCount = 0;
                }

                // If hunger is already 0, regenTracker restarts. This happens every 13020 ms,
                // while a regen point needs more than 25000, so health cannot regenerate while
                // starving. HP is checked right after, so the game ends on the same tick it
                // reaches 0.
                if (hungerTracker > hungerDecreaseTime) {
                    if (characterView.getHunger() <= 0) {
                        regenTracker = 0;
                    }
                    characterView.lostHunger(1);
                    if (characterView.getHp() <= 0) {
                        gameOver();
                    }
                    hungerTracker = 0;
                }
                // Same pattern as hunger, every 24030 ms. Since 24030 is still below 25000, zero
                // warmth also blocks regeneration. Near a campfire no warmth is lost, but the
                // tracker still resets.
                if (warmthTracker > warmthDecreaseTime) {
                    if (characterView.getWarmth() <= 0) {
                        regenTracker = 0;
                    }
                    if (!backgroundView.isNearCampfire) {
                        characterView.lostWarmth(1);
                    }
                    if (characterView.getHp() <= 0) {
                        gameOver();
                    }
                    warmthTracker = 0;
                }

                // Regeneration counts only while HP is below full. The first point comes 834 ticks
                // (25020 ms) after damage, and later points follow at the same interval.
                if (characterView.isFullHP()){
                    regenTracker =  0;
                } else {
                    regenTracker += dayCountdownInterval;
                    if (regenTracker > healthRegenTime) {
                        characterView.regenHP(1);
                        regenTracker = 0;
                    }
                }

                // Resources regrow after 667 ticks, because 667 × 30 = 20010 is the first total
                // above 20000.
                if (resourceTracker > resourceRegenTime) {
                    backgroundView.regenResource();
                    resourceTracker = 0;
                }

                // Creeps move one step per tick. Any playerDropHP they report is taken from HP on
                // that tick, and the game ends only when that damage takes HP to 0.
                backgroundView.updateCreepPosition();
                characterView.loseHP(backgroundView.playerDropHP);
                if (backgroundView.playerDropHP > 0 && characterView.getHp() <= 0) {
                    gameOver();
                }

                // While walking, moveBackground redraws the background itself, so the tick skips a
                // second full redraw.
                if(!characterView.isWalking) {
                    backgroundView.invalidate();
                }

                // Sends at most one write per axis per tick, and only for an axis whose value
                // changed since the last write.
                if(server != 0) {
                    if (oldX != characterView.x) {
                        playerData.child("x").setValue(characterView.x);
                        oldX = characterView.x;
                    }
                    if (oldY != characterView.y) {
                        playerData.child("y").setValue(characterView.y);
                        oldY = characterView.y;
                    }
                }

                // Removing before posting leaves a single queued copy of move. This way, tick
                // posts and move's own re-posts do not pile up. This post is also what starts
                // movement after a joystick press.
                if(characterView.isWalking) {
                    moveHandler.removeCallbacks(move);
                    moveHandler.post(move);
                }
            }

            @Override
            public void onFinish() {
                // Day 1 runs, then a night, then dayNum becomes 2. The label is refreshed on each
                // flip, and the timer restarts so the cycle never ends on its own.
                if (isDay) {
                    isDay = false;
                }else{
                    isDay = true;
                    dayNum++;
                }
                updateDayText();
                dayCountDown.start();
            }
        };
        
        // One 600 ms swing with 50 ticks of 12 ms. The first 15 or so ticks shake the targets, and
        // the swing reverses at the halfway point.
        attackCountDown = new CountDownTimer(actionCoolDownInMilli, actionCoolDownInMilli / 50) {
            
            //to hold all objects that need to shake
            private ArrayList<GameObject> shakingTargets = new ArrayList<GameObject>();
            
            @Override
            public void onTick(long millisUntilFinished) {
                // True while more than 420 ms remain, which is the first 180 ms of the swing.
                if (millisUntilFinished > (actionCoolDownInMilli * 35 / 50)) {
                    for (GameObject targetObj : backgroundView.targetObjs) {
                        shakingTargets.add(targetObj);
                        targetObj.displayAlter = true;
                        
                        if(!characterView.isWalking) {
                            // Redraws only a square of 1.2 times the target's size around it. This
                            // is skipped while walking, because moveBackground redraws everything.
                            backgroundView.invalidateAtPos(targetObj.x, targetObj.y, targetObj.size*12/10);
                        }
                    }
                }else{
                    for (GameObject targetObj : shakingTargets) {
                        if (targetObj.displayAlter) {
                            targetObj.displayAlter = false;
                            if(targetObj != null && !characterView.isWalking) {
                                backgroundView.invalidateAtPos(targetObj.x, targetObj.y, targetObj.size*12/10);
                            }
                        }
                    }
                                
                }

                // Once under 300 ms remain, clockwise is set, which starts the return half of the
                // swing.
                if (millisUntilFinished < actionCoolDownInMilli / 2 && !characterView.clockwise) {
                    characterView.clockwise = true;
                }

                characterView.invalidate();
            }

            @Override
            public void onFinish() {
                characterView.invalidate();
                characterView.resetHandPostion();
                characterView.switchHand = !characterView.switchHand;
                shakingTargets.clear();
                if (!characterView.isActionReleased) {
                    characterView.clockwise = false;
                    getTargetDropItems();
                    characterView.resetHandPostion();
                    start();
                } else {
                    characterView.isAttacking = false;
                }
            }
        };

        // Tick interval equals duration, so only onFinish does work. It adds one warmth point per
        // 5 s run and restarts while backgroundView still reports a nearby fire. Otherwise it
        // clears nearCampfire, so moveBackground can start it again on the next approach.
        warmthRegenCountDown = new CountDownTimer(warmthIncreaseTime, warmthIncreaseTime) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                characterView.regainWarmth(1);
                if (backgroundView.isNearCampfire) {
                    start();
                } else {
                    nearCampfire = false;
                }
            }
        };
    }

    /**
     * Measured sizes exist only once layout has run, so they are read in a pre-draw listener. The
     * listener repeats until backgroundView reports isSizeSet, then removes itself. The isAlive
     * check is needed because removing a listener from a dead ViewTreeObserver throws. Returning
     * true lets the frame draw.
     */
    void getCharacterImageDimen(){
        ViewTreeObserver viewTree = characterView.getViewTreeObserver();
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                characterView.width = characterView.getMeasuredWidth();
                characterView.height = characterView.getMeasuredHeight();
                characterView.updateFrame();
                backgroundView.setBitmapSize(characterView.width, characterView.height);

                mapView.setMapConfig(mapMaxX, mapMaxY, characterView.width);
                mapView.setCharPos(backgroundView.getxChar(), backgroundView.getyChar());
                if (backgroundView.isSizeSet == true && viewTree.isAlive()) {
                    viewTree.removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Fixes the order of the eight slots. updateItemListIcons reads up to backpack.maxSlot
     * entries, so maxSlot must not exceed eight.
     */
    private void initItemBtnList(){
        itemBtnList.add(findViewById(R.id.btnItem1));
        itemBtnList.add(findViewById(R.id.btnItem2));
        itemBtnList.add(findViewById(R.id.btnItem3));
        itemBtnList.add(findViewById(R.id.btnItem4));
        itemBtnList.add(findViewById(R.id.btnItem5));
        itemBtnList.add(findViewById(R.id.btnItem6));
        itemBtnList.add(findViewById(R.id.btnItem7));
        itemBtnList.add(findViewById(R.id.btnItem8));

        itemLabelList.add(findViewById(R.id.itemLabel1));
        itemLabelList.add(findViewById(R.id.itemLabel2));
        itemLabelList.add(findViewById(R.id.itemLabel3));
        itemLabelList.add(findViewById(R.id.itemLabel4));
        itemLabelList.add(findViewById(R.id.itemLabel5));
        itemLabelList.add(findViewById(R.id.itemLabel6));
        itemLabelList.add(findViewById(R.id.itemLabel7));
        itemLabelList.add(findViewById(R.id.itemLabel8));
    }

    /**
     * Wires the joystick, action button, status panel, background tap and slot long-press
     * handlers. The slot tap, map and craft handlers are public methods taking a View instead.
     */
    private void addEventListener(){
        //add touch listener for the joystick
        joysticklayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                //get touch event coordinates
                joyball_X = (int) event.getX();
                joyball_Y = (int) event.getY();

                switch (event.getAction()){
                    // DOWN only sets isWalking and moves the ball. The move runnable is posted by
                    // the next day-timer tick, so walking starts within about 30 ms. Returning
                    // true for DOWN is what makes Android deliver the following MOVE and UP
                    // events.
                    case MotionEvent.ACTION_DOWN:
                        characterView.isWalking = true;
                        joystickBallMove.run();
                        res = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        joystickBallMove.run();
                        res = true;
                        break;
                    // Clearing isWalking stops moveBackground from re-posting itself, and the ball
                    // returns to its recorded base.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        characterView.isWalking = false;
                        joystickBallStop.run();
                        break;
                    default:
                        break;
                }
                return res;
            }
        });

        //add touch listener for the action button
        actionBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // In placing mode a press places a campfire instead of attacking. The
                        // attack branch runs only when not placing and no swing is running.
                        if(characterView.isPlacing){
                            final GameObject newObj = new GameObject();
                            newObj.objType = characterView.placingItemID;

                            // Only the campfire can be placed. It uses the campfire_placing image
                            // chosen in itemBtnClicked.
                            if(newObj.objType == ObjectTypes.CAMPFIRE){
                                // maxAmount doubles as the fire's lifetime in seconds. The removal
                                // below is posted after 120 × 1000 ms, which is two minutes.
                                newObj.maxAmount = 120;
                                newObj.size = (backgroundView.treeWidthMed * 3) / 2;
                                newObj.objID = backgroundView.objectId;
                                backgroundView.objectId++;

                                // The fire is placed one character frame height ahead along the
                                // facing angle, offset from the character's map position.
                                coor = backgroundView.calcNextByAngleNLength(angle, characterView.frame_height);
                                newObj.x = coor[0] + characterView.x;
                                newObj.y = coor[1] + characterView.y;

                                // When the point is reported as taken, the item is kept and only a
                                // warning is shown.
                                if (!backgroundView.isCoordinateContained(-1, newObj.x, newObj.y,0,0)) {
                                    backgroundView.totalObjList.add(newObj);
                                    // cancelAllMoves also ends placing mode, so each press places
                                    // at most one campfire.
                                    cancelAllMoves();
                                    if(!characterView.isWalking) {
                                        backgroundView.invalidate();
                                    }

                                    // The slot recorded when the item was selected moves when an
                                    // earlier slot empties, so the item's slot is found again here.
                                    for (int i = 0; i < characterView.backpack.itemList.size(); i++) {
                                        if (characterView.backpack.itemList.get(i).itemType == newObj.objType) {
                                            characterView.backpack.placingPosition = i;
                                        }
                                    }
                                    characterView.backpack.consumeItem(characterView.backpack.placingPosition, 1);

                                    updateItemListIcons();
                                    updateCraftButtons();

                                    // placingHandler holds the removal. onDestroy clears this
                                    // handler, so a fire still burning when the screen closes is
                                    // never removed by it.
                                    placingHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Actions to do after maxAmount seconds
                                            backgroundView.totalObjList.remove(newObj);
                                            // onDraw only visits totalObjList, so it would stay near and warming
                                            backgroundView.visionList.remove(newObj);
                                            if(!characterView.isWalking) {
                                                backgroundView.invalidate();
                                            }

                                        }
                                    }, newObj.maxAmount * 1000);
                                }else{
                                    warningLabel.setAlpha(1);
                                    warningLabel.setText("Invalid position");
                                    warningLabel.startAnimation(fadeoutWarning);
                                }
                            }
                        }else if (!characterView.isAttacking) {
                            //reset animation pivot point for attack animation
                            characterView.isAttacking = true;
                            // isAttacking makes later presses skip this branch until the timer
                            // ends after release. The first harvest happens at once, and the next
                            // one happens at the end of each repeated swing.
                            characterView.resetHandPostion();
                            characterView.clockwise = false;
                            characterView.isActionReleased = false;
                            attackCountDown.start();
                            //since this is the first attack, just assume it is a hit
                            getTargetDropItems();
                        }
                        // The button shows full opacity while pressed and 0.7 after UP.
                        actionBtn.setAlpha(1.f);
                        res = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        actionBtn.setAlpha(0.7f);
                        // attackCountDown.onFinish reads this flag to decide whether to swing
                        // again.
                        characterView.isActionReleased = true;
                        break;
                    default:
                        break;
                }
                return res;
            }
        });
        //add touch listener for the status layout
        statuslayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        statuslayout.setAlpha(1.f);
                        res = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        statuslayout.setAlpha(0.7f);
                        break;
                    default:
                        break;
                }
                return res;
            }
        });

        // A tap on the world closes the map and craft panels and leaves placing mode.
        backgroundView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                cancelAllMoves();
            }
        });

        // Each slot button gets a long-press handler. It matches the pressed view against
        // itemBtnList, but only for indexes within the backpack's size, so empty slots ignore long
        // presses.
        for(int i = 0; i < itemListlayout.getChildCount(); i++){
            if(itemListlayout.getChildAt(i) instanceof ImageButton){
                itemListlayout.getChildAt(i).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean res = false;
                        for(int i=0; i<characterView.backpack.itemList.size(); i++){
                            if(v == itemBtnList.get(i)){
                                //if the dropped item is the current tool, set tool to hand
                                if(characterView.backpack.itemList.get(i).itemType == characterView.getTool()){
                                    characterView.setTool(ObjectTypes.HAND);
                                    if(!characterView.isAttacking){
                                        characterView.invalidate();
                                    }
                                }
                                //drop tools one at a time and update the image on back
                                if(characterView.backpack.itemList.get(i).itemType >= ObjectTypes.PICKAXE_WOODEN &&
                                        characterView.backpack.itemList.get(i).itemType <= ObjectTypes.SWORD_DIAMOND){
                                    // Tools are dropped one at a time, and the tool drawn on the
                                    // back is re-chosen and its bitmap reloaded. Other items are
                                    // dropped 10 at a time.
                                    characterView.backpack.consumeItem(i, 1);
                                    characterView.updateToolOnBack();
                                    characterView.bitmap_toolOnBack = getToolBitmap(characterView.toolOnBack);
                                }else{
                                    characterView.backpack.consumeItem(i, 10);
                                }
                                //stop placing once none of the item being placed is left
                                if(characterView.isPlacing && !characterView.backpack.isItemContained(characterView.placingItemID)){
                                    characterView.isPlacing = false;
                                    characterView.invalidate();
                                }
                                updateItemListIcons();
                                res = true;
                            }
                        }
                        return res;
                    }
                });
            }
        }

        //TODO: if there are other buttons that need to be added event listener, put the event listener here
    }

    /**
     * Left-pads the count to three characters so labels line up. For example, 5 becomes "  5", 42
     * becomes " 42" and 150 becomes "150".
     */
    public String getItemLabelText(int amount){
        String label;
        if(amount < 10){
            label = "  " + amount;
        }else if(amount < 100){
            label = " " + amount;
        } else {
            label = "" + amount;
        }
        return label;
    }

    /**
     * Redraws slots 0 to maxSlot - 1 from the current item list. Indexes past the list's end show
     * the empty label on a black, half-transparent button, so a call after any add or remove
     * brings the bar back in line.
     */
    private void updateItemListIcons(){
        Backpack.Item tempItem;
        ImageButton btn;
        for(int i=0; i<characterView.backpack.maxSlot; i++){
            btn = itemBtnList.get(i);
            if ( i >= characterView.backpack.itemList.size()) {
                itemBtnList.get(i).setBackgroundColor(Color.BLACK);
                btn.setAlpha(0.5f);
                itemLabelList.get(i).setText(R.string.btnLabel_empty);
            } else {
                tempItem = characterView.backpack.itemList.get(i);
                btn.setAlpha(1.f);
                itemLabelList.get(i).setAlpha(1.f);
                itemLabelList.get(i).setText(getItemLabelText(tempItem.getAmount()));
                btn.setBackgroundResource(tempItem.getIcon());
            }
        }
    }

    /**
     * Harvests every current target with the held tool. A ListIterator is used so that a killed
     * creep can be removed from targetObjs while the loop continues.
     */
    private void getTargetDropItems(){
        ListIterator<GameObject> targetIter = backgroundView.targetObjs.listIterator();
        while (targetIter.hasNext()) {
            GameObject target = targetIter.next();
            if(target != null) {
                // A false result means the held tool cannot harvest this target. An empty drop
                // list only warns for trees and mines.
                if (target.generateDropItems(characterView.getTool())) {
                    if (target.getDropItems().size() == 0) {
                        if(target.objType <= ObjectTypes.DIAMONDMINE){
                            displayWarningWithString("Resource is empty");
                        }
                    } else {
                        ListIterator<Backpack.Item> iter = target.getDropItems().listIterator();
                        Backpack.Item item;
                        while (iter.hasNext()) {
                            item = iter.next();
                            // A false result from addItem shows the full-backpack warning. The
                            // craft grid is refreshed only when it is open, since new ingredients
                            // may unlock recipes.
                            if (!characterView.backpack.addItem(item)) {
                                displayWarningWithString("Backpack is full");
                            }else{
                                if(craftLayout.getVisibility() == View.VISIBLE){
                                    updateCraftButtons();
                                }
                            }
                        }

                        // If the object hit is a creep, and its amount becomes 0 after the attack, move the creep to respawn
                        if(target.objType >= ObjectTypes.COW && target.objType <= ObjectTypes.WOLF) {
                            // A creep whose amount reaches 0 is dropped from the target, object
                            // and creep lists. It is then re-added through addCreep with the same
                            // ID, type, level and maxAmount at a random spot.
                            if (target.amount == 0) {
                                int[] coor = backgroundView.getRandomCoor();
                                targetIter.remove();
                                ((Creep) target).stopRoaming();
                                backgroundView.totalObjList.remove(target);
                                backgroundView.creepList.remove(target);
                                backgroundView.addCreep(target.objID, target.objType, target.level, target.maxAmount, coor[0], coor[1]);
                            }
                        }else{
                            // If the object hit is not a creep, add it to regen list.
                            backgroundView.addTargetToRegenList();
                        }
                    }
                    // Refreshes the slot icons once per target that accepted the tool.
                    updateItemListIcons();

                } else {
                    displayWarningWithString("You are using the wrong tool");
                }
            }
        }
    }

    /**
     * Removes the slot's item and blanks the button at that index. Items after it shift down one
     * index, and the caller's updateItemListIcons redraws them in their new slots.
     */
    private void removeItem(int index){
        characterView.backpack.itemList.get(index).isImageSet = false;
        characterView.backpack.itemList.remove(index);
        itemBtnList.get(index).setBackgroundColor(Color.BLACK);
        itemBtnList.get(index).setAlpha(0.5f);
        itemLabelList.get(index).setText(" ");
    }

    /**
     * Finds the tapped slot by comparing the view with each slot button, within the backpack's
     * size only. Food is eaten, a tool is equipped or put away, and a campfire toggles placing
     * mode. The slot icons are then refreshed.
     */
    public void itemBtnClicked(View v) {

        for(int i=0; i<characterView.backpack.itemList.size(); i++){
            if(v == itemBtnList.get(i)){
                Backpack.Item item = characterView.backpack.itemList.get(i);
                int id = item.getType();
                // Fruit and raw meat restore 1 hunger and are refused once hunger is 10 or more.
                // Cooked meat restores 3 and is refused only at exactly 10.
                if(id == ObjectTypes.FRUIT){
                    if (characterView.getHunger() >= 10) {
                        return;
                    }

                    // When the last one is eaten, removeItem shifts the later slots down.
                    item.changeAmount(-1);
                    if (item.amount == 0) {
                        removeItem(i);
                    }
                    characterView.regainHunger(1);
                }else if(id == ObjectTypes.MEAT_RAW){
                    if (characterView.getHunger() >= 10) {
                        return;
                    }

                    item.changeAmount(-1);
                    if (item.amount == 0) {
                        removeItem(i);
                    }
                    characterView.regainHunger(1);
                }else if(id == ObjectTypes.MEAT_COOKED){
                    if (characterView.getHunger() == 10) {
                        return;
                    }

                    item.changeAmount(-1);
                    if (item.amount == 0) {
                        removeItem(i);
                    }
                    characterView.regainHunger(3);
                } else if(id >= ObjectTypes.PICKAXE_WOODEN && id <= ObjectTypes.SWORD_DIAMOND){

                    // Clicking the held tool again puts it away. The attack range is
                    // copied to backgroundView either way.
                    if(characterView.getTool() == id){
                         characterView.setTool(ObjectTypes.HAND);
                    }else{
                        characterView.setTool(id);
                        characterView.bitmap_tool = getToolBitmap(id);
                    }

                    if(!characterView.isAttacking){
                        characterView.invalidate();
                    }

                    // The attack range is mirrored into backgroundView, so target finding uses the
                    // current tool's reach.
                    backgroundView.charAttackRange = characterView.getAttackRange();
                }else if(id == ObjectTypes.CAMPFIRE){
                    // A second tap on a campfire slot leaves placing mode and clears the preview
                    // bitmap.
                    if(characterView.isPlacing){
                        characterView.bitmap_placing = null;
                        characterView.isPlacing = false;
                    }else {
                        characterView.bitmap_placing = BitmapFactory.decodeResource(getResources(), R.drawable.campfire_placing);
                        characterView.isPlacing = true;
                        characterView.placingItemID = id;
                    }
                    if (!characterView.isAttacking) {
                        characterView.invalidate();
                    }
                    // Records the slot for placing. The placement code looks up the slot again,
                    // because it may shift before the press.
                    characterView.backpack.placingPosition = i;
                }
                updateItemListIcons();
                break;
            }
        }
    }

    public void itemBtnLongPress(){
    }

    // stop the game
    private void gameOver(){
        // Hides every control and panel and closes the screen after 3 s. The timers keep running
        // until onDestroy cancels them.
        dayLabel.setText("Your are dead");
        joysticklayout.setVisibility(View.GONE);
        actionBtnlayout.setVisibility(View.GONE);
        statuslayout.setVisibility(View.GONE);
        itemListlayout.setVisibility(View.GONE);
        mapButton.setVisibility(View.GONE);
        mapLayout.setVisibility(View.GONE);
        craftLayout.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    /**
     * Once the character is dead, the death text stays instead of being replaced by a day number.
     */
    private void updateDayText(){
        if(!characterView.isDead()) {
            dayLabel.setText("Day " + dayNum);
        }
    }

    /**
     * Opening the map closes crafting and hands mapView the current object list. The character
     * marker then updates only while the map is visible.
     */
    public void mapButtonClicked(View v){
        if(mapLayout.getVisibility() == View.GONE) {
            mapLayout.setVisibility(View.VISIBLE);
            craftLayout.setVisibility(View.GONE);
            mapView.setObjList(backgroundView.totalObjList);
        }else{
            mapLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opening crafting closes the map and builds the recipe buttons from the current backpack.
     */
    public void craftButtonClicked(View v){
        if(craftLayout.getVisibility() == View.GONE) {
            craftLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
            updateCraftButtons();
        }else{
            craftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the panel is hidden. Each grid button is tagged with its index. The first
     * candidates get icons and click handlers, enabled only when nothing is crafting, and the rest
     * are made transparent.
     */
    private void updateCraftButtons(){
        if(craftLayout.getVisibility() == View.VISIBLE) {
            ArrayList<Backpack.Item> craftItems = characterView.backpack.getCraftItemCandidate();
            final int count = craftItems.size();
            Button btn;
            for (int i = 0; i < craftGridLayout.getChildCount(); i++) {
                btn = (Button) craftGridLayout.getChildAt(i);
                btn.setTag(String.valueOf(i));
                if (i < count) {
                    if(characterView.backpack.isCrafting){
                        btn.setEnabled(false);
                        btn.setAlpha(0.5f);
                    }else{
                        btn.setEnabled(true);
                        btn.setAlpha(1.f);
                    }
                    btn.setBackgroundResource(craftItems.get(i).getIcon());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag gives the index into the candidate list. A null result means
                            // nothing was crafted. Otherwise the item is added only when
                            // craftingFinished runs after craftTime milliseconds.
                            final Backpack.Item item = characterView.backpack.craftItem(Integer.valueOf(v.getTag().toString()));
                            if (item != null) {
                                // Crafting a tool may use up the held tool as an ingredient. In
                                // that case the character goes back to bare hands.
                                if(item.itemType > ObjectTypes.HAND && item.itemType <= ObjectTypes.SWORD_DIAMOND &&
                                        !characterView.backpack.isItemContained(characterView.getTool())){
                                    characterView.setTool(ObjectTypes.HAND);
                                    characterView.invalidate();
                                }
                                int craftTime = item.getCraftTime();
                                craftingStart(craftTime);
                                craftHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        craftingFinished(item);
                                    }
                                }, craftTime);
                            }
                        }
                    });
                } else {
                    btn.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Closes whichever panels are open and leaves placing mode, redrawing the character only when
     * that mode changes.
     */
    private void cancelAllMoves(){
        if(mapLayout.getVisibility() == View.VISIBLE) {
            mapLayout.setVisibility(View.GONE);
        }
        if(craftLayout.getVisibility() == View.VISIBLE) {
            craftLayout.setVisibility(View.GONE);
        }
        if(characterView.isPlacing) {
            characterView.isPlacing = false;
            characterView.invalidate();
        }
    }

    /**
     * Shows the message at full opacity, then fades it out over 2 s.
     */
    private void displayWarningWithString(String message) {
        warningLabel.setAlpha(1);
        warningLabel.setText(message);
        warningLabel.startAnimation(fadeoutWarning);
    }

    /**
     * Setting isCrafting before updateCraftButtons disables every recipe button until
     * craftingFinished clears it. The bar animates over the same duration as the delayed finish.
     */
    private void craftingStart(int duration) {
        craftButton.setAlpha(0.5f);
        craftCoolDownBar.setVisibility(View.VISIBLE);
        progressBarAnimation.setDuration(duration);
        craftCoolDownBar.startAnimation(progressBarAnimation);
        characterView.backpack.isCrafting = true;
        updateItemListIcons();
        updateCraftButtons();
    }

    /**
     * Clears isCrafting whether or not the item fit, so crafting can resume. When addItem returns
     * false, a warning is shown.
     */
    private void craftingFinished(Backpack.Item item) {
        if (!characterView.backpack.addItem(item)) {
            displayWarningWithString("Backpack is full");
        }
        characterView.backpack.isCrafting = false;
        updateCraftButtons();
        updateItemListIcons();
        craftButton.setAlpha(1.f);
        craftCoolDownBar.setVisibility(View.GONE);
        // Swords and the campfire also refresh the tool drawn on the character's back.
        if(item.itemType >= ObjectTypes.SWORD_WOODEN) {
            characterView.updateToolOnBack();
            characterView.bitmap_toolOnBack = getToolBitmap(characterView.toolOnBack);
        }
    }

    /**
     * Decodes a new bitmap on each call. It returns null for bare hands or any type without a tool
     * image.
     */
    private Bitmap getToolBitmap(int tool){
        Bitmap bitmap;
        switch (tool){
            case ObjectTypes.PICKAXE_WOODEN:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pickaxe_wooden);
                break;
            case ObjectTypes.PICKAXE_STONE:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pickaxe_stone);
                break;
            case ObjectTypes.PICKAXE_GOLD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pickaxe_gold);
                break;
            case ObjectTypes.PICKAXE_DIAMOND:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pickaxe_diamond);
                break;
            case ObjectTypes.SWORD_WOODEN:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sword_wood);
                break;
            case ObjectTypes.SWORD_STONE:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sword_stone);
                break;
            case ObjectTypes.SWORD_GOLD:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sword_golden);
                break;
            case ObjectTypes.SWORD_DIAMOND:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sword_diamond);
                break;
            default:
                bitmap = null;
        }
        return bitmap;
    }

    /**
     * The ball's top-left sits at the touch point minus the radius, so the base corner plus the
     * radius is the resting centre. Pushing right by 50 gives deltaX -50 and deltaY 0, so atan2 is
     * 180 and the angle is 270. Up gives 180, down 0 and left 90, so results fall in (-90, 270].
     */
    class calculateDegreeRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Calculate the slope between current touch point and base point
            deltaX = x_joysk_base_center + radius_joysk_ball - joyball_X;
            deltaY = y_joysk_base_center + radius_joysk_ball - joyball_Y;

            // shift by 90 degrees so the reference direction is upward vertical
            angle = Math.toDegrees(Math.atan2(deltaY, deltaX))+90.0;
        }
    }

    /**
     * Moves the player one speed-length step along the angle. It checks map bounds per axis, then
     * collisions, then updates campfire state, redraws, and re-posts itself while walking.
     */
    class moveBackground implements Runnable{
        @Override
        public void run(){
            coor = backgroundView.calcNextByAngleNLength(angle, characterView.getMoveSpeed());
            newX = coor[0];
            newY = coor[1];

            xMove = backgroundView.getxChar() + newX;
            yMove = backgroundView.getyChar() + newY;

            // Each axis is stopped on its own, so the player slides along an edge. For example,
            // with width 100, an xMove of 40 is below 50, so the x step becomes 0 while y still
            // changes.
            if(xMove < characterView.width/2 || xMove > mapMaxX){
                newX = 0;
            }
            if(yMove < characterView.height/2 || yMove > mapMaxY){
                newY = 0;
            }

            // The attack point is taken from the position before this step is applied.
            backgroundView.player_attack_position = backgroundView.calcNextByAngleNLength(angle, characterView.getAttackRange());
            backgroundView.player_attack_position[0] += characterView.x;
            backgroundView.player_attack_position[1] += characterView.y;

            int[] newPosition = backgroundView.playerNextMoveWithCollision(newX, newY);
            newX = newPosition[0];
            newY = newPosition[1];

            // Restart campfire heatup when the user is near by the campfire
            if(!nearCampfire){
                if(backgroundView.isNearCampfire){
                    nearCampfire = true;
                    characterView.backpack.isNearCampfire = true;
                    updateCraftButtons();
                    warmthRegenCountDown.start();
                }
            }else{
                if(!backgroundView.isNearCampfire){
                    nearCampfire = false;
                    characterView.backpack.isNearCampfire = false;
                    updateCraftButtons();
                    warmthRegenCountDown.cancel();
                }
            }

            backgroundView.setxChar(backgroundView.getxChar() + newX);
            backgroundView.setyChar(backgroundView.getyChar() + newY);

            // characterView keeps its own copy of the map position, which the tick loop sends to
            // the server.
            characterView.x = backgroundView.getxChar();
            characterView.y = backgroundView.getyChar();

            backgroundView.invalidate();

            //Set mapView indicator for character location and invalidate map
            if(mapLayout.getVisibility() == View.VISIBLE) {
                mapView.setCharPos(backgroundView.getxChar(), backgroundView.getyChar());
                mapView.invalidate();
            }

            characterView.invalidate();

            // Re-posting itself makes the step run again as soon as the main thread is free.
            // Clearing isWalking ends the loop.
            if(characterView.isWalking)
                moveHandler.post(this);
        }
    }

    /**
     * Restores the joystick's resting look and returns the ball to the base recorded on the first
     * touch.
     */
    class WalkingAnimateStopRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Because the touch up event only happen once, every thing we need to do is here
            joysticklayout.setAlpha(0.5f);
            joystickBall.setX(x_joysk_base_center);
            joystickBall.setY(y_joysk_base_center);
            characterView.isWalking = false;

        }
    }

    /**
     * Records the ball's resting spot once, centres the ball under the finger, recomputes the
     * angle and rotates the character to face it. It runs on every DOWN and MOVE event.
     */
    class WalkingAnimateStartRunnable implements Runnable
    {
        @Override
        public void run()
        {
            joysticklayout.setAlpha(0.8f);
            //To make sure after we move the joystick around, when we ACTION_UP, the joystickbase will return to the original center.
            if(!isCenterSet)
            {
                x_joysk_base_center = (int)joystickBall.getX();
                y_joysk_base_center = (int)joystickBall.getY();
                isCenterSet = true;
            }

            // set the joystick ball to the location we set
            joystickBall.setX(joyball_X-radius_joysk_ball);
            joystickBall.setY(joyball_Y-radius_joysk_ball);

            // call calculate degree function when we move the joystick ball
            calDegreeRun.run();
            characterView.isWalking = true;
            characterView.setRotation((float) angle);
        }
    }
}
