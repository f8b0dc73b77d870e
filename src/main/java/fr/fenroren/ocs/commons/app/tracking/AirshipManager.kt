/*
 * Pushes tracking data to Airship: custom events with a single property, channel attributes such
 * as play and download counters with timestamps, channel tags for static lists, and the named user
 * id. It also matches content ids against fixed prefixes so callers can decide which static list
 * to subscribe to. The class holds no state beyond constants. The attribute, tag and user methods
 * call UAirship.shared() on each call, so Airship has to be set up before they run.
 */
package fr.fenroren.ocs.commons.app.tracking

import com.urbanairship.UAirship
import com.urbanairship.analytics.CustomEvent
import com.urbanairship.channel.AirshipChannel
import com.urbanairship.channel.NamedUser

import fr.fenroren.ocs.core.commons.Logger

import java.util.Date

class AirshipManager(private val logger: Logger) {
    private val LOG_TAG = AirshipManager::class.java.name
    private val GOT_1_3_ID = "LETRONE"
    private val GOT_4_6_ID = "GAMEOFT"
    private val TWD_ID = "THEWALK"

    /**
     * Keys of the custom events sent to Airship.
     *
     * id: Event id, used as property key
     * label: Event name
     */
    enum class EventKeys(val label: String, val id: Long) {
        /**
         * The id is not sent as a value: trackEvent turns it into the text of the event's single
         * property key.
         */
        EVENT_STREAMING_STARTED("EVENT_STREAMING_STARTED", 1001L),
        EVENT_DOWNLOAD_DONE("EVENT_DOWNLOAD_DONE", 1002L),
        EVENT_ADD_TO_FAVORITE("EVENT_ADD_TO_FAVORITE", 1003L)
    }

    enum class AttributeKeys(val label: String) {
        DEVICE_INFO_CLIENT_ID("client_Id"),
        DEVICE_INFO_PROVIDER("distrib"),
        DEVICE_INFO_LAST_STREAMING("last_streaming"),
        DEVICE_INFO_LAST_DOWNLOAD("last_download"),
        DEVICE_INFO_NB_STREAMING("total_streaming"),
        DEVICE_INFO_NB_DOWNLOAD("total_download")
    }

    enum class StaticList(val value: String) {
        GOT("PSGAMEOFTHR"),
        TWD("THEWALKIN")
    }

    enum class Screens(val value: String) {
        REPLAY_SCREEN("Replay");
    }

    /**
     * Builds an event named by key.label whose only property is keyed by the numeric id as text.
     * For example, EVENT_DOWNLOAD_DONE with value "x" gives the property "1002" -> "x".
     */
    fun trackEvent(key: EventKeys, value: String) {
        val event: CustomEvent =
            CustomEvent.newBuilder(key.label)
                .addProperty(key.id.toString(), value)
                .build()
        event.track()
        logger.d(LOG_TAG, "trackEvent :: key=$key, value=$value")
    }

    /**
     * Stores the value under the enum's label, not its name; for example, DEVICE_INFO_PROVIDER
     * writes the attribute distrib.
     */
    fun setAttribute(attributeKeys: AttributeKeys, value: String) {
        UAirship.shared().channel.editAttributes().setAttribute(attributeKeys.label, value).apply()
        logger.d(LOG_TAG, "setAttribute :: attributeKeys=$attributeKeys, value=$value")
    }

    /**
     * Matches either season-range prefix; for example, an id starting with GAMEOFT matches through
     * the second test. `or` does not short-circuit, so both prefixes are always tested.
     */
    fun isInGameOfThroneList(contentId: String): Boolean {
        return contentId.startsWith(GOT_1_3_ID) or contentId.startsWith(GOT_4_6_ID)
    }

    fun isInWalkingDeadList(contentId: String): Boolean {
        return contentId.startsWith(TWD_ID)
    }

    /**
     * Subscription is expressed as a channel tag equal to the list value; for example, GOT adds
     * the tag PSGAMEOFTHR.
     */
    fun subscribeToList(staticList: StaticList) {
        val channel: AirshipChannel = UAirship.shared().channel
        channel.tags.add(staticList.value)
    }

    /**
     * Writes the given total and the current time as the last-streaming date in one attribute
     * edit, so both are applied together. The caller supplies the total; nothing is incremented
     * here.
     */
    fun setNbPlays(newNbPlays: Int) {
        val date: Date = Date()
        UAirship.shared().channel.editAttributes()
            .setAttribute(AttributeKeys.DEVICE_INFO_NB_STREAMING.label, newNbPlays)
            .setAttribute(AttributeKeys.DEVICE_INFO_LAST_STREAMING.label, date).apply()
        logger.d(LOG_TAG, "setNbPlays :: newNbPlays=$newNbPlays")
    }

    /**
     * Same pattern as setNbPlays, applied to the download total and the last-download date.
     */
    fun setNbDownloads(newNbDownloads: Int) {
        val date: Date = Date()
        UAirship.shared().channel.editAttributes()
            .setAttribute(AttributeKeys.DEVICE_INFO_NB_DOWNLOAD.label, newNbDownloads)
            .setAttribute(AttributeKeys.DEVICE_INFO_LAST_DOWNLOAD.label, date).apply()
        logger.d(LOG_TAG, "setNbDownloads :: newNbDownloads=$newNbDownloads")
    }

    /**
     * Associates this Airship channel with the app's user id through Airship's named user.
     */
    fun setNamedUser(ocsUserId: String) {
        val namedUser: NamedUser = UAirship.shared().namedUser
        namedUser.id = ocsUserId
    }
}
