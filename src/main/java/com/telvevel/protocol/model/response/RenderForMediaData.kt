/*
 * Pairs grouped remote-file data with a title flag and an optional styled title.
 */
package com.telvevel.protocol.model.response

import androidx.compose.ui.text.AnnotatedString

data class RenderForMediaData(val data: GroupedRemoteFileData,val isTitle: Boolean ,val displayTitle:AnnotatedString?  )
