/*
 * Builds a screen of stacked blocks (background image, event banner, a hero carousel, a news list,
 * an edition carousel and a list of sections) from LiveData exposed by a Koin-injected view model.
 * Observers are registered once in onCreate, views are looked up and wired in onCreateView, and
 * onStart shows a shimmer placeholder and asks the view model to load through initLivedatas. Each
 * emission redraws one block, and an empty list hides that block. Taps first call a tracking
 * method on the view model, then navigate through the host activity, which must be an
 * AbstractScreenActivity.
 */
package fr.fenroren.ocs.screens.ui.hbo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEditionContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEventContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerHeroZoneContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.hbo.edition.HboEditionManager
import fr.fenroren.ocs.screens.ui.hbo.herozone.HboHerozoneManager
import fr.fenroren.ocs.screens.ui.hbo.sections.HboSectionsAdapter
import fr.fenroren.ocs.screens.ui.unitary.UnitaryFragmentArgs

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class HboCornerFragment : Fragment() {

    /**
     * Fully qualified class name, used as the tag for the error logged when the news list has more
     * than one section.
     */
    private val LOG_TAG: String = HboCornerFragment::class.java.name

    /**
     * Koin get() resolves when the fragment object is built, so these dependencies exist before
     * any lifecycle callback runs.
     */
    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()
    private val hboCornerViewModel by viewModel<HboCornerViewModel>()
    private val platforms: Platforms = get()

    /**
     * Set only in onCreateView. Observers registered with the fragment as owner deliver only while
     * it is at least started, which comes after onCreateView, so the draw methods never see these
     * views unset.
     */
    private lateinit var shimmerView: View
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout
    private lateinit var backgroundImage: ImageView
    private lateinit var eventImage: ImageView
    private lateinit var herozoneManager: HboHerozoneManager
    private lateinit var newsSectionsRecycler: RecyclerView
    private lateinit var editionManager: HboEditionManager
    private lateinit var hboSectionsRecycler: RecyclerView

    /**
     * Properties initialize top to bottom, so imageLoaderHelper and logger must stay declared
     * above these two adapters, or the adapters would receive values that are not yet set. The two
     * adapters are separate instances that are fed the same icon holders.
     */
    private val newsSectionsAdapter = HboSectionsAdapter(imageLoaderHelper, logger)
    private val hboSectionsAdapter = HboSectionsAdapter(imageLoaderHelper, logger)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering in onCreate rather than onCreateView adds each observer once per fragment
        // instance. When the view is recreated, the same observers draw into the reassigned view
        // fields.
        observeErrorWithRetryBundle()
        observeBackgroundImage()
        observeHighLeftIcons()
        observeHighRightIcons()
        observeEvent()
        observeHerozone()
        observeNews()
        observeEdition()
        observeSections()

        // Reported once per onCreate, not on each onStart.
        hboCornerViewModel.trackHBOScreenView()
    }

    private fun observeErrorWithRetryBundle() {
        hboCornerViewModel.errorWithRetryBundleLiveData.observe(this, Observer {
            // A null activity, meaning the fragment is detached, drops the error. Any host that is
            // not an AbstractScreenActivity throws ClassCastException here.
            activity?.let { activity ->
                (activity as AbstractScreenActivity).redirectToErrorFragment(it)
            }
        })
    }

    private fun observeBackgroundImage() {
        hboCornerViewModel.backgroundImageLiveData.observe(this, Observer {
            // Blank URLs and a detached fragment are skipped, and the previous background is left
            // in place.
            if (it.isNotBlank() && this@HboCornerFragment.context != null) {
                imageLoaderHelper.loadImage(it, backgroundImage, true)
            }
        })
    }

    private fun observeHighLeftIcons() {
        hboCornerViewModel.highLeftIconsLiveData.observe(this, Observer {
            // The same holder goes to both adapters, so news and section rows show the same corner
            // icons.
            hboSectionsAdapter.setHighLeftIconsHolder(it)
            newsSectionsAdapter.setHighLeftIconsHolder(it)
        })
    }

    private fun observeHighRightIcons() {
        hboCornerViewModel.highRightIconsLiveData.observe(this, Observer {
            hboSectionsAdapter.setHighRightIconsHolder(it)
            newsSectionsAdapter.setHighRightIconsHolder(it)
        })
    }

    private fun observeEvent() {
        hboCornerViewModel.eventLiveData.observe(this, Observer {
            drawEvent(it)
        })
    }

    private fun observeHerozone() {
        hboCornerViewModel.heroZoneLiveData.observe(this, Observer {
            drawHerozone(it)
        })
    }

    private fun observeNews() {
        hboCornerViewModel.hboNewsLiveData.observe(this, Observer {
            // For example, a list of two sections logs once, and drawNewsSection still receives
            // the whole list.
            if (it.size > 1) {
                logger.e(LOG_TAG, "drawNews:: News section should never contain more than 1 section, only the first item of this list will be considered")
            }
            drawNewsSection(it)
        })
    }

    private fun observeEdition() {
        hboCornerViewModel.hboEditionLiveData.observe(this, Observer {
            drawEditionSection(it)
        })
    }

    private fun observeSections() {
        hboCornerViewModel.hboSectionsLiveData.observe(this, Observer {
            drawHboSections(it)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        val hboLayout = inflater.inflate(R.layout.fragment_hbo, container, false)
        shimmerView = hboLayout.findViewById(R.id.shimmer_view_hbo)
        shimmerFrameLayoutView = hboLayout.findViewById(R.id.shimmer_view_hbo_layout)
        backgroundImage = hboLayout.findViewById(R.id.hbo_corner_background_image)
        eventImage = hboLayout.findViewById(R.id.hbo_corner_event)
        herozoneManager = hboLayout.findViewById(R.id.hbo_herozone_manager)
        // Each setup call comes right after the findViewById that assigns the view it uses,
        // because it reads that lateinit field.
        setupHerozone()
        newsSectionsRecycler = hboLayout.findViewById(R.id.hbo_news_sections_recyclerview)
        setupNewsSection()
        editionManager = hboLayout.findViewById(R.id.hbo_edition_manager)
        setupEditionSection()
        hboSectionsRecycler = hboLayout.findViewById(R.id.hbo_sections_recyclerview)
        setupHboSections()
        return hboLayout
    }

    override fun onStart() {
        super.onStart()
        // The placeholder is shown on every start and is cleared only by drawHboSections or
        // onPause.
        showShimmerView()
        // With no arguments, initLivedatas is not called, and the shimmer stays until the fragment
        // pauses.
        arguments?.let {
            val destinationExtra =
                UnitaryFragmentArgs.fromBundle(it).destinationExtra
            hboCornerViewModel.initLivedatas(destinationExtra)
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto-scroll runs only between resume and pause, so the carousel does not scroll while it
        // is off screen.
        herozoneManager.toggleHerozoneAutoScroll(true)
    }

    override fun onPause() {
        super.onPause()
        herozoneManager.toggleHerozoneAutoScroll(false)
        hideShimmerView()
    }

    private fun drawEvent(eventContent: HboCornerEventContent?) {
        // Hidden first, so a null event or one that is not the Real subtype leaves the banner
        // hidden. A later valid emission shows it again and replaces the click listener.
        eventImage.visibility = View.GONE
        if (context != null && eventContent is HboCornerEventContent.RealHboCornerEventContent) {
            // Phones load the portrait image, and every other platform value loads the landscape
            // one.
            val imageUrl = if (platforms == Platforms.ANDROID_PHONE) {
                eventContent.imageUrlPortrait
            } else {
                eventContent.imageUrlLandscape
            }
            imageLoaderHelper.loadImage(imageUrl, eventImage)
            eventImage.setOnClickListener {
                navigateToContent(eventContent.detailLink)
            }
            eventImage.visibility = View.VISIBLE
        }
    }

    // Herozone Section

    private fun setupHerozone() {
        // With no context, the manager is not set up, but the selection listener below is still
        // attached.
        if (context != null) {
            herozoneManager.setUpHboHerozone(platforms, imageLoaderHelper, logger)
        }
        herozoneManager.setOnSelectionListener(object :
            HboHerozoneManager.HboHerozoneContentSelectionListener {
            override fun onSelectHboHerozoneContent(hboCornerHeroZoneContent: HboCornerHeroZoneContent, contentPosition: Int) {
                // The position is sent 1-based: the first carousel item, at index 0, is tracked as
                // 1. The title fills both the first and the third argument.
                hboCornerViewModel.trackClickOnThumbnailEvent(
                    hboCornerHeroZoneContent.title,
                    contentPosition + 1,
                    hboCornerHeroZoneContent.title
                )
                navigateToContent(hboCornerHeroZoneContent.detailLink)
            }
        })
    }

    private fun drawHerozone(herozoneContents: List<HboCornerHeroZoneContent>) {
        // An empty list removes the carousel from layout with GONE rather than leaving blank
        // space.
        if (herozoneContents.isEmpty()) {
            herozoneManager.visibility = View.GONE
        } else {
            herozoneManager.visibility = View.VISIBLE
            herozoneManager.setContents(herozoneContents)
        }
    }

    // News Section

    private fun setupNewsSection() {
        newsSectionsRecycler.adapter = newsSectionsAdapter
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        newsSectionsRecycler.layoutManager = layoutManager
    }

    /**
     * Each non-empty emission replaces the adapter data and installs a new listener object. Only
     * the most recent listener receives taps.
     */
    private fun drawNewsSection(newsSectionsList: List<HboCornerSection>) {
        if (newsSectionsList.isEmpty()) {
            newsSectionsRecycler.visibility = View.GONE
        } else {
            newsSectionsRecycler.visibility = View.VISIBLE
            newsSectionsAdapter.setHboSections(newsSectionsList)
            newsSectionsAdapter.setOnSelectionListener(object :
                HboSectionsAdapter.HboContentSelectionListener {
                override fun onSelectHboSection(section: HboCornerSection) {
                    hboCornerViewModel.trackClickOnSectionTitleEvent(
                        section.description,
                        section.id
                    )
                    navigateToSection(section)
                }

                override fun onSelectHboContent(
                    overviewContent: OverviewContent,
                    contentPosition: Int,
                    hboCornerSection: HboCornerSection?
                ) {
                    // Here the content id is tracked, not a title, and the section id may be null
                    // when the adapter passes no section.
                    hboCornerViewModel.trackClickOnThumbnailEvent(
                        overviewContent.id,
                        contentPosition + 1,
                        hboCornerSection?.id
                    )
                    navigateToContent(overviewContent.detailLink)
                }
            })
        }
    }

    // Edition Section

    private fun setupEditionSection() {
        if (context != null) {
            editionManager.setUpHboEdition(platforms, imageLoaderHelper, logger)
        }
        editionManager.setOnSelectionListener(object :
            HboEditionManager.HboEditionContentSelectionListener {
            // Tracks in the same form as the hero carousel, with the title twice and a 1-based
            // position.
            override fun onSelectHboEditionContent(hboCornerEditionContent: HboCornerEditionContent, contentPosition: Int) {
                hboCornerViewModel.trackClickOnThumbnailEvent(hboCornerEditionContent.title, contentPosition + 1, hboCornerEditionContent.title)
                navigateToContent(hboCornerEditionContent.detailLink)
            }
        })
    }

    private fun drawEditionSection(editionContentsList: List<HboCornerEditionContent>) {
        if (editionContentsList.isEmpty()) {
            editionManager.visibility = View.GONE
        } else {
            editionManager.visibility = View.VISIBLE
            editionManager.setContents(editionContentsList)
        }
    }

    // Hbo Sections

    private fun setupHboSections() {
        hboSectionsRecycler.adapter = hboSectionsAdapter
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        hboSectionsRecycler.layoutManager = layoutManager
    }

    private fun drawHboSections(hboSectionsList: List<HboCornerSection>) {
        // The shimmer is hidden before the empty check, so an empty sections list still ends the
        // loading state. Of the draw methods, only this one clears it.
        hideShimmerView()
        if (hboSectionsList.isEmpty()) {
            hboSectionsRecycler.visibility = View.GONE
        } else {
            // Same pattern as the news list: new data and a fresh listener on every non-empty
            // emission.
            hboSectionsRecycler.visibility = View.VISIBLE
            hboSectionsAdapter.setHboSections(hboSectionsList)
            hboSectionsAdapter.setOnSelectionListener(object :
                HboSectionsAdapter.HboContentSelectionListener {
                override fun onSelectHboSection(section: HboCornerSection) {
                    hboCornerViewModel.trackClickOnSectionTitleEvent(
                        section.description,
                        section.id
                    )
                    navigateToSection(section)
                }

                override fun onSelectHboContent(
                    overviewContent: OverviewContent,
                    contentPosition: Int,
                    hboCornerSection: HboCornerSection?
                ) {
                    hboCornerViewModel.trackClickOnThumbnailEvent(
                        overviewContent.id,
                        contentPosition + 1,
                        hboCornerSection?.id
                    )
                    navigateToContent(overviewContent.detailLink)
                }
            })
        }
    }

    // Navigation

    private fun navigateToContent(contentDetailLink: String) {
        (activity as AbstractScreenActivity?)?.redirectToDetailContent(contentDetailLink)
    }

    /**
     * The nullable cast makes navigation a no-op when the fragment is detached, instead of
     * throwing.
     */
    private fun navigateToSection(section: HboCornerSection) {
        (activity as AbstractScreenActivity?)?.redirectToListPage(section.link, false)
    }

    // Shimmer view

    private fun showShimmerView() {
        // The animation is started on the shimmer layout, while visibility is toggled on the
        // separate container view that holds it.
        with(shimmerFrameLayoutView) {
            startShimmer()
            shimmerView.visibility = View.VISIBLE
        }
    }

    /**
     * Also called from onPause, so a pause before any sections arrive stops the animation. The
     * next onStart shows it again.
     */
    private fun hideShimmerView() {
        with(shimmerFrameLayoutView) {
            stopShimmer()
            shimmerView.visibility = View.GONE
        }
    }

}
