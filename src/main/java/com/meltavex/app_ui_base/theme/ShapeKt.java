package com.meltavex.app_ui_base.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.Shapes;
import androidx.compose.ui.unit.Dp;

import org.jetbrains.annotations.NotNull;

public final class ShapeKt {
    /**
     * Small and medium corners are 4 dp and large is 10 dp; built once and shared by every caller.
     */
    @NotNull
    private static final Shapes Shapes = new Shapes(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(10)));

    @NotNull
    public static final Shapes getShapes() {
        return Shapes;
    }
}
