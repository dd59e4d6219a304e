/*
 * Holds the 207 Multi-Status HTTP status as a Ktor HttpStatusCode, reached through the single
 * INSTANCE.
 */
package com.telvevel.server_base.server.webDav;

import io.ktor.http.HttpStatusCode;

import org.jetbrains.annotations.NotNull;

public final class WebDavHttpStatusCode {
    @NotNull
    public static final WebDavHttpStatusCode INSTANCE = new WebDavHttpStatusCode();

    @NotNull
    private static final HttpStatusCode MultiStatus = new HttpStatusCode(207, "Multi-Status");

    /**
     * Returns the one object built when the class loads, not a new one per call.
     */
    @NotNull
    public final HttpStatusCode getMultiStatus() {
        return MultiStatus;
    }

    private WebDavHttpStatusCode() {

    }
}
