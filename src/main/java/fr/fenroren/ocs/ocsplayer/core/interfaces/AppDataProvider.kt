package fr.fenroren.ocs.ocsplayer.core.interfaces

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent

/**
 * App and user facts the player needs, provided by the host application.
 */
interface AppDataProvider {
    fun provideAppVersionName(): String
    fun provideIsTv(): Boolean
    fun providePreferredAudioLanguage(content: PlayerContent): String
    fun providePreferredTextLanguage(content: PlayerContent): String
    fun provideProfileId(): String
    fun provideProviderId(): String?
    fun provideSettingsYouboraEnabled(): Boolean
}
