package xl2.collections.node;

/**
	node of a skip map: a key with its value
*/
public class SkipMapNode
	extends SkipNode
{
	public SkipMapNode(int levels,Object key,Object value)
	{
		super(levels,key);

		Value=value;
	}

	public Object getValue()
	{
		return Value;
	}

	/**
		returns the old value
	*/
	public Object setValue(Object value)
	{
		Object old=Value;

		Value=value;

		return old;
	}

	/**
		the value stored under the key
	*/
	public Object Value;
}
