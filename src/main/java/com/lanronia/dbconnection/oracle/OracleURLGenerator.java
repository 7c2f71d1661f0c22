package com.lanronia.dbconnection.oracle;

/**
 * Builds an Oracle Net connect descriptor such as
 * {@code (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s)(INSTANCE_NAME=i)))}
 * from its parts. {@link OracleURLParser} reads it back.
 */
public class OracleURLGenerator {

    /**
     * Only keywords follow this flag. Host, port, service and instance values are always written
     * as given, after trimming.
     */
    private boolean upperCase = true;
    private String prefix = "";
    private String host;
    private String port;
    private String service;
    private boolean isService = true;
    private String instance;

    /** Keywords in upper case (true, the default) or lower case (false); values are never changed. */
    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    /** Text put in front of the descriptor; null means none. */
    public void setPrefix(String prefix) {
        // May be null. generate() treats null as "" and adds no separator, so the prefix has to
        // carry any separator itself.
        this.prefix = prefix;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /** Port as text; an empty port leaves PORT out of the descriptor. */
    public void setPort(String port) {
        this.port = port;
    }

    /** The service name, or the SID when {@link #setIsService(boolean)} is false. */
    public void setService(String service) {
        this.service = service;
    }

    /** true: the service is written as SERVICE_NAME (default); false: as SID. */
    public void setIsService(boolean isService) {
        this.isService = isService;
    }

    /** Instance name; left out of the descriptor when empty. */
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /** @return the prefix followed by the connect descriptor; null parts count as empty */
    public String generate() {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        sb.append('(').append(kw("DESCRIPTION")).append("=(").append(kw("ADDRESS")).append('=');
        pair(sb, "PROTOCOL", "TCP");
        // HOST is always written, even when empty, giving "(HOST=)".
        pair(sb, "HOST", clean(host));
        // clean() trims, so a port of only spaces counts as empty and is left out.
        if (!clean(port).isEmpty()) {
            pair(sb, "PORT", clean(port));
        }
        sb.append(")(").append(kw("CONNECT_DATA")).append('=');
        // Always written, even when empty. isService picks the keyword only and never changes the
        // value.
        pair(sb, isService ? "SERVICE_NAME" : "SID", clean(service));
        if (!clean(instance).isEmpty()) {
            pair(sb, "INSTANCE_NAME", clean(instance));
        }
        return sb.append("))").toString();
    }

    private void pair(StringBuilder sb, String keyword, String value) {
        sb.append('(').append(kw(keyword)).append('=').append(value).append(')');
    }

    private String kw(String keyword) {
        return upperCase ? keyword : keyword.toLowerCase();
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
