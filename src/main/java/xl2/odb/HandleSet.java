package xl2.odb;

import xl2.collections.SkipSet;
import xl2.collections.node.SkipNode;

/**
 * Set of Handles ordered by handle, holding at most one member for each handle.
 */
class HandleSet extends SkipSet {

  //
  // Instance Methods
  //

  /**
   * Returns the member with the handle, or null.
   */
  public Handle get(final long handleLong) {
    SkipNode node = nodeOf((Handle) () -> handleLong);
    if (node == null)
      return null;
    return (Handle) node.Key;
  }

  /**
   * Removes the object itself, never another member that has the same handle.
   */
  public boolean remove(Object object) {
    if (get(((Handle) object).getHandle()) != object)
      return false;
    return super.remove(object);
  }

  protected int compare(Object o1, Object o2) {
    return Long.compare(((Handle) o1).getHandle(), ((Handle) o2).getHandle());
  }

} // HandleSet
