package unnamed;

/**
 * One motion of a sprite, as read from its [motions] section: plain data with no behaviour.
 */
public final class SpriteMotion
{

	public int[] indices;
	public int id;
	public String name;
	public int step;
	public int rows;
}
