package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * CLASS: Blast
 *
 * Explosion sprite shown where a destructible block is blown up.
 *
 */

public final class Blast extends Sprite
{
    /* Members. */

    public GameBoard          board = null;


    /**
     * Constructor
     */

    public Blast(Sprite s)
    {
        super(s);
        init();
    }

    public Blast(Image image, int width, int height)
    {
        super(image, width, height);
        init();
    }


    /**
     * init
     * - Set up the sprite..
     *
     * @return void
     */


    private final void init()
    {
         // A centred reference pixel lets setRefPixelPosition() centre the blast on a point.
         defineReferencePixel(getWidth() / 2, getHeight() / 2);
         setFrame(0);
    }


    /**
     * nextFrame()
     * - Animates the explosion.
     *
     * @return nothing
     */

    public final void nextFrame()
    {
        super.nextFrame();

        // The frame wraps to 0 after the last one, so the blast is removed after one full pass.
        if (this.getFrame() == 0)
        {
           recycle();
        }

    }


    /**
     * recycle()
     * - removes / recycles itself on completion.
     *
     * @return nothing
     */

    private void recycle()
    {
        // board is set by Explosion before insertion; if it stays null, the blast is never removed.
        if (board == null) return;

        board.layers.remove(this);
        SpriteManager.getInstance().removeSprite(3, this);
    }


}
