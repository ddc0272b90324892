/*
 * Creates the game's sprites by integer type code and keeps them in pools, one vector per kind
 * plus a single bomber field. createSprite loads an image or copies a pooled sprite, appends the
 * result to the matching pool and returns it, and the typed getters cast that result. Other code
 * then reads pool members by index, counts them, removes single sprites as they finish, or empties
 * whole pools. getInstance hands out the one shared instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteManager {

	private static SpriteManager instance;

	/**
	 * The one player sprite, held outside the pools: createSprite(1) replaces it, and clearPool or
	 * removeSprite with code 1 sets it to null.
	 */
	public Monster2 bomber;

	private Vector bombs;

	private Vector bigExplosions;

	private Vector explosions;

	private Vector floaters;

	private Vector treasures;

	private SpriteManager() {

		bomber = null;
		bombs = null;
		bigExplosions = null;
		explosions = null;
		floaters = null;
		treasures = null;
		initVectors();
	}

	private void initVectors() {
		bombs = new Vector();
		bigExplosions = new Vector();
		explosions = new Vector();
		floaters = new Vector();
		treasures = new Vector();
	}

	public static final SpriteManager getInstance() {

		if(instance == null)
			instance = new SpriteManager();
		return instance;
	}

	public final Monster2 getBomber() {

		return bomber = (Monster2)createSprite(1);
	}

	public final Bomb getBomb() {

		return (Bomb)createSprite(2);
	}

	public final Blast getBigExplosion() {

		return (Blast)createSprite(3);
	}

	public final Explosion getExplosion(int type) {

		// Only the seven explosion-part codes 5 to 11 reach createSprite; any other code yields
		// null.
		if(type == 6 || type == 7 || type == 8 || type == 9 || type == 10 || type == 11 || type == 5)
			return (Explosion)createSprite(type);
		else
			return null;
	}

	public final Floater getFloater() {

		return (Floater)createSprite(12);
	}

	public final Floater getSpirit() {

		return (Floater)createSprite(13);
	}

	public final Treasure getTreasure() {

		return (Treasure)createSprite(14);
	}

	// Type codes: 1 bomber, 2 bomb, 3 big explosion, 5-11 explosion parts,
	// 12 floater, 13 spirit, 14 treasure
	public final Sprite createSprite(int type) {

		// Each branch loads or copies a sprite, appends it to its pool and returns the newest
		// element. Codes with no case, such as 4 and 15, fall through to the null at the end.
		Image image = null;
		String path = "";
		switch(type) {
		default:
			break;

		case 1:
			path = "/bomberB.png";
			try {
				image = Image.createImage(path);
				bomber = new Monster2(image, 16, 16);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			// bomber is assigned only when the image loads, so a failed load returns whatever
			// bomber held before, possibly null.
			return bomber;

		case 2:
			path = "/bomb.png";
			if(bombs == null)
				return null;
			// Only the first bomb loads the image; later ones copy the current first element of
			// the pool. Once a bomb explodes and leaves the pool, the next copy comes from the
			// oldest bomb still in it.
			if(bombs.size() == 0)
				try {
					bombs.addElement(new Bomb(Image.createImage(path), 16, 16));
				}
				catch(IOException e) {
					System.err.println("!!! I can't load Bomb image !!!");
				}
			else
				bombs.addElement(new Bomb((Bomb)bombs.firstElement()));
			// If the first image load failed, the pool is still empty and null is returned.
			if(bombs.size() == 0)
				return null;
			else
				return (Bomb)bombs.lastElement();

		case 3:
			path = "/bigexp.png";
			if(bigExplosions == null)
				return null;
			if(bigExplosions.size() == 0)
				try {
					// Big-explosion frames are 31 by 27 pixels, unlike the 16 by 16 frames of the
					// other sprites.
					bigExplosions.addElement(new Blast(Image.createImage(path), 31, 27));
				}
				catch(IOException e) {
					System.err.println("!!! I can't load BigExp image !!!");
				}
			else
				bigExplosions.addElement(new Blast((Blast)bigExplosions.firstElement()));
			if(bigExplosions.size() == 0)
				return null;
			else
				return (Blast)bigExplosions.lastElement();

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			if(explosions == null)
				return null;
			switch(type) {
			case 5:
				path = "/expM.png";
				break;

			case 6:
				path = "/expH.png";
				break;

			case 7:
				path = "/expV.png";
				break;

			case 8:
				path = "/expHL.png";
				break;

			case 9:
				path = "/expHR.png";
				break;

			case 10:
				path = "/expVU.png";
				break;

			case 11:
				path = "/expVD.png";
				break;
			}
			// Explosion parts load their image afresh for every sprite instead of copying a pooled
			// one, and all seven codes share one pool.
			try {
				explosions.addElement(new Explosion(Image.createImage(path), 16, 16, type));
			}
			catch(IOException e) {
				System.err.println("!!! I can't load Exp image !!!");
			}
			if(explosions.size() == 0)
				return null;
			else
				return (Explosion)explosions.lastElement();

		case 12:
		case 13:
			if(floaters == null)
				return null;
			switch(type) {
			case 12:
				path = "/floater.png";
				break;

			case 13:
				path = "/spirit.png";
				break;
			}
			try {
				// Floaters and spirits share one pool and are told apart by the type passed to the
				// constructor.
				floaters.addElement(new Floater(Image.createImage(path), 16, 16, type));
			}
			catch(IOException e) {
				System.err.println("!!! I can't load Floater image !!!");
			}
			if(floaters.size() == 0)
				return null;
			else
				return (Floater)floaters.lastElement();

		case 14:
			path = "/treasure.png";
			if(treasures == null)
				return null;
			if(treasures.size() == 0)
				try {
					treasures.addElement(new Treasure(Image.createImage(path), 16, 16, type));
				}
				catch(IOException e) {
					System.err.println("!!! I can't load Find image !!!");
				}
			else
				treasures.addElement(new Treasure((Treasure)treasures.firstElement(), type));
			if(treasures.size() == 0)
				return null;
			else
				return (Treasure)treasures.lastElement();
		}
		return null;
	}

	/**
	 * Only the upper bound is checked: an index past the end gives null, while a negative index
	 * lets Vector.elementAt throw.
	 */
	public final Bomb getBombAt(int index) {

		if(index >= bombs.size())
			return null;
		else
			return (Bomb)bombs.elementAt(index);
	}

	public final Blast getBigExplosionAt(int index) {

		if(index >= bigExplosions.size())
			return null;
		else
			return (Blast)bigExplosions.elementAt(index);
	}

	public final Explosion getExplosionAt(int index) {

		if(index >= explosions.size())
			return null;
		else
			return (Explosion)explosions.elementAt(index);
	}

	public final Floater getFloaterAt(int index) {

		if(index >= floaters.size())
			return null;
		else
			return (Floater)floaters.elementAt(index);
	}

	public final Treasure getTreasureAt(int index) {

		if(index >= treasures.size())
			return null;
		else
			return (Treasure)treasures.elementAt(index);
	}

	/**
	 * Pool codes differ from creation codes: 4 clears the explosion parts, 12 and 13 both clear
	 * the shared floater pool, and 14 and 15 clear the treasures.
	 */
	public final void clearPool(int type) {

		switch(type) {
		case 1:
			bomber = null;
			break;

		case 2:
			if(bombs == null || bombs.size() == 0)
				return;
			bombs.removeAllElements();
			break;

		case 3:
			if(bigExplosions == null || bigExplosions.size() == 0)
				return;
			bigExplosions.removeAllElements();
			break;

		case 4:
			if(explosions == null || explosions.size() == 0)
				return;
			explosions.removeAllElements();
			break;

		case 12:
		case 13:
			if(floaters == null || floaters.size() == 0)
				return;
			floaters.removeAllElements();
			break;

		case 14:
		case 15:
			if(treasures == null || treasures.size() == 0)
				return;
			treasures.removeAllElements();
			break;
		}
		// Empty or null pools return early and skip this; every other path, including unmatched
		// codes, ends here.
		System.gc();
	}

	public final void removeSprite(int type, Sprite s) {

		switch(type) {
		case 2:
			if(bombs == null)
				return;
			// Vector.removeElement drops only the first element equal to s and does nothing if
			// none matches.
			bombs.removeElement(s);
			break;

		case 3:
			if(bigExplosions == null)
				return;
			bigExplosions.removeElement(s);
			break;

		case 4:
			if(explosions == null)
				return;
			explosions.removeElement(s);
			break;

		case 12:
		case 13:
			if(floaters == null)
				return;
			floaters.removeElement(s);
			break;

		case 14:
		case 15:
			if(treasures == null)
				return;
			treasures.removeElement(s);
			break;

		case 1:
			if(bomber == null)
				return;
			// The bomber is cleared only when s is that same sprite.
			if(bomber.equals(s))
				bomber = null;
			break;
		}
		System.gc();
	}

	/**
	 * Treasure counts explosion parts through code 4, the same pool key that removeSprite and
	 * clearPool use.
	 */
	public final int countSprites(int type) {

		switch(type) {
		case 1:
			if(bomber == null)
				return 0;
			else
				return 1;

		case 2:
			if(bombs == null)
				return 0;
			else
				return bombs.size();

		case 3:
			if(bigExplosions == null)
				return 0;
			else
				return bigExplosions.size();

		case 4:
			if(explosions == null)
				return 0;
			else
				return explosions.size();

		case 12:
		case 13:
			if(floaters == null)
				return 0;
			else
				return floaters.size();

		case 14:
		case 15:
			if(treasures == null)
				return 0;
			else
				return treasures.size();
		}
		return 0;
	}
}
