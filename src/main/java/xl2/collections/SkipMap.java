package xl2.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

 /*
**************************************************************************
** SkipMap
** A skip map with a standard java.util.Map based interface.
**
** This skip map is maintained ordered by key.
**************************************************************************
*/
public 
class SkipMap 
      extends java.util.AbstractMap
   implements java.io.Externalizable,
                java.util.SortedMap
{
  protected 
    EntrySet 
      /** The entry set for the map. */
      TheEntrySet=null;
  
  /*
  ***********************************************************************
  ** METHODS                                           CONSTRUCTION
  ***********************************************************************
  */ 
  public SkipMap() {
    this(null,null);
  }
  
  public SkipMap(java.util.Comparator the_comparator) {
    this(null,the_comparator);
  }
  
  public SkipMap(Map the_map) {
    this(the_map,null);
  }
  
  public SkipMap(Map the_map,java.util.Comparator the_comparator) {
    // The map keeps no state beyond this entry set, and every operation delegates to it.
    TheEntrySet=new EntrySet(new SkipSet(the_comparator));
    if (the_map != null) {
      Iterator the_iterator=the_map.entrySet().iterator();
      SkipSet the_set=TheEntrySet.getSet();
      while (the_iterator.hasNext()) {
        Map.Entry the_entry=(Map.Entry)the_iterator.next();
        // Copies go straight into the backing set with put rather than through the entry set.
        the_set.put(the_entry.getKey(),the_entry.getValue());
      }
    }
  }
  
  public SkipMap(SortedMap the_sorted_map) {
    // Reuses the source map's comparator so the copy keeps the same key order.
    this(the_sorted_map,the_sorted_map.comparator());
  }
  
  /**
   * Used by subMap to wrap a range-limited view. The resulting map shares the backing set with its
   * parent.
   */
  protected SkipMap(EntrySet the_entry_set) {
    TheEntrySet=the_entry_set;
  }
  
  
  /*
  ***********************************************************************
  ** METHODS                                             PUBLIC OVERLOAD
  ***********************************************************************
  */
  public
  Comparator comparator()
  {
    return(TheEntrySet.comparator());
  }
  
  public
  boolean containsKey(Object the_key)
  { return(TheEntrySet.contains(the_key));
  }
  
  public
  Set entrySet()
  { return(TheEntrySet);
  }
  
  public
  Object firstKey()
  { return(TheEntrySet.first());
  }
  
  public
  Object get(Object the_key)
  { return(TheEntrySet.get(the_key));
  }
  
  /**
   * A null key stands for an open end, as documented in EntrySet.subSet.
   */
  public
  SortedMap headMap(Object the_to_key)
  { return(subMap(null,the_to_key));
  }

  public
  Object lastKey()
  { return(TheEntrySet.last());
  }

  public
  Object put(Object the_key,Object the_value)
  { return(TheEntrySet.put(the_key,the_value));
  }
  
//===========================================================================
  /**
   * Sets the internal state of the object from information in the stream.
   * 
   * @param the_input  The stream being read.
   * 
   * @exception ClassNotFoundException If one of the dynamically loaded 
   *                 classes could not be found.
   * @exception IOException  If there was a general IO problem.
   */
//===========================================================================
  public void readExternal(java.io.ObjectInput the_input)
         throws ClassNotFoundException,
    			java.io.IOException
 { 
	// Replaces the entry set wholesale. It reads exactly the one object that writeExternal writes.
	TheEntrySet=(EntrySet)the_input.readObject();
 }
//***************************************************************************
  
  public
  Object remove(Object the_key)
  { return(TheEntrySet.removeKey(the_key));
  }
  
  public
  SortedMap subMap(Object the_from_key,Object the_to_key)
  { return(new SkipMap((EntrySet)TheEntrySet.subSet(the_from_key,the_to_key)));
  }
  
  public
  SortedMap tailMap(Object the_from_key)
  { return(subMap(the_from_key,null));
  }
  
  public
  Collection values()
  { return(new ValueCollection(this));
  }
  
//===========================================================================
  /**
   * Saves a representation of this map's state to a stream.
   * 
   * @param the_output  The stream being written to.
   * 
   * @exception IOException  If there was a general IO problem.
   */
//===========================================================================
  public void writeExternal(java.io.ObjectOutput the_output)
      throws java.io.IOException {
    the_output.writeObject(TheEntrySet);
  }
}
