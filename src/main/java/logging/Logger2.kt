package logging

import timber.log.Timber

/**
 * The project's logger, backed by Timber. The code reaches it under several names
 * (logging.Logger, logger.Logger, logger.Logger2, log.Logger2): they are aliases of this object.
 */
object Logger2 {

    /** A tagged logger; every call goes to the trees planted in Timber. */
    class Tagged(private val tag: String) {
        fun log(message: String) = Timber.tag(tag).d(message)
        fun info(message: String) = Timber.tag(tag).i(message)
        fun i(message: String) = Timber.tag(tag).i(message)
        fun error(e: Throwable?, message: String) = Timber.tag(tag).e(e, message)
        fun error(message: String) = Timber.tag(tag).e(message)
    }

    /** The tree that BaseLauncher plants once per process. */
    class SimpleTree : Timber.DebugTree()

    /** Timber's own forest, which may not be planted into itself. */
    val root: Timber.Tree = Timber.asTree()

    val trees = ArrayList<Timber.Tree>()

    /** Setting the array plants exactly these trees in Timber. */
    var treeArray: Array<Timber.Tree> = emptyArray()
        set(value) {
            field = value
            Timber.uprootAll()
            Timber.plant(*value)
        }

    val tree = Tagged("APP")

    fun tag(tag: String) = Tagged(tag)
    fun tagged(tag: String) = Tagged(tag)
    fun withTag(tag: String) = Tagged(tag)
    fun forTag(tag: String) = Tagged(tag)
    fun getLogger(tag: String) = Tagged(tag)
    fun logger(tag: String) = Tagged(tag)
    fun of(tag: String) = Tagged(tag)
    fun get(tag: String) = Tagged(tag)
    fun log(message: String) = tree.log(message)
}
