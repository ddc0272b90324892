/*
 * A bomb sprite centred on a board tile that marks the tile occupied when placed and counts down a
 * fuse each animation frame. When the fuse is spent it leaves the board layers and the bomb pool,
 * frees its tile and drops a centre explosion (type 5) at its own position.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bomb
extends Sprite {

	public int fuse;

	private int explosionsLeft;

	public Bomb(Bomb s) {

		super(s);
		fuse = 0;
		explosionsLeft = 0;
		initialize();
	}

	public Bomb(Image image, int width, int height) {

		super(image, width, height);
		fuse = 0;
		explosionsLeft = 0;
		initialize();
	}

	private void initialize() {

		setFrame(0);
		defineReferencePixel(getWidth() / 2, getHeight() / 2);
		fuse = 10;
		explosionsLeft = 3;
	}

	public final void setTilePosition(int column, int row) {

		int tileWidth = GameBoard.getInstance().tileWidth;
		int tileHeight = GameBoard.getInstance().tileHeight;
		// For column 3 with 16-pixel tiles, x is 48 + 8 = 56, and getTileColumn gives back 56 / 16
		// = 3.
		int x = column * tileWidth + tileWidth / 2;
		int y = row * tileHeight + tileHeight / 2;
		if(GameBoard.getInstance() != null)
			GameBoard.getInstance().markOccupied(column, row);
		setRefPixelPosition(x, y);
	}

	public final int getTileColumn() {

		return getRefPixelX() / GameBoard.getInstance().tileWidth;
	}

	public final int getTileRow() {

		return getRefPixelY() / GameBoard.getInstance().tileHeight;
	}

	public final void nextFrame() {

		super.nextFrame();
		// The fuse starts at 10, so ten calls count it down and the eleventh explodes.
		if(fuse == 0)
			explode();
		else
			fuse--;
	}

	private void explode() {

		Explosion explosion = null;
		GameBoard.getInstance().layers.remove(this);
		GameBoard.getInstance().clearOccupied(getTileColumn(), getTileRow());
		if(explosionsLeft > 0 && (explosion = SpriteManager.getInstance().getExplosion(5)) != null) {
			// The range takes the decremented count, so a fresh bomb's first explosion gets range
			// 2.
			explosion.range = --explosionsLeft;
			explosion.setRefPixelPosition(getRefPixelX(), getRefPixelY());
			GameBoard.getInstance().layers.insert(explosion, 2);
		}
		SpriteManager.getInstance().removeSprite(2, this);
	}
}
