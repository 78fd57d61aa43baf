/*
 * Plays an animation from a horizontal strip image in which strip frame n starts at x = n *
 * frameWidth. The constructor splits the strip, setFrames picks an ordered list of strip frames,
 * and nextFrame cycles through that list. draw copies the current frame to positionX, positionY
 * less the offset through GraphicsUtil.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileAnimator
{

	public final void reset()
	{
		this.frameWidth = 0;
		this.frameHeight = 0;
		this.frameCount = 0;
		this.offsetX = 0;
		this.offsetY = 0;

		this.positionX = 0;
		this.positionY = 0;

		this.frameIndex = 0;

		this.mirror = 0;
	}

	public TileAnimator(Image img, int frameWidth, int frameHeight)
	{
		reset();

		this.image = img;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Integer division drops any leftover: a 100-pixel strip with 32-pixel frames yields 3
		// frames. frameWidth must be nonzero.
		this.frameCount = img.getWidth() / frameWidth;

		int[] frames = new int[frameCount];
		for (int i = 0; i < frameCount; ++i)
		{
			frames[i] = i;
		}

		// Default animation: every frame of the strip in order
		setFrames(frames);
	}

	public final void setOffset(int x, int y)
	{
		this.offsetX = x;
		this.offsetY = y;

		// Mirroring is applied when the offset is stored, not when it is drawn: with frameWidth 32
		// and x 10 the stored offset becomes 22. So mirror must be set before this call.
		if (mirror == 1)
		{
			this.offsetX = this.frameWidth - this.offsetX;
		}
	}

	public final void setPosition(int x, int y)
	{
		this.positionX = x;
		this.positionY = y;
	}

	public final void setFrames(int[] frames)
	{
		this.frames = frames;
		this.frameIndex = 0;
	}

	public final void nextFrame()
	{
		this.frameIndex++;

		// The index wraps: with three entries it runs 0, 1, 2, then back to 0. draw needs a
		// non-empty frames array.
		if (this.frameIndex >= this.frames.length)
		{
			this.frameIndex = 0;
		}
	}

	public final int getFrameCount()
	{
		return frames.length;
	}

	public final void draw(Graphics g)
	{
		int tx = frames[this.frameIndex] * frameWidth;

		GraphicsUtil.drawImageMirrored(g, image, tx, 0, frameWidth, frameHeight, 0, this.positionX - this.offsetX, this.positionY - this.offsetY, 0, mirror, frameWidth);
	}

	private Image image;

	public int frameWidth;
	public int frameHeight;
	public int frameCount;

	public int frameIndex;

	private int[] frames;
	private int offsetX;
	private int offsetY;

	public int positionX;
	public int positionY;

	public int mirror;
}
