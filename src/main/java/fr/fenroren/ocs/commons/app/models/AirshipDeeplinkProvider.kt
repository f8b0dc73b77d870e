/*
 * Keeps at most one intercepted deep link in a companion-level slot shared across the whole
 * process; storing overwrites any earlier value and deleting resets it to null.
 */
package fr.fenroren.ocs.commons.app.models

class AirshipDeeplinkProvider {

    companion object {
        private var interceptedDeepLinkUri: String? = null

        fun storeInterceptedDeepLink(interceptedDeepLink: String?) {
            interceptedDeepLinkUri = interceptedDeepLink
        }

        fun getInterceptedDeepLink(): String? {
            return interceptedDeepLinkUri
        }

        fun deleteInterceptedDeepLink() {
            interceptedDeepLinkUri = null
        }
    }
}
