/*
 * Keeps a list of dialogs sorted by order, built from the loading dialog plus one reflected
 * instance of each registered class.
 */
package com.telvevel.base.ui.dialog

class ComposeDialogs {
    val allDialogs = arrayListOf<CoreDialog<*>>(
        LoadingDialog()  //内建弹窗
    ).apply {
        addAll(
            clz.mapNotNull {
                try {
                    // Calls the first constructor reflection lists with no arguments; a class
                    // whose constructor needs arguments or throws is skipped.
                    it.constructors.getOrNull(0)?.newInstance() as? CoreDialog<*>
                } catch (_: Exception) {
                    null
                }
            }
        )
        if (size > 1) {
            sortBy { it.order }
        }
    }

    fun append(other: List<CoreDialog<*>>) {
        allDialogs.addAll(other)
        if (allDialogs.size > 1) {
            allDialogs.sortBy { it.order }
        }
    }

    inline fun <reified T> getDialog(): T? {
        return allDialogs.firstOrNull { it is T } as? T
    }

    companion object {
        /**
         * Shared across instances and read only at construction, so classes must be registered
         * before a ComposeDialogs is created.
         */
        private val clz = mutableListOf<Class<*>>()

        fun <T : CoreDialog<*>> registerDialog(dialog: Class<T>) {
            clz += dialog
        }
    }
}
