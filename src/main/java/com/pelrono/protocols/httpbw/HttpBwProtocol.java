/*
 * Implements ProtocolInterface almost entirely as no-ops. singleSample only swaps in new empty
 * error and result lists, so getErrors and getResults always return empty lists. test returns the
 * constant 1, and the object getters all return null.
 */
package com.pelrono.protocols.httpbw;

import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.protocols.contract.ErrorReport;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ProtocolResult;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class HttpBwProtocol implements ProtocolInterface
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void singleSample(int index) throws ProtocolException
    {
        // Replacing the lists rather than clearing them means a caller still holding a list from
        // an earlier getErrors or getResults call keeps the old object.
        m_errors = new ArrayList<ErrorReport>();
        m_results = new ArrayList<ProtocolResult>();
    }

    private ArrayList<ErrorReport> m_errors = new ArrayList<ErrorReport>();

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<ErrorReport> getErrors()
    {
        return m_errors;
    }

    private ArrayList<ProtocolResult> m_results = new ArrayList<ProtocolResult>();

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<ProtocolResult> getResults()
    {
        return m_results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ProtocolInfo info) throws ProtocolException
    {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int test()
    {
        
        // Constant result; no check is performed.
        return 1;
    }

    @Override
    public void setListener(IState state)
    {
        
        
    }

    @Override
    public void requestStop()
    {
        
        
    }

    @Override
    public StatusUpdate getInitialStatus()
    {
        
        // Callers get null instead of a StatusUpdate and must handle that.
        return null;
    }

    @Override
    public void setDisplayResults(boolean display)
    {
        
        
    }

	@Override
	public ExecutorService getExecutorService() {
		return null;
	}

	@Override
	public String getDestination() {
		return null;
	}

	
	@Override
	public ProtocolResult getPartialResults() {
		return null;
	}
}
