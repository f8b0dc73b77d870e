/*
 * Registers the database and each of its five DAOs as Koin singletons, with each DAO fetched once
 * from the shared database on its first injection.
 */
package fr.fenroren.ocs.core.locale.di

import fr.fenroren.ocs.core.locale.OCSAndroidDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val localeModule = module {
    single { OCSAndroidDatabase.getInstance(androidContext()) }

    single { get<OCSAndroidDatabase>().configurationDao() }

    single { get<OCSAndroidDatabase>().messagesDao() }

    single { get<OCSAndroidDatabase>().profilesDao() }

    single { get<OCSAndroidDatabase>().providerDao() }

    single { get<OCSAndroidDatabase>().bookmarksDao() }
}
