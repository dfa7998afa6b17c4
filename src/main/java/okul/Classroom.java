/*
 * Runs one level of a canvas game on its own thread, where run calls update and then repaints,
 * about once every frameDelay milliseconds. update spawns AnimatedSprite items into three lanes,
 * advances them, checks hits and steps four timed sequences (duck, stumble, wall break, skeleton
 * jump); each sequence starts with one call to its start method and then advances by calling that
 * method again each frame while its flag holds. When every item of a round has spawned and left
 * the screen, the wall breaks and the player picks a door with keys 1 to 3. Door 2 on the target
 * round ends the level, and other picks start another round. Elapsed time and lives feed the score
 * passed on to the midlet's next screen.
 */
package okul;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * As a FullCanvas it takes the whole display and receives the soft-key codes that keyPressed
 * checks for.
 */
public class Classroom extends FullCanvas implements Runnable {

    /**
     * Target frame length in ms; run waits only for the part of it that update and painting did
     * not use.
     */
    int frameDelay = 30;
    /**
     * Game action of the held key. keyPressed sets it and keyReleased clears it only while canMove
     * holds, so a sequence that blocks movement keeps the value it started with; update hands it
     * to player.setState each frame.
     */
    int keyAction = 0;
    /**
     * Counts every frame and wraps at 1000; drawMeter uses it for the low-lives blink.
     */
    int frameCount;
    /**
     * Advances only while spawnEnabled is nonzero, so spawn timing and the door and floor
     * animations stop while spawning is paused.
     */
    int animTick;
    /**
     * Shared step counter of startDuck and startStumble; each resets it when it starts, and a
     * stumble clears ducking, so the two never step it at once.
     */
    int stepCount;
    /**
     * Frames since a door was picked; paint's overlay darkens as it rises, and update decides the
     * round's outcome when it reaches 5.
     */
    int flashLevel;
    /**
     * Frames since the wall break started: drawBrokenWall changes stage after 10 and 15, and at 16
     * the door quiz opens.
     */
    int breakTimer;
    int jumpTick;
    int blinkTick = 0;
    /**
     * Volatile so that run, on its own thread, sees stopThread's null and leaves its loop.
     */
    private volatile Thread gameThread = null;
    private static final Random random = new Random();
    OkulMIDlet midlet;
    CharacterSprite player;
    /**
     * Items on screen, newest at index 0.
     */
    Vector pupils = null;
    AnimatedSprite currentPupil;
    Image leftDoorImgA;
    Image rightDoorImgA;
    Image leftDoorImgB;
    Image rightDoorImgB;
    Image openMiddleDoorImg;
    Image openSideDoorImg;
    Image lockerImgA;
    Image lockerImgB;
    Image windowImgA;
    Image windowImgB;
    Image middleDoorImgA;
    Image middleDoorImgB;
    Image middleDoorImgC;
    Image sideDoorImgA;
    Image sideDoorImgB;
    Image sideDoorImgC;
    Image starImage;
    Image skeletonImage;
    Image polygonImage;
    Image tempImage;
    /**
     * Item images by kind: index 0 also serves as the bonus popup, and index 2 is loaded per
     * level, staying null above level 2.
     */
    Image itemImages[] = new Image[3];
    boolean canMove = true;
    boolean ducking;
    boolean wallBroken;
    boolean gameOverFlag;
    boolean stumbling;
    boolean quizPending;
    boolean choiceActive;
    boolean answerGiven;
    boolean flashing;
    boolean jumpActive;
    boolean skeletonHit = false;
    int lastLane;
    int nextLane;
    int jumpDirection;
    int skeletonX;
    int skeletonY;
    int hitFlag;
    int level;
    int targetRound;
    int roundNumber;
    int surpriseRound;
    int surpriseDoor;
    /**
     * Player position; startDuck restores playerY to 128 when a duck ends, and drawStar places
     * stars relative to both values.
     */
    int playerX = 64;
    int playerY = 128;
    /**
     * Only zero versus nonzero is tested: nonzero lets items spawn and animTick run. A hit, a
     * skeleton hit and the quiz set it to 0, and the end of a stumble sets it to 10.
     */
    int spawnEnabled;
    /**
     * Side decoration chosen in resetRound: 0 draws nothing, 1 a locker, 2 a window.
     */
    int leftDoorType;
    int rightDoorType;
    /**
     * Door number 1..3 picked in the quiz; 2 is the door that can end the level.
     */
    int chosenAnswer;
    /**
     * activePupils counts items still on screen and caps spawning at 6; spawnCount counts all
     * spawns this round up to pupilLimit.
     */
    int activePupils = 0;
    int pupilLimit;
    int spawnCount;
    /**
     * Highlighted option in the surprise room: 1 is the upper choice, 2 the lower.
     */
    int choiceIndex;
    /**
     * Number of kind 0 items spawned this round, capped by letterLimit.
     */
    int letterCount;
    int letterLimit = 0;
    boolean surpriseRoom;
    boolean choiceConfirmed;
    /**
     * Read from midlet.isLocked in setupRound; it is only used to keep the surprise room from
     * opening.
     */
    boolean timerPaused;
    boolean popupVisible = false;
    /**
     * A full-screen quad that paint fills with a translucent colour while flashing.
     */
    int polygonX[] = {
        0, 128, 128, 0
    };
    int polygonY[] = {
        0, 0, 128, 128
    };
    int stumbleFrame = 0;
    int score;
    /**
     * Lives rise only up to 20 through bonus hits; drawMeter draws 2 pixels per life.
     */
    int lives;
    /**
     * startDuck runs this from 30 down to 0 and back to 30 in steps of 10.
     */
    int duckOffset;
    long startTime;
    long nowTime;
    /**
     * Time of finished rounds in ms; drawTimer adds the running round to it.
     */
    long elapsedTotal;
    String minutesText;
    String secondsText;
    /**
     * Fetched on the first paint and reused for flipped drawing and ARGB fills.
     */
    DirectGraphics directGraphics;

    /**
     * score and lives are the starting score and lives. loadImages also prepares the first
     * round.
     */
    public Classroom(OkulMIDlet okulMIDlet, int level, int score, int lives) {
        midlet = okulMIDlet;
        this.level = level;
        this.score = score;
        this.lives = lives;
        // midlet and level must already be set here, because loadImages picks images by level and
        // its setupRound call reads midlet.isLocked.
        loadImages();
    }

    /**
     * Loads every image and cuts the sprite sheets into frames, then prepares the first round. Any
     * exception is only printed, so the images after the failing one stay null and setupRound and
     * resetRound do not run.
     */
    private void loadImages() {
        try {
            player = new CharacterSprite(this);
            pupils = new Vector();
            openMiddleDoorImg = Image.createImage("/images/kapiacik1.png");
            openSideDoorImg = Image.createImage("/images/kapiacik2.png");
            starImage = Image.createImage("/images/yildiz.png");
            polygonImage = Image.createImage("/images/poligon.png");
            itemImages[0] = Image.createImage("/images/bonus.png");
            itemImages[1] = Image.createImage("/images/koltuk.png");
            // Levels 0 and 1 share one slot 2 image and level 2 gets another; any other level
            // leaves the slot null.
            if(level < 2) {
                itemImages[2] = Image.createImage("/images/sira.png");
            }
            else
                if(level == 2) 
                    itemImages[2] = Image.createImage("/images/merdiven.png");
            skeletonImage = Image.createImage("/images/iskelet.png");
            // cut the sprite sheets into separate frames
            tempImage = Image.createImage("/images/kapi1.png");
            // A fully transparent ARGB image the size of one frame. Drawing the sheet at a
            // negative x copies only the columns starting at that offset. Example: middleDoorImgB
            // gets columns 41..54 of the sheet.
            middleDoorImgA = DirectUtils.createImage(10, 25, 0);
            // Each frame is a separate transparent image, so it can be drawn or flipped on its own
            // later.
            middleDoorImgB = DirectUtils.createImage(14, 32, 0);
            middleDoorImgC = DirectUtils.createImage(32, 59, 0);
            middleDoorImgA.getGraphics().drawImage(tempImage, -11, 0, 20);
            middleDoorImgB.getGraphics().drawImage(tempImage, -41, 0, 20);
            middleDoorImgC.getGraphics().drawImage(tempImage, -64, 0, 20);
            tempImage = Image.createImage("/images/kapi2.png");
            // Example: sideDoorImgC is 15 wide and drawn at x -30, so it holds columns 30..44 of
            // its sheet.
            sideDoorImgA = DirectUtils.createImage(3, 27, 0);
            sideDoorImgB = DirectUtils.createImage(5, 38, 0);
            sideDoorImgC = DirectUtils.createImage(15, 83, 0);
            sideDoorImgA.getGraphics().drawImage(tempImage, 0, 0, 20);
            sideDoorImgB.getGraphics().drawImage(tempImage, -15, 0, 20);
            sideDoorImgC.getGraphics().drawImage(tempImage, -30, 0, 20);
            tempImage = Image.createImage("/images/dolap.png");
            // The locker and window sheets hold two equal frames side by side, and frame B is read
            // at minus one frame width.
            lockerImgA = DirectUtils.createImage(38, 81, 0);
            lockerImgB = DirectUtils.createImage(38, 81, 0);
            lockerImgA.getGraphics().drawImage(tempImage, 0, 0, 20);
            lockerImgB.getGraphics().drawImage(tempImage, -38, 0, 20);
            tempImage = Image.createImage("/images/pencere.png");
            windowImgA = DirectUtils.createImage(45, 40, 0);
            windowImgB = DirectUtils.createImage(45, 40, 0);
            windowImgA.getGraphics().drawImage(tempImage, 0, 0, 20);
            windowImgB.getGraphics().drawImage(tempImage, -45, 0, 20);
            // Drops the last sheet so only the cut frames stay referenced.
            tempImage = null;
            // setupRound must run first, because resetRound reads roundNumber, which setupRound
            // sets to 1.
            setupRound();
            resetRound();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each call makes a new thread and stores it as gameThread, so a thread started earlier fails
     * run's identity check and stops.
     */
    synchronized void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    synchronized void stopThread() {
        // run compares its own thread with this field on each pass, so clearing it ends the loop
        // after the frame in progress.
        gameThread = null;
    }

    /**
     * Stops the loop and drops the sprites, item list and item images.
     */
    void release() {
        System.out.println("burda");
        stopThread();
        player = null;
        currentPupil = null;
        pupils = null;
        itemImages = null;
    }

    public void setupRound() {
        roundNumber = 1;
        // randomInt(5) gives 0..4, so a level has 5 to 9 rounds.
        targetRound = 5 + randomInt(5);
        // Read once per level, so a change in the midlet during the level is not seen.
        timerPaused = midlet.isLocked();
        if(level == 1) {
            // surpriseRound falls in 1..targetRound-1 but is raised from 1 to 2, so it is never
            // the first round. surpriseDoor falls in 1..3, matching the door keys.
            surpriseRound = randomInt(targetRound - 1) + 1;
            if(surpriseRound == 1)
                surpriseRound = 2;
            surpriseDoor = randomInt(3) + 1;
        }
    }

    /**
     * Puts all per-round state back to its start; callers must call accumulateTime first, because
     * startTime is restarted here.
     */
    public void resetRound() {
        playerX = 64;
        playerY = 128;
        spawnEnabled = 0;
        activePupils = 0;
        spawnCount = 0;
        // Each level raises the items per round and the kind 0 cap: 30 and 2, 35 and 3, 40 and 4.
        if(level == 0) {
            pupilLimit = 30;
            letterLimit = 2;
        } else if(level == 1) {
            pupilLimit = 35;
            letterLimit = 3;
        } else if(level == 2) {
            pupilLimit = 40;
            letterLimit = 4;
        }
        letterCount = 0;
        // The surprise room and the first round have no side decorations; later rounds pick each
        // side from 0..2.
        if(surpriseRoom) {
            rightDoorType = 0;
            leftDoorType = 0;
        } else if(roundNumber == 1) {
            leftDoorType = 0;
            rightDoorType = 0;
        } else {
            leftDoorType = randomInt(3);
            rightDoorType = randomInt(3);
        }
        // Type 0 keeps the previous images, and the draw methods skip type 0.
        if(leftDoorType == 1) {
            leftDoorImgA = lockerImgA;
            leftDoorImgB = lockerImgB;
        } else if(leftDoorType == 2) {
            leftDoorImgA = windowImgA;
            leftDoorImgB = windowImgB;
        }
        if(rightDoorType == 1) {
            rightDoorImgA = lockerImgA;
            rightDoorImgB = lockerImgB;
        } else if(rightDoorType == 2) {
            rightDoorImgA = windowImgA;
            rightDoorImgB = windowImgB;
        }
        wallBroken = false;
        answerGiven = false;
        // In the surprise room movement stops and the choice opens with the upper option
        // highlighted.
        if(surpriseRoom) {
            canMove = false;
            choiceActive = true;
            choiceIndex = 1;
            choiceConfirmed = false;
        } else {
            canMove = true;
            choiceActive = false;
        }
        flashing = false;
        quizPending = false;
        jumpActive = false;
        skeletonHit = false;
        hitFlag = 0;
        flashLevel = 0;
        breakTimer = 0;
        stepCount = 0;
        animTick = 0;
        frameCount = 0;
        keyAction = 0;
        // Restarts the round clock; nowTime is set too, so the timer shows no stale gap before the
        // first update.
        startTime = System.currentTimeMillis();
        nowTime = System.currentTimeMillis();
    }

    /**
     * Handles keys by priority: code -6 exits at any time. Otherwise only the first mode that
     * applies gets the key: free movement, the surprise choice, the door quiz or the game-over
     * exit.
     */
    public void keyPressed(int keyCode) {
        try {
            if(keyCode == -6) {
                stopThread();
                OkulMIDlet.exit();
            } else
                if(canMove) {
                    // While a duck, stumble, break or quiz has canMove false, keys fall to the
                    // later branches or are ignored.
                    keyAction = getGameAction(keyCode);
                } else
                    if(choiceActive) {
                        int action = getGameAction(keyCode);
                        if(action == FIRE) {
                            choiceConfirmed = true;
                            choiceActive = false;
                        } else
                            if(action == DOWN && choiceIndex == 1) {
                                choiceIndex = 2;
                            } else
                                if(action == UP && choiceIndex == 2) {
                                    choiceIndex = 1;
                                }
                    } else
                        if(quizPending) {
                            // number keys 1..3 pick a door
                            if(keyCode == KEY_NUM1) {
                                answerGiven = true;
                                chosenAnswer = 1;
                                quizPending = false;
                            } else
                                if(keyCode == KEY_NUM2) {
                                    answerGiven = true;
                                    chosenAnswer = 2;
                                    quizPending = false;
                                } else
                                    if(keyCode == KEY_NUM3) {
                                        answerGiven = true;
                                        chosenAnswer = 3;
                                        quizPending = false;
                                    }
                        } else
                            if(gameOverFlag && keyCode == -7) {
                                stopThread();
                                System.gc();
                                OkulMIDlet.exit();
                            }
        }
        catch(Exception exception) {
            System.out.println("keyPressed:" + exception.toString());
        }
    }

    public void keyReleased(int keyCode) {
        try {
            // Releasing a key does not cancel a sequence, because sequences set canMove false.
            if(canMove)
                keyAction = 0;
        }
        catch(Exception exception) {
            System.out.println("keyReleased:" + exception.toString());
        }
    }

    /**
     * Advances the game by one frame. Movement sequences are started in one place and stepped
     * further down. When a start method runs earlier in the same frame, the step section calls it
     * again, so the first frame already advances one step. Example: a duck started by FIRE ends
     * the frame with stepCount 1 and duckOffset 20.
     */
    public void update() {
        // Both counters wrap at 1000; the checks use mod 4 and mod 15, and 1000 divides by neither
        // 15 nor 3, so their patterns skip a beat at the wrap.
        if(frameCount == 1000)
            frameCount = 0;
        if(animTick == 1000)
            animTick = 0;
        // Steps the bonus popup; drawBlink hides it after 10 ticks.
        if(popupVisible)
            blinkTick++;
        // The break only starts once every pupil for the round has spawned and left the screen, no
        // stumble or duck is playing and spawning is on. After that, update keeps calling
        // startBreak each frame while wallBroken holds.
        if(spawnCount >= pupilLimit && activePupils == 0 && !wallBroken && !ducking && !stumbling && spawnEnabled != 0)
            startBreak();
        // frameCount runs every frame, but animTick only while spawning is on.
        frameCount++;
        if(spawnEnabled != 0)
            animTick++;
        // In the surprise room nothing spawns or moves. The upper choice ends the level through
        // showBonusWait with a time bonus, and the lower one goes on to the next normal round.
        if(surpriseRoom) {
            if(choiceConfirmed)
                if(choiceIndex == 1) {
                    accumulateTime();
                    addScore(1);
                    stopThread();
                    System.gc();
                    midlet.showBonusWait(score, lives);
                } else {
                    accumulateTime();
                    roundNumber++;
                    surpriseRoom = false;
                    resetRound();
                }
        } else {
            // FIRE starts a duck only when no break, duck or stumble is running.
            if(keyAction == FIRE && !wallBroken && !ducking && !stumbling)
                startDuck();
            // A jump starts whenever spawnCount mod 12 is 9 and none is running, so with 30 items
            // it can start at counts 9 and 21. If the count has not moved by the time a jump ends,
            // another one starts.
            if(spawnCount % 12 == 9 && !jumpActive && spawnEnabled != 0)
                startJump();
            // A hit is counted once per jump through hitFlag. It pauses spawning and marks
            // skeletonHit, which freezes the skeleton until the stumble ends.
            if(jumpActive && jumpDirection == 0 && hitFlag == 0 && Math.abs((skeletonX - 26) - playerX) <= 10 && !ducking && !stumbling) {
                spawnEnabled = 0;
                skeletonHit = true;
                hitFlag = 1;
                startStumble();
                loseLife();
            } else
                if(jumpActive && jumpDirection == 1 && hitFlag == 0 && Math.abs((skeletonX + 26) - playerX) <= 10 && !ducking && !stumbling) {
                    spawnEnabled = 0;
                    skeletonHit = true;
                    hitFlag = 1;
                    startStumble();
                    loseLife();
                }
            // Spawning needs fewer than 6 items on screen, a 4-in-6 draw and animTick mod 15 equal
            // to 3 or 8, which gives two chances every 15 frames.
            if(activePupils < 6 && randomInt(6) < 4 && (animTick % 15 == 3 || animTick % 15 == 8) && spawnCount < pupilLimit && spawnEnabled != 0) {
                // A repeated lane is moved to a neighbour: 0 and 1 step up, and 2 steps down to 1,
                // so two items in a row never share a lane.
                nextLane = randomInt(3);
                if(nextLane == lastLane)
                    if(lastLane < 2)
                        nextLane++;
                    else
                        nextLane--;
                int kind =  randomInt(3);
                // Kind 0 is refused during the first half of the round and once letterLimit of
                // them have spawned. Example: level 0 allows kind 0 only from spawn 16 of 30, and
                // at most 2.
                while(kind == 0 &&(letterCount == letterLimit || spawnCount < (pupilLimit/2)))
                    kind =  randomInt(3);
                // On level 2, kind 2 becomes kind 3. Kind 3 also uses slot 2, so only its kind
                // value, read by the AnimatedSprite, differs.
                if(level == 2 && kind == 2)
                    kind = 3;
                if(kind == 3) {
                    currentPupil = new AnimatedSprite(this, kind, nextLane, itemImages[2]);
                } else {
                    currentPupil = new AnimatedSprite(this, kind, nextLane, itemImages[kind]);
                }
                // New items go to the front, and drawPupils paints in index order, so older items
                // are drawn over newer ones.
                pupils.insertElementAt(currentPupil, 0);
                lastLane = nextLane;
                activePupils++;
                spawnCount++;
                if(kind == 0)
                    letterCount++;
            }
            // l is stepped back after a removal so the item that moves into slot l is not skipped.
            for(int l = 0; l < pupils.size(); l++) {
                currentPupil = (AnimatedSprite)pupils.elementAt(l);
                currentPupil.advance();
                // 1 counts as a collision and 2 as a bonus pickup; any other value does nothing
                // here.
                int hit = currentPupil.checkHit();
                if(hit == 1) {
                    // kinds 2 and 3 also hit while ducking
                    if((currentPupil.kind == 2 || currentPupil.kind == 3) && !wallBroken && !stumbling) {
                        startStumble();
                        loseLife();
                    } else
                        if(!wallBroken && !ducking && !stumbling) {
                            startStumble();
                            loseLife();
                        }
                } else
                    if(hit == 2 && !wallBroken && !ducking && !stumbling) {
                        // Bonus lives stop at 20, which fills 40 pixels of the meter.
                        if(lives < 20)
                            lives++;
                        popupVisible = true;
                    }
                // Stage 100 marks an item as finished, and only then does it leave the list and
                // free an on-screen slot.
                if(currentPupil.getStage() == 100) {
                    pupils.removeElementAt(l);
                    activePupils--;
                    l--;
                }
            }
            // Steps every running sequence once per frame.
            if(ducking)
                startDuck();
            if(stumbling)
                startStumble();
            if(wallBroken)
                startBreak();
            if(jumpActive)
                startJump();
            // Runs for five frames after a door pick. The overlay starts on the second frame, and
            // the decision comes on the fifth.
            if(answerGiven) {
                flashLevel++;
                if(flashLevel > 1)
                    flashing = true;
                if(flashLevel == 5)
                    if(roundNumber == targetRound && chosenAnswer == 2) {
                        accumulateTime();
                        if(level == 2) {
                            addScore(2);
                        } else {
                            addScore(1);
                        }
                        stopThread();
                        System.gc();
                        midlet.showIntroScreen(level, score, lives);
                    } else
                        if(roundNumber == targetRound && chosenAnswer != 2) {
                            accumulateTime();
                            roundNumber = 0;
                            resetRound();
                        } else {
                            accumulateTime();
                            roundNumber++;
                            // surpriseRound is set only on level 1 and stays 0 otherwise, while
                            // roundNumber is at least 1 here. So the surprise room can only follow
                            // a level 1 round whose door number matches surpriseDoor.
                            if(!timerPaused && roundNumber == surpriseRound && chosenAnswer == surpriseDoor)
                                surpriseRoom = true;
                            else
                                surpriseRoom = false;
                            resetRound();
                        }
            }
            // The player sprite gets the action every normal frame, including sequence codes such
            // as the one a stumble sets.
            player.setState(keyAction);
        }
        // Keeps the displayed timer current; accumulateTime uses its own fresh reading.
        nowTime = System.currentTimeMillis();
    }

    /**
     * Lives stop at 1 and are not cut to 0. Losing the last one adds the time bonus and ends the
     * level through showStoryScreen.
     */
    private void loseLife() {
        if(lives > 1)
            lives--;
        else {
            accumulateTime();
            addScore(1);
            stopThread();
            System.gc();
            midlet.showStoryScreen(7, score, lives, "0");
        }
    }

    /**
     * Adds the running round's span (nowTime minus startTime) to the total. It belongs once per
     * round, before resetRound restarts startTime; a second call in the same round would add that
     * span again.
     */
    public void accumulateTime() {
        nowTime = System.currentTimeMillis();
        elapsedTotal = (elapsedTotal + nowTime) - startTime;
    }

    /**
     * budget is the level's time in ms (600000 is 10 minutes). Example: level 0 with 120000 ms
     * used gives (600000-120000)/100+500 = 5300. Once the budget is exceeded the bonus drops to a
     * flat 100. A mode of 1 adds only the time bonus; any other value also adds 25 per remaining
     * life.
     */
    public void addScore( int mode) {
        // The budget is a time allowance per level in ms; below it, each 100 ms left is worth one
        // point.
        int bonus = 0;
        int budget = 0;
        if(level == 0)
            budget = 600000;
        else
        if(level == 1)
            budget = 720000;
        else
        if(level == 2)
            budget = 900000;
        else
        if(level > budget)
            score = 100;
        if(elapsedTotal > budget)
            bonus = 100;
        else
            bonus = (int)(budget - elapsedTotal) / 100 + 500;
        if(mode == 1)
            score += bonus;
        else
            score += bonus + 25 * lives;
        System.out.println("score = " + score);
    }

    /**
     * The first call only sets the stumble state and returns. Each later call is one step: steps
     * 1-2 show frame 1 and pause spawning, 3-4 frame 2, 5 frame 3, 6 frame 4, and step 7 restores
     * movement and spawning.
     */
    private void startStumble() {
        if(!stumbling) {
            canMove = false;
            stumbling = true;
            // Clearing ducking makes a stumble replace a duck in progress.
            ducking = false;
            stepCount = 0;
            keyAction = 14;
            return;
        }
        stepCount++;
        if(stepCount <= 2) {
            stumbleFrame = 1;
            spawnEnabled = 0;
        } else
            if(stepCount <= 4)
                stumbleFrame = 2;
            else
                if(stepCount <= 5)
                    stumbleFrame = 3;
                else
                    if(stepCount <= 6)
                        stumbleFrame = 4;
                    else {
                        canMove = true;
                        stumbling = false;
                        keyAction = 0;
                        stumbleFrame = 0;
                        spawnEnabled = 10;
                        // After a skeleton hit the frozen jump jumps ahead to tick 33, so the
                        // skeleton resumes on its way back.
                        if(skeletonHit) {
                            skeletonHit = false;
                            jumpTick = 33;
                        }
                    }
    }

    /**
     * The first call starts the duck with duckOffset 30. The next steps lower it to 20, 10 and 0,
     * raise it back to 30 over steps 4-6, and step 7 ends the duck and restores movement.
     */
    private void startDuck() {
        if(!ducking) {
            canMove = false;
            ducking = true;
            stepCount = 0;
            duckOffset = 30;
            return;
        }
        stepCount++;
        if(stepCount <= 3)
            duckOffset -= 10;
        else
            if(stepCount <= 6)
                duckOffset += 10;
            else
                if(stepCount == 7) {
                    canMove = true;
                    ducking = false;
                    keyAction = 0;
                    playerY = 128;
                }
    }

    /**
     * The first call marks the wall broken and stops movement. Later calls count breakTimer; at 16
     * spawning stops and the door quiz opens. Counting goes on past 16 until resetRound clears
     * wallBroken.
     */
    private void startBreak() {
        if(!wallBroken) {
            wallBroken = true;
            breakTimer = 0;
            canMove = false;
            return;
        }
        breakTimer++;
        if(breakTimer == 16) {
            keyAction = 0;
            spawnEnabled = 0;
            quizPending = true;
        }
    }

    /**
     * The first call picks a direction and places the skeleton at the left (0) or right (128) edge
     * with its top at y 128, just below the screen. Later calls move it by jumpTick, and tick 55
     * ends the jump.
     */
    private void startJump() {
        if (!jumpActive) {
            jumpActive = true;
            jumpTick = 0;
            jumpDirection = randomInt(2);
            skeletonY = 128;
            if (jumpDirection == 0) {
                skeletonX = 0;
            } else {
                skeletonX = 128;
            }
            return;
        }
        // While skeletonHit holds, the tick still counts but the skeleton stays put. startStumble
        // then sets jumpTick to 33, so movement resumes on the return leg.
        ++jumpTick;
        if (!skeletonHit) {
            // Example for direction 0: x rises 3 per tick to 66 by tick 22 while y drops to 84,
            // reaches 71 at tick 27 and 66 at tick 32, then goes back to 22 with y 128 at tick 54.
            if (jumpTick <= 22) {
                if (jumpDirection == 0) {
                    skeletonX += 3;
                } else {
                    skeletonX -= 3;
                }
                skeletonY -= 2;
            } else if (jumpTick <= 27) {
                if (jumpDirection == 0) {
                    ++skeletonX;
                } else {
                    --skeletonX;
                }
            } else if (jumpTick <= 32) {
                if (jumpDirection == 0) {
                    --skeletonX;
                } else {
                    ++skeletonX;
                }
            } else if (jumpTick <= 54) {
                if (jumpDirection == 0) {
                    skeletonX -= 2;
                } else {
                    skeletonX += 2;
                }
                skeletonY += 2;
            } else if (jumpTick == 55) {
                jumpActive = false;
            }
        }
    }

    /**
     * Runs frames until gameThread no longer names this thread; any exception is printed and ends
     * the loop.
     */
    public void run() {
        Thread thread = Thread.currentThread();
        long timeTaken = 0;
        try {
            while(thread == gameThread)  {
                timeTaken = System.currentTimeMillis();
                update();
                // serviceRepaints returns only after the pending paint is done, so update and
                // paint of this loop never overlap.
                repaint(0, 0, 128, 128);
                serviceRepaints();
                timeTaken = System.currentTimeMillis() - timeTaken;
                // wait needs the object's monitor, hence the synchronized block. Example: a frame
                // that took 12 ms waits 18 ms more.
                if(timeTaken < frameDelay) synchronized(this) {
                    wait(frameDelay - timeTaken);
                }
                // Asks for garbage collection whenever free heap drops below 5000 bytes.
                if( Runtime.getRuntime().freeMemory() < 5000)
                    System.gc();
            }
        }
        catch(Exception exception) {
            System.out.println("Exception in run:" + exception.toString());
        }
    }

    /**
     * Draws the scene back to front: room, doors, floor lines, items, broken wall, stars, player,
     * skeleton, popup, surprise dialog, timer, meter and exit label.
     */
    protected void paint(Graphics g) {
        if(directGraphics == null)
            directGraphics = DirectUtils.getDirectGraphics(g);
        // While flashing, only the overlay is drawn and the scene is not repainted. The top byte
        // of each colour is alpha, and it rises with flashLevel.
        if(flashing) {
            // translucent black overlay, darker each step
            if(flashLevel < 1) {
                directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x2b000000);
                return;
            }
            if(flashLevel < 3) {
                directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x3b000000);
                return;
            }
            if(flashLevel < 4) {
                directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x4b000000);
                return;
            } else {
                directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 4, 0x6b000000);
                return;
            }
        }
        g.setColor(0x4e3d72);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0x333333);
        g.fillRect(49, 0, 30, 25);
        g.setColor(0x7d7dbf);
        g.fillRect(0, 80, 128, 48);
        drawLeftDoor(g);
        drawRightDoor(g);
        drawFloor(g);
        drawPupils(g);
        if(wallBroken) {
            drawBrokenWall(g);
        }
        // Stars go behind the player for a normal stumble and in front of it after a skeleton hit.
        if(stumbleFrame != 0 && !skeletonHit)
            drawStar(g);
        player.draw(g);
        if(stumbleFrame != 0 && skeletonHit)
            drawStar(g);
        if(jumpActive || skeletonHit)
            drawSkeleton(g);
        if(popupVisible)
            drawBlink(g);
        if(surpriseRoom) {
            g.setColor(0x2d0059);
            g.fillRect(20, 0, 88, 58);
            g.setFont(StoryCanvas.boldFont);
            g.setColor(0xffffff);
            g.drawString("S\374rpriz odasindasin.", 15, 20, 20);
            g.drawString("Sansini denemek", 15, 32, 20);
            g.drawString("ister misin?", 15, 45, 20);
            // The option that matches choiceIndex is drawn in red.
            if(choiceIndex == 1) {
                g.setColor(0xff0000);
                g.drawString("EVET", 20, 62, 20);
                g.setColor(0xffffff);
                g.drawString("HAYIR", 20, 75, 20);
            } else {
                g.drawString("EVET", 20, 62, 20);
                g.setColor(0xff0000);
                g.drawString("HAYIR", 20, 75, 20);
            }
        }
        drawTimer(g);
        drawMeter(g);
        g.setFont(StoryCanvas.plainFont);
        g.setColor(0xff0000);
        g.drawString("CIKIS", 2, 126, 36);
    }

    /**
     * Shows the bonus image through a clip at x 95..120 for 2 of every 4 ticks, so ticks 0, 1, 4,
     * 5, 8 and 9 are visible. At tick 10 the popup hides itself and resets the counter.
     */
    private void drawBlink(Graphics g) {
        if(blinkTick < 10) {
            if(blinkTick % 4 < 2) {
                g.setClip(95, 97, 26, 27);
                // Drawn at x 69 inside a clip from 95, so only the image's columns from 26 onward
                // show.
                g.drawImage(itemImages[0], 69, 97, 20);
                g.setClip(0, 0, 128, 128);
            }
        } else {
            popupVisible = false;
            blinkTick = 0;
        }
    }

    /**
     * Places one star per stumble frame around the player, centred by anchor 3, with a second set
     * of offsets after a skeleton hit.
     */
    private void drawStar(Graphics g) {
        if(skeletonHit) {
            if(stumbleFrame == 1)
                g.drawImage(starImage, playerX - 10, playerY - 38, 3);
            else
                if(stumbleFrame == 3)
                    g.drawImage(starImage, playerX - 17, playerY - 15, 3);
                else
                    if(stumbleFrame == 2)
                        g.drawImage(starImage, playerX + 11, playerY - 32, 3);
                    else
                        if(stumbleFrame == 4)
                            g.drawImage(starImage, playerX + 10, playerY - 17, 3);
        } else if(stumbleFrame == 1)
            g.drawImage(starImage, playerX - 13, playerY - 50, 3);
        else
            if(stumbleFrame == 3)
                g.drawImage(starImage, playerX - 14, playerY - 30, 3);
            else
                if(stumbleFrame == 2)
                    g.drawImage(starImage, playerX + 12, playerY - 38, 3);
                else
                    if(stumbleFrame == 4)
                        g.drawImage(starImage, playerX + 10, playerY - 26, 3);
    }

    /**
     * Shows finished rounds plus the running one as mm:ss. Example: 125000 ms in total gives 125
     * s, shown as 02:05.
     */
    public void drawTimer(Graphics g) {
        long elapsedSeconds = (nowTime - startTime + elapsedTotal)/1000;
        long minutes = elapsedSeconds / 60;
        long seconds = elapsedSeconds % 60;
        minutesText = String.valueOf(minutes);
        secondsText = String.valueOf(seconds);
        if(minutesText.length() < 2)
            minutesText = "0" + minutesText;
        if(secondsText.length() < 2)
            secondsText = "0" + secondsText;
        String timerText = minutesText + ":" + secondsText;
        g.setColor(0xffffff);
        g.setFont(StoryCanvas.boldFont);
        g.drawString(timerText, 5, 5, 20);
    }

    /**
     * Draws a lives bar that grows up from y 125 by 2 pixels per life. Example: 12 lives gives
     * yellow and fillRect(121, 101, 5, 24). At 5 lives or fewer the bar blinks red and orange
     * every 2 frames.
     */
    public void drawMeter(Graphics g) {
        g.setColor(0);
        g.drawRect(120, 84, 6, 41);
        if(lives > 15)
            g.setColor(0xff00);
        else
            if(lives > 10)
                g.setColor(0xffff00);
            else
                if(lives > 5)
                    g.setColor(0xff8000);
                else
                    if(frameCount % 4 < 2)
                        g.setColor(0xff0000);
                    else
                        g.setColor(0xff8000);
        g.fillRect(121, 125 - lives * 2, 5, lives * 2);
    }

    /**
     * Direction 0 is flipped and anchored at its top right, so skeletonX is its right edge.
     * Direction 1 uses its top left.
     */
    private void drawSkeleton(Graphics g) {
        if(jumpDirection == 0)
            directGraphics.drawImage(skeletonImage, skeletonX, skeletonY, 24, DirectGraphics.FLIP_HORIZONTAL);
        else if(jumpDirection == 1)
            g.drawImage(skeletonImage, skeletonX, skeletonY, 20);
    }

    /**
     * Draws the floor image and the converging lines, then one of two sets of cross lines chosen
     * by animTick, which shift each 2 frames while spawning runs.
     */
    private void drawFloor(Graphics g) {
        g.drawImage(polygonImage, 0, 81, 36);
        g.setColor(0x4e3d72);
        g.drawLine(57, 25, 29, 128);
        g.drawLine(69, 25, 98, 128);
        if(animTick % 4 < 2) {
            g.drawLine(44, 28, 83, 28);
            g.drawLine(42, 31, 85, 31);
            g.drawLine(38, 35, 89, 35);
            g.drawLine(35, 39, 92, 39);
            g.drawLine(29, 46, 98, 46);
            g.drawLine(21, 55, 106, 55);
            g.drawLine(9, 69, 118, 69);
            g.drawLine(0, 93, 128, 93);
        } else {
            g.drawLine(45, 27, 82, 27);
            g.drawLine(43, 30, 84, 30);
            g.drawLine(40, 33, 87, 33);
            g.drawLine(37, 37, 90, 37);
            g.drawLine(32, 42, 95, 42);
            g.drawLine(26, 50, 101, 50);
            g.drawLine(15, 63, 113, 63);
            g.drawLine(0, 80, 128, 80);
            g.drawLine(0, 117, 128, 117);
        }
    }

    /**
     * A locker (type 1) is drawn from the top left, and a window (type 2) sits on y 46 by its
     * bottom. During a break, a wall-coloured band covers it and widens to the left. Example:
     * breakTimer 5 fills x 22 to 57.
     */
    private void drawLeftDoor(Graphics g) {
        if(leftDoorType == 1) {
            if(!wallBroken) {
                g.setColor(0x835667);
                g.fillRect(38, 5, 11, 32);
            }
            if(animTick % 4 < 2)
                g.drawImage(leftDoorImgA, 0, 0, 20);
            else
                g.drawImage(leftDoorImgB, 0, 0, 20);
            if(wallBroken) {
                g.setColor(0x4e3d72);
                g.fillRect(38 - (breakTimer - 1) * 4, 0, (breakTimer - 1) * 9, 81);
            }
        } else if(leftDoorType == 2) {
            if(animTick % 4 < 2)
                g.drawImage(leftDoorImgA, 0, 46, 36);
            else
                g.drawImage(leftDoorImgB, 0, 46, 36);
            if(wallBroken) {
                g.setColor(0x4e3d72);
                g.fillRect(45 - (breakTimer - 1) * 4, 0, (breakTimer - 1) * 9, 81);
            }
        }
    }

    /**
     * Mirrors drawLeftDoor with flipped images. During a break its wall-coloured band starts at
     * the decoration's edge and widens to the right by 4 pixels per tick.
     */
    private void drawRightDoor(Graphics g) {
        if(rightDoorType == 1) {
            if(!wallBroken) {
                g.setColor(0x835667);
                g.fillRect(79, 5, 11, 32);
            }
            if(animTick % 4 < 2)
                directGraphics.drawImage(rightDoorImgA, 90, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
            else
                directGraphics.drawImage(rightDoorImgB, 90, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
            if(wallBroken) {
                g.setColor(0x4e3d72);
                g.fillRect(90, 0, (breakTimer - 1) * 4, 81);
            }
        } else if(rightDoorType == 2) {
            if(animTick % 4 < 2)
                directGraphics.drawImage(rightDoorImgA, 83, 46, 36, DirectGraphics.FLIP_HORIZONTAL);
            else
                directGraphics.drawImage(rightDoorImgB, 83, 46, 36, DirectGraphics.FLIP_HORIZONTAL);
            if(wallBroken) {
                g.setColor(0x4e3d72);
                g.fillRect(83, 0, (breakTimer - 1) * 4, 81);
            }
        }
    }

    /**
     * The middle opening grows in three stages: breakTimer up to 10, 11 to 15, and 16 or more. In
     * the last stage, either the chosen door is shown open, or, before the pick, the numbered
     * circles 1..3 for the quiz keys are drawn with a label on the target round.
     */
    private void drawBrokenWall(Graphics g) {
        if(breakTimer <= 10) {
            g.setColor(0x333333);
            g.fillRect(48, 0, 31, 25);
            g.drawImage(middleDoorImgA, 64, 0, 17);
            g.drawImage(sideDoorImgA, 79, 0, 20);
            directGraphics.drawImage(sideDoorImgA, 48, 0, 24, DirectGraphics.FLIP_HORIZONTAL);
        } else if(breakTimer <= 15) {
            g.setColor(0x1e003c);
            g.fillRect(43, 0, 42, 31);
            g.drawImage(middleDoorImgB, 64, 0, 17);
            g.drawImage(sideDoorImgB, 88, 0, 20);
            directGraphics.drawImage(sideDoorImgB, 40, 0, 24, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            g.setColor(0x2d0059);
            g.fillRect(20, 0, 88, 58);
            if(answerGiven) {
                if(chosenAnswer == 2) {
                    g.drawImage(openMiddleDoorImg, 80, -1, 24);
                    g.drawImage(sideDoorImgC, 113, 0, 20);
                    directGraphics.drawImage(sideDoorImgC, 0, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
                } else
                    if(chosenAnswer == 3) {
                        g.drawImage(middleDoorImgC, 64, 0, 17);
                        g.drawImage(openSideDoorImg, 128, 0, 24);
                        directGraphics.drawImage(sideDoorImgC, 0, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
                    } else
                        if(chosenAnswer == 1) {
                            g.drawImage(middleDoorImgC, 64, 0, 17);
                            g.drawImage(sideDoorImgC, 113, 0, 20);
                            directGraphics.drawImage(openSideDoorImg, 0 , 0, 20, DirectGraphics.FLIP_HORIZONTAL);
                        }
            } else {
                g.drawImage(middleDoorImgC, 64, 0, 17);
                g.setColor(0xffffff);
                g.setFont(StoryCanvas.plainFont);
                if(roundNumber == targetRound && level == 0)
                    g.drawString("WC", 64, 40, 17);
                else
                    if(roundNumber == targetRound && level == 1) {
                        g.drawString("Yemek", 64, 35, 17);
                        g.drawString("Salonu", 64, 45, 17);
                    } else
                        if(roundNumber == targetRound && level == 2) {
                            g.drawString("Okuma", 64, 35, 17);
                            g.drawString("Salonu", 64, 45, 17);
                        }
                g.drawImage(sideDoorImgC, 113, 0, 20);
                directGraphics.drawImage(sideDoorImgC, 0, 0, 20, DirectGraphics.FLIP_HORIZONTAL);
                g.fillArc(56, 11, 16, 16, 0, 360);
                g.fillArc(110, 23, 16, 16, 0, 360);
                g.fillArc(2, 23, 16, 16, 0, 360);
                g.setColor(0);
                g.setFont(StoryCanvas.boldFont);
                g.drawString("2", 60, 14, 20);
                g.drawString("3", 114, 26, 20);
                g.drawString("1", 6, 26, 20);
            }
        }
    }

    /**
     * Paints items in list order, so the oldest item ends up on top.
     */
    private void drawPupils(Graphics g) {
        for(int i = 0; i < pupils.size(); i++) {
            currentPupil = (AnimatedSprite)pupils.elementAt(i);
            currentPupil.draw(g);
        }
    }

    // non-negative random number below j
    static int randomInt(int j) {
        // The shift pair clears the sign bit, and the remainder then falls in 0..j-1. Example:
        // nextInt -1 becomes Integer.MAX_VALUE, which gives 1 for j 3. j must be positive, since 0
        // makes the remainder throw ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % j;
    }
}
