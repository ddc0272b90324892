/*
 * Runs a whole MIDP game on one canvas as a state machine on its own thread. startGame shows the
 * canvas, sets the menu state and starts run, which loops until the exit state, doing one step a
 * pass and sleeping so each pass lasts at least 180 ms. The menu and info screens share one layer
 * manager that holds a large explosion sprite, replayed by playAnimation as a transition. In play,
 * the loop paints the GameBoard singleton's layers, steps SpriteManager pools, scores treasures
 * and chooses between losing a life, the next level and game over. High scores from ScoreStore are
 * changed in place by insertScore and the name editor, then written back.
 */
package unnamed;

import talmerio.mobil.games.bomber.Bomber;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class BomberCanvas extends GameCanvas implements Runnable
{
	/**
	 * Milliseconds one pass of the run loop takes at least; a shorter pass sleeps for the rest.
	 */
	private static final int ANIMATION_INTERVAL = 180;

	/**
	 * Equal to the length of NAME_CHARS, so letterIndex wraps within 0..25.
	 */
	private static final int NAME_INDEX_LIMIT = 26;

	private static final String NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Characters in an editable name; charColumn wraps within 0..2.
	 */
	private static final int NAME_LETTERS_IN_ROW = 3;

	/**
	 * Values of state; run dispatches on them each pass, and only STATE_EXIT ends the loop.
	 */
	private static final int STATE_MENU = 1;
	private static final int STATE_START_LEVEL = 2;
	private static final int STATE_PLAY = 3;
	private static final int STATE_GAME_OVER = 5;
	private static final int STATE_NEXT_LEVEL = 6;
	private static final int STATE_EXIT = 7;
	private static final int STATE_SHOW_SCORES = 8;
	private static final int STATE_ENTRY_NAME = 9;
	private static final int STATE_EDITING_NAME = 10;
	private static final int STATE_HELP = 11;
	private static final int STATE_ABOUT = 12;
	private static final int STATE_GOTO_MENU = 13;

	/**
	 * Index into NAME_CHARS of the letter shown at the selected name column.
	 */
	private int letterIndex=0;
	/**
	 * Which of the three name characters is selected.
	 */
	private int charColumn=0;
	/**
	 * Starts at 0, which no case handles; startGame sets STATE_MENU before the thread starts.
	 */
	private int state = 0;
	private MIDlet midlet = null;
	private Display display = null;
	private String menuItems[] = null;
	/**
	 * Highlighted menu row; selectMenuItem maps 0..4 to a state.
	 */
	public int menuIndex = 0;
	private Sprite explosionSprite = null;
	private LayerManager layers = null;
	private Graphics graphics = null;
	/**
	 * loadScores assigns ScoreStore's own arrays here, so edits through these fields change the
	 * arrays the store holds.
	 */
	private String playerNames[] = null; 
	private int scores[] = null;
	
	/**
	 * Each setup step that fails returns early and leaves the later fields null.
	 */
	public BomberCanvas(MIDlet midlet)
	{
		// False keeps normal key events; this class polls keys through getKeyStates.
		super(false);
		
		if(midlet == null)
			return;
	
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
	
		if(display == null)
			return;
	
		menuItems = new String[5];
		if(menuItems != null)
		{
			menuItems[0] = "Start";
			menuItems[1] = "Score";
			menuItems[2] = "Help";
			menuItems[3] = "About";
			menuItems[4] = "Exit";
		}
		
		menuIndex = 0;
		loadSprite();

		graphics = getGraphics();
		if(graphics == null)
			return;

		if(GameBoard.getInstance() == null)
			return;
	
		// These layers serve only playAnimation; index 0 is the top layer, so the explosion sprite
		// paints over the board.
		layers = GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, false);
		if((layers != null) && (explosionSprite != null))
			layers.insert(explosionSprite, 0);

		ScoreStore.getInstance().save();
		ScoreStore.getInstance().open();
	}

	public final void startGame()
	{
		this.display.setCurrent(this);
		this.state = STATE_MENU;

		new Thread(this).start();
	}

	public final void run()
	{
		long startTime = 0;
		long stopTime = 0;
		int alignX = 0;
		int alignY = 0;
		int totalLevels = 0;
		int lives = 0;
		// Bonus restarts at 500 each level and drops one point every second pass, so at 180 ms a
		// pass it lasts at least 180 s.
		int bonus = 500;
		int bonusStep = 0;
		int score = 0;
		// Table row the last score landed in, or -1 if it did not qualify.
		int scoreIndex = -1;
		// Makes the menu redraw and reset counters only on the first pass after entering
		// STATE_MENU.
		boolean doInitMenu = true;

		while(state != STATE_EXIT)
		{
			startTime = System.currentTimeMillis();

			switch(state)
			{
				case STATE_MENU:
				{
					if(doInitMenu)
					{
						playAnimation(0, 4, true);
						drawMenu();
						totalLevels = 1;
						lives = 3;
						score = 0;
						scoreIndex = -1;
						doInitMenu = false;
					}

					handleMenuInput();
					break;
				}

				case STATE_START_LEVEL:
				{
					bonus = 500;
					bonusStep = 0;
					// Clears with the current colour, black, since the drawing methods restore
					// 0x0000.
					graphics.fillRect(0, 0, getWidth(), getHeight());
					// startLevel sets STATE_GAME_OVER only for level 9.
					startLevel(totalLevels);

					if(state == STATE_GAME_OVER)
						break;

					if(GameBoard.getInstance() == null)
						state = STATE_MENU;
					// Centres the board; for example a 176-pixel screen and 10 columns of 16
					// pixels give (176 - 160) / 2 = 8.
					alignX = (getWidth() - GameBoard.getInstance().columns * GameBoard.getInstance().tileWidth) / 2;
					alignY = (getHeight() - GameBoard.getInstance().rows * GameBoard.getInstance().tileHeight) / 2;
					state = STATE_PLAY;
					break;
				}
				
				case STATE_PLAY:
				{
					GameBoard.getInstance().layers.paint(graphics, alignX, alignY);
					
					// bonusStep counts 1, then 2, which takes a point and resets to 0.
					bonusStep++;
					if((bonusStep > 1) && (bonus > 0))
					{
						bonus -= 1;
						bonusStep = 0;
					}
					// The HUD is drawn at the board's top-left corner, over the board.
					drawHud(alignX, alignY, score, bonus, lives);

					flushGraphics();

					// Each loop pairs a pool count with the accessor for the same pool and steps
					// every sprite in it.
					for(int i = 0; i < SpriteManager.getInstance().countSprites(2); i++)
						SpriteManager.getInstance().getBombAt(i).nextFrame();
				
					for(int i = 0; i < SpriteManager.getInstance().countSprites(4); i++)
						SpriteManager.getInstance().getExplosionAt(i).nextFrame();
				
					for(int i = 0; i < SpriteManager.getInstance().countSprites(3); i++)
						SpriteManager.getInstance().getBigExplosionAt(i).nextFrame();
				
					for(int i = 0; i < SpriteManager.getInstance().countSprites(12); i++)
						SpriteManager.getInstance().getFloaterAt(i).update();
				
					// Walks down from the last index, so if release takes an entry out of the
					// pool, the entries not yet visited keep their indices.
					for(int i = SpriteManager.getInstance().countSprites(15) - 1; i >= 0; i -= 1)
					{
						// A treasure caught in an explosion spawns floaters and is released
						// without scoring.
						if(SpriteManager.getInstance().getTreasureAt(i).collidesWithExplosion())
						{
							SpriteManager.getInstance().getTreasureAt(i).spawnFloaters();
							SpriteManager.getInstance().getTreasureAt(i).release();
						}
						else
						{
							// While bomber.state is 6, treasures are not collected.
							if((SpriteManager.getInstance().bomber != null) && (SpriteManager.getInstance().bomber.state != 6))
								if(SpriteManager.getInstance().getTreasureAt(i).collidesWith(SpriteManager.getInstance().bomber, false))
								{
									// A collected treasure adds its lifetime value to the score.
									score +=SpriteManager.getInstance().getTreasureAt(i).lifetime;
									SpriteManager.getInstance().getTreasureAt(i).release();
								}
						}
					}

					if(SpriteManager.getInstance().bomber != null)
					{
						// getKeyDirection itself calls autoDropBomb while fire is held.
						SpriteManager.getInstance().bomber.moveInDirection(getKeyDirection());
						if(GameBoard.getInstance().extraWalls == true)
							if(SpriteManager.getInstance().bomber != null)
								SpriteManager.getInstance().bomber.autoDropBomb();
					}
				
					// A null bomber means it was lost: the pools are cleared and a life is taken,
					// so three losses end the game.
					if(SpriteManager.getInstance().bomber == null)
					{
						SpriteManager.getInstance().clearPool(2);
						SpriteManager.getInstance().clearPool(4);
						SpriteManager.getInstance().clearPool(12);
						SpriteManager.getInstance().clearPool(15);

						lives -= 1;

						if(lives <= 0)
						{
							state = STATE_GAME_OVER;
							break;
						}
						else
						{
							state = STATE_START_LEVEL;
							break;
						}
					}

					// While bomber.state is 6, the level cannot be cleared.
					if(SpriteManager.getInstance().bomber.state != 6)
					{
						// The level counts as cleared once pool 12 is empty.
						if(SpriteManager.getInstance().countSprites(12) == 0)
						{
							SpriteManager.getInstance().clearPool(2);
							SpriteManager.getInstance().clearPool(4);
							SpriteManager.getInstance().clearPool(12);
							SpriteManager.getInstance().clearPool(15);
							// Levels 1 to 7 advance; clearing level 8 ends the game.
							if(totalLevels < 8)
								state = STATE_NEXT_LEVEL;
							else
								state = STATE_GAME_OVER;
						}
					}	
					break;
				}
				
				case STATE_GAME_OVER:
				{
					playAnimation(0, 4, true);
					drawText("Game Over", Font.STYLE_BOLD, Font.SIZE_MEDIUM);
					flushGraphics();
					pause(1000);
					playAnimation(4, 6, true);
					loadScores();
					// insertScore shifts the table; any row above -1 goes to name entry.
					scoreIndex = insertScore(score);
					if(scoreIndex > -1)
						state = STATE_ENTRY_NAME;
					else
						state = STATE_MENU;
					break;
				}

				case STATE_NEXT_LEVEL:
				{
					// The remaining bonus is added, so clearing with 320 left adds 320 to the
					// score.
					totalLevels++;
					score += bonus;
					GameBoard.getInstance().layers.paint(graphics, alignX, alignY);
					drawHud(alignX, alignY, score, bonus, lives);

					// Levels 4 and 8 are the ones where startLevel turns on extraWalls, hence the
					// extra line.
					if((totalLevels != 4) && (totalLevels != 8))
						drawText("Level: " + totalLevels, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					else
						drawText("Level: " + totalLevels + '\n' + "AUTO-BOMB", Font.STYLE_PLAIN, Font.SIZE_SMALL);

					flushGraphics();
					pause(2000);
					state = STATE_START_LEVEL;
					break;
				}
				
				case STATE_HELP:
				{
					playAnimation(0, 4, true);
					// The text stays up until STATE_GOTO_MENU sees fire.
					drawText("You must blow up\nall your enemys.\nTo do this you must\nput a bomb and run\naway.", Font.STYLE_PLAIN, Font.SIZE_SMALL);
					flushGraphics();
					state = STATE_GOTO_MENU;
					break;
				}
				
				case STATE_ENTRY_NAME:
				{
					// The cursor starts on column 0 with letter index 0, which drawNameEntry
					// writes into that column.
					charColumn = 0;
					letterIndex = 0;
					playAnimation(0, 4, true);
					loadScores();
					drawNameEntry(scoreIndex, charColumn, letterIndex);
					flushGraphics();

					state = STATE_EDITING_NAME;
					break;
				}
				
				case STATE_ABOUT:
				{
					playAnimation(0, 4, true);
					// Each pass draws from line row on, so the text scrolls one line a second;
					// showAbout returns -1 after drawing the last line.
					for(int row = 0; showAbout(row) >= 0; row++)
					{
						flushGraphics();
						// Fire leaves early; the pause and two reads drop presses latched
						// meanwhile.
						if((getKeyStates() & FIRE_PRESSED) != 0)
						{
							pause(200);
							getKeyStates();
							getKeyStates();
							break;
						}
						pause(1000);
						playAnimation(4, 4, false);
					}
					flushGraphics();
					state = STATE_GOTO_MENU;
					break;
				}

				case STATE_EDITING_NAME:
				{
					handleNameEntry(scoreIndex);
					break;
				}
		
				case STATE_SHOW_SCORES:
				{
					playAnimation(0, 4, true);
					loadScores();
					drawHighScores();
					flushGraphics();
					state = STATE_GOTO_MENU;
					break;
				}
				
				case STATE_GOTO_MENU:
				{
					// Waits for fire, then reads keys twice so the same press is not seen by the
					// menu.
					if((getKeyStates() & FIRE_PRESSED) != 0)
					{
						playAnimation(4, 6, true);
						state = STATE_MENU;
						getKeyStates();
						getKeyStates();
					}
					break;
				}

			}
			if(state != STATE_MENU)
				doInitMenu = true;

			stopTime = System.currentTimeMillis();

			// For example, a 50 ms pass sleeps 130 ms.
			int delay = (int)(stopTime - startTime);
			if(delay < ANIMATION_INTERVAL)
				pause(ANIMATION_INTERVAL - delay);
		}
		// The store is closed before the MIDlet, cast to Bomber, is told to exit.
		ScoreStore.getInstance().close();
		((Bomber)midlet).exitApp();
	}

	/**
	 * An interrupt is only printed, so the wait may be shorter than asked.
	 */
	private void pause(int millis)
	{
		try			
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * After an out-of-memory error the sprite stays null and playAnimation paints the layers
	 * without frames.
	 */
	private void loadSprite()
	{
		try
		{
			// The image is cut into 124 by 108 frames.
			explosionSprite = new Sprite(Image.createImage("/bigexpX4.png"), 124, 108);

		}
		catch(OutOfMemoryError exception)
		{
			explosionSprite = null;
			System.gc();
			System.gc();
		}
		catch(IOException exception)
		{
			exception.printStackTrace();
		}
		
		if(explosionSprite == null)
			return;
			
		// Centre of a frame, so setRefPixelPosition places the frame by its middle.
		explosionSprite.defineReferencePixel(124/2, 108/2);
	}

	/**
	 * Plays sprite frames frameStart through frameStop, both included, over the layers; with
	 * needUpdate false it paints only the off-screen buffer for the caller to flush.
	 */
	public final void playAnimation(int frameStart, int frameStop, boolean needUpdate)
	{
		long updateTime = 0;
		long elapsedTime = 0;
		long animStartTime = 0;

		int alignX = 0;
		int alignY = 0;

		boolean isMovie = false;

		if(layers.getLayerAt(layers.getSize() - 1) != null)
		{
			// Offsets come from the last layer; a 176-pixel screen and a 160-pixel layer give 8.
			alignX = (getWidth() - layers.getLayerAt(layers.getSize() - 1).getWidth()) / 2;
			alignY = (getHeight() - layers.getLayerAt(layers.getSize() - 1).getHeight()) / 2;
		}

		if(graphics == null)
			return;
			
		graphics.fillRect(0, 0, getWidth(), getHeight());

			if(explosionSprite != null)
			{
				isMovie = true;
				
				// Subtracts the offset that layers.paint adds, so the frame centre lands on the
				// screen centre.
				explosionSprite.setRefPixelPosition((getWidth() / 2) - alignX, (getHeight() / 2) - alignY);
				explosionSprite.setFrame(frameStart);
				
				// Busy-waits, showing a frame each time more than 80 ms have passed; frames 0 to 4
				// take at least 320 ms, the first shown at once since animStartTime is 0.
				while(frameStart <= frameStop)
				{
					updateTime = System.currentTimeMillis();
					elapsedTime = updateTime - animStartTime;

					if(elapsedTime > 80)
					{
						explosionSprite.setFrame(frameStart);
						frameStart += 1;
						layers.paint(graphics, alignX, alignY);
						animStartTime = updateTime;
						if(needUpdate)
							flushGraphics();
					}
				}
				
			}
		
		if(isMovie == false)
		{		
			layers.paint(graphics, alignX, alignY);
			
			if(needUpdate)
				flushGraphics();
		}
	}

	/**
	 * Item i has baseline at screen centre minus fontHeight * (2 - i), so item 2 sits on the
	 * centre and item 0 two lines above.
	 */
	private final void drawMenu()
	{

		int coordX = 0;
		int alignX = 0;
		int alignY = 0;
		Font font = null;
		int itemCount = 5;

		alignY = getHeight() / 2;

		graphics.setColor(0x00ac);

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		if(font != null)
		{
			graphics.setFont(font);

			for(int i = 0; (i < itemCount); i++)
			{
				alignX = font.getHeight() * (2 - i);
		
				if(menuItems[i] != null)
				{
					coordX = ((font != null) ? getWidth() / 2 : 0);
			
					// The selected item uses 0x9933, the rest black.
					if(i == menuIndex)
						graphics.setColor(0x9933);
					else
						graphics.setColor(0x0000);

					graphics.drawString(menuItems[i], coordX, (alignY) - (alignX), Graphics.BASELINE | Graphics.HCENTER);
					flushGraphics();
				}
			}
		}

		graphics.setColor(0x0000);
	}

	/**
	 * Splits text on newlines and draws the lines as a block centred on the screen.
	 */
	private final void drawText(String text, int style, int size)
	{	
		if(text == null || text.length() == 0)
			return;

		Font font = null;
		Vector strings = new Vector();
		int startIndex = 0, alignX = 0, alignY = 0, alignY2 = 0;

		alignX = getWidth() / 2;
		alignY = getHeight() / 2;

		// A trailing newline adds no empty last line, but two newlines in a row add an empty one.
		for(int row = 0; row < text.length(); row += 1)
		{
			char c = text.charAt(row);
			if(c == '\n')
			{
				strings.addElement(text.substring(startIndex, row));
				startIndex = row + 1;
			}
		}

		if(startIndex < text.length())
			strings.addElement(text.substring(startIndex));

		if(strings.size() > 0 && graphics != null)
		{
			font = Font.getFont(Font.FACE_MONOSPACE, style, size);
			if(font != null)
			{
				graphics.setFont(font);

				for(int row = 0; row < strings.size(); row++)
				{
					// With n lines, row r sits fontHeight * (n / 2 - r) above centre; for 3 lines
					// that is -h, 0 and +h.
					alignY2 = font.getHeight() * (strings.size() / 2 - row);
					graphics.drawString((String)strings.elementAt(row), alignX, alignY - alignY2, Graphics.BASELINE | Graphics.HCENTER);
				}
			}
		}
		
		strings.removeAllElements();
	}

	/**
	 * Draws up to (bottomY - topY) / fontHeight lines starting at line stringIndex, first baseline
	 * at topY; returns -1 once the last line is drawn or stringIndex is past the end, else 0.
	 */
	private final int drawScrollingText(String text, int style, int size, int topY, int bottomY, int stringIndex)
	{
		if(text == null || text.length() == 0)
			return -1;

		if(graphics == null)
			return -1;

		Font font = null;
		Vector strings = new Vector();
		int startIndex = 0, alignX = 0, alignY = 0;
		int returnValue = 0;
		int linesToDraw = 0;
		int yPos = 0;

		alignX = getWidth() / 2;
		alignY = getHeight() / 2;

		for(int row = 0; row < text.length(); row += 1)
		{
			char c = text.charAt(row);
			if(c == '\n')
			{
				strings.addElement(text.substring(startIndex, row));
				startIndex = row + 1;
			}
		}

		if(startIndex < text.length())
			strings.addElement(text.substring(startIndex));

		if((strings.size() > 0) && (stringIndex < strings.size()))
		{
			font = Font.getFont(Font.FACE_MONOSPACE, style, size);
			
			// For example an 80-pixel band and a 13-pixel font give 6 lines, capped at the line
			// count.
			linesToDraw = (bottomY - topY) / font.getHeight();
			if (linesToDraw > strings.size())
				linesToDraw = strings.size();

			if(font != null)
			{
				graphics.setFont(font);
				for(int row = 0; row < linesToDraw; row += 1)
				{
					yPos = topY + (row * font.getHeight());
					graphics.drawString((String)strings.elementAt(stringIndex), alignX, yPos, Graphics.BASELINE | Graphics.HCENTER);
					stringIndex += 1;
					// Reaching the last line ends the loop and tells the caller to stop scrolling.
					if (stringIndex >= strings.size())
					{
						returnValue = -1;
						break;
					}
				}
			}
		}
		else
			returnValue = -1;
		
		strings.removeAllElements();
		return returnValue;
	}

	/**
	 * The band runs from 30 pixels above the centre to 50 below.
	 */
	private final int showAbout(int stringIndex)
		{
		return drawScrollingText("Bomber 1.0.1\n\nCopyright (c) 2006\nby QUASAR\n<author@mail.example>\n\nThis is freeware sfotware\nfor non-commercial use.\nThis software must be\npurchased if it is to be\nused in commercial endeavors,\n but may be used free-of-charge\nfor other purposes.",
		Font.STYLE_PLAIN,
		Font.SIZE_SMALL,
		(getHeight() / 2) - 30,
		(getHeight() / 2) + 50,
		stringIndex);
	}

	/**
	 * Pads bonus to four characters and score to five so the fields stay put in the monospace
	 * font.
	 */
	private final void drawHud(int alignX, int alignY, int score, int bonus, int lives)
	{
		Font font = null;
		String text = "";
		String bonusPad = "";
		String scorePad = "";

		// The tests run in order, so 45 ends with two spaces and 5 with three, each four wide.
		if(bonus < 1000)
			bonusPad = " ";
		if(bonus < 100)
			bonusPad = "  ";
		if(bonus < 10)
			bonusPad = "   ";

		// For example a score of 7 gets four spaces; 100000 and above get none.
		if(score < 10)
			scorePad = "    ";
		else if(score < 100)
			scorePad = "   ";
		else if(score < 1000)
			scorePad = "  ";
		else if(score < 10000)
			scorePad = " ";
		else if(score < 100000)
			scorePad = "";

		text = "Sc: " + String.valueOf(score) + scorePad + " Bonus: " + String.valueOf(bonus) + bonusPad + " Lives: " + String.valueOf(lives);

		if(graphics != null)
		{
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			if(font != null)
			{
				graphics.setColor(0x0fffff);
				graphics.setFont(font);
				graphics.drawString(text, alignX, alignY, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0x0000);
			}
		}
	}

	/**
	 * One call handles fire, then up, then down from a single key read.
	 */
	private final void handleMenuInput()
	{
		int k = getKeyStates();
		int index = menuIndex;

		// Fire waits 200 ms, plays the transition and changes state; the two reads drop presses
		// latched meanwhile.
		if((k & FIRE_PRESSED) != 0)
		{
			pause(200);
			playAnimation(4, 6, true);	
			selectMenuItem();
			getKeyStates();
			getKeyStates();
		}

		// Up from 0 wraps to 4 and down from 4 to 0; the 500 ms pause throttles repeats.
		if((k & UP_PRESSED) != 0)
		{
			index -= 1;
			if(index < 0)
				index = menuItems.length - 1;
			menuIndex = index;
			drawMenu();
			pause(500);
			getKeyStates();
			getKeyStates();
		}
		
		if((k & DOWN_PRESSED) != 0)
		{
			index += 1;
			if(index > menuItems.length - 1)
				index = 0;
			menuIndex = index;
			drawMenu();
			pause(500);
			getKeyStates();
			getKeyStates();
		}
	}
	
	// Returns 1 up, 2 down, 3 left, 4 right or 0 when no direction key is held.
	private final int getKeyDirection()
	{
		int k = getKeyStates();

		if( (k & FIRE_PRESSED) != 0)
			SpriteManager.getInstance().bomber.autoDropBomb();

		// Only one direction is returned, with up before down, left and right.
		if( (k & UP_PRESSED) != 0)
			return 1;
		
		if( (k & DOWN_PRESSED) != 0)
			return 2;

		if( (k & LEFT_PRESSED) != 0)
			return 3;

		if( (k & RIGHT_PRESSED) != 0)
			return 4;

		return 0;
	}
	
	/**
	 * Fire saves the table and returns to the menu; up and down cycle the letter; left and right
	 * move the cursor.
	 */
	private final void handleNameEntry(int index)
	{
		int newKeyState = getKeyStates();

		// The name shown in the table is redrawn before the menu transition.
		if((newKeyState & FIRE_PRESSED) != 0)
		{
			saveScores();
			playAnimation(4, 4, false);
			drawHighScores();
			flushGraphics();
			pause(200);
			playAnimation(4, 6, true);
			state = STATE_MENU;
			getKeyStates();
			getKeyStates();
		}

		if((newKeyState & UP_PRESSED) != 0)
		{
			// Up from A wraps to Z; drawNameEntry writes the new letter into the name.
			letterIndex -= 1;

			if(letterIndex < 0)
				letterIndex = NAME_INDEX_LIMIT - 1;

			playAnimation(4, 4, false);
			drawNameEntry(index, charColumn, letterIndex);
			flushGraphics();
			pause(300);
			getKeyStates();
			getKeyStates();
		}
		
		if((newKeyState & DOWN_PRESSED) != 0)
		{
			letterIndex += 1;

			if(letterIndex > NAME_INDEX_LIMIT - 1)
				letterIndex = 0;

			playAnimation(4, 4, false);
			drawNameEntry(index, charColumn, letterIndex);
			flushGraphics();
			pause(300);
			getKeyStates();
			getKeyStates();
		}

		if((newKeyState & LEFT_PRESSED) != 0)
		{
			charColumn -= 1;

			if(charColumn < 0)
				charColumn = NAME_LETTERS_IN_ROW - 1;
			// Moving sets letterIndex to the letter already in that column, so moving alone
			// changes nothing; a character not in NAME_CHARS leaves the old index.
			for(int i=0; (i<NAME_INDEX_LIMIT); i+=1)
				if(NAME_CHARS.charAt(i) == playerNames[index].charAt(charColumn))
				{
					letterIndex = i;
					break;
				}

			playAnimation(4, 4, false);
			drawNameEntry(index, charColumn, letterIndex);
			flushGraphics();
			pause(500);
			getKeyStates();
			getKeyStates();
		}

		if((newKeyState & RIGHT_PRESSED) != 0)
		{
			charColumn += 1;

			if(charColumn > NAME_LETTERS_IN_ROW - 1)
				charColumn = 0;
			for(int i=0; (i<NAME_INDEX_LIMIT); i+=1)
				if(NAME_CHARS.charAt(i) == playerNames[index].charAt(charColumn))
				{
					letterIndex = i;
					break;
				}
			
			playAnimation(4, 4, false);
			drawNameEntry(index, charColumn, letterIndex);
			flushGraphics();
			pause(500);
			getKeyStates();
			getKeyStates();
		}
	}

	/**
	 * Any other index leaves the state unchanged.
	 */
	private final void selectMenuItem()
	{
		switch(menuIndex)
		{
			case 0: state = STATE_START_LEVEL; break;
			case 1: state = STATE_SHOW_SCORES; break;
			case 2: state = STATE_HELP; break;
			case 3: state = STATE_ABOUT; break;
			case 4: state = STATE_EXIT; break;
		}
	}
	
	/**
	 * extraWalls and maxBombs are set around createLevel; the level number picks createLevel's
	 * last two arguments.
	 */
	private final void startLevel(int level)
	{
		if(GameBoard.getInstance() != null)
		{
			// Reset on every level, so auto-bombing and two bombs a wave are only for levels 4 and 8.
			GameBoard.getInstance().extraWalls = false;
			if(SpriteManager.getInstance().bomber != null) SpriteManager.getInstance().bomber.maxBombs = 4;
			
			switch(level)
			{
				case 1: GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 1, 0); break;
				case 2: GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 2, 0); break;
				case 3: GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 3, 0); break;
				// Levels 4 and 8 enable extraWalls, which makes run() call autoDropBomb every frame,
				// and set bomber.maxBombs (bombs a wave) to 2.
				case 4: GameBoard.getInstance().extraWalls = true;GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 3, 0); if(SpriteManager.getInstance().bomber != null) SpriteManager.getInstance().bomber.maxBombs = 2; break;
				case 5: GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 1, 1); break;
				case 6: GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 2, 2); break;
				case 7: GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 3, 3); break;
				case 8: GameBoard.getInstance().extraWalls = true;GameBoard.getInstance().createLevel(getWidth(), getHeight(), false, true, 3, 3); if(SpriteManager.getInstance().bomber != null) SpriteManager.getInstance().bomber.maxBombs = 2; break;
				case 9: state = STATE_GAME_OVER; break;
			}
		}
	}

	/**
	 * Index -1 matches no row, so all three entries draw as plain name and score.
	 */
	private final void drawHighScores()
	{
		drawNameEntry(-1, 0, 0);
	}

	/**
	 * Draws the first three table rows at one line above, on and below the centre, using
	 * fontHeight * (1 - i).
	 */
	private final void drawNameEntry(int index, int column, int letter)
	{
		Font font = null;
		int itemCount = 3;
		int alignX = 0, alignY = 0, alignY2 = 0;
		int coordX = 0;

		alignY = getHeight() / 2;

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		if(font != null)
		{
			char buffer[] = null;

			for(int i = 0; i < itemCount; i++)
			{
				alignY2 = font.getHeight() * (1 - i);
		
				if(menuItems[i] != null)
				{
					alignX = ((font != null) ? getWidth() / 2 : 0);

					// The row being edited is drawn a character at a time, the selected column
					// underlined in another colour.
					if (i == index)
					{
						// The editable name needs at least NAME_LETTERS_IN_ROW characters.
						buffer = playerNames[i].toCharArray();
						for(int row = 0; row < NAME_LETTERS_IN_ROW; row++)
						{
							if (row == column)
							{
								graphics.setColor(0x172bc3);
								font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
							}
							else
							{
								graphics.setColor(0x9933);
								font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
							}

							graphics.setFont(font);
						
							// The chosen letter is written into the buffer before any character is
							// drawn, so the display and the stored name agree.
							buffer[column] = NAME_CHARS.charAt(letter);
							// Characters sit one font height apart: -h, 0 and +h from the centre.
							coordX = alignX + (row * font.getHeight() - font.getHeight());
							graphics.drawChar(buffer[row], coordX , (alignY) - (alignY2), Graphics.BASELINE | Graphics.HCENTER);
							// Storing the buffer back makes each redraw keep the edit in
							// playerNames.
							playerNames[index] = String.valueOf(buffer);
						}						
					}
					else
					{
						font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
						graphics.setFont(font);
						graphics.setColor(0x0000);
						// Other rows show name, two spaces and score.
						graphics.drawString(playerNames[i] + "  " + String.valueOf(scores[i]), alignX, (alignY) - (alignY2), Graphics.BASELINE | Graphics.HCENTER);
					}
					
				}
			}
		}
		graphics.setColor(0x0000);
	}

	/**
	 * Reloads the entries and points the fields at the store's arrays.
	 */
	private final void loadScores()
	{
		ScoreStore.getInstance().loadEntries();
		playerNames = ScoreStore.getInstance().names;
		scores = ScoreStore.getInstance().scores;
	}
	
	private final void saveScores()
	{
		// Position i is written as entry i + 1.
		for(int i=0; (i<scores.length); i+=1)
			ScoreStore.getInstance().updateEntry(i + 1 , playerNames[i], scores[i]);
	}
	
	// Inserts the score into the sorted table, shifting lower entries down; returns its position or -1.
	private final int insertScore(int score)
	{
		// Placeholder name for the new entry, later changed in the name editor.
		String tmpString = "AAA";
		int tmpScore = 0;
		int returnIndex = -1;
		
		// With 900, 500, 100 and a score of 600, row 1 takes 600 with this name, row 2 takes 500
		// with its old name, and 100 drops; an equal score displaces nothing.
		for(int i=0; (i<scores.length); i+=1)
			if(score > scores[i])
			{
				if (returnIndex == -1)
					returnIndex = i;

				tmpScore = scores[i];
				String tmpName = playerNames[i];
				scores[i] = score;
				playerNames[i] = tmpString;
				score = tmpScore;
				tmpString = tmpName;
			}
		return returnIndex;
	}
}
