package xl2.collections;

import xl2.collections.node.ListNode;

 /*
*************************************************************************
** SListIterator
** A specially configured iterator for traversing a single linked
** list using the collection's built-in single linked list
** mechanism. 
** The remove operation should be used as a premium operation.
** A single linked node holds no link to the node before it.
** Each time remove is invoked, the list is asked to remove
** the node via the removeNode() method, which has to search
** the list from the beginning to find the node before the 
** specified node.
*************************************************************************
*/
class SListIterator 
       implements java.util.ListIterator
{
  /*
  ***********************************************************************
  ** FIELDS                                          INSTANCE
  ***********************************************************************
  */
  protected
    boolean 
      /** Flag to use fail-fast optimization? */
      FailFastBoolean=true;
      
  /**
   * Null means iterate to the end of the list. Otherwise this is the node at the end index, which
   * is never returned.
   */
  protected
    ListNode 
      /** The first excluded node in the list. */
      FirstExcludedNode=null;
      
  protected
    ListNode 
      /** The previous node to use for removal. */
      LastNode=null;
      
  /**
   * Snapshot of the list's ModInt. It is bumped along with this iterator's own add and remove so
   * those calls do not trip the check.
   */
  protected
    transient
    int
      /** The modification count. */
      ModInt=0;
  protected
    SList
      /** The list being iterated. */
      MyList=null;
  protected
    int
      /** Index for this node. Zero for the head. */
      NextIndexInt=0;
  protected
    ListNode 
      /** The next node in the list. */
      NextNode=null;
  protected
    boolean 
      /** Flag indicating the last returned element was removed. */
      RemovedBoolean=false;
  
  /*
  ***********************************************************************
  ** METHODS                                         CONSTRUCTION
  ***********************************************************************
  */
  //===================================================================
  /**
   * Create an empty iterator.
   */
  //===================================================================
  public SListIterator() {
  }
  
  //===================================================================
  /**
   * Create an iterator based on the specified list and starting index.
   * 
   * @param the_list    The list being iterated.
   * 
   * @param the_from_index The index at which to begin (inclusive).
   * 
   * @param the_to_index    The index just beyond the last slot to iterate.
   */  
  //===================================================================

  public SListIterator(SList the_list,
                           int the_from_index,
                		   int the_to_index) {
    MyList=the_list;
    ModInt=the_list.ModInt;
    // A start at or below 0 begins at the head, and a start at size has no next node. Another
    // positive start is looked up with getNode, which throws IndexOutOfBoundsException beyond size.
    if (the_from_index <= 0) {
      NextIndexInt=0;
      NextNode=the_list.getHead();
    } else {
      NextIndexInt=the_from_index;
      NextNode=(the_from_index == the_list.size()) ? null : the_list.getNode(the_from_index);
    }
    // An end index outside 0 to size-1 leaves FirstExcludedNode null, so iteration runs to the
    // tail.
    if (the_to_index >= 0 && the_to_index < the_list.size()) {
    	FirstExcludedNode = the_list.getNode(the_to_index); 
    }
  }
  
  /*
  ***********************************************************************
  ** METHODS                                              PUBLIC OVERLOAD
  ***********************************************************************
  */
  //=====================================================================
  /**
   * Adds an item to the collection after the previous item returned
   * by the <i>next</i> method.
   */
  //=====================================================================
  public void add(Object the_object) {
    // After remove() LastNode is null, and addAfter with null inserts at the head rather than at
    // the cursor. Adding is therefore refused until next() is called again.
    if (RemovedBoolean == true) {
      throw(new IllegalStateException("Attempt to add after removal."));
    }
    // Before any next() call, LastNode is null and the insert goes before the start: after the node
    // at the index before it, or at the head. The new node becomes LastNode so a following add goes
    // after it. NextNode is unchanged, so next() does not return the new element.
    ListNode the_node=MyList.addAfter(the_object,
      ((LastNode == null) && (NextIndexInt > 0)) ? MyList.getNode(NextIndexInt - 1) : LastNode);
    if (the_node != null) {
      LastNode=the_node;
      NextIndexInt++;
      // addAfter bumped the list's count once, and matching it here keeps the fail-fast check
      // quiet. If the capacity refuses the add, nothing changes.
      ModInt++;
    }
    return;
  }
  
  //=====================================================================
  /**
   * Returns the current setting for the fail-fast option.
   * 
   * @return    True if the iterator using an optimistic 
   *      concurrency strategy.
   */
  //=====================================================================
  public boolean getFailFast() {
    return(FailFastBoolean);
  }
  
  //=====================================================================
  /**
   * Determines if there are more elements in the list.
   *
   * @return    True if there is a next element.
   */
  //=====================================================================
  public boolean hasNext() {
    return(NextNode != FirstExcludedNode);
  }
  
  //=====================================================================
  /**
   * Backward iteration is not supported.
   * 
   * @exception UnsupportedOperationException Always.
   */
  //=====================================================================
  public boolean hasPrevious() {
    throw(new UnsupportedOperationException());
  }
  
  //=====================================================================
  /**
   * Returns the next element in the list.
   *
   * @return      Next element specified.
   */
  //=====================================================================
  public Object next() {
    if (NextNode == FirstExcludedNode) {
      throw(new java.util.NoSuchElementException());
    }
    // Only checked when fail-fast is on. With it off, changes made elsewhere go unnoticed.
    if ((MyList.ModInt != ModInt) && FailFastBoolean) {
      throw(new java.util.ConcurrentModificationException());
    }
    LastNode=NextNode;
    NextNode=NextNode.NextNode;
    NextIndexInt++;
    RemovedBoolean=false;
    return(LastNode.DataObject);
  }
  
  //=====================================================================
  /**
   * Returns the index of the element to be returned by a subsequent 
   * next call.
   * 
   * @return  The next index.
   */
  //=====================================================================
  public int nextIndex() {
    return(NextIndexInt);
  }

  //=====================================================================
  /**
   * Removes the element last returned by the <i>next</i> method
   * from the collection.
   */
  //=====================================================================
  public void remove() {
    if (LastNode == null) {
      throw(new IllegalStateException("Nothing to remove."));
    }
    if ((MyList.ModInt != ModInt) && FailFastBoolean) {
      throw(new java.util.ConcurrentModificationException());
    }
    // removeNode searches from the head, so each removal walks up to the current position.
    // NextNode was already advanced, so iteration continues with the following element.
    if (MyList.removeNode(LastNode)) {
      NextIndexInt--;
      ModInt++;
      LastNode=null;
      RemovedBoolean=true;
    }
    return;
  }
  
  //=====================================================================
  /**
   * Backward iteration is not supported.
   *
   * @exception UnsupportedOperationException Always.
   */
  //=====================================================================
  public Object previous() {
    throw(new UnsupportedOperationException());
  }
  
  //=====================================================================
  /**
   * Backward iteration is not supported.
   * 
   * @exception UnsupportedOperationException Always.
   */
  //=====================================================================
  public int previousIndex() {
    throw(new UnsupportedOperationException());
  }
  
  //=====================================================================
  /**
   * Replaces the item for the previous element in the list.
   */
  //=====================================================================
  public void set(Object the_object) {
    if (LastNode == null) {
      throw (new IllegalStateException("Nothing to replace."));
    }
    // Not counted as a modification, unlike SList.set.
    LastNode.DataObject=the_object;
    return;
  }
  
  //=====================================================================
  /**
   * Specify if the iterator is using an optimistic 
   * concurrency strategy.
   * 
   * @param the_boolean   True if performing failfast testing.
   */
  //=====================================================================
  public void setFailFast(boolean the_boolean) {
    FailFastBoolean=the_boolean;
    return;
  }
}
