/*
 * Returns the most recently modified .sqlite file as the current feed, and prunes the cache by
 * modification time each time the downloader reports new data.
 */
package nyc.underway.underway.core.services.UnderwayFeedService

import java.io.File

/**
 * Tracks the downloaded feed files in the cache directory and removes old ones.
 */
class UnderwayFeedService(
    private val cacheDir: File
) {
    fun latestFile(): File? {
        val files = sortedFiles(Style.Sqlite)
        return if (files.isNotEmpty()) files[0] else null
    }

    /**
     * Sorts newest first, so index 0 is the latest file. A missing or unreadable directory yields
     * an empty list.
     */
    private fun sortedFiles(style: Style): List<File> {
        val files = when(style) {
            Style.All -> cacheDir.listFiles()
            Style.Sqlite -> cacheDir.listFiles { pathname -> pathname.path.endsWith(".sqlite") }
        } ?: return emptyList()
        return if (files.isNotEmpty())
            files
                .sortedBy { it.lastModified() }
                .reversed()
        else emptyList()
    }

    enum class Style {
        All, Sqlite
    }

    private fun cleanup() {
        // Keep only the 9 most recently modified files
        var files = sortedFiles(Style.All)
        // Style.All counts the .xz archives and the .sqlite files together. For example, with 12
        // files, the 3 oldest are deleted; with 9, subList is empty and nothing is removed.
        if (files.size < 9) return
        files = files.subList(9, files.size)
        for (file in files) {
            file.delete()
        }
    }

    fun notifyNewDataFetched() {
        cleanup()
    }

}
