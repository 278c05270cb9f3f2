/*
 * Runs in the background: every ten minutes it walks Manager's callback proxies, asks each
 * Forwarder whether its target still exists, and removes those that do not. An exception ends the
 * current pass, is printed in debug mode, and the loop goes on; run has no exit condition.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.orb.ORB;

import java.util.Enumeration;

class ImportGarbageCollector extends Thread
{

  ImportGarbageCollector(ORB orb, Manager manager)
  {
    _orb = orb;
    _manager = manager;
  }

  public void run()
  {
    do
    {
      try
      {
        // 600000 ms is ten minutes, and the first sweep happens only after the first sleep.
        Thread.sleep(600000L);
        if(_orb.debug)
          _orb.println("Garbage collecting browser objects...");
        Enumeration enumeration = _manager.callbackProxies();
        while(enumeration.hasMoreElements()) 
        {
          Forwarder forwarder = (Forwarder)enumeration.nextElement();
          // _non_existent asks the remote object whether it still exists. An exception here skips
          // the remaining proxies until the next pass, because the catch is outside the while
          // loop.
          if(forwarder._non_existent())
          {
            _manager.removeCallbackProxy(forwarder);
            if(_orb.debug)
              _orb.println("Garbage collected: " + forwarder);
          }
        }
      }
      catch(Exception exception)
      {
        if(_orb.debug)
          exception.printStackTrace();
      }
    } while(true);
  }

  private ORB _orb;
  private Manager _manager;
}
