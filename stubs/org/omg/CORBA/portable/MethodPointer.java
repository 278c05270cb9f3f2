// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package org.omg.CORBA.portable;

/** An entry of a skeleton's operation table (the gatekeeper's only skeleton has none). */
public class MethodPointer {
}
