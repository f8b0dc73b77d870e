/*
 * Builds the screens' Koin definitions by hand. ScreenModuleInit is a function from Module to
 * Unit, so module() runs its invoke on the new Module, and invoke saves one BeanDefinition per
 * type into that module's root scope. Each property holds the factory for one type: either a
 * constructor call fed by positional get() lookups, or a definition or provider object that
 * receives the scope and parameters. Every type is a factory except DownloadsParameterSingleton,
 * which is a single, and the view models are also flagged with setIsViewModel. No factory runs
 * here, so dependencies are looked up only when an instance is first requested.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.screens.ScreenViewModel
import fr.fenroren.ocs.screens.domain.GetCsaIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetLiveChannelsIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.SyncBookmarksUseCase
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.helpers.RemoveModeDrawer
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.repositories.CsaIconsRepository
import fr.fenroren.ocs.screens.repositories.HighLeftIconsRepository
import fr.fenroren.ocs.screens.repositories.HighRightIconsRepository
import fr.fenroren.ocs.screens.repositories.LiveChannelsIconsRepository
import fr.fenroren.ocs.screens.repositories.LiveChannelsIconsRepositoryImpl
import fr.fenroren.ocs.screens.ui.contentslist.ContentsListViewModel
import fr.fenroren.ocs.screens.ui.hbo.HboCornerViewModel
import fr.fenroren.ocs.screens.ui.live.LiveViewModel
import fr.fenroren.ocs.screens.ui.magazines.MagazineViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsDetailViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.singletons.DownloadsParameterSingleton
import fr.fenroren.ocs.screens.ui.myocs.MyOcsViewModel
import fr.fenroren.ocs.screens.ui.replay.ReplayViewModel
import fr.fenroren.ocs.screens.ui.scheduletv.ScheduleTvViewModel
import fr.fenroren.ocs.screens.ui.search.SearchViewModel
import fr.fenroren.ocs.screens.ui.series.SeriesViewModel
import fr.fenroren.ocs.screens.ui.unitary.UnitaryViewModel

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definitions
import org.koin.core.definition.Kind
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.dsl.module

// Registers the screens' factories, view models and the downloads parameter singleton in a Koin module.
internal object ScreenModuleInit : Function1<Module, Unit> {
    /**
     * Each factory below ignores its DefinitionParameters, so values passed with parametersOf at
     * the call site are dropped. Where a definition object of this package builds the type, the
     * factory is that object; the others pass every constructor argument by position, from get().
     * A dependency with no definition only fails when its factory runs, not when the module is
     * loaded.
     */
    val contentUseCasesHolderFactory: Scope.(parameters: DefinitionParameters) -> ContentUseCasesHolder = fun Scope.(parameters: DefinitionParameters): ContentUseCasesHolder = ContentUseCasesHolder(
                get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())

    /**
     * Unlike the factories built from get() calls, this lambda hands both the resolving scope
     * (this) and the call-site DefinitionParameters (it) to ScreenViewModelDefinition. Values
     * given through parametersOf therefore reach that definition object, and how the view model is
     * built is decided there.
     */
    val screenViewModelFactory: Scope.(parameters: DefinitionParameters) -> ScreenViewModel = { ScreenViewModelDefinition(this, it) }

    /**
     * ReplayViewModelProvider is itself a value of the function type Scope.(DefinitionParameters)
     * -> ReplayViewModel, so it is stored as is, with no wrapping lambda. Koin calls it with the
     * resolving scope as receiver and the call-site parameters as argument.
     */
    val replayViewModelFactory: Scope.(parameters: DefinitionParameters) -> ReplayViewModel = ReplayViewModelProvider

    /**
     * Same shape as the replay factory: the provider object is the factory, so the scope and
     * parameters go to it directly.
     */
    val unitaryViewModelFactory: Scope.(parameters: DefinitionParameters) -> UnitaryViewModel = UnitaryViewModelProvider

    /**
     * The provider object itself is invoked for each SeriesViewModel lookup, so a new series view
     * model is built on every request.
     */
    val seriesViewModelFactory: Scope.(parameters: DefinitionParameters) -> SeriesViewModel = SeriesViewModelProvider

    /**
     * The magazine view model is built by its provider object, which receives the call-site
     * parameters unchanged.
     */
    val magazineViewModelFactory: Scope.(parameters: DefinitionParameters) -> MagazineViewModel = MagazineViewModelProvider

    /**
     * The contents list view model comes from its provider object, invoked once per lookup because
     * the definition below is a factory.
     */
    val contentsListViewModelFactory: Scope.(parameters: DefinitionParameters) -> ContentsListViewModel = ContentsListViewModelProvider

    /**
     * Each get() takes its type from the LiveViewModel constructor parameter at that position and
     * is resolved with no qualifier, so all eight lookups succeed only while each of those types
     * has a definition reachable from this scope. Two parameters of the same type would both be
     * resolved through that one definition. The parameters argument is not read.
     */
    val liveViewModelFactory: Scope.(parameters: DefinitionParameters) -> LiveViewModel = fun Scope.(parameters: DefinitionParameters): LiveViewModel = LiveViewModel(
                get(), get(), get(), get(), get(), get(), get(), get())

    /**
     * Seven positional lookups, one per ScheduleTvViewModel constructor argument. A new
     * constructor parameter without a default needs a matching get() at the same position here, or
     * this line stops compiling.
     */
    val scheduleTvViewModelFactory: Scope.(parameters: DefinitionParameters) -> ScheduleTvViewModel = fun Scope.(parameters: DefinitionParameters): ScheduleTvViewModel = ScheduleTvViewModel(
                get(), get(), get(), get(), get(), get(), get())

    /**
     * Eight lookups, as for the live view model. A dependency with no definition makes this
     * factory fail at the moment the view model is requested, not when the module is loaded.
     */
    val myOcsViewModelFactory: Scope.(parameters: DefinitionParameters) -> MyOcsViewModel = fun Scope.(parameters: DefinitionParameters): MyOcsViewModel = MyOcsViewModel(
                get(), get(), get(), get(), get(), get(), get(), get())

    /**
     * Because this factory never reads its parameters, any per-screen value this view model needs
     * has to reach it through one of its six resolved dependencies rather than through
     * parametersOf.
     */
    val myDownloadsViewModelFactory: Scope.(parameters: DefinitionParameters) -> MyDownloadsViewModel = fun Scope.(parameters: DefinitionParameters): MyDownloadsViewModel = MyDownloadsViewModel(
                get(), get(), get(), get(), get(), get())

    /**
     * Same six-lookup shape as MyDownloadsViewModel. The two are separate factories, so the list
     * and detail view models never receive the same factory-made dependency instance, while a
     * single-kind dependency among their arguments is shared.
     */
    val myDownloadsDetailViewModelFactory: Scope.(parameters: DefinitionParameters) -> MyDownloadsDetailViewModel = fun Scope.(parameters: DefinitionParameters): MyDownloadsDetailViewModel = MyDownloadsDetailViewModel(
                get(), get(), get(), get(), get(), get())

    /**
     * Seven lookups, each resolved against the scope the view model is requested from, since get()
     * runs with that scope as receiver.
     */
    val hboCornerViewModelFactory: Scope.(parameters: DefinitionParameters) -> HboCornerViewModel = fun Scope.(parameters: DefinitionParameters): HboCornerViewModel = HboCornerViewModel(
                get(), get(), get(), get(), get(), get(), get())

    /**
     * Eight positional lookups. As with the other constructor-built view models, argument order
     * follows the SearchViewModel constructor, and each get() infers its type from that position.
     */
    val searchViewModelFactory: Scope.(parameters: DefinitionParameters) -> SearchViewModel = fun Scope.(parameters: DefinitionParameters): SearchViewModel = SearchViewModel(
                get(), get(), get(), get(), get(), get(), get(), get())

    /**
     * Builds LiveChannelsIconsRepositoryImpl with no dependencies and returns it typed as the
     * interface. As a factory, every lookup gets a separate instance, so state kept inside one
     * repository is not seen by another consumer.
     */
    val liveChannelsIconsRepositoryFactory: Scope.(parameters: DefinitionParameters) -> LiveChannelsIconsRepository = fun Scope.(parameters: DefinitionParameters): LiveChannelsIconsRepository = LiveChannelsIconsRepositoryImpl()

    /**
     * Passes the scope and parameters on to HighLeftIconsRepositoryDefinition. The result only has
     * to be a HighLeftIconsRepository, so which implementation comes back is decided by that
     * object.
     */
    val highLeftIconsRepositoryFactory: Scope.(parameters: DefinitionParameters) -> HighLeftIconsRepository = { HighLeftIconsRepositoryDefinition(this, it) }

    /**
     * Passes the scope and parameters on to HighRightIconsRepositoryDefinition, the right-hand
     * counterpart of the left repository factory.
     */
    val highRightIconsRepositoryFactory: Scope.(parameters: DefinitionParameters) -> HighRightIconsRepository = { HighRightIconsRepositoryDefinition(this, it) }

    /**
     * Forwards the scope and parameters to CsaIconsRepositoryDefinition. Any lookups it makes run
     * against the same scope passed in as this.
     */
    val csaIconsRepositoryFactory: Scope.(parameters: DefinitionParameters) -> CsaIconsRepository = { CsaIconsRepositoryDefinition(this, it) }

    /**
     * Forwards the scope and parameters to GetLiveChannelsIconsHolderUseCaseDefinition, so the use
     * case is built fresh, from the resolving scope, on each lookup.
     */
    val getLiveChannelsIconsHolderUseCaseFactory: Scope.(parameters: DefinitionParameters) -> GetLiveChannelsIconsHolderUseCase = { GetLiveChannelsIconsHolderUseCaseDefinition(this, it) }

    /**
     * Both the right and left holders take an icons repository; each definition asks for its own
     * side's repository by type.
     */
    val getHighRightIconsHolderUseCaseFactory: Scope.(parameters: DefinitionParameters) -> GetHighRightIconsHolderUseCase = { GetHighRightIconsHolderUseCaseDefinition(this, it) }

    /**
     * The left-hand twin of the right holder factory above, built by its own definition object
     * from the same scope and parameters.
     */
    val getHighLeftIconsHolderUseCaseFactory: Scope.(parameters: DefinitionParameters) -> GetHighLeftIconsHolderUseCase = { GetHighLeftIconsHolderUseCaseDefinition(this, it) }

    /**
     * Delegates to GetCsaIconsHolderUseCaseDefinition with the resolving scope and the call-site
     * parameters.
     */
    val getCsaIconsHolderUseCaseFactory: Scope.(parameters: DefinitionParameters) -> GetCsaIconsHolderUseCase = { GetCsaIconsHolderUseCaseDefinition(this, it) }

    /**
     * Delegates to SyncBookmarksUseCaseDefinition. Being a factory, each consumer receives its own
     * use case object.
     */
    val syncBookmarksUseCaseFactory: Scope.(parameters: DefinitionParameters) -> SyncBookmarksUseCase = { SyncBookmarksUseCaseDefinition(this, it) }

    /**
     * Delegates to ContentInfoTextBuilderDefinition, which receives the scope and parameters
     * unchanged.
     */
    val contentInfoTextBuilderFactory: Scope.(parameters: DefinitionParameters) -> ContentInfoTextBuilder = { ContentInfoTextBuilderDefinition(this, it) }

    /**
     * RemoveModeDrawer takes no dependencies. As a factory, it is rebuilt for every caller.
     */
    val removeModeDrawerFactory: Scope.(parameters: DefinitionParameters) -> RemoveModeDrawer = { RemoveModeDrawerDefinition(this, it) }

    /**
     * Registered below as Kind.Single, so this provider runs at most once per Koin container.
     * Every consumer of DownloadsParameterSingleton then shares that one instance and any state it
     * holds.
     */
    val downloadsParameterSingletonFactory: Scope.(parameters: DefinitionParameters) -> DownloadsParameterSingleton = DownloadsParameterSingletonProvider

    /**
     * Saves 26 definitions in a fixed order: the content use cases holder, thirteen view models,
     * four icon repositories, four icon holder use cases, then the bookmarks use case, text
     * builder, drawer and downloads singleton. Saving order is not needed for resolution, because
     * each factory looks up its dependencies only when it runs, after the whole module is loaded.
     */
    override fun invoke(module: Module) {
        // The factory is read back from the object's property. The property's value is exactly
        // what Koin will invoke, so changing that lambda changes what this registration builds.
        val contentUseCasesHolderFactory = ScreenModuleInit.contentUseCasesHolderFactory
        // This one null qualifier is reused by every definition in the method, so each definition
        // is keyed by its type alone. A second definition of the same type, here or in another
        // loaded module, could only coexist with this one if override is allowed.
        val qualifier: Qualifier? = null
        val contentUseCasesHolderDefinitions = Definitions
        // module.rootScope is the module's root scope definition. Saving into it, rather than into
        // a named scope, makes these types resolvable wherever the root scope is reached.
        val contentUseCasesHolderRootScope = module.rootScope
        // makeOptions merges the flags given here with the module's own options. Passing override
        // = false asks for nothing extra, so whether this definition may replace an earlier one
        // depends on the module's setting.
        val contentUseCasesHolderOptions = module.makeOptions(override = false)
        // With an empty secondary types list, the holder is found only by asking for
        // ContentUseCasesHolder itself, not through any supertype or interface it implements.
        val contentUseCasesHolderDependencies = emptyList<KClass<*>>()
        // Kind.Factory means the lambda runs on every lookup. Each consumer therefore gets a fresh
        // ContentUseCasesHolder, whose thirteen arguments are fresh or shared depending on how
        // each of their types is registered.
        contentUseCasesHolderRootScope.save(
                BeanDefinition(
                        scopeDefinition = contentUseCasesHolderRootScope,
                        primaryType = ContentUseCasesHolder::class,
                        qualifier = qualifier,
                        definition = contentUseCasesHolderFactory,
                        kind = Kind.Factory,
                        secondaryTypes = contentUseCasesHolderDependencies,
                        options = contentUseCasesHolderOptions))

        // The view model blocks keep the BeanDefinition in a local instead of building it inline
        // inside save, because that same object is flagged after it is saved.
        val screenViewModelFactory = ScreenModuleInit.screenViewModelFactory
        val screenViewModelDefinitions = Definitions
        val screenViewModelRootScope = module.rootScope
        val screenViewModelOptions = module.makeOptions(override = false)
        val screenViewModelDependencies = emptyList<KClass<*>>()
        // The primary type is ScreenViewModel, so the definition is found by that class and, with
        // no secondary types, by nothing else.
        val screenViewModelDefinition = BeanDefinition(
                        scopeDefinition = screenViewModelRootScope,
                        primaryType = ScreenViewModel::class,
                        qualifier = qualifier,
                        definition = screenViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = screenViewModelDependencies,
                        options = screenViewModelOptions)
        // save comes first and setIsViewModel second. The flag is set on the same BeanDefinition
        // object that was just saved, so the stored definition carries it before anything is
        // resolved.
        screenViewModelRootScope.save(screenViewModelDefinition)
        // setIsViewModel tags the definition's properties as a view model for Koin's androidx
        // support. None of the non-view-model definitions below are tagged.
        screenViewModelDefinition.setIsViewModel()

        // Replay view model block: same factory kind and view model flag as the screen view model,
        // but its factory is the provider object held in replayViewModelFactory.
        val replayViewModelFactory = ScreenModuleInit.replayViewModelFactory
        val replayViewModelDefinitions = Definitions
        val replayViewModelRootScope = module.rootScope
        val replayViewModelOptions = module.makeOptions(override = false)
        val replayViewModelDependencies = emptyList<KClass<*>>()
        val replayViewModelDefinition = BeanDefinition(
                        scopeDefinition = replayViewModelRootScope,
                        primaryType = ReplayViewModel::class,
                        qualifier = qualifier,
                        definition = replayViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = replayViewModelDependencies,
                        options = replayViewModelOptions)
        replayViewModelRootScope.save(replayViewModelDefinition)
        // Without this tag the replay definition would still be saved as a plain factory; only its
        // view model marking would be missing.
        replayViewModelDefinition.setIsViewModel()

        // Unitary view model registration. Like every view model here, a new instance comes from
        // each lookup of the definition.
        val unitaryViewModelFactory = ScreenModuleInit.unitaryViewModelFactory
        val unitaryViewModelDefinitions = Definitions
        val unitaryViewModelRootScope = module.rootScope
        val unitaryViewModelOptions = module.makeOptions(override = false)
        val unitaryViewModelDependencies = emptyList<KClass<*>>()
        val unitaryViewModelDefinition = BeanDefinition(
                        scopeDefinition = unitaryViewModelRootScope,
                        primaryType = UnitaryViewModel::class,
                        qualifier = qualifier,
                        definition = unitaryViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = unitaryViewModelDependencies,
                        options = unitaryViewModelOptions)
        unitaryViewModelRootScope.save(unitaryViewModelDefinition)
        unitaryViewModelDefinition.setIsViewModel()

        // Series view model block, following the same save-then-flag order as the blocks above.
        val seriesViewModelFactory = ScreenModuleInit.seriesViewModelFactory
        val seriesViewModelDefinitions = Definitions
        val seriesViewModelRootScope = module.rootScope
        val seriesViewModelOptions = module.makeOptions(override = false)
        val seriesViewModelDependencies = emptyList<KClass<*>>()
        val seriesViewModelDefinition = BeanDefinition(
                        scopeDefinition = seriesViewModelRootScope,
                        primaryType = SeriesViewModel::class,
                        qualifier = qualifier,
                        definition = seriesViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = seriesViewModelDependencies,
                        options = seriesViewModelOptions)
        seriesViewModelRootScope.save(seriesViewModelDefinition)
        seriesViewModelDefinition.setIsViewModel()

        // Magazine view model block. The provider object is looked up by type only, since the
        // qualifier is null.
        val magazineViewModelFactory = ScreenModuleInit.magazineViewModelFactory
        val magazineViewModelDefinitions = Definitions
        val magazineViewModelRootScope = module.rootScope
        val magazineViewModelOptions = module.makeOptions(override = false)
        val magazineViewModelDependencies = emptyList<KClass<*>>()
        val magazineViewModelDefinition = BeanDefinition(
                        scopeDefinition = magazineViewModelRootScope,
                        primaryType = MagazineViewModel::class,
                        qualifier = qualifier,
                        definition = magazineViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = magazineViewModelDependencies,
                        options = magazineViewModelOptions)
        magazineViewModelRootScope.save(magazineViewModelDefinition)
        magazineViewModelDefinition.setIsViewModel()

        // Contents list view model block. Its provider receives the call-site parameters, because
        // this definition wraps the property's value directly.
        val contentsListViewModelFactory = ScreenModuleInit.contentsListViewModelFactory
        val contentsListViewModelDefinitions = Definitions
        val contentsListViewModelRootScope = module.rootScope
        val contentsListViewModelOptions = module.makeOptions(override = false)
        val contentsListViewModelDependencies = emptyList<KClass<*>>()
        val contentsListViewModelDefinition = BeanDefinition(
                        scopeDefinition = contentsListViewModelRootScope,
                        primaryType = ContentsListViewModel::class,
                        qualifier = qualifier,
                        definition = contentsListViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = contentsListViewModelDependencies,
                        options = contentsListViewModelOptions)
        contentsListViewModelRootScope.save(contentsListViewModelDefinition)
        contentsListViewModelDefinition.setIsViewModel()

        // The live view model's factory resolves eight dependencies by type when it runs, so a
        // missing definition surfaces as a resolution error when the live screen's view model is
        // requested, not here.
        val liveViewModelFactory = ScreenModuleInit.liveViewModelFactory
        val liveViewModelDefinitions = Definitions
        val liveViewModelRootScope = module.rootScope
        val liveViewModelOptions = module.makeOptions(override = false)
        val liveViewModelDependencies = emptyList<KClass<*>>()
        val liveViewModelDefinition = BeanDefinition(
                        scopeDefinition = liveViewModelRootScope,
                        primaryType = LiveViewModel::class,
                        qualifier = qualifier,
                        definition = liveViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = liveViewModelDependencies,
                        options = liveViewModelOptions)
        liveViewModelRootScope.save(liveViewModelDefinition)
        liveViewModelDefinition.setIsViewModel()

        // Schedule TV view model block, registered as a factory and flagged as a view model like
        // the others.
        val scheduleTvViewModelFactory = ScreenModuleInit.scheduleTvViewModelFactory
        val scheduleTvViewModelDefinitions = Definitions
        val scheduleTvViewModelRootScope = module.rootScope
        val scheduleTvViewModelOptions = module.makeOptions(override = false)
        val scheduleTvViewModelDependencies = emptyList<KClass<*>>()
        val scheduleTvViewModelDefinition = BeanDefinition(
                        scopeDefinition = scheduleTvViewModelRootScope,
                        primaryType = ScheduleTvViewModel::class,
                        qualifier = qualifier,
                        definition = scheduleTvViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = scheduleTvViewModelDependencies,
                        options = scheduleTvViewModelOptions)
        scheduleTvViewModelRootScope.save(scheduleTvViewModelDefinition)
        scheduleTvViewModelDefinition.setIsViewModel()

        // MyOcs view model block. Its eight constructor dependencies are resolved lazily, at the
        // first request.
        val myOcsViewModelFactory = ScreenModuleInit.myOcsViewModelFactory
        val myOcsViewModelDefinitions = Definitions
        val myOcsViewModelRootScope = module.rootScope
        val myOcsViewModelOptions = module.makeOptions(override = false)
        val myOcsViewModelDependencies = emptyList<KClass<*>>()
        val myOcsViewModelDefinition = BeanDefinition(
                        scopeDefinition = myOcsViewModelRootScope,
                        primaryType = MyOcsViewModel::class,
                        qualifier = qualifier,
                        definition = myOcsViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = myOcsViewModelDependencies,
                        options = myOcsViewModelOptions)
        myOcsViewModelRootScope.save(myOcsViewModelDefinition)
        myOcsViewModelDefinition.setIsViewModel()

        // Downloads list view model block, saved before its detail counterpart. Neither depends on
        // the other's registration order.
        val myDownloadsViewModelFactory = ScreenModuleInit.myDownloadsViewModelFactory
        val myDownloadsViewModelDefinitions = Definitions
        val myDownloadsViewModelRootScope = module.rootScope
        val myDownloadsViewModelOptions = module.makeOptions(override = false)
        val myDownloadsViewModelDependencies = emptyList<KClass<*>>()
        val myDownloadsViewModelDefinition = BeanDefinition(
                        scopeDefinition = myDownloadsViewModelRootScope,
                        primaryType = MyDownloadsViewModel::class,
                        qualifier = qualifier,
                        definition = myDownloadsViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = myDownloadsViewModelDependencies,
                        options = myDownloadsViewModelOptions)
        myDownloadsViewModelRootScope.save(myDownloadsViewModelDefinition)
        myDownloadsViewModelDefinition.setIsViewModel()

        // Downloads detail view model block, built by a factory separate from the list view
        // model's.
        val myDownloadsDetailViewModelFactory = ScreenModuleInit.myDownloadsDetailViewModelFactory
        val myDownloadsDetailViewModelDefinitions = Definitions
        val myDownloadsDetailViewModelRootScope = module.rootScope
        val myDownloadsDetailViewModelOptions = module.makeOptions(override = false)
        val myDownloadsDetailViewModelDependencies = emptyList<KClass<*>>()
        val myDownloadsDetailViewModelDefinition = BeanDefinition(
                        scopeDefinition = myDownloadsDetailViewModelRootScope,
                        primaryType = MyDownloadsDetailViewModel::class,
                        qualifier = qualifier,
                        definition = myDownloadsDetailViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = myDownloadsDetailViewModelDependencies,
                        options = myDownloadsDetailViewModelOptions)
        myDownloadsDetailViewModelRootScope.save(myDownloadsDetailViewModelDefinition)
        myDownloadsDetailViewModelDefinition.setIsViewModel()

        // HBO corner view model block, with the same null qualifier, empty secondary types and
        // factory kind as the rest.
        val hboCornerViewModelFactory = ScreenModuleInit.hboCornerViewModelFactory
        val hboCornerViewModelDefinitions = Definitions
        val hboCornerViewModelRootScope = module.rootScope
        val hboCornerViewModelOptions = module.makeOptions(override = false)
        val hboCornerViewModelDependencies = emptyList<KClass<*>>()
        val hboCornerViewModelDefinition = BeanDefinition(
                        scopeDefinition = hboCornerViewModelRootScope,
                        primaryType = HboCornerViewModel::class,
                        qualifier = qualifier,
                        definition = hboCornerViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = hboCornerViewModelDependencies,
                        options = hboCornerViewModelOptions)
        hboCornerViewModelRootScope.save(hboCornerViewModelDefinition)
        hboCornerViewModelDefinition.setIsViewModel()

        // Search view model block, the last definition in this method tagged as a view model.
        val searchViewModelFactory = ScreenModuleInit.searchViewModelFactory
        val searchViewModelDefinitions = Definitions
        val searchViewModelRootScope = module.rootScope
        val searchViewModelOptions = module.makeOptions(override = false)
        val searchViewModelDependencies = emptyList<KClass<*>>()
        val searchViewModelDefinition = BeanDefinition(
                        scopeDefinition = searchViewModelRootScope,
                        primaryType = SearchViewModel::class,
                        qualifier = qualifier,
                        definition = searchViewModelFactory,
                        kind = Kind.Factory,
                        secondaryTypes = searchViewModelDependencies,
                        options = searchViewModelOptions)
        searchViewModelRootScope.save(searchViewModelDefinition)
        searchViewModelDefinition.setIsViewModel()

        // From here on the definitions are not view models, so each BeanDefinition is built inline
        // in save and never tagged.
        val liveChannelsIconsRepositoryFactory = ScreenModuleInit.liveChannelsIconsRepositoryFactory
        val liveChannelsIconsRepositoryDefinitions = Definitions
        val liveChannelsIconsRepositoryRootScope = module.rootScope
        val liveChannelsIconsRepositoryOptions = module.makeOptions(override = false)
        // LiveChannelsIconsRepository is the only type this registration binds. A request for
        // LiveChannelsIconsRepositoryImpl by its own class finds nothing here, even though the
        // factory builds exactly that class.
        val liveChannelsIconsRepositoryDependencies = emptyList<KClass<*>>()
        liveChannelsIconsRepositoryRootScope.save(
                BeanDefinition(
                        scopeDefinition = liveChannelsIconsRepositoryRootScope,
                        primaryType = LiveChannelsIconsRepository::class,
                        qualifier = qualifier,
                        definition = liveChannelsIconsRepositoryFactory,
                        kind = Kind.Factory,
                        secondaryTypes = liveChannelsIconsRepositoryDependencies,
                        options = liveChannelsIconsRepositoryOptions))

        // Saved ahead of the icon holder use cases, though that order is not needed for
        // resolution: definitions are looked up only when a factory runs.
        val highLeftIconsRepositoryFactory = ScreenModuleInit.highLeftIconsRepositoryFactory
        val highLeftIconsRepositoryDefinitions = Definitions
        val highLeftIconsRepositoryRootScope = module.rootScope
        val highLeftIconsRepositoryOptions = module.makeOptions(override = false)
        val highLeftIconsRepositoryDependencies = emptyList<KClass<*>>()
        highLeftIconsRepositoryRootScope.save(
                BeanDefinition(
                        scopeDefinition = highLeftIconsRepositoryRootScope,
                        primaryType = HighLeftIconsRepository::class,
                        qualifier = qualifier,
                        definition = highLeftIconsRepositoryFactory,
                        kind = Kind.Factory,
                        secondaryTypes = highLeftIconsRepositoryDependencies,
                        options = highLeftIconsRepositoryOptions))

        // The right-hand repository is keyed by HighRightIconsRepository, a separate type from the
        // left one, so the two never collide despite sharing the null qualifier.
        val highRightIconsRepositoryFactory = ScreenModuleInit.highRightIconsRepositoryFactory
        val highRightIconsRepositoryDefinitions = Definitions
        val highRightIconsRepositoryRootScope = module.rootScope
        val highRightIconsRepositoryOptions = module.makeOptions(override = false)
        val highRightIconsRepositoryDependencies = emptyList<KClass<*>>()
        highRightIconsRepositoryRootScope.save(
                BeanDefinition(
                        scopeDefinition = highRightIconsRepositoryRootScope,
                        primaryType = HighRightIconsRepository::class,
                        qualifier = qualifier,
                        definition = highRightIconsRepositoryFactory,
                        kind = Kind.Factory,
                        secondaryTypes = highRightIconsRepositoryDependencies,
                        options = highRightIconsRepositoryOptions))

        // CSA icons repository, registered as a factory in the root scope.
        val csaIconsRepositoryFactory = ScreenModuleInit.csaIconsRepositoryFactory
        val csaIconsRepositoryDefinitions = Definitions
        val csaIconsRepositoryRootScope = module.rootScope
        val csaIconsRepositoryOptions = module.makeOptions(override = false)
        val csaIconsRepositoryDependencies = emptyList<KClass<*>>()
        csaIconsRepositoryRootScope.save(
                BeanDefinition(
                        scopeDefinition = csaIconsRepositoryRootScope,
                        primaryType = CsaIconsRepository::class,
                        qualifier = qualifier,
                        definition = csaIconsRepositoryFactory,
                        kind = Kind.Factory,
                        secondaryTypes = csaIconsRepositoryDependencies,
                        options = csaIconsRepositoryOptions))

        // Live channels icons holder use case, registered as a factory. Each lookup runs its
        // definition object again.
        val getLiveChannelsIconsHolderUseCaseFactory = ScreenModuleInit.getLiveChannelsIconsHolderUseCaseFactory
        val getLiveChannelsIconsHolderUseCaseDefinitions = Definitions
        val getLiveChannelsIconsHolderUseCaseRootScope = module.rootScope
        val getLiveChannelsIconsHolderUseCaseOptions = module.makeOptions(override = false)
        val getLiveChannelsIconsHolderUseCaseDependencies = emptyList<KClass<*>>()
        getLiveChannelsIconsHolderUseCaseRootScope.save(
                BeanDefinition(
                        scopeDefinition = getLiveChannelsIconsHolderUseCaseRootScope,
                        primaryType = GetLiveChannelsIconsHolderUseCase::class,
                        qualifier = qualifier,
                        definition = getLiveChannelsIconsHolderUseCaseFactory,
                        kind = Kind.Factory,
                        secondaryTypes = getLiveChannelsIconsHolderUseCaseDependencies,
                        options = getLiveChannelsIconsHolderUseCaseOptions))

        // The right and left holder use cases are distinct primary types, so both can be saved
        // with the same null qualifier.
        val getHighRightIconsHolderUseCaseFactory = ScreenModuleInit.getHighRightIconsHolderUseCaseFactory
        val getHighRightIconsHolderUseCaseDefinitions = Definitions
        val getHighRightIconsHolderUseCaseRootScope = module.rootScope
        val getHighRightIconsHolderUseCaseOptions = module.makeOptions(override = false)
        val getHighRightIconsHolderUseCaseDependencies = emptyList<KClass<*>>()
        getHighRightIconsHolderUseCaseRootScope.save(
                BeanDefinition(
                        scopeDefinition = getHighRightIconsHolderUseCaseRootScope,
                        primaryType = GetHighRightIconsHolderUseCase::class,
                        qualifier = qualifier,
                        definition = getHighRightIconsHolderUseCaseFactory,
                        kind = Kind.Factory,
                        secondaryTypes = getHighRightIconsHolderUseCaseDependencies,
                        options = getHighRightIconsHolderUseCaseOptions))

        // The left holder use case is saved after the right one. The reverse order would resolve
        // the same way.
        val getHighLeftIconsHolderUseCaseFactory = ScreenModuleInit.getHighLeftIconsHolderUseCaseFactory
        val getHighLeftIconsHolderUseCaseDefinitions = Definitions
        val getHighLeftIconsHolderUseCaseRootScope = module.rootScope
        val getHighLeftIconsHolderUseCaseOptions = module.makeOptions(override = false)
        val getHighLeftIconsHolderUseCaseDependencies = emptyList<KClass<*>>()
        getHighLeftIconsHolderUseCaseRootScope.save(
                BeanDefinition(
                        scopeDefinition = getHighLeftIconsHolderUseCaseRootScope,
                        primaryType = GetHighLeftIconsHolderUseCase::class,
                        qualifier = qualifier,
                        definition = getHighLeftIconsHolderUseCaseFactory,
                        kind = Kind.Factory,
                        secondaryTypes = getHighLeftIconsHolderUseCaseDependencies,
                        options = getHighLeftIconsHolderUseCaseOptions))

        // CSA icons holder use case, bound only by its own class because the secondary types list
        // is empty.
        val getCsaIconsHolderUseCaseFactory = ScreenModuleInit.getCsaIconsHolderUseCaseFactory
        val getCsaIconsHolderUseCaseDefinitions = Definitions
        val getCsaIconsHolderUseCaseRootScope = module.rootScope
        val getCsaIconsHolderUseCaseOptions = module.makeOptions(override = false)
        val getCsaIconsHolderUseCaseDependencies = emptyList<KClass<*>>()
        getCsaIconsHolderUseCaseRootScope.save(
                BeanDefinition(
                        scopeDefinition = getCsaIconsHolderUseCaseRootScope,
                        primaryType = GetCsaIconsHolderUseCase::class,
                        qualifier = qualifier,
                        definition = getCsaIconsHolderUseCaseFactory,
                        kind = Kind.Factory,
                        secondaryTypes = getCsaIconsHolderUseCaseDependencies,
                        options = getCsaIconsHolderUseCaseOptions))

        // As a factory, each lookup builds a new SyncBookmarksUseCase, so two consumers do not
        // share any state held in it.
        val syncBookmarksUseCaseFactory = ScreenModuleInit.syncBookmarksUseCaseFactory
        val syncBookmarksUseCaseDefinitions = Definitions
        val syncBookmarksUseCaseRootScope = module.rootScope
        val syncBookmarksUseCaseOptions = module.makeOptions(override = false)
        val syncBookmarksUseCaseDependencies = emptyList<KClass<*>>()
        // SyncBookmarksUseCase must stay registered here because the replay and contents list view
        // models ask for it by explicit type. Removing it breaks their creation.
        syncBookmarksUseCaseRootScope.save(
                BeanDefinition(
                        scopeDefinition = syncBookmarksUseCaseRootScope,
                        primaryType = SyncBookmarksUseCase::class,
                        qualifier = qualifier,
                        definition = syncBookmarksUseCaseFactory,
                        kind = Kind.Factory,
                        secondaryTypes = syncBookmarksUseCaseDependencies,
                        options = syncBookmarksUseCaseOptions))

        // ContentInfoTextBuilder is rebuilt for each consumer, like the other helpers registered
        // here.
        val contentInfoTextBuilderFactory = ScreenModuleInit.contentInfoTextBuilderFactory
        val contentInfoTextBuilderDefinitions = Definitions
        val contentInfoTextBuilderRootScope = module.rootScope
        val contentInfoTextBuilderOptions = module.makeOptions(override = false)
        val contentInfoTextBuilderDependencies = emptyList<KClass<*>>()
        contentInfoTextBuilderRootScope.save(
                BeanDefinition(
                        scopeDefinition = contentInfoTextBuilderRootScope,
                        primaryType = ContentInfoTextBuilder::class,
                        qualifier = qualifier,
                        definition = contentInfoTextBuilderFactory,
                        kind = Kind.Factory,
                        secondaryTypes = contentInfoTextBuilderDependencies,
                        options = contentInfoTextBuilderOptions))

        // RemoveModeDrawer registration, saved with the same options as the other factories.
        val removeModeDrawerFactory = ScreenModuleInit.removeModeDrawerFactory
        val removeModeDrawerDefinitions = Definitions
        val removeModeDrawerRootScope = module.rootScope
        val removeModeDrawerOptions = module.makeOptions(override = false)
        val removeModeDrawerDependencies = emptyList<KClass<*>>()
        removeModeDrawerRootScope.save(
                BeanDefinition(
                        scopeDefinition = removeModeDrawerRootScope,
                        primaryType = RemoveModeDrawer::class,
                        qualifier = qualifier,
                        definition = removeModeDrawerFactory,
                        kind = Kind.Factory,
                        secondaryTypes = removeModeDrawerDependencies,
                        options = removeModeDrawerOptions))

        // The downloads parameter holder is the one definition created once and shared, unlike
        // every definition above.
        val downloadsParameterSingletonFactory = ScreenModuleInit.downloadsParameterSingletonFactory
        val downloadsParameterSingletonDefinitions = Definitions
        val downloadsParameterSingletonRootScope = module.rootScope
        // createdAtStart = false is merged with the module's own flag by makeOptions. Unless the
        // module asks for eager creation, the single is built on its first lookup rather than when
        // Koin starts.
        val downloadsParameterSingletonOptions = module.makeOptions(override = false, createdAtStart = false)
        val downloadsParameterSingletonDependencies = emptyList<KClass<*>>()
        // Kind.Single, the only single in this method: Koin keeps the first instance the provider
        // returns and hands that same object to every later lookup.
        downloadsParameterSingletonRootScope.save(
                BeanDefinition(
                        scopeDefinition = downloadsParameterSingletonRootScope,
                        primaryType = DownloadsParameterSingleton::class,
                        qualifier = qualifier,
                        definition = downloadsParameterSingletonFactory,
                        kind = Kind.Single,
                        secondaryTypes = downloadsParameterSingletonDependencies,
                        options = downloadsParameterSingletonOptions))
    }
}

/**
 * The screens' Koin module: the definitions ScreenModuleInit registers. The player's types they
 * resolve (PlayContentUseCase, CastManager, the error listener use cases) come from the player's
 * module.
 */
val screenModule = module(moduleDeclaration = ScreenModuleInit)
