/*
 * Plays a four-frame horizontal strip once through TileAnimator and stops drawing when the frame
 * sequence wraps around.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledBackground
{
    public TileAnimator tiles;
    public boolean finished;

    public TiledBackground(String imageName)
    {
        Image source = ResManager.getImage(imageName);

        System.out.println("Boom's tiling: " + source.getWidth() / 4 + "x" + source.getHeight());
        // the image holds four frames side by side
        this.tiles = new TileAnimator(source, source.getWidth() / 4, source.getHeight());

        // Offsets by half a frame each way and plays frames 0, 1, 2, 1, 2, 3.
        this.tiles.setOffset(this.tiles.frameWidth / 2, this.tiles.frameHeight / 2);
        int[] animation = {0, 1, 2, 1, 2, 3};
        this.tiles.setFrames(animation);
        this.reset();
    }

    public final void setPosition(int x, int y)
    {
        this.tiles.setPosition(x, y);
    }

    public final void render(Graphics g)
    {
        if(!this.finished)
        {
            this.tiles.draw(g);
        }
    }

    /**
     * Advances one frame; when frameIndex returns to 0 the animation counts as finished, and
     * render draws nothing until reset.
     */
    public final void update()
    {
        this.tiles.nextFrame();
        if(this.tiles.frameIndex == 0)
        {
            this.finished = true;
        }
    }

    public final void reset()
    {
        this.finished = false;
    }
}
