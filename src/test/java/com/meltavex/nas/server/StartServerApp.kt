package com.meltavex.nas.server

import com.telvevel.cloud.CloudStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): `mvn -q test -Dtest=StartServerApp` runs the app and
 * the cloud stand-in on this machine until the process is stopped. A first start names the space
 * "nas.name" (default "NAS"). The test suite leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartServerApp {
    @Test
    fun run() {
        val nas = NasApp(cloud = CloudStandIn(Integer.getInteger("nas.cloud.port", 8090))).start()
        while (true) {
            nas.run(1000)
            if (nas.shown("给你的私有云取个名字")) {
                nas.type(System.getProperty("nas.name", "NAS"))
                nas.tap("确定")
            }
        }
    }
}
