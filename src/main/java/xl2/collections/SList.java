package xl2.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import xl2.collections.node.ListNode;

 /*
*************************************************************************
** SList
**  A single linked list implementation of the {@link List} 
** collection library specification. 
**  It is implemented as a single linked list maintained 
** by a head and tail pointers.
** 
**  This implementation does not place any limits on the 
** objects which may be placed in it and may contain 
** duplicate objects.
**   
**  The implementation is not thread safe. Because of 
** this it is not designed for concurrent access 
** across multiple threads of execution. 
** 
**  This implementation will work adequately for moderate
** size lists.  However, for large lists, the method of
** removing items requires finding the node in the list.
** This becomes cpu intensive when the lists a are large.
*************************************************************************
*/

public 
class SList
     implements java.util.List
{
  /*
  ***********************************************************************
  ** FIELDS                                               INSTANCE
  ***********************************************************************
  */
  /** 
   * The maximum number of the stack contains.
   * This property is used to determine if the default capacity 
   * will create a stack with no maximum limit to the number
   * of elements it contains.
   */
  public static transient int UNLIMITED_CAPACITY=-1;  
  
  /**
   * Negative values mean no limit. Once SizeInt reaches a non-negative capacity, addAfter refuses
   * new nodes, so a capacity of 0 rejects every add.
   */
  protected
    int
      /** The maximum number of elements to contain. */
      CapacityInt=UNLIMITED_CAPACITY;
  /**
   * HeadNode and TailNode are both null exactly when SizeInt is 0. Otherwise TailNode.NextNode is
   * null.
   */
  protected
    ListNode
      /** The first node in the list. */
      HeadNode=null;
  /**
   * Bumped on every structural change and on set(int). Iterators compare it with their own copy to
   * detect changes made outside them.
   */
  protected
    transient
    int
      /** The modification count. */
      ModInt=0;
  protected
    ListNode
      /** The last node in the list. */
      TailNode=null;
  protected
    int
      /** The number of nodes in the list. */
      SizeInt=0;


  /*
  ***********************************************************************
  ** CONSTRUCTION METHODS                                      PUBLIC
  ***********************************************************************
  */
  //=====================================================================
  /**
   * Creates a blank collection.
   */
  //=====================================================================
  public SList() {
  }
  
  //=====================================================================
  /**
   * Creates a collection with all the items in the specified collection.
   * 
   * @param the_collection  The collection of items to add.
   */
  //=====================================================================
  public SList (java.util.Collection the_collection) {
    // Goes through addAll, so items are appended in the collection's iteration order, and the
    // capacity starts unlimited.
    addAll(the_collection);
  }
  

  /*
  ***********************************************************************
  ** METHODS                                                   PUBLIC
  ***********************************************************************
  */
  //=====================================================================
  /**
   * Adds an item to the collection.  It is automatically added to
   * the end.
   *
   * @param the_object    Item to be added.
   *
   * @return      True if the item was added.
   */
  //=====================================================================
  public boolean add(Object the_object) {
    // Appends after TailNode. A false result means the capacity was reached.
    return addAfter(the_object,TailNode) != null;
  }
  
  //=====================================================================
  /**
   * Adds an item to the collection.
   *
   * @param the_index    The index of item to be added.
   * @param the_object    Item to be added.
   */
  //=====================================================================
  public void add(int the_index,Object the_object) {
    // Index 0 inserts at the head. Any other index links after the node at index-1, so valid
    // indexes run from 0 to SizeInt, and getNode throws IndexOutOfBoundsException beyond that.
    if (the_index == 0) {
      addAfter(the_object,null);
    } else {
      addAfter(the_object,getNode(the_index - 1));
    }
  }
  
  //=====================================================================
  /**
   * Adds an item after the specified item to the collection.
   *
   * @param the_object    Item to be added.
   * @param the_after    Item to add after.
   *
   * @return      True if the item was added.
   */
  //=====================================================================
  public boolean addAfter(Object the_object,Object the_after) {
    // An item that is not in the list is refused, rather than taken as the head.
    ListNode the_node=getNode(the_after);
    return (the_node != null) && (addAfter(the_object,the_node) != null);
  }

  //=====================================================================
  /**
   * Adds a new collection to the stated collection.
   * The list is added to the end.
   * 
   * @param the_collection The added collection.
   * 
   * @return    True if the collection was added.
   */
  //=====================================================================
  public boolean addAll(java.util.Collection the_collection) {
    // An empty collection, or one the capacity refuses whole, reports no change.
    if (the_collection.size() == 0) {
      return(false);
    }
    int the_mod_count=ModInt;
    Iterator the_iterator=the_collection.iterator();
    while (the_iterator.hasNext()) {
      // Each item goes after the current tail, which keeps the collection's order.
      addAfter(the_iterator.next(),TailNode);
    }
    return(the_mod_count != ModInt);
  }
  
  //=====================================================================
  /**
   * Adds a new collection to the stated collection.
   * 
   * @param the_index  The index at which to add the collection.
   * 
   * @param the_collection The added collection.
   * 
   * @return    True if the collection was added.
   */
  //=====================================================================
  public boolean addAll(int the_index,java.util.Collection the_collection)
  {
    if (the_collection.size() == 0) {
      return(false);
    }
    // Inserting at SizeInt is an append and must go through addAll so that TailNode moves. The
    // splicing below never updates TailNode.
    if (the_index == SizeInt) {
      return(addAll(the_collection));
    }
    // The items are first built into a separate chain, then spliced in with two link changes. For
    // example, inserting [x,y] at index 1 of [a,b] gives a, x, y, b. The chain takes only the items
    // that the capacity leaves room for.
    SList the_temp_list=new SList();
    the_temp_list.CapacityInt=(CapacityInt < 0) ? CapacityInt : Math.max(CapacityInt - SizeInt,0);
    if (!the_temp_list.addAll(the_collection)) {
      return(false);
    }
    if (the_index == 0) {
      if (the_temp_list.TailNode != null) {
        the_temp_list.TailNode.NextNode=HeadNode;
        HeadNode=the_temp_list.HeadNode;
      }
    } else {
      ListNode the_node=getNode(the_index - 1);
      if (the_temp_list.TailNode != null) {
        the_temp_list.TailNode.NextNode=the_node.NextNode;
        the_node.NextNode=the_temp_list.HeadNode;
      }
    }
    // Size and ModInt are updated once for the whole batch rather than once per item.
    SizeInt+=the_temp_list.SizeInt;
    ModInt++;
    return(true);
  }

  //=====================================================================
  /**
   * Adds an item to the collection.  It is automatically added to
   * the beginning.
   *
   * @param the_object    Item to be added.
   *
   * @return      True if the item was added.
   */
  //=====================================================================
  public boolean addFirst(Object the_object) {
    return addAfter(the_object,null) != null;
  }

  //=====================================================================
  /**
   * Removes all of the elements from the colelction.
   */
  //=====================================================================
  public void clear() {
    // Dropping both end references releases the whole chain. The ModInt bump makes open iterators
    // fail on their next call.
    HeadNode=null;
    TailNode=null;
    SizeInt=0;
    ModInt++;
    return;
  }

  //=====================================================================
  /**
   * Returns true if the stack contains the sought item.
   * 
   * @param the_object  The sought item.
   * 
   * @return    True if the stack contains the object.
   */
  //=====================================================================
  public boolean contains(Object the_object) {
    return(getNode(the_object) != null);
  }

  //=====================================================================
  /**
   * Returns true if the stack contains all of the specified items.
   * 
   * @param the_collection  The sought item.
   * 
   * @return    True if the stack contains all the items.
   */
  //=====================================================================
  public boolean containsAll(Collection the_collection) {
    // Each item is a linear scan, so the cost is the argument's size times this list's size.
    Iterator the_iterator=the_collection.iterator();
    while (the_iterator.hasNext()) {
      if (getNode(the_iterator.next()) == null) {
        return(false);
      }
    }
    return(true);
  }

  //=====================================================================
  /**
   * Returns true if the collection matches the specified collection.
   * 
   * @param the_object The other collection.
   * 
   * @return      True if the collection matches.
   */
  //=====================================================================
  public boolean equals(Object the_object) {
    // Compares order-sensitively against any List, element by element. Null equals only null.
    if (the_object == this) {
      return(true);
    }
    if (the_object == null) {
      return(false);
    }
    if (!(the_object instanceof List)) {
      return(false);
    }
    List the_other=(List)the_object;
    // Sizes are compared first, so the paired loop below never runs the other iterator past its
    // end.
    if (the_other.size() != size()) {
      return(false);
    }
    Iterator the_my_iterator=iterator();
    Iterator the_other_iterator=the_other.iterator();
    while (the_my_iterator.hasNext()) {
      Object the_my_object=the_my_iterator.next();
      Object the_other_object=the_other_iterator.next();;
      // Identity covers both-null and same-object pairs before equals is tried.
      if (the_my_object == the_other_object) {
        continue;
      }
      if ((the_my_object != null) && (the_other_object != null)) {
        if (the_my_object.equals(the_other_object)) {
          continue;
        }
      }
      return(false);
    }
    return(true);
  }

  //=====================================================================
  /**
   * Returns the indexed object if it is defined. Null is returned
   * if the index is out of bounds.
   *
   * @param the_index The sought index.
   *
   * @return    The contained item or null if the index does
   *        not exist in the collection.
   */
  //=====================================================================
  public Object get(int the_index) {
    try {
      // getNode throws IndexOutOfBoundsException on a bad index. It is caught here, so
      // out-of-range reads return null, the same as a stored null.
      return(getNode(the_index).DataObject);
    } catch (Exception the_exception) {
      return(null);
    }
  }

  //=====================================================================
  /**
   * Gets the current capacity of the collection.
   * 
   * @return The maximum number of elements to store.
   */
  //=====================================================================
  public int getCapacity() {
    return(CapacityInt);
  }
  
  //=====================================================================
  /**
   * Get the first object in the collection or null
   * if the collection is empty.
   *
   * @return      The first object in the collection if present.
   *      If not present, null is returned.
   */
  //=====================================================================
  public Object getFirst() {
    if (HeadNode == null) {
      return(null);
    }
    return(HeadNode.DataObject);
  }

  //=====================================================================
  /**
   * Get the last object in the collection or null
   * if the collection is empty.
   *
   * @return      The last object in the collection if present.
   *      If not present, null is returned.
   */
  //=====================================================================
  public Object getLast() {
    if (TailNode == null) {
      return(null);
    }
    return(TailNode.DataObject);
  }
  
  //=====================================================================
  /**
   * Gets the hashcode for the collection.
   * 
   * @return The hashcode for the collection.
   */
  //=====================================================================
  public int hashCode() {
    // Uses the same formula as List.hashCode so equal lists hash alike. For [a] the result is 31*1
    // + a.hashCode(), and a null element counts as 0.
    int the_hash_code=1;
    Iterator the_iterator=iterator();
    while (the_iterator.hasNext()) {
      Object the_element=the_iterator.next();
      the_hash_code=31 * the_hash_code +
        (the_element == null ? 0 : the_element.hashCode());
    }
    return(the_hash_code);
  }
  
  //=====================================================================
  /**
   * Gets the first index of of the specified object.
   * 
   * @param the_object The discovered object.
   * 
   * @return  The index if it is found, else -1.
   */
  //=====================================================================
  public int indexOf(Object the_object) {
    int the_index=0;
    ListNode the_node=HeadNode;
    // Null has no equals, so it is matched by identity. The two loops differ only in that test.
    if (the_object == null) {
      while (the_node != null) {
        if (the_node.DataObject == null) {
          return(the_index);
        }
        the_index++;
        the_node=the_node.NextNode;
      }
    } else {
      while (the_node != null) {
        if (the_object.equals(the_node.DataObject)) {
          return(the_index);
        }
        the_index++;
        the_node=the_node.NextNode;
      }
    }
    return(-1);
  }
  
  //=====================================================================
  /**
   * Returns true if the collection is empty.
   *
   * @return      True if the collection is empty.
   */
  //=====================================================================
  public boolean isEmpty() {
    return(SizeInt == 0);
  }

  //=====================================================================
  /**
   * Returns a reference to the iterator for traversing the collection
   * of numbers.
   *
   * @return      Stepper for traversing the collection.
   */
  //=====================================================================
  public Iterator iterator() {
    // An end index of -1 means no stop node, so iteration runs to the tail.
    return(new SListIterator(this,0,-1));
  }
  
  //=====================================================================
  /**
   * Gets the last index of of the specified object.
   * 
   * @param the_object The discovered object.
   * 
   * @return  The index if it is found, else -1.
   */
  //=====================================================================
  public int lastIndexOf(Object the_object) {
    // The whole list is scanned and the last match kept, because nodes have no backward link.
    int  the_last_index=-1;
    int  the_index=0;
    ListNode the_node=HeadNode;
    if (the_object == null) {
      while (the_node != null) {
        if (the_node.DataObject == null) {
          the_last_index=the_index;
        }
        the_index++;
        the_node=the_node.NextNode;
      }
    } else {
      while (the_node != null) {
        if (the_object.equals(the_node.DataObject)) {
          the_last_index=the_index;
        }
        the_index++;
        the_node=the_node.NextNode;
      }
    }
    return(the_last_index);
  }
  
  //=====================================================================
  /**
   * Returns an iterator for traversing the collection of elements
   * from the head.
   *
   * @return      Stepper for traversing the collection.
   */
  //=====================================================================
  public ListIterator listIterator() {
    return(new SListIterator(this,0,-1));
  }
  
  //=====================================================================
  /**
   * Returns an iterator for traversing the collection of elements.
   *
   * @param the_index The index to start at.
   * 
   * @return      Stepper for traversing the collection.
   */
  //=====================================================================
  public ListIterator listIterator(int the_index) {
    return(new SListIterator(this,the_index,-1));
  }

  //=====================================================================
  /**
   * Prints out the contents of the list.
   */
  //=====================================================================
  public void print() {
    print(System.out);
    return;
  }
  
  //=====================================================================
  /**
   * Prints out the contents of the list.
   * 
   * @param the_output  The print stream to use for output.
   */
  //=====================================================================
  public void print(java.io.PrintStream the_output) {
    ListNode the_node=HeadNode;
    while (the_node != null) {
      the_output.println(String.valueOf(the_node.DataObject));
      the_node=the_node.NextNode;
    }
    the_output.flush();    
    return;
  }
  
  //=====================================================================
  /**
   * Prints out the contents of the list.
   * 
   * @param the_output  The print writer for the output.
   */
  //=====================================================================
  public void print(java.io.PrintWriter the_output) {
    java.io.PrintWriter the_print=new java.io.PrintWriter(the_output);
    ListNode the_node=HeadNode;
    while (the_node != null) {
      the_print.println(String.valueOf(the_node.DataObject));
      the_node=the_node.NextNode;
    }
    the_print.flush();    
    return;
  }
  
  //=====================================================================
  /**
   * Removes the item at the specified index from the collection.
   *
   * @param the_index    The index of the item to remove.
   *
   * @return      The removed item.
   */
  //=====================================================================
  public Object remove(int the_index) {
    // getNode throws on a bad index before anything is unlinked. removeNode then walks from the
    // head again to find the predecessor, so this takes two passes.
    ListNode the_node=getNode(the_index);
    removeNode(the_node);
    return(the_node.DataObject);
  }
  
  //=====================================================================
  /**
   * Removes the item from the collection if it exists.
   *
   * @param the_object    The item to remove.
   *
   * @return      True if the object has been removed.
   */
  //=====================================================================
  public boolean remove(Object the_object) {
    if (removeNodeOf(the_object) != null) {
      return(true);
    }
    return(false);
  }
  
  //=====================================================================
  /**
   * Removes the items from the collection if they exist.
   *
   * @param the_collection  The items to remove.
   *
   * @return      True if the collection changed.
   */
  //=====================================================================
  public boolean removeAll(Collection the_collection) {
    // Each iterator removal bumps ModInt, so a changed count means something was removed.
    int the_mod_count=ModInt;
    Iterator the_iterator=iterator();
    while (the_iterator.hasNext()) {
      if (the_collection.contains(the_iterator.next())) {
        the_iterator.remove();
      }
    }
    return(the_mod_count != ModInt);
  }

  //=====================================================================
  /**
   * Removes the first object in the collection or null
   * if the collection is empty.
   *
   * @return    The object at the head of the collection.
   */
  //=====================================================================
  public Object removeFirst() {
    if (HeadNode == null) {
      return(null);
    }
    Object the_object=HeadNode.DataObject;
    // removeNode walks from the head to find the node, and for the head it stops at once.
    if (removeNode(HeadNode)) {
      return(the_object);
    }
    return(null);
  }
  
  //=====================================================================
  /**
   * Removes the items that are not in the specified collection.
   *
   * @param the_collection  The items to keep.
   *
   * @return    True if the collection changed.
   */
  //=====================================================================
  public boolean retainAll(Collection the_collection) {
    int the_mod_count=ModInt;
    Iterator the_iterator=iterator();
    while (the_iterator.hasNext()) {
      if (the_collection.contains(the_iterator.next()) == false) {
        the_iterator.remove();
      }
    }
    return(the_mod_count != ModInt);
  }

  //=====================================================================
  /**
   * Replaces the object at the index specified by the index.
   * The previous value is returned.
   * 
   * @param the_index   The index of object to replace.
   * 
   * @param the_element The replacement value.
   * 
   * @return        The previous value.
   */
  //=====================================================================
  
  public Object set(int the_index,Object the_element) {
    // Counts as a modification, so open iterators throw on their next step. SListIterator.set, by
    // contrast, does not bump the count.
    ListNode the_node=getNode(the_index);
    Object the_object=the_node.DataObject;
    the_node.DataObject=the_element;
    ModInt++;
    return(the_object);
  }

  //=====================================================================
  /**
   * Sets the current capacity of the collection.
   * 
   * @param the_capacity The maximum number of elements to store.
   *					   -1 means unlimited capacity.
   */
  //=====================================================================
  public void setCapacity(int the_capacity) {
    CapacityInt=the_capacity;
    return;
  }


  //=====================================================================
  /**
   * Returns the number of elements in the collection.
   *
   * @return      The number of elements in the collection.
   */
  //=====================================================================
  public int size() {
    return(SizeInt);
  }

  //=====================================================================
  /**
   * Returns a portion of the list sub the from index to 
   * the to index.
   * The returned list is a copy of that portion.
   * 
   * @param the_from_index    The starting index.
   * @param the_to_index    The index after the last.
   * 
   * @return  The partial list.
   */
  //=====================================================================
  
  public List subList(int the_from_index, int the_to_index) {
    // The iterator stops before the node at the_to_index. An end index at or beyond size runs to
    // the tail. The result is a copy, and changes to it do not reach this list.
    SListIterator the_iterator=new SListIterator(this,
             the_from_index,
             the_to_index
      );
      List the_list=new SList();
      while(the_iterator.hasNext()){
      the_list.add(the_iterator.next());
      };
      return(the_list);
  }
  
  //=====================================================================
  /**
   * Returns an array representation of the collection.
   *
   * @return  The array.
   */
  //=====================================================================
  public Object[] toArray() {
    Iterator the_iterator=iterator();
    Object the_array[]=new Object[SizeInt];
    int the_index=-1;
    while (the_iterator.hasNext()) {
      the_array[++the_index]=the_iterator.next();
    }
    return(the_array);
  }
  
  //=====================================================================
  /**
   * Returns an array representation of the collection.
   *
   * @return  The array.
   */
  //=====================================================================
  public Object[] toArray(Object[] the_array) {
    // A too-small array is replaced by a new one of the same component type, as the List contract
    // asks.
    if (the_array.length < SizeInt) {
      the_array=(Object[])java.lang.reflect.Array.
        newInstance(the_array.getClass().getComponentType(),SizeInt);
    }
    int the_index=0;
    ListNode the_node=HeadNode;
    while (the_node != null) {
      the_array[the_index++]=the_node.DataObject;
      the_node=the_node.NextNode;
    }
    // A larger array gets a null just after the last element so callers can find the end. Slots
    // after that are left as they were.
    if (the_array.length > SizeInt) {
      the_array[SizeInt]=null;
    }
    return(the_array);
  }
  
  
  /*
  ***********************************************************************
  ** METHODS                                              PUBLIC OVERLOAD
  ***********************************************************************
  */
  //=====================================================================
  /**
   * Adds an item to the collection after the specified node.
   *
   * @param the_object    Item to be added.
   * @param the_after     Node to add after.
   *
   * @return              The new node or null if it is not added.
   */
  //=====================================================================
  protected ListNode addAfter(Object the_object,ListNode the_after) {
    // A negative capacity means unlimited. Otherwise the add is refused with null once SizeInt
    // reaches the capacity.
    if ((SizeInt >= CapacityInt) && (CapacityInt >= 0)) {
      return(null);
    }
    ListNode the_node=new ListNode(the_object);
    // A null the_after means insert at the head. An empty list needs both ends set to the one new
    // node.
    if (the_after == null) {
      if (HeadNode == null) {
        HeadNode=the_node;
        TailNode=the_node;
      } else {
        the_node.NextNode=HeadNode;
        HeadNode=the_node;
      }
    } else {
      // The new node takes over the_after's successor before the_after points at it. Swapping
      // these two lines would lose the rest of the list.
      the_node.NextNode=the_after.NextNode;
      the_after.NextNode=the_node;
      // Only an insert after the tail moves TailNode.
      if (TailNode == the_after) {
        TailNode=the_node;
      }
    }
    SizeInt++;
    ModInt++;
    return(the_node);    
  }

  //=====================================================================
  /**
   * Returns the first ListNode in this collection.
   *
   * @return    The "HeadNode"
   */
  //=====================================================================
  protected ListNode getHead() {
    return(HeadNode);
  }

  //=====================================================================
  /**
   * Returns the node at the specified index in the collection.
   *
   * @param the_index The index of the node.
   *
   * @return    The defined node.
   */
  //=====================================================================
  protected ListNode getNode(int the_index) {
    // The walk starts at the head, so the cost grows with the index.
    if ((the_index < 0) || (the_index >= SizeInt)) {
      throw(new IndexOutOfBoundsException(String.valueOf(the_index)));
    }
    ListNode the_node=HeadNode;
    for (int i=0;i < the_index;i++) {
      the_node=the_node.NextNode;
    }
    return(the_node);
  }

  //=====================================================================
  /**
   * Returns the node containing the specified object.
   *
   * @param the_object  The object to find.
   *
   * @return      The defined node.
   */
  //=====================================================================
  protected ListNode getNode(Object the_object) {
    ListNode the_node=HeadNode;
    if (the_object == null) {
      while (the_node != null) {
        if (the_node.DataObject == null) {
          return(the_node);
        }
        the_node=the_node.NextNode;
      }
    } else {
      while (the_node != null) {
        if (the_object.equals(the_node.DataObject)) {
          return(the_node);
        }
        the_node=the_node.NextNode;
      }
    }
    return(null);
  }

  //=====================================================================
  /**
   * Returns the last ListNode in this collection.
   *
   * @return    The "TailNode"
   */
  //=====================================================================
  protected ListNode getTail() {
    return(TailNode);
  }

  //=====================================================================
  /**
   * Removes the node from the collection.
   *
   * @param the_node    The node to remove.
   *
   * @return      True if the node has been removed.
   */
  //=====================================================================
  protected boolean removeNode(ListNode the_node) {
    // Without back links, the predecessor has to be found by walking from the head.
    ListNode the_last_node=null;
    ListNode the_current_node=HeadNode;
    while ((the_current_node != the_node) & (the_current_node != null)) {
      the_last_node=the_current_node;
      the_current_node=the_current_node.NextNode;
    }
    // A node not in this list leaves everything unchanged and reports false.
    if (the_current_node == null) {
      return(false);
    }
    // For a single node, the head becomes its successor (null) and the tail becomes the_last_node
    // (null), so both ends clear together.
    if (the_current_node == HeadNode) {
      HeadNode=HeadNode.NextNode;
    }
    if (the_current_node == TailNode) {
      TailNode=the_last_node;
    }
    // Unlinking the head needs no predecessor update, since HeadNode already skips it.
    if (the_last_node != null) {
      the_last_node.NextNode=the_current_node.NextNode;
    }
    SizeInt--;
    ModInt++;
    return(true);
  }

  //=====================================================================
  /**
   * Removes the node from the collection if it exists.
   *
   * @param the_object    The object to remove.
   *
   * @return      The removed node if the object was removed.
   */
  //=====================================================================
  protected ListNode removeNodeOf(Object the_object) {
    // Only the first match is removed. The unlinking mirrors removeNode, but the predecessor is
    // tracked during the same walk, so this takes a single pass.
    ListNode the_last_node=null;
    ListNode the_current_node=HeadNode;
    if (the_object == null) {
      while (the_current_node != null) {
        if (the_current_node.DataObject == null) {
          if (the_current_node == HeadNode) {
            HeadNode=the_current_node.NextNode;
          }
          if (the_current_node == TailNode) {
            TailNode=the_last_node;
          }
          if (the_last_node != null) {
            the_last_node.NextNode=the_current_node.NextNode;
          }
          SizeInt--;
          ModInt++;
          return(the_current_node);
        }
        the_last_node=the_current_node;
        the_current_node=the_current_node.NextNode;
      }
    } else {
      while (the_current_node != null) {
        if (the_object.equals(the_current_node.DataObject) == true) {
          if (the_current_node == HeadNode) {
            HeadNode=the_current_node.NextNode;
          }
          if (the_current_node == TailNode) {
            TailNode=the_last_node;
          }
          if (the_last_node != null) {
            the_last_node.NextNode=the_current_node.NextNode;
          }
          SizeInt--;
          ModInt++;
          return(the_current_node);
        }
        the_last_node=the_current_node;
        the_current_node=the_current_node.NextNode;
      }
    }
    return(null);
  }

}
