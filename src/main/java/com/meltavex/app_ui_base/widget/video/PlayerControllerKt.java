package com.meltavex.app_ui_base.widget.video;

import org.jetbrains.annotations.NotNull;

public final class PlayerControllerKt {
    /**
     * Private, so only code in this file can use this tag.
     */
    @NotNull
    private static final String TAG = "VIDEO_PLAYER";
}
