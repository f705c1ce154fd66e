/*
 * Wraps a bridge connector and its connection info so callers can send XML requests and open or
 * close objects without passing the connection each time. Subclasses must call setBridge and
 * setConnectInfo before any request, because every call uses both.
 */
package com.norvoria.robot.itpa.ae;

import com.norvoria.sara.ae.bridge.BridgeConnector;
import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.ConnectInfo;
import com.uc4.api.objects.UC4Object;
import com.uc4.communication.requests.XMLRequest;

import java.io.Closeable;
import java.io.IOException;

public class BaseAeConnector implements Closeable
{
    private BridgeConnector bridge;
    private ConnectInfo     connectInfo;

    protected BridgeConnector getBridge()
    {
        return bridge;
    }

    protected void setBridge(final BridgeConnector bridge)
    {
        this.bridge = bridge;
    }

    protected ConnectInfo getConnectInfo()
    {
        return connectInfo;
    }

    protected void setConnectInfo(final ConnectInfo connectInfo)
    {
        this.connectInfo = connectInfo;
    }

    /**
     * Closing before a bridge has been set is allowed and does nothing.
     */
    @Override
    public void close() throws IOException
    {
        if (getBridge() != null)
        {
            getBridge().shutDown();
        }
    }

    /**
     * Returns whatever int the bridge reports for the request; bridge failures surface as
     * BridgeException.
     */
    public int sendRequest(final XMLRequest request) throws BridgeException
    {
        return getBridge().sendRequest(getConnectInfo(), request);
    }

    public UC4Object openObject(final String objName, final boolean isFullObject) throws BridgeException
    {
        return getBridge().openObject(connectInfo, objName, isFullObject);
    }

    public void closeObject(final UC4Object uc4Object) throws BridgeException
    {
        getBridge().closeObject(connectInfo, uc4Object);
    }
}
