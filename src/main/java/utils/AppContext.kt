package utils

/** The same holder under the name that the view models use. */
typealias AppContext = util.AppContextHolder
