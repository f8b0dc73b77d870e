/*
 * Gives CheckDownloadSpaceUseCase a download directory with fixed total and free space, a list of
 * downloads in several states, and the metadata repository over an in-memory Room database. It
 * then checks the status and percentages for three requested sizes. The repository and tracker are
 * dynamic proxies that answer one method each. Any other call the use case makes therefore fails
 * the test.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.net.Uri
import androidx.room.Room
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.DownloadMetaDataConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.ModuleOcsDatabase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CheckDownloadSpaceUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Proxy

/**
 * Storage check with the module's real metadata database: unfinished downloads reserve their
 * estimated size, finished ones do not.
 */
@RunWith(RobolectricTestRunner::class)
class CheckDownloadSpaceUseCaseTest {

    /**
     * Implements T with a JDK proxy: the named method returns answer(), and every other method
     * throws UnsupportedOperationException carrying its name.
     */
    private inline fun <reified T> only(method: String, crossinline answer: () -> Any): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            if (m.name == method) answer() else throw UnsupportedOperationException(m.name)
        } as T

    /**
     * Only the id and the state matter; the remaining fields are zero.
     */
    private fun download(id: String, state: Int) =
        Download(DownloadRequest.Builder(id, Uri.parse("http://localhost/$id.mpd")).build(), state, 0, 0, 0, 0, 0)

    @Test
    fun unfinishedDownloadsReserveTheirEstimatedBytes() = runBlocking {
        // Main-thread queries are allowed because runBlocking keeps the repository calls on the
        // test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ModuleOcsDatabase::class.java)
            .allowMainThreadQueries().build()
        val metaData = DownloadMetaDataRepositoryImpl(db.downloadMetaDataDao(), DownloadMetaDataConverter())
        metaData.insert(listOf(
            DownloadMetaDataModel(ContentCategory.MOVIE, contentId = "queued", estimatedBytes = 2000),
            DownloadMetaDataModel(ContentCategory.MOVIE, contentId = "done", estimatedBytes = 5000)
        ))
        // 10 000 bytes in all, 5 000 free
        val disk = object : File(System.getProperty("java.io.tmpdir")!!) {
            override fun getTotalSpace() = 10_000L
            override fun getFreeSpace() = 5_000L
        }
        val useCase = CheckDownloadSpaceUseCase(
            only<ExoPlayerRepository>("getDownloadDirectory") { Directory(disk, Directory.Location.INTERNAL) },
            only<DownloadTracker>("getDownloadsList") {
                // queued is unfinished and has metadata, so it reserves 2000 bytes; done is
                // completed and reserves nothing; no_metadata has no row, so it adds nothing
                // either.
                listOf(
                    download("queued", Download.STATE_QUEUED),
                    download("done", Download.STATE_COMPLETED),
                    download("no_metadata", Download.STATE_DOWNLOADING)
                )
            },
            metaData
        )

        // 5000 - 2000 reserved - 500 = 2500 left, 25 %
        val available = useCase.execute(500)
        // 25 % left stays above the almost-full limit, which 20 % already reaches, as the next
        // check shows.
        assertEquals(CheckDownloadSpaceUseCase.Status.SPACE_AVAILABLE, available)
        // After the download: 5000 free minus 2000 reserved minus 500 requested leaves 2500 of
        // 10000.
        assertEquals(25f, available.freePercentAfterDownload, 0.01f)
        // Before the download the raw free space is used, 5000 of 10000, without the reservation
        // taken off.
        assertEquals(50f, available.freePercentBeforeDownload, 0.01f)
        // exactly 20 % left is already almost full
        assertEquals(CheckDownloadSpaceUseCase.Status.SPACE_ALMOST_FULL, useCase.execute(1000))
        // nothing left
        assertEquals(CheckDownloadSpaceUseCase.Status.NO_SPACE_AVAILABLE, useCase.execute(3000))
        db.close()
    }
}
