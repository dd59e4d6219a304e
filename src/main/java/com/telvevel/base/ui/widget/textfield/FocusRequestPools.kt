/*
 * Hands out focus holders in a fixed order during each pass, links each holder to its neighbours,
 * and tracks which one is focused. start() rewinds a shared list iterator, getOrCreateNext()
 * reuses the holder at the cursor or appends one, and end() removes the holders left past the
 * cursor. clear() and autoFocus() release or request focus and call KeyboardHelper.
 */
package com.telvevel.base.ui.widget.textfield

import com.telvevel.base.util.KeyboardHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

class FocusRequestPools {

    private val focusRequest: MutableList<FocusRequestHolder> =
        mutableListOf()
    /**
     * Cursor of the current pass; null until start() or getOrCreateNext() first runs.
     */
    private var iterator: MutableListIterator<FocusRequestHolder>? = null
    private var markAutoFocusHolder: FocusRequestHolder? = null

    /**
     * Stays -1 until a focused holder is reported through setFocused.
     */
    private val _focusIndex = MutableStateFlow<Int>(-1)
    val focusIndex: StateFlow<Int> = _focusIndex

    fun getNextAfter(fr: FocusRequestHolder): FocusRequestHolder? {
        val index = focusRequest.indexOf(fr)
        if (index == -1 || index == focusRequest.lastIndex) {
            return null
        }
        return focusRequest[index + 1]
    }

    fun getPreBefore(fr: FocusRequestHolder): FocusRequestHolder? {
        val index = focusRequest.indexOf(fr)
        if (index == -1 || index == 0) {
            return null
        }
        return focusRequest[index - 1]
    }

    val start: FocusRequestHolder
        get() = focusRequest.first()

    val end: FocusRequestHolder
        get() = focusRequest.last()

    // Reuses the next existing holder, or appends a new one past the end of the list
    fun getOrCreateNext(): FocusRequestHolder {
        if (iterator == null) {
            start()
        }
        return iterator?.run {
            if (hasNext()) {
                next()
            } else {
                // Appended at the end, so its index equals the old size: with two holders, the
                // third call in a pass creates index 2.
                val holder = FocusRequestHolder(focusRequest.size)
                add(holder)
                holder
            }
        } ?: throw Exception("do not init iterator")
    }

    internal fun setFocused(holder: FocusRequestHolder) {
        // Holders that do not report focus are ignored, so the index keeps its last value.
        if (!holder.isFocused) {
            return
        }
        _focusIndex.value = holder.index
    }

    fun start() {
        iterator = focusRequest.listIterator()
    }

    // Drops the holders that were not requested during this pass
    fun end() {
        iterator?.apply {
            while (hasNext()) {
                next()
                remove()
            }
        }
    }

    fun clear() {
        markAutoFocusHolder = null
        iterator?.apply {
            while (hasNext()) {
                val holder = next()
                holder.fr.freeFocus()
                holder.focusState = null
            }
        }
        KeyboardHelper.hide()
    }

    fun markAutoFocus(holder: FocusRequestHolder) {
        markAutoFocusHolder = holder
    }

    suspend fun autoFocus() {
        // Returns early without requesting focus if any holder already reports focus.
        val hasFocused = focusRequest.any { it.isFocused }
        if (hasFocused) {
            Timber.tag("FOCUS_REQUEST").d("already has focused")
            return
        }
        Timber.tag("FOCUS_REQUEST").d("start request")
        // Nothing is requested when no holder was marked, but the keyboard call and the 200 ms
        // wait still run.
        markAutoFocusHolder?.fr?.requestFocus()
        KeyboardHelper.show()
        delay(200)
    }

    suspend fun clearAllFocus() {
        clear()
        delay(200)
    }

}
