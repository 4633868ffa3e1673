package xl2.collections;

import xl2.collections.node.SkipNode;

 /*
**************************************************************************
** SkipNodeIterator
** A specially configured iterator for SkipSets.
** The method for removing a node from a SkipSet requires only
** the key, so the remove method in this class requests the node 
** key from the node returned by the last next() method call and then
** invokes the remove() method call on the base SkipSet type. 
**************************************************************************
*/
class SkipNodeIterator 
  implements java.util.Iterator,
    		 java.io.Externalizable
{
  /*
  ***********************************************************************
  ** FIELDS                                          INSTANCE
  ***********************************************************************
  */
  protected
    boolean 
      /** Flag to use fail-fast optimization? */
      FailFastBoolean = true;
  /**
   * Iteration stops on reaching this node without returning it. Null runs to the end of the
   * bottom-level chain.
   */
  protected
    SkipNode 
      /** The first excluded node in the list. */
      FirstExcludedNode = null;
  protected
    SkipNode 
      /** The last node returned by the next() method. */
      LastNode = null;
  protected
    int
      /** The modification count for the set. */
      ModInt = 0;
  protected
    SkipSet
      /** The set being iterated. */
      MySet = null;
  protected
    SkipNode 
      /** The next node in the list. */
      NextNode = null;

  /*
  ***********************************************************************
  ** METHODS                                         CONSTRUCTION
  ***********************************************************************
  */
  
//===========================================================================
  /**
   * Create an empty iterator.
   */
//===========================================================================
  public SkipNodeIterator()
  {
  }
  
//===========================================================================
  /**
   * Create an iterator based on the specified set and boundary nodes.
   * 
   * @param the_set  The skip set being iterated.
   * @param the_first_node  The node to start the iteration at.
   * @param the_stop_node  The node to stop the iteration at.
   */  
//===========================================================================
  public SkipNodeIterator(SkipSet the_set,
                 SkipNode the_first_node,
                 SkipNode the_stop_node)
  {
    MySet=the_set;
    // Snapshot of the set's count taken at creation. With fail-fast on, any later change to the
    // set, other than through this iterator's remove, makes next() throw.
    ModInt=the_set.ModInt;
    NextNode=the_first_node;
    FirstExcludedNode=the_stop_node;
  }
  
  /*
  ***********************************************************************
  ** METHODS                                             PUBLIC OVERLOAD
  ***********************************************************************
  */ 
  
  //=====================================================================
  /**
   * Returns the current setting for the fail-fast option.
   * 
   * @return    True if the iterator using an optimistic 
   *      concurrency strategy.
   */
  //=====================================================================
  public
  boolean getFailFast()
  {
    return(FailFastBoolean);
  }
  
  //=====================================================================
  /**
   * Determines if there are more elements in the list.
   *
   * @return    True if there is a next element.
   */
  //=====================================================================
  public
  boolean hasNext()
  {
    return(NextNode != FirstExcludedNode);
  }
  
  //=====================================================================
  /**
   * Returns the next element in the list.
   *
   * @return      Next element specified.
   */
  //=====================================================================
  public
  Object next()
  {
    if (NextNode == FirstExcludedNode) {
      throw(new java.util.NoSuchElementException());
    }
    if ((MySet.ModInt != ModInt) && (FailFastBoolean)) {
      throw(new java.util.ConcurrentModificationException());
    }
    LastNode=NextNode;
    // Level 0 of a skip list links every node in key order, so following Next[0] visits each node
    // once.
    NextNode=NextNode.Next[0];
    // Returns the node itself, which EntrySet hands out as its entry.
    return(LastNode);
  }
  
//===========================================================================
  /**
   * Restores the iterator's state from a stream.
   * 
   * @param the_input  The stream being read.
   */
//===========================================================================
public
void readExternal(java.io.ObjectInput the_input)
          throws java.lang.ClassNotFoundException,
                 java.io.IOException
{
  // Fields are read back in exactly the order writeExternal writes them. Changing one side
  // requires changing the other.
  MySet=(SkipSet)the_input.readObject();
  FirstExcludedNode=(SkipNode)the_input.readObject();
  LastNode=(SkipNode)the_input.readObject();
  NextNode=(SkipNode)the_input.readObject();
  FailFastBoolean=the_input.readBoolean();
  ModInt=the_input.readInt();
}

//===========================================================================
  
  //=====================================================================
  /**
   * Removes the item returned by the previous invocation of the next() method.
   * This operation must be used with care. The current implementation merely 
   * uses the <code>remove</code> method to remove items from the set 
   * driving the iterator.
   */
  //=====================================================================
  public
  void remove()
  {
    // Only one removal is allowed per next(), because LastNode is cleared after it.
    if (LastNode == null) {
      throw(new java.lang.IllegalStateException());
    }
    if ((MySet.ModInt != ModInt) && (FailFastBoolean)) {
      throw(new java.util.ConcurrentModificationException());
    }
    // Removal goes by key through the set. NextNode was already advanced past LastNode, so
    // iteration continues.
    MySet.remove(LastNode.getKey());
    // Counts this iterator's own removal so the fail-fast check in next() treats it as expected.
    ModInt++;
    LastNode=null;
  }
  
  //=====================================================================
  /**
   * Specify if the iterator is using an optimistic 
   * concurrency strategy.
   * 
   * @param the_boolean   True if performing failfast testing.
   */
  //=====================================================================
  public
  void setFailFast(boolean the_boolean)
  {
    FailFastBoolean=the_boolean;
    return;
  }
  
//===========================================================================
  /**
   * Saves a representation of this iterator's state to a stream.
   * 
   * @param the_output  The stream being written to.
   * 
   * @exception IOException  If there was a general IO problem.
   */
//===========================================================================
  public
  void writeExternal(java.io.ObjectOutput the_output)
   throws java.io.IOException {
    the_output.writeObject(MySet);
    the_output.writeObject(FirstExcludedNode);
    the_output.writeObject(LastNode);
    the_output.writeObject(NextNode);
    the_output.writeBoolean(FailFastBoolean);
    the_output.writeInt(ModInt);
  }
}
