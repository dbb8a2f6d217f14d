/*
 * Holds message-key constants for the web layer; each value equals its field name without the MSG_
 * prefix, so code can pass keys without repeating literals.
 */
package com.garbenia.games.capsracing.web.util;

/**
 * Only static constants; instances carry no state.
 */
public class MsgKeyWeb {

    public static final String MSG_INFO0000001 = "INFO0000001";

    public static final String MSG_INFO0000002 = "INFO0000002";

    public static final String MSG_INFO0000003 = "INFO0000003";

    public static final String MSG_INFO0000004 = "INFO0000004";

    public static final String MSG_INFO0000005 = "INFO0000005";

    public static final String MSG_INFO0000006 = "INFO0000006";

    public static final String MSG_INFO0000007 = "INFO0000007";

    public static final String MSG_INFO0000008 = "INFO0000008";

    public static final String MSG_INFO0000009 = "INFO0000009";

    public static final String MSG_INFO0000010 = "INFO0000010";

}
