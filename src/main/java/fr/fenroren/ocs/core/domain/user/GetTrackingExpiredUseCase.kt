/*
 * Decides whether the stored tracking choice has expired by counting whole months between its last
 * change stamp and the current time.
 */
package fr.fenroren.ocs.core.domain.user

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

import org.joda.time.DateTime
import org.joda.time.Months

class GetTrackingExpiredUseCase(
  private val userRepository: UserRepository,
  private val logger: Logger
) {

  suspend fun execute(): Boolean {
    val trackingLastChangeTimeStamp = userRepository.getTrackingLastChangeTimeStamp()
    val monthsInBetween =
      Months.monthsBetween(DateTime(trackingLastChangeTimeStamp), DateTime.now()).months
    // Partial months are dropped, so 12 months and 30 days gives 12 and returns false, while one
    // more day gives 13 and returns true.
    return monthsInBetween >= MONTH_TRACKING_EXPIRED
  }

  companion object {
    private const val MONTH_TRACKING_EXPIRED = 13
  }
}
