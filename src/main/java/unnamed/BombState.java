/*
 * Drives a pawn through a small mode table: tick, handleInput and nextState each read the
 * inherited mode, call startMode with the next mode and return what that call returns. On tick,
 * mode 0 leads to 3 and mode 4 leads to 5. Mode 5 is terminal: none of the three methods calls
 * startMode there, so each returns false. Unlike TimedStateMachine, updateFall here is empty.
 */
package unnamed;

public final class BombState extends Pawn
{

	public BombState()
	{
	}

	public BombState(String name)
	{
		super(name);
	}

	public final int getClearDistance(int dx)
	{
		return super.countFreeCells(dx, 0);
	}

	/**
	 * Field initializers run before either constructor body, so each instance builds its own
	 * TiledBackground from the name boom1.png.
	 */
	public TiledBackground explosion = new TiledBackground("boom1.png");

	public final boolean tick()
	{
		boolean ret = false;

		if (this.mode == 0)
		{
			ret = this.startMode(0, 0, 3, true, false);
		}
		else
		if (this.mode == 3)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 4)
		{
			ret = this.startMode(0, 0, 5, false, false);
		}
		else
		if (this.mode == 5)
		{
			;
		}
		else
		{
			// Modes 1, 2 and 6, and any other value, fall back to mode 0.
			ret = this.startMode(0, 0, 0, false, false);
		}

		return ret;
	}

	public final boolean handleInput(int dx)
	{
		boolean ret = false;

		if ((this.mode == 0) || (this.mode == 6))
		{
			// Moves whenever isBlocked(dx, 0) is false, with no isSolidAt check; otherwise resets
			// to mode 0 without reporting it.
			if (!isBlocked(dx, 0))
			{
				ret = this.startMode(dx, 0, 2, true, false);
			}
			else
			{
				this.startMode(0, 0, 0, false, false);
			}
		}
		else
		if (this.mode == 2)
		{
			if (!isBlocked(dx, 0))
			{
				ret = this.startMode(dx, 0, 2, true, false);
			}
			else
			{
				this.startMode(0, 0, 0, false, false);
			}
		}
		else
		if (this.mode == 3)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 4)
		{
			ret = this.startMode(0, 0, 5, false, false);
		}

		// This test runs after the branches above, so pendingDrop keeps dx only if the pawn ends
		// up in mode 1; every other mode clears it to 0.
		if (this.mode == 1)
		{
			this.pendingDrop = dx;
		}
		else
		{
			this.pendingDrop = 0;
		}

		return ret;
	}

	public final boolean nextState()
	{
		boolean ret = false;

		if (this.mode == 2)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 0)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 3)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 4)
		{
			ret = this.startMode(0, 0, 5, false, false);
		}
		else
		if (this.mode == 5)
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
