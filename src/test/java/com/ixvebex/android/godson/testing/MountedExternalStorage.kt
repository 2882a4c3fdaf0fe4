package com.ixvebex.android.godson.testing

import android.os.Environment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Files

/**
 * The device's shared storage is mounted when the app starts, as on a phone (Robolectric's default
 * is "removed", for which the app's cache paths, from PathUtils.getExternalAppCachePath, become
 * "/snaphoto/..." at the file system's root), in one folder for the JVM as on a phone (the core
 * keeps its cache path in a static). Robolectric runs this before it creates each test's
 * application (META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
class MountedExternalStorage : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageDirectory(folder)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    private companion object {
        val folder by lazy {
            Files.createTempDirectory("godson-external-storage").also {
                Runtime.getRuntime().addShutdownHook(Thread { it.toFile().deleteRecursively() })
            }
        }
    }
}
