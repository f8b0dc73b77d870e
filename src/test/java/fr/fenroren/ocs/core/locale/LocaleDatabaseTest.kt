/*
 * Opens the app's Room database through OCSAndroidDatabase.getInstance and runs the bookmark,
 * configuration link, message, profile and provider DAO queries on it. Every test gets the
 * database from database(), and tearDown closes and destroys it. One test reads the file seeded
 * from the asset. The others run with TEST_MODE set to true.
 */
package fr.fenroren.ocs.core.locale

import fr.fenroren.ocs.core.locale.entities.BookmarkEntity
import fr.fenroren.ocs.core.locale.entities.MessageEntity
import fr.fenroren.ocs.core.locale.entities.ProfileEntity
import fr.fenroren.ocs.core.locale.entities.ProviderEntity
import fr.fenroren.ocs.core.locale.entities.configuration.LinkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Room database as the app opens it, and the DAO queries on its schema. */
@RunWith(RobolectricTestRunner::class)
class LocaleDatabaseTest {

    /**
     * TEST_MODE is static, so it must be set before getInstance builds the database. tearDown
     * destroys the instance, so each test's choice of mode takes effect.
     */
    private fun database(testMode: Boolean = true): OCSAndroidDatabase {
        OCSAndroidDatabase.TEST_MODE = testMode
        return OCSAndroidDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = OCSAndroidDatabase.closeAndDestroy()

    @Test
    fun databaseFileIsSeededFromTheAsset() = runBlocking {
        // Room validates the copied asset against the entities' schema and throws if they differ
        assertEquals(0, database(testMode = false).messagesDao().getRowCount())
    }

    @Test
    fun bookmarkQueriesSplitByCreatorAndLocaleFlag() = runBlocking {
        val dao = database().bookmarksDao()
        // "c1" appears twice with different creators, and both rows are stored, so a bookmark is
        // identified by its id together with its creator.
        dao.insertOrUpdateBookmarks(listOf(
            BookmarkEntity("c1", "player", 12.5f, 1000L, false),
            BookmarkEntity("c1", "portal", 0f, 2000L, true),
            BookmarkEntity("c2", "player", 3f, 3000L, true)
        ))

        // Filters on the creator, so only the two "player" rows match. The ids are sorted because
        // the query fixes no order.
        assertEquals(listOf("c1", "c2"), dao.getAllPlayerBookmarks("player").map { it.id }.sorted())
        // The unsynced rows are the two whose last flag is true: c1 from portal and c2 from
        // player.
        assertEquals(setOf("c1" to "portal", "c2" to "player"), dao.getUnsyncBookmarks().map { it.id to it.creator }.toSet())
        assertEquals(2000L, dao.getBookmark("c1", "portal")!!.creationDateTime)
        dao.deleteBookmark("c1", "portal")
        assertNull(dao.getBookmark("c1", "portal"))
        // Three rows minus the one deleted leaves 2, and the other c1 row is untouched.
        assertEquals(2, dao.getRowCount())
    }

    @Test
    fun configurationLinksAreReadBackByType() = runBlocking {
        val dao = database().configurationDao()
        dao.insertLinkEntities(listOf(
            LinkEntity("help", "Aide", "https://help.test/", "external"),
            LinkEntity("cgu", "CGU", "https://cgu.test/", "legal"),
            LinkEntity("staticsprefix", "Images", "https://img.test/", "api")
        ))

        // These link reads run on Dispatchers.IO rather than on the runBlocking test thread,
        // because Room refuses blocking reads on the main thread.
        withContext(Dispatchers.IO) {
            // Each query selects by the last field: external, legal or api. None of the rows is a
            // footer link, so that query returns an empty list.
            assertEquals(listOf("help"), dao.getExternalLinks().map { it.key })
            assertEquals(listOf("cgu"), dao.getLegalLinks().map { it.key })
            assertEquals(listOf("staticsprefix"), dao.getApiLinks().map { it.key })
            assertEquals(emptyList<LinkEntity>(), dao.getFooterLinks())
        }
    }

    @Test
    fun lookupsByKeyFindTheirRow() = runBlocking {
        val db = database()
        db.messagesDao().insertMessages(listOf(MessageEntity("app_hss_error", "", "Erreur"), MessageEntity("other", "", "Autre")))
        db.profilesDao().insertProfiles(listOf(
            ProfileEntity("p1", "Léa", "a1", true, "ext-1", false, "", ""),
            ProfileEntity("p2", "Tom", "a2", false, "ext-2", true, "", "")
        ))
        db.providerDao().insertProviders(listOf(ProviderEntity("ocs", "", "", "", "", "Direct", "")))

        assertEquals("Erreur", db.messagesDao().getMessage("app_hss_error")!!.body)
        assertEquals("Tom", db.profilesDao().getProfile("p2")!!.profileName)
        assertEquals("p1", db.profilesDao().getProfileByExternalId("ext-1")!!.profileId)
        assertEquals("Direct", withContext(Dispatchers.IO) { db.providerDao().getProviderById("ocs")!!.name })
        // getProfile matches only the profile id: "ext-1" is an external id, so it finds nothing
        // even though a row has it.
        assertNull(db.profilesDao().getProfile("ext-1"))
    }
}
