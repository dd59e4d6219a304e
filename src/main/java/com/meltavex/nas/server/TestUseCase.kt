package com.meltavex.nas.server

import javax.inject.Inject

/**
 * Injected into MainViewModel, which never calls it; it has no members.
 */
class TestUseCase @Inject constructor()
