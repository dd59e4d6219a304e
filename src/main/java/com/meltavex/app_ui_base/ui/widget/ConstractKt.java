package com.meltavex.app_ui_base.ui.widget;

import androidx.compose.ui.unit.Dp;

public final class ConstractKt {
    /**
     * Values are raw Dp floats. The top and bottom bars are both 50 dp and the sync bar is 28 dp.
     */
    private static final float TOP_BAR_HEIGHT = Dp.constructor_impl(50);

    private static final float BOTTOM_BAR_HEIGHT = Dp.constructor_impl(50);

    private static final float SYNC_BAR_HEIGHT = Dp.constructor_impl(28);

    public static final float getBOTTOM_BAR_HEIGHT() {
        return BOTTOM_BAR_HEIGHT;
    }

    public static final float getSYNC_BAR_HEIGHT() {
        return SYNC_BAR_HEIGHT;
    }

    public static final float getTOP_BAR_HEIGHT() {
        return TOP_BAR_HEIGHT;
    }
}
