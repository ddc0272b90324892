/*
 * A treasure sprite centred on a board tile. It can test for overlap with pooled explosion parts,
 * spawn one to three spirits on its tile, and remove itself from the board and its pool.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Treasure
extends Sprite {

	private int type;

	public int lifetime;

	public int cooldown;

	public Treasure(Treasure s, int type) {

		super(s);
		this.type = type;
		initialize();
	}

	public Treasure(Image image, int width, int height, int type) {

		super(image, width, height);
		this.type = 0;
		lifetime = 0;
		cooldown = 0;
		this.type = type;
		initialize();
	}

	private void initialize() {

		cooldown = 0;
		setFrame(0);
		defineReferencePixel(getWidth() / 2, getHeight() / 2);
		lifetime = 0;
		// nextInt() % 50 lies in -49..49, so the absolute value plus 50 gives 50..99; other types
		// keep a lifetime of 0.
		if (type == 14)
			lifetime = Math.abs((new Random()).nextInt() % 50) + 50;
	}

	public final void setTilePosition(int column, int row) {

		int tileWidth = GameBoard.getInstance().tileWidth;
		int tileHeight = GameBoard.getInstance().tileHeight;
		setRefPixelPosition(column * tileWidth + tileWidth / 2, row * tileHeight + tileHeight / 2);
	}

	public final int getTileColumn() {

		return getRefPixelX() / GameBoard.getInstance().tileWidth;
	}

	public final int getTileRow() {

		return getRefPixelY() / GameBoard.getInstance().tileHeight;
	}

	public final boolean collidesWithExplosion() {

		// While cooldown is positive, each call only counts it down and reports no hit.
		if(cooldown > 0) {
			cooldown--;
			return false;
		}
		int count;
		if((count = SpriteManager.getInstance().countSprites(4)) > 0) {
			for(int j = 0; j < count; j++)
				if(collidesWith(SpriteManager.getInstance().getExplosionAt(j), false))
					return true;

			return false;
		}
		return false;
	}

	public final void spawnFloaters() {

		Floater spirit = null;
		// Between one and three spirits: abs(nextInt() % 3) is 0..2, plus 1.
		for(int i = Math.abs((new Random()).nextInt() % 3) + 1; i > 0; i--)
			if((spirit = SpriteManager.getInstance().getSpirit()) != null) {
				spirit.placeAt(getTileColumn(), getTileRow());
				spirit.pause = 5;
				GameBoard.getInstance().layers.insert(spirit, 1);
			}

	}

	public final void release() {

		GameBoard.getInstance().layers.remove(this);
		// The pool is chosen by this treasure's own type, so type 14 removes it from the treasure
		// pool.
		SpriteManager.getInstance().removeSprite(type, this);
	}
}
