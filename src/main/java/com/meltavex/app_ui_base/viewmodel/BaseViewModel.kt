/*
 * Keeps one record per view model class name, holding the route it was created on and the instance
 * hash.
 */
package com.meltavex.app_ui_base.viewmodel

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    init {
        hashCode()
    }

    companion object {
        data class RecordInfo(
            val screen: String,
            val instanceHash: Int
        )

        val record: MutableMap<String, RecordInfo> = LinkedHashMap<String, RecordInfo>()

        fun clear() {
            record.clear()
        }
    }

    override fun onCleared() {
        super.onCleared()
        val info = record[javaClass.name]
        // The hash check keeps a newer instance's entry when an older instance of the same class
        // is cleared.
        if (info != null && info.instanceHash == hashCode()) {
            record.remove(javaClass.name)
        }
    }
}
