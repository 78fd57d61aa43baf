/*
 * Turns text entries, read through the inherited getValue and getIntValue, into game objects and
 * int arrays for a level. Each list loader reads a count from the key "num" of its section, then
 * builds one element per key "0" up to count minus one by calling the matching single-entry
 * parser. The parsers walk an entry with indexOf, starting each search just past the previous
 * delimiter, then cut the fields out with substring and pass them to Integer.parseInt. If a
 * delimiter the code needs is absent, indexOf returns -1 and substring throws
 * StringIndexOutOfBoundsException. A non-numeric field throws NumberFormatException, and neither
 * exception is caught here.
 */
package unnamed;

public final class LevelLoader extends ConfigParser {
	public LevelLoader() {
		super();
	}

	/**
	 * The bytes go straight to the ConfigParser constructor, which getValue and getIntValue then
	 * read from.
	 */
	public LevelLoader(byte[] buffer) {
		super(buffer);
	}

	// Entry format: name:x,y;life/maxlife;...
	public final PlayerCharacter loadHero() {
		// The hero entry sits under key "hero" in section "hero". For example, "hero:10,20;5/8;"
		// gives name "hero", x 10, y 20, life 5 and maxlife 8. The ';' after maxlife is required,
		// because semiPos2 must be found for the last substring.
		String description = getValue("hero", "hero");

		int colonPos = 0;
		colonPos = description.indexOf(':', colonPos);
		String name = description.substring(0, colonPos);

		PlayerCharacter h = new PlayerCharacter(name);
		// Among the entities built in this class, only the hero has tracking set to true.
		h.tracking = true;

		int commaPos = 0;
		commaPos = description.indexOf(',', colonPos + 1);
		int x = Integer.parseInt(description.substring(colonPos + 1, commaPos));
		int semiPos = 0;
		semiPos = description.indexOf(';', commaPos + 1);
		int y = Integer.parseInt(description.substring(commaPos + 1, semiPos));

		h.moveTo(x, y);

		int slashPos = 0;
		slashPos = description.indexOf('/', semiPos + 1);
		int life = Integer.parseInt(description.substring(semiPos + 1, slashPos));
		int semiPos2 = 0;
		semiPos2 = description.indexOf(';', slashPos + 1);
		int maxlife = Integer.parseInt(description.substring(slashPos + 1, semiPos2));
		h.health = new Health(life, maxlife);

		return h;
	}

	public final TimedStateMachine[] loadCyborgs() {
		// A count of zero gives an empty array, and a negative count makes the array creation
		// throw NegativeArraySizeException. The keys are the loop index as a decimal string, so a
		// section with num 3 needs keys "0", "1" and "2".
		int num = getIntValue("num", "cyborgs");
		TimedStateMachine[] monsters = new TimedStateMachine[num];
		for (int n = 0; n < num; ++n) {
			monsters[n] = loadCyborg(String.valueOf(n), "cyborgs");
		}
		return monsters;
	}

	public final Player[] loadDogs() {
		int num = getIntValue("num", "dogs");
		Player[] monsters = new Player[num];
		for (int n = 0; n < num; ++n) {
			monsters[n] = loadDog(String.valueOf(n), "dogs");
		}
		return monsters;
	}

	public final BombState[] loadFlys() {
		int num = getIntValue("num", "flys");
		BombState[] monsters = new BombState[num];
		for (int n = 0; n < num; ++n) {
			monsters[n] = loadFly(String.valueOf(n), "flys");
		}
		return monsters;
	}

	public final ExplosionState[] loadGuns() {
		int num = getIntValue("num", "guns");
		ExplosionState[] monsters = new ExplosionState[num];
		for (int n = 0; n < num; ++n) {
			monsters[n] = loadGun(String.valueOf(n), "guns");
		}
		return monsters;
	}

	/**
	 * The entry reads name:x,y;life/maxlife;damage,range,cooldown;hit,facing. For example,
	 * "c:3,4;10/10;2,5,30;6,1" gives position 3,4, Health 10/10, Effect with damage 2, range 5 and
	 * cooldown 30, hit range 6 and facing 1. Each search starts one past the previous delimiter,
	 * so the fields must appear in exactly this order.
	 */
	public final TimedStateMachine loadCyborg(String key, String section) {
		String description = getValue(key, section);

		int colonPos = 0;
		colonPos = description.indexOf(':', colonPos);
		String name = description.substring(0, colonPos);

		TimedStateMachine alien = new TimedStateMachine(name);

		int commaPos = 0;
		commaPos = description.indexOf(',', colonPos + 1);
		int x = Integer.parseInt(description.substring(colonPos + 1, commaPos));
		int semiPos = 0;
		semiPos = description.indexOf(';', commaPos + 1);
		int y = Integer.parseInt(description.substring(commaPos + 1, semiPos));

		alien.moveTo(x, y);

		int slashPos = 0;
		slashPos = description.indexOf('/', semiPos + 1);
		int life = Integer.parseInt(description.substring(semiPos + 1, slashPos));
		int semiPos2 = 0;
		semiPos2 = description.indexOf(';', slashPos + 1);
		int maxlife = Integer.parseInt(description.substring(slashPos + 1, semiPos2));
		alien.health = new Health(life, maxlife);

		int comma2Pos = 0;
		comma2Pos = description.indexOf(',', semiPos2 + 1);
		int damage = Integer.parseInt(description.substring(semiPos2 + 1, comma2Pos));
		int comma3Pos = 0;
		comma3Pos = description.indexOf(',', comma2Pos + 1);
		int range = Integer.parseInt(description.substring(comma2Pos + 1, comma3Pos));
		int semi2Pos = 0;
		semi2Pos = description.indexOf(';', comma3Pos + 1);
		int cooldown = Integer.parseInt(description.substring(comma3Pos + 1, semi2Pos));
		alien.weapon = new Effect(damage, range, cooldown);

		// The hit field must be followed by a comma; without one, comma4Pos is -1 and the
		// substring throws.
		int comma4Pos = 0;
		comma4Pos = description.indexOf(',', semi2Pos + 1);
		String hitstr = description.substring(semi2Pos + 1, comma4Pos);
		// The hit value goes to hitCheck.range, the sight range, and is kept apart from the
		// life/maxlife Health above.
		alien.hitCheck.range = Integer.parseInt(hitstr);

		int comma5Pos = 0;
		comma5Pos = description.indexOf(',', comma4Pos + 1);
		// Facing is the last field read. It runs to the next comma or to the end of the entry, so
		// anything after a further comma is ignored.
		int end = comma5Pos != -1 ? comma5Pos : description.length();
		String facingstr = description.substring(comma4Pos + 1, end);
		alien.facing = Integer.parseInt(facingstr);

		return alien;
	}

	/**
	 * Reads the same field layout as loadCyborg and differs only in building a Player. A format
	 * change has to be made in all three copies.
	 */
	public final Player loadDog(String key, String section) {
		String description = getValue(key, section);

		int colonPos = 0;
		colonPos = description.indexOf(':', colonPos);
		String name = description.substring(0, colonPos);

		Player alien = new Player(name);

		int commaPos = 0;
		commaPos = description.indexOf(',', colonPos + 1);
		int x = Integer.parseInt(description.substring(colonPos + 1, commaPos));
		int semiPos = 0;
		semiPos = description.indexOf(';', commaPos + 1);
		int y = Integer.parseInt(description.substring(commaPos + 1, semiPos));

		alien.moveTo(x, y);

		int slashPos = 0;
		slashPos = description.indexOf('/', semiPos + 1);
		int life = Integer.parseInt(description.substring(semiPos + 1, slashPos));
		int semiPos2 = 0;
		semiPos2 = description.indexOf(';', slashPos + 1);
		int maxlife = Integer.parseInt(description.substring(slashPos + 1, semiPos2));
		alien.health = new Health(life, maxlife);

		int comma2Pos = 0;
		comma2Pos = description.indexOf(',', semiPos2 + 1);
		int damage = Integer.parseInt(description.substring(semiPos2 + 1, comma2Pos));
		int comma3Pos = 0;
		comma3Pos = description.indexOf(',', comma2Pos + 1);
		int range = Integer.parseInt(description.substring(comma2Pos + 1, comma3Pos));
		int semi2Pos = 0;
		semi2Pos = description.indexOf(';', comma3Pos + 1);
		int cooldown = Integer.parseInt(description.substring(comma3Pos + 1, semi2Pos));
		alien.weapon = new Effect(damage, range, cooldown);

		int comma4Pos = 0;
		comma4Pos = description.indexOf(',', semi2Pos + 1);
		String hitstr = description.substring(semi2Pos + 1, comma4Pos);
		alien.hitCheck.range = Integer.parseInt(hitstr);

		int comma5Pos = 0;
		comma5Pos = description.indexOf(',', comma4Pos + 1);
		int end = comma5Pos != -1 ? comma5Pos : description.length();
		String facingstr = description.substring(comma4Pos + 1, end);
		alien.facing = Integer.parseInt(facingstr);

		return alien;
	}

	/**
	 * Same field layout and parsing steps as loadDog, but the result is a BombState.
	 */
	public final BombState loadFly(String key, String section) {
		String description = getValue(key, section);

		int colonPos = 0;
		colonPos = description.indexOf(':', colonPos);
		String name = description.substring(0, colonPos);

		BombState alien = new BombState(name);

		int commaPos = 0;
		commaPos = description.indexOf(',', colonPos + 1);
		int x = Integer.parseInt(description.substring(colonPos + 1, commaPos));
		int semiPos = 0;
		semiPos = description.indexOf(';', commaPos + 1);
		int y = Integer.parseInt(description.substring(commaPos + 1, semiPos));

		alien.moveTo(x, y);

		int slashPos = 0;
		slashPos = description.indexOf('/', semiPos + 1);
		int life = Integer.parseInt(description.substring(semiPos + 1, slashPos));
		int semiPos2 = 0;
		semiPos2 = description.indexOf(';', slashPos + 1);
		int maxlife = Integer.parseInt(description.substring(slashPos + 1, semiPos2));
		alien.health = new Health(life, maxlife);

		int comma2Pos = 0;
		comma2Pos = description.indexOf(',', semiPos2 + 1);
		int damage = Integer.parseInt(description.substring(semiPos2 + 1, comma2Pos));
		int comma3Pos = 0;
		comma3Pos = description.indexOf(',', comma2Pos + 1);
		int range = Integer.parseInt(description.substring(comma2Pos + 1, comma3Pos));
		int semi2Pos = 0;
		semi2Pos = description.indexOf(';', comma3Pos + 1);
		int cooldown = Integer.parseInt(description.substring(comma3Pos + 1, semi2Pos));
		alien.weapon = new Effect(damage, range, cooldown);

		int comma4Pos = 0;
		comma4Pos = description.indexOf(',', semi2Pos + 1);
		String hitstr = description.substring(semi2Pos + 1, comma4Pos);
		alien.hitCheck.range = Integer.parseInt(hitstr);

		int comma5Pos = 0;
		comma5Pos = description.indexOf(',', comma4Pos + 1);
		int end = comma5Pos != -1 ? comma5Pos : description.length();
		String facingstr = description.substring(comma4Pos + 1, end);
		alien.facing = Integer.parseInt(facingstr);

		return alien;
	}

	/**
	 * The field layout has no hit field: name:x,y;life/maxlife;damage,range,cooldown;facing. For
	 * example, "g:1,2;4/4;3,6,20;0" gives facing 0.
	 */
	public final ExplosionState loadGun(String key, String section) {
		String description = getValue(key, section);

		int colonPos = 0;
		colonPos = description.indexOf(':', colonPos);
		String name = description.substring(0, colonPos);

		ExplosionState alien = new ExplosionState(name);

		int commaPos = 0;
		commaPos = description.indexOf(',', colonPos + 1);
		int x = Integer.parseInt(description.substring(colonPos + 1, commaPos));
		int semiPos = 0;
		semiPos = description.indexOf(';', commaPos + 1);
		int y = Integer.parseInt(description.substring(commaPos + 1, semiPos));

		alien.moveTo(x, y);

		int slashPos = 0;
		slashPos = description.indexOf('/', semiPos + 1);
		int life = Integer.parseInt(description.substring(semiPos + 1, slashPos));
		int semiPos2 = 0;
		semiPos2 = description.indexOf(';', slashPos + 1);
		int maxlife = Integer.parseInt(description.substring(slashPos + 1, semiPos2));
		alien.health = new Health(life, maxlife);

		int comma2Pos = 0;
		comma2Pos = description.indexOf(',', semiPos2 + 1);
		int damage = Integer.parseInt(description.substring(semiPos2 + 1, comma2Pos));
		int comma3Pos = 0;
		comma3Pos = description.indexOf(',', comma2Pos + 1);
		int range = Integer.parseInt(description.substring(comma2Pos + 1, comma3Pos));
		int semi2Pos = 0;
		semi2Pos = description.indexOf(';', comma3Pos + 1);
		int cooldown = Integer.parseInt(description.substring(comma3Pos + 1, semi2Pos));
		alien.weapon = new Effect(damage, range, cooldown);

		// guns have no hit value: the facing follows the weapon directly
		int comma4Pos = 0;
		comma4Pos = description.indexOf(',', semi2Pos + 1);
		int end = comma4Pos != -1 ? comma4Pos : description.length();
		// Here facing starts right after the ';' that closes the weapon fields, where the other
		// parsers read the hit value instead.
		String facingstr = description.substring(semi2Pos + 1, end);
		alien.facing = Integer.parseInt(facingstr);

		return alien;
	}

	public final Actor[] loadObjects() {
		int num = getIntValue("num", "objects");
		Actor[] monsters = new Actor[num];
		for (int n = 0; n < num; ++n) {
			monsters[n] = loadObject(String.valueOf(n), "objects");
		}
		return monsters;
	}

	/**
	 * The entry reads name:x,y, with anything after a further comma ignored. For example,
	 * "crate:7,9" places the Actor at 7,9.
	 */
	public final Actor loadObject(String key, String section) {
		int begin = 0;
		String _entity = getValue(key, section);
		int end = 0;

		begin = 0;
		end = _entity.indexOf(':', begin);
		String name = _entity.substring(begin, end);

		begin = end + 1;
		end = _entity.indexOf(',', begin);
		int x = Integer.parseInt(_entity.substring(begin, end));
		begin = end + 1;
		end = _entity.indexOf(',', begin);
		end = end != -1 ? end : _entity.length();
		int y = Integer.parseInt(_entity.substring(begin, end));

		Actor r = new Actor(name);
		r.moveTo(x, y);
		// Objects are the only entities built in this class that get canFlip set to false.
		r.canFlip = false;
		return r;
	}

	public final int[][] loadAnimations() {
		// Uses print without a newline, so the progress text shares a line with whatever is
		// printed next.
		System.out.print("Loading animations... ");
		int num = getIntValue("num", "animations");
		int[][] animations = new int[num][];
		for (int n = 0; n < num; ++n) {
			animations[n] = parseAnimation(String.valueOf(n), "animations");
		}
		return animations;
	}

	/**
	 * The entry reads start,end-delay. For example, "0,3-100" gives {0, 3, 100, 0}. The end value
	 * is cut at '-' rather than ',', so the comma must come before the dash.
	 */
	public final int[] parseAnimation(String key, String section) {
		int begin = 0;
		int end = 0;
		String source = getValue(key, section);

		begin = 0;
		end = source.indexOf(',', begin);
		String startstr = source.substring(begin, end);
		begin = end + 1;
		end = source.indexOf('-', begin);
		String endstr = source.substring(begin, end);
		begin = end + 1;
		end = source.indexOf(',', begin);
		end = end != -1 ? end : source.length();
		String delaystr = source.substring(begin, end);

		int[] animation = new int[4];
		animation[0] = Integer.parseInt(startstr);
		animation[1] = Integer.parseInt(endstr);
		animation[2] = Integer.parseInt(delaystr);
		// Slot 3 is always set to 0 when the array is created; none of the other three values feed
		// into it.
		animation[3] = 0;
		return animation;
	}

	public final int[][] loadDeads() {
		System.out.print("Loading deads... ");
		int num = getIntValue("num", "deads");
		int[][] deads = new int[num][];
		for (int n = 0; n < num; ++n) {
			deads[n] = parseDeath(String.valueOf(n), "deads");
		}
		return deads;
	}

	/**
	 * The entry reads start-delay, optionally followed by a comma and ignored text. For example,
	 * "12-50" gives {12, 50}. The dash must exist, because its position bounds the first
	 * substring.
	 */
	public final int[] parseDeath(String key, String section) {
		int begin = 0;
		int end = 0;
		String source = getValue(key, section);

		begin = 0;
		end = source.indexOf('-', begin);
		String startstr = source.substring(begin, end);
		begin = end + 1;
		end = source.indexOf(',', begin);
		end = end != -1 ? end : source.length();
		String delaystr = source.substring(begin, end);

		int[] death = new int[2];
		death[0] = Integer.parseInt(startstr);
		death[1] = Integer.parseInt(delaystr);
		return death;
	}

	/**
	 * Format: text;image,alignment;x,y[;overlay]. For example, "Q;Find it,100;0,2;key" gives
	 * alignment 100, x 0, y 2 and overlay "key". The image name ends at the first comma, so it
	 * cannot contain ','.
	 */
	public final ObjectInfo loadQuest(String key, String section) {
		String overlay = null;
		boolean hasOverlay = false;
		int begin = 0;
		int end = 0;
		String _quest = getValue(key, section);

		// The quest text ends at the first ';', so the text itself cannot contain ';'.
		end = _quest.indexOf(';', begin);
		String textstr = _quest.substring(begin, end);
		begin = end + 1;
		end = _quest.indexOf(',', begin);
		String imagestr = _quest.substring(begin, end);
		begin = end + 1;
		end = _quest.indexOf(';', begin);
		String alignstr = _quest.substring(begin, end);
		begin = end + 1;
		// The x ends at a comma and is required. Only the y and the overlay may run to the end of
		// the string.
		end = _quest.indexOf(',', begin);
		String xstr = _quest.substring(begin, end);
		begin = end + 1;
		end = _quest.indexOf(';', begin);
		// A ';' after the y is the only signal that an overlay follows. Without it the y runs
		// to the end and overlay stays null.
		if (end == -1) {
			end = _quest.length();
		} else {
			hasOverlay = true;
		}
		String ystr = _quest.substring(begin, end);

		if (hasOverlay) {
			begin = end + 1;
			end = _quest.indexOf(';', begin);
			end = end != -1 ? end : _quest.length();
			// The overlay ends at the next ';' or at the end of the string, so any later fields are
			// ignored.
			overlay = _quest.substring(begin, end);
		}

		// All fields are cut out before any parse, so a bad number throws NumberFormatException
		// only after the whole layout has matched.
		int x = Integer.parseInt(xstr);
		int alignment = Integer.parseInt(alignstr);
		int y = Integer.parseInt(ystr);
		// The constructor order (text, x, y, alignment, image, overlay) is not the field order in
		// the string.
		return new ObjectInfo(textstr, x, y, alignment, imagestr, overlay);
	}

	/**
	 * Unlike the other list loaders, the count comes from the caller rather than from a "num" key.
	 * The entries are read from the section "qwests" with keys "0" up to num minus one.
	 */
	public final ObjectInfo[] loadQuests(int num) {
		System.out.print("Loading qwests... ");
		ObjectInfo[] qwests = new ObjectInfo[num];
		for (int n = 0; n < num; ++n) {
			qwests[n] = loadQuest(String.valueOf(n), "qwests");
		}
		return qwests;
	}
}
