/*
 * Reports whether Wi-Fi or mobile data currently provides internet access and tells registered
 * listeners when connectivity changes. Each property query reads the platform state afresh: on
 * Android 7.0 (API 24) and above it scans every network's capabilities, below that it reads the
 * active network info. Change notification uses a default-network callback on API 24+ and a
 * CONNECTIVITY_ACTION broadcast receiver (this class itself) below, registered while at least one
 * listener exists. All access to the listener set is synchronized on the set, and notifications
 * run on a snapshot taken under that lock.
 */
package fr.fenroren.ocs.ocsplayer.core.tools

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore

/**
 * Connectivity manager class
 * Help for determine the mode of connectivity
 * In order to support Android >= 24, we have implemented the Network Callbacks
 */
class ConnectivityManager(private val context: Context) : BroadcastReceiver() {
    /**
     * Filled on first use by getNativeConnectivityManager and reused afterwards.
     */
    private var nativeConnectivityManager: android.net.ConnectivityManager? = null
    /**
     * A set, so adding the same listener twice keeps one entry and notifies it once; every access
     * locks on this set.
     */
    private val listeners = mutableSetOf<ConnectivityListener>()
    /**
     * Stays null below API 24, where the broadcast receiver is used instead.
     */
    private var networkCallback: android.net.ConnectivityManager.NetworkCallback? = null

    /**
     * True when either transport qualifies; both getters run and log even if the first is already
     * true, because or is not short-circuiting.
     */
    val isConnected: Boolean
        get() = isWifiConnected or isMobileDataConnected

    private val isWifiConnected: Boolean
        @Suppress("DEPRECATION")
        @SuppressLint("MissingPermission")
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = getNativeConnectivityManager(context)
            var isWifiConnected = false
            for (network in connectivityManager.allNetworks) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isWifiConnected = true
                    break
                }
            }
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: isWifiConnected with Android >= 24 = $isWifiConnected")
            isWifiConnected
        } else {
            // Below API 24 only the active network counts: with no active network the result stays
            // false, and a connected active network of another type also gives false.
            val activeNetwork = getNativeConnectivityManager(context).activeNetworkInfo
            var isWifiConnected = false
            activeNetwork?.let {
                isWifiConnected = activeNetwork.isConnected && activeNetwork.type == android.net.ConnectivityManager.TYPE_WIFI
                Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: isWifiConnected with Android < 24 = $isWifiConnected")
            }
            isWifiConnected
        }

    val isMobileDataConnected: Boolean
        @Suppress("DEPRECATION")
        @SuppressLint("MissingPermission")
        get() = if (!isSimCardPresent) {
            false
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = getNativeConnectivityManager(context)
            var isMobileDataConnected = false
            for (network in connectivityManager.allNetworks) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isMobileDataConnected = true
                    break
                }
            }
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: isMobileDataConnected with Android >= 24 = $isMobileDataConnected")
            isMobileDataConnected
        } else {
            // A null active network compares as null against the constant and so gives false.
            val isMobileDataConnected = getNativeConnectivityManager(context).activeNetworkInfo?.type == android.net.ConnectivityManager.TYPE_MOBILE
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: isMobileDataConnected with Android < 24 = $isMobileDataConnected")
            isMobileDataConnected
        }

    /**
     * Looks the service up on the first call and caches it, so the context argument only matters
     * then.
     */
    private fun getNativeConnectivityManager(context: Context): android.net.ConnectivityManager {
        return nativeConnectivityManager ?: (context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as android.net.ConnectivityManager).apply {
            nativeConnectivityManager = this
        }
    }

    /**
     * Read from TelephonyManager on every access; any state other than absent or unknown, such as
     * a locked SIM, counts as present.
     */
    val isSimCardPresent: Boolean
        get() {
            val simState = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState
            val isSimCardPresent = !(simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN)
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: isSimCardPresent = $isSimCardPresent")
            return isSimCardPresent
        }

    /**
     * The network callback is attached with the first listener and removed with the last one, so
     * it is registered once however many listeners there are.
     */
    fun addListener(connectivityListener: ConnectivityListener) {
        synchronized(listeners) {
            // Attaching before the add, inside the lock, means two concurrent first adds cannot
            // both see an empty set and register twice.
            if (listeners.isEmpty()) attachNetworkCallback()
            listeners.add(connectivityListener)
        }
    }

    fun removeListener(connectivityListener: ConnectivityListener) {
        synchronized(listeners) {
            // Detaches only when a listener was actually removed and none remain, so removing an
            // unknown listener from an empty set never unregisters a second time.
            if (listeners.remove(connectivityListener) && listeners.isEmpty()) removeNetworkCallback()
        }
    }

    /**
     * The callback is created once so the very same instance is later passed to both register and
     * unregister.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = object : android.net.ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Listeners are copied under the lock and called outside it, so a listener may
                    // add or remove itself during the callback without breaking the iteration or
                    // holding the lock.
                    synchronized(listeners) { listeners.toList() }.forEach {
                        it.onConnectivityChanged()
                    }
                }

                // Losing a network triggers the same payload-free notification as gaining one.
                override fun onLost(network: Network) {
                    synchronized(listeners) { listeners.toList() }.forEach {
                        it.onConnectivityChanged()
                    }
                }
            }
        }
    }

    /**
     * Registration must stay balanced with removeNetworkCallback; addListener and removeListener
     * keep it to one registration per period with listeners.
     */
    fun attachNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: attachNetworkCallback with Android >= 24")
            if (networkCallback != null) {
                getNativeConnectivityManager(context).registerDefaultNetworkCallback(networkCallback!!)
            }
        } else {
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: attachNetworkCallback with Android < 24")
            // Registers this object as the receiver, so onReceive below delivers the broadcasts.
            context.registerReceiver(this, IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun removeNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: removeNetworkCallback with Android >= 24")
            if (networkCallback != null) {
                getNativeConnectivityManager(context).unregisterNetworkCallback(networkCallback!!)
            }
        } else {
            Logger.d(ConstantsCore.LOG_TAG, "ConnectivityManager :: removeNetworkCallback with Android < 24")
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // this relies on the matching attach having run.
            context.unregisterReceiver(this)
        }
    }

    /**
     * The intent is ignored; listeners re-query the properties above to learn the new state.
     */
    override fun onReceive(context: Context, intent: Intent) {
        synchronized(listeners) { listeners.toList() }.forEach {
            it.onConnectivityChanged()
        }
    }

    /**
     * Carries no data, so implementations read isConnected or the transport getters when called.
     */
    interface ConnectivityListener {
        fun onConnectivityChanged()
    }
}
