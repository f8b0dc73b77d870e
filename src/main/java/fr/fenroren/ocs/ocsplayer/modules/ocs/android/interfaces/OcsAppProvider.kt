/*
 * Settings the host supplies to the player module on demand: context, API base URL, HTTP cache,
 * credentials, user id, download quality and the live inactivity limit in seconds.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces

import android.content.Context
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import okhttp3.Cache

interface OcsAppProvider {

    fun provideActivityContext(): Context

    fun provideApiServiceBaseUrl(): String
    
    fun provideOkHttpCache(): Cache?

    fun provideBearerToken(): String?

    fun provideDeviceRomIdSuffix(): String?

    fun provideLiveMaxInactivitySeconds() : Int

    fun provideUserId(): String?

    fun provideDownloadQuality(): DownloadQuality
}
