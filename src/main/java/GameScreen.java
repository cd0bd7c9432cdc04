/*
 * Runs a top-down driving game on one full-screen canvas, using an integer state that moves
 * through splash screens, title, menu, level intro, racing, game over, level complete, key help,
 * credits and high scores. startGame loads resources, centres a 240x320 playfield and starts a
 * thread. That thread's run loop reads key flags, changes state on input, then repaints and waits
 * to hold about 50 frames a second. paint draws the current state and also advances the timed
 * transitions, using the frameDelta the loop measured. During a race drawGame scrolls the road,
 * moves a grid of sprites built from a level map, tests collisions, counts down the level clock
 * and draws the HUD; key events only set flags that the loop and Menu read and clear.
 */
import java.io.IOException;
import java.io.InputStream;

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

/**
 * The game thread and the UI thread share these fields; drawGame and the frame wait in run both
 * lock on this instance.
 */
final class GameScreen extends Canvas implements Runnable, CommandListener {
	/**
	 * States: 0 loading text, 1 publisher splash, 2 second splash, 3 title, 4 menu, 5 level intro,
	 * 6 racing, 7 game over, 8 level complete, 9 key help, 10 credits, 11 high scores.
	 * previousState is saved when the star key opens the menu, so menu entry 0 can return to it.
	 */
	private int state = 0, previousState = 0;
	/**
	 * Both arrays are indexed 0 star, 1 pound, 2 left, 3 right, 4 up, 5 down, 6 fire. keyHeld is
	 * true while the key is down. keyReleased turns true on release and stays true until a reader
	 * clears it, so it acts as a one-shot press event.
	 */
	private boolean[] keyHeld = new boolean[7];
	public boolean[] keyReleased = new boolean[7];
	private final DrivingManiaMIDlet midlet;
	private final Display display;
	/**
	 * frameDelta is the milliseconds since the previous loop tick; every timer in paint and
	 * drawGame adds it, so screens last a real time rather than a frame count.
	 */
	private long lastTickMillis;
	/**
	 * volatile so the null written by stopGame is seen by the run loop, which exits once
	 * gameThread no longer refers to it.
	 */
	private volatile Thread gameThread = null;
	private long frameDelta;
	private boolean paused = false;
	/**
	 * Latches the pound key so holding it toggles pause only once; it is cleared when the key is
	 * up.
	 */
	private boolean pausePressed = false;
	private Image backgroundImage;
	private Image publisherImage;
	private Image titleImage;
	private Image menuBackgroundImage;
	private Image explosionImage;
	private Image bucketImage;
	private Image armorImage;
	private Image[] carImages;
	private Image frameBuffer = null;
	private Font smallFont;
	private Font largeFont;
	private Font menuFont;
	/**
	 * Each timer accumulates frameDelta for one timed screen and is zeroed when it passes its
	 * limit: 3000 ms for the splashes, intro, game over and level complete, 500 ms for blinking
	 * text.
	 */
	private long stateTimer = 0;
	private long countdownTimer = 0;
	private long finishTimer = 0;
	private long levelEndTimer = 0;
	private long splashTimer = 0;
	private long blinkTimer = 0;
	private boolean blinkOn = true;
	/**
	 * The order matches the selection indices 0 to 8 in onMenuAction; entries 2 and 3 are swapped
	 * between on and off labels for music and effects.
	 */
	private String[] menuItems = {
	  Strings.getString(0),
	  Strings.getString(1),
	  Strings.getString(31),
	  Strings.getString(29),
	  Strings.getString(Strings.HIGHSCORES),
	  Strings.getString(3),
	  Strings.getString(4),
	  Strings.getString(5),
	  Strings.getString(6)
	};
	private Menu menu;
	private MusicPlayer music;
	private int creditsScroll;
	private HighScores scoreboard;
	private PlayerNameForm nameForm;
	/**
	 * Set only when a level is completed; after the credits it decides whether the high-score
	 * screen is shown.
	 */
	private boolean newRecord = false;
	public ProgressBar lives;
	public Viewport screenRect = new Viewport(0, 0, 240, 320);
	private int bonusTotal;
	private int levelNumber;
	private int bucketsCollected;
	private boolean[] flags = new boolean[5];
	private int offsetX = 0, offsetY = 0;
	/**
	 * True while a level is in play; showMenu passes it to the menu as includeFirst. It is cleared
	 * at game over and after the last level.
	 */
	private boolean levelLoaded = false;
	private ScrollingBackground road;
	public Player explodeSound = null;
	private ConfigStore settings;
	/**
	 * mapData and sprites are parallel 277-row, 6-column grids. mapData holds the cell codes from
	 * the level file: 1-5 is a rival car using carImages[code-1], 6 a bucket, 7 armor, anything
	 * else nothing. sprites holds the object built for each code, or null.
	 */
	private char[][] mapData;
	private RivalCar[][] sprites;
	private PlayerCar player = null;
	private long levelTimeLeft;
	/**
	 * Milliseconds per level, indexed by levelNumber-1, so levels 1 to 5 get 130 s down to 90 s.
	 */
	private long[] levelTimeLimits = { 130000, 120000, 110000, 100000, 90000 };

	public GameScreen(DrivingManiaMIDlet midlet, Display display) {
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Runs while state is 0 and frameBuffer is null, so the first paint fills black and shows
		// the loading text.
		repaint();
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.midlet = midlet;
		this.display = display;
		frameDelta = 0;
	}

	/**
	 * Only re-requests full-screen mode; the offsets are computed once in startGame and are not
	 * recomputed here.
	 */
	protected final void sizeChanged(int w, int h) {
		setFullScreenMode(true);
	}

	/**
	 * Must finish before the thread runs, since run and paint dereference settings, music, menu,
	 * player and the grids; the thread is started last for that reason.
	 */
	public final synchronized void startGame() {
		setFullScreenMode(true);
		settings = new ConfigStore();
		music = new MusicPlayer();
		explodeSound = createPlayer("/explode.wav", "audio/x-wav");

		publisherImage = DrivingManiaMIDlet.loadImage("condetsoft");
		titleImage = DrivingManiaMIDlet.loadImage("title");
		backgroundImage = DrivingManiaMIDlet.loadImage("bkg");
		menuBackgroundImage = DrivingManiaMIDlet.loadImage("menu_bkg");
		bucketImage = DrivingManiaMIDlet.loadImage("buck");
		armorImage = DrivingManiaMIDlet.loadImage("armor");
		carImages = DrivingManiaMIDlet.loadImages("car", 5);
		explosionImage = DrivingManiaMIDlet.loadImage("explosion");

		int bufferWidth = getWidth();
		int bufferHeight = getHeight();
		// Filled black once and never drawn on again; drawBackground copies it each frame as a
		// cleared backdrop.
		frameBuffer = Image.createImage(bufferWidth, bufferHeight);
		Graphics bufferGraphics = frameBuffer.getGraphics();
		bufferGraphics.setColor(0x000000);
		bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);

		// Centres the 240x320 playfield: a 320x480 screen gives offsetX 40 and offsetY 80. On a
		// screen smaller than 240x320 the offsets go negative and the playfield is cropped.
		offsetX = (getWidth() - 240) / 2;
		offsetY = (getHeight() - 320) / 2;
		screenRect.left += offsetX;
		screenRect.top += offsetY;
		screenRect.right += offsetX;
		screenRect.bottom += offsetY;

		lives = new ProgressBar(offsetX + 105, offsetY + 6, 30, 4, 255, 255, 255, 0, 0, 255, 3);

		// 277 rows of 48 px make the map 13296 px tall.
		mapData = new char[277][6];
		sprites = new RivalCar[277][6];
		road = new ScrollingBackground(this, backgroundImage, 0, 4, 0);
		player = new PlayerCar(this, carImages[0]);
		menu = new Menu(menuItems, 9, new Viewport(0, 0, 240, 320), smallFont);

		nameForm = new PlayerNameForm(display, this);
		scoreboard = new HighScores(nameForm, 240, 320, smallFont);

		for (int i = 0; i < 5; i++)
			flags[i] = false;

		gameThread = new Thread(this);
		// Set just before the start so the first frameDelta covers only the thread start-up.
		lastTickMillis = System.currentTimeMillis();
		gameThread.start();
	}

	/**
	 * The run loop notices the cleared reference on its next tick, leaves, releases the music and
	 * destroys the MIDlet.
	 */
	public final synchronized void stopGame() {
		gameThread = null;
	}

	public final void run() {
		// 1000 / 50 gives a 20 ms minimum frame.
		long minFrame = 1000L / 50L;
		Thread currentThread = Thread.currentThread();
		state = 1; // SPLASH
		music.loadSong("menu.mid");
		if (settings.musicOn) {
			music.startPlayback(true);
		}
		try {
			// The loop also ends when menu entry 8 sets midlet.exitRequested.
			while (currentThread == gameThread && currentThread != null && midlet.exitRequested == false) {
				long now = System.currentTimeMillis();
				frameDelta = now - lastTickMillis;
				// If the clock has not moved, the loop spins again without painting, so no timer
				// ever adds a zero delta.
				if (frameDelta == 0L) continue;
				lastTickMillis = now;
				// Title, help, high scores and credits react only to a fire release, the menu
				// hands input to Menu, and every other state handles star, pound and steering.
				if (state == 3) { // STATE_TITLE
					// The flag is cleared before acting so the same release cannot also trigger
					// the next screen.
					if (keyReleased[6]) { // KEY_FIRE
					  keyReleased[6] = false;
					  display.setCurrent(nameForm);
					}
				} else if (state == 11) { // HIGH_SCORES
					if (keyReleased[6]) { // KEY_FIRE
					  keyReleased[6] = false;
					  showMenu();
					}
				} else if (state == 9) { // KEY_HELP
					if (keyReleased[6]) { // KEY_FIRE
					  keyReleased[6] = false;
					  showMenu();
					}
				} else if (state == 10) { // CREDITS
					if (keyReleased[6]) { // KEY_FIRE
					  keyReleased[6] = false;
					  // Credits lead to the high-score screen only after a completed level and
					  // when the player has an entry in the table.
					  if (newRecord && scoreboard.indexOfPlayer() != -1) {
						  state = 11; // HIGH_SCORES
					  } else {
						  showMenu();
					  }
					}
				} else if (state == 4) { // MENU
					menu.handleInput(this);
				} else {
					// Tests the held flag, so the menu reopens on every tick while star stays
					// down.
					if (keyHeld[0]) { // KEY_MENU
						previousState = state;
						showMenu();
					}
					if (keyHeld[1]) { // KEY_PAUSE
						if (!pausePressed) {
							pausePressed = true;
							paused = !paused;
							if (paused) {
								blinkTimer = 0;
								blinkOn = true;
								if (settings.musicOn) {
									music.stopPlayback();
								}
							} else if (settings.musicOn) {
								music.startPlayback(true);
							}
						}
					} else {
						pausePressed = false;
					}
					// Steering applies only while racing, unpaused and not crashed. Left and right
					// take priority over up and leave the vertical offset as it was. Up sets speed
					// 8 for both car and road. No key returns to cruise speed 4.
					if (state == 6 && !paused && player != null && !player.isCrashed()) { // LEVEL
						if (keyHeld[2]) { // KEY_LEFT
							player.setOffsetX(-3);
						} else if (keyHeld[3]) { // KEY_RIGHT
							player.setOffsetX(3);
						} else if (keyHeld[4]) { // KEY_UP
							player.setOffsetX(0);
							player.setOffsetY(-8);
							road.setSpeed(8);
						} else {
							player.setOffsetX(0);
							player.setOffsetY(-4);
							road.setSpeed(4);
						}
					}
				}
				// serviceRepaints makes paint run now, so its timer-driven state changes happen
				// before the wait.
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				if (frameDelta < minFrame) {
					synchronized (this) {
						// Waits out the rest of the 20 ms using the delta just measured: a tick
						// that came 8 ms after the previous one waits 12 ms.
						wait(minFrame - frameDelta);
					}
					continue;
				}
				if (currentThread == null)
					break;
				Thread.yield();
			}
			// Reached only when the loop ends normally; an InterruptedException skips both the
			// release and destroyApp.
			music.releasePlayer();

			if (midlet != null)
				midlet.destroyApp(true);
		} catch (InterruptedException e) {
		}
	}

	private void drawBackground(Graphics g) {
		if (frameBuffer == null) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			g.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Besides drawing, paint moves the timed states forward using frameDelta from the run loop, so
	 * each screen's duration depends on paint being called once per tick via serviceRepaints.
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 0: {
			drawBackground(g);
			drawShadowedText(g, Strings.getString(7), smallFont);
			break;
		}
		case 1: {
			drawBackground(g);
			drawRoad(g);
			drawCentered(g, publisherImage);
			stateTimer += frameDelta;
			if (stateTimer > 3000) {
				state = 2;
				stateTimer = 0;
			}
			break;
		}
		case 2: {
			drawBackground(g);
			drawRoad(g);
			drawShadowedText(g, Strings.getString(8), largeFont);
			splashTimer += frameDelta;
			if (splashTimer > 3000) {
				state = 3; // STATE_TITLE
				splashTimer = 0;
				blinkTimer = 0;
				blinkOn = true;
				// Clears any fire release made during the splashes so it cannot skip the title at
				// once.
				keyReleased[6] = false;
			}
			break;
		}
		case 3: {
			drawBackground(g);
			int x = (getWidth() - titleImage.getWidth()) / 2;
			int y = (getHeight() - titleImage.getHeight()) / 2;
			g.drawImage(titleImage, x, y, Graphics.TOP | Graphics.LEFT);
			if (blinkOn) {
				// The prompt is drawn at y 290 inside the playfield and blinks every 500 ms.
				drawShadowedCentered(g, Strings.getString(13), smallFont, getWidth() / 2, 290 + offsetY);
			}
			blinkTimer += frameDelta;
			if (blinkTimer > 500) {
				blinkOn = !blinkOn;
				blinkTimer = 0;
			}
			break;
		}
		case 4: {
			drawBackground(g);
			drawRoad(g);
			menu.paint(g);
			break;
		}
		case 5: {
			drawBackground(g);
			drawRoad(g);
			// Shows the level label and number for 3 s, then beginRace starts music and racing.
			drawShadowedText(g, Strings.getString(9) + " " + levelNumber, largeFont);
			countdownTimer += frameDelta;
			if (countdownTimer > 3000) {
				countdownTimer = 0;
				beginRace();
			}
			break;
		}
		case 6: {
			drawGame(g);
			break;
		}
		case 7: {
			drawGame(g);
			// The game-over timer advances only while unpaused, so pausing holds this screen.
			if (!paused) {
				drawShadowedText(g, Strings.getString(10), menuFont);
				levelEndTimer += frameDelta;
				if (levelEndTimer > 3000) {
					levelEndTimer = 0;
					if (scoreboard.indexOfPlayer() != -1) {
						state = 11; // HIGH_SCORES
					} else {
						showMenu();
					}
				}
			}
			break;
		}
		case 8: {
			drawGame(g);
			if (!paused) {
				// Level 5 is the last: it shows its own text and leads to the credits, while lower
				// levels load the next level.
				if (levelNumber == 5) {
					drawShadowedText(g, Strings.getString(11), menuFont);
				} else {
					drawShadowedText(g, Strings.getString(12), menuFont);
				}
				finishTimer += frameDelta;
				if (finishTimer > 3000) {
					finishTimer = 0;
					if (levelNumber == 5) {
						levelLoaded = false;
						showCredits();
					} else {
						loadLevel((levelNumber + 1));
					}
				}
			}
			break;
		}
		case 9: {
			drawBackground(g);
			drawRoad(g);
			drawKeyHelp(g);
			break;
		}
		case 10: {
			drawBackground(g);
			drawRoad(g);
			drawCentered(g, publisherImage);
			drawCredits(g);
			drawBorders(g);
			break;
		}
		case 11: {
		    drawBackground(g);
		    drawRoad(g);
		    scoreboard.paint(g);
		    break;
		}
		}
	}

	private void drawCentered(Graphics g, Image image) {
		g.drawImage(image, (getWidth() - image.getWidth()) / 2,
				(getHeight() - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a grey copy at the computed spot and a white copy 1 px right and down, giving a
	 * shadow; centerX and centerY are the text's midpoint.
	 */
	private static void drawShadowedCentered(Graphics g, String text, Font font, int centerX, int centerY) {
		int textX = centerX - (font.stringWidth(text) / 2);
		int textY = centerY - (font.getHeight() / 2);
		g.setFont(font);
		g.setColor(64, 64, 64);
		g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.drawString(text, textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Same shadow drawing as drawShadowedCentered, but centred on the whole canvas.
	 */
	private void drawShadowedText(Graphics g, String text, Font font) {
		int textX = (getWidth() - font.stringWidth(text)) / 2;
		int textY = (getHeight() - font.getHeight()) / 2;
		g.setFont(font);
		g.setColor(64, 64, 64);
		g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.drawString(text, textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
	}

	private void drawCredits(Graphics g) {
		String[] lines = new String[11];
		lines[0] = "Driving Mania";
		lines[1] = "Version 1.0";
		lines[2] = "";
		lines[3] = "Design & Programming";
		lines[4] = "Sam Rivers";
		lines[5] = "";
		lines[6] = "Arts";
		lines[7] = "J. Doe and Sam";
		lines[8] = "";
		lines[9] = "Thanks to";
		lines[10] = "Lee Parker & Chris B.";
		// Total block height, e.g. a 14 px font gives 11*14 + 3*10 = 184.
		int creditsHeight = (smallFont.getHeight() * lines.length) + (3 * (lines.length - 1));
		int creditsY = creditsScroll;
		g.setFont(smallFont);
		for (int i = 0; i < lines.length; i++) {
			int lineX = (getWidth() - smallFont.stringWidth(lines[i])) / 2;
			g.setColor(64, 64, 64);
			g.drawString(lines[i], lineX, creditsY, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString(lines[i], lineX + 1, creditsY + 1, Graphics.TOP | Graphics.LEFT);
			creditsY += smallFont.getHeight() + 3; 
		}
		// The block rises 1 px per paint; once all of it is above the top (scroll <= -height) it
		// restarts from the bottom edge.
		creditsScroll--;
		if (creditsScroll <= -creditsHeight) {
			creditsScroll = getHeight();
		}
	}

	private void drawKeyHelp(Graphics g) {
		String title = Strings.getString(14);
		String[] keys = {
		  Strings.getString(15),
		  "2",
		  "8",
		  "4",
		  "6",
		  "5",
		  "*",
		  "#"
		};
		String[] descriptions = {
		  Strings.getString(27),
		  Strings.getString(17),
		  Strings.getString(18),
		  Strings.getString(19),
		  Strings.getString(20),
		  Strings.getString(21),
		  Strings.getString(22),
		  Strings.getString(23)
		};
		int lineSpacing = 1;
		int titleHeight = smallFont.getHeight();
		// Vertical centring budgets 11 text lines plus 10 px of spacing.
		int iconX, textX, lineY = (getHeight() - (smallFont.getHeight() * 11 + 10)) / 2;
		g.setFont(smallFont);
		g.setColor(128, 128, 128);
		iconX = (getWidth() - smallFont.stringWidth(title)) / 2;
		g.drawString(title, iconX, lineY, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.drawString(title, iconX + 1, lineY + 1, Graphics.TOP | Graphics.LEFT);
		lineY += titleHeight;
		lineY += lineSpacing + smallFont.getHeight();
		// The key column starts where the width of keys[0] plus three spaces plus descriptions[5]
		// would be centred. Every description starts at textX, after keys[0] and three spaces, so
		// the descriptions line up in one column.
		iconX = (getWidth() - smallFont.stringWidth(keys[0] + "   " + descriptions[5])) / 2;
		textX = iconX + smallFont.stringWidth(keys[0] + "   ");
		for (int i = 0; i < keys.length; i++) {
			g.setColor(128, 128, 128);
			g.drawString(keys[i], iconX, lineY, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString(keys[i], iconX + 1, lineY + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(128, 128, 128);
			g.drawString(descriptions[i], textX, lineY, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString(descriptions[i], textX + 1, lineY + 1, Graphics.TOP | Graphics.LEFT);
			lineY += smallFont.getHeight() + lineSpacing;
		}
	}

	/**
	 * level must be 1 to 5 to index levelTimeLimits. A level different from the current one
	 * rereads its map and builds new sprites; the same level again, as after a game over, resets
	 * the existing sprites. Either way it ends in the intro state 5.
	 */
	private void loadLevel(int level) {
		boolean isNewLevel = false;
		if (levelNumber != level) {
		    isNewLevel = true;
		}
		levelNumber = level;
		paused = false;
		levelLoaded = true;
		// Level 1 starts a new run, so the banked score and lives are reset only here.
		if (levelNumber == 1) {
			bonusTotal = 0;
			lives.setValue(3);
		}
		bucketsCollected = 0;
		levelTimeLeft = levelTimeLimits[levelNumber - 1];
		if (isNewLevel) {
			loadMap(("map" + levelNumber + ".lvl"), mapData);
			for (int y = 0; y < mapData.length; y++) {
				for (int x = 0; x < mapData[y].length; x++) {
					sprites[y][x] = null;
					if (mapData[y][x] > 0 && mapData[y][x] < 6) {
						sprites[y][x] = new RivalCar(this, carImages[mapData[y][x] - 1]);
						sprites[y][x].reset(carImages[mapData[y][x] - 1]);
						// Cell to pixels: column x lands at offsetX+61+20x and row y at
						// offsetY+48y, so row 10, column 2 gives (offsetX+101, offsetY+480).
						sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
						sprites[y][x].setOffsetY(-2);
					} else if (mapData[y][x] == 6) {
					    sprites[y][x] = new Bucket(this, bucketImage);
					    ((Bucket) sprites[y][x]).reset();
					    sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
					} else if (mapData[y][x] == 7) {
					    sprites[y][x] = new Armor(this, armorImage);
					    ((Armor) sprites[y][x]).reset();
					    sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
					}
				}
			}
		} else {
			for (int y = 0; y < mapData.length; y++) {
				for (int x = 0; x < mapData[y].length; x++) {
					if (sprites[y][x] != null) {
					    // getState 1 marks a rival car, 2 a bucket and 3 armor; each is reset and
					    // put back at its cell, which restores crashed cars and collected items.
					    if (sprites[y][x].getState() == 1) {
					        sprites[y][x].reset(carImages[mapData[y][x] - 1]);
					        sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
					        sprites[y][x].setOffsetY(-2);
					    } else {
					    	if (sprites[y][x].getState() == 2) {
					    		((Bucket) sprites[y][x]).reset();
					    		sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
					        } else if (sprites[y][x].getState() == 3) {
					        	((Armor) sprites[y][x]).reset();
					        	sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
					    	}
					    }
					}
				}
			}
		}
		road.reset();
		road.setSpeed(4);
		newRecord = false;
		countdownTimer = 0;
		player.reset(carImages[0]);
		player.setOffsetX(0);
		player.setOffsetY(-4);
		// start at the bottom of the map
		player.setPosition((offsetX + 84), (offsetY + 13248));
		music.loadSong("bkgm.mid");
		state = 5; // STARTNEXTLVL
	}

	private void beginRace() {
		if (settings.musicOn) {
			music.startPlayback(true);
		}
		state = 6; // LEVEL
	}

	/**
	 * Game-over path: banks the level's buckets into bonusTotal and submits and saves the total.
	 * lastTickMillis is reset so the next frameDelta leaves out the time spent saving.
	 */
	private void finishLevel() {
		levelLoaded = false;
		bonusTotal += bucketsCollected;
		bucketsCollected = 0;
		scoreboard.submitScore(bonusTotal);
		scoreboard.save();
		levelEndTimer = 0;
		lastTickMillis = System.currentTimeMillis();
		state = 7; // GAME_OVER
	}

	private void showCredits() {
		creditsScroll = getHeight();
		state = 10; // CREDITS
	}

	/**
	 * On screens larger than the playfield, paints the margins black so nothing drawn outside
	 * 240x320 shows.
	 */
	private void drawBorders(Graphics g) {
		if (getWidth() > 240 || getHeight() > 320) {
		    int x2 = offsetX + 240;
		    int y2 = offsetY + 320;
		    g.setColor(0, 0, 0);
		    g.fillRect(0, 0, offsetX, getHeight());
		    g.fillRect(x2, 0, getWidth(), getHeight());
		    g.fillRect(offsetX, 0, x2, offsetY);
		    g.fillRect(offsetX, y2, x2, getHeight());
		}
	}

	/**
	 * Holds the race rules (finish, crash recovery, collisions, clock) and drawing; the rules run
	 * only in state 6 while unpaused, while states 7 and 8 just draw the frozen scene.
	 */
	private synchronized void drawGame(Graphics g) {
		int viewY;
		if (state == 6 && !paused) {
			// the car has driven past the top of the map
			if (player.getY() <= -600) {
				newRecord = true;
				bonusTotal += bucketsCollected;
				bucketsCollected = 0;
				scoreboard.submitScore(bonusTotal);
				scoreboard.save();
				finishTimer = 0;
				lastTickMillis = System.currentTimeMillis();
			    state = 8; // LEVEL_COMPLETE
			} else if (!player.isActive()) {
				if (lives.getValue() <= 0) {
					finishLevel();
				} else {
					for (int y = 0; y < mapData.length; y++) {
						for (int x = 0; x < mapData[y].length; x++) {
							if (sprites[y][x] != null) {
								if (sprites[y][x].getState() == 1) {
									sprites[y][x].reset(carImages[mapData[y][x] - 1]);
									sprites[y][x].setPosition((offsetX + 61 + (x * 20)),
											(offsetY + (y * 48)));
									sprites[y][x].setOffsetY(-2);
								} else {
									if (sprites[y][x].getState() == 2) {
										((Bucket) sprites[y][x]).reset();
							    		sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
							        } else {
							        	if (sprites[y][x].getState() == 3) {
							        		((Armor) sprites[y][x]).reset();
							        		sprites[y][x].setPosition((offsetX + 61 + (x * 20)), (offsetY + (y * 48)));
							        	} 
						        	}
								}
							}
						}
					}
					road.reset();
					road.setSpeed(4);
					player.reset(carImages[0]);
					player.setOffsetX(0);
					player.setOffsetY(-4);
					player.setPosition((offsetX + 84), (offsetY + 13248));
					levelTimeLeft = levelTimeLimits[levelNumber - 1];
					bucketsCollected = 0;
					beginRace();
				}
			}
		}
		// Keeps the car 160 px below the top of the view, clamped to 0..12976, where 12976 = 13296
		// - 320 is the last full screen of the map. A car at 13248 gives 13088, clamped to 12976,
		// so it is drawn at 272.
		if ((viewY = player.getY() - 160) < 0) {
			viewY = 0;
		} else if (viewY > 12976) {
			viewY = 12976;
		}
		// Clips sprite drawing to the playfield.
		g.setClip(offsetX, offsetY, 240, 320);
		if (state == 6 && !paused) {
		    road.update(frameDelta);
		}
		road.render(g, offsetX, offsetY);
		for (int y = 0; y < mapData.length; y++) {
			for (int x = 0; x < mapData[y].length; x++) {
				if (sprites[y][x] != null) {
				    if (state == 6 && !paused) {
				        // Collisions are tested only while the car is intact and still on the map.
				        if (!player.isCrashed() && player.getY() > 0) {
						    Sprite playerCarToCheck = player;
						    Sprite spriteToCheck = sprites[y][x];
						    boolean collision = false;
						    if (playerCarToCheck.isActive() && spriteToCheck.isActive()) {
						        Viewport r1 = new Viewport();
						        Viewport r2 = new Viewport();
						        playerCarToCheck.copyBounds(r1);
						        spriteToCheck.copyBounds(r2);
						        // The comparisons are strict, so rectangles that only share an
						        // edge, e.g. r1.right 100 and r2.left 100, do not collide.
						        collision = r1.right > r2.left && r1.bottom > r2.top && r2.right > r1.left && r2.bottom > r1.top;
						    }
						    if (collision) {
						        if (sprites[y][x].getState() == 1) {
						        	playSound(explodeSound);
						    		player.crash(explosionImage);
						    		sprites[y][x].crash(explosionImage);
						    		player.setOffsetY(0);
						    		sprites[y][x].setOffsetY(0);
						    		road.setSpeed(0);
						        } else if (sprites[y][x].getState() == 2) {
						        	bucketsCollected += 1;
						    		sprites[y][x].setActive(false);
						    	} else {
						    		// Armor is taken only below 3 lives; at full lives it stays
						    		// active and can be hit again later.
						    		if (sprites[y][x].getState() == 3 && lives.getValue() < 3) {
		    				    	    lives.setValue(lives.getValue() + 1);
		    				    	    sprites[y][x].setActive(false);
						    		}
						        }
						    }
						}
				        sprites[y][x].update(frameDelta);
				    }
				    // Sprites keep world coordinates; subtracting viewY maps them to the screen.
				    sprites[y][x].render(g, sprites[y][x].getX(), (sprites[y][x].getY() - viewY));
				}
			}
		}
		// Widens the clip to the whole canvas before the car and the HUD are drawn.
		g.setClip(0, 0, getWidth(), getHeight());
		if (state == 6 && !paused) {
		    player.update(frameDelta);
		}
		player.render(g, player.getX(), (player.getY() - viewY));
		lives.paint(g);
		String levelStr = Strings.getString(9) + ": " + levelNumber;
		// The centre is chosen so the text's left edge sits 4 px from the playfield's left.
		drawShadowedCentered(g, levelStr, smallFont, (offsetX + (4 + smallFont.stringWidth(levelStr) / 2)),
		        (offsetY + 9));
		String timeStr;
		if (state == 6 && !paused) {
			// The clock runs only while racing and unpaused; when it runs out while the car is
			// still on the map, it is game over.
			levelTimeLeft -= frameDelta;
			if (levelTimeLeft < 0) {
				levelTimeLeft = 0;
				if (player.getY() > 0) {
					finishLevel();
				}
			}
		}
		// 130000 ms gives 130 s and shows as 02:10; the % 3600 drops whole hours from the minutes.
		long seconds = levelTimeLeft / 1000;
		timeStr = Strings.getString(34) + ": " + padTwo(String.valueOf((seconds % 3600) / 60)) + ":"
				+ padTwo(String.valueOf((seconds % 3600) % 60));
		int timeWidth = smallFont.stringWidth(timeStr) / 2;
		// Places the time so its right edge sits at 236, 4 px from the playfield's right.
		drawShadowedCentered(g, timeStr, smallFont, (offsetX + (236 - timeWidth)), (offsetY + 9));
		String topStr = Strings.getString(33) + ": " + scoreboard.getTopScore();
		int topWidth = smallFont.stringWidth(topStr) / 2;
		drawShadowedCentered(g, topStr, smallFont, (offsetX + (4 + topWidth)), (offsetY + (getHeight()
				- 9)));
		// The shown score includes the current level's buckets before they are banked.
		int displayScore = bucketsCollected + bonusTotal;
		String scoreStr = Strings.getString(28) + ": " + displayScore;
		int scoreWidth = smallFont.stringWidth(scoreStr) / 2;
		drawShadowedCentered(g, scoreStr, smallFont, (offsetX + (240 - 4 - scoreWidth)), (offsetY + (getHeight() - 9)));
		if (paused) {
			String pauseText = Strings.getString(24);
			if (blinkOn) {
				drawShadowedText(g, pauseText, largeFont);
			}
			blinkTimer += frameDelta;
			if (blinkTimer > 500) {
				blinkOn = !blinkOn;
				blinkTimer = 0;
			}
		}
		drawBorders(g);
	}

	/**
	 * Clears the fire, up and down releases so a pending release does not act on the menu at once.
	 * It refreshes the toggle labels from settings and switches to menu music.
	 */
	public final void showMenu() {
		menu.includeFirst = levelLoaded;
		menu.resetSelection();
		keyReleased[6] = false;
		keyReleased[4] = keyReleased[5] = false;
		if (settings.musicOn) {
			menuItems[2] = Strings.getString(31);
		} else {
			menuItems[2] = Strings.getString(32);
		}
		if (settings.effectsOn) {
			menuItems[3] = Strings.getString(29);
		} else {
			menuItems[3] = Strings.getString(30);
		}
		music.loadSong("menu.mid");
		if (settings.musicOn) {
			music.startPlayback(true);
		}
		state = 4; // MENU
	}

	/**
	 * selection follows the menuItems order; entry 0 resumes by reloading the race music and
	 * returning to previousState.
	 */
	public final void onMenuAction(int selection) {
		switch (selection) {
		case 0: {
			music.loadSong("bkgm.mid");
			if (settings.musicOn) {
				music.startPlayback(true);
			}
			state = previousState;
			break;
		}
		case 1: {
			loadLevel(1);
			break;
		}
		case 2: {
			// Each toggle is saved to the config store immediately.
			settings.musicOn = !settings.musicOn;
			settings.saveConfig();
			if (settings.musicOn) {
				menuItems[2] = Strings.getString(31);
				music.startPlayback(true);
			} else {
				menuItems[2] = Strings.getString(32);
				music.stopPlayback();
			}
			break;
		}
		case 3: {
			settings.effectsOn = !settings.effectsOn;
			settings.saveConfig();
			if (settings.effectsOn) {
				menuItems[3] = Strings.getString(29);
			} else {
				menuItems[3] = Strings.getString(30);
			}
			break;
		}
		case 4: {
			state = 11; // HIGH_SCORES
			break;
		}
		case 5: {
			state = 9; // KEY_HELP
			break;
		}
		case 6: {
			Alerts.show(display);
			break;
		}
		case 7: {
			showCredits();
			break;
		}
		case 8: {
			// The run loop sees this flag on its next tick and ends.
			midlet.exitRequested = true;
			break;
		}
		}
	}

	public final void commandAction(Command c, Displayable d) {
	}

	/**
	 * Uses the game action first and falls back to digit keys when there is none; star and pound
	 * are checked separately for every key.
	 */
	public final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			keyHeld[2] = true;
			keyReleased[2] = false;
			break;
		case Canvas.RIGHT:
			keyHeld[3] = true;
			keyReleased[3] = false;
			break;
		case Canvas.UP:
			keyHeld[4] = true;
			keyReleased[4] = false;
			break;
		case Canvas.DOWN:
			keyHeld[5] = true;
			keyReleased[5] = false;
			break;
		case Canvas.FIRE:
			keyHeld[6] = true;
			keyReleased[6] = false;
			break;
		case 0:
			switch (keyCode) {
			case '2':
				keyHeld[4] = true;
				keyReleased[4] = false;
				break;
			case '4':
				keyHeld[2] = true;
				keyReleased[2] = false;
				break;
			case '6':
				keyHeld[3] = true;
				keyReleased[3] = false;
				break;
			case '8':
				keyHeld[5] = true;
				keyReleased[5] = false;
				break;
			case '5':
				keyHeld[6] = true;
				keyReleased[6] = false;
				break;
			}
			break;
		}
		if (keyCode == KEY_STAR) {
			keyHeld[0] = true;
			keyReleased[0] = false;
		} else if (keyCode == KEY_POUND) {
			keyHeld[1] = true;
			keyReleased[1] = false;
		}
	}

	/**
	 * Mirrors keyPressed: clears the held flag and sets the one-shot release flag for the same
	 * index.
	 */
	public final void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			keyHeld[2] = false;
			keyReleased[2] = true;
			break;
		case Canvas.RIGHT:
			keyHeld[3] = false;
			keyReleased[3] = true;
			break;
		case Canvas.UP:
			keyHeld[4] = false;
			keyReleased[4] = true;
			break;
		case Canvas.DOWN:
			keyHeld[5] = false;
			keyReleased[5] = true;
			break;
		case Canvas.FIRE:
			keyHeld[6] = false;
			keyReleased[6] = true;
			break;
		case 0:
			switch (keyCode) {
			case '2':
				keyHeld[4] = false;
				keyReleased[4] = true;
				break;
			case '4':
				keyHeld[2] = false;
				keyReleased[2] = true;
				break;
			case '6':
				keyHeld[3] = false;
				keyReleased[3] = true;
				break;
			case '8':
				keyHeld[5] = false;
				keyReleased[5] = true;
				break;
			case '5':
				keyHeld[6] = false;
				keyReleased[6] = true;
				break;
			}
			break;
		}
		if (keyCode == KEY_STAR) {
			keyHeld[0] = false;
			keyReleased[0] = true;
		} else if (keyCode == KEY_POUND) {
			keyHeld[1] = false;
			keyReleased[1] = true;
		}
	}

	/**
	 * Draws the menu background image at the playfield's top-left corner.
	 */
	private void drawRoad(Graphics g) {
		g.drawImage(menuBackgroundImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Shows the part of image starting at (offsetX, offsetY) inside the rectangle at (x, y). With
	 * x 10 and offsetX 30 the image is drawn at -20, so its column 30 lands at 10. The clip is
	 * then set to the image's size.
	 */
	public static void drawClipped(Graphics g, int x, int y, int width, int height,
			Image image, int offsetX, int offsetY) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, image.getWidth(), image.getHeight());
	}

	/**
	 * Returns null when an IOException or MediaException occurs. A created player is prefetched
	 * before it is returned.
	 */
	private Player createPlayer(String path, String type) {
		Player player = null;
		try {
			InputStream is = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(is, type);
			player.prefetch();
		} catch (IOException e) {
		} catch (MediaException e) {
		}
		return player;
	}

	/**
	 * Rewinds to the start so a new explosion restarts the sound even if it is still playing; a
	 * null player is skipped.
	 */
	public final void playSound(Player p) {
		if (settings.effectsOn == false)
			return;

		if (p != null) {
			try {
				p.stop();
				p.setMediaTime(0);
				p.start();
			} catch (MediaException e) {
			}
		}
	}

	private void loadMap(String fileName, char[][] array) {
		InputStream is = getClass().getResourceAsStream(fileName);
		int column = 0;
		int row = 0;
		String numString = null;
		try {
			int byteInt;
			while ((byteInt = is.read()) > -1) {
			  if (byteInt == 0x0D || byteInt == 0x0A) {
				  if (byteInt == 0x0A) {
					  column = 0;
					  row++;
				  }
			  } else {
				  numString = "" + ((char) byteInt);
				  array[row][column] = (char) Integer.valueOf(numString).intValue();
				  column++;
			  }
			}
			is.close();
		} catch (Exception e) {
			System.out.println("Cannot read file: " + e);
		}
	}
	
	/**
	 * Pads one character to two, so "5" becomes "05"; longer strings come back unchanged.
	 */
	private static String padTwo(String val) {
        if (val.length() < 2) {
            val = "0" + val;
        }
        return val;
    }
}
