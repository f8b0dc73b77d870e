/*
 * Builds each popup type with the shared logger and configures it before returning it as a Popup;
 * none of these creators calls show() on the popup it returns. Most creators just forward their
 * arguments to setters or to the popup's prepareLayout. The device popups form a chain. The
 * unknown-device popup asks for a name and then either retries the download at once or builds and
 * shows the replace-device popup. The device picked there goes back to the same
 * RetryDownloadListener, together with the typed name.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.content.DialogInterface
import android.view.View

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.DownloadBitrate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.Device

class PopupFactory(private val logger: Logger) {

    /**
     * According [context] :
     * Create & Init PopupInfo.
     */
    fun createPopupInfo(
        context: Context,
        title: String = "",
        message: String,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        cancelLabel: String? = null
    ): Popup =
        PopupInfo(context, logger).apply {
            // An empty title, which is the default, leaves the title unset instead of setting an
            // empty one.
            if (title.isNotEmpty()) {
                setTitle(title)
            }
            setMessage(message)
            // The optional cancel label and dismiss listener are applied only when given;
            // otherwise their setters are never called.
            cancelLabel?.let { setCancelLabel(it) }
            onDismissListener?.let { setOnDismissListener(it) }
        }

    /**
     * According [context] :
     * Create & Init PopupConfirmation.
     */
    fun createPopupConfirmation(
        context: Context,
        title: String,
        message: String,
        confirmationButtonLabel: String,
        confirmationButtonClickListener: View.OnClickListener,
        cancelButtonLabel: String,
        cancelButtonClickListener: View.OnClickListener? = null,
        dismissListener: DialogInterface.OnCancelListener? = null
    ): Popup =
        PopupConfirmation(context, logger).apply {
            // Same empty-title rule as createPopupInfo.
            if (title.isNotEmpty()) {
                setTitle(title)
            }
            setMessage(message)
            setupConfirmationButton(confirmationButtonLabel, confirmationButtonClickListener)
            // Unlike the other optional listeners, dismissListener is passed even when null, so
            // setupDismiss takes a nullable listener.
            setupDismiss(dismissListener)
            setupCancelButton(cancelButtonLabel, cancelButtonClickListener)
        }

    /**
     * No logger is passed here, and all setup happens later inside PopupDownloadBitrate.show().
     */
    fun createPopupDownloadBitrate(
        context: Context,
        title: String,
        downloadBitrateList: List<DownloadBitrate>,
        selectedPosition: Int,
        listener: DownloadBitrateDialogListener
    ): Popup = PopupDownloadBitrate(context, title, downloadBitrateList, selectedPosition, listener)

    /**
     * Create Popup maximum number of devices reached.
     */
    fun createPopupMaxDeviceReached(
        context: Context,
        description: String,
        deviceDtoList: List<Device>,
        onDismissListener: DialogInterface.OnDismissListener? = null
    ): Popup =
        PopupDeviceMaxReached(context, logger)
            .apply {
                setDescription(description)
                // The device list is handed to prepareLayout as is, and the description is set
                // before it.
                prepareLayout(deviceDtoList)
                onDismissListener?.let { setOnDismissListener(it) }
            }

    fun createPopupUnknownDevice(
        context: Context,
        errorMessage: String,
        deviceDtoList: List<Device>,
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        retryDownloadListener: RetryDownloadListener? = null
    ): Popup =
        PopupDeviceUnknown(context, logger, this)
            .apply {

                // onNameValidated picks the next step from deviceDtoList. If the list is empty,
                // typing "Tablet" leads straight to retryDownload(..., "Tablet", null). If it has
                // any device, the user must first choose one to replace.
                prepareLayout(errorMessage, object : PopupDeviceUnknown.DeviceListener {
                    override fun onNameValidated(deviceName: String) {
                        if (deviceDtoList.isEmpty()) {
                            // With a null retryDownloadListener, the name is still validated but
                            // no retry happens.
                            retryDownloadListener?.retryDownload(
                                contentCategory,
                                ocsPlayerContent,
                                offlinePlaylist,
                                deviceName,
                                null
                            )
                        } else {
                            // The replace popup is built and shown from inside this callback, and
                            // it receives the same onDismissListener, so that listener ends up
                            // attached to both popups.
                            createPopupReplaceDevice(context,
                                deviceDtoList,
                                contentCategory,
                                ocsPlayerContent,
                                offlinePlaylist,
                                onDismissListener,
                                object : RetryDownloadListener {
                                    // This wrapper ignores the newDeviceName it gets, which
                                    // createPopupReplaceDevice always passes as an empty string.
                                    // It forwards the name typed in the unknown-device popup
                                    // instead: typing "Tablet" and picking device "d1" gives
                                    // retryDownload(..., "Tablet", "d1").
                                    override fun retryDownload(
                                        contentCategory: ContentCategory,
                                        ocsPlayerContent: OcsPlayerContent,
                                        offlinePlaylist: List<OcsPlayerContent>,
                                        newDeviceName: String?,
                                        deviceIdToReplace: String?
                                    ) {
                                        retryDownloadListener?.retryDownload(
                                            contentCategory,
                                            ocsPlayerContent,
                                            offlinePlaylist,
                                            deviceName,
                                            deviceIdToReplace
                                        )
                                    }
                                }).show()
                        }
                    }
                })
                // The dismiss listener is attached only when one was given.
                onDismissListener?.let { setOnDismissListener(it) }

            }

    fun createPopupReplaceDevice(
        context: Context,
        deviceDtoList: List<Device>,
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        retryDownloadListener: RetryDownloadListener? = null
    ): Popup =
        PopupDeviceReplace(context, logger, this)
            .apply {
                // Picking a device retries with an empty device name and that device's id, and
                // createPopupUnknownDevice depends on this call to learn which device was chosen.
                prepareLayout(deviceDtoList, object : PopupDeviceReplace.DeviceListener {
                    override fun onDeviceSelected(device: Device) {
                        retryDownloadListener?.retryDownload(
                            contentCategory,
                            ocsPlayerContent,
                            offlinePlaylist,
                            "",
                            device.deviceId
                        )
                    }
                })
                // Without a given listener, no dismiss listener is set on this popup.
                onDismissListener?.let { setOnDismissListener(it) }
            }

    fun createPopupNewDownload(
        context: Context,
        description: String,
        listener: PopupNewDownload.Listener
    ): Popup =
        PopupNewDownload(context, logger)
            .apply {
                // The description is set before prepareLayout, which only receives the listener.
                setDescriptionMessage(description)
                prepareLayout(listener)
            }

    /**
     * The favourite popup gets its listener through prepareLayout and no other setup.
     */
    fun createPopupNewFavourite(
        context: Context,
        listener: PopupNewFavourite.Listener
    ): Popup =
        PopupNewFavourite(context, logger)
            .apply { prepareLayout(listener) }

    /**
     * Both switch flags and both messages are passed unchanged to prepareLayout.
     */
    fun createPopupMobileData(
        context: Context,
        isSwitchEnabled: Boolean,
        isSwitchChecked: Boolean,
        wifiLockedMessage: String,
        wifi3g4gAllowedMessage: String,
        popupMobileDataListener: PopupMobileData.PopupMobileDataListener
    ): Popup =
        PopupMobileData(context, logger)
            .apply { prepareLayout(isSwitchEnabled, isSwitchChecked, wifiLockedMessage, wifi3g4gAllowedMessage, popupMobileDataListener) }

    /**
     * createPopupLimitMovies and createPopupLimitSeries differ only in the popup class and in
     * whether the count is of movies or of episodes.
     */
    fun createPopupLimitMovies(
        context: Context,
        moviesCount: Int,
        errorMessage: String,
        warningMessage: String,
        onRedirectClickListener: View.OnClickListener
    ): Popup =
        PopupLimitMovies(context, logger)
            .apply { prepareLayout(moviesCount, errorMessage, warningMessage, onRedirectClickListener) }

    fun createPopupLimitSeries(
        context: Context,
        episodeCount: Int,
        errorMessage: String,
        warningMessage: String,
        onRedirectClickListener: View.OnClickListener
    ): Popup =
        PopupLimitSeries(context, logger)
            .apply { prepareLayout(episodeCount, errorMessage, warningMessage, onRedirectClickListener) }

    /**
     * The two Float values for free space before and after the download go to prepareLayout
     * unchanged, with no range check here.
     */
    fun createPopupStorage(
        context: Context,
        freePercentBeforeDownload: Float,
        freePercentAfterDownload: Float,
        errorMessage: String,
        warningMessage: String,
        onRedirectClickListener: View.OnClickListener
    ): Popup =
        PopupStorage(context, logger)
            .apply { prepareLayout(freePercentBeforeDownload, freePercentAfterDownload, errorMessage, warningMessage, onRedirectClickListener) }

    /**
     * The loading popup is returned without any setup call.
     */
    fun createPopupLoading(context: Context): Popup =
        PopupLoading(context, logger)

    /**
     * The device popups use this callback to restart a download. deviceName carries a typed name
     * and deviceIdToReplace a picked device. The unknown-device path sends a name and a null id,
     * the replace path alone sends an empty name and an id, and the combined path sends both.
     */
    interface RetryDownloadListener {
        fun retryDownload(
            contentCategory: ContentCategory,
            ocsPlayerContent: OcsPlayerContent,
            offlinePlaylist: List<OcsPlayerContent>,
            deviceName: String? = null,
            deviceIdToReplace: String? = null
        )
    }
}
