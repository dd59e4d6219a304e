package com.telvevel.server_base.server.webDav.extra;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncCloseable {

    /**
     * Suspending close: the result comes back through the continuation once closing has finished.
     */
    @Nullable
    Object close(@NotNull Continuation<? super Unit> continuation);
}
