package fr.fenroren.ocs.core.domain.di

import org.koin.dsl.module

/**
 * Each use case is a factory, so every injection builds a fresh instance and no two callers share
 * one.
 */
val domainModule = module {
    factory(definition = OcsApplicationInitUseCaseDefinition)
    factory(definition = GetSearchLinksUseCaseDefinition)
    factory(definition = GetNewDownloadNeverShowAgainUseCaseDefinition)
    factory(definition = SetNewDownloadNeverShowAgainUseCaseDefinition)
    factory(definition = GetNewFavouriteNeverShowAgainUseCaseDefinition)
    factory(definition = SetNewFavouriteNeverShowAgainUseCaseDefinition)
    factory(definition = CheckCanDownloadUseCaseDefinition)
    factory(definition = CanRequestReviewUseCaseDefinition)
    factory(definition = GetUserIdUseCaseDefinition)
    factory(definition = GetTrackingAnsweredUseCaseDefinition)
}
