/*
 * Provides one shared empty Ktor response body; the private constructor keeps INSTANCE the only
 * instance.
 */
package com.telvevel.server_base.server.webDav;

import io.ktor.http.content.OutgoingContent;

import org.jetbrains.annotations.NotNull;

public final class NoContent extends OutgoingContent.NoContent {
    @NotNull
    public static final NoContent INSTANCE = new com.telvevel.server_base.server.webDav.NoContent();

    private NoContent() {

    }
}
