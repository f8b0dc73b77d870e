/*
 * Drives the sign-in screen: it loads the provider list and support and contact URLs, checks an
 * authentication URI, and publishes results through LiveData fields the screen observes. Each
 * public action starts a coroutine on mainScope and runs the use case in an ioScope async block.
 * It awaits the result back on mainScope before writing any LiveData value. A successful auth
 * check records user attributes in airshipManager, stores the auth result and then fetches the
 * destination to route to. A failed check publishes a message and sends error tracking.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.CheckAuthUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.InterpretAuthErrorUseCase
import fr.fenroren.ocs.core.domain.auth.explicit.StoreAuthResultUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetOcsContactUrlUseCase
import fr.fenroren.ocs.core.domain.baseurl.GetOcsSupportUrlUseCase
import fr.fenroren.ocs.core.domain.deeplinks.DeleteDeeplinkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.domain.providers.FetchProvidersUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.profiles.models.DefaultMessageProvider
import fr.fenroren.ocs.profiles.tools.UriParser
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SignInViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    private val fetchProvidersUseCase: FetchProvidersUseCase,
    private val checkAuthUseCase: CheckAuthUseCase,
    private val storeAuthResultUseCase: StoreAuthResultUseCase,
    private val interpretAuthErrorUseCase: InterpretAuthErrorUseCase,
    private val getMessageUseCase: GetMessageUseCase,
    private val fetchProfilesAndRouteUseCase: FetchProfilesAndRouteUseCase,
    private val getOcsContactUrlUseCase: GetOcsContactUrlUseCase,
    private val getOcsSupportUrlUseCase: GetOcsSupportUrlUseCase,
    private val uriParser: UriParser,
    private val deleteDeeplinkUseCase: DeleteDeeplinkUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    private val airshipManager: AirshipManager,
    private val ocsErrorFactory: OcsErrorFactory
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * Fully qualified class name, used as the tag for the failure log in checkAuthUri.
     */
    private val LOG_TAG: String = SignInViewModel::class.java.name

    /**
     * Each private MutableLiveData is written only from mainScope coroutines, and its public
     * counterpart refers to the same object.
     */
    private val _providersLiveData = MutableLiveData<List<Provider>>()
    val providersLiveData: MutableLiveData<List<Provider>> = _providersLiveData

    private val _signInDestinationLiveData = MutableLiveData<Destination>()
    val signInDestinationLiveData: MutableLiveData<Destination> = _signInDestinationLiveData

    private val _errorMessageLiveData = MutableLiveData<String>()
    val errorMessageLiveData: MutableLiveData<String> = _errorMessageLiveData

    private val _ocsSupportUrlLiveData = MutableLiveData<String>()
    val ocsSupportUrlLiveData: MutableLiveData<String> = _ocsSupportUrlLiveData

    private val _ocsContactUrlLiveData = MutableLiveData<String>()
    val ocsContactUrlLiveData: MutableLiveData<String> = _ocsContactUrlLiveData

    /**
     * Attempt counter kept for callers: nothing in this class changes it except
     * setNbSignInAttempt.
     */
    private var nbSignInAttempt: Int = 0

    fun getNbSignInAttempt(): Int {
        return nbSignInAttempt
    }

    fun setNbSignInAttempt(nbSignInAttempt: Int) {
        this.nbSignInAttempt = nbSignInAttempt
    }

    /**
     * Starts two independent coroutines, so the support and contact URLs may arrive in either
     * order.
     */
    fun initLiveDatas() {
        initOcsSupportUrlLiveData()
        initOcsContactUrlLiveData()
    }

    private fun initOcsSupportUrlLiveData() {
        mainScope.launch {
            // The use case runs on ioScope, while the assignment to value happens in the mainScope
            // coroutine after await returns.
            _ocsSupportUrlLiveData.value = ioScope.async { getOcsSupportUrlUseCase.execute() }.await()
        }
    }

    private fun initOcsContactUrlLiveData() {
        mainScope.launch {
            _ocsContactUrlLiveData.value = ioScope.async { getOcsContactUrlUseCase.execute() }.await()
        }
    }

    /**
     * On Output.Error the provider list is left as it was, and only the caller-supplied default
     * error message is published.
     */
    fun getProvidersLiveData(defaultMessageProvider: DefaultMessageProvider) {
        mainScope.launch {
            val fetchProvidersOutput = ioScope.async {
                // The same fixed string is passed to fetchProfilesAndRouteUseCase in checkAuthUri.
                fetchProvidersUseCase.execute(platforms, "2.4.6")
            }.await()
            when (fetchProvidersOutput) {
                is Output.Success -> _providersLiveData.value = fetchProvidersOutput.result
                is Output.Error -> _errorMessageLiveData.value = defaultMessageProvider.errorDefaultMessage
            }
        }
    }

    fun checkAuthUri(uri: String, defaultErrorTitle: String, defaultErrorMessage: String) {
        mainScope.launch {
            val checkAuthResultOutput = ioScope.async {
                // The URI is parsed inside the io block, so the parsing stays off the main scope.
                val transformedUri = uriParser.parseUri(uri)
                checkAuthUseCase.execute(transformedUri)
            }.await()
            when (checkAuthResultOutput) {
                is Output.Success -> {
                    // The client id and provider id attributes are set before the named user, all
                    // from the successful check result.
                    airshipManager.setAttribute(
                        AirshipManager.AttributeKeys.DEVICE_INFO_CLIENT_ID,
                        checkAuthResultOutput.result.userId
                    )
                    airshipManager.setAttribute(
                        AirshipManager.AttributeKeys.DEVICE_INFO_PROVIDER,
                        checkAuthResultOutput.result.providerId
                    )
                    airshipManager.setNamedUser(checkAuthResultOutput.result.userId)
                    val fetchDestinationOutput = ioScope.async {
                        // The auth result is stored before the profile fetch in the same
                        // sequential block, so fetchProfilesAndRouteUseCase runs after the store
                        // has finished.
                        storeAuthResultUseCase.execute(checkAuthResultOutput.result)
                        fetchProfilesAndRouteUseCase.execute(
                            platforms,
                            "2.4.6",
                            trackingManager
                        )
                    }.await()
                    // Whatever destination the routing use case returns is published as is, and
                    // the screen navigates by observing it.
                    _signInDestinationLiveData.value = fetchDestinationOutput
                }
                is Output.Error -> {
                    val errorMessageOutput = ioScope.async {
                        // The error is turned into a message key first, and getMessageUseCase
                        // falls back to the caller's default title and message.
                        val key = interpretAuthErrorUseCase.execute(checkAuthResultOutput)
                        getMessageUseCase.execute(key, defaultErrorTitle, defaultErrorMessage)
                    }.await()
                    logger.e(
                        LOG_TAG,
                        "Auth failed :: error code = ${checkAuthResultOutput.errorCode} :: " +
                            "message = $errorMessageOutput"
                    )
                    // Only the message body reaches the screen, although the whole message object
                    // is logged above.
                    _errorMessageLiveData.value = errorMessageOutput.body
                    // The error is built from the same check output, with origin API_AUTH and
                    // empty strings for the last two arguments.
                    val ocsError = ocsErrorFactory.getOcsError(
                        platforms,
                        OcsErrorFactory.ErrorOrigin.API_AUTH,
                        checkAuthResultOutput.errorCode,
                        checkAuthResultOutput.errorResponse,
                        checkAuthResultOutput.exception,
                        "",
                        ""
                    )
                    // Error tracking is sent only after the message has been published.
                    sendErrorTracking(ocsError, "undefined")
                }
            }
        }
    }

    fun deleteDeeplink() {
        // Fire-and-forget: no result is observed and no LiveData changes.
        ioScope.launch {
            deleteDeeplinkUseCase.execute()
        }
    }

    fun trackSignInScreenView() {
        // The bundle carries just the page name CONNEXION under the PAGE key.
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.PAGE.value,
            TrackingConstants.PageName.CONNEXION.value
        )
        sendScreenTracking(trackingBundle)
    }
}
