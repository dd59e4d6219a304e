package com.telvevel.server_base.server.webDav.extra;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Source of a suspending iterator; getting the iterator may itself suspend.
 */
public interface SuspendingSequence<T> {
    @Nullable
    Object iterator(@NotNull Continuation<? super SuspendingIterator<? extends T>> continuation);
}
