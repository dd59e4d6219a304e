/*
 * Shows a bottom dialog listing caller-supplied action labels as tappable white rounded rows,
 * followed by a separate cancel row. The caller awaits show, which stores the labels in observable
 * state and then suspends on the base dialog's continuation. Each row dismisses the dialog with
 * its own index as the result.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.insets.statusBarsPadding

import com.meltavex.app_ui_base.theme.mainTextColor
import com.telvevel.base.ui.dialog.BaseBottomDialog
import com.telvevel.base.ui.widget.bgClickable
import com.telvevel.base.ui.widget.click

import kotlin.coroutines.suspendCoroutine

import androidx.compose.foundation.layout.BoxScope

class BottomActionDialog : BaseBottomDialog<Int>() {
    /**
     * Held in Compose state so that setting new labels in show recomposes the rows. It starts
     * empty, which renders only the cancel row.
     */
    private val actions = mutableStateOf(arrayOf<String>())

    @Composable
    private fun ActionItem(index: Int) {
        // An index outside the actions (e.g. -1) shows the cancel label
        val action = actions.value.getOrElse(index) {
            "取消"
        }
        Box(
            Modifier
                .fillMaxWidth()
                .height(58.dp)
                .bgClickable(Color.White, RoundedCornerShape(10.dp))
                .click {
                    // Reports the row's position, so with labels ["A", "B"] tapping B gives 1 and
                    // the cancel row gives -1.
                    dismissByResult(index)
                },
            contentAlignment = Alignment.Center
        ) {
            Text(action, color = mainTextColor, fontSize = 16.sp)
        }
    }

    @Composable
    override fun BoxScope.DialogContent() {
        Column(
            Modifier
                .padding(horizontal = 13.dp)
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            actions.value.indices.forEach {
                ActionItem(it)
                Spacer(modifier = Modifier.height(2.dp))
            }
            Spacer(modifier = Modifier.height(10.dp))
            ActionItem(-1)
            Spacer(modifier = Modifier.height(20.dp))

        }

    }

    /**
     * Transparent so that only the rounded white rows draw a background.
     */
    override val contentBgColor: Color get() {
        return Color.Transparent
    }

    suspend fun show(actionLabels: Array<String>): Int? {
        // The labels are set before suspending so the content built for this showing uses them.
        actions.value = actionLabels
        return suspendCoroutine {
            showWithContinuation(it)
        }
    }

}
