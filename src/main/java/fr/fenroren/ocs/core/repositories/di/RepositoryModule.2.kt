package fr.fenroren.ocs.core.repositories.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each repository is a lazy singleton, built on first request and then shared. Each definition
 * receives the scope and the call parameters.
 */
val repositoryModule: Module = module {

            single { ConfigurationRepositoryDefinition(this, it) }
            single { BaseUrlsRepositoryDefinition(this, it) }

            single { LiveRepositoryDefinition(this, it) }
            single { ReplayRepositoryDefinition(this, it) }

            single { BookmarksRepositoryDefinition(this, it) }
            single { UserCustomContentsRepositoryDefinition(this, it) }

            single { MyOcsRepositoryDefinition(this, it) }
            single { HboCornerRepositoryDefinition(this, it) }
        }
