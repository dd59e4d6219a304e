/*
 * Names WebDAV property elements as string constants, each equal to its own field name, so callers
 * can match or write property names without repeating literals.
 */
package com.telvevel.server_base.server.webDav;

import org.jetbrains.annotations.NotNull;

public final class WebDavProps {
    @NotNull
    public static final WebDavProps INSTANCE = new WebDavProps();

    @NotNull
    public static final String displayname = "displayname";

    @NotNull
    public static final String getcontentlength = "getcontentlength";

    @NotNull
    public static final String getcontenttype = "getcontenttype";

    @NotNull
    public static final String getetag = "getetag";

    @NotNull
    public static final String getlastmodified = "getlastmodified";

    @NotNull
    public static final String resourcetype = "resourcetype";

    @NotNull
    public static final String owner = "owner";

    /**
     * This name has no get prefix, so it is a separate constant from getlastmodified and does not
     * match it.
     */
    @NotNull
    public static final String lastmodified = "lastmodified";

    private WebDavProps() {

    }
}
