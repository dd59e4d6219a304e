package com.meltavex.app_ui_base.theme;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.SystemFontFamily;
import androidx.compose.ui.unit.TextUnitKt;

import org.jetbrains.annotations.NotNull;

public final class TypeKt {
    @NotNull
    private static final Typography Typography;

    static {
        SystemFontFamily family = FontFamily.Companion.getDefault();
        FontWeight normal = FontWeight.Companion.getNormal();
        // Body text is 16 sp at normal weight in the platform default family.
        long sp = TextUnitKt.getSp(16);
        // Only the body1 style is customized; the defaults mask keeps the rest.
        TextStyle style = new TextStyle(0L, sp, normal, null, null, family, null, 0L, null, null, null, 0L, null, null,
                null, null, 0L, null, 262105, null);
        // Built once at class load, so getTypography always returns this same instance.
        Typography = new Typography(null, null, null, null, null, null, null, null, null, style, null, null, null, null,
                15871, null);
    }

    @NotNull
    public static final Typography getTypography() {
        return Typography;
    }
}
