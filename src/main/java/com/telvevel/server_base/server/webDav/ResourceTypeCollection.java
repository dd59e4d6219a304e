package com.telvevel.server_base.server.webDav;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless marker with one shared INSTANCE; the private constructor blocks any other instance.
 * As a resourcetype value it is written as {@code <resourcetype><collection/></resourcetype>}.
 */
public final class ResourceTypeCollection {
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
