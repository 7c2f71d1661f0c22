package com.lanronia.dbconnection.oracle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads host, port, service name or SID, and instance name from an Oracle Net connect descriptor,
 * the reverse of {@link OracleURLGenerator}. Keywords are matched case-insensitively, whitespace
 * is allowed between tokens, and text before the first parenthesis (a prefix) is ignored.
 */
public class OracleURLParser {

    /** A leaf {@code (KEYWORD = value)} pair, i.e. one whose value holds no parentheses. */
    private static final Pattern PAIR = Pattern.compile("\\(\\s*([A-Za-z_]+)\\s*=\\s*([^()]*?)\\s*\\)");

    private String host;
    private String port;
    private String service;
    private boolean isService = true;
    private String instance;

    /**
     * Kept for symmetry with {@link OracleURLGenerator#setUpperCase(boolean)}. Keywords are read in
     * any case either way, and values are returned as written.
     */
    public void setUpperCase(boolean upperCase) {
        // nothing to do: parsing does not depend on keyword case
    }

    /**
     * Parses a descriptor, replacing the results of any earlier call. For each keyword the first
     * occurrence wins; parts not found answer null. A null text parses as empty.
     */
    public void parse(String descriptor) {
        // The reset comes before the null check, so parse(null) also clears an earlier result.
        host = port = service = instance = null;
        isService = true;
        if (descriptor == null) {
            return;
        }
        Matcher m = PAIR.matcher(descriptor);
        // Only leaf pairs match, so DESCRIPTION, ADDRESS and CONNECT_DATA are never visited
        // themselves. Their inner pairs are read in text order wherever they sit.
        while (m.find()) {
            String keyword = m.group(1).toUpperCase();
            // Both ends are trimmed by the pattern's \s*. An empty value such as "(HOST=)" gives
            // "" and not null, so a generated descriptor with an empty host reads back as "".
            String value = m.group(2);
            switch (keyword) {
                case "HOST": if (host == null) host = value; break;
                case "PORT": if (port == null) port = value; break;
                case "INSTANCE_NAME": if (instance == null) instance = value; break;
                case "SERVICE_NAME":
                case "SID":
                    if (service == null) {
                        service = value;
                        // isService changes only when the service is taken. A SID after a
                        // SERVICE_NAME leaves both the name and the flag as they were.
                        isService = keyword.equals("SERVICE_NAME");
                    }
                    break;
                // PROTOCOL and all other keywords are ignored.
                default:
                    break;
            }
        }
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    /** @return the service name or SID, see {@link #isService()} */
    public String getService() {
        return service;
    }

    /** @return false when the descriptor names a SID; true for SERVICE_NAME or when neither is present */
    public boolean isService() {
        return isService;
    }

    public String getInstance() {
        return instance;
    }
}
