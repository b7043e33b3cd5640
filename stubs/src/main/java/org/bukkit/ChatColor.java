/*
 * Stand-in for the Bukkit API (stubs/): turns a chosen colour-code character into the section sign
 * that game clients read as a colour or format code.
 */
package org.bukkit;

public final class ChatColor {

	private static final String CODES = "0123456789abcdefklmnor";

	private ChatColor() {
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] text = textToTranslate.toCharArray();
		for (int i = 0; i + 1 < text.length; i++) {
			char code = Character.toLowerCase(text[i + 1]);
			if (text[i] == altColorChar && CODES.indexOf(code) >= 0) {
				text[i] = '\u00A7';
				text[i + 1] = code;
			}
		}
		return new String(text);
	}
}
