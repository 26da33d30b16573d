/*
 * When a navigator is disposed, passes its key to ScreenModelStore.onDisposeNavigator, which pairs
 * with the registration in rememberNavigatorScreenModel.
 */
package cafe.adriel.voyager.navigator.screenModel

import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.core.model.ScreenModelStore
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.lifecycle.NavigatorDisposable

@InternalVoyagerApi
public object NavigatorScreenModelDisposer : NavigatorDisposable {

    override fun onDispose(navigator: Navigator) {
        ScreenModelStore.onDisposeNavigator(navigator.key)
    }
}
