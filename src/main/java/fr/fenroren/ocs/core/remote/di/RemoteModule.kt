/*
 * Registers networking in Koin: two factories build Retrofit services whose base URL follows the
 * environment stored in shared preferences, and one disk cache in the app cache directory backs
 * both OkHttp clients. The plain service parses JSON with a Gson holding a date format and DTO
 * deserializers that log through the injected Logger. The secured service uses default Gson and a
 * client that stamps every request with Basic credentials. Being factories, each injection
 * rebuilds Retrofit and OkHttp, so a changed environment preference applies from the next
 * injection on.
 */
package fr.fenroren.ocs.core.remote.di

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.remote.API_BASE_URL_PREPROD
import fr.fenroren.ocs.core.remote.API_BASE_URL_PROD
import fr.fenroren.ocs.core.remote.DATE_FORMAT
import fr.fenroren.ocs.core.remote.dto.contents.ContentPageDto
import fr.fenroren.ocs.core.remote.dto.contents.additionalContents.AdditionalContentSetDto
import fr.fenroren.ocs.core.remote.dto.deserializer.AdditionalContentSetDtoDeserializer
import fr.fenroren.ocs.core.remote.dto.deserializer.ContentPageDtoDeserializer
import fr.fenroren.ocs.core.remote.dto.deserializer.MessageDtoDeserializer
import fr.fenroren.ocs.core.remote.dto.serializer.DateSerializer
import fr.fenroren.ocs.core.remote.dto.serializer.MessageListDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.remote.server.ApiServicesSecured

import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import org.koin.core.module.Module
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Built once when the file's top-level properties initialise; createRemoteModule returns a new,
 * separate module on each call.
 */
val remoteModule = createRemoteModule()

fun createRemoteModule(): Module = module {
    factory {
        val sharedPrefsHelper = get<SharedPrefsHelper>()
        val cache = get<Cache>()
        val logger = get<Logger>()
        buildApiServices(
                getBaseUrlDependingOnEnvironment(sharedPrefsHelper),
                cache,
                logger
        )
    }

    factory {
        val sharedPrefsHelper = get<SharedPrefsHelper>()
        val cache = get<Cache>()
        buildSecureApiServices(getBaseUrlDependingOnEnvironment(sharedPrefsHelper), cache)
    }

    // A single definition, so both service factories receive the same Cache instance, sized by
    // Constants.CACHE_SIZE.
    single {
        val cacheDir = get<Context>().cacheDir

        Cache(cacheDir, Constants.CACHE_SIZE)
    }
}

internal fun getBaseUrlDependingOnEnvironment(sharedPrefsHelper: SharedPrefsHelper): String {
    // Any stored value other than the preprod one, including a missing or unrecognised
    // environment, falls back to production.
    return if (sharedPrefsHelper.environment == Constants.Environment.ENVIRONMENT_PREPROD.value) {
        API_BASE_URL_PREPROD
    } else {
        API_BASE_URL_PROD
    }
}

internal fun buildApiServices(baseUrl: String, cache: Cache, logger: Logger): ApiServices {
    return Retrofit.Builder()
            .client(buildOkHttpClient(false, cache))
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(provideGson(logger)))
            .build()
            .create(ApiServices::class.java)
}

internal fun buildSecureApiServices(baseUrl: String, cache: Cache): ApiServicesSecured {
    return Retrofit.Builder()
            .client(buildOkHttpClient(true, cache))
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiServicesSecured::class.java)
}

private fun buildOkHttpClient(secured: Boolean, cache: Cache): OkHttpClient {
    val builder = OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(Constants.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(Constants.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)

    // Cache and timeouts apply to both clients; only the secured one adds the authorization
    // interceptor.
    if (secured) {
        builder.addInterceptor(object : Interceptor {
            // Encoded once per client, then reused for every request passing through this
            // interceptor.
            private val mCredentials = Credentials.basic("<API_USERNAME>", "<API_PASSWORD>")

            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                // header() replaces any Authorization value already on the request instead of
                // adding a second one.
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", mCredentials).build())
            }
        })
    }
    return builder.build()
}

private fun provideGson(logger: Logger): Gson {
    return GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .registerTypeAdapter(Date::class.java, DateSerializer())
            .registerTypeAdapter(ContentPageDto::class.java, ContentPageDtoDeserializer(logger))
            .registerTypeAdapter(
                    AdditionalContentSetDto::class.java,
                    AdditionalContentSetDtoDeserializer(logger)
            )
            .registerTypeAdapter(MessageListDto::class.java, MessageDtoDeserializer(logger))
            .setLenient()
            .create()
}
