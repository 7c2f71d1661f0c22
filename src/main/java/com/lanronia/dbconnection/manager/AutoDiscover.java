package com.lanronia.dbconnection.manager;

import com.lanronia.dbconnection.EnumServerType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Finds servers known to the local DBMS client; only Oracle (tnsnames.ora) is supported.
 */
public class AutoDiscover {

	private final EnumServerType serverType;

	public AutoDiscover(EnumServerType serverType) {
		this.serverType = serverType;
	}

	/** @return a new modifiable set of server aliases, sorted ignoring case (Oracle: tnsnames.ora) */
	public Collection<String> findServers() {
		Collection<String> servers = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		String path = findClientPath();
		// An empty path means the type is not Oracle or no client folder is set, so there is
		// nothing to read.
		if (path.length() > 0) {
			File tnsnames = new File(path, "tnsnames.ora"); //$NON-NLS-1$
			if (tnsnames.isFile()) {
				try {
					// ISO-8859-1 maps every byte to a character, so any file decodes without
					// error.
					servers.addAll(readAliases(new String(Files.readAllBytes(tnsnames.toPath()), StandardCharsets.ISO_8859_1)));
				} catch (IOException e) {
					// unreadable file: nothing discovered
				}
			}
		}
		return servers;
	}

	/** @return a new modifiable set of host names; no host discovery is done, so it is empty */
	public Collection<String> findHosts() {
		return new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * @return for Oracle the folder of tnsnames.ora: TNS_ADMIN, else ORACLE_HOME/network/admin;
	 *         otherwise, or when neither is set, an empty string (never null)
	 */
	public String findClientPath() {
		if (serverType != EnumServerType.ORACLE) {
			return ""; //$NON-NLS-1$
		}
		String tnsAdmin = System.getenv("TNS_ADMIN"); //$NON-NLS-1$
		if (tnsAdmin != null && tnsAdmin.trim().length() > 0) {
			return tnsAdmin.trim();
		}
		String home = System.getenv("ORACLE_HOME"); //$NON-NLS-1$
		if (home != null && home.trim().length() > 0) {
			return new File(new File(new File(home.trim()), "network"), "admin").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The aliases are the names before '=' outside parentheses; '#' starts a comment, and a value
	 * that is not parenthesised (IFILE = path) runs to the end of its line.
	 */
	private static Collection<String> readAliases(String text) {
		Collection<String> aliases = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		StringBuilder name = new StringBuilder();
		int depth = 0;
		boolean comment = false;
		boolean afterEquals = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (comment) {
				// A comment runs up to the next line break. The break itself is not added to the
				// name.
				comment = c != '\n' && c != '\r';
			} else if (c == '#') {
				comment = true;
			} else if (c == '(') {
				depth++;
				// An opening parenthesis also ends the value state, so "X = (" is read as a
				// parenthesised value.
				afterEquals = false;
			} else if (c == ')') {
				// Clamped at zero so that a stray ')' cannot push depth negative and hide the
				// aliases after it.
				depth = Math.max(0, depth - 1);
			} else if (depth == 0 && afterEquals) {
				// The first non-space character after "name =" outside parentheses starts an
				// unparenthesised value, which is skipped to the end of the line.
				if (!Character.isWhitespace(c)) {
					comment = true;
					afterEquals = false;
				}
			} else if (depth == 0) {
				if (c == '=') {
					afterEquals = true;
					// "A, B = (...)" lists several aliases. The buffered text, such as "\nORCL,
					// ORCL.WORLD ", gives ORCL and ORCL.WORLD after trimming.
					for (String alias : name.toString().split(",")) { //$NON-NLS-1$
						// IFILE names an included file, not a server, so it is left out.
						if (alias.trim().length() > 0 && !alias.trim().equalsIgnoreCase("IFILE")) { //$NON-NLS-1$
							aliases.add(alias.trim());
						}
					}
					name.setLength(0);
				} else {
					name.append(c);
				}
			}
		}
		return aliases;
	}
}
