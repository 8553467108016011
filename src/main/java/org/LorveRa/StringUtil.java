package org.LorveRa;

public class StringUtil {

	/**
	 * Returns the folder name ending in exactly one "/", so that file names can be appended to
	 * it directly: "run", "run/" and "run//" all give "run/".
	 */
	public static String fixFolderName(String name) {
		int end = name.length();
		while (end > 0 && name.charAt(end - 1) == '/') {
			end--;
		}
		return name.substring(0, end) + "/";
	}
}
