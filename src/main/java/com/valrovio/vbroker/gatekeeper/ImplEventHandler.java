/*
 * Watches ORB implementation events for forwarder objects. When a client unbinds or aborts, the
 * object is deactivated on its BOA so it stops taking requests. Bind and the method-call events do
 * nothing. Manager is used only for its debug level.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.interceptor.ConnectionInfo;
import com.valrovio.vbroker.orb.ORB;

import org.omg.CORBA.Principal;

class ImplEventHandler
  implements com.valrovio.vbroker.interceptor.ImplEventHandler
{

  ImplEventHandler(ORB orb, Manager manager)
  {
    _orb = orb;
    _mgr = manager;
  }

  public void bind(ConnectionInfo connectioninfo, Principal principal, org.omg.CORBA.Object obj)
  {
  }

  /**
   * The object is cast to the vendor CORBA Object type to reach _boa(). Any failure, including a
   * ClassCastException for another object type, is caught and logged as a warning above debug
   * level 0, so an event never throws.
   */
  void deactivate(org.omg.CORBA.Object obj)
  {
    try {
      if(_mgr.debugLevel() > 1)
      {
        _orb.println();
        _orb.println("deactivate forwarder\t" + obj);
      }
      ((com.inprise.vbroker.CORBA.Object)obj)._boa().deactivate_obj(obj);
    }
    catch(Exception exception)
    {
      if(_mgr.debugLevel() > 0)
      {
        _orb.println();
        _orb.println("WARNING: unable to deactivate forwarder : " + exception);
      }
    }
  }

  /**
   * unbind and client_aborted share the same deactivation, so a forwarder is removed whether the
   * client leaves cleanly or not.
   */
  public void unbind(ConnectionInfo connectioninfo, Principal principal, org.omg.CORBA.Object obj)
  {
    deactivate(obj);
  }

  public void client_aborted(ConnectionInfo connectioninfo, org.omg.CORBA.Object obj)
  {
    deactivate(obj);
  }

  public void pre_method(ConnectionInfo connectioninfo, Principal principal, String operation, org.omg.CORBA.Object obj)
  {
  }

  public void post_method(ConnectionInfo connectioninfo, Principal principal, String operation, org.omg.CORBA.Object obj)
  {
  }

  public void post_method_exception(ConnectionInfo connectioninfo, Principal principal, String operation, String exception, org.omg.CORBA.Object obj)
  {
  }

  private ORB _orb;
  private Manager _mgr;
}
