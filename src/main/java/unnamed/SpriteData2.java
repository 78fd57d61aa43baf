package unnamed;

/**
 * Plain data holder with public fields and no behaviour.
 */
public final class SpriteData2
{

	public int[] indices;
	public int id;
	public String name;
	public int step;
	public int rows;
}
