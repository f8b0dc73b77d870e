/*
 * Wraps the Play in-app review flow. initReview creates the ReviewManager and asynchronously
 * fetches a ReviewInfo. checkReviewCondition later launches the review only when the use case
 * allows it for the given content id. checkReviewCondition does nothing until initReview's request
 * has succeeded, because askForReview proceeds only when reviewInfo is set.
 */
package fr.fenroren.ocs.commons.app.review

import android.app.Activity

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.review.CanRequestReviewUseCase

class OcsReviewManager(
    private val canRequestReviewUseCase: CanRequestReviewUseCase,
    private val logger: Logger
) {

    private val TAG: String = OcsReviewManager::class.java.name

    private lateinit var reviewManager: ReviewManager
    /**
     * Stays null until a successful requestReviewFlow result arrives; a failed request leaves any
     * earlier value in place.
     */
    private var reviewInfo: ReviewInfo? = null

    fun checkReviewCondition(activity: Activity, idContent: String) {
        if (canRequestReviewUseCase.execute(idContent)) {
            askForReview(activity)
        }
    }

    fun initReview(activity: Activity) {
        reviewManager = ReviewManagerFactory.create(activity)
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We can get the ReviewInfo object
                reviewInfo = request.result
                logger.d(TAG, reviewInfo.toString())
            } else {
                // There was some problem, log the error.
                logger.e(TAG, "An error has occured while initializing Review")
            }
        }
    }

    /**
     * The completion listener runs for success and failure alike, so its log line does not mean
     * that a review dialog was shown.
     */
    private fun askForReview(activity: Activity) {
        reviewInfo?.let { info ->
            reviewManager.launchReviewFlow(activity, info)
                .addOnFailureListener {
                    logger.e(TAG, "An error is occured while launching Review Flow $it")
                }
                .addOnCompleteListener {
                    logger.d(TAG, "Review request may start")
                }
        }
    }
}
