/*
 * Weak reference whose hash code is the referent's identity hash, fixed at construction so it
 * stays valid after clearing.
 */
package xl2.odb.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakHashReference extends WeakReference
{
  protected int HashInt = -1;

  public WeakHashReference(
    Object oData,
    ReferenceQueue queue
  )
  {
    super(oData, queue);
    HashInt = System.identityHashCode(oData);
  }

  public int hashCode()
  {
    return HashInt;
  }
}
