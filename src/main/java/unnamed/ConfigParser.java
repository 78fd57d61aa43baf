/*
 * Holds a whole text of [section] blocks and looks up key=value lines inside them. The text comes
 * from a byte array or a classpath resource. Both loaders read one byte per character and raise
 * bytes 0xC0 to 0xFF by 0x350, which is where the Windows-1251 letters sit in Unicode; for
 * example, 0xC0 becomes U+0410. getValue and getIntValue search the loaded text, so a loader must
 * run first.
 */
package unnamed;

import env.CEngine;

import java.io.DataInputStream;
import java.io.InputStream;

public class ConfigParser {

	public static int LINE_FEED = '\n';

	public String text = null;

	public final void clear() {
		text = null;
	}

	public ConfigParser() {
		clear();
	}

	public ConfigParser(String resource) {
		clear();
		loadFromResource(resource);
	}

	public ConfigParser(byte[] array) {
		clear();
		loadFromBytes(array);
	}

	public final void loadFromBytes(byte[] binArray) {
		byte byte0 = (byte) 0;
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < binArray.length; i++) {
			byte0 = binArray[i];
			int code = (byte0 & 0xFF);
			// Convert from windows
			if (code >= 0xC0 && code <= 0xFF) {
				code += 0x350;
			}
			stringbuffer.append((char) code);
		}

		text = stringbuffer.toString();
		binArray = null;
		System.gc();
	}

	public final void loadFromResource(String resource) {
		System.gc();
		StringBuffer stringbuffer = new StringBuffer();
		try {
			InputStream stream = this.getClass().getResourceAsStream(resource);
			DataInputStream datastream = new DataInputStream(stream);
			int n;
			while ((n = datastream.read()) != -1) {
				int code = n;
				// Convert from windows
				if (code >= 0xC0 && code <= 0xFF) {
					code += 0x350;
				}
				stringbuffer.append((char) code);
			}
			datastream.close();
		} catch (Exception exception) {
			CEngine.showError("ERR: CParser.Load(" + resource + "): " + exception);
			exception.printStackTrace();
		}
		// On a read failure the error is shown, and text keeps the characters read before the
		// failure.
		text = null;
		text = stringbuffer.toString();
		stringbuffer = null;
		System.gc();
	}

	public final int findSection(String identifier) {
		// Returns the index just after the first [identifier] anywhere in the text, or -1.
		String sectionId = "[" + identifier + "]";
		int keyPos = -1;
		if ((keyPos = text.indexOf(sectionId)) == -1) {
			return -1;
		}
		keyPos += sectionId.length();
		return keyPos;
	}

	public final String getValue(String key, String section) {
		int keyPos = -1, sectionPos = -1;
		String keyid = "\n" + key + "=";
		// The key starts a line and stands before the next section.
		if ((sectionPos = findSection(section)) != -1) {
			keyPos = text.indexOf(keyid, sectionPos);
			int nextPos = text.indexOf("\n[", sectionPos);
			// A key found only after the next section header belongs to that section, so the
			// lookup returns null.
			if ((nextPos != -1) && (keyPos > nextPos)) keyPos = -1;
		}

		if ((keyPos == -1) || (sectionPos == -1)) {
			return null;
		}
		keyPos += keyid.length();

		String result = null;
		int bfLen = text.length();
		int i;
		for (i = keyPos; i < bfLen && text.charAt(i) != LINE_FEED; i++) {}
		// i - 1 drops the character before the line feed, so "16\r\n" yields "16". Lines must end
		// in CR LF; the last one may have no line end.
		result = text.substring(keyPos, (i < bfLen) ? i - 1 : i);
		return result;
	}

	public final int getIntValue(String key, String section) {
		String intStr = getValue(key, section);
		// A missing key gives 0. A present but non-numeric value makes parseInt throw
		// NumberFormatException.
		if (intStr != null) return Integer.parseInt(intStr);
		return 0;
	}

}
