/*
 * Lays out the setup instructions as a single centred column: two numbered steps, each a bold 16sp
 * heading followed by a 12sp secondary-colour note, then a download icon, the QR code and a bold
 * caption. The grouping comes only from the Spacer heights, which separate one step from the next.
 */
package com.meltavex.nas.server.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondTextColor
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.image.ResImage

@Composable
fun Instructions() {
    // Filling the width lets CenterHorizontally centre each child across the whole available width
    // rather than within a column only as wide as its content.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "① 你的私有云已准备好",
            color = mainTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The 6dp gaps keep each note close to its heading, while the 35dp gaps separate the two
        // steps and the QR section.
        Spacer(Modifier.height(6.dp))
        Text(
            text = "为保障数据传输稳定，请勿退出本App",
            color = secondTextColor,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(35.dp))
        Text(
            text = "② 接下来，用另一部手机下载“闲云”",
            color = mainTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "开始往私有云上传数据，两部手机需联网或连入同一WiFi",
            color = secondTextColor,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(35.dp))
        ResImage(res = R.drawable.ic_download)
        Spacer(Modifier.height(17.dp))
        // The caption below sits 9dp under the QR code.
        QRCode()
        Spacer(Modifier.height(9.dp))
        Text(
            text = "闲云",
            color = mainTextColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
