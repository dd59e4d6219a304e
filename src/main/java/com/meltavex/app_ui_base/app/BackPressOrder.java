/*
 * Holds back-press priority values as constants on a singleton with a private constructor.
 * BACK_ORDER is 10 and every other constant is 20, so those five cannot be told apart by value.
 */
package com.meltavex.app_ui_base.app;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class BackPressOrder {
    public static final int BACK_ORDER = 10;

    public static final int BACK_PICKER_FOLDER = 20;

    public static final int BACK_MEDIA_ALBUM = 20;

    public static final int BACK_BIND_PHONE_ORDER = 20;

    public static final int BACK_ORDER_LOGIN_INPUT_ACCOUNT = 20;

    public static final int BACK_COMMON = 20;

    public static final int $stable = 0;

    @NotNull
    public static final BackPressOrder INSTANCE = new BackPressOrder();

    private BackPressOrder() {}

}
