package fr.fenroren.ocs.player.cast.domain

import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData

/**
 * Builds the custom data a receiver gets with a cast content: the Play API URLs of that content,
 * the receiver device, the user and profile, the preferred languages and the rest of the queue.
 */
class BuildCastCustomDataUseCase(
    private val userRepository: UserRepository,
    private val getAudioLanguageUseCase: GetAudioLanguageUseCase,
    private val getTextLanguageUseCase: GetTextLanguageUseCase,
) {
    suspend operator fun invoke(
        ocsCastQueue: List<OcsCastContent>,
        videoCastContent: OcsCastContent,
        customDeviceId: String,
        romId: String,
        deviceModel: String,
        deviceVersion: String,
    ): Output<OcsCastCustomData> {
        val userId = userRepository.getLocaleUserId() ?: ""
        val audioLanguage = getAudioLanguageUseCase.execute()
        return Output.Success(
            OcsCastCustomData(
                licenseUrl = videoCastContent.apiPlayLicenseUrl,
                contentUrl = videoCastContent.apiPlayUrl,
                apiPlayResponseTimeSeconds = (videoCastContent.apiPlayResponseTimeMillis / 1000).toString(),
                deviceA = customDeviceId,
                romId = romId,
                receiverModel = deviceModel,
                receiverVersion = deviceVersion,
                userId = userId,
                userI = userId,
                profileId = userRepository.getLocaleSelectedProfileId(),
                distributor = userRepository.getLocaleProviderId() ?: "",
                preferredAudioLang = audioLanguage,
                preferredTextLang = getTextLanguageUseCase.execute(),
                preferredLanguage = audioLanguage,
                cid = videoCastContent.cid,
                whatsOnId = videoCastContent.whatsOnId,
                title = videoCastContent.title,
                subtitle = videoCastContent.subTitle,
                images = videoCastContent.images,
                isLive = videoCastContent.isLive,
                ocsContentSeriesId = "",
                titleYoubora = videoCastContent.titleYoubora,
                isTrailer = videoCastContent.isTrailer,
                playPosition = videoCastContent.playPosition,
                // the first content carries the rest of the queue
                queue = ocsCastQueue.drop(1),
            ).apply { setDuration(videoCastContent.durationMillis) }
        )
    }
}
