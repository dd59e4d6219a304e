/*
 * Prepares, for each created activity, one launcher per registered contract type so coroutines can
 * later launch them. The init block seeds six types by key, and registerContractType adds or
 * replaces one; these must be in place before an activity is created, since callback instantiates
 * every class inside onActivityCreated and registers it under its key. callback only acts once
 * registered with the Application, and onActivityDestroyed drops the activity's holders.
 */
package com.telvevel.base.util.result

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.telvevel.base.util.capture.CropImageContract

object ActivityResultContractHelper {

    /**
     * 记录Activity中所有的Contract
     */
    internal val activityWithContract = mutableMapOf<Activity, MutableList<LauncherHolder<*, *>>>()

    /**
     * 记录预置ContractType
     * */
    private val contractCreators = mutableMapOf<String, Class<out ActivityResultContract<*, *>>>()

    init {
        registerContractType("START_ACTIVITY_FOR_RESULT", ActivityResultContracts.StartActivityForResult::class.java)
        registerContractType("PERMISSION", ActivityResultContracts.RequestMultiplePermissions::class.java)
        registerContractType("INTENT_SENDER", ActivityResultContracts.StartIntentSenderForResult::class.java)
        registerContractType("OPEN_DOCUMENT", ActivityResultContracts.OpenDocument::class.java)
        registerContractType("TAKE_PICTURE", ActivityResultContracts.TakePicture::class.java)
        registerContractType("CROP_PICTURE", CropImageContract::class.java)
    }

    fun registerContractType(
        key: String,
        clazz: Class<out ActivityResultContract<*, *>>
    ) {
        // A repeated key replaces the earlier class.
        contractCreators[key] = clazz
    }

    val callback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // AppCompatActivity and FragmentActivity are ComponentActivity subclasses; any other
            // activity gets no entry, so startForResult there fails.
            val registry = when (activity) {
                is AppCompatActivity -> activity.activityResultRegistry
                is ComponentActivity -> activity.activityResultRegistry
                is FragmentActivity -> activity.activityResultRegistry
                else -> null
            }
            registry?.let {
                activityWithContract[activity] = contractCreators.map {
                    // getConstructor needs a public no-argument constructor, otherwise this throws
                    // during activity creation.
                    LauncherHolder(
                        it.key,
                        it.value.getConstructor().newInstance(),
                        registry
                    )
                }.toMutableList()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Releases the destroyed activity and its holders, which the map would otherwise keep
            // reachable.
            activityWithContract.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }
}
