/*
 * Maps provider DTOs to database entities and entities to models. Every missing DTO text field
 * (id, URLs, name) becomes an empty string, so entities and the models built from them hold no
 * null text. The entity's providerId becomes the model's id, and the other fields are copied by
 * name.
 */
package fr.fenroren.ocs.core.repositories.converters

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.ProviderEntity
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.remote.dto.ProviderDto

class ProviderConverter(
    private val logger: Logger
) {

    fun convertDtoToEntity(providerDto:ProviderDto) : ProviderEntity{
         return ProviderEntity(
            providerId = providerDto.id ?: "",
            authUrl = providerDto.authUrl ?: "",
            imageUrl = providerDto.imageUrl ?: "",
            bigImageUrl = providerDto.bigImageUrl ?: "",
            homeUrl = providerDto.homeUrl ?: "",
            name = providerDto.name ?: "",
            urlAccount = providerDto.urlAccount ?: ""
        )
    }

    fun convertEntityToModel(providerEntity: ProviderEntity) = Provider(
        id = providerEntity.providerId,
        authUrl = providerEntity.authUrl,
        imageUrl = providerEntity.imageUrl,
        bigImageUrl = providerEntity.bigImageUrl,
        homeUrl = providerEntity.homeUrl,
        name = providerEntity.name,
        urlAccount = providerEntity.urlAccount
    )
}
