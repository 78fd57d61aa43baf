package unnamed;

import env.CEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	private static Image digitImage = null;
	private static Image latinImage = null;
	private static Image cyrillicImage = null;

	private static boolean fontsLoaded = false;

	public static int fontHeight; // Glyph height of all fonts
	public static int lineHeight; // Height of a text line
	public static int spaceWidth; // Width of a space and of unknown characters

	private static String symbolChars = "0123456789!`#$%&'()*+,-./:;<=>?[`]{|}``@_";
	/**
	 * Each entry is {x offset in num.png, glyph width}, in the same order as symbolChars, so both
	 * must keep the same length. Offsets are cumulative: 0+8=8, 8+5=13. indexOf returns the first
	 * match, so a character listed twice always uses its first entry.
	 */
	private static int[][] symbolGlyphs = { { 0, 8 }, { 8, 5 }, { 13, 8 }, { 21, 8 }, { 29, 8 }, { 37, 8 }, { 45, 8 },
			{ 53, 7 }, { 60, 8 }, { 68, 8 }, { 76, 4 }, { 80, 7 }, { 87, 9 }, { 96, 8 }, { 104, 8 }, { 112, 9 },
			{ 121, 4 }, { 125, 5 }, { 130, 5 }, { 135, 8 }, { 143, 8 }, { 151, 5 }, { 156, 7 }, { 163, 4 },
			{ 167, 8 }, { 175, 5 }, { 180, 6 }, { 186, 6 }, { 192, 7 }, { 199, 6 }, { 205, 7 }, { 212, 5 },
			{ 217, 8 }, { 225, 5 }, { 230, 6 }, { 236, 6 }, { 242, 6 }, { 248, 8 }, { 256, 7 }, { 263, 9 },
			{ 272, 9 } };

	private static String latinChars = "abcdefghijklmnopqrstuvwxyz";
	private static int[][] latinGlyphs = { { 0, 8 }, { 8, 8 }, { 16, 7 }, { 23, 8 }, { 31, 8 }, { 39, 8 }, { 47, 8 },
			{ 55, 8 }, { 63, 4 }, { 67, 7 }, { 74, 8 }, { 82, 7 }, { 89, 10 }, { 99, 8 }, { 107, 8 }, { 115, 8 },
			{ 123, 8 }, { 131, 8 }, { 139, 8 }, { 147, 8 }, { 155, 8 }, { 163, 8 }, { 171, 10 }, { 181, 8 },
			{ 189, 8 }, { 197, 8 } };

	/**
	 * Only lowercase letters have glyphs here and in latinChars. Uppercase and other letters fall
	 * through to the space width.
	 */
	private static String cyrillicChars = "абвгдежзийклмнопрстуфхцчшщъыьэюя";
	private static int[][] cyrillicGlyphs = { { 0, 8 }, { 8, 8 }, { 16, 8 }, { 24, 7 }, { 31, 9 }, { 40, 8 },
			{ 48, 10 }, { 58, 8 }, { 66, 8 }, { 74, 8 }, { 82, 8 }, { 90, 8 }, { 98, 9 }, { 107, 8 }, { 115, 8 },
			{ 123, 8 }, { 131, 8 }, { 139, 7 }, { 146, 8 }, { 154, 8 }, { 162, 10 }, { 172, 8 }, { 180, 9 },
			{ 189, 8 }, { 197, 10 }, { 207, 11 }, { 218, 9 }, { 227, 10 }, { 237, 8 }, { 245, 8 }, { 253, 11 },
			{ 264, 8 } };

	public static final void loadFonts() {
		fontHeight = 9;
		lineHeight = fontHeight + 1;
		// With fontHeight 9 this gives lineHeight 10 and spaceWidth 5.
		spaceWidth = lineHeight / 2;

		try {
			System.out.print("Loading fonts... ");
			digitImage = ResManager.getImage("num.png");
			latinImage = ResManager.getImage("eng.png");
			cyrillicImage = ResManager.getImage("rus.png");
			System.out.println("success.");
			// Set only when all three images loaded. Drawing methods return early otherwise, but
			// measureWidth still works.
			fontsLoaded = true;
		} catch (Exception e) {
			CEngine.showError("ERR: Load font: " + e);
		}
	}

	private static int indexOfChar(String string, char ch) {
		return string.indexOf(ch);
	}

	/**
	 * Measures width of string.
	 * 
	 * @param string
	 *            - Buffer with symbols
	 * @return - Width of the string.
	 */
	public static final int measureWidth(String string) {
		int idx;
		int pixels = 0;
		for (idx = 0; idx < string.length(); idx++) {
			int index;
			if ((index = indexOfChar(latinChars, string.charAt(idx))) != -1) {
				// Neighbouring glyphs overlap by one pixel, so each glyph advances width-1 and one
				// pixel is added back at the end. For "ab": (8-1)+(8-1)+1 = 15. An empty string
				// measures 1.
				pixels += latinGlyphs[index][1] - 1;
			} else if ((index = indexOfChar(symbolChars, string.charAt(idx))) != -1) {
				pixels += symbolGlyphs[index][1] - 1;
			} else if ((index = indexOfChar(cyrillicChars, string.charAt(idx))) != -1) {
				pixels += cyrillicGlyphs[index][1] - 1;
			} else {
				pixels += spaceWidth - 1;
			}
		}
		return pixels + 1;
	}

	/**
	 * Counts number of lines in text.
	 * 
	 * @param text
	 *            - String buffer
	 * @param width
	 *            - Width of text
	 * @return - Number of lines
	 */
	public static final int countLines(String text, int width) {
		// This must wrap exactly as drawTextClipped does, or the counted lines and the drawn lines
		// disagree. Words are split on single spaces, so two spaces in a row give an empty word of
		// width 1.
		int pos = 0;
		int posOld = 0;
		int linePixels = 0;
		int lineTags = 0;
		int lines = 1;
		int wordWidth;
		// Parsing words separated by spaces
		do {
			// Get position of space character
			if ((pos = text.indexOf(" ", pos)) == -1) {
				pos = text.length();
			}
			// Measure word width
			wordWidth = TextRenderer.measureWidth(text.substring(posOld, pos));
			lineTags++;
			pos++;
			posOld = pos;
			if (linePixels + wordWidth < width - (spaceWidth - 1)) {
				linePixels += wordWidth;
			} else if (lineTags == 1) {
				linePixels = 0;
				lineTags = 0;
				lines++;
			} else {
				// The word did not fit after other words, so it opens a new line by itself.
				linePixels = wordWidth;
				lineTags = 1;
				lines++;
			}
		} while (pos < text.length());
		return lines;
	}

	/**
	 * Draws word-wrapped text within a block width.
	 * 
	 * @param g
	 *            - Graphics interface
	 * @param txt
	 *            - Text buffer
	 * @param x
	 *            - Left coordinate of text block
	 * @param y
	 *            - Top coordinate of text block
	 * @param width
	 *            - Width of text block
	 */
	public static final void drawText(Graphics g, String txt, int x, int y, int width) {
		if (!fontsLoaded) {
			return;
		}
		drawTextClipped(g, txt, x, y, width, 0, 0);
	}

	/**
	 * Draws word-wrapped text within a block width, optionally only a range of rows.
	 * 
	 * @param g
	 *            - Graphics interface
	 * @param txt
	 *            - Text buffer
	 * @param x
	 *            - Left coordinate of text block
	 * @param y
	 *            - Top coordinate of text block
	 * @param width
	 *            - Width of text block
	 * @param clipStart
	 *            - First row to draw (1-based), 0 draws all rows
	 * @param clipEnd
	 *            - Number of rows to draw, 0 draws all rows
	 */
	public static final void drawTextClipped(Graphics g, String txt, int x, int y, int width, int clipStart,
			int clipEnd) {
		if (!fontsLoaded) {
			return;
		}
		int linePixels = 0;
		int curRow = 1;
		int curIndex = x;
		int startX = x;
		int wordWidth;
		int posOld = 0, pos = 0;
		String word;
		int wordCurrPic = 0;
		// Parsing words separated by spaces
		do {
			// Get position of space character
			if ((pos = txt.indexOf(" ", pos)) == -1) {
				pos = txt.length();
			}

			// Measure word width
			word = txt.substring(posOld, pos);
			wordWidth = TextRenderer.measureWidth(word);

			wordCurrPic++;
			pos++;
			posOld = pos;
			if (linePixels + wordWidth < width - (spaceWidth - 1)) {
				linePixels += wordWidth;
				// Draw this word
				if (clipStart == 0 || clipEnd == 0 || curRow >= clipStart && curRow < clipStart + clipEnd) {
					drawStringAt(g, word, curIndex, y);
				}

				curIndex += wordWidth + (spaceWidth - 1);
			} else if (wordCurrPic == 1) {
				// Draw this word
				if (clipStart == 0 || clipEnd == 0 || curRow >= clipStart && curRow < clipStart + clipEnd) {
					drawStringAt(g, word, curIndex, y);
				}
				if (clipStart == 0 || clipEnd == 0 || curRow >= clipStart && curRow < clipStart + clipEnd) {
					y += lineHeight;
				}
				curRow++;
				wordCurrPic = 0;
				linePixels = 0;
			} else {
				// Draw this word
				curIndex = startX;
				if (clipStart == 0 || clipEnd == 0 || curRow >= clipStart && curRow < clipStart + clipEnd) {
					y += lineHeight;
				}
				curRow++;
				if (clipStart == 0 || clipEnd == 0 || curRow >= clipStart && curRow < clipStart + clipEnd) {
					drawStringAt(g, word, curIndex, y);
				}
				curIndex += wordWidth + (spaceWidth - 1);
				linePixels = wordWidth;
				wordCurrPic = 1;
			}
		} while (pos < txt.length());
	}

	/**
	 * Draws string at specified position.
	 * 
	 * @param g
	 *            - Graphics interface
	 * @param str
	 *            - Text buffer
	 * @param x
	 *            - Coordinate of text
	 * @param y
	 *            - Coordinate of text
	 * @return - X coordinate after the text
	 */
	public static final int drawStringAt(Graphics g, String str, int x, int y) {
		if (!fontsLoaded) {
			return 0;
		}
		int spriteX, spriteW;
		int posX = x;
		int idx;
		Image img;
		for (idx = 0; idx < str.length(); idx++) {
			int index;
			if ((index = indexOfChar(latinChars, str.charAt(idx))) != -1) { // Latin
				img = latinImage;
				spriteX = latinGlyphs[index][0];
				spriteW = latinGlyphs[index][1];
			} else if ((index = indexOfChar(symbolChars, str.charAt(idx))) != -1) { // Symbols
				img = digitImage;
				spriteX = symbolGlyphs[index][0];
				spriteW = symbolGlyphs[index][1];
			} else if ((index = indexOfChar(cyrillicChars, str.charAt(idx))) != -1) { // Cyrillic
				img = cyrillicImage;
				spriteX = cyrillicGlyphs[index][0];
				spriteW = cyrillicGlyphs[index][1];
			} else {
				img = null;
				spriteX = 0;
				spriteW = spaceWidth;
			}
			try {
				if (img != null) {
					GraphicsUtil.drawImageClipped(g, img, spriteX, 0, spriteW, fontHeight, 0, posX, y, 0);
				}
			} catch (IllegalArgumentException ex) {
				CEngine.showError("ERR: CText.Print ex: " + ex);
			}
			// Unknown characters draw nothing but still advance spaceWidth-1, matching
			// measureWidth.
			posX += spriteW - 1;
		}

		// Returns x + measureWidth(str), so the next string can continue at the returned x.
		// Returns 0 when fonts are not loaded.
		return posX + 1;
	}
}
