package xl2.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import xl2.collections.node.SkipNode;

 /*
*************************************************************************
** EntrySet
**  A view of a skip set's nodes that serves as the entry set
**  of a SkipMap. Entries may be looked up and removed either by
**  node or by key, limited to the range of the subset.
*************************************************************************
*/
class EntrySet extends SubSkipSet
{
  public EntrySet() {
    super();
  }
  public EntrySet(SkipSet the_set) {
    super(the_set);
  }
  public EntrySet(SkipSet the_set,Object the_from_key,Object the_to_key) {
    super(the_set,the_from_key,the_to_key);
  }

  /**
   * Entries enter only through put. Adding a node object directly is refused.
   */
  public boolean add(Object the_object) {
    throw(new UnsupportedOperationException());
  }
  
  /**
   * Returns true if the list contains the sought node.
   * 
   * @param the_object  The sought node or key.
   * 
   * @return    True if the item is in the collection.
   */
  public boolean contains(Object the_object) {
    // An entry, a node or another map's, is present when this subset holds its key with an equal
    // value, as a map's entry set answers.
    if (the_object instanceof Map.Entry) {
      Object the_key=((Map.Entry)the_object).getKey();
      return inRange(the_key) && the_object.equals(getSet().nodeOf(the_key));
    } else {
      return super.contains(the_object);
    }
  }

  /**
   * Returns the node's value associated with the key or null if one
   * is not defined.
   * 
   * @param the_key The key associated with the value.
   * 
   * @return    The node's value or null if it does not exist.
   */
  public Object get(Object the_key) {
    // The range check comes first, so a key held by the backing set but outside this subset's
    // bounds yields null.
    if (inRange(the_key)) {
      SkipNode the_node=getSet().nodeOf(the_key);
      if (the_node != null) {
        return (the_node.getValue());
      }
    }
    return (null);
  }

  public Iterator iterator() {
    SkipSet the_set=getSet();
    // floor() supplies the first node visited and ceiling() the node at which iteration stops
    // without returning it.
    return (new SkipNodeIterator(the_set,floor(),ceiling()));
  }
  
  public Object put(Object the_key,Object the_value) {
    // Keys outside this subset's bounds are not stored and give null.
    if (inRange(the_key)) {
      return (getSet().put(the_key,the_value));
    }
    return (null);
  }
  
  /**
   * Removes a node from the collection if it is present.
   * 
   * @param the_object  The sought node or key.
   * 
   * @return    True if the node was removed.
   * 
   * @see #removeKey
   */
  public boolean remove(Object the_object) {
    if (the_object instanceof SkipNode) {
      return super.remove(((SkipNode)the_object).getKey());
    } else {
      return super.remove(the_object);
    }
  }
  
  /**
   *  Removes a node from the collection that is associated with
   * the key if it is present. The nodes value is returned 
   * if present.
   * 
   * @param the_key The key associated with the value.
   * 
   * @return    The nodes value or null if it is not defined.
   */
  public Object removeKey(Object the_key) {
    // Keys outside the bounds are left in the backing set and give null.
    if (inRange(the_key)) {
      return getSet().removeKey(the_key);
    }
    return (null);
  }

  /**
   * Returns a subset of the elements at or 
   * between the two extents (including the left most element).
   * The range includes from but not the to element.
   * 
   * @param from_key  The first item to contain
   *        in the set if defined.
   *        Use a value of <code>null</code> to indicate any
   *        minimum value.
   * 
   * @param to_key  The item just beyond the last one 
   *        contained in the set if defined.
   *        Use a value of <code>null</code> to indicate any
   *        maximum value.
   * 
   * @return      The subset.
   */
  public SortedSet subSet(Object from_key,Object to_key) {
    // A null end takes this view's own bound. Both bounds must lie within this subset's own range,
    // its to bound included, so a subset can only narrow its parent.
    if (from_key == null) from_key=FromObject;
    if (to_key == null) to_key=ToObject;
    if ((from_key != null) && !inBounds(from_key)) {
      throw(new IllegalArgumentException("From out of range."));
    }
    if ((to_key != null) && !inBounds(to_key)) {
      throw(new IllegalArgumentException("To out of range."));
    }
    // Equal keys pass this check and give an empty range, since the to key is excluded.
    if ((from_key != null) && (to_key != null) &&
         (getSet().compare(from_key,to_key) > 0)) {
      throw(new IllegalArgumentException("From is greater than To."));
    }
    // The new view shares the backing set, so changes through either one are seen by both.
    return (new EntrySet(getSet(),from_key,to_key));
  }

}
