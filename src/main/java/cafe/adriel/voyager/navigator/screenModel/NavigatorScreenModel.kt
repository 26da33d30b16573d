/*
 * Provides a screen model tied to a navigator, not to one screen. On first composition for a
 * navigator it registers NavigatorScreenModelDisposer with that navigator's lifecycle store. It
 * then fetches or creates the model in the shared ScreenModelStore under a key built from the
 * navigator key, the model class and the tag.
 */
package cafe.adriel.voyager.navigator.screenModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cafe.adriel.voyager.core.annotation.ExperimentalVoyagerApi
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.ScreenModelStore
import cafe.adriel.voyager.core.platform.multiplatformName
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.lifecycle.NavigatorLifecycleStore

import kotlin.reflect.typeOf

@ExperimentalVoyagerApi
@Composable
public inline fun <reified T : ScreenModel> Navigator.rememberNavigatorScreenModel(
    tag: String? = null,
    noinline factory: () -> T,
): T {
    // Registers the screen model disposer once per navigator
    remember(this) {
        NavigatorLifecycleStore.get(
            this,
            typeOf<NavigatorScreenModelDisposer>(),
        ) { NavigatorScreenModelDisposer }
    }

    // For example, a navigator keyed "nav", model class Foo and no tag give "nav:Foo:default".
    val key = "${this.key}:${T::class.multiplatformName}:${tag ?: "default"}"
    return remember(key) {
        ScreenModelStore.lastScreenModelKey.value = key
        // getOrPut calls factory only when the key is absent, so later calls with the same key
        // reuse the stored model.
        ScreenModelStore.screenModels.getOrPut(key, factory) as T
    }
}
