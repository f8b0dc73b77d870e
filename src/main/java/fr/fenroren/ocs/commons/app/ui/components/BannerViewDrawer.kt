package fr.fenroren.ocs.commons.app.ui.components

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.viewmodels.BannerViewModel.BannerListener
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper

import kotlin.math.max

/**
 * Draw specific content for various banner case
 * @param vibratorHelper vibrator
 */
class BannerViewDrawer(private val vibratorHelper: VibratorHelper) {

  /**
   * Progress view of the banner drawn last. Each draw method replaces it, and it is null when that
   * layout has no view with this id or after stopTimerAnimation.
   */
  private var bannerProgressView: BannerProgressView? = null

  /**
   * Start progression on timer animation
   */
  fun startTimerAnimation() {
    bannerProgressView?.startAnimation()
  }

  /**
   * Stop animation and clear
   */
  fun stopTimerAnimation() {
    bannerProgressView?.stopAnimation()
    // Dropping the reference makes a later startTimerAnimation a no-op until another banner is
    // drawn.
    bannerProgressView = null
  }

  /**
   * Animate banner showing
   * @param bannerLayout banner container layout
   * @param transitionListener listener for transition end
   */
  fun showBanner(
      bannerLayout: ViewGroup,
      transitionListener: AnimatorListener?,
  ) {
    // With a single value the animator starts from the current translationY, so the banner slides
    // by its own measured height. If the layout is not measured yet, the height is 0 and the
    // banner does not move.
    val animator =
        ObjectAnimator.ofFloat(
            bannerLayout,
            View.TRANSLATION_Y,
            bannerLayout.measuredHeight.toFloat(),
        )
    animator.duration = TRANSITION_DURATION
    // The listener is attached before start() so that its onAnimationEnd fires when this slide
    // finishes.
    if (transitionListener != null) {
      animator.addListener(transitionListener)
    }
    animator.start()
  }

  /**
   * Animate banner hiding
   * @param bannerLayout banner container layout
   */
  fun hideBanner(bannerLayout: ViewGroup) {
    // Returning to 0 reverses the offset applied by showBanner.
    ObjectAnimator.ofFloat(bannerLayout, View.TRANSLATION_Y, 0f).apply {
      duration = TRANSITION_DURATION
      start()
    }
  }

  /**
   * Create animation listener to shake the view and vibrate
   * @param viewToShake view to be shaken
   * @param useVibration use vibration
   * @return the animation listener
   */
  private fun createShakeTransitionListener(
      viewToShake: View?,
      useVibration: Boolean,
  ): AnimatorListener {
    return object : AnimatorListener {
      /**
       * This flag is per listener instance. The device vibrates at most once even if the same
       * listener ends several animations, but the shake replays on every end.
       */
      private var isVibrationDone = false

      override fun onAnimationStart(animation: Animator) {}

      override fun onAnimationCancel(animation: Animator) {}

      override fun onAnimationRepeat(animation: Animator) {}

      override fun onAnimationEnd(animation: Animator) {
        // Nothing is shaken when the view is null. Only the vibration branch applies then.
        viewToShake?.startAnimation(AnimationUtils.loadAnimation(viewToShake.context, R.anim.shake))

        if (useVibration && !isVibrationDone) {
          isVibrationDone = true
          vibratorHelper.vibrate()
        }
      }
    }
  }

  /**
   * Draw and animate for no network case
   * @param bannerListener containing banner views
   * @param onClickToHideListener click listener
   * @param useVibration use vibration
   * @return listener for transition end
   */
  fun drawForNetworkLost(
      bannerListener: BannerListener,
      onClickToHideListener: View.OnClickListener,
      useVibration: Boolean,
  ): AnimatorListener {
    val bannerLayout = bannerListener.bannerLayout
    // Clearing first keeps a single banner layout in the container. Inflating with it as root
    // attaches the new content to it.
    bannerLayout.removeAllViews()
    LayoutInflater.from(bannerLayout.context).inflate(R.layout.view_banner_network_lost, bannerLayout)

    bannerLayout.setOnClickListener(onClickToHideListener)
    bannerProgressView = bannerLayout.findViewById(R.id.banner_progress_view)
    // When the timer runs out, the banner hides as if it had been clicked, with the layout itself
    // as the clicked view.
    bannerProgressView?.setProgressListener(
        object : BannerProgressView.ProgressListener {
          override fun onAnimationEnd() {
            onClickToHideListener.onClick(bannerLayout)
          }
        },
    )

    // This banner has no icon to shake, so the returned listener can only vibrate.
    return createShakeTransitionListener(null, useVibration)
  }

  /**
   * Draw and animate for network recovered case
   * @param bannerListener containing banner views
   * @param onClickToHideListener click listener
   */
  fun drawForNetworkRecovered(
      bannerListener: BannerListener,
      onClickToHideListener: View.OnClickListener,
  ) {
    val bannerLayout = bannerListener.bannerLayout
    bannerLayout.removeAllViews()
    LayoutInflater.from(bannerLayout.context).inflate(R.layout.view_banner_network_recovered, bannerLayout)

    bannerLayout.setOnClickListener(onClickToHideListener)
    bannerProgressView = bannerLayout.findViewById(R.id.banner_progress_view)
    bannerProgressView?.setProgressListener(
        object : BannerProgressView.ProgressListener {
          override fun onAnimationEnd() {
            onClickToHideListener.onClick(bannerLayout)
          }
        },
    )
  }

  /**
   * Draw and animate for mobile data permission case
   * @param bannerListener containing banner views
   * @param onClickToHideListener click listener
   * @param useVibration use vibration
   * @param onRightIconClickListener right click listener
   * @return listener for transition end
   */
  fun drawForMobileDataPermission(
      bannerListener: BannerListener,
      onClickToHideListener: View.OnClickListener,
      useVibration: Boolean,
      onRightIconClickListener: View.OnClickListener?,
  ): AnimatorListener {
    val bannerLayout = bannerListener.bannerLayout
    bannerLayout.removeAllViews()
    LayoutInflater.from(bannerLayout.context)
        .inflate(R.layout.view_banner_mobile_data_permission, bannerLayout)

    bannerLayout.setOnClickListener(onClickToHideListener)
    bannerLayout.findViewById<View>(R.id.banner_area_right).setOnClickListener(
        object : View.OnClickListener {
          // The banner hides before the caller's optional handler runs. Both receive the clicked
          // area view, not the banner layout.
          override fun onClick(view: View?) {
            onClickToHideListener.onClick(view)
            onRightIconClickListener?.onClick(view)
          }
        },
    )

    bannerProgressView = bannerLayout.findViewById(R.id.banner_progress_view)
    bannerProgressView?.setProgressListener(
        object : BannerProgressView.ProgressListener {
          override fun onAnimationEnd() {
            onClickToHideListener.onClick(bannerLayout)
          }
        },
    )

    val viewToShake = bannerLayout.findViewById<ImageView>(R.id.banner_icon_right)
    return createShakeTransitionListener(viewToShake, useVibration)
  }

  /**
   * Draw and animate for movies viewing limit case
   * @param bannerListener containing banner views
   * @param onClickToHideListener click listener
   * @param moviesCount number of movies already viewed
   * @param useVibration use vibration
   * @param onRightIconClickListener right click listener
   * @return listener for transition end
   */
  fun drawForLimitMovie(
      bannerListener: BannerListener,
      onClickToHideListener: View.OnClickListener,
      moviesCount: Int,
      useVibration: Boolean,
      onRightIconClickListener: View.OnClickListener?,
  ): AnimatorListener {
    val bannerLayout = bannerListener.bannerLayout
    bannerLayout.removeAllViews()
    LayoutInflater.from(bannerLayout.context).inflate(R.layout.view_banner_limit_movie, bannerLayout)

    bannerLayout.setOnClickListener(onClickToHideListener)
    bannerLayout.findViewById<MovieGaugeView>(R.id.gauge_movie).setCount(moviesCount)

    val viewToShake = bannerLayout.findViewById<ImageView>(R.id.banner_icon_right)
    // The error icon replaces the default one only when the count equals the limit exactly.
    if (moviesCount == MOVIE_LIMIT_FULL) {
      viewToShake.setImageDrawable(
          ContextCompat.getDrawable(
              bannerLayout.context,
              R.drawable.ic_banner_error,
          ),
      )
    }
    bannerLayout.findViewById<View>(R.id.banner_area_right).setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(view: View?) {
            onClickToHideListener.onClick(view)
            onRightIconClickListener?.onClick(view)
          }
        },
    )

    bannerProgressView = bannerLayout.findViewById(R.id.banner_progress_view)
    bannerProgressView?.setProgressListener(
        object : BannerProgressView.ProgressListener {
          override fun onAnimationEnd() {
            onClickToHideListener.onClick(bannerLayout)
          }
        },
    )

    return createShakeTransitionListener(viewToShake, useVibration)
  }

  /**
   * Draw and animate for series viewing limit case
   * @param bannerListener containing banner views
   * @param onClickToHideListener click listener
   * @param seriesCount number of series already viewed
   * @param useVibration use vibration
   * @param onRightIconClickListener right click listener
   * @return listener for transition end
   */
  fun drawForLimitSeries(
      bannerListener: BannerListener,
      onClickToHideListener: View.OnClickListener,
      seriesCount: Int,
      useVibration: Boolean,
      onRightIconClickListener: View.OnClickListener?,
  ): AnimatorListener {
    val bannerLayout = bannerListener.bannerLayout
    bannerLayout.removeAllViews()
    LayoutInflater.from(bannerLayout.context).inflate(R.layout.view_banner_limit_series, bannerLayout)

    bannerLayout.setOnClickListener(onClickToHideListener)
    bannerLayout.findViewById<SeriesGaugeView>(R.id.gauge_series).setCount(seriesCount)

    val viewToShake = bannerLayout.findViewById<ImageView>(R.id.banner_icon_right)
    // The error icon appears only at exactly SERIES_LIMIT_FULL.
    if (seriesCount == SERIES_LIMIT_FULL) {
      viewToShake.setImageDrawable(
          ContextCompat.getDrawable(
              bannerLayout.context,
              R.drawable.ic_banner_error,
          ),
      )
    }
    bannerLayout.findViewById<View>(R.id.banner_area_right).setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(view: View?) {
            onClickToHideListener.onClick(view)
            onRightIconClickListener?.onClick(view)
          }
        },
    )

    bannerProgressView = bannerLayout.findViewById(R.id.banner_progress_view)
    bannerProgressView?.setProgressListener(
        object : BannerProgressView.ProgressListener {
          override fun onAnimationEnd() {
            onClickToHideListener.onClick(bannerLayout)
          }
        },
    )

    return createShakeTransitionListener(viewToShake, useVibration)
  }

  /**
   * Draw and animate for storage limit case
   * @param bannerListener containing banner views
   * @param onClickToHideListener click listener
   * @param freePercentBeforeDownload storage free percent before file download
   * @param freePercentAfterDownload storage free percent after file download
   * @param useVibration use vibration
   * @param onRightIconClickListener right click listener
   * @return listener for transition end
   */
  fun drawForStorage(
      bannerListener: BannerListener,
      onClickToHideListener: View.OnClickListener,
      freePercentBeforeDownload: Float,
      freePercentAfterDownload: Float,
      useVibration: Boolean,
      onRightIconClickListener: View.OnClickListener?,
  ): AnimatorListener {
    val bannerLayout = bannerListener.bannerLayout
    bannerLayout.removeAllViews()
    LayoutInflater.from(bannerLayout.context).inflate(R.layout.view_banner_storage, bannerLayout)

    bannerLayout.setOnClickListener(onClickToHideListener)
    val storageProgressBar = bannerLayout.findViewById<ProgressBar>(R.id.banner_storage_progress)
    // Progress shows used space after the download and secondary progress shows used space before
    // it. For example, 40% free before and 25% free after give a secondary of 60 and a progress of
    // 75. toInt() truncates, so 12.7% free gives 87. max keeps the value from going negative when
    // the free percent is above 100.
    storageProgressBar.progress = max(0, 100 - freePercentAfterDownload.toInt())
    storageProgressBar.secondaryProgress = max(0, 100 - freePercentBeforeDownload.toInt())

    val viewToShake = bannerLayout.findViewById<ImageView>(R.id.banner_icon_right)
    // Zero or negative free space after the download counts as full storage. The icon, the label
    // and the bar drawable all switch to their "full" variants.
    if (freePercentAfterDownload <= 0) {
      viewToShake.setImageDrawable(
          ContextCompat.getDrawable(
              bannerLayout.context,
              R.drawable.ic_banner_error,
          ),
      )
      bannerLayout.findViewById<FontTextView>(R.id.banner_storage_label).text =
          bannerLayout.context.getString(R.string.popup_limit_storage_full)
      // The drawable is replaced after progress is set. The values set above stay on the bar and
      // are shown with the new drawable.
      storageProgressBar.progressDrawable =
          ContextCompat.getDrawable(
              bannerLayout.context,
              R.drawable.progress_storage_full,
          )
    }
    bannerLayout.findViewById<View>(R.id.banner_area_right).setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(view: View?) {
            onClickToHideListener.onClick(view)
            onRightIconClickListener?.onClick(view)
          }
        },
    )

    bannerProgressView = bannerLayout.findViewById(R.id.banner_progress_view)
    bannerProgressView?.setProgressListener(
        object : BannerProgressView.ProgressListener {
          override fun onAnimationEnd() {
            onClickToHideListener.onClick(bannerLayout)
          }
        },
    )

    return createShakeTransitionListener(viewToShake, useVibration)
  }

  /**
   * The limits are compared with ==, so they must match the exact counts the callers pass.
   */
  companion object {
    /** Banner show/hide translation duration in milliseconds */
    private const val TRANSITION_DURATION = 300L

    /** Movies count at which the limit is reached */
    private const val MOVIE_LIMIT_FULL = 5

    /** Series count at which the limit is reached */
    private const val SERIES_LIMIT_FULL = 20
  }
}
