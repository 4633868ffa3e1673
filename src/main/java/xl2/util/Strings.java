/*
 * Static helpers for splitting, padding, trimming and substituting within strings, built on
 * StringBuffer and Vector. Most methods turn a null input into an empty string or an empty result
 * instead of throwing. Schedule uses fields to split its text on spaces.
 */
package xl2.util;

import java.util.Vector;

public class 
         Strings
         {

//---------------------------------------------------------------------------

public static String digits(String input)
{
if  (  input==null)
    {
    return new String();
    }

int ihmax=16;
StringBuffer output=new StringBuffer(ihmax);

boolean digitsFound=false;

// Keeps, in order, every character that Character.isDigit accepts and drops the rest. "a1-2b3"
// gives "123", and a string with no digits gives an empty string.
for (int ih=0,ihend=input.length();ih<ihend;ih++)
    {
    char character=input.charAt(ih);

    if  (  Character.isDigit(character))
        {
        digitsFound=true;
        output.append(character);
        }
    }

return digitsFound ? output.toString() : new String();
}


//---------------------------------------------------------------------------

/*
 * Returns the nth field value in a string separated by the given character.
 */
public static String field(int fieldCount,String input,char separator)
{
// fieldCount is one-based: field(2,"a,b,c",',') skips past one separator, starts at "b" and stops
// at the next comma. A value of 1 or less returns the first field.
int ihstart=0;

// count up to field we want

for (int ihloop=1;ihloop<fieldCount;ihloop++)
   {
   ihstart=input.indexOf(separator,ihstart);
   // past the last field
   if (ihstart<0) return new String();
   // Steps past the separator so that the next search starts inside the following field.
   ihstart++;
   }

// now find the length of the field

int ihfinish=input.indexOf(separator,ihstart);

if  (  ihfinish >= ihstart)
    {
    return input.substring(ihstart,ihfinish);
    }
else 
    {
    // last field
    return input.substring(ihstart);
    }
}

//---------------------------------------------------------------------------

public static Vector fields(String input,char separator)
{
Vector output=new Vector();
if  (  input==null)
    {
    return output;
    }

int ihmax=input.length();

StringBuffer buffer=new StringBuffer(ihmax);

for (int ih=0;ih<ihmax;ih++)
   {
   char c=input.charAt(ih);

   // Each separator closes the current field, even an empty one, so "a,,b" yields three fields.
   if  (  c==separator)
       {
       output.addElement(buffer.toString());
       buffer.setLength(0);
       }
   else
       {
       buffer.append(c);
       }
   }

// A field after the last separator is added only when it is non-empty, so "a,b," yields two fields
// and "" yields none.
if  (  buffer.length()>0)
    {
    output.addElement(buffer.toString());
    }

return output;
}

//---------------------------------------------------------------------------

public static String format(String input)
{
if (input==null)
   {
   return new String();
   }

// Treats every char at or below the space, including tabs and newlines, as blank. Leading blanks
// are skipped and each inner run becomes one space. Trailing blanks are dropped, because a pending
// space is written only before a following non-blank, so "  a \t b \n" gives "a b".
int ihmax=input.length();
StringBuffer output=new StringBuffer(ihmax);

int pos=0;

// remove leading

while( pos<ihmax && input.charAt(pos)<=' ')
    {
    pos++;
    }

boolean space=false;

while( pos<ihmax)
   {
   char c=input.charAt(pos);
   if (c>' ')
      {
      if (space)
         {
         output.append(' ');
         space=false;
         }

      output.append(c);
      }
   else
      {
      space=true;
      }

   pos++;
   }

return output.toString();
}


//-----------------------------------------------------------------------------

public static String max(int length,String input)
{
if  (  input==null || length <=0)
    {
    return new String();
    }

// Truncates to at most length chars; shorter input is returned as it is.
return input.length()>length ? input.substring(0,length) : input;
}

//-----------------------------------------------------------------------------

public static String min(String input,int length,char fillchar,boolean left)
{
if  (  length <=0)
    {
    return new String();
    }

if (input==null)
   {
   return stringOf(fillchar,length);
   }

// Input longer than length is returned unchanged. Otherwise it is padded with fillchar to exactly
// length, on the left when left is true, so min("7",3,'0',true) gives "007".
if  (  length < input.length())
    {
    return input;
    }

StringBuffer output=new StringBuffer(length);

int fill=length-input.length();

if  (  left)
    {
    output.append(stringOf(fillchar,fill));
     }

output.append(input);

if  (  !left)
    {
    output.append(stringOf(fillchar,fill));
     }

return output.toString();
}

//---------------------------------------------------------------------------

public static String replace(String input,char separator,String delimiter)
{
if (input==null)
   {
   return new String();
   }

int ihmax=input.length();

StringBuffer output=new StringBuffer();

for (int ih=0;ih<ihmax;ih++)
   {
   char c=input.charAt(ih);

   // Every occurrence of separator becomes the whole delimiter string, so replace("a b",' ',"%20")
   // gives "a%20b".
   if  (  c==separator)
       {
       output.append(delimiter);
       }
   else
       {
       output.append(c);
       }
   }

return output.toString();
}
//---------------------------------------------------------------------------

public static String replace(String input,String delimiter,String separator)
{
if  (  input==null)
    {
    return new String();
    }

int ihnlen=delimiter.length();
int ihmax=input.length();

// an empty delimiter matches nowhere
if  (  ihnlen==0)
    {
    return input;
    }

StringBuffer output=new StringBuffer(ihmax);

// Scans left to right and jumps past each match, so matches never overlap and replaced text is not
// scanned again: replace("aaa","aa","b") gives "ba".
for (int ih=0;ih<ihmax;)
   {
   // found a complete match for the Delimiter

   if  (  input.regionMatches(ih,delimiter,0,ihnlen))
       {
       // replace this with the seperator

       output.append(separator);

       // pass the Delimiter

       ih+=ihnlen;
       }
   else
       {
       // add this character to the buffer

       output.append(input.charAt(ih++));
       }
   }

return output.toString();
}

//---------------------------------------------------------------------------

public static String stringOf(char charToRepeat,int n)
{
if  (  n < 0)
    {
    return new String();
    }

StringBuffer output = new StringBuffer(n);

// Appends exactly n copies; an n of 0 gives an empty string.
while(--n>=0)
  {
  output.append(charToRepeat);
  }

return output.toString();
}

//---------------------------------------------------------------------------

public static String[] toStringArray(Vector input)
{
if (input==null)
   {
   return new String[0];
   }

String[] output=new String[input.size()];

for ( int ih=output.length;--ih >= 0;)
   {
   // String.valueOf turns a null element into the text "null" and any other object into its
   // toString. The array keeps the Vector's order even though it is filled from the end.
   output[ih] = String.valueOf(input.elementAt(ih));
   }

return output;
}

//---------------------------------------------------------------------------
}
