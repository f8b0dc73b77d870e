/*
 * Builds the Retrofit service once and keeps it, using the provider's base URL, an OkHttp client
 * with 30-second connect and read timeouts, and an optional cache. Gson parses JSON bodies into
 * the dto classes.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object OcsApi {
    private var apiService: ApiService? = null

    fun getApiService(ocsAppProvider: OcsAppProvider): ApiService {
        // After the first build, the provider passed in is ignored until release clears the cached
        // service.
        return apiService ?: createApiService(ocsAppProvider).also {
            apiService = it
        }
    }

    private fun createApiService(ocsAppProvider: OcsAppProvider): ApiService {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ocsAppProvider.provideApiServiceBaseUrl())
            .client(getHttpClient(ocsAppProvider))
            .build()
            .create(ApiService::class.java)
    }

    private fun getHttpClient(ocsAppProvider: OcsAppProvider): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // A cache is attached only when the provider returns one.
        ocsAppProvider.provideOkHttpCache()?.let {
            builder.cache(it)
        }
        return builder.build()
    }

    /**
     * The next getApiService call then builds a fresh service from the provider it is given.
     */
    fun release() {
        apiService = null
    }
}
