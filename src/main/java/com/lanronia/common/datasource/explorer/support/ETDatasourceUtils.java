/*
 * Static checks for datasource names: one rejects null, blank, space-padded or
 * backslash-containing names, and the other reports whether a name exceeds the length limit.
 */
package com.lanronia.common.datasource.explorer.support;

public final class ETDatasourceUtils {

	public static final int MAX_DATASOURCE_NAME_LENGTH = 128;

	public static boolean isDatasourceNameValid(String input) {
		if ((input == null) || (input.trim().length() == 0)) {
			return false;
		}

		// Only the space character is tested, so a name starting with a tab still passes here.
		if (input.startsWith(" ") || input.endsWith(" ")) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		if (input.indexOf("\\") >= 0) { //$NON-NLS-1$
			return false;
		}

		return true;
	}

	public static boolean isDatasourceNameTooLong(String input) {
		if (input == null) {
			throw new NullPointerException();
		}

		// A name of exactly 128 characters is allowed; 129 returns true.
		if (input.length() > MAX_DATASOURCE_NAME_LENGTH) {
			return true;
		}

		return false;
	}

	private ETDatasourceUtils() {

	}

}
