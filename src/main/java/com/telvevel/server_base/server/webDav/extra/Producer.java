/*
 * Declares a closeable sink that takes values of type T one at a time through produce.
 */
package com.telvevel.server_base.server.webDav.extra;

import java.io.Closeable;

public interface Producer<T> extends Closeable {
    void produce(T t);
}
