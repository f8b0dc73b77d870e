/*
 * Builds the account management URL in two stages. First, execute forms the token endpoint URL
 * from the local API links and the user id, and has the provider repository fetch an OTT token.
 * Then buildOttUrl URL-encodes that token and appends it to the account link from the local
 * external links. A missing link at either stage yields an Output.Error with the entity-null code,
 * and a failed token fetch is passed through unchanged.
 */
package fr.fenroren.ocs.core.domain.providers

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.models.OttToken
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.ApiLinkKeys
import fr.fenroren.ocs.core.models.configuration.ExternalLinkKeys
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

/**
 * UseCase that retrieve OTT token and build the account management URL with it.
 */
class GetOttAccountUrlUseCase(
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository,
    private val providerRepository: ProviderRepository,
    private val urlHelper: UrlHelper,
    private val logger: Logger
) {

    suspend fun execute(platforms: Platforms, appVersion: String): Output<String> {

        val configurationData = configurationRepository.getLocaleApiLinks()
        val userId = userRepository.getLocaleUserId()

        // Example: a TOKEN link url of X and user id 42 give X?scope=account&id=42.
        val ottUrl: String? =
            configurationData.getLink(ApiLinkKeys.TOKEN.key)?.run { "$url?scope=account&id=$userId" }

        // When the TOKEN link is absent, this returns before any token is fetched.
        if (ottUrl.isNullOrEmpty()) {
            return Output.Error(
                Constants.HTTP_ERROR_CODE_ENTITY_NULL,
                "No ApiLink with key=${ApiLinkKeys.TOKEN.key}",
                NullPointerException()
            )
        }

        val ottToken =
            providerRepository.fetchOttToken(platforms, appVersion, ottUrl)

        return buildOttUrl(ottToken)
    }

    private suspend fun buildOttUrl(ottTokenOutput: Output<OttToken>): Output<String> {

        return when (ottTokenOutput) {
            is Output.Success -> {
                // The token is URL-encoded because it goes into a query parameter; the account
                // link itself is used without encoding.
                val encodedToken = urlHelper.urlEncode(ottTokenOutput.result.token)

                val configurationData = configurationRepository.getLocaleExternalLinks()

                val accountFormatUrl = configurationData.getLink(ExternalLinkKeys.ACCOUNT.key)

                if (accountFormatUrl != null) {
                    Output.Success("${accountFormatUrl.url}?token=$encodedToken")
                } else {
                    Output.Error(
                        Constants.HTTP_ERROR_CODE_ENTITY_NULL,
                        "No ExternalLink with key=${ExternalLinkKeys.ACCOUNT.key}",
                        NullPointerException()
                    )
                }
            }
            is Output.Error -> {
                // The error from the token fetch is returned as is, keeping its code and message.
                ottTokenOutput
            }
        }
    }
}
