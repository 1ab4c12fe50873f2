/*
 * Checks how AttributeValueParser splits attribute values into tokens and strips quotes and
 * parentheses. It then checks the containers AutoExpandVector, HashTable, ContextCache and
 * ThreadContext. ContextCache stores values under a string key or in a ContextProvider's own
 * table. ThreadContext keeps nested levels of values for the current thread.
 */
package oracle.xdo.common.util;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Attribute value tokens and the containers: AutoExpandVector, HashTable, ContextCache and
 * ThreadContext.
 */
public class UtilTest
{
  // the tokens, and the commas between them, each followed by '|'
  private static String tokens(String s)
  {
    AttributeValueParser p = new AttributeValueParser(s);
    StringBuffer sb = new StringBuffer();
    while (!p.isEndOfStr())
    {
      String t = p.nextToken();
      // Empty or null tokens add nothing, and a comma right after a token adds ',|'.
      sb.append(t != null && t.length() > 0 ? t + "|" : "").append(p.isNextTokenComma() ? ",|" : "");
    }
    return sb.toString();
  }

  @Test
  public void attributeValueTokens()
  {
    // Runs of blanks separate tokens, but blanks inside the parentheses of rgb(...) stay in the
    // token.
    assertEquals("1pt|solid|rgb(250, 250, 250)|", tokens("  1pt solid   rgb(250, 250, 250) "));
    // Commas inside quotes or parentheses stay in the token. A comma between tokens is reported,
    // and a quote starts a new token even with no blank before it.
    assertEquals("f(34, 'a, b')|,|{23 - 45}|a1|'x y'|", tokens("f(34, 'a, b'), {23 - 45} a1'x y'"));
    assertEquals("a, b", AttributeValueParser.removeQuoteParenthesis(" (a, b) "));
    // Unmatched brackets are left as they are.
    assertEquals("(a]", AttributeValueParser.removeQuoteParenthesis("(a]"));
  }

  @Test
  public void containers()
  {
    AutoExpandVector v = new AutoExpandVector();
    // setAt past the end grows the vector, so setting index 5 to null still makes size 6; shrink
    // then drops the trailing nulls.
    v.setAt(3, "d");
    v.setAt(5, null);
    assertEquals(6, v.size());
    v.shrink();
    assertEquals("[null, null, null, d]", v.toString());

    // From capacity 3, the 100 puts make the table grow; putting k7 again replaces its value.
    HashTable h = new HashTable(3);
    for (int i = 0; i < 100; i++)
      h.put("k" + i, Integer.valueOf(i));
    h.put("k7", "seven");
    assertEquals(Integer.valueOf(1), h.remove("k1"));
    // The clone has 99 entries, and removing k2 afterwards leaves it unchanged.
    HashTable copy = (HashTable) h.clone();
    h.remove("k2");
    assertEquals(99, copy.size());
    assertEquals("seven", copy.get("k7"));
    assertEquals(98, Collections.list(h.keys()).size());
    assertNull(h.get("k2"));

    Hashtable own = new Hashtable();
    ContextProvider provider = () -> own;
    ContextCache.addContext("doc1", ContextCache.XSLT_CONTEXT, "ctx");
    ContextCache.addContext("doc1", ContextCache.XSLT_XDO_CONFIG, "cfg");
    // A provider key stores into the provider's own Hashtable, under makeKey(provider, 34).
    ContextCache.addContext(provider, 34, "en-US");
    assertEquals("ctx", ContextCache.getContext("doc1", ContextCache.XSLT_CONTEXT));
    assertEquals("en-US", own.get(ContextCache.makeKey(provider, 34)));
    assertEquals(2, ContextCache.getAllContexts("doc1").size());
    ContextCache.removeContext("doc1", ContextCache.XSLT_CONTEXT); // removes every type of the key
    assertNull(ContextCache.getContext("doc1", ContextCache.XSLT_XDO_CONFIG));
    assertEquals("en-US", ContextCache.getContext(provider, 34));

    // Values put after pushContextLevel disappear at popContextLevel, which brings back a's
    // earlier value.
    ThreadContext ctx = ThreadContext.init();
    ctx.put("a", "1");
    ctx.pushContextLevel();
    ctx.put("a", "2");
    ctx.put("b", "3");
    assertEquals("2", ThreadContext.currentContext().get("a"));
    ctx.popContextLevel();
    assertEquals("1", ctx.get("a"));
    assertNull(ctx.get("b"));
    // After clear, currentContext still returns a context, but without the earlier values.
    ThreadContext.clear();
    assertNull(ThreadContext.currentContext().get("a"));
  }
}
