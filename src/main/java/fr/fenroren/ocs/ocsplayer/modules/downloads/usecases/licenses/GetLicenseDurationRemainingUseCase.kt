/*
 * Estimates the seconds left on a stored license: the saved duration, capped at 30 days and
 * floored at zero, minus the time since insertion.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import kotlin.math.min

class GetLicenseDurationRemainingUseCase {
    fun execute(licenseModel: LicenseModel): Long {
        val insertedTimeSeconds =
            (System.currentTimeMillis() - licenseModel.insertedTimeMillis) / 1000
        var remainingDurationSeconds =
            min(2592000L, licenseModel.remainingDurationSeconds) // 30 days

        if (remainingDurationSeconds < 0) remainingDurationSeconds = 0
        // Example: stored 3,000,000 and inserted 86,400 s ago gives 2,592,000 − 86,400 =
        // 2,505,600.
        return remainingDurationSeconds - insertedTimeSeconds
    }
}
