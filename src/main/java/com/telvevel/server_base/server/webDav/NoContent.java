package com.telvevel.server_base.server.webDav;

import androidx.compose.runtime.internal.StabilityInferred;

import io.ktor.http.content.OutgoingContent;

import org.jetbrains.annotations.NotNull;

/**
 * One shared empty response body; the private constructor keeps INSTANCE the only object.
 */
@StabilityInferred(parameters = 0)
public final class NoContent extends OutgoingContent.NoContent {
    public static final int $stable = 0;

    @NotNull
    public static final NoContent INSTANCE = new com.telvevel.server_base.server.webDav.NoContent();

    private NoContent() {

    }
}
