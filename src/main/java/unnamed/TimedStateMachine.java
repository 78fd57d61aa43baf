/*
 * Adds a timer and a falling step to the mode-table pawn. tick, handleInput and nextState each map
 * the current mode to a startMode call. Modes 4, 5 and 6 form one chain; 10, 11 and 12 form
 * another, in which 11 waits on isTimeElapsed(4000); mode 8 is terminal. startTimer records the
 * start point that isTimedOut and hasElapsed measure from. updateFall calls playModeStep with a
 * measured distance and advances fallStep through frameSpeeds on each success.
 */
package unnamed;

public class TimedStateMachine extends Pawn
{

	private long startTime;
	private long timeout;

	public TimedStateMachine()
	{
	}

	public TimedStateMachine(String name)
	{
		super(name);
	}

	public final void startTimer(long duration)
	{
		timeout = duration;
		// Time comes from GameCanvas.frameTime rather than the system clock, so elapsed time
		// changes only when that field does.
		startTime = GameCanvas.frameTime;
	}

	public final boolean isTimedOut()
	{
		return hasElapsed(timeout);
	}

	public final boolean hasElapsed(long duration)
	{
		// The test is strict: with a start of 1000 and a duration of 500, it is false at 1500 and
		// true at 1501. Before any startTimer call, startTime is 0.
		if ((GameCanvas.frameTime - startTime) > duration)
		{
			return true;
		}

		return false;
	}

	public final int getClearDistance(int dx)
	{
		return super.countFreeCells(dx, 0);
	}

	public boolean tick()
	{
		boolean ret = false;

		if ((this.mode == 0) || (this.mode == 3))
		{
			ret = this.startMode(0, 0, 4, true, false);
		}
		else
		if (this.mode == 4)
		{
			ret = this.startMode(0, 0, 5, true, false);
		}
		else
		if (this.mode == 5)
		{
			ret = this.startMode(0, 0, 6, true, false);
		}
		else
		if (this.mode == 7)
		{
			ret = this.startMode(0, 0, 8, false, false);
		}
		else
		if (this.mode == 8)
		{
			;
		}
		else
		if (this.mode == 10)
		{
			ret = this.startMode(0, 0, 11, false, false);
		}
		else
		if (this.mode == 11)
		{
			if (this.isTimeElapsed(4000))
			{
				ret = this.startMode(0, 0, 12, true, false);
			}
		}
		else
		if (this.mode == 12)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		{
			// Modes 1, 2, 6 and 9, and any other value, return to mode 0.
			ret = this.startMode(0, 0, 0, false, false);
		}

		return ret;
	}

	/**
	 * Unlike tick, a mode with no branch here (1, 7's neighbours aside) keeps its mode and
	 * returns false.
	 */
	public boolean handleInput(int dx)
	{
		boolean ret = false;

		if ((this.mode == 0) || (this.mode == 9))
		{
			// Moves by dx only when isBlocked(dx, 0) is false and isSolidAt(dx, 1, true) is true;
			// otherwise the switch to mode 3 is not reported in the result.
			if (!isBlocked(dx, 0) && this.isSolidAt(dx, 1, true))
			{
				ret = this.startMode(dx, 0, 2, true, false);
			}
			else
			{
				this.startMode(0, 0, 3, false, false);
			}
		}
		else
		if (this.mode == 3)
		{
			;
		}
		else
		if (this.mode == 2)
		{
			if (!isBlocked(dx, 0) && this.isSolidAt(dx, 1, true))
			{
				ret = this.startMode(dx, 0, 2, true, false);
			}
			else
			{
				this.startMode(0, 0, 3, false, false);
			}
		}
		else
		if (this.mode == 4)
		{
			// Input cuts modes 4 and 5 short, jumping straight to mode 6.
			ret = this.startMode(0, 0, 6, true, false);
		}
		else
		if (this.mode == 5)
		{
			ret = this.startMode(0, 0, 6, true, false);
		}
		else
		if (this.mode == 6)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		if (this.mode == 7)
		{
			ret = this.startMode(0, 0, 8, false, false);
		}
		else
		if (this.mode == 8)
		{
			;
		}
		else
		if (this.mode == 10)
		{
			ret = this.startMode(0, 0, 11, false, false);
		}
		else
		if (this.mode == 11)
		{
			if (this.isTimeElapsed(4000))
			{
				ret = this.startMode(0, 0, 12, true, false);
			}
		}
		else
		if (this.mode == 12)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}

		// This runs after every branch, so after handleInput, updateFall passes 0 as its first
		// playModeStep argument until pendingDrop is set again.
		this.pendingDrop = 0;

		return ret;
	}

	public boolean nextState()
	{
		boolean ret = false;

		// Modes 0, 2 and 3 share one rule: if the cell in the facing direction is blocked the pawn
		// goes to mode 3, otherwise to mode 0.
		if (this.mode == 2)
		{
			if (isBlocked(this.facing, 0))
			{
				ret = this.startMode(0, 0, 3, false, false);
			}
			else
			{
				ret = this.startMode(0, 0, 0, false, false);
			}
		}
		else
		if (this.mode == 0)
		{
			if (isBlocked(this.facing, 0))
			{
				ret = this.startMode(0, 0, 3, false, false);
			}
			else
			{
				ret = this.startMode(0, 0, 0, false, false);
			}
		}
		else
		if (this.mode == 3)
		{
			if (isBlocked(this.facing, 0))
			{
				ret = this.startMode(0, 0, 3, false, false);
			}
			else
			{
				ret = this.startMode(0, 0, 0, false, false);
			}
		}
		else
		if (this.mode == 4)
		{
			ret = this.startMode(0, 0, 5, true, false);
		}
		else
		if (this.mode == 5)
		{
			ret = this.startMode(0, 0, 6, true, false);
		}
		else
		if (this.mode == 7)
		{
			ret = this.startMode(0, 0, 8, false, false);
		}
		else
		if (this.mode == 8)
		{
			;
		}
		else
		if (this.mode == 10)
		{
			ret = this.startMode(0, 0, 11, false, false);
		}
		else
		if (this.mode == 11)
		{
			if (this.isTimeElapsed(4000))
			{
				ret = this.startMode(0, 0, 12, true, false);
			}
		}
		else
		if (this.mode == 12)
		{
			ret = this.startMode(0, 0, 0, false, false);
		}
		else
		{
			ret = this.startMode(0, 0, 0, false, false);
		}

		return ret;
	}

	public final void updateFall()
	{
		// fz is one less than the count for fallStep + 3: with fallStep 0 and a count of 3, fz is
		// 2.
		int fz = this.getClearDistance(this.fallStep + 3) - 1;
		// Testing both the end row fz and row 0 keeps a blocked pendingDrop offset out of the step
		// played below.
		if (isBlocked(this.pendingDrop, fz) || isBlocked(this.pendingDrop, 0))
		{
			this.pendingDrop = 0;
		}

		// An fz of 0 means no distance, so no step is played and fallStep stays where it is.
		if (fz != 0)
		{
			if (this.playModeStep(this.pendingDrop, fz, "fall", false, false, frameSpeeds[fallStep]))
			{
				// fallStep stops at frameSpeeds.length - 1, which keeps frameSpeeds[fallStep] in
				// range: with 4 speeds it climbs 0, 1, 2, 3 and then holds.
				if ((this.fallStep + 1) < frameSpeeds.length)
				{
					this.fallStep++;
				}
			}
		}
	}
}
