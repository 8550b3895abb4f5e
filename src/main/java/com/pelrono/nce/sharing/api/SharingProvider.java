package com.pelrono.nce.sharing.api;

import com.pelrono.protocols.contract.ExecutedPollInfo;

/**
 * @see SharingProviderListener
 */
public interface SharingProvider {
    /**
     *
     * @param results The results to share
     * @param listener Notified when the sharing life cycle has ended
     * @return True if the share was managed successfully. (PS, for asynchronous calls provider when life cycle is ended call {@link SharingProviderListener#onResultsShared(SharingProvider)})
     */
    public boolean doShare(ExecutedPollInfo results, SharingProviderListener listener);

    /**
     * Fixed label naming this provider for tracking.
     */
    public String getTrackerLabel();
}
