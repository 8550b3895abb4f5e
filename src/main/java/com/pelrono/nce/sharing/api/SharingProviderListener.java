package com.pelrono.nce.sharing.api;

/**
 * Use for getting callback on the sharing life cycle
 * @see SharingProvider
 */
public interface SharingProviderListener {
    /**
     * Called when a provider's share life cycle has ended; the argument says which provider
     * finished.
     */
    void onResultsShared(SharingProvider sharingProvider);
}
