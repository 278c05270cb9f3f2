/*
 * Provides a thread-pool IIOP adapter whose dispatchers hand each request to a
 * MessageProtocolAdapter. Manager registers it as the callback ORB's Message factory. create
 * ignores the protocol name and always returns a fresh instance.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.orb.Adapter;
import com.valrovio.vbroker.orb.Connection;
import com.valrovio.vbroker.orb.TPIiopAdapter;
import com.valrovio.vbroker.orb.ThreadPoolDispatcher;

public class MessageAdapter
    extends TPIiopAdapter
{
    protected int _debugLevel;
    private Connection _connection;

    public MessageAdapter()
    {
    }

    public Adapter create(String protocol)
    {
        return new MessageAdapter();
    }

    public Adapter.Dispatcher createDispatcher(Connection connection)
    {
	// The pool is told about the new connection before the dispatcher that serves it is built.
	_threadPool.addConnection();

        return new ThreadPoolDispatcher(this,
                                        new MessageProtocolAdapter(_orb,
                                                                   this,
                                                                   _protocol),
                                        _threadPool,
                                        connection);
    }
}
