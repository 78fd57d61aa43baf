package unnamed;

/***********************************************************************
*
* This class reads data from one SPR file and provides high-level
* access to it.
*
* SPR file has 2 sections: "sprites" and "motions".
*
***********************************************************************/

public final class SpriteData extends ConfigParser {
    
    public SpriteData() {
    	super();
    }
	
	public SpriteData(byte[] data) {
		super(data);
	}
	
	// pick up some motion by id
	public final SpriteMotion readMotion(String number, String section) {
		String value = this.getValue(number, section);
		int sp = 0;
		int ep = 0;
		
		SpriteMotion motion = new SpriteMotion();
		motion.id = Integer.parseInt(number);
		sp = 0;
		ep = value.indexOf(',', sp);
		motion.name = value.substring(sp, ep);
		sp = ep + 1;
		ep = value.indexOf('-', sp);
		motion.step = Integer.parseInt(value.substring(sp, ep));
		sp = ep + 1;
		ep = value.indexOf(';', sp);
		motion.rows = Integer.parseInt(value.substring(sp, ep));
		sp = ep + 1;
		ep = value.indexOf(':', sp);
		int idxNum = Integer.parseInt(value.substring(sp, ep));
		motion.indices = new int[idxNum];
		
		for (int nidx = 0; nidx < idxNum; nidx++) {
			sp = ep + 1;
			ep = value.indexOf(',', sp);
			
			// the last value runs to the end of the string
			if (ep == -1) ep = value.length();
			
			motion.indices[nidx] = Integer.parseInt(value.substring(sp, ep));
		}

		return motion;
	}
	
	// returns array of all sprites
	public final int[][] readSprites(int num) {
		int sp = 0;
		int ep = 0;
		
		int[][] sprites;
		sprites = new int[num][2];
		
		String value;
		for (int i = 0; i < num; i++) {
			value = this.getValue(String.valueOf(i), "sprites");
			sp = 0;
			ep = value.indexOf(',', sp);
			
			String value2 = value.substring(sp, ep);
			sprites[i][0] = Integer.parseInt(value2);
			
			sp = ep + 1;
			ep = value.indexOf(',', sp);
			if (ep == -1) ep = value.length();
			value2 = value.substring(sp, ep);
			sprites[i][1] = Integer.parseInt(value2);
		}

		return sprites;
	}
	
	// returns array of all motions
	public final SpriteMotion[] readMotions(int num) {
		SpriteMotion[] motions;
		motions = new SpriteMotion[num];
		
		for (int i = 0; i < num; i++) {
			motions[i] = readMotion(String.valueOf(i), "motions");
		}
		
		return motions;
	}
}
