package utils

/**
 * Keeps util.StringUtil reachable under the utils package name.
 */
typealias StringUtil = util.StringUtil
