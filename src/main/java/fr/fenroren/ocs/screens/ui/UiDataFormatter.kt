/*
 * Fills detail-screen views from content data that is already formatted, and shows each view only
 * when its input is present. All helpers live in a companion object, so callers use them without
 * an instance and pass in every target view. Blank strings, empty lists and absent icon flags
 * either leave views as they were or hide them, so callers must set each view's starting state for
 * missing data. The only shared state is the planning expansion flag, which only the click handler
 * set up in setUpBroadcastPlanning writes.
 */
package fr.fenroren.ocs.screens.ui

import android.content.Context
import android.graphics.Color
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.models.contents.BannerInfoIcons
import fr.fenroren.ocs.core.models.contents.Quality
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.CsaIconsHolder

class UiDataFormatter {
    companion object {
        /**
         * Recomputed from the details view's visibility on every click, so no expansion state
         * carries over from one planning section to another.
         */
        private var broadcastPlanningIsExpanded = false

        fun setUpAvailability(
            availabilityString: String,
            availabilityColor: String,
            availabilityText: FontTextView,
            availabilityClock: ImageView,
        ) {
            // A blank availability hides both the text and the clock icon, so neither one can show
            // without the other.
            if (availabilityString.isBlank()) {
                availabilityText.visibility = View.GONE
                availabilityClock.visibility = View.GONE
            } else {
                availabilityText.visibility = View.VISIBLE
                availabilityClock.visibility = View.VISIBLE
                availabilityText.text = availabilityString
                // A blank color leaves the text color and icon tint as they were, so any color
                // from an earlier call stays. Color.parseColor throws IllegalArgumentException for
                // a string it cannot parse, such as an unknown color name.
                if (!availabilityColor.isBlank()) {
                    // One parsed value tints both views, so the text and the clock always match.
                    val parseColor = Color.parseColor(availabilityColor)
                    availabilityText.setTextColor(parseColor)
                    availabilityClock.setColorFilter(parseColor)
                }
            }
        }

        fun setUpBroadcastPlanning(
            linearPlanning: List<String>,
            broadcastPlanningHolder: ConstraintLayout,
            broadcastPlanningDetails: FontTextView,
            broadcastPlanningArrow: ImageView,
        ) {
            // Hiding the holder first means an empty list always ends with the section hidden,
            // even if an earlier call had shown it.
            broadcastPlanningHolder.visibility = View.GONE
            if (linearPlanning.isNotEmpty()) {
                broadcastPlanningHolder.visibility = View.VISIBLE
                // Each call replaces the holder's click listener. This method never sets the
                // details view's visibility, so its first state comes from elsewhere and the first
                // click flips it.
                broadcastPlanningHolder.setOnClickListener {
                    toggleBroadcastPlanningExpansion(broadcastPlanningDetails, broadcastPlanningArrow)
                }
                // Each entry becomes its own line, e.g. ["Mon 20:00", "Tue 21:00"] shows as two
                // lines, with no line break before the first entry or after the last.
                broadcastPlanningDetails.text = linearPlanning.joinToString(separator = "\n")
            }
        }

        private fun toggleBroadcastPlanningExpansion(broadcastPlanningDetails: FontTextView, broadcastPlanningArrow: ImageView) {
            // The flag is read from the details view before the views are updated, so a click
            // expands hidden details and collapses shown ones.
            broadcastPlanningIsExpanded = broadcastPlanningDetails.visibility != View.VISIBLE

            if (broadcastPlanningIsExpanded) {
                broadcastPlanningArrow.setImageResource(R.drawable.ic_arrow_up)
                broadcastPlanningDetails.visibility = View.VISIBLE
            } else {
                broadcastPlanningArrow.setImageResource(R.drawable.ic_arrow_down)
                broadcastPlanningDetails.visibility = View.GONE
            }
        }

        fun setupBannerInfo(
            context: Context,
            icons: List<BannerInfoIcons>,
            csaIconsHolder: CsaIconsHolder?,
            language: String,
            csa: String,
            quality: Quality,
            bannerInfoHD: ImageView,
            bannerInfoUHD: ImageView,
            bannerInfoUs24: ImageView,
            bannerInfoCsa: ImageView,
            bannerInfoHbo: ImageView,
            bannerInfoHearingImpaired: ImageView,
            bannerInfoOriginal: ImageView,
            bannerInfoLanguage: FontTextView,
            bannerInfoDuration: FontTextView,
            infoFileSize: FontTextView,
            durationText: String,
            estimatedBytes: Long,
        ) {
            // These checks only ever set views to VISIBLE, so a reused layout must have these
            // views hidden beforehand or icons from earlier content stay visible.
            if (icons.contains(BannerInfoIcons.INEDIT)) {
                bannerInfoOriginal.visibility = View.VISIBLE
            }
            if (icons.contains(BannerInfoIcons.US24)) {
                bannerInfoUs24.visibility = View.VISIBLE
            }
            if (icons.contains(BannerInfoIcons.HBO)) {
                bannerInfoHbo.visibility = View.VISIBLE
            }
            if (icons.contains(BannerInfoIcons.NH)) {
                bannerInfoHearingImpaired.visibility = View.VISIBLE
            }

            // At most one of these two checks can match, and any quality other than HD or UHD
            // shows neither badge.
            if (quality == Quality.HD) bannerInfoHD.visibility = View.VISIBLE
            if (quality == Quality.UHD) bannerInfoUHD.visibility = View.VISIBLE

            // The icon lookup is skipped for a blank rating or a missing holder. A result of -1 is
            // treated as no icon and leaves the CSA view unchanged.
            if (csa.isNotBlank() && csaIconsHolder != null) {
                val csaIconResourceId = csaIconsHolder.getCsaIconResourceId(csa)
                if (csaIconResourceId != -1) {
                    bannerInfoCsa.setImageResource(csaIconResourceId)
                    bannerInfoCsa.visibility = View.VISIBLE
                }
            }

            if (language.isNotBlank()) {
                bannerInfoLanguage.text = language
                bannerInfoLanguage.visibility = View.VISIBLE
            }

            if (durationText.isNotBlank()) {
                bannerInfoDuration.text = durationText
                bannerInfoDuration.visibility = View.VISIBLE
            }

            // Unlike the other fields, the size is always written, even for zero bytes, in the
            // platform's short, locale-aware size format taken from the context.
            infoFileSize.text = Formatter.formatShortFileSize(context, estimatedBytes)
        }

        fun setupContentDescription(
            descriptionSummary: FontTextView,
            descriptionCountry: FontTextView,
            descriptionDirector: FontTextView,
            descriptionProductionYear: FontTextView,
            descriptionGenre: FontTextView,
            descriptionCast: FontTextView,
            summary: String,
            country: String,
            director: String,
            productionYear: String,
            genre: String,
            casting: String,
        ) {
            // As in setupBannerInfo, each field is shown only when its value is non-blank and is
            // never hidden here, so a blank value leaves the field's earlier visibility and text
            // in place.
            if (summary.isNotBlank()) {
                descriptionSummary.visibility = View.VISIBLE
                descriptionSummary.text = summary
            }
            if (country.isNotBlank()) {
                descriptionCountry.visibility = View.VISIBLE
                descriptionCountry.text = country
            }
            if (director.isNotBlank()) {
                descriptionDirector.visibility = View.VISIBLE
                descriptionDirector.text = director
            }
            if (productionYear.isNotBlank()) {
                descriptionProductionYear.visibility = View.VISIBLE
                descriptionProductionYear.text = productionYear
            }
            if (genre.isNotBlank()) {
                descriptionGenre.visibility = View.VISIBLE
                descriptionGenre.text = genre
            }
            if (casting.isNotBlank()) {
                descriptionCast.visibility = View.VISIBLE
                descriptionCast.text = casting
            }
        }
    }
}
