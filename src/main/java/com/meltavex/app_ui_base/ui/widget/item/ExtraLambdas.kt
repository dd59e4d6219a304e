package com.meltavex.app_ui_base.ui.widget.item

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.image.ResImage

/**
 * Emits nothing, so the row gets no width here; smallFolderIcon adds 34 dp (24 icon plus 10 gap).
 */
internal val noSmallFolderIcon: @Composable RowScope.() -> Unit = {}

// Small folder icon followed by a gap
internal val smallFolderIcon: @Composable RowScope.() -> Unit = {
    ResImage(Modifier.width(24.dp), R.drawable.ic_folder, ContentScale.FillWidth)
    Spacer(Modifier.width(10.dp))
}

/**
 * Emits nothing; largeFolderIcon adds 46 dp (36 icon plus 10 gap).
 */
internal val noLargeFolderIcon: @Composable RowScope.() -> Unit = {}

// Large folder icon followed by a gap
internal val largeFolderIcon: @Composable RowScope.() -> Unit = {
    ResImage(Modifier.size(36.dp, 30.dp), R.drawable.ic_folder)
    Spacer(Modifier.width(10.dp))
}

/**
 * A top-level value, so every use shares this one empty lambda.
 */
internal val emptyBefore: @Composable RowScope.() -> Unit = {}

internal val emptyAfter: @Composable RowScope.() -> Unit = {}
