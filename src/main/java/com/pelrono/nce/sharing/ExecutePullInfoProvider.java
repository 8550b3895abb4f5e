/*
 * Supplies the ExecutedPollInfo that sharing code reads when a share starts.
 */
package com.pelrono.nce.sharing;

import com.pelrono.protocols.contract.ExecutedPollInfo;

public interface ExecutePullInfoProvider 
{
	public ExecutedPollInfo getPollInfo();
}
