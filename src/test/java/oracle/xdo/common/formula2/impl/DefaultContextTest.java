/*
 * Checks a DefaultContext built for the en-US locale and the GMT zone. Formulas are parsed by an
 * FPParser, validated against an expected result type, and computed in that context. The context's
 * main method is run with standard output captured. Its date and number masks are also checked.
 * One parser shares its variables among formulas, so arr and n, created first, stay visible to
 * every later formula.
 */
package oracle.xdo.common.formula2.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;

import org.junit.Test;

/**
 * Formulas parsed, validated and computed in a DefaultContext; the date and number masks.
 */
public class DefaultContextTest
{
  private final DefaultContext mCtx = new DefaultContext("en-US", "GMT");

  /**
   * Parses the formula, validates it against the expected type, and only then computes it,
   * returning the result's string form. The calls here use type 1 for numbers, 2 for strings and 4
   * for booleans. A failed validation fails with the formula and its errors.
   */
  private String eval(FPParser p, String formula, int type)
  {
    FPParsedFormula f = p.parse(formula);
    Vector errors = new Vector();
    boolean valid = f.validate(mCtx, type, errors);
    assertTrue(formula + ": " + errors, valid);
    return f.computeValue(mCtx).toString();
  }

  @Test
  public void parseValidateCompute()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    // The formulas below read arr and n, which are created on the parser rather than on any one
    // formula.
    p.setShareVariablesAmongFormula(true);
    p.getOrCreateVariable("arr").setValue(FPData.create(new Object[] { "x", "y", "z" }));
    p.getOrCreateVariable("n").setValue(FPData.create(new BigDecimal("7")));
    // operators, precedence, unary minus, ternary
    assertEquals("7", eval(p, "1 + 2 * 3", 1));
    // The unary minus applies to the parenthesised 3, and -3 % 4 keeps the sign of the dividend.
    assertEquals("-3", eval(p, "-(1 + 2) % 4", 1));
    assertEquals("2", eval(p, "n > 5 ? 2 : 3", 1));
    assertEquals("true", eval(p, "!(n == 7) || 3 >= 3 && 'b' < 'c'", 4));
    assertEquals("false", eval(p, "'a' > 'c'", 4));
    // Division by zero validates and computes to a null value instead of failing.
    assertEquals("null", eval(p, "1 / 0", 1));
    // functions in groups: numeric, aggregates over arrays, strings, decode/nvl/if, index
    assertEquals("9876500", eval(p, "round(9876543.34567, -2)", 1));
    assertEquals("7654321.345", eval(p, "floor(7654321.34567, 3)", 1));
    // Array arguments are flattened: 1 + 2 + 3 + (4 + 5 + 6) + 7 = 28.
    assertEquals("28", eval(p, "sum(1, 2, 3, {4, 5, 6}, 7)", 1));
    assertEquals("7", eval(p, "max(n, {1, 2})", 1));
    assertEquals("black and blue!", eval(p, "concat(replace('jack and jue', 'j', 'bl'), null, '!')", 2));
    // Positions are zero-based with an exclusive end: characters 5 and 6 of 'this is' are 'is'.
    assertEquals("is", eval(p, "substring(trim('  this is '), 5, 7)", 2));
    assertEquals("5", eval(p, "instr('this is a test', 'is a')", 1));
    // The value 2 matches the second entry of {3, 2, 1}, so decode returns the second entry of the
    // result array; 'FF' is the default.
    assertEquals("B", eval(p, "decode(2, {3, 2, 1}, {'A', 'B', 'C'}, 'FF')", 2));
    assertEquals("20", eval(p, "DeCoDe('b', 'a', 10, 'b', 20, -1)", 1));
    assertEquals("3.1415", eval(p, "nvl(3.0 / 0, 3.1415)", 1));
    assertEquals("OK2", eval(p, "if(and(3 > 2, not(2 < 1)), concat('OK', string(length(arr) - 1)), 'no')", 2));
    assertEquals("z", eval(p, "arr[2]", 2));
    // variables: shared, '$' kept or removed
    p.setRemovePrefixDollarVariableName(true);
    FPParsedFormula f = p.parse("$g.a * 2");
    assertEquals("g.a", f.getVariables()[0].getName());
    f.getVariables()[0].setValue(FPData.create(new BigDecimal("1.5")));
    assertEquals("3.0", f.computeValue(mCtx).toString());

    // errors: a wrong expected type, an unknown function, a missing parenthesis
    Vector errors = new Vector();
    assertFalse(p.parse("'def' + 346").validate(mCtx, 2, errors));
    assertTrue(errors.toString(), errors.get(0).toString().contains("must be numeric"));
    f = p.parse("number(bad(3)) + 4");
    // An unknown function is a parse error, yet parse still returns a formula, which then fails
    // validation and computes to null.
    assertTrue(p.getParseErrors()[0].contains("unknown function 'bad'"));
    assertFalse(f.validate(mCtx, 1, new Vector()));
    assertTrue(f.computeValue(mCtx).isNull());
    p.parse("sum(1, 2");
    assertTrue(p.getParseErrors()[0].startsWith("expected ')'"));
  }

  @Test
  public void mainRunsTheSelfTests() throws Exception
  {
    // main prints to System.out, so output is sent to a buffer and restored in finally even if
    // main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      DefaultContext.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String s = buf.toString("UTF-8");
    assertTrue(s.contains("TST: 'sum(1, 2, 3.45, length({1, 2, 4, 4}))' is valid ==> '10.45'"));
    assertTrue(s.contains("TST: 'and(3> 2, not(2 < 1))' is valid ==> 'true'"));
    assertTrue(s.contains("g2.abc is '1.0'."));
  }

  @Test
  public void dateAndNumberMasks()
  {
    String xsd = "2008-12-29T10:05:09.250+00:00";
    // YYYY is the calendar year and DD the day of the month (not SimpleDateFormat's week year)
    assertEquals("2008-12-29", mCtx.formatDate(xsd, null, null));
    assertEquals("29-DEC-08 10:05:09 AM", mCtx.formatDate(xsd, "DD-MON-RR HH:MI:SS AM", null));
    // In America/New_York, 10:05 UTC is 05:05 at -05:00. FM drops the padding of the day and month
    // names, the quoted Q is literal, and the bare Q gives quarter 4.
    assertEquals("Monday, 29 December 2008 05:05 -05:00 Q4",
                 mCtx.formatDate(xsd, "FMDay, DD Month YYYY FMHH24:MI TZH:TZM \"Q\"Q", "America/New_York"));
    assertEquals("December 29, 2008", mCtx.formatDate(xsd, "long", null));
    assertEquals("Dec 29, 2008, 10:05:09 AM GMT", mCtx.formatDate(xsd, "MEDIUM_TIME_TZ", null));

    BigDecimal n = new BigDecimal("34567.32365");
    // Three 0s after D round .32365 to .324, and the leading blank holds the sign.
    assertEquals(" 34,567.324", mCtx.formatNumber(n, "99G990D000", null));
    assertEquals("34.567,32", mCtx.formatNumber(n, "FM99G990D99", "de-DE"));
    // The integer part needs five digits but the mask has four, so '#' fills the whole width.
    assertEquals("##########", mCtx.formatNumber(n, "9G990D000", null));
    assertEquals("  -$0.50", mCtx.formatNumber(new BigDecimal("-.5"), "$990D99", null));
    // PR puts a negative value in angle brackets instead of a minus sign.
    assertEquals("<1.5>", mCtx.formatNumber(new BigDecimal("-1.5"), "FM999D99PR", null));
    assertEquals("34567.32365", mCtx.formatNumber(n, null, null));
  }
}
