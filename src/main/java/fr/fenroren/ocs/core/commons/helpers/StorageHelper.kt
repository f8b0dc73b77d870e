package fr.fenroren.ocs.core.commons.helpers

import android.content.Context
import androidx.core.content.ContextCompat
import fr.fenroren.ocs.core.commons.Logger

class StorageHelper(private val context: Context, private val logger: Logger) {

    // A second usable external files dir means a removable storage is present
    fun isExternalStorageAvailable(): Boolean {
        val appFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is primary storage, and an entry is null while its volume is unavailable, so
        // both must be non-null.
        return appFilesDirs.size > 1 && appFilesDirs[0] != null && appFilesDirs[1] != null;
    }
}
