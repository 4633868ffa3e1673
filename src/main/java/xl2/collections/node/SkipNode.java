package xl2.collections.node;

/**
	node of a skip structure: a key and its link at each level;
	the node of a set is its own entry, so its value is its key
*/
public class SkipNode
	implements java.io.Serializable, java.util.Map.Entry
{
	public SkipNode(int levels,Object key)
	{
		Key=key;
		Next=new SkipNode[levels];
	}

	public Object getKey()
	{
		return Key;
	}

	public Object getValue()
	{
		return Key;
	}

	/**
		a set's key orders the node, so it can't be replaced
	*/
	public Object setValue(Object value)
	{
		throw new UnsupportedOperationException();
	}

	/**
		equal to any Map.Entry with an equal key and value, as Map.Entry defines
	*/
	public boolean equals(Object o)
	{
		if (!(o instanceof java.util.Map.Entry))
		{
			return false;
		}

		java.util.Map.Entry e=(java.util.Map.Entry)o;

		return java.util.Objects.equals(getKey(),e.getKey()) && java.util.Objects.equals(getValue(),e.getValue());
	}

	/**
		the hash code that Map.Entry defines
	*/
	public int hashCode()
	{
		return java.util.Objects.hashCode(getKey())^java.util.Objects.hashCode(getValue());
	}

	/**
		the key stored in this node
	*/
	public Object Key;

	/**
		following node at each level, as many levels as the node's height
	*/
	public SkipNode[] Next;
}
