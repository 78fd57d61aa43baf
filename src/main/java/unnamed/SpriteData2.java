package unnamed;

/**
 * Plain data holder with public fields and no behaviour.
 */
public final class SpriteData2
{

	public int[] indices;
	public int count;
	public String label;
	public int startIndex;
	public int length;
}
