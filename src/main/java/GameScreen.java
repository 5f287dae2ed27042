/*
 * Runs one play session of the game on a full-screen canvas. paint draws each frame and also
 * advances every timer, animation and state change, so play moves only as fast as repaints arrive.
 * keyPressed handles the fire, pause and exit keys. The state field selects the level card (1),
 * play (0), the level-complete screen (2), or one of three loading states (120, 221, 22) that swap
 * image sets during a single paint and then move on. Play has three timed stages joined by
 * scrolling transitions, and in each stage hits on a sliding target fill a meter that decides the
 * result when time runs out.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all session state in package-visible fields that paint, keyPressed and resetLevel read and
 * change. resetLevel must run before a level starts, because state 120 does not reset the timer,
 * phase or meter.
 */
final class GameScreen extends FullCanvas
{
    /**
     * The owning game object. It supplies the screen size, the display, the sound player and its
     * on/off flag, the menu canvas, and the store whose playTicks counter grows while this screen
     * paints.
     */
    MagicFingers game;
    
    /**
     * Current level, 1 to 3. It selects the level card, the slider speed in each stage and the
     * miss penalty, and it decides whether success leads to the next level or ends the game. A
     * value outside 1 to 3 matches no case, so speed and the card stay as they were.
     */
    byte level;
    /**
     * Stage within play. Phases 0, 2 and 4 are the playable stages, phases 1 and 3 are the
     * scrolling transitions that load the next stage's sprites, and phase 5 shows the result. Only
     * paint moves it forward, when timeLeft reaches 120, 60 and 0; resetLevel sets it back to 0.
     */
    byte phase;
    /**
     * Copied from the game once, in the constructor. Changes to the game's size later are not seen
     * here.
     */
    int width;
    int height;
    /**
     * Score shown in the play header and on the result screens. It grows by 100 on every fifth hit
     * in a row. resetLevel does not touch it, so it carries over from level to level.
     */
    int cash;
    /**
     * Paint counter that wraps to 0 after 1000000. Even values step the hand animations and
     * multiples of 10 step the countdown. resetLevel sets it to 0.
     */
    int frameTick;
    /**
     * Separate paint counter from 0 to 1000, used only to feed game.store.playTicks.
     */
    int tick;
    /**
     * Screen mode: 0 play, 1 level card, 2 level-complete screen. The loading states 120 (card to
     * play), 221 (next level's card) and 22 (play to the complete screen) each last one paint.
     */
    int state;
    int timeLeft;
    /**
     * When true, paint only stops the music and draws the PAUSED banner, and keyPressed ignores
     * every key except the pause toggle.
     */
    boolean paused;
    
    /**
     * Used only to choose targetPos at the start of each stage.
     */
    Random random;
    
    /**
     * Full-screen card for the current level, drawn while state is 1.
     */
    Image levelBackground;
    /**
     * The three background layers are drawn one below another and shifted up together by bgScroll.
     */
    Image bgLayer1;
    Image bgLayer2;
    Image bgLayer3;
    /**
     * Hand sprite frames for the current stage: five per side in stages 0 and 4, ten per side in
     * stage 2. Each transition phase replaces them.
     */
    Image leftImages[];
    Image rightImages[];
    /**
     * The panel, the two arrows and the pointer make up the side column at x 98 to 128, which
     * holds the timing slider and the meter.
     */
    Image panel;
    Image slideArrow;
    Image meterArrow;
    Image pointer;
    /**
     * Backdrop for the state 2 screen. menuBg loads the same resource but is used for the sliding
     * result overlay in phase 5.
     */
    Image menuBackground;
    /**
     * tableBg and titleImage together form the title card shown for the first 15 paints of each
     * stage. titleImage is reloaded for each stage.
     */
    Image tableBg;
    Image titleImage;
    Image menuBg;
    
    /**
     * How far the background layers are scrolled up: 0 in stage 0, 30 in stage 2, and 255 in stage
     * 4 and on the result overlay.
     */
    int bgScroll;
    /**
     * Slider position from 0 to 72, moving in steps of speed. The arrow is drawn at y = 75 -
     * sliderPos, so 0 is the bottom and 72 the top.
     */
    int sliderPos;
    /**
     * Net hit count, never above meterMax. It can go below zero between a miss and the next paint,
     * which clamps it to 0. It is reset only by resetLevel, so it builds up across all three
     * stages.
     */
    int meter;
    int meterMax;
    /**
     * Slider direction: 0 raises sliderPos, 1 lowers it.
     */
    int sliderDir;
    /**
     * Feedback after a fire press: 0 ready, 1 hit (the pointer is covered in black), 2 miss (the
     * pointer is still drawn). Fire presses are ignored until it is back to 0.
     */
    int hitState;
    /**
     * Index into the current stage's animation table. It runs 0 to 7 in stage 0, 0 to 13 in stage
     * 2 and 0 to 15 in stage 4.
     */
    int frame;
    /**
     * Animation direction. In stages 0 and 4, 0 counts frame up and 1 counts it down. In stage 4,
     * 2 and 3 do the same for the right hand and 5 is a one-step pause between the hands.
     */
    int animState;
    /**
     * Counts title-card paints up to 15. The slider, the countdown and fire handling all wait
     * until it reaches 15.
     */
    int introTimer;
    /**
     * Slide offset of the result overlay, from 0 to 160 in steps of 8. That gives 20 paints of
     * sliding before the text appears.
     */
    int resultY;
    /**
     * Slider step per paint, set per stage and level. Every value used (4, 6, 8, 9, 12) divides 72
     * exactly.
     */
    int speed;
    /**
     * Slider value to hit: a multiple of speed from 0 to 72, picked when a stage starts. The
     * pointer is drawn at y = targetPos + 4.
     */
    int targetPos;
    /**
     * Hits in a row, 0 to 4. The fifth hit pays 100 and starts the count again.
     */
    int hitCount;
    /**
     * Counts paints of hit or miss feedback, 0 to 5.
     */
    int hitTimer;
    /**
     * Counts result-screen paints up to 50 once the overlay has fully slid in.
     */
    int resultTimer;
    
    public GameScreen(MagicFingers game)
    {
        random = new Random();
        // A level needs 45 net hits over its three stages, since meter is reset only between
        // levels.
        meterMax = 45;
        this.game = game;
        width = game.width;
        height = game.height;
    }
    
    /**
     * Reloads the images the current state and phase need when the canvas is shown again. It loads
     * menuBg in every case. If any createImage call throws, the error is printed and the rest of
     * that set is not loaded.
     */
    public final void loadImages()
    {
        // The menu canvas drops its images before any image here is created.
        game.menuCanvas.releaseImages();
        try
        {
            menuBg = Image.createImage("/menubg.png");
            
            // The loading states 120, 221 and 22 get nothing here besides menuBg, because the next
            // paint loads what they need.
            switch (state)
            {
                case 1:
                    switch (level)
                    {
                        case 1:
                            levelBackground = Image.createImage("/lvbg1.png");
                            break;

                        case 2:
                            levelBackground = Image.createImage("/lvbg2.png");
                            break;

                        case 3:
                            levelBackground = Image.createImage("/lvbg3.png");
                            break;
                    }
                    break;

                case 2:
                    menuBackground = Image.createImage("/menubg.png");
                    break;

                case 0:
                    bgLayer1 = Image.createImage("/g1.png");
                    bgLayer2 = Image.createImage("/g2.png");
                    bgLayer3 = Image.createImage("/g3.png");
                    panel = Image.createImage("/panel.png");
                    slideArrow = Image.createImage("/arr1.png");
                    meterArrow = Image.createImage("/arr2.png");
                    pointer = Image.createImage("/pp.png");
                    tableBg = Image.createImage("/tbg.png");
                    // Only the playable phases 0, 2 and 4 reload hand sprites. In phases 1 and 3
                    // the transition code loads the next set itself, and phase 5 draws no hands.
                    // titleImage is not reloaded here.
                    switch (phase)
                    {
                        case 0:
                            leftImages = new Image[5];
                            rightImages = new Image[5];
                            for (int i = 0; i < leftImages.length; i++)
                            {
                                // Resource names join a stage digit and a frame index, for example
                                // i = 3 here gives "/l03.png" and "/r03.png".
                                leftImages[i] = Image.createImage("/l0" + i + ".png");
                                rightImages[i] = Image.createImage("/r0" + i + ".png");
                            }
                            break;

                        case 2:
                            leftImages = new Image[10];
                            rightImages = new Image[10];
                            for (int i = 0; i < leftImages.length; i++)
                            {
                                leftImages[i] = Image.createImage("/l1" + i + ".png");
                                rightImages[i] = Image.createImage("/r1" + i + ".png");
                            }
                            break;

                        case 4:
                            leftImages = new Image[5];
                            rightImages = new Image[5];
                            for (int i = 0; i < leftImages.length; i++)
                            {
                                leftImages[i] = Image.createImage("/l2" + i + ".png");
                                rightImages[i] = Image.createImage("/r2" + i + ".png");
                            }
                            break;
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            System.out.println("Error in image loading" + ex);
        }
        // Showing the screen therefore resumes play, whatever the pause state was when it was
        // hidden.
        paused = false;
    }
    
    /**
     * Drops the references to the images loaded here, keeps titleImage, and asks for a collection.
     * It sets paused so that paint, which draws these images only when not paused, shows the
     * banner instead until loadImages runs again.
     */
    public final void unloadImages()
    {
        try
        {
            menuBg = null;
            levelBackground = null;
            bgLayer1 = null;
            bgLayer2 = null;
            bgLayer3 = null;
            leftImages = null;
            rightImages = null;
            panel = null;
            slideArrow = null;
            meterArrow = null;
            pointer = null;
            menuBackground = null;
            tableBg = null;
            System.gc();
        }
        catch (Exception ex)
        {
            System.out.println("Error in image loading" + ex);
        }
        paused = true;
    }
    
    /**
     * The platform calls this each time the canvas becomes visible, so the current state's images
     * are back before the next paint.
     */
    public final void showNotify()
    {
        loadImages();
    }
    
    /**
     * Draws one frame and advances the game by one step. The timers, animations, slider and phase
     * changes all move here, so the game's pace depends entirely on how often repaints are
     * requested. The loading states return early and draw only the brown fill.
     */
    public final void paint(Graphics g)
    {
        if (!paused)
        {
            // A soundOff value of 0 means sound is on. start is called on every unpaused paint,
            // and any exception from the player is ignored.
            if (game.soundOff == 0)
            {
                try
                {
                    game.player.start();
                }
                catch (Exception ignored) { }
            }
            
            // tick runs from 0 up to 1000 and restarts at 0, so playTicks in the store grows
            // roughly once per ten paints.
            tick = tick >= 1000 ? 0 : tick + 1;
            
            if (tick % 10 == 0)
            {
                game.store.playTicks++;
            }
            
            // Clears a fixed 250 by 320 area with the brown backdrop, whatever width and height
            // are.
            g.setColor(163, 102, 42);
            g.fillRect(0, 0, 250, 320);
            
            // Wraps well before int overflow. resetLevel also sets it back to 0 at each level.
            frameTick = frameTick >= 1000000 ? 0 : frameTick + 1;
            
            switch (state)
            {
                // Reached after fire is pressed on a result screen for the next level. It frees
                // the menu backdrop, loads the new level's card by level, and sets state 1 for the
                // next paint.
                case 221:
                    menuBackground = null;
                    System.gc();
                    try
                    {
                        switch (level)
                        {
                            case 1:
                                levelBackground = Image.createImage("/lvbg1.png");
                                break;

                            case 2:
                                levelBackground = Image.createImage("/lvbg2.png");
                                break;

                            case 3:
                                levelBackground = Image.createImage("/lvbg3.png");
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("Error in 298" + e);
                    }
                    state = 1;
                    return;
                // Level-complete screen. Fire then moves to the next level, or at level 3 leaves
                // through quitGame.
                case 2:
                    g.setColor(163, 102, 42);
                    g.fillRect(0, 0, 250, 320);
                    g.setColor(255, 255, 255);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's
                    // top-left corner.
                    g.drawImage(menuBackground, 0, 0, 20);
                    TextRenderer.drawText(g, "Level Completed", game.width / 2, game.height / 2 - 30, 20, TextRenderer.defaultStyle);
                    TextRenderer.drawText(g, "Good work!", game.width / 2, game.height / 2 - 20, 20, TextRenderer.defaultStyle);
                    TextRenderer.drawText(g, "Try your hand at", game.width / 2, game.height / 2 - 10, 20, TextRenderer.defaultStyle);
                    TextRenderer.drawText(g, "the next level.", game.width / 2, game.height / 2, 20, TextRenderer.defaultStyle);
                    TextRenderer.drawText(g, "Score: " + cash, game.width / 2, game.height / 2 + 20, 20, TextRenderer.defaultStyle);
                    break;

                // The level card stays up until fire sets state 120.
                case 1:
                    g.drawImage(levelBackground, 0, 0, 20);
                    return;
                // Play. It first draws the background and hands for the current phase, then the
                // side column, header and countdown shared by all phases, and last the result
                // overlay once phase is 5.
                case 0:
                    switch (phase)
                    {
                        case 0:
                            // The layers stack at y = -bgScroll, h1 - bgScroll and h1 + h2 -
                            // bgScroll, where h1 and h2 are the heights of the first two layers.
                            // For example, at bgScroll 30 the top layer starts 30 pixels above the
                            // screen.
                            g.drawImage(bgLayer1, 0, 0 - bgScroll, 20);
                            g.drawImage(bgLayer2, 0, bgLayer1.getHeight() - bgScroll, 20);
                            g.drawImage(bgLayer3, 0, bgLayer2.getHeight() + bgLayer1.getHeight() - bgScroll, 20);
                            
                            // For the first 15 paints only the title card is drawn over the
                            // background. Because the slider move below sits in the else branch,
                            // the slider stays still meanwhile.
                            if (introTimer < 15)
                            {
                                introTimer++;
                                g.drawImage(tableBg, 15, 25, 20);
                                g.drawImage(titleImage, 34, 37, 20);
                            }
                            else
                            {
                                // Each frame picks a sprite and an offset. Frames 3 and 4 share
                                // sprite 3 and frames 5 to 7 share sprite 4, drawn further apart
                                // each step.
                                switch (frame)
                                {
                                    case 0:
                                        g.drawImage(leftImages[0], -12, 80, 20);
                                        g.drawImage(rightImages[0], 49, 80, 20);
                                        break;

                                    case 1:
                                        g.drawImage(leftImages[1], -15, 85, 20);
                                        g.drawImage(rightImages[1], 47, 85, 20);
                                        break;

                                    case 2:
                                        g.drawImage(leftImages[2], -20, 90, 20);
                                        g.drawImage(rightImages[2], 45, 90, 20);
                                        break;

                                    case 3:
                                        g.drawImage(leftImages[3], -20, 90, 20);
                                        g.drawImage(rightImages[3], 45, 90, 20);
                                        break;

                                    case 4:
                                        g.drawImage(leftImages[3], -23, 92, 20);
                                        g.drawImage(rightImages[3], 48, 92, 20);
                                        break;

                                    case 5:
                                        g.drawImage(leftImages[4], -25, 94, 20);
                                        g.drawImage(rightImages[4], 50, 94, 20);
                                        break;

                                    case 6:
                                        g.drawImage(leftImages[4], -30, 94, 20);
                                        g.drawImage(rightImages[4], 55, 94, 20);
                                        break;

                                    case 7:
                                        g.drawImage(leftImages[4], -35, 94, 20);
                                        g.drawImage(rightImages[4], 60, 94, 20);
                                        break;
                                }
                                // On every other paint, frame climbs to 7 and then falls back to
                                // 0. The step that flips animState leaves frame unchanged, so each
                                // end holds for one extra step.
                                if (frameTick % 2 == 0)
                                {
                                    switch (animState)
                                    {
                                        case 0:
                                            if (frame < 7)
                                            {
                                                frame++;
                                            }
                                            else
                                            {
                                                animState = 1;
                                            }
                                            break;

                                        case 1:
                                            if (frame > 0)
                                            {
                                                frame--;
                                            }
                                            else
                                            {
                                                animState = 0;
                                            }
                                            break;
                                    }
                                }
                                // The slider bounces between 0 and 72. It lands exactly on both
                                // ends because speed divides 72, and at each end it spends one
                                // paint turning without moving. With speed 4 the values run 0, 4,
                                // ... 68, 72, 72, 68.
                                switch (sliderDir)
                                {
                                    case 0:
                                        if (sliderPos < 72)
                                        {
                                            sliderPos += speed;
                                        }
                                        else
                                        {
                                            sliderDir = 1;
                                        }
                                        break;

                                    case 1:
                                        if (sliderPos > 0)
                                        {
                                            sliderPos -= speed;
                                        }
                                        else
                                        {
                                            sliderDir = 0;
                                        }
                                        break;
                                }
                            }
                            break;

                        // First transition. It scrolls the background up, then swaps in the second
                        // stage's sprites and slider settings.
                        case 1:
                            g.drawImage(bgLayer1, 0, 0 - bgScroll, 20);
                            g.drawImage(bgLayer2, 0, bgLayer1.getHeight() - bgScroll, 20);
                            g.drawImage(bgLayer3, 0, bgLayer2.getHeight() + bgLayer1.getHeight() - bgScroll, 20);
                            // Six paints of 5 bring bgScroll from 0 to 30. The loading paint that
                            // follows still draws the layers at 30 first.
                            if (bgScroll < 30)
                            {
                                bgScroll += 5;
                                break;
                            }
                            // The first stage's sprites are released and collected before the
                            // second set is created, so the two sets are not held at the same
                            // time.
                            leftImages = null;
                            rightImages = null;
                            titleImage = null;
                            System.gc();
                            try
                            {
                                titleImage = Image.createImage("/tt2.png");
                                leftImages = new Image[10];
                                rightImages = new Image[10];
                                for (int i = 0; i < leftImages.length; i++)
                                {
                                    leftImages[i] = Image.createImage("/l1" + i + ".png");
                                    rightImages[i] = Image.createImage("/r1" + i + ".png");
                                }
                            }
                            catch (Exception e)
                            {
                                System.out.println("Error in part021" + e);
                            }
                            // Everything below this point sets up the second stage from the start:
                            // a new title card, the hand animation from frame 0, and a fresh
                            // slider and target.
                            bgScroll = 30;
                            frame = 0;
                            animState = 0;
                            introTimer = 0;
                            // The second stage is faster than the first: 6, 8 or 9 for levels 1 to
                            // 3, against 4, 6 or 8.
                            switch (level)
                            {
                                case 1:
                                    speed = 6;
                                    break;
                                case 2:
                                    speed = 8;
                                    break;
                                case 3:
                                    speed = 9;
                                    break;
                            }
                            sliderPos = 0;
                            sliderDir = 0;
                            hitTimer = 0;
                            hitState = 0;
                            // For speed 6 this gives 72 / 6 + 1 = 13 choices. nextInt() % 13 lies
                            // in -12..12, the absolute value in 0..12, and times 6 gives 0 to 72
                            // in steps of 6, which are exactly the values the slider takes.
                            targetPos = Math.abs(random.nextInt() % (72 / speed + 1)) * speed;
                            phase = 2;
                            break;

                        // Second playable stage. It works like stage 0 except that the hand
                        // animation loops instead of reversing.
                        case 2:
                            g.drawImage(bgLayer1, 0, 0 - bgScroll, 20);
                            g.drawImage(bgLayer2, 0, bgLayer1.getHeight() - bgScroll, 20);
                            g.drawImage(bgLayer3, 0, bgLayer2.getHeight() + bgLayer1.getHeight() - bgScroll, 20);
                            if (introTimer < 15)
                            {
                                introTimer++;
                                g.drawImage(tableBg, 15, 20, 20);
                                g.drawImage(titleImage, 27, 31, 20);
                            }
                            else
                            {
                                // Frames 0 to 3 raise sprite 0 by about 7 pixels per step, frames
                                // 4 to 10 step through sprites 1 to 7, and frames 11 to 13 move
                                // down through the last sprites.
                                switch (frame)
                                {
                                    case 0:
                                        g.drawImage(leftImages[0], 12, 105, 20);
                                        g.drawImage(rightImages[0], 50, 105, 20);
                                        break;

                                    case 1:
                                        g.drawImage(leftImages[0], 12, 98, 20);
                                        g.drawImage(rightImages[0], 50, 98, 20);
                                        break;

                                    case 2:
                                        g.drawImage(leftImages[0], 12, 91, 20);
                                        g.drawImage(rightImages[0], 50, 91, 20);
                                        break;

                                    case 3:
                                        g.drawImage(leftImages[0], 12, 85, 20);
                                        g.drawImage(rightImages[0], 50, 85, 20);
                                        break;

                                    case 4:
                                        g.drawImage(leftImages[1], 8, 85, 20);
                                        g.drawImage(rightImages[1], 48, 85, 20);
                                        break;

                                    case 5:
                                        g.drawImage(leftImages[2], 6, 85, 20);
                                        g.drawImage(rightImages[2], 48, 85, 20);
                                        break;

                                    case 6:
                                        g.drawImage(leftImages[3], 3, 85, 20);
                                        g.drawImage(rightImages[3], 46, 85, 20);
                                        break;

                                    case 7:
                                        g.drawImage(leftImages[4], 7, 86, 20);
                                        g.drawImage(rightImages[4], 51, 86, 20);
                                        break;

                                    case 8:
                                        g.drawImage(leftImages[5], 7, 87, 20);
                                        g.drawImage(rightImages[5], 55, 87, 20);
                                        break;

                                    case 9:
                                        g.drawImage(leftImages[6], 8, 90, 20);
                                        g.drawImage(rightImages[6], 59, 90, 20);
                                        break;

                                    case 10:
                                        g.drawImage(leftImages[7], 5, 91, 20);
                                        g.drawImage(rightImages[7], 67, 91, 20);
                                        break;

                                    case 11:
                                        g.drawImage(leftImages[7], 6, 105, 20);
                                        g.drawImage(rightImages[7], 65, 105, 20);
                                        break;

                                    case 12:
                                        g.drawImage(leftImages[8], 9, 118, 20);
                                        g.drawImage(rightImages[8], 57, 118, 20);
                                        break;

                                    case 13:
                                        g.drawImage(leftImages[9], 10, 120, 20);
                                        g.drawImage(rightImages[9], 54, 120, 20);
                                        break;
                                }
                                if (frameTick % 2 == 0)
                                {
                                    // Every other paint, frame runs 0 to 13 and jumps back to 0,
                                    // so animState is not used in this stage.
                                    frame = frame >= 13 ? 0 : frame + 1;
                                }
                                switch (sliderDir)
                                {
                                    case 0:
                                        if (sliderPos < 72)
                                        {
                                            sliderPos += speed;
                                        }
                                        else
                                        {
                                            sliderDir = 1;
                                        }
                                        break;

                                    case 1:
                                        if (sliderPos > 0)
                                        {
                                            sliderPos -= speed;
                                        }
                                        else
                                        {
                                            sliderDir = 0;
                                        }
                                        break;
                                }
                            }
                            break;

                        // Second transition. It scrolls from 30 to 255 in 45 paints of 5, then
                        // loads the third stage.
                        case 3:
                            if (bgScroll < 255)
                            {
                                g.drawImage(bgLayer1, 0, 0 - bgScroll, 20);
                                g.drawImage(bgLayer2, 0, bgLayer1.getHeight() - bgScroll, 20);
                                g.drawImage(bgLayer3, 0, bgLayer2.getHeight() + bgLayer1.getHeight() - bgScroll, 20);
                                bgScroll += 5;
                                break;
                            }
                            // Once scrolling ends, the fixed offsets 160 and 255 take the place of
                            // the layer heights, because bgLayer1 is released just after. At
                            // bgScroll 255 this puts bgLayer3 at y = 0 and bgLayer2 at y = -95.
                            g.drawImage(bgLayer2, 0, 160 - bgScroll, 20);
                            g.drawImage(bgLayer3, 0, 255 - bgScroll, 20);
                            // Stage 3 and the result overlay draw only bgLayer2 and bgLayer3, so
                            // the top layer is released along with the old sprites.
                            bgLayer1 = null;
                            leftImages = null;
                            rightImages = null;
                            titleImage = null;
                            System.gc();
                            try
                            {
                                titleImage = Image.createImage("/tt3.png");
                                leftImages = new Image[5];
                                rightImages = new Image[5];
                                for (int i = 0; i < leftImages.length; i++)
                                {
                                    leftImages[i] = Image.createImage("/l2" + i + ".png");
                                    rightImages[i] = Image.createImage("/r2" + i + ".png");
                                }
                            }
                            catch (Exception e)
                            {
                                System.out.println("Error in part021" + e);
                            }
                            bgScroll = 255;
                            frame = 0;
                            animState = 0;
                            introTimer = 0;
                            // The third stage is the fastest: 8, 9 or 12 for levels 1 to 3.
                            switch (level)
                            {
                                case 1:
                                    speed = 8;
                                    break;
                                case 2:
                                    speed = 9;
                                    break;
                                case 3:
                                    speed = 12;
                                    break;
                            }
                            hitTimer = 0;
                            hitState = 0;
                            sliderPos = 0;
                            sliderDir = 0;
                            // With speed 12 there are 72 / 12 + 1 = 7 targets: 0, 12, 24, 36, 48,
                            // 60 and 72.
                            targetPos = Math.abs(random.nextInt() % (72 / speed + 1)) * speed;
                            phase = 4;
                            break;
                            
                        // Third playable stage, drawn on the background scrolled to 255. Only one
                        // hand is animated at a time.
                        case 4:
                            g.drawImage(bgLayer2, 0, 160 - bgScroll, 20);
                            g.drawImage(bgLayer3, 0, 255 - bgScroll, 20);
                            if (introTimer < 15)
                            {
                                introTimer++;
                                g.drawImage(tableBg, 15, 20, 20);
                                g.drawImage(titleImage, 34, 31, 20);
                            }
                            else
                            {
                                // animState 0 and 1 draw only the left hand and 2 and 3 draw only
                                // the right. State 5 matches neither case, so the paint spent in
                                // it draws no hand.
                                switch (animState)
                                {
                                    case 0:
                                    case 1:
                                        switch (frame)
                                        {
                                            case 0:
                                                g.drawImage(leftImages[0], 0, 57, 20);
                                                break;

                                            case 1:
                                                g.drawImage(leftImages[1], 0, 45, 20);
                                                break;

                                            case 2:
                                                g.drawImage(leftImages[1], 0, 38, 20);
                                                break;

                                            case 3:
                                                g.drawImage(leftImages[1], 0, 31, 20);
                                                break;

                                            case 4:
                                                g.drawImage(leftImages[0], 0, 25, 20);
                                                break;

                                            case 5:
                                                g.drawImage(leftImages[1], 0, 25, 20);
                                                break;

                                            case 6:
                                                g.drawImage(leftImages[2], -5, 5, 20);
                                                break;

                                            case 7:
                                                g.drawImage(leftImages[2], -5, 0, 20);
                                                break;

                                            case 8:
                                                g.drawImage(leftImages[2], -5, -5, 20);
                                                break;

                                            case 9:
                                                g.drawImage(leftImages[2], -5, -10, 20);
                                                break;

                                            case 10:
                                                g.drawImage(leftImages[3], -5, -10, 20);
                                                break;

                                            case 11:
                                                g.drawImage(leftImages[2], -5, -10, 20);
                                                break;

                                            case 12:
                                                g.drawImage(leftImages[4], 0, 0, 20);
                                                break;

                                            case 13:
                                                g.drawImage(leftImages[4], -1, -5, 20);
                                                break;

                                            case 14:
                                                g.drawImage(leftImages[4], -1, -10, 20);
                                                break;

                                            case 15:
                                                g.drawImage(leftImages[4], -1, -5, 20);
                                                break;
                                        }
                                        break;

                                    case 2:
                                    case 3:
                                        switch (frame)
                                        {
                                            case 0:
                                                g.drawImage(rightImages[0], 50, 57, 20);
                                                break;

                                            case 1:
                                                g.drawImage(rightImages[1], 50, 45, 20);
                                                break;

                                            case 2:
                                                g.drawImage(rightImages[1], 50, 38, 20);
                                                break;

                                            case 3:
                                                g.drawImage(rightImages[1], 50, 31, 20);
                                                break;

                                            case 4:
                                                g.drawImage(rightImages[0], 50, 25, 20);
                                                break;

                                            case 5:
                                                g.drawImage(rightImages[1], 53, 25, 20);
                                                break;

                                            case 6:
                                                g.drawImage(rightImages[2], 44, 5, 20);
                                                break;

                                            case 7:
                                                g.drawImage(rightImages[2], 44, 0, 20);
                                                break;

                                            case 8:
                                                g.drawImage(rightImages[2], 44, -5, 20);
                                                break;

                                            case 9:
                                                g.drawImage(rightImages[2], 44, -10, 20);
                                                break;

                                            case 10:
                                                g.drawImage(rightImages[3], 44, -10, 20);
                                                break;

                                            case 11:
                                                g.drawImage(rightImages[2], 44, -10, 20);
                                                break;

                                            case 12:
                                                g.drawImage(rightImages[4], 47, 0, 20);
                                                break;

                                            case 13:
                                                g.drawImage(rightImages[4], 48, -5, 20);
                                                break;

                                            case 14:
                                                g.drawImage(rightImages[4], 49, -10, 20);
                                                break;

                                            case 15:
                                                g.drawImage(rightImages[4], 48, -5, 20);
                                                break;
                                        }
                                        break;
                                }
                                if (frameTick % 2 == 0)
                                {
                                    // On every other paint the cycle runs: left hand frames up to
                                    // 15, back down to 0, one step in state 5, right hand up to
                                    // 15, back down, then left again. Each step that changes
                                    // animState leaves frame as it is.
                                    switch (animState)
                                    {
                                        case 0:
                                            if (frame < 15)
                                            {
                                                frame++;
                                            }
                                            else
                                            {
                                                animState = 1;
                                            }
                                            break;

                                        case 1:
                                            if (frame > 0)
                                            {
                                                frame--;
                                            }
                                            else
                                            {
                                                animState = 5;
                                            }
                                            break;

                                        case 2:
                                            if (frame < 15)
                                            {
                                                frame++;
                                            }
                                            else
                                            {
                                                animState = 3;
                                            }
                                            break;

                                        case 3:
                                            if (frame > 0)
                                            {
                                                frame--;
                                            }
                                            else
                                            {
                                                animState = 0;
                                            }
                                            break;

                                        case 5:
                                            animState = 2;
                                            break;
                                    }
                                }
                                switch (sliderDir)
                                {
                                    case 0:
                                        if (sliderPos < 72)
                                        {
                                            sliderPos += speed;
                                        }
                                        else
                                        {
                                            sliderDir = 1;
                                        }
                                        break;

                                    case 1:
                                        if (sliderPos > 0)
                                        {
                                            sliderPos -= speed;
                                        }
                                        else
                                        {
                                            sliderDir = 0;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    // Clears the side column before the panel is drawn over it.
                    g.setColor(163, 102, 42);
                    g.fillRect(98, 0, 30, 160);
                    // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so with x = width the panel's
                    // right edge meets the screen's right edge.
                    g.drawImage(panel, width, 0, 24);
                    // This runs in every play phase, including transitions and the result, so
                    // feedback that is still showing keeps counting down during them.
                    switch (hitState)
                    {
                        case 0:
                            g.drawImage(pointer, 107, targetPos + 1 + 3, 20);
                            break;

                        case 1:
                            // After a hit, a black 15 by 6 box covers the pointer.
                            g.setColor(0, 0, 0);
                            g.fillRect(107, targetPos + 1 + 3, 15, 6);
                            // hitTimer goes 0 to 5 and then resets both fields, so hit or miss
                            // feedback lasts six paints and blocks fire for that long.
                            if (hitTimer < 5)
                            {
                                hitTimer++;
                            }
                            else
                            {
                                hitTimer = 0;
                                hitState = 0;
                            }
                            break;

                        case 2:
                            g.drawImage(pointer, 107, targetPos + 1 + 3, 20);
                            if (hitTimer < 5)
                            {
                                hitTimer++;
                            }
                            else
                            {
                                hitTimer = 0;
                                hitState = 0;
                            }
                            break;
                    }
                    // This clamps the negative values left by miss penalties, but only at paint
                    // time.
                    if (meter < 0)
                    {
                        meter = 0;
                    }
                    // The arrow is at y = 75 - sliderPos, and a hit needs 72 - sliderPos ==
                    // targetPos. A hit therefore puts the arrow at targetPos + 3, one pixel above
                    // the pointer drawn at targetPos + 4.
                    g.drawImage(slideArrow, 101, 72 - sliderPos + 3, 20);
                    // The meter arrow moves up 47 pixels as the meter fills: meter 0 gives y 145,
                    // meter 45 gives 98, and meter 22 gives 145 - 1034 / 45 = 145 - 22 = 123.
                    g.drawImage(meterArrow, 106, 145 - 47 * meter / meterMax, 20);
                    g.setColor(0, 0, 0);
                    // Black header strip for the time and cash, covering the play area left of the
                    // side column.
                    g.fillRect(0, 0, 98, 12);
                    TextRenderer.drawText(g, "Time:" + timeLeft, (width - 30) / 2, 2, 0, TextRenderer.defaultStyle);
                    TextRenderer.drawText(g, "Cash:" + cash, 2, 2, 0, TextRenderer.defaultStyle);
                    // Every tenth paint, one unit of the countdown passes. Transition phases and
                    // phase 5 match no case, so the timer holds during them.
                    if (frameTick % 10 == 0)
                    {
                        switch (phase)
                        {
                            case 0:
                                if (timeLeft > 0)
                                {
                                    // The countdown waits for the title card to finish. The
                                    // boundary check below still runs on every tenth paint.
                                    if (introTimer >= 15)
                                    {
                                        timeLeft--;
                                    }
                                    // The boundaries at 120, 60 and 0 split the 180 units from
                                    // resetLevel into three stages of 60. At one unit per 10
                                    // paints, each stage lasts about 600 paints of play after its
                                    // title card.
                                    if (timeLeft == 120)
                                    {
                                        phase = 1;
                                    }
                                }
                                break;

                            case 2:
                                if (timeLeft > 0)
                                {
                                    if (introTimer >= 15)
                                    {
                                        timeLeft--;
                                    }
                                    if (timeLeft == 60)
                                    {
                                        phase = 3;
                                    }
                                }
                                break;

                            case 4:
                                if (timeLeft > 0)
                                {
                                    if (introTimer >= 15)
                                    {
                                        timeLeft--;
                                    }
                                    // Time is up after the third stage. Phase 5 stops the
                                    // countdown and brings up the result overlay below.
                                    if (timeLeft == 0)
                                    {
                                        phase = 5;
                                    }
                                }
                                break;
                        }
                    }
                    // Result overlay slides in over the play field once time is up
                    if (phase == 5)
                    {
                        // The overlay first repaints the background over the hands, then slides
                        // menuBg down from above by resultY.
                        g.drawImage(bgLayer2, 0, 160 - bgScroll, 20);
                        g.drawImage(bgLayer3, 0, 255 - bgScroll, 20);
                        g.drawImage(menuBg, 0, -160 + resultY, 20);
                        // Success needs a full meter at the moment time runs out.
                        if (meter == meterMax)
                        {
                            if (level < 3)
                            {
                                // The overlay slides 8 pixels per paint, taking 20 paints to reach
                                // 160. No text is drawn until it arrives.
                                if (resultY < 160)
                                {
                                    resultY += 8;
                                    return;
                                }
                                // resultTimer stops at 50. keyPressed checks for exactly 50 before
                                // the next level or the end of the game, which keeps one key press
                                // from skipping the result text at once.
                                if (resultTimer < 50)
                                {
                                    resultTimer++;
                                }
                                TextRenderer.drawText(g, "Level Completed", game.width / 2, game.height / 2 - 30, 20, TextRenderer.defaultStyle);
                                TextRenderer.drawText(g, "Good work!", game.width / 2, game.height / 2 - 20, 20, TextRenderer.defaultStyle);
                                TextRenderer.drawText(g, "Try your hand at", game.width / 2, game.height / 2 - 10, 20, TextRenderer.defaultStyle);
                                TextRenderer.drawText(g, "the next level.", game.width / 2, game.height / 2, 20, TextRenderer.defaultStyle);
                                TextRenderer.drawText(g, "Score: " + cash, game.width / 2, game.height / 2 + 20, 20, TextRenderer.defaultStyle);
                                return;
                            }
                            if (resultY < 160)
                            {
                                resultY += 8;
                                return;
                            }
                            if (resultTimer < 50)
                            {
                                resultTimer++;
                            }
                            TextRenderer.drawText(g, "Marvelous job!", game.width / 2, game.height / 2 - 30, 20, TextRenderer.defaultStyle);
                            TextRenderer.drawText(g, "You're charmed", game.width / 2, game.height / 2 - 20, 20, TextRenderer.defaultStyle);
                            TextRenderer.drawText(g, "the clientele with", game.width / 2, game.height / 2 - 10, 20, TextRenderer.defaultStyle);
                            TextRenderer.drawText(g, "your magic fingers!", game.width / 2, game.height / 2, 20, TextRenderer.defaultStyle);
                            TextRenderer.drawText(g, "Score: " + cash, game.width / 2, game.height / 2 + 20, 20, TextRenderer.defaultStyle);
                            return;
                        }
                        // A meter short of full is a failure, whatever the level.
                        if (resultY < 160)
                        {
                            resultY += 8;
                            return;
                        }
                        if (resultTimer < 50)
                        {
                            resultTimer++;
                        }
                        TextRenderer.drawText(g, "Looks like your", game.width / 2, game.height / 2 - 30, 20, TextRenderer.defaultStyle);
                        TextRenderer.drawText(g, "magic didn't", game.width / 2, game.height / 2 - 20, 20, TextRenderer.defaultStyle);
                        TextRenderer.drawText(g, "work this time.", game.width / 2, game.height / 2 - 10, 20, TextRenderer.defaultStyle);
                        TextRenderer.drawText(g, "Try again", game.width / 2, game.height / 2, 20, TextRenderer.defaultStyle);
                        TextRenderer.drawText(g, "Score: " + cash, game.width / 2, game.height / 2 + 20, 20, TextRenderer.defaultStyle);
                        return;
                    }
                    break;

                // Loading state for the level-complete screen. It frees the play images, loads the
                // menu backdrop and switches to state 2 on the next paint.
                case 22:
                    bgLayer1 = null;
                    bgLayer2 = null;
                    bgLayer3 = null;
                    panel = null;
                    slideArrow = null;
                    meterArrow = null;
                    pointer = null;
                    System.gc();
                    try
                    {
                        menuBackground = Image.createImage("/menubg.png");
                    }
                    catch (Exception e)
                    {
                        System.out.println("Error in 298" + e);
                    }
                    state = 2;
                    return;
                    
                // Loading state entered when fire is pressed on the level card. It swaps the card
                // for the first stage's images and slider settings, then starts play.
                case 120:
                    levelBackground = null;
                    System.gc();
                    try
                    {
                        bgLayer1 = Image.createImage("/g1.png");
                        bgLayer2 = Image.createImage("/g2.png");
                        bgLayer3 = Image.createImage("/g3.png");
                        panel = Image.createImage("/panel.png");
                        slideArrow = Image.createImage("/arr1.png");
                        meterArrow = Image.createImage("/arr2.png");
                        pointer = Image.createImage("/pp.png");
                        titleImage = Image.createImage("/tt1.png");
                        tableBg = Image.createImage("/tbg.png");
                        leftImages = new Image[5];
                        rightImages = new Image[5];
                        for (int i = 0; i < leftImages.length; i++)
                        {
                            leftImages[i] = Image.createImage("/l0" + i + ".png");
                            rightImages[i] = Image.createImage("/r0" + i + ".png");
                        }

                    }
                    catch (Exception e)
                    {
                        System.out.println("Error in 298" + e);
                    }
                    // A second collection runs once loading is done, after the card was released
                    // above.
                    System.gc();
                    switch (level)
                    {
                        case 1:
                            speed = 4;
                            break;
                        case 2:
                            speed = 6;
                            break;
                        case 3:
                            speed = 8;
                            break;
                    }
                    // For speed 4 there are 72 / 4 + 1 = 19 choices, giving targets 0 to 72 in
                    // steps of 4.
                    targetPos = Math.abs(random.nextInt() % (72 / speed + 1)) * speed;
                    sliderPos = 0;
                    sliderDir = 0;
                    hitTimer = 0;
                    hitState = 0;
                    // Nothing in this state resets timeLeft, phase or the meter; it relies on
                    // resetLevel having done so beforehand.
                    state = 0;
                    break;
            }
        }
        else
        {
            // While paused, the music is stopped on each paint and no background is cleared before
            // the banner is drawn.
            if (game.soundOff == 0)
            {
                try 
                {
                    game.player.stop();
                } 
                catch (Exception ignored) { }
            }
            g.setColor(200, 200, 200);
            g.fillRect(0, height / 2 - 10, width, 20);
            g.setColor(0, 0, 0);
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centres the text on x.
            g.drawString("PAUSED", width / 2, height / 2 - 6, 17);
        }
    }
    
    /**
     * Only three groups of keys take effect. The pound key or code -7 toggles pause, the star key
     * or -6 leaves for the menu, and NUM5 or -5 acts as fire according to state and phase. The
     * other digit keys and codes listed have no effect.
     */
    public final void keyPressed(int key)
    {
        switch (key)
        {
            case KEY_STAR:
            case -6:
                // Leaves for the menu with screen 15. This works only while the game is not
                // paused.
                if (!paused)
                {
                    MagicFingers.screen = 15;
                    game.display.setCurrent(game.menuCanvas);
                    return;
                }
                break;

            case -7:
            case KEY_POUND:
                // Pausing takes effect on the repaint, where paint stops the music and shows the
                // banner. Unpausing resumes full drawing on the next paint.
                paused = !paused;
                repaint();
                return;

            case KEY_NUM5:
            case -5:
                if (!paused)
                {
                    // Fire while not paused: it starts play from the level card, leaves the
                    // complete screen, makes a hit or miss during a stage, or closes the result
                    // overlay.
                    switch (state)
                    {
                        case 1:
                            // Image loading happens in state 120 on the next paint, not here.
                            state = 120;
                            break;

                        case 2:
                            // Moving to the next level resets the level state and leaves the card
                            // loading to state 221.
                            if (level < 3)
                            {
                                level++;
                                resetLevel();
                                state = 221;
                            }
                            else
                            {
                                quitGame();
                            }
                            break;

                        case 0:
                            // During phases 0 to 4, including the transitions, a press is judged
                            // against the current slider and target.
                            if (phase < 5)
                            {
                                // Presses are ignored during the title card and while hit or miss
                                // feedback is showing.
                                if (introTimer >= 15 && hitState == 0)
                                {
                                    // The slider and target share the same step, so an exact match
                                    // is reachable. With speed 8 and targetPos 16, the hit comes
                                    // when sliderPos is 56.
                                    if (72 - sliderPos == targetPos)
                                    {
                                        // The meter stops at meterMax; hits after that still count
                                        // toward the bonus.
                                        if (meter < meterMax)
                                        {
                                            meter++;
                                        }
                                        // Hits 1 to 4 raise hitCount to 4, and the fifth adds 100
                                        // to cash and sets the count back to 0.
                                        if (hitCount < 4)
                                        {
                                            hitCount++;
                                        }
                                        else
                                        {
                                            hitCount = 0;
                                            cash += 100;
                                        }
                                        hitState = 1;
                                    }
                                    else
                                    {
                                        // A miss costs 1, 2 or 3 meter points by level and breaks
                                        // the hit streak. The meter may drop below zero here until
                                        // the next paint clamps it.
                                        switch (level)
                                        {
                                            case 1:
                                                meter--;
                                                break;
                                            case 2:
                                                meter -= 2;
                                                break;
                                            case 3:
                                                meter -= 3;
                                                break;
                                        }
                                        hitCount = 0;
                                        hitState = 2;
                                    }
                                }
                            }
                            else if (meter == meterMax)
                            {
                                // After a win, fire counts only once resultTimer has reached 50.
                                // It then loads the next level, or after level 3 ends the game.
                                if (level < 3 && resultTimer == 50)
                                {
                                    level++;
                                    resetLevel();
                                    state = 221;
                                }
                                else if (resultTimer == 50)
                                {
                                    endGame();
                                }
                            }
                            else if (resultTimer == 50)
                            {
                                endGame();
                            }
                            break;
                    }
                    return;
                }
                break;

            case KEY_NUM8:
            case -2:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM4:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM6:
            case -4:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM2:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM0:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM1:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM3:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM7:
                if (!paused)
                {
                    return;
                }
                break;

            case KEY_NUM9:
                if (!paused)
                {
                    return;
                }
                break;
        }
    }
    
    /**
     * Returns to the menu with screen 18. This is used when the fire key is pressed on the
     * level-completed screen after level 3.
     */
    private void quitGame()
    {
        MagicFingers.screen = 18;
        game.display.setCurrent(game.menuCanvas);
    }
    
    /**
     * Returns to the menu with screen 16 once the final result screen has been shown for its
     * full time.
     */
    private void endGame()
    {
        MagicFingers.screen = 16;
        game.display.setCurrent(game.menuCanvas);
    }
    
    /**
     * Prepares the fields for a new level: the first phase, a full timer of 180, an empty meter,
     * and cleared slider, animation and result counters. It leaves level, cash, state, speed and
     * all images untouched, so the caller sets state afterwards, as keyPressed does with 221.
     */
    public final void resetLevel()
    {
        resultY = 0;
        bgScroll = 0;
        frameTick = 0;
        sliderPos = 0;
        meter = 0;
        sliderDir = 0;
        hitState = 0;
        timeLeft = 180;
        frame = 0;
        animState = 0;
        introTimer = 0;
        phase = 0;
        hitCount = 0;
        hitTimer = 0;
        targetPos = 0;
        resultTimer = 0;
    }
    
    /**
     * Gives other code a way to ask for a repaint of this screen.
     */
    public final void requestRepaint()
    {
        repaint();
    }
}
