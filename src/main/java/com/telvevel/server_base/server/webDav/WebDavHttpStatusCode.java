package com.telvevel.server_base.server.webDav;

import androidx.compose.runtime.internal.StabilityInferred;

import io.ktor.http.HttpStatusCode;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class WebDavHttpStatusCode {
    @NotNull
    public static final WebDavHttpStatusCode INSTANCE = new WebDavHttpStatusCode();

    /**
     * 207 Multi-Status is a WebDAV status, so it is built here as its own HttpStatusCode.
     */
    @NotNull
    private static final HttpStatusCode MultiStatus = new HttpStatusCode(207, "Multi-Status");

    public static final int $stable = 8;

    @NotNull
    public final HttpStatusCode getMultiStatus() {
        return MultiStatus;
    }

    private WebDavHttpStatusCode() {

    }
}
