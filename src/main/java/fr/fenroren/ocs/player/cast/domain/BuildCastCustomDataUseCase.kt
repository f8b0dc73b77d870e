package fr.fenroren.ocs.player.cast.domain

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData

/**
 * Builds the custom data a receiver gets with a cast content: the Play API URLs of that content,
 * the receiver device, the user (its id and its subscription's i) and profile, the preferred
 * languages and the rest of the queue.
 */
class BuildCastCustomDataUseCase(
    private val userRepository: UserRepository,
    private val getAudioLanguageUseCase: GetAudioLanguageUseCase,
    private val getTextLanguageUseCase: GetTextLanguageUseCase,
    private val sharedPrefsHelper: SharedPrefsHelper,
) {
    suspend operator fun invoke(
        ocsCastQueue: List<OcsCastContent>,
        videoCastContent: OcsCastContent,
        customDeviceId: String,
        romId: String,
        deviceModel: String,
        deviceVersion: String,
    ): Output<OcsCastCustomData> {
        return Output.Success(
            OcsCastCustomData(
                licenseUrl = videoCastContent.apiPlayLicenseUrl,
                contentUrl = videoCastContent.apiPlayUrl,
                apiPlayResponseTimeSeconds = (videoCastContent.apiPlayResponseTimeMillis / 1000).toString(),
                deviceA = customDeviceId,
                romId = romId,
                receiverModel = deviceModel,
                receiverVersion = deviceVersion,
                userId = userRepository.getLocaleUserId() ?: "",
                userI = userRepository.getLocaleI() ?: "",
                profileId = userRepository.getLocaleSelectedProfileId(),
                distributor = userRepository.getLocaleProviderId() ?: "",
                preferredAudioLang = getAudioLanguageUseCase.execute(),
                preferredTextLang = getTextLanguageUseCase.execute(),
                // the profile's language ("vf" or "vost"), beside the audio and text track codes
                preferredLanguage = sharedPrefsHelper.favouriteLanguage,
                cid = videoCastContent.cid,
                whatsOnId = videoCastContent.whatsOnId,
                title = videoCastContent.title,
                subtitle = videoCastContent.subTitle,
                images = videoCastContent.images,
                isLive = videoCastContent.isLive,
                // a cast content carries no series id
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
