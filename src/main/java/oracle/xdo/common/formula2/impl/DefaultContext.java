/*
 * Supplies the formula engine's runtime context: locale, time zone, date and number formatting, an
 * optional in-memory run log, and a JDBC connection for running PL/SQL. The constructor resolves
 * the locale and zone once and builds the formatters from them. formatDate and formatNumber use
 * those formatters unless the caller passes a zone ID or locale for that call. The run log only
 * collects text between setEnableRunLog(true) and setEnableRunLog(false), and doPLSQL needs
 * setConnection to have been called first. main runs a shared-variable parser over a long list of
 * formulas through doTest, printing each parse, validation and computed result.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.apps.fnd.i18n.common.util.Calendar;
import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/**
 * The default implementation of FPContext.
 *
 */
public final class DefaultContext implements FPContext {
    /**
     * Mask that formatDate uses when it gets a null mask; it is passed to the formatter as a
     * pattern, not as a named style.
     */
    public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD";

    //
    // The formatters are per instance, not static.
    //
    private DateFormatter         mDateFormater;
    /**
     * Formatter used when formatDate gets no zone ID; formatDate never calls setTimeZone on it, so
     * it keeps the context's zone.
     */
    private DateFormatter         mDefDateFormater;
    /**
     * Built for the context locale; formatNumber only builds another instance for a call that
     * names a locale.
     */
    private NumberFormatter       mNumberFormatter;
    /**
     * Shared with mDefDateFormater, so both use the context zone and locale.
     */
    private Calendar              mCalendar;
    private TimeZone              mTimeZone;
    /**
     * The constructor assigns mLocale on both of its branches, so this initial value is always
     * replaced.
     */
    private Locale                mLocale = new Locale("en", "US");
    /**
     * Null means run logging is off; a non-null buffer means it is on and collecting text.
     */
    private StringBuffer          mRunLog;
    /**
     * Null until setConnection is called; doPLSQL returns false while it is null.
     */
    private Connection            mConnection;

    /**
     * Create a default context
     * 
     * @param localeStr
     *        The locale string for formatting
     * @param timeZoneStr
     *        The time zone string in TZID e.g. "PDT"
     */
    public DefaultContext(String localeStr, String timeZoneStr) {
        // A null locale string falls back to en_US, the same value as the field initializer.
        if (localeStr != null) {
            mLocale = LocaleUtil.getLocale(localeStr);
        } else {
            mLocale = new Locale("en", "US");
        }

        // java.util.TimeZone returns GMT for an ID it cannot understand, so a misspelled zone does
        // not fail here; a null zone uses the JVM default.
        if (timeZoneStr != null) {
            mTimeZone = TimeZone.getTimeZone(timeZoneStr);
        } else {
            mTimeZone = TimeZone.getDefault();
        }

        // The default date formatter below uses this Calendar; the zone-switching one has its own.
        mCalendar = Calendar.getInstance(mTimeZone, mLocale);

        // The formatters are built only after mLocale and mTimeZone are final, so they all agree
        // with getLocale() and getTimeZone().
        mNumberFormatter = NumberFormatter.getInstance(mLocale);
        mDateFormater = DateFormatter.getInstance(mTimeZone, mLocale);
        // formatDate calls setTimeZone on this formatter whenever a zone ID is given, so it is
        // kept separate from the default formatter.
        mDateFormater.setCalendar(Calendar.getInstance(mTimeZone, mLocale));
        mDefDateFormater = DateFormatter.getInstance(mTimeZone, mLocale);
        mDefDateFormater.setCalendar(mCalendar);
    }

    /* @see FPContext#getLocale()
     */
    public Locale getLocale() {
        return mLocale;
    }

    /* @see FPContext#getTimeZone()
     */
    public TimeZone getTimeZone() {
        return mTimeZone;
    }


    /* @see FPContext#formatDate(String, String, String)
     */
    public final String formatDate(String dateValueAsXSD, String formatMask,
                                   String timeZoneID) {
        // DateFormatUtil turns the XSD date string into a Calendar; the Date overload then does
        // all the masking and zone handling.
        java.util.Calendar cal =
            DateFormatUtil.xsdStringToCalendar(dateValueAsXSD);
        return formatDate(cal.getTime(), formatMask, timeZoneID);
    }

    /* @see FPContext#formatDate(Date, String, String)
     */
    public final String formatDate(Date date, String formatMask,
                                   String timeZoneID) {
        // Starts from the context-zone formatter; the zone branch below may swap it for
        // mDateFormater.
        DateFormatter df = mDefDateFormater;
        // Integer.MIN_VALUE marks "no named style", meaning the mask is treated as a pattern.
        int maskType = Integer.MIN_VALUE;
        // A null mask skips the named-style checks entirely and becomes the default pattern.
        if (formatMask == null) {
            formatMask = DEFAULT_DATE_FORMAT_MASK;
        } else {
            // Trimming and upper-casing let " medium_time " match MEDIUM_TIME, while the pattern
            // path gets the trimmed mask in its original case.
            formatMask = formatMask.trim();
            String upperMask = formatMask.toUpperCase();
            // The three chains test different names, so at most one sets maskType: date styles get
            // 10 to 12, time styles 20 to 22, and zone-bearing time styles 30 to 32, rising from
            // SHORT to LONG. For example, "Medium_Time" becomes 21.
            if (("LONG").equals(upperMask))
                maskType = 12;
            else if (("MEDIUM").equals(upperMask))
                maskType = 11;
            else if (("SHORT").equals(upperMask))
                maskType = 10;

            if (("LONG_TIME").equals(upperMask))
                maskType = 22;
            else if (("MEDIUM_TIME").equals(upperMask))
                maskType = 21;
            else if (("SHORT_TIME").equals(upperMask))
                maskType = 20;


            if (("LONG_TIME_TZ").equals(upperMask))
                maskType = 32;
            else if (("MEDIUM_TIME_TZ").equals(upperMask))
                maskType = 31;
            else if (("SHORT_TIME_TZ").equals(upperMask))
                maskType = 30;
        }
        // A zone ID moves formatting to mDateFormater and sets its zone. That zone stays on the
        // formatter until the next call that passes an ID; calls without an ID still use
        // mDefDateFormater.
        if (timeZoneID != null) {
            TimeZone new_tz = TimeZone.getTimeZone(timeZoneID);
            df = mDateFormater;
            df.setTimeZone(new_tz);
        }

        // For example, "MM/DD/YYYY" leaves maskType at MIN_VALUE and goes through the pattern
        // overload, while "SHORT" goes to df.format(date, 10).
        if (maskType == Integer.MIN_VALUE) {
            return df.format(date, 10,formatMask,9);
        } else {
            return df.format(date, maskType);
        }

    }

    /* @see FPContext#formatNumber(BigDecimal, String, String)
     */
    public final String formatNumber(BigDecimal number, String formatMask,
                                     String locale) {
        // A non-null locale builds a fresh formatter for this call only, so mNumberFormatter
        // itself is never changed.
        NumberFormatter nf = mNumberFormatter;
        if (locale != null)
            nf = NumberFormatter.getInstance(LocaleUtil.getLocale(locale));
        return nf.format(number, 10, formatMask);
    }


    /**
     * A null return means logging is off, while an empty string means logging is on but nothing
     * has been written yet.
     */
    public String getRunLog() {
        if( mRunLog != null )
            return mRunLog.toString();
        return null;  
    }

    /**
     * Enabling always starts a new buffer, so any text logged earlier is discarded; disabling
     * drops the buffer.
     */
    public void setEnableRunLog( boolean bool ) {
        if( bool )
            mRunLog = new StringBuffer();
        else
            mRunLog = null;
    }
    
    /**
     * True exactly while a buffer exists, that is, after setEnableRunLog(true).
     */
    public boolean getEanbleRunLog() {
        return ( mRunLog != null );
    }

    /**
     * Does nothing while logging is off, so callers need not check first.
     */
    public void printLog(String log) {
        if(mRunLog != null)
            mRunLog.append(log);       
    }

    /**
     * Like printLog, but ends the entry with a newline; it returns before appending when logging
     * is off.
     */
    public void printlnLog(String log) {
        if( mRunLog == null )
            return;
        mRunLog.append(log);
        mRunLog.append("\n");
    }

    
    //
    // Testing cases
    //
    
    private static void doTest(FPContext context, FPParser parser, String formula, int returnType) {

        // Each test parses the formula, prints any parse errors, fills unset variables, validates
        // against returnType, computes a value, and prints the result on the same console line.
        boolean valid = true;
        Vector errors = new Vector();

        System.out.print("TST: '" + formula + "'");
        // The parsed formula is used even when parse errors were reported, so validation and
        // computation still run on it.
        FPParsedFormula func = parser.parse(formula);

        String[] parseErrors = parser.getParseErrors();
        if (parseErrors.length > 0) {
            System.out.println();
            for (int i = 0; i < parseErrors.length; i++) {
                System.out.println("ERROR: '" + parseErrors[i] + "'");
            }
        }

        // Each variable that still has no value gets its index plus one as a Double, so the
        // variable at index 0 gets 1.0 and the one at index 2 gets 3.0. Because main shares
        // variables between formulas, a value assigned in an earlier test is kept.
        FPVariable[] vars = func.getVariables();
        int i;
        for (i = 0; i < vars.length; i++) {
            if (vars[i].getValue() == null) {
                vars[i].setValue(FPData.create(Double.valueOf(i + 1.0)));
            }
        }

        // An exception from validate is logged and counts as invalid, so the test still goes on to
        // compute a value.
        try {
            valid = func.validate(context, returnType, errors);
        } catch (Exception ex) {
            valid = false;
            Logger.log(ex.getMessage(), 5);
        }

        System.out.print(" is " + (valid ? "valid" : "bad"));

        // The error block is printed when validate reported messages or returned false, even if
        // the errors vector is empty.
        if (errors.size() > 0 || !valid) {
            System.out.println(" has errors:");
            for (i = 0; i < errors.size(); i++) {
                System.out.println("        " + errors.elementAt(i));
            }
            System.out.print("        ");
        }

        // If computeValue throws, the printed result stays NULL_STRING's text.
        FPData res = FPData.NULL_STRING;

        try {
            res = func.computeValue(context);
        } catch (Exception ex) {
            Logger.log(ex.getMessage(), 5);
        }

        System.out.println(" ==> '" + res.toString() + "'");
    }

    public static void main(String[] args) {
        // Logger level is set before any test, so messages logged from doTest's catch blocks are
        // filtered at this level.
        Logger.setLevel(1);

        // Null arguments give an en_US context in the JVM default time zone.
        DefaultContext context = new DefaultContext(null, null);
        FPParser parser = FPParserFactory.createFormulaParser();
        // add some variables
        parser.setShareVariablesAmongFormula(true);

        // These arrays are registered as shared variables so that later formulas such as
        // strarray[2], length(dblarray) and sum(dblarray, 2, 3) find values already set.
        String[] strarray = { "abc", "def", "this is a long one" };
        Double[] dblarray = { 34.5, 98643.33, 34.54, 77.4 };

        // getOrCreateVariable with sharing enabled makes the variable visible to every formula
        // parsed later.
        FPVariable v = parser.getOrCreateVariable("strarray");
        v.setValue(FPData.create(strarray));

        v = parser.getOrCreateVariable("dblarray");
        v.setValue(FPData.create(dblarray));

        doTest(context, parser, "sum(1, 2, 3.45, length({1, 2, 4, 4}))",
               1);

        // Same formula as the previous test without its final closing parenthesis, so doTest's
        // parse-error output runs.
        doTest(context, parser, "sum(1, 2, 3.45, length({1, 2, 4, 4})",
               1);

        doTest(context, parser, "3.1415e2", 1);
        doTest(context, parser, "57L + 43l", 1);
        doTest(context, parser, "\"a\" > 56.32", 4);
        doTest(context, parser, "\"a\" < 56.32", 4);
        doTest(context, parser, "1+2-33", 1);
        // a, b and _c have no values, so doTest fills them; since variables are shared, later
        // formulas naming a, b or c reuse those values.
        doTest(context, parser, "a + b - _c", 1);
        doTest(context, parser, "xx * yy / zz", 1);
        // Integer division by zero: any exception from validate or computeValue is caught and
        // logged inside doTest, so main continues.
        doTest(context, parser, "1/ 0", 1);
        doTest(context, parser, "100/ 10", 1);
        doTest(context, parser, "3 < 4", 4);
        doTest(context, parser, "\"a\" > \"c\"", 4);
        doTest(context, parser, "\"d\" > \"c\"", 4);
        doTest(context, parser, "34 >= 22.4", 4);
        doTest(context, parser, "\"abc\" < 23.54e3", 4);
        // hello and hi are created here with doTest's filled values and reused by the following
        // comparisons.
        doTest(context, parser, "hello", 1);
        doTest(context, parser, "hi", 2);
        doTest(context, parser, "hello +3.0 == hi", 4);
        doTest(context, parser, "78 * -hi /-2*2.0", 1);
        doTest(context, parser, "(6>7)&&(abs*3)", 4);
        doTest(context, parser, "(6>7)||(abs*3)", 4);
        doTest(context, parser, "!(\"abc\" == \"abc\")", 4);
        doTest(context, parser, "!(\"def\" == 346)", 4);
        doTest(context, parser, "\"def\"+ 346", 2);

        doTest(context, parser, "45 + (a < b?a:b)", 1);
        doTest(context, parser, "45 + (b > c? \"hello\" : 3.23)",
               2);
        doTest(context, parser, "45 + (b < c? \"hello\" : 3.23)",
               2);
        doTest(context, parser, "45 + (b < c? \"hello\" : 3 + 23)",
               2);

        doTest(context, parser, "round(3.45) + ceiling(3.223) + floor(6.5)",
               1);
        doTest(context, parser,
               "concat(a, b, \"middle\", c) + 43.45", 2);

        doTest(context, parser,
               "concat(a, b, \"middle\", c) + string(43.45)", 1);

        doTest(context, parser, "min(1, 2, 3)", 1);
        doTest(context, parser, "min(1, 2, 3.0)", 1);
        doTest(context, parser, "max(1, 2.0, 3)", 1);
        doTest(context, parser, "max(3, 4, 5)", 1);
        doTest(context, parser, "avg(1, 2.0, 3)", 1);
        doTest(context, parser, "avg(3, 4, 5)", 1);
        doTest(context, parser, "sum(1, 2.0, 3)", 1);
        doTest(context, parser, "sum(3, 4, 5)", 1);

        doTest(context, parser, "sum(3, 4, 5) % 3", 1);

        doTest(context, parser, "sum(3, 4, 5, 2+0.3) % 3", 1);

        doTest(context, parser, "sum(3, 4, 5) / 3", 1);

        doTest(context, parser, "number(\"34.34\")", 1);
        doTest(context, parser, "number(\"34aa.34\")", 1);

        doTest(context, parser, "string(sum(3, 4, 5) % 3)", 2);
        doTest(context, parser, "string(sum(3, 4, 5, 2+0.3) / 3.4)",
               2);


        doTest(context, parser, "concat(7>6, string(3.0/0), string(4/0))",
               2);
        doTest(context, parser,
               "string(7>6) + string(3.0/0) + string(4/0)", 2);

        doTest(context, parser, "string(7>6)", 2);
        doTest(context, parser, "string(3.0/0)", 2);
        doTest(context, parser, "string(4/0)", 2);

        // bad is not a function name used elsewhere in these tests, so this exercises the error
        // path of validate and compute.
        doTest(context, parser, "number(string(bad(3))) + 4",
               2);

        doTest(context, parser,
               "concat(string(sysdate()), \" is \", string(number(sysdate())))",
               2);

        doTest(context, parser, "nvl(3.0/0.0, 3.1415)", 1);
        doTest(context, parser, "nvl(3.0, 4)", 1);

        doTest(context, parser, "instr(\"this is a test\", \"is a\")",
               1);

        doTest(context, parser, "instr(\"this is a test\", \"junk\")",
               1);

        doTest(context, parser, "instr(\"this is a test\", null)",
               1);

        doTest(context, parser, "instr(null, \"junk\")", 1);

        doTest(context, parser, "substring(\"this is a test\", 5, 7)",
               2);

        doTest(context, parser, "substring(\"this is a test\", 10)",
               2);

        doTest(context, parser, "strarray[2]", 2);
        doTest(context, parser, "length(dblarray)", 1);

        doTest(context, parser, "format_number(34567.32345, \"9G990D000\")",
               2);

        // format_date with only a value reaches the context's date formatting, which uses
        // DEFAULT_DATE_FORMAT_MASK when no mask is supplied.
        doTest(context, parser,
               "format_date(\"2008-03-31T23:57:33.640+00:00\")",
               2);

        doTest(context, parser,
               "3.141592653589793238 / 3.14e25", 1);

        doTest(context, parser,
               "3.141592653589793238 / 2.765", 1);

        doTest(context, parser,
               "2 / 3.14e25", 1);


        doTest(context, parser,
               "format_number(34567.32365, \"9G990D000\")", 2);
        doTest(context, parser,
               "avg(3, 4, 7)", 1);
        doTest(context, parser,
               "sum(3, 4, 7) / 3", 1);

        doTest(context, parser, "3 + 3.1 + 3.12 + 3.123 + 3.1234 - 0.4664",
               1);

        doTest(context, parser, "3 + 3.1 + 3.12 + 3.123 + 3.1234 ",
               1);
        doTest(context, parser, "sum(dblarray, 2, 3)", 1);
        doTest(context, parser, "avg(dblarray, 2, 3)", 1);
        doTest(context, parser, "min(dblarray, 999)", 1);
        doTest(context, parser, "max(dblarray, -999)", 1);
        doTest(context, parser, "a.c - a.b", 1);
        doTest(context, parser,
               "string(1234567891234567891234567.11111111123456 * 2)",
               2);

        // test dates
        doTest(context, parser,
               "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"MEDIUM\")",
               2);
        doTest(context, parser,
               "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT\")",
               2);
        doTest(context, parser,
               "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"LONG\")",
               2);
        doTest(context, parser, 
               "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"LONG_TIME_TZ\")",
               2);
        doTest(context, parser,
            "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"MEDIUM_TIME\")",
            2);
        doTest(context, parser,
            "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"MEDIUM_TIME_TZ\")",
            2);
            
        doTest(context, parser,
               "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT\")",
               2);
        doTest(context, parser,
              "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT_TIME\")",
              2);
        doTest(context, parser,
            "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT_TIME_TZ\")",
            2);
        doTest(context, parser,
               "date(\"2008-04-16T03:36:34+00:00\")",
               8);

        doTest(context, parser,
               "date(\"3/4/2008\", \"MEDIUM\")",
               8);
        doTest(context, parser,
               "date(\"3/4/2008\")",
               8);
        doTest(context, parser,
               "date(\"2008-04-03\")",
               8);
        doTest(context, parser,
               "string(date(\"2008-04-03\"))",
               2);
        
        //
        // yyyy-m-d date string
        //
        
        doTest(context, parser,
               "date(\"2008-4-3\")",
               8);

        //
        // date with a format mask
        //
        doTest(context, parser,
               "date(\"3/4/2008\", \"SHORT\")",
               8);               

        doTest(context, parser,
               "string(date(\"4/5/2008\", \"SHORT\"))",
               2);               
               
        // test date number math
        doTest(context, parser, "date(\"3/4/2008\", \"SHORT\") + 3600000",
               8);
    
        doTest(context, parser, "date(\"3/4/2008\", \"SHORT\") < date(\"4/3/2008\", \"SHORT\")",
               4);    
               
        doTest(context, parser, "date(\"3/4/2008\", \"SHORT\") < date(\"4/3/2007\", \"SHORT\")",
               4);         
               
        //
        // handling NULL
        //       
        
        doTest(context, parser,
                "concat(\"abc\",null,\"def\")",
                2);
                
        doTest(context, parser,
                "concat('abc',null,'def')",
                2);
                        
        doTest(context, parser,
                "CoNcAt('abc\"',null,'\"def')",
                2);
                
        //
        // grouping vars
        // 
        
       doTest(context, parser, "$g1.abc * $g1.def", 1);
       
       // The $g1 test above ran with the prefix kept; from here on the parser removes a leading
       // dollar sign from variable names, so $g2 is parsed that way.
       parser.setRemovePrefixDollarVariableName(true);
       doTest(context, parser, "$g2.abc * $g2.def", 1);
       
       
        //
        // test round, ceiling and floor with precision
        // 
        doTest(context, parser, "round(7654321.34567, 1)", 1);      
        doTest(context, parser, "round(7654321.34567, 2)", 1);
        doTest(context, parser, "round(7654321.34567, 3)", 1);
        doTest(context, parser, "round(7654321.34567, 4)", 1);
        
        // Negative precisions round to the left of the decimal point, paired below with ceiling
        // and floor on positive and negative values.
        doTest(context, parser, "round(9876543.34567, -1)", 1);
        doTest(context, parser, "round(9876543.34567, -2)", 1); 
        doTest(context, parser, "round(9876543.34567, -3)", 1); 
        
        doTest(context, parser, "ceiling(7654321.34567, 3)", 1);
        doTest(context, parser, "floor(7654321.34567, 3)", 1);
        doTest(context, parser, "ceiling(-7654321.34567, 3)", 1);
        doTest(context, parser, "floor(-7654321.34567, 3)", 1);      
        
        doTest(context, parser, "ceiling(7654321.11111, 3)", 1);
        doTest(context, parser, "floor(7654321.11111, 3)", 1);
        doTest(context, parser, "round(7654321.11111, 3)", 1);
        
        doTest(context, parser, "ceiling(-7654321.11111, 3)", 1);
        doTest(context, parser, "floor(-7654321.11111, 3)", 1); 
        doTest(context, parser, "round(-7654321.11111, 3)", 1);
                
        // test replace
        doTest(context, parser, "replace('jack and jue', 'j', 'bl')", 2); 
        // Null search or replacement arguments exercise how replace treats null, alongside a
        // search string that does not occur.
        doTest(context, parser, "replace('jack and jue', 'j', null)", 2);
        doTest(context, parser, "replace('jack and jue', null, 'bl')", 2);
        doTest(context, parser, "replace('jack and jue', 'jj', 'bl')", 2);
        
        // test trim ltrim rtrim
        doTest(context, parser, "trim('  jack and jue  ')", 2);
        doTest(context, parser, "ltrim('  jack and jue  ')", 2);
        doTest(context, parser, "rtrim('  jack and jue  ')", 2);    
        doTest(context, parser, "trim('a')", 2);
        doTest(context, parser, "ltrim('b')", 2);
        doTest(context, parser, "rtrim('c')", 2); 
        
        //
        // test auto-compare number+string
        //        
        doTest(context, parser, "1.0 == 1.00", 4);
        doTest(context, parser, "'12' == 12", 4);
        
        //
        // test decode function
        //
         doTest(context, parser, "decode('b', 'a', 10, 'b', 20, 'c', 30, -1)", 1);
         doTest(context, parser, "decode('d', 'a', 10, 'b', 20, 'c', 30, -1)", 1);
         doTest(context, parser, "decode('f', 'a', 10, 'b', 20, 'c', 30)", 1);
         doTest(context, parser, "decode(null, 'a', 10, 'b', 20, 'c', 30)", 1);
        
         doTest(context, parser, "decode(2, {3, 2, 1}, {'A', 'B', 'C'}, 'FF')", 2);
         doTest(context, parser, "decode(5, {3, 2, 1}, {'A', 'B', 'C'}, 'FF')", 2);  
         doTest(context, parser, "decode(-1, {3, 2, 1}, {'A', 'B', 'C'})", 2);
         doTest(context, parser, "decode('B', {'A', 'B', 'C'}, -1)", 1);
         doTest(context, parser, "decode('c', {'A', 'B', 'C'}, -1)", 1);
         doTest(context, parser, "decode('f', {'A', 'B', 'C'})", 1);
         doTest(context, parser, "decode('f', {})", 1);
        
        //
        // test != as IS NOT EQUAL
        //
        
        doTest(context, parser, "1 != 2", 4);
        doTest(context, parser, "'3' != 2", 4);
        
        //
        // create ARRAY
        //         
        doTest(context, parser, "sum(1, 2, 3, {4, 5, 6}, 7)", 1);         
        doTest(context, parser, "concat(1, 2, 3, {'A', 'B', 'C', 4}, 7)", 2);         
                                                
        //
        // test if(cond, trueexp, falseexp)
        //      and(exp, exps...)
        //      or(exp, exps..)
        //      not(exp)
        //
        doTest(context, parser, "if(2 < 1, 'OK1', 'OK2')", 2);
        doTest(context, parser, "and(3> 2, 2 < 1)", 4);
        doTest(context, parser, "or(3> 2, 2 < 1)", 4);
        doTest(context, parser, "and(3> 2, not(2 < 1))", 4);
        
        // print all registered variables
        System.out.println("===== All registered glocal variables ====");
        // Lists every variable the shared parser registered during the run, including those doTest
        // filled, with the value it ended with.
        FPVariable[] vars = parser.getVariables();
        for (int i = 0; i < vars.length; i++) {
            System.out.println(vars[i].getName() + " is '" +
                               vars[i].getValue().toString() + "'.");
        }

    }
    /* @see FPContext#setConnection(Connection)
     */
    public void setConnection(Connection connection)
    {
      // Replaces any earlier connection without closing it; the caller keeps ownership of the
      // connection.
      this.mConnection = connection;
    }

    /* @see FPContext#getConnection()
    */
    public Connection getConnection()
    {
      return this.mConnection;
    }

    /*
     * @see FPContext#doPLSQL(String)
     */
    public boolean doPLSQL(String sqlText) throws XDOException
    {
      // With no connection the call logs and returns false instead of throwing.
      if (this.mConnection == null)
      {
        Logger.log(this, "doPLSQL(): no connection has been set", 5);
        return false;
      }
      CallableStatement cs = null;
      try
      {
        // sqlText goes to prepareCall exactly as given, so it must already be a complete callable
        // statement.
        cs = this.mConnection.prepareCall(sqlText);
        // Per JDBC, execute returns true only when the first result is a ResultSet, so false is
        // also returned for a successful call that yields an update count or no result.
        boolean status = cs.execute();
        return status;
      }
      catch (SQLException sqlEx)
      {
        // rethrow as XDOException
        Logger.log(sqlEx, "SQLException encounter in doPLSQL: \""+sqlText+"\"", 4);
        // Both catch blocks log the statement text and wrap the cause in XDOException, so callers
        // only have to handle XDOException.
        throw new XDOException(sqlEx);
      }
      catch (Exception ex)
      {
        // rethrow as XDOException
        Logger.log(ex, "SQLException encounter in doPLSQL: \""+sqlText+"\"", 4);
        throw new XDOException(ex);
      }
      finally
      {
        // The finally block closes the statement on success and on failure; a failure to close is
        // ignored so that it cannot replace the return value or the exception being thrown.
        if (cs != null)
        {
          try
          {
            cs.close();
          }
          catch (SQLException closeEx)
          {
          }
          cs = null;
        }
      }
    }
}
