package xl2.odb.util;

import java.lang.ref.Reference;

import xl2.collections.node.SkipNode;

/**
 * Stores reference objects but can also be searched by referent, through the referent's identity
 * hash.
 */
public class ReferenceSet extends HashSet
{
  public ReferenceSet()
  {}

  /**
  * Return true if the reference object is in the set.
  * @param oReference Reference object
  * @return true if the reference is in the set, false if not
  */
  public boolean containsReference(Object oReference)
  {
    if (oReference == null)
    {
      return false;
    }

    // Uses compare(), so this matches only the identical reference object.
    return nodeOf(oReference) != null;
  }

  /**
  * Return true if the referent is in the set.
  * @param oReferent Referent object
  * @return true if the referent is in the set, false if not
  */
  public boolean containsReferent(Object oReferent)
  {
    if (oReferent == null)
    {
      return false;
    }

    return nodeOfReferent(oReferent) != null;
  }

  /**
  * Return the reference object that equals the referent object.
  * @param oReferent Referent object
  * @return reference object
  */
  public Object referenceOf(Object oReferent)
  {
    SkipNode node = nodeOfReferent(oReferent);

    if (node != null)
    {
      return node.Key;
    }

    return null;
  }

  /**
  * Compare the reference to the referent.
  * @param oReference Reference object
  * @param oReferent Referent object
  */
  protected int compareReferent(
    Object oReference,
    Object oReferent
  )
  {
    // Matches only references whose hashCode is their referent's identity hash, as
    // WeakHashReference and SoftHashReference keep.
    int iComp = oReference.hashCode() - System.identityHashCode(oReferent);

    if (iComp == 0)
    {
      // A different or cleared referent with the same hash counts as less, so the scan moves past
      // it.
      if (((Reference) oReference).get() != oReferent)
      {
        return -1;
      }
    }

    return iComp;
  }

  /**
  * Find the node whose reference object refers to the referent.
  * @param oReferent Referent object
  * @return node containing the reference object
  */
  protected SkipNode nodeOfReferent(Object oReferent)
  {
    int iLevel = Levels.length;
    int iComp = -1;
    SkipNode nodeCurrent = null;

//
// Find the level which the key is less than.
//
    while (nodeCurrent == null && --iLevel >= 0)
    {
      if (
        Levels[iLevel] != null
        && (iComp = compareReferent(Levels[iLevel].Key, oReferent)) < 0
      )
      {
        nodeCurrent = Levels[iLevel];
      }
    }

//
// The key is the first node in the structure.
//
    if (iComp == 0)
    {
      // Reached only when no level head sorted below the referent; a level of -1 means the zero
      // came from the level 0 head.
      if (iLevel < 0)
      {
        return Levels[0];
      }

      return Levels[iLevel];
    }

//
// Scan for the key.
//
    while (iLevel >= 0)
    {
      // If iLevel is 0 or more here, some head sorted below the referent, so nodeCurrent is set.
      while (
        (nodeCurrent.Next[iLevel] != null)
        && (iComp = compareReferent(nodeCurrent.Next[iLevel].Key, oReferent)) < 0
      )
      {
        nodeCurrent = nodeCurrent.Next[iLevel];
      }

      if (iComp == 0)
      {
        return nodeCurrent.Next[iLevel];
      }

      iLevel--;
    }

    return null;
  }
}
