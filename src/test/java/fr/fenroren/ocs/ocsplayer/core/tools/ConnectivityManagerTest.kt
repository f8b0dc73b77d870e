/*
 * Tests the module's own ConnectivityManager against Robolectric's shadow of the platform
 * connectivity service. Each test starts with no networks. It then adds networks that carry a
 * transport and the internet capability, and sets the SIM state through the telephony shadow.
 * isConnected and isMobileDataConnected are read from a fresh instance each time. The listener
 * test fires the callbacks that the wrapper registered on the platform manager.
 */
package fr.fenroren.ocs.ocsplayer.core.tools

import android.content.Context
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ConnectivityManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Written in full because the class under test has the same simple name.
     */
    private val nativeManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager

    @Before
    fun noNetwork() {
        // Runs before each test, so networks from Robolectric's default setup or from an earlier
        // test do not count.
        shadowOf(nativeManager).clearAllNetworks()
    }

    private fun addNetwork(id: Int, transport: Int) {
        val network = ShadowNetwork.newInstance(id)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Registered with no NetworkInfo, so only its capabilities describe it.
        shadowOf(nativeManager).addNetwork(network, null)
        shadowOf(nativeManager).setNetworkCapabilities(network, capabilities)
    }

    private fun simState(state: Int) {
        shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimState(state)
    }

    /**
     * A new instance per call, so every read reflects the shadow's current networks and SIM state.
     */
    private fun states(): List<Boolean> = ConnectivityManager(context).run {
        listOf(isConnected, isMobileDataConnected)
    }

    @Test
    fun wifiIsConnectedWithoutMobileData() {
        addNetwork(1, NetworkCapabilities.TRANSPORT_WIFI)
        simState(TelephonyManager.SIM_STATE_READY)
        assertEquals(listOf(true, false), states())
    }

    @Test
    fun cellularCountsAsMobileDataOnlyWithASimCard() {
        addNetwork(2, NetworkCapabilities.TRANSPORT_CELLULAR)
        simState(TelephonyManager.SIM_STATE_READY)
        assertEquals(listOf(true, true), states())
        // With the SIM absent, the cellular network counts neither as mobile data nor as a
        // connection at all.
        simState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals(listOf(false, false), states())
    }

    @Test
    fun listenersHearNetworkChangesWhileRegistered() {
        val connectivityManager = ConnectivityManager(context)
        var changes = 0
        val listener = object : ConnectivityManager.ConnectivityListener {
            override fun onConnectivityChanged() { changes++ }
        }
        connectivityManager.addListener(listener)
        // addListener is expected to have registered exactly one platform callback; firing
        // onAvailable on it must reach the listener once.
        shadowOf(nativeManager).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(3)) }
        assertEquals(1, changes)
        connectivityManager.removeListener(listener)
        // Removing the only listener unregisters that callback from the platform manager.
        assertEquals(0, shadowOf(nativeManager).networkCallbacks.size)
    }
}
