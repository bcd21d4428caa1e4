package evvirel.videodelay.ui

/** The three tabs of the gallery sheet. */
enum class GalleryTab {
    /**
     * Entries are lowercase; their names must match any place that stores or parses them.
     */
    takes,
    automatic,
    photos,
}
