/*
 * Turns a service IBinder into an OpenDeviceIdentifierService. An in-process implementation
 * registered under the descriptor string is used as is; otherwise the binder is wrapped in
 * OpenDeviceIdentifierServiceProxy.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder

internal object OpenDeviceInterfaceConverter : Function1<IBinder, OpenDeviceIdentifierService> {
    override fun invoke(binder: IBinder): OpenDeviceIdentifierService {
        return binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                .let {
                    it as? OpenDeviceIdentifierService
                            ?: OpenDeviceIdentifierServiceProxy(binder)
                }
    }
}
