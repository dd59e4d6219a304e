// Stand-in for the JNI bridge to the Node.js runtime built into the app on a phone (libnode.so is
// not served): it hands on to this machine's `node`, runs it with the given arguments (its output
// going to System.out) and returns its exit code. The cloud address setting, the system property
// "nas.cloud.url", goes to node as the environment variable NAS_CLOUD_URL. The node process ends
// with the app's process at the latest.
package com.telvevel.nodejs

import kotlin.concurrent.thread

object NativeLib {
    @JvmStatic
    fun startNodeWithArguments(arguments: Array<String>): Int {
        val builder = ProcessBuilder(*arguments).redirectErrorStream(true)
        System.getProperty("nas.cloud.url")?.let { builder.environment()["NAS_CLOUD_URL"] = it }
        val process = builder.start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        thread { process.inputStream.copyTo(System.out) } // node's output, as the runtime hands it to the log
        return process.waitFor()
    }
}
