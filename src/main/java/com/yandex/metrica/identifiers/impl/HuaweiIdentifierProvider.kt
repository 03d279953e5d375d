/*
 * Fetches a device identifier and its tracking-limit flag through a bound service, and wraps them
 * in an IdentifierResult tagged with PROVIDER_NAME. fetchIdentifiers binds through the connection
 * controller and reads id and isLimited from the returned service. Every failure is turned into an
 * IDENTIFIER_PROVIDER_UNAVAILABLE result rather than thrown, and the connection is unbound
 * afterwards on every path.
 */
package com.yandex.metrica.identifiers.impl

import android.content.Context

internal class HuaweiIdentifierProvider(
        private val connectionController: HmsConnectionController<OpenDeviceIdentifierService>
) : IdentifierProvider {

    @Suppress("UNUSED")
    constructor() : this(
            HmsConnectionController(
                    HmsConnectionFactory.create(),
                    OpenDeviceInterfaceConverter,
                    PROVIDER_NAME)
    )

    override fun fetchIdentifiers(context: Context): IdentifierResult {
        return try {
            val service = connectionController.bind(context)
            val id = service.id()
            val isLimited = service.isLimited
            IdentifierResult(
                    status = ResultStatus.OK,
                    infoSafely = IdentifierInfo(
                            provider = PROVIDER_NAME,
                            id = id,
                            isIdTrackingLimited = isLimited
                    )
            )
        } catch (exc: IdentifierBindingException) {
            // This catch must stay above the Throwable one. Otherwise binding failures would lose
            // their own message, which falls back to a generic text naming the provider when it is
            // null.
            return IdentifierResult(
                    status = ResultStatus.IDENTIFIER_PROVIDER_UNAVAILABLE,
                    infoSafely = null,
                    errorExplanation = exc.message ?: "unknown exception during binding $PROVIDER_NAME services"
            )
        } catch (exc: Throwable) {
            // Any other error, including one thrown by id() or isLimited after a successful bind,
            // ends here with the exception's message embedded.
            return IdentifierResult(
                    status = ResultStatus.IDENTIFIER_PROVIDER_UNAVAILABLE,
                    infoSafely = null,
                    errorExplanation = "exception while fetching hoaid: ${exc.message}"
            )
        } finally {
            // This runs after any of the three returns, so a failed bind or read still releases
            // the connection. runCatching keeps an unbind error from replacing the result already
            // chosen.
            runCatching { connectionController.unbind(context) }
        }
    }

    companion object {
        private const val PROVIDER_NAME = "huawei"
    }
}
