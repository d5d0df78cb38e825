/*
 * Runs a tile-matching game on a MIDP canvas as a state machine held in one integer, state. A
 * background thread calls handleInput about every 20 ms, then repaints and services the repaint.
 * paint draws the screen for the current state and also advances the timed transitions, using the
 * frame's elapsed milliseconds. The key callbacks only set the keyHeld and keyReady flags, which
 * the game thread reads in handleInput and moveCursor. start must be called first, because
 * initGame builds the settings, sounds, images, menus and board that everything else uses. The
 * menus call back into handleMenuAction, and level progress and the sound and music switches are
 * stored through SaveData.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class StackMatchCanvas extends Canvas implements CommandListener, Runnable
        {
                /**
                 * State codes used by paint and handleInput: 0 loading, 1 logo, 2 intro text, 3
                 * title, 4 main menu, 5 options menu, 6 round banner, 7 playing, 8 game over, 9
                 * level clear, 10 help, 11 credits, 12 high scores.
                 */
                private int state = 0;
            /**
             * Holds the state that was active when the star key opened the main menu; the Resume
             * item copies it back into state.
             */
            public int savedState = 0;
            
            /**
             * Index map shared with keyPressed and keyReleased: 0 star, 1 pound, 2 left or 4, 3
             * right or 6, 4 up or 2, 5 down or 8, 6 fire or 5. An entry is true from press until
             * release.
             */
            public boolean[] keyHeld = new boolean[7];
    	    /**
    	     * An entry is set true on release and false on press. Handlers reset index 6 to false
    	     * after acting, so one release triggers one action only.
    	     */
    	    public boolean[] keyReady = new boolean[7];           
    	
            private final StackMatchMIDlet midlet;
            private final Display display;

            /**
             * Time at the start of the previous frame; run subtracts it from the clock to get
             * elapsed, which drives every timer in paint.
             */
            private long lastTime;
            /**
             * Volatile so that the null written by stop on another thread is seen by the loop in
             * run, which compares its own thread against this field.
             */
            private volatile Thread thread = null;
            private long elapsed;
            /**
             * Toggled by the pound key. While true the cursor does not move, and the game-over and
             * level-clear screens stop counting down.
             */
            private boolean paused = false;

            //Images
            public Image companyLogo;
            public Image titleImage;
            public Image background;
            public Image tileSetsImage;
            public Image frameImage;

            public Image cursorHandImage;
            public Image cursorArrowImage;
            public Image cursorStopImage;

            /**
             * Full-screen black image that drawBackground copies to clear the canvas each frame.
             */
            private Image offscreen = null;

            private Font smallFont;
            private Font boldFont;
            private Font largeFont;

            private Random random;

            /**
             * Each timer adds up elapsed milliseconds only while paint is in its state, and is
             * reset to 0 when it fires.
             */
            private long roundTimer = 0;
            private long introTimer = 0;
            private long levelClearTimer = 0;
            private long gameOverTimer = 0;
            private long readyTimer = 0;
            private long blinkTimer = 0;
            /**
             * Flipped every 500 ms by drawTitle and drawBlinkText, which share blinkTimer, so the
             * title prompt and the pause text blink at the same rate.
             */
            private boolean blinkOn = true;

            /**
             * Time limit in ms for each level, read as levelTimes[level-1]: level 1 gets 100000
             * and level 10 gets 10000, so only levels 1 to 10 fit.
             */
            private int[] levelTimes = {100000, 90000, 80000, 70000, 60000, 50000, 40000, 30000, 20000, 10000};

            public int score;
            private int level;
            /**
             * The item order matches the case numbers in handleMenuAction. Items 2 and 3 are later
             * overwritten with the on or off label for music and sound.
             */
            private String[] mainMenuItems = {
                StringTable.getString(0),
                StringTable.getString(1),
                StringTable.getString(31),
                StringTable.getString(33),
                StringTable.getString(3),
                StringTable.getString(2),
                StringTable.getString(4),
                StringTable.getString(5),
                StringTable.getString(6)
                };
            private Menu mainMenu;

            /**
             * Options order matches handleMenuAction's second switch: 0 back, 1 new game, 2
             * continue from the saved level.
             */
            private String[] optionsMenuItems = {
                StringTable.getString(35),
                StringTable.getString(1),
                StringTable.getString(37)
                };
            private Menu optionsMenu;

            public MusicPlayer music;

            /**
             * Y position of the first credits line. drawCredits lowers it by 1 each frame, and
             * showResults starts it at the screen height.
             */
            private int creditsOffset;

            private HighScoreTable highScores;
            private PlayerNameForm nameForm;
            /**
             * Set by finishLevel and cleared by startLevel. On the credits screen it decides
             * between showing high scores and returning to the main menu.
             */
            private boolean newHighScore = false;

            /**
             * Edge flag for the pound key, so that holding it toggles pause once rather than every
             * frame.
             */
            private boolean pauseKeyHeld = false;
            /**
             * Only index 4 is read here, by moveCursor, as the edge flag that makes fire pick once
             * per press.
             */
            private boolean[] actionFired = new boolean[5];


            /**
             * Offsets that centre the background on the canvas; the board, timer bar, score and
             * border are all placed relative to them.
             */
            public int offsetX = 0;
            public int offsetY = 0;

            public SaveData settings;
            /**
             * Controls whether the main menu's resume item is enabled. startLevel sets it true;
             * game over and the final results screen set it false.
             */
            private boolean showResume = false;

            public CursorSprite cursor;

            public Image buffer;
            public Graphics bufferGraphics;

 	    /**
 	     * The board that owns the tiles, the score for the current level, the time left, and the
 	     * cleared, timeout and no-moves checks.
 	     */
 	    GameBoard grid;
 	    private TimerBar timerBar;

            /**
             * Each player stays null if its resource failed to load; playSound skips null players.
             */
            public Player matchSound = null;
            public Player missSound = null;
            public Player selectSound = null;
            public Player warningSound = null;
            public Player gameOverSound = null;
            public Player levelClearSound = null;


	    /**
	     * Only sets up the fonts, the references and the random source. Images, sounds and menus
	     * wait for initGame, which start calls.
	     */
	    public StackMatchCanvas(StackMatchMIDlet midlet, Display display)
            {
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                // Asks for an early paint. With state at 0 and offscreen still null, paint fills
                // the screen black and shows the loading string.
                repaint();
                boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

                this.midlet = midlet;
                this.display = display;

                elapsed = 0;

                random = new Random();
            }

	    //Application initialization
            private void initGame()
            {
                // Settings are created first, because playSound, showTitle and the menus all read
                // settings.musicOn and settings.soundOn.
                settings = new SaveData();
                music = new MusicPlayer();

                // createPlayer returns null instead of throwing when a sound cannot be loaded or
                // prefetched.
                matchSound = createPlayer("/tilematch.wav", "audio/x-wav");
                missSound = createPlayer("/tilemiss.wav", "audio/x-wav");
                selectSound = createPlayer("/tileselect.wav","audio/x-wav");
                warningSound = createPlayer("/warning.wav","audio/x-wav");
                gameOverSound = createPlayer("/gameover.wav", "audio/x-wav");
                levelClearSound = createPlayer("/levelclear.wav", "audio/x-wav");

                //Load images
                companyLogo = StackMatchMIDlet.loadImage("condetsoft");
                titleImage = StackMatchMIDlet.loadImage("title");
                background = StackMatchMIDlet.loadImage("bkg");
                tileSetsImage = StackMatchMIDlet.loadImage("tartsets");
                frameImage = StackMatchMIDlet.loadImage("frame");


                cursorArrowImage = StackMatchMIDlet.loadImage("cursor_arrow");
                cursorHandImage = StackMatchMIDlet.loadImage("cursor_hand");
                cursorStopImage = StackMatchMIDlet.loadImage("cursor_stop");



                // The offscreen and buffer images take the canvas size as it is now, which is
                // after start has requested full-screen mode.
                createOffscreen(getWidth(), getHeight());
                createBuffer(getWidth(), getHeight());

                //Calculate offsets for centering the background
                offsetX = (getWidth() - background.getWidth())/2;
                offsetY = (getHeight() - background.getHeight())/2;


                // Menu ids 0 and 1 come back as menuID in handleMenuAction, and the item counts 9
                // and 3 equal the lengths of the two arrays.
                mainMenu = new Menu(0, mainMenuItems, 9, new Rect(0,0, getWidth(), getHeight()), smallFont);
                optionsMenu = new Menu(1, optionsMenuItems, 3, new Rect(0,0, getWidth(), getHeight()), smallFont);

                // The name form is shown from the title screen and is also handed to the
                // high-score table.
                nameForm = new PlayerNameForm(display, this);
                highScores = new HighScoreTable(nameForm, getWidth(), getHeight(), smallFont);

                // Clears the fire edge flag so that the first press in a game is accepted.
                for(int i = 0; i < 5; i++)
                {
                    actionFired[i] = false;
                }

                cursor = new CursorSprite(this, cursorArrowImage);

    	        // The board covers a 240x320 area at the background offsets. startLevel resets it
    	        // with each level's tile set and time limit before play begins.
    	        grid = new GameBoard(0, this, offsetX, offsetY, 240, 320, 5, 30000,0);
                // The timer bar sits 4 pixels inside the background's top-left corner.
                int x = offsetX+4;
                int y = offsetY+4;
                timerBar = new TimerBar(x, y, 50, 5, 255, 255, 255, 255,0, 128, 50);

            }

            /**
             * Creates a full-screen image filled black, along with its Graphics, and keeps both in
             * public fields.
             */
            private void createBuffer(int width, int height)
            {
                buffer = Image.createImage(width, height);
                bufferGraphics = buffer.getGraphics();
                bufferGraphics.setColor(0x0);
                bufferGraphics.fillRect(0, 0, width, height);
            }

            /**
             * Creates the black full-screen image that drawBackground uses; this is why that
             * method falls back to a fill until initGame has run.
             */
            private void createOffscreen(int width, int height)
            {
                offscreen = Image.createImage(width, height);
                Graphics g = offscreen.getGraphics();
                g.setColor(0x0);
                g.fillRect(0, 0, width, height);
            }


            //Initializes the game and starts the game thread.
            public final synchronized void start()
            {
                // Full-screen mode is requested before initGame, which sizes the images and
                // offsets from getWidth and getHeight.
                setFullScreenMode(true);

		initGame();

                thread = new Thread(this);
                // lastTime is set just before the thread starts, so the first elapsed only covers
                // the loop start-up.
                lastTime = System.currentTimeMillis();
                thread.start();
            }

            //Stops Game thread and associated resources.
            public final synchronized void stop()
            {
                // Clearing the field makes the loop in run fail its thread check on the next pass.
                // run then releases the music and asks the midlet to quit.
                thread = null;
            }

            //Game loop
            public final void run()
            {
                // Target frame period in ms, about 50 frames a second.
                long fpsLock = 20;

                //A reference to the Thread object that initiated this method.
                Thread thisThread = Thread.currentThread();

                // The sequence starts at the logo screen. Menu music is only loaded here and
                // starts playing when showTitle runs.
                state = 1;
                music.load("inmenu.mid");

                try
                {
                    //Do this loop as long as the thread is still running.
                    while ((thisThread == thread) && (thisThread != null) && (midlet.exitRequested == false))
                    {
                        long currentTime = System.currentTimeMillis();
                        elapsed = currentTime - lastTime;

                        // When the clock has not advanced, the frame is skipped and lastTime is
                        // left unchanged, so the next pass measures the full gap.
                        if(elapsed == 0)
                            continue;

                        lastTime = currentTime;

                        // Input is applied before painting so that the frame drawn, and the timers
                        // paint advances, reflect this frame's keys.
                        handleInput();

        		//Invokes Canvas's repaint() method to update the screen.
    		        repaint(0,0, getWidth(), getHeight());
                        //Invokes Canvas's serviceRepaints() method to (immediately!) paint the new frame.
      		        serviceRepaints();

                        // elapsed is the time since the previous frame started, including any wait
                        // there, so a short frame sleeps the rest of the 20 ms. For example,
                        // elapsed 5 gives wait(15).
                        if(elapsed < fpsLock)
                        {
                            // wait needs the monitor of this object, which is the same lock that
                            // start, stop and drawGame take.
                            synchronized(this)
                            {
                                wait(fpsLock - elapsed);
                            }
                        }
                        else if(thisThread != null)
                        {
                            Thread.yield();
                        }
                    }
                    // Reached when the thread is replaced or an exit is requested. The music is
                    // released and then the midlet is told to quit.
                    music.release();
                    if(midlet != null)
                        midlet.quit();
                }
                catch(InterruptedException ie) { }
            }

            /**
             * Before initGame has created offscreen, the canvas is cleared with a plain black fill
             * instead.
             */
            private void drawBackground(Graphics g)
            {
                if(offscreen == null)
                {
                    g.setColor(0,0,0);
                    g.fillRect(0,0, getWidth(), getHeight());
                    return;
                }
                g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

	    //Draws the current frame of the animation.
            public final void paint(Graphics g)
            {
		// Besides drawing, several cases add elapsed to a timer and change state when it passes
		// its limit, so the screen transitions happen inside painting.
		switch (state)
		{
                    case 0: //Loading
                        drawBackground(g);
                        drawCenteredText(g, StringTable.getString(7), smallFont);
                        break;
                    case 12: //Highscores
                        drawBackground(g);
                        drawBackgroundImage(g);
                        highScores.drawScores(g);
                        break;
                    case 1:
                        drawBackground(g);
                        drawCentered(g, companyLogo);

                        // The logo stays for just over 1000 ms, then the intro text screen
                        // follows.
                        introTimer += elapsed;
                        if(introTimer > 1000)
                        {
                            state = 2;
                            introTimer = 0;
                        }
                        break;
                    case 2:
                        drawBackground(g);
                        drawCenteredText(g, StringTable.getString(8), boldFont);
                        readyTimer += elapsed;
                        // After about a second of the intro text, showTitle switches to the title
                        // and may start the music.
                        if(readyTimer > 1000)
                        {
                            showTitle();
                            readyTimer = 0;
                        }
                        break;
		    case 3: //Title
			drawBackground(g);
                        drawBackgroundImage(g);
                        drawTitle(g);
                        break;
                    case 4: //Main menu
                        drawBackground(g);
                        drawBackgroundImage(g);
                        mainMenu.draw(g);
                        break;
		    case 5: //Options menu
                        drawBackground(g);
                        drawBackgroundImage(g);
                        optionsMenu.draw(g);
                        break;
                    case 10:
                        drawBackground(g);
			drawBackgroundImage(g);
                        drawHelp(g);
                        break;
                    case 11:
                        drawBackground(g);
			drawBackgroundImage(g);

                        drawCentered(g, companyLogo);
                        drawCredits(g);
                        // The border is drawn last so that it hides credits lines scrolling
                        // outside the 240x320 area.
                        drawBorder(g);

                        break;
		    case 6: //Show round
                        drawBackground(g);
                        drawBackgroundImage(g);

                        // The round banner shows the level number for 3000 ms before startPlaying
                        // switches to play.
                        drawCenteredText(g, StringTable.getString(9) + " " +  level,  boldFont);

                        roundTimer += elapsed;
                        if(roundTimer > 3000)
                        {
                            roundTimer = 0;
                            startPlaying();
                        }

                        break;
		    case 7:
                        drawGame(g);
                        // Clearing the board is checked before timeout and no-moves, so clearing
                        // the last tiles on the final frame still counts as a win.
                        if(grid.isCleared())
                        {
                            finishLevel();
                        }
                        else
                        {
                            if(grid.isTimeOut() || grid.isNoMoves())
                            {
                                showGameOver();
                            }
                        }

                    	break;
                    case 8: //GAME OVER
                        drawGame(g);

                        // While paused, the game-over message and its timer are frozen, so the
                        // transition waits for unpause.
                        if(paused)
                            break;

                        if(grid.isTimeOut())
                        	drawCenteredText(g, StringTable.getString(13), largeFont);
                        else if(grid.isNoMoves())
                        {
                            drawCenteredText(g, StringTable.getString(10), largeFont);
                        }

                        gameOverTimer += elapsed;
                        if(gameOverTimer > 3000)
                        {
                            gameOverTimer = 0;

                            // indexOfPlayer returns -1 when this score did not make the table, in
                            // which case play returns straight to the main menu.
                            if(highScores.indexOfPlayer() != -1)
                                showHighScores();
                            else
                                showMainMenu();
                        }


                        break;
                    case 9: //Show level clear
                        drawGame(g);

                        if(paused)
                            break;

                        // Level 10 is the last one, so it gets its own message and then leads to
                        // the results screen instead of another level.
                        if(level == 10)
        		            drawCenteredText(g, StringTable.getString(11), largeFont);
        		        else
        		            drawCenteredText(g, StringTable.getString(12), largeFont);

                        levelClearTimer += elapsed;
                        if(levelClearTimer > 3000)
                        {
                            levelClearTimer = 0;
							// After 3000 ms the last level goes to the credits with resume
							// disabled, and any other level goes straight on to level + 1.
							if(level == 10)
               		        {
                                showResume = false;
                                showResults();
                            }
                            else
                            {
                                startLevel(level + 1);
			                }
                        }

                        break;

		}
            }

	    /**
	     * Does nothing when the screen fits within 240x320. On a larger screen it paints black
	     * over everything outside the 240x320 area placed at the offsets.
	     */
	    private void drawBorder(Graphics g)
            {
                if(getWidth() <= 240 && getHeight() <= 320)
                    return;

                int rightEdge = offsetX+240;
                int bottomEdge = offsetY+320;

                g.setColor(0);
                g.fillRect(0, 0, offsetX, getHeight());
                g.fillRect(rightEdge, 0, getWidth(), getHeight());
                g.fillRect(offsetX, 0, rightEdge, offsetY);
                g.fillRect(offsetX, bottomEdge, rightEdge, getHeight());
            }

	    /**
	     * Used when the intro text times out. It restarts the blink so the prompt is visible at
	     * once.
	     */
	    private void showTitle()
            {
                blinkTimer = 0;
                blinkOn = true;
	        keyReady[6] = false; //Ignore a pending fire key release
                state = 3;
                if(settings.musicOn)
                    music.play(true);
            }


            private void showHelp()
            {
                state = 10;
            }

            private void showHighScores()
            {
                state = 12;
            }

	    /**
	     * The title image is centred on the canvas. The blinking prompt is centred horizontally 8
	     * pixels above the background's bottom edge.
	     */
	    private void drawTitle(Graphics g)
            {
                int titleX =  (getWidth() - titleImage.getWidth())/2;
                int titleY =  (getHeight() - titleImage.getHeight())/2;
                g.drawImage(titleImage, titleX, titleY ,  Graphics.TOP | Graphics.LEFT );

                if(blinkOn)
                    drawShadowText(g, StringTable.getString(14), smallFont, (getWidth()/2), background.getHeight() - 8 + offsetY);

                blinkTimer += elapsed;
                if(blinkTimer > 500)
                {
                    blinkOn = !blinkOn;
                    blinkTimer = 0;
                }
            }

            /**
             * Draws centred text on the blink phase and advances the shared blink timer, which is
             * also how the pause text blinks in drawGame.
             */
            private void drawBlinkText(Graphics g, String text, Font font)
            {
                if(blinkOn)
                    drawCenteredText(g, text, font);

                blinkTimer += elapsed;
                if(blinkTimer > 500)
                {
                    blinkOn = !blinkOn;
                    blinkTimer = 0;
                }
            }

            private void drawCentered(Graphics g, Image image)
            {
		int imgX = (getWidth()-image.getWidth())/2;
		int imgY = (getHeight()-image.getHeight())/2;
		g.drawImage(image, imgX, imgY, Graphics.TOP | Graphics.LEFT);

            }

            /**
             * Centres the text on (x, y). For example, a string 60 pixels wide in a 14-pixel font
             * at (120, 300) is drawn at (90, 293), grey first and then white one pixel right and
             * down.
             */
            private static void drawShadowText(Graphics g, String text, Font font, int x, int y)
            {
                int strWidth = font.stringWidth(text)/2;
                int strHeight = font.getHeight()/2;
                x -= strWidth;
                y -= strHeight;
                g.setFont(font);
                g.setColor(64,64,64);
                g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(255,255,255);
                g.drawString(text, x+1, y+1, Graphics.TOP | Graphics.LEFT);
            }

	    /**
	     * Centres the text on the whole canvas, not on the background, using the same
	     * grey-then-white overlay as drawShadowText.
	     */
	    private void drawCenteredText(Graphics g, String text, Font font)
            {
		int strWidth = font.stringWidth(text);
		int strHeight = font.getHeight();
	        int x = (getWidth() - strWidth)/2;
		int y = (getHeight() - strHeight)/2;
                g.setFont(font);
                g.setColor(64,64,64);
                g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(255,255,255);
                g.drawString(text, x+1, y+1, Graphics.TOP | Graphics.LEFT);
            }

            private void drawCredits(Graphics g)
	    {
                String[] credits = { "Stack Match", "Version 1.0", "", "Design & Programming", "Alex Morgan", "", "Arts", "Sam Carter and Alex", "", "Thanks to", "Jordan Lee & Casey B."};
                // The block height is the line count times the font height plus 3 pixels between
                // lines; with 11 lines and a 14-pixel font that is 154 + 30 = 184.
                int height = smallFont.getHeight()*credits.length + 3*(credits.length-1);
		int y = creditsOffset;

                g.setFont(smallFont);
                for(int i = 0; i < credits.length; i++)
                {
                    int x = (getWidth() - smallFont.stringWidth(credits[i]))/2;
                    g.setColor(128,128,128);
                    g.drawString(credits[i], x, y, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255,255,255);
                    g.drawString(credits[i], x+1, y+1, Graphics.TOP | Graphics.LEFT);
                    y += smallFont.getHeight() + 3;
                }
                // The credits scroll up 1 pixel per frame, so the speed follows the frame rate.
                // Once the whole block is above the top, it restarts from the bottom of the
                // screen.
                creditsOffset--;
                if(creditsOffset <= -height)
                    creditsOffset = getHeight();
            }

            /**
             * Lays out a centred title and then two columns of key labels and descriptions,
             * vertically centred using an estimated block height.
             */
            private void drawHelp(Graphics g)
	    {
            	String title = StringTable.getString(15);
                String[] actions = {StringTable.getString(16), "2", "8", "4", "6", "5","*","#"};
                String[] description = {StringTable.getString(26),  StringTable.getString(18),StringTable.getString(19),StringTable.getString(20),StringTable.getString(21),StringTable.getString(22), StringTable.getString(23), StringTable.getString(29)};
                int height = 3*smallFont.getHeight() + smallFont.getHeight()*actions.length + 10;
		int y = (getHeight() - height)/2;

                g.setFont(smallFont);

		int titleX = (getWidth() - smallFont.stringWidth(title))/2;

                g.setColor(128,128,128);
                g.drawString(title, titleX, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(255,255,255);
                g.drawString(title, titleX+1, y+1, Graphics.TOP | Graphics.LEFT);

		// After the title, y moves down three font heights plus 1 pixel, leaving a gap before the
		// key rows.
		y+= (smallFont.getHeight() + smallFont.getHeight()*2 + 1);

                // The columns are centred on the width of the first label plus three spaces plus
                // description[1]. Descriptions then start at x1, just after that label and its
                // spaces.
                int x0 = (getWidth() - smallFont.stringWidth( StringTable.getString(16) + "   " + description[1]))/2;
                int x1 = x0 + smallFont.stringWidth(StringTable.getString(16) + "   ");

		for(int i = 0; i < actions.length; i++)
                {
                    g.setColor(128,128,128);
                    g.drawString(actions[i], x0, y, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255,255,255);
                    g.drawString(actions[i], x0+1, y+1, Graphics.TOP | Graphics.LEFT);

		    g.setColor(128,128,128);
                    g.drawString(description[i], x1, y, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255,255,255);
                    g.drawString(description[i], x1+1, y+1, Graphics.TOP | Graphics.LEFT);


                    y += smallFont.getHeight() + 1; //Spacing
                }

            }


	    /**
	     * startLevel runs first and, for a level above 1, loads savedScore itself; the score is
	     * then set from the save again. An unlocked level of 1 resets the saved progress.
	     */
	    private void loadProgress()
            {
		startLevel(settings.unlockedLevel);
                score = settings.savedScore;
            }

	    /**
	     * Prepares a level and shows its round banner. level must be 1 to 10, because it indexes
	     * levelTimes.
	     */
	    private void startLevel(int level_)
            {
                level = level_;

                paused = false;

                showResume = true;

                //first time a new game starts
				if(level == 1)
                {
                	score = 0;
                	settings.unlockedLevel = level;
                	settings.savedScore = score;
                	settings.checkpoint = 0;
                	settings.save();
                }
                else
                	score = settings.savedScore;

                newHighScore = false;
                roundTimer = 0; //Reset timer

                // level%3 cycles the first argument through 1, 2, 0 for levels 1, 2, 3, and so on.
                // The level's time limit comes from levelTimes.
                grid.reset(level%3, 50, levelTimes[level-1], 0);
		//Start Grid Animation
                grid.start();
		// The timer bar is synced now so that the banner screen does not show a stale value.
		timerBar.setValue(grid.getTimeLeft());

                music.load("ingame.mid");



		state = 6;
            }

	    private void startPlaying()
            {
                if(settings.musicOn)
                    music.play(true);
              
				state = 7;
            }

            /**
             * The remainder of nextInt by i lies strictly between -i and i, so its absolute value
             * is in 0 to i-1. An i of 0 throws ArithmeticException.
             */
            public final int nextRandom(int i)
            {
                return Math.abs(random.nextInt() % i);
            }

            private void showGameOver()
            {

                showResume = false;

                // The final score is the score carried in from earlier levels plus the board's
                // score for the current level.
                highScores.addScore(score + grid.getScore());
                highScores.saveScores();
                gameOverTimer = 0;
                // lastTime is reset so the time spent saving scores does not count toward the
                // first frame of the game-over timer.
                lastTime = System.currentTimeMillis();
                state = 8;

		
                playSound(gameOverSound);

            }

	    /**
	     * Clears any pending fire release so it cannot skip the credits at once, and starts the
	     * scroll just below the screen.
	     */
	    private void showResults()
            {
                keyReady[6] = false;
                creditsOffset = getHeight();
                state = 11;
            }

            private void finishLevel()
            {
                // Guards against recording the same clear twice once the level-clear screen is
                // active.
                if(state == 9)
                    return;

                int currentScore = score + grid.getScore();
                int nextLevel = this.level + 1;

                // Progress is saved only when the next level is beyond the unlocked one and the
                // last level was not just cleared. For example, clearing level 3 with 3 unlocked
                // saves level 4, the running score and checkpoint 1.
                if(level < 10 && nextLevel > settings.unlockedLevel)
                {
                    settings.unlockedLevel = nextLevel;
                    settings.savedScore = currentScore;
                    // A checkpoint above 0 makes the main menu's start item open the options menu,
                    // so the player can continue.
                    settings.checkpoint = 1;
                    settings.save();
                }

                newHighScore = true;
                highScores.addScore(currentScore);
                highScores.saveScores();
                levelClearTimer = 0;
                // Resets the frame clock, as in showGameOver, so the level-clear timer starts from
                // this moment.
                lastTime = System.currentTimeMillis();
                state = 9;

                playSound(levelClearSound);


            }

            //Handle game control inputs
            private void handleInput()
            {
		// On the title screen, a released fire key opens the player name form on the display.
		if(state == 3)
                {
		    if(keyReady[6])
                    {
                	keyReady[6] = false;
			display.setCurrent(nameForm);
                    }
		}
                else if(state == 12)
                {
			if(keyReady[6])
                        {
                            keyReady[6] = false;
                            showMainMenu();
                        }
                }
                else if(state == 10)
                {
                    if(keyReady[6])
                    {
                        keyReady[6] = false;
                        showMainMenu();
                    }
                }
                else if(state == 11)
                {
		            if(keyReady[6])
                    {
                        keyReady[6] = false;
                       
                        // The high-score table is shown after the credits only if a level was
                        // cleared in this run and the player has an entry in the table.
                        if(newHighScore && highScores.indexOfPlayer() != -1)
                        	showHighScores();
                        else
                        	showMainMenu();

                    }
                }
                else if(state == 4)
                {
                    mainMenu.update(this);
                }
                else if(state == 5)
                {
                    optionsMenu.update(this);
                }
                else
                {

                    // In the playing and timed screens, star remembers the current state for
                    // Resume and opens the main menu.
                    if(keyHeld[0]) //Open main menu
                    {
            		savedState = state;

            		showMainMenu();
                    }

            	    // Pause toggles on the first frame that pound is held and waits for release
            	    // before it can toggle again. The music stops while paused and restarts on
            	    // resume.
            	    if(keyHeld[1])
                    {
            		if(!pauseKeyHeld)
                        {
                	    pauseKeyHeld = true;
                            paused = !paused;
                            if(paused)
                            {
                                blinkTimer = 0;
                                blinkOn = true;
                                if(settings.musicOn)
                                    music.stop();
                            }
                            else
                            {
				if(settings.musicOn)
                                    music.play(true);
                            }
			}
                    }
                    else
                    	pauseKeyHeld = false;
                    moveCursor();
                }



            }

            /**
             * Moves the cursor only while playing and not paused. The direction keys move it every
             * frame they are held, so a held key keeps moving it.
             */
            private void moveCursor()
            {

                //Playing game events
                if(state != 7 || paused)
                    return;

                    if(keyHeld[2])
                        cursor.move(-1, 0);

                    if(keyHeld[3])
                        cursor.move(1, 0);

                    if(keyHeld[4])
                        cursor.move(0, -1);

                    if(keyHeld[5])
                        cursor.move(0,1);

                    if(keyHeld[6])
                    {
                            // The return comes before the flag is set, so holding fire picks only
                            // once; releasing it clears the flag for the next press.
                            if(actionFired[4]) //This is to prevent key being held down
                                return;
                        grid.pick(cursor.getX(), cursor.getY());
                        actionFired[4] = true;
                    }
                    else
                    {
                            actionFired[4] = false; //Key released, reset action
                    }




            }

    	    /**
    	     * Synchronized on the same lock as the loop's wait and as start and stop. It draws the
    	     * board, score, timer, hint, cursor and then the pause text on top.
    	     */
    	    private synchronized void drawGame(Graphics g)
    	    {
                // The second argument is false while paused.
                grid.draw(g, !paused);


                grid.hover(cursor.getX(), cursor.getY());

		String scoreStr =  StringTable.getString(27) + ": " + (score + grid.getScore());
                // The x passed in is the right edge minus half the string width, and
                // drawShadowText subtracts another half, so the score ends 5 pixels inside the
                // background's right edge.
                drawShadowText(g, scoreStr, smallFont,  offsetX +  (background.getWidth()-smallFont.stringWidth(scoreStr)/2)-5, offsetY + smallFont.getHeight()/2);
		
		timerBar.setValue(grid.getTimeLeft());
		timerBar.draw(g);
				
		if(grid.hintAvailable())
                    drawShadowText(g, StringTable.getString(28), smallFont,  getWidth()/2, offsetY + (background.getHeight()-smallFont.getHeight()/2));

		        cursor.draw(g);

		if(paused)
            {
                drawBlinkText(g, StringTable.getString(30), boldFont );
            }
            }

    	    /**
    	     * Re-enables and resets the options menu and drops any pending fire release so the
    	     * menu does not act on the press that opened it.
    	     */
    	    private void showOptions()
            {

		optionsMenu.enabled = true;
                optionsMenu.reset();
                keyReady[6] = false;
                state = 5;
            }

    	    /**
    	     * Each visit reloads the menu music and refreshes the music and sound labels from the
    	     * settings before showing the menu.
    	     */
    	    public final void showMainMenu()
            {

                // The resume item is usable only while a game is in progress (showResume).
                mainMenu.enabled = showResume;
		mainMenu.reset();
                keyReady[6] = false;

                mainMenuItems[2] = (settings.musicOn) ? StringTable.getString(31) : StringTable.getString(32);
                mainMenuItems[3] = (settings.soundOn) ? StringTable.getString(33) : StringTable.getString(34);

	        music.load("inmenu.mid");
                if(settings.musicOn)
                    music.play(true);

                state = 4;
            }

            /**
             * menuID 0 is the main menu and any other id is the options menu; itemNum follows each
             * menu's item array order.
             */
            public final void handleMenuAction(int menuID, int itemNum)
            {
                if(menuID == 0)
                {
                    switch(itemNum)
                    {
                        case 0: //Resume game

                        // Resume swaps back to the in-game music and restores savedState without
                        // resetting the board.
                        music.load("ingame.mid");
                        if(settings.musicOn)
                            music.play(true);

			state = savedState;

                        break;
                        case 1: //Start game, or choose when progress is saved
                            // With saved progress, the player chooses in the options menu between
                            // a new game and continuing; without it, level 1 starts at once.
                            if(settings.checkpoint > 0)
                            {
                                showOptions();
                            }
			    else
                            {
                		startLevel(1);
                            }
                            break;
			case 2: //Music on/off
			    // The switch is saved at once, and the menu label and playback change with it.
			    settings.musicOn = !settings.musicOn; //Toggle music
                            settings.save();
                            if(settings.musicOn)
                            {
				mainMenuItems[2] = StringTable.getString(31);
                                music.play(true);
                            }
                            else
                            {
                                mainMenuItems[2] = StringTable.getString(32);
                                music.stop();
                            }
                            break;
			case 3: //Sound on/off
			    settings.soundOn = !settings.soundOn; //Toggle sound
                            settings.save();
                            if(settings.soundOn)
                            {
				mainMenuItems[3] = StringTable.getString(33);
                            }
                            else
                            {
                                mainMenuItems[3] = StringTable.getString(34);
                            }
                            break;
                        case 4: //Help
                            showHelp();
                            break;
			case 5: //Scores
                            showHighScores();
                            break;
			case 6:
                            // Hands the display to Launcher.launch.
                            Launcher.launch(display);
                            break;
			case 7:
                            showResults();
                            break;
			case 8: //Exit Game
                            // Only sets the flag; the loop in run sees it on its next check, then
                            // releases the music and quits.
                            midlet.exitRequested = true;
                            break;
                    }
                }
                else //options
                {
			switch(itemNum)
                        {
                            case 0: //Back
                                showMainMenu();
                                break;
                            case 1: //New game
                                startLevel(1);
                                break;
                            case 2: //Continue from saved progress
                		loadProgress();
				break;
                        }
                }
            }


            /**
             * Empty, so any commands added to this canvas have no effect.
             */
            public final void commandAction(Command c, Displayable s)
            {
            }

            /**
             * Game actions are mapped first. Number keys are checked only when the device reports
             * no game action for the key, and star and pound are checked separately by raw key
             * code.
             */
            public final void keyPressed(int keyCode)
            {

                switch (getGameAction(keyCode))
                {
            	    case Canvas.FIRE:
			keyHeld[6] = true;
                        keyReady[6] = false;
			break;
            	    case Canvas.LEFT:
			keyHeld[2] = true;
                        keyReady[2] = false;
			break;
		    case Canvas.RIGHT:
                        keyHeld[3] = true;
                        keyReady[3] = false;
			break;
          	    case Canvas.UP:
            	        keyHeld[4] = true;
                        keyReady[4] = false;
			break;
          	    case Canvas.DOWN:
                        keyHeld[5] = true;
                        keyReady[5] = false;
			break;
		    case 0: //Not mapped
			switch(keyCode)
                        {
			    case Canvas.KEY_NUM2:
            		        keyHeld[4] = true;
                                keyReady[4] = false;
				break;
			    case Canvas.KEY_NUM4:
                		keyHeld[2] = true;
                                keyReady[2] = false;
				break;
			    case Canvas.KEY_NUM6:
                                keyHeld[3] = true;
                                keyReady[3] = false;
				break;
			    case Canvas.KEY_NUM8:
				keyHeld[5] = true;
                                keyReady[5] = false;
				break;
		            case Canvas.KEY_NUM5:
				keyHeld[6] = true;
                                keyReady[6] = false;
                                
				break;
                        }
			break;
                }


		switch (keyCode)
                {
	            case Canvas.KEY_STAR:
                	keyHeld[0] = true;
                        keyReady[0] = false;
			break;
		    case Canvas.KEY_POUND:
			keyHeld[1] = true;
                        keyReady[1] = false;
			break;
                }
	    }

	    /**
	     * Mirrors keyPressed: clears the held flag and sets the ready flag, which is the release
	     * that handlers such as handleInput consume.
	     */
	    public final void keyReleased(int keyCode)
            {
		 switch (getGameAction(keyCode))
                 {
		     case Canvas.FIRE:
                         keyHeld[6] = false;
                         keyReady[6] = true;
                         break;
		     case Canvas.LEFT:
                         keyHeld[2] = false;
                         keyReady[2] = true;
			 break;
		     case Canvas.RIGHT:
                         keyHeld[3] = false;
			 keyReady[3] = true;
                         break;
                     case Canvas.UP:
		     	 keyHeld[4] = false;
                    	 keyReady[4] = true;
                         break;
                     case Canvas.DOWN:
                         keyHeld[5] = false;
                         keyReady[5] = true;
                         break;
		     case 0: //Not mapped
                        switch(keyCode)
                        {
                   	      case Canvas.KEY_NUM2:
            			      keyHeld[4] = false;
                                      keyReady[4] = true;
				      break;
			      case Canvas.KEY_NUM4:
        		 	      keyHeld[2] = false;
                                      keyReady[2] = true;
				      break;
			      case Canvas.KEY_NUM6:
                                      keyHeld[3] = false;
                                      keyReady[3] = true;
				      break;
			      case Canvas.KEY_NUM8:
                		      keyHeld[5] = false;
                                      keyReady[5] = true;
				      break;
			      case Canvas.KEY_NUM5:
                                      keyHeld[6] = false;
                                      keyReady[6] = true;
                                      break;
                        }
			break;
                }

		switch (keyCode)
         	{
           	    case Canvas.KEY_STAR:
                        keyHeld[0] = false;
                    	keyReady[0] = true;
			break;
		    case Canvas.KEY_POUND:
                        keyHeld[1] = false;
                        keyReady[1] = true;
			break;
                }

            }

	    //Draws the part of image starting at (imgX, imgY) into the given rectangle.
            public final void drawClippedImage(Graphics g, int x, int y, int width, int height, Image image, int imgX, int imgY)
            {
                // The image is drawn so that its point (imgX, imgY) lands at (x, y) inside the
                // clip. For example, a cell at (32, 0) drawn into (10, 20) puts the image at (-22,
                // 20).
                g.setClip(x, y, width, height);
                g.drawImage(image, x - imgX , y - imgY, Graphics.TOP | Graphics.LEFT);
                // The clip is reset to the full canvas, not to any clip the caller had set before.
                g.setClip(0, 0, getWidth(), getHeight());
            }

            private void drawBackgroundImage(Graphics g)
            {
                g.drawImage(background, offsetX, offsetY ,  Graphics.TOP | Graphics.LEFT );
            }

            /**
             * Loads a bundled sound and prefetches it so the first play starts with less delay. It
             * returns null when loading or prefetching fails.
             */
            private Player createPlayer(String media, String type)
            {
                Player player = null;
                 
                try
                {
                    player = Manager.createPlayer(this.getClass().getResourceAsStream(media), type);
                    player.prefetch();
                }
                catch(IOException e)
                {
                }
                catch(MediaException e)
                {
                }
                
                return player;
            }

            /**
             * Does nothing when sound is off or the player is null. Otherwise it stops and rewinds
             * the sound, so a repeated call restarts it from the beginning.
             */
            public final void playSound(Player player)
            {
                if(!settings.soundOn)
                    return;

                if(player != null)
                {
                    try
                    {
                        player.stop();
                        player.setMediaTime(0);
                        player.start();
                    }
                    catch(MediaException e)
                    {
                    }
                }
            }
}
