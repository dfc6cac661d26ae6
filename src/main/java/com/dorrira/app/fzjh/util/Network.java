/*
 * Kinds of connection that NetworkUtil.getCurrentNetwork reports.
 */
package com.dorrira.app.fzjh.util;

public enum Network {
    NT_NONE, NT_WIFI, NT_2G, NT_3G, NT_4G, NT_UNKNOWN
}
