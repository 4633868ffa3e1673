package xl2.odb.util;

import xl2.collections.SkipSet;
import xl2.collections.node.SkipNode;

/**
 * Skip set ordered by hash code that rejects null keys and keys already present.
 */
public class HashSet extends SkipSet
{
  public HashSet()
  {}

//
// Keys with the same hash code as their predecessor share its node height.
//
  public boolean add(Object key)
  {
    if (key == null)
    {
      return false;
    }

    SkipNode[] nodePrecessors = predecessors(key);
    SkipNode nodeNext = nextNode(nodePrecessors);

    if ((nodeNext != null) && (0 == compare(nodeNext.Key, key)))
    {
      return false;
    }
    else
    if (nodePrecessors[0] == null)
    {
      // With no predecessor the key goes first, with a fresh height from levels().
      append(nodePrecessors, new SkipNode(levels(), key));
    }
    else
    if (nodePrecessors[0].Key.hashCode() == key.hashCode())
    {
      append(nodePrecessors, new SkipNode(nodePrecessors[0].Next.length, key));
    }
    else
    {
      append(nodePrecessors, new SkipNode(levels(), key));
    }

    return true;
  }

//
// Order by hash code; distinct objects with equal hash codes compare as less.
//
  protected int compare(
    Object key1,
    Object key2
  )
  {
    int iComp = Integer.compare(key1.hashCode(), key2.hashCode());

    if (iComp == 0)
    {
      // Because the result is never 0 here, add treats only the identical object as a duplicate,
      // never an equals() twin.
      if (key1 != key2)
      {
        return -1;
      }
    }

    return iComp;
  }
}
