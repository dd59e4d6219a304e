package com.telvevel.server_base.server.webDav.extra;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coroutine iterator: hasNext and next both suspend, with results passed through the continuation.
 */
public interface SuspendingIterator<T> {
    @Nullable
    Object hasNext(@NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object next(@NotNull Continuation<? super T> continuation);
}
