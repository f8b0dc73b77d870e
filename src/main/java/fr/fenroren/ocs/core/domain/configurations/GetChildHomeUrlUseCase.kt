package fr.fenroren.ocs.core.domain.configurations

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.models.configuration.ApiLinkKeys
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository

/**
 * Use case to get the URL of the child home contents list, from the stored configuration
 */
class GetChildHomeUrlUseCase(
    private val configurationRepository: ConfigurationRepository
) {

    suspend fun execute(): Output<String> {
        val url = configurationRepository.getLocaleApiLinks().getLink(ApiLinkKeys.CHILDREN.key)?.url
        return if (url.isNullOrEmpty()) {
            Output.Error(Constants.HTTP_ERROR_CODE_ENTITY_NULL, "No ApiLink with key=${ApiLinkKeys.CHILDREN.key}", NullPointerException())
        } else {
            Output.Success(url)
        }
    }
}
