package com.telvevel.protocol.model.response

/**
 * The media list's group_type parameter; any other value (the route's default 0) means no grouping.
 */
enum class GroupType(val value: Int) {
    YEAR(1),
    MONTH(2)
}
