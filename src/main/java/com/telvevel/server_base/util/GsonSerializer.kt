/*
 * Plugs Gson into the Ktor client's JSON feature: bodies are parsed from text into the requested
 * type, and outgoing data becomes JSON text.
 */
package com.telvevel.server_base.util

import com.google.gson.Gson
import io.ktor.client.features.json.JsonSerializer
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.core.Input
import io.ktor.utils.io.core.readText

internal class GsonSerializer(
    private val gson: Gson
) : JsonSerializer {

    /**
     * The whole body is buffered as one string before Gson parses it against type.reifiedType.
     */
    override fun read(type: TypeInfo, body: Input): Any {
        val bodyText = body.readText()
        return gson.fromJson(bodyText, type.reifiedType)
    }

    /**
     * The caller's content type is attached unchanged.
     */
    override fun write(data: Any, contentType: ContentType): OutgoingContent {
        val content = gson.toJson(data)
        return TextContent(content, contentType)
    }
}
