package xl2.collections.node;

/**
	node of a singly linked list
*/
public class ListNode
{
	public ListNode(Object dataObject)
	{
		DataObject=dataObject;
	}

	/**
		the element held in this node
	*/
	public Object DataObject;

	/**
		following node, null at the tail
	*/
	public ListNode NextNode=null;
}
