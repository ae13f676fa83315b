package dev.welvelin.client;

/**
 * Hook into the book-view screen's cached page layout.
 */
public interface BookLayoutCache {
    /**
     * Discards the book-view layout cached for whatever book is currently open.
     */
    void wigoClearBookLayout();
}
