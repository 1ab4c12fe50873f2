/*
 * Breaks an attribute value into top-level tokens. Whitespace and commas outside any group end a
 * token, while text inside (), [], {}, <> or quotes stays whole, together with any word directly
 * before an opening bracket. A caller builds one parser per string and calls nextToken until it
 * returns null. After each call, isNextTokenComma and isEndOfStr say how that token ended. Nesting
 * is tracked on a Vector used as a stack, and the token being built sits in a buffer that persists
 * across calls.
 */
package oracle.xdo.common.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits an attribute value into tokens, keeping bracket groups and quoted
 * strings together.
 */
public class AttributeValueParser
{
  /**
   * The tokenizer returns each of these characters as a one-character token, so nextToken sees
   * brackets, quotes, commas and single whitespace characters one at a time.
   */
  private final static String DELIMETERS = "{}[]()<>'\", "
                                                + "\t\n\r\f";

  /**
   * Holds the open brackets and quote characters as one-character Strings. Its size is the nesting
   * level, and it carries over between nextToken calls.
   */
  private Vector mStack;
  private StringTokenizer mStrTokens;
  /**
   * Cleared whenever a token is returned. It may already start with an opening quote left by the
   * previous call.
   */
  private StringBuffer mResultBuff;
  private boolean mIsNextTokenComma;
  /**
   * Set once the tokenizer is exhausted and never reset.
   */
  private boolean mIsEndOfStr;

  /**
   * Constructs an AttributeValueParser object
   * 
   * @param src
   *          source string
   */
  public AttributeValueParser(String src)
  {
    super();
    this.mStack = new Vector();
    this.mResultBuff = new StringBuffer();

    this.mIsNextTokenComma = false;
    this.mIsEndOfStr = false;
    if (src == null) src = "";
    src = src.trim();
    mStrTokens = new StringTokenizer(src, DELIMETERS, true);
  }

  private String fixFunc(String src)
  {
    if (src != null && src.length() > 0)
    {
      boolean hasFSpace = false;
      int sLen = src.length();
      StringBuffer sb = new StringBuffer(sLen);
      StringBuffer spBuf = new StringBuffer(10);
      for (int i = 0; i < sLen; i++)
      {
        char ch = src.charAt(i);
        if (isWhiteSpace(ch))
        {
          // put WhiteSpace into buffer
          spBuf.append(ch);
        } else if (ch == '(')
        {
          spBuf.setLength(0); // clear buffer
          sb.append(ch); // append '('
          hasFSpace = true; // set flag
        } else
        {
          if (spBuf.length() > 0)
          {
            sb.append(spBuf.toString());
            spBuf.setLength(0); // clear buffer
          }
          sb.append(ch);
        }
      }
      if (hasFSpace)
      {
        if (spBuf.length() > 0)
        {
          sb.append(spBuf.toString());
        }
        return sb.toString();
      }
    }
    return src;
  }

  private boolean isWhiteSpace(String s)
  {
    if (s != null && s.length() == 1)
    {
      char ch = s.charAt(0);
      return isWhiteSpace(ch);
    } else
    {
      return false;
    }
  }

  private boolean isWhiteSpace(char ch)
  {
    // Newline is a delimiter but is not listed here, so a lone "\n" token falls into nextToken's
    // last branch and is kept as text.
    return (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\f');
  }

  /**
   * Returns string stripping off beginning and ending quotes or parenthesis.
   * 
   * @param src
   *          source string
   * @return String
   */
  public static String removeQuoteParenthesis(String src)
  {
    if (src == null) return src;
    String s = src.trim();

    if (s.length() >= 2)
    {
      char c1 = s.charAt(0);
      char c2 = s.charAt(s.length() - 1);

      // Only the two end characters are compared, and getOpenBracket maps a quote to itself. So
      // "(a b)" becomes "a b" and "'x'" becomes "x", while "(a]" comes back trimmed but otherwise
      // unchanged.
      if (isQuote(c1) || isOpenBracket(c1))
      {
        String s1 = String.valueOf(c1);
        if (getOpenBracket(String.valueOf(c2)).equals(s1))
        {
          s = s.substring(1, s.length() - 1);
        }
      }
    }
    return s;
  }

  /**
   * Checks if the next token is comma
   * 
   * @return true if the current return token from nextToken() was ending with
   *         comma
   */
  public boolean isNextTokenComma()
  {
    return this.mIsNextTokenComma;
  }
  
  /**
   * Checks if the next token is the end of string
   * 
   * @return true if the current return token from nextToken() was the end of string
   */
  public boolean isEndOfStr()
  {
    return this.mIsEndOfStr;
  }

  private static boolean isOpenBracket(String s)
  {
    return (s != null && s.length() == 1) ? isOpenBracket(s.charAt(0)) : false;
  }

  private static boolean isOpenBracket(char ch)
  {
    return (ch == '{' || ch == '(' || ch == '[' || ch == '<');
  }

  private static boolean isCloseBracket(String s)
  {
    return (s != null && s.length() == 1) ? isCloseBracket(s.charAt(0)) : false;
  }

  /**
   * Any character that is not a closer yields "", which never equals a stack entry, so nextToken
   * does not pop on it.
   */
  private static String getOpenBracket(String closeBracket)
  {
    char ch = closeBracket.charAt(0);

    switch (ch)
    {
    case '>':
      return "<";

    case '}':
      return "{";

    case ']':
      return "[";

    case ')':
      return "(";

    case '"':
      return "\"";

    case '\'':
      return "'";
    }

    return "";
  }

  private static boolean isCloseBracket(char ch)
  {
    return (ch == '}' || ch == ')' || ch == ']' || ch == '>');
  }

  private static boolean isQuote(String s)
  {
    return (s != null && s.length() == 1) ? isQuote(s.charAt(0)) : false;
  }

  private static boolean isQuote(char ch)
  {
    return (ch == '\'' || ch == '"');
  }

  /**
   * Gets the next token until parenthesis/parenthesis group/quote/quoted
   * string/comma is found.
   * 
   * @return String
   */
  public String nextToken()
  {
    String result = null;
    boolean isQuoteOpen, isQuoteClose;
    int skipWhitespace = 0;
    this.mIsNextTokenComma = false;
    
    String token, closeBracket;
    int level = 0;
    
    while (mStrTokens.hasMoreTokens())
    {
      token = mStrTokens.nextToken();
      if (token == null || token.length() == 0)
      {
        break;
      }
      isQuoteOpen = false;
      isQuoteClose = false;
      if (isQuote(token))
      {
        level = mStack.size();
        // A quote equal to the innermost open entry closes it. Any other quote opens a new level,
        // even inside brackets.
        if (token.equals(getStackTop()))
        {
          isQuoteClose = true;
        }
        else
        {
          isQuoteOpen = true;
        }
      }

      if (",".equals(token))
      {
        level = mStack.size();
        // At level 0 a comma ends the token even when the buffer is empty: "a,,b" yields "a", then
        // "", then "b".
        if (level == 0)
        {
          this.mIsNextTokenComma = true;
          result = mResultBuff.toString(); // return result
          mResultBuff.setLength(0); // clear result buffer
          return result;
        }
        mResultBuff.append(token);
      } 
      else if (isOpenBracket(token) || isQuoteOpen)
      {
        // An opening bracket never splits, so " calc(z + pagenum , 'abs')mm" yields "calc(z +
        // pagenum , 'abs')" and then "mm". Only a quote at level 0 returns the text before it.
        level = mStack.size();
        mStack.addElement(token); // push
        if (level == 0 && isQuoteOpen)
        {
          // text before a quoted string is returned first
          if (mResultBuff.length() > 0)
          {
            result = mResultBuff.toString(); // return result
            mResultBuff.setLength(0); // clear result buffer
            mResultBuff.append(token);
            return result;
          }
        }
        mResultBuff.append(token);
      }
      else if (isCloseBracket(token) || isQuoteClose)
      {
        mResultBuff.append(token);
        closeBracket = getOpenBracket(token);
        // The stack is popped only when the closer matches its top. Once the level is 0, the
        // buffer is returned at once with the closer included, even for a stray closer.
        if (closeBracket.equals(getStackTop()))
        {
          mStack.removeElementAt(mStack.size() - 1); // pop
        }
        level = mStack.size();
        if (level == 0) // the outermost group is closed
        {
          result = mResultBuff.toString(); // return result
          mResultBuff.setLength(0); // clear result buffer
          return result;
        }
      }
      else if (isWhiteSpace(token))
      {
        // skipWhitespace counts the tokens handled in this call. At zero with no open group, the
        // whitespace is leading and is dropped; the decrement cancels the increment below.
        // Otherwise whitespace at level 0 ends the token unkept, so "abc  def" yields "abc" then
        // "def".
        if (skipWhitespace > 0 || mStack.size() > 0)
        {
          level = mStack.size();
          if (level == 0)
          {
            result = mResultBuff.toString(); // return result
            mResultBuff.setLength(0); // clear result buffer
            return result;
          }
          mResultBuff.append(token);
        }
        else
        {
          skipWhitespace--;
        }
      }
      else
      {
        mResultBuff.append(token);
      }
      skipWhitespace ++;        
    }

    // Reached only at the end of input. An unclosed group such as "(a b" is returned whole here,
    // and null means nothing was left.
    this.mIsEndOfStr = true;
    
    if (result == null && mResultBuff.length() > 0)
    {
      result = mResultBuff.toString(); // return result
      mResultBuff.setLength(0); // clear result buffer
    }

    return result;
  }

  private boolean isOpenTerminator(String s)
  {
    return isQuote(s) || "{".equals(s) || "<".equals(s) || "[".equals(s);
  }

  private String getStackTop()
  {
    int stackSize = mStack.size();
    if (stackSize > 0)
    {
      return (String) mStack.elementAt(stackSize - 1);
    }
    else
    {
      return null;
    }
  }

  /**
   * Prints each token between '#' marks, adding ',' for a comma end and '$' for end of input, then
   * re-parses each trimmed token recursively. Recursion stops when a token equals its whole input,
   * which prints "Ign".
   */
  private static void print(String s)
  {
    AttributeValueParser ep = new AttributeValueParser(s);
    String r = null;
    boolean printHead = true;
    Vector v = new Vector();

    while ((r = ep.nextToken()) != null && !s.equals(r))
    {
      if (printHead)
      {
        System.out.println("Str: #" + s + "#");
        System.out.print("Ans: ");
        printHead = false;
      }

      System.out.print("#" + r + (ep.isNextTokenComma() ? "," : "") 
        + (ep.isEndOfStr() ? "$" : "") + "# ");
      v.addElement(r.trim());
    }
    
    if (printHead)
    {
      System.out.println("Ign: #" + s + "#");
    }
    else
    {
      System.out.println();
    }
    
    for (int i = 0; i < v.size(); i++)
    {
      print((String) v.elementAt(i));
    }
  }

  /**
   * 
   * @param argc
   *          command-line arguments (unused)
   * 
   */
  public static void main(String[] argc)
  {
    String s = "  (6 * pagenum)mm";
    print(s);

    s = " calc(z + pagenum , 'abs')mm";
    print(s);
    
    s = "1pt solid rgb(250, 250, 250)";
    print(s);
    
    s = "1pt solid rgb(250, 250, 250)'a b c' 'd e f' (1, 3, 4)hello";
    print(s);

    s = "  1pt solid   rgb(250, 250, 250)hello   there(34)  ";
    print(s);

    s = "function-abc(34, 'a, b, c', \"string 123\")   {23 - 45} hello   ";
    print(s);

    s = "function( abc, def )test";
    print(s);

    s = "  1pt solid   rgb ( 250, 250, 250 ) ";
    print(s);

    s = "  abc<def ghi> 123{345, 321} jkl[mno pqi] a1'b1 c1'";
    print(s);

    s = "  abc<def ghi>ee 123{345, 321}ee jkl[mno pqi]ee a1'b1 c1'ee";
    print(s);
  }
}
