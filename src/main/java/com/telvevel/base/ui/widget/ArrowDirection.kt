package com.telvevel.base.ui.widget

/** The side an [Arrow] points to. */
enum class ArrowDirection {
    LEFT, RIGHT, UP, DOWN
}
