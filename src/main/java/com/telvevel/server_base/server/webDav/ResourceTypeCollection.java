package com.telvevel.server_base.server.webDav;

import androidx.compose.runtime.internal.StabilityInferred;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless marker with one shared INSTANCE; the private constructor blocks any other instance.
 * As a resourcetype value it is written as {@code <resourcetype><collection/></resourcetype>}.
 */
@StabilityInferred(parameters = 0)
public final class ResourceTypeCollection {
    public static final int $stable = 0;

    @NotNull
    public static final ResourceTypeCollection INSTANCE = new ResourceTypeCollection();

    @NotNull
    @JacksonXmlProperty(namespace = "DAV:")
    public final String getCollection() {
        return "";
    }

    private ResourceTypeCollection() {

    }
}
