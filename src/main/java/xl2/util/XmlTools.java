/*
 * Small DOM helpers that look only at the direct children of a node: they find child elements by
 * node name and read the values of child Text nodes. The text readers normalize the element first,
 * which changes the document by merging adjacent Text nodes, so a split text run comes back as one
 * value. A null node, element or list gives null rather than an empty result.
 */
package xl2.util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

//---------------------------------------------------------------------------

/**
 * Utility methods for processing XML documents.
 */
public class 
       XmlTools
       { 

//-----------------------------------------------------------------------------

/**
 * Reads all the Text nodes under an Element.
 */
public static String[] getAllText(Element element)
{
if  ( element==null)
    {
    return null;
    }

// normalize merges adjacent Text children and removes empty ones, so each run of text between
// child elements yields one entry. CDATA sections are Text nodes too, so they are included.
element.normalize();

NodeList nodeList=element.getChildNodes();

// work out the number of child nodes
int ihcount=nodeList.getLength();

Vector vector=new Vector();

// collect the values of the Text nodes
for (int ih=0;ih<ihcount;ih++)
   {
   Node node= nodeList.item(ih);

   if (node instanceof Text )
       {
       vector.addElement(node.getNodeValue());
       }
   }

String[] rs=new String[vector.size()];
vector.copyInto(rs);
return rs;
}
//---------------------------------------------------------------------------

/**
 * Gets the named child of a node.
 */
public static Element getChild(Node node,String name)
{
if  ( node==null)
    {
    return null;
    }

NodeList nodeList=node.getChildNodes();
int ihcount=nodeList.getLength();

for (int ih=0;ih<ihcount;ih++)
  {
  Node child=nodeList.item(ih);

  if  ( child instanceof Element)
      {
      // Compares with getNodeName, which includes any namespace prefix, so "x:item" does not match
      // "item". Only the first matching child is returned, and grandchildren are never searched.
      if  (child.getNodeName().equals(name))
          {
          return (Element)child;
          }
      }
  }

return null;
}

//---------------------------------------------------------------------------

/**
 * Gets all children of the specified name.
 */
public static Element[] getChildren(Node node,String name)
{
if  ( node==null)
    {
    return null;
    }

NodeList nodeList=node.getChildNodes();

int ihcount=nodeList.getLength();

Vector vector=new Vector();

for (int ih=0;ih<ihcount;ih++)
  {
  Node child=nodeList.item(ih);

  if  ( child instanceof Element)
      {
      if (child.getNodeName().equals(name))
          {
          vector.addElement(child);
          }
      }
  }

// An element with no matching children gives an empty array, unlike the null returned for a null
// node.
Element[] rs=new Element[vector.size()];
vector.copyInto(rs);
return rs;
}

//---------------------------------------------------------------------------

/**
 * Reads the text of the element.
 */
public static String getText(Element element)
{
if  ( element==null)
    {
    return null;
    }

element.normalize();

NodeList nodeList=element.getChildNodes();

int ihcount=nodeList.getLength();

for (int ih=0;ih<ihcount;ih++)
   {
   Node node= nodeList.item(ih);

   // Returns only the first Text child, so for <a>one<b/>two</a> the result is "one".
   if (node instanceof Text )
       {
       return node.getNodeValue();
       }
   }

return null;
}

//---------------------------------------------------------------------------

/**
 * Reads the text of all the elements.
 */
public static String[] getText(NodeList nodeList)
{
if  ( nodeList==null)
    {
    return null;
    }

int ihcount=nodeList.getLength();

Vector vector=new Vector();

for (int ih=0;ih<ihcount;ih++)
   {
   // Each item is cast to Element, so a list holding other node types throws ClassCastException.
   // Elements without text are skipped, so the result can be shorter than the list and its indices
   // need not line up with the list's.
   Element node=(Element)nodeList.item(ih);
   String text=getText(node);
   if (text!=null) vector.addElement(text);
   }

String[] rs=new String[vector.size()];
vector.copyInto(rs);
return rs;
}

//---------------------------------------------------------------------------
}
