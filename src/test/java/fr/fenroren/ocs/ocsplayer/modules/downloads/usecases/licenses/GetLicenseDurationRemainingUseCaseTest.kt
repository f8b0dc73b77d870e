/*
 * Checks the remaining licence time in seconds, derived from the licence's fetch time in
 * milliseconds and its granted duration in seconds.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import org.junit.Assert.assertTrue
import org.junit.Test

class GetLicenseDurationRemainingUseCaseTest {

    private val useCase = GetLicenseDurationRemainingUseCase()

    /**
     * Sets the fetch time that many seconds before now; the other constructor values are fixed.
     */
    private fun license(insertedSecondsAgo: Long, durationSeconds: Long) = LicenseModel(
        "id", "url", "laurl", null,
        System.currentTimeMillis() - insertedSecondsAgo * 1000, durationSeconds
    )

    @Test
    fun remainingTimeIsTheLicenceDurationCappedAt30DaysMinusTheElapsedTime() {
        // 40 days granted, fetched one day ago: 29 days left, not 39
        val remaining = useCase.execute(license(86_400, 40L * 86_400))
        // Two seconds of slack allow for time passing between building the licence and executing
        // the use case; the second test uses the same margin.
        assertTrue(remaining in (29L * 86_400 - 2)..(29L * 86_400))
    }

    @Test
    fun remainingTimeIsNegativeOnceTheLicenceHasRunOut() {
        // One hour granted, fetched two hours ago
        assertTrue(useCase.execute(license(7_200, 3_600)) in -3_602L..-3_600L)
    }
}
