/*
 * Runs a pawn through a short mode table in which tick and nextState agree except at mode 0: tick
 * sends 0 to 2, while nextState restarts 0. Mode 3 leads to 4. Mode 4 is terminal: neither method
 * calls startMode there, so both return false. updateFall is empty.
 */
package unnamed;

public final class ExplosionState extends Pawn
{

	public ExplosionState()
	{
	}

	public ExplosionState(String name)
	{
		super(name);
	}

	public final int getClearDistance(int dx)
	{
		return super.countFreeCells(dx, 0);
	}
	public TiledBackground explosion = new TiledBackground("boom1.png");

	/**
	 * True when no blocked cell lies within range cells along the facing; scanDistance then
	 * answers range + 1.
	 */
	public final boolean isClearAt(int range)
	{
		// Math.abs lets a facing of -1 compare the same as +1: with range 2 the scan target is -2
		// or +2, and either is tested against 2.
		return Math.abs(scanDistance(this.facing * range, 0)) > range;
	}


	public final boolean tick()
	{
		boolean ret = false;

		if (this.mode == 0)
		{
			ret = this.startMode(0, 0, 2, true, false);
		}
		else
		if (this.mode == 2)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 3)
		{
			ret = this.startMode(0, 0, 4, false, false);
		}
		else
		if (this.mode == 4)
		{
			;
		}
		else
		{
			ret = this.startMode(0, 0, 0, false, false);
		}

		return ret;
	}

	public final boolean nextState()
	{
		boolean ret = false;

		if (this.mode == 0)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 2)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 3)
		{
			ret = this.startMode(0, 0, 4, false, false);
		}
		else
		if (this.mode == 4)
		{
			;
		}
		else
		{
			ret = this.startMode(0, 0, 0, false, false);
		}

		return ret;
	}

	public final void updateFall()
	{
	}


}
