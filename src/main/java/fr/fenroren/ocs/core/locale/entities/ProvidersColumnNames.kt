/*
 * Holds the column names that ProviderEntity maps to; apart from the id, these names carry no
 * provider prefix.
 */
package fr.fenroren.ocs.core.locale.entities

object ProvidersColumnNames {
    const val PROVIDER_ID = "provider_id"
    const val PROVIDER_AUTH_URL= "auth_url"
    const val PROVIDER_IMAGE_URL = "image_url"
    const val PROVIDER_BIG_IMAGE_URL = "big_image_url"
    const val PROVIDER_HOME_URL = "home_url"
    const val PROVIDER_NAME = "name"
    const val PROVIDER_URL_ACCOUNT = "url_account"
}
