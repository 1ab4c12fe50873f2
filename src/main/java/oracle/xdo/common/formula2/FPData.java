/*
 * Holds one formula value, or an array of values, together with a bit mask of FPDT_ type flags,
 * and converts that value on demand to a string, boolean, long, date, double, BigDecimal or
 * Number. The constructor is private, so instances come only from the static create,
 * createFromString and createFromObject factories. A scalar goes into mValue and an array into
 * mValues, so at most one of the two is ever set. Each typed getter reads through getValue or
 * getValue(index), then hands the raw object to a private static converter that returns a default
 * and logs when conversion fails.
 */
package oracle.xdo.common.formula2;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oracle.xdo.common.formula2.impl.Utils;
import oracle.xdo.common.formula2.impl.Variable;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.DateFormatUtil;

public final class FPData
{
  /**
   * Each flag is a distinct power of two so flags can be or'ed into masks; FPDT_ALL is 15, the
   * four scalar flags, and leaves out FPDT_ARRAY.
   */
  public static final int FPDT_NUMERIC = 1;
  public static final int FPDT_STRING = 2;
  public static final int FPDT_BOOLEAN = 4;
  public static final int FPDT_TIME = 8;
  public static final int FPDT_ARRAY = 16;
  public static final int FPDT_ALL = FPDT_NUMERIC|FPDT_STRING|FPDT_BOOLEAN|FPDT_TIME;
  public static final int FPDT_DONTCARE = 0;
  public static final int FPDT_UNKNOWN = 32;
  public static final int FPDT_VOID = 64;


  /**
   * ALL_TYPES and ALL_TYPES_S are parallel arrays, so the label at index i names the flag at index
   * i; reordering one without the other mislabels convertTypeToString output.
   */
  private static final int[] ALL_TYPES = new int[] { FPDT_NUMERIC, FPDT_STRING, FPDT_BOOLEAN, FPDT_TIME, FPDT_ARRAY, FPDT_DONTCARE,
                                                     FPDT_UNKNOWN, FPDT_VOID };
  private static final String[] ALL_TYPES_S = new String[] { "NUM", "STR", "BOOL", "DATE", "ARR", "DONT", "UNKN", "VOID" };

  /**
   * The caller fixes the type mask; a null value yields an instance with neither field set, so
   * getValue returns null and isNull is true.
   */
  private static FPData create1( Object value, int type )
  {
    FPData data = null;
    if (value == null) {
      data = new FPData(type);
    } else {
      data = new FPData(type);
      if (value.getClass().isArray()) {
        data.mValues = (Object[]) value;
      } else {
        data.mValue = value;
      }
    }
    return data;
  }

  public static FPData create( Number val )
  {
    return create1(val, FPDT_NUMERIC);
  }

  public static FPData create( String val )
  {
    return create1(val, FPDT_STRING);
  }

  public static FPData create( Date val )
  {
    return create1(val, FPDT_TIME);
  }

  public static FPData create( Boolean val )
  {
    return create1(val, FPDT_BOOLEAN);
  }

  public static FPData create( Object[] val )
  {
    return create1(val, FPDT_ARRAY);
  }

  /**
   * NULL carries the full FPDT_ALL mask, so canReturnType accepts any scalar type for it, while
   * each NULL_ variant carries a single flag.
   */
  public static final FPData NULL = create1(null, FPDT_ALL);
  public static final FPData NULL_NUMERIC = create1(null, FPDT_NUMERIC);
  public static final FPData NULL_STRING = create1(null, FPDT_STRING);
  public static final FPData NULL_BOOL = create1(null, FPDT_BOOLEAN);
  public static final FPData NULL_TIME = create1(null, FPDT_TIME);
  public static final FPData NULL_ARRAY = create1(null, FPDT_ARRAY);

  /**
   * Tries to make out of the given expression-string something meaningful.
   * We check for NULL, TRUE, FALSE, numbers (as BigDecimal) or else String.
   */
  public static FPData createFromString( String s )
  {
    FPData result = null;
    // Null and empty input both map to the shared NULL, not to an empty string value.
    if (s == null || s.length() <= 0)
      return NULL;
    // Keyword matching ignores case, so "True", "tRuE" and "TRUE" all become Boolean.TRUE.
    String upS = s.toUpperCase();
    if ("NULL".equals(upS)) {
      result = NULL;
    } else if ("TRUE".equals(upS)) {
      result = create1(Boolean.TRUE, FPDT_BOOLEAN);
    } else if ("FALSE".equals(upS)) {
      result = create1(Boolean.FALSE, FPDT_BOOLEAN);
    } else {
      // Text BigDecimal accepts becomes numeric with its scale kept, so "12.50" stays 12.50 and
      // "1e3" is accepted; "abc" or " 12" with a space throws, leaves result null and falls
      // through to a string value.
      try {
        BigDecimal decimal = new BigDecimal( s );
        result = create1(decimal, FPDT_NUMERIC);
      } catch( Exception ex ) {
        result = null;
      }
    }
    if (result == null) {
      result = create1(s, FPDT_STRING);
    }
    return result;
  }

  public static FPData createFromObject( Object value )
  {
    FPData data = null;
    if (value == null) {
      data = NULL;
    } else {
      // Unlike create1, the type mask here is taken from Variable.computeType for the given
      // object.
      final int valType = Variable.computeType(value);
      data = new FPData(valType);
      if (value.getClass().isArray()) {
        data.mValues = (Object[]) value;
      } else {
        data.mValue = value;
      }
    }
    return data;
  }

  private int mType;
  private Object mValue;
  private Object[] mValues;


  private FPData( int type )
  {
    mType = type;
  }

  /**
   * An infinite or NaN Double also counts as null; for arrays only the first element is checked,
   * and an empty array counts as null.
   */
  public boolean isNull()
  {
    Object v = getValue();
    if (v != null && v instanceof Double) {
      Double dv = (Double) v;
      return dv.isInfinite() || dv.isNaN();
    }
    return (v == null);
  }

  public boolean isArray()
  {
    // The ARRAY flag alone is enough, so NULL_ARRAY reports true although it holds no values.
    return (mValues != null) || (mType & FPDT_ARRAY) != 0;
  }

  public int getType()
  {
    return mType;
  }

  /**
   * Returns the actual type(s) of the result data.
   * If result is of type FPDT_VOID then FPDT_STRING is returned (because as
   * void nobody cares).
   */
  public int getAllValidReturnTypes()
  {
    // The order of checks decides overlapping masks: a mask of NUMERIC|BOOLEAN returns
    // NUMERIC|STRING (3) because the numeric test comes first, and NULL (15) returns the same.
    if (mType == FPDT_DONTCARE)
      return FPDT_STRING;
    if (isArray())
      return mType;
    if ((mType & FPDT_NUMERIC) != 0)
      return FPDT_NUMERIC | FPDT_STRING;
    if ((mType & FPDT_BOOLEAN) != 0)
      return FPDT_BOOLEAN | FPDT_NUMERIC | FPDT_STRING;
    if ((mType & FPDT_TIME) != 0)
      return FPDT_TIME | FPDT_NUMERIC | FPDT_STRING;
    return FPDT_STRING;
  }

  /**
   * Returns true if any of the types in the given rtype-mask are fullfilled by this object.
   * @param rtype Could be any of the FPDT_.. types and/or'ed.
   */
  public boolean canReturnType( int rtype )
  {
    // DONTCARE is logged as a misuse but still answered with true.
    if (rtype == FPDT_DONTCARE) {
      Logger.log("FPData.canReturnType(): Argument must not be DONTCARE.", 5);
      return true;
    }

    if ((rtype & FPDT_ARRAY) != 0 && isArray())
      return true;

    if ((rtype & mType) != 0)
      return true;

    // Any value can be rendered as text, so a request containing the STRING bit always succeeds.
    if ((rtype & FPDT_STRING) != 0)
      return true;

    if (((rtype & FPDT_NUMERIC) != 0) && ((mType & FPDT_NUMERIC) != 0))
      return true;

    return false;
  }

  public String getTypeAsString()
  {
    return convertTypeToString( mType );
  }

  /**
   * The equality test lets FPDT_DONTCARE (0) match only when type is exactly 0, since a bitwise
   * and with 0 is always 0. For example 9 gives "NUM,DATE" and 0 gives "DONT".
   */
  public static String convertTypeToString( int type )
  {
    StringBuffer sb = new StringBuffer(16);
    for( int i = 0; i < ALL_TYPES.length; ++i ) {
      int t = ALL_TYPES[i];
      if ((type & t) != 0 || t == type) {
        if (sb.length() > 0)
          sb.append(',');
        sb.append( ALL_TYPES_S[i] );
      }
    }
    return sb.toString();
  }

  /**
   * The scalar wins; otherwise the first array element is returned, or null for an empty array or
   * an empty instance.
   */
  public Object getValue()
  {
    if (mValue != null)
      return mValue;
    if (mValues != null && mValues.length > 0)
      return mValues[0];
    return null;
  }

  /**
   * Returns the stored array itself, or null for scalars and empty instances.
   */
  public Object getValues()
  {
    return mValues;
  }

  /**
   * Out-of-range indexes log at level 5 and return null; a scalar accepts only index 0, and an
   * empty instance returns null for any index without logging.
   */
  public Object getValue( int index )
  {
    if (mValues != null) {
      if (index < 0 || index >= mValues.length) {
        Logger.log("FPData.getVlaue("+index+") is out of range, expected 0.."+mValues.length, 5);
        return null;
      }
      return mValues[index];
    }
    if (mValue != null) {
      if (index != 0) {
        Logger.log("FPData.getVlaue("+index+") is out of range, expected 0..1", 5);
        return null;
      }
      return mValue;
    }
    return null;
  }

  /**
   * The element is wrapped again through createFromObject, so its type is recomputed and a null
   * element becomes the shared NULL.
   */
  public FPData getValueAsFPData( int idx )
  {
    Object val = getValue(idx);
    return createFromObject( val );
  }

  /**
   * Scalars and empty instances report 1, so looping getValue(i) over that length on an empty
   * instance yields a single null.
   */
  public int getArrayLength()
  {
    if (mValues == null) {
      return 1;
    }
    return mValues.length;
  }

  /**
   * A missing value gives the literal "null", not an empty string.
   */
  public String getValueAsString()
  {
    return toString( getValue() );
  }

  public String getValueAsString( int idx )
  {
    return toString( getValue(idx) );
  }

  /**
   * With no locale, a string that is not ISO falls back to the default locale's medium date
   * format.
   */
  public Date getValueAsDate()
  {
    return toDate( getValue(), null );
  }

  public Date getValueAsDate( int idx )
  {
    return toDate( getValue(idx), null );
  }

  public Date getValueAsDate( Locale loc )
  {
    return toDate( getValue(), loc );
  }

  public Date getValueAsDate( int idx, Locale loc )
  {
    return toDate( getValue(idx), loc );
  }

  public long getValueAsLong( int idx )
  {
    return toLong( getValue(idx) );
  }

  public long getValueAsLong()
  {
    return toLong( getValue() );
  }

  public BigDecimal getValueAsBigDecimal( int idx )
  {
    return toBigDecimal( getValue(idx) );
  }

  public BigDecimal getValueAsBigDecimal()
  {
    return toBigDecimal( getValue() );
  }

  /**
   * A missing value gives NaN here, whereas getValueAsLong gives 0.
   */
  private double getValueAsDouble( int idx )
  {
    return toDouble( getValue(idx) );
  }

  private double getValueAsDouble()
  {
    return toDouble( getValue() );
  }

  private Number getValueAsNumber( int idx )
  {
    return toNumber( getValue(idx) );
  }

  private Number getValueAsNumber()
  {
    return toNumber( getValue() );
  }

  public boolean getValueAsBoolean( int idx )
  {
    return toBoolean( getValue(idx) );
  }

  public boolean getValueAsBoolean()
  {
    return toBoolean( getValue() );
  }

  /**
   * Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false without a log;
   * numbers go through longValue first, so 0.5 truncates to 0 and yields false.
   */
  private static boolean toBoolean( Object val )
  {
    boolean rv = false;

    if (val == null) return rv;

    if (val instanceof String)
    {
      try {
        rv = Boolean.valueOf((String)val);
      } catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a boolean.", 4);
      }
    }
    else if (val instanceof Number)
    {
      rv = (((Number)val).longValue() != 0L);
    }
    else if (val instanceof Boolean)
    {
      rv = (Boolean)val;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a boolean.", 4);
    }
    return rv;
  }

  private static String toString( Object val )
  {
    String rv = "";

    // Dates are written as XSD strings through DateFormatUtil; everything else uses
    // String.valueOf.
    if (val == null) return "null";
    if (val instanceof Date) {
      rv = DateFormatUtil.dateToXSDString((Date)val);
    } else
      rv = String.valueOf(val);
    return rv;
  }

  /**
   * Long.valueOf rejects decimals, so "12.5" logs and yields 0; numbers truncate (12.9 gives 12),
   * dates give epoch milliseconds and booleans give 1 or 0.
   */
  private static long toLong( Object val )
  {
    long rv = 0L;

    if (val == null) return rv;

    if (val instanceof String)
    {
      try {
        Long v = Long.valueOf((String)val);
        rv = v;
      } catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a long.", 4);
      }
    }
    else if (val instanceof Number)
    {
      rv = ((Number)val).longValue();
    }
    else if (val instanceof Date)
    {
      Date cal = (Date)val;
      rv = cal.getTime();
    }
    else if (val instanceof Boolean)
    {
      rv = (Boolean)val == true ? 1L : 0L;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a long.", 4);
    }
    return rv;
  }

  private static Date toDate( Object val, Locale locale )
  {
    Date rv = null;

    if (val == null) return rv;

    if (val instanceof String)
    {
      String sval = (String)val;
      // first try ISO
      try {
        // Any exception from the ISO parse is swallowed so the locale format below can be tried.
        Calendar cal = DateFormatUtil.xsdStringToCalendar(sval);
        rv = cal.getTime();
      } catch (Exception ex) {
      }

      // if that doesn't work, fall back to the medium date format of the given (or default) locale
      if (rv == null) {
        try {
          DateFormat df;
          if (locale != null)
            df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
          else
            df = DateFormat.getDateInstance(DateFormat.MEDIUM);
          // Parsing with a ParsePosition returns null on failure instead of throwing; an index
          // still at 0 means nothing was consumed, which triggers the lenient retry from the same
          // position.
          ParsePosition pp = new ParsePosition(0);
          rv = df.parse(sval, pp);
          if ((rv == null) || pp.getIndex() == 0) {
            // retry with lenient parsing
            df.setLenient(true);
            rv = df.parse(sval, pp);
          }
          if (rv == null)
            Logger.log("PFData: Failed to parse '"+sval+"' to a date.", 4);
        } catch (Exception ex) {
          Logger.log("PFData: Failed to parse '"+sval+"' to a date.", 4);
        }
      }
    }
    else if (val instanceof Number)
    {
      // Numbers are read as epoch milliseconds, with any fraction dropped.
      rv = new Date(((Number)val).longValue());
    }
    else if (val instanceof Date)
    {
      rv = (Date)val;
    }
    else if (val instanceof Boolean)
    {
      // Booleans have no date form and yield null without logging.
      rv = null;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a date.", 4);
    }
    return rv;
  }

  private static double toDouble( Object val )
  {
    // The NaN default keeps failed conversions consistent with isNull, which treats NaN as null;
    // string parse failures log at level 1, not 4 as elsewhere.
    double rv = Double.NaN;

    if (val == null) return rv;

    if (val instanceof String)
    {
      try {
        Double v = Double.valueOf((String)val);
        rv = v;
      } catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a double.", 1);
      }
    }
    else if (val instanceof Number)
    {
      rv = ((Number)val).doubleValue();
    }
    else if (val instanceof Date)
    {
      Date cal = (Date)val;
      rv = cal.getTime();
    }
    else if (val instanceof Boolean)
    {
      rv = (Boolean)val == true ? 1D : 0D;
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a double.", 4);
    }
    return rv;
  }

  private static BigDecimal toBigDecimal( Object val )
  {
    BigDecimal rv = BigDecimal.ZERO;

    if (val == null) return rv;

    if (val instanceof BigDecimal)
    {
      rv = (BigDecimal)val;
    }
    else if (val instanceof Number)
    {
      // Non-BigDecimal numbers pass through their double text, so Integer 7 becomes "7.0", a
      // BigDecimal with scale 1, and long values above 2^53 lose precision.
      String s = String.valueOf(((Number)val).doubleValue());
      rv = new BigDecimal(s);
    }
    else if (val instanceof String)
    {
      try {
        rv = new BigDecimal((String)val);
      } catch (Exception ex) {
        // An unparseable string leaves the default BigDecimal.ZERO in place.
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a BigDecimal.", 4);
      }
    }
    else if (val instanceof Date)
    {
      Date cal = (Date)val;
      rv = new BigDecimal(cal.getTime());
    }
    else if (val instanceof Boolean)
    {
      rv = new BigDecimal((Boolean)val == true ? 1 : 0);
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a double.", 4);
    }
    return rv;
  }

  private static Number toNumber( Object val )
  {
    // Unlike toBigDecimal, a failed conversion returns null rather than zero, and Number instances
    // are returned unchanged.
    Number rv = null;

    if (val == null) return rv;

    if (val instanceof Number)
    {
      rv = (Number)val;
    }
    else if (val instanceof String)
    {
      try {
        rv = Utils.toBigDecimal((String)val);
      } catch (Exception ex) {
        Logger.log("PFData: Failed to parse '"+val.toString()+"' to a BigDecimal.", 4);
      }
    }
    else if (val instanceof Date)
    {
      Date cal = (Date)val;
      rv = new BigDecimal(cal.getTime());
    }
    else if (val instanceof Boolean)
    {
      rv = new BigDecimal((Boolean)val == true ? 1D : 0D);
    }
    else
    {
      Logger.log("PFData: Unknown type for '"+val.toString()+"' when parsing to a Number.", 4);
    }
    return rv;
  }

  @Override
  public String toString()
  {
    // Arrays print as bracketed, comma-separated elements such as "[1, a, null]"; dates use their
    // own toString here, not the XSD form that getValueAsString produces.
    if (mValue != null) {
      return mValue.toString();
    }
    if (mValues != null) {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      for( int i = 0; i < mValues.length; ++i ) {
        if (i > 0)
          sb.append(", ");
        sb.append(mValues[i]);
      }
      sb.append(']');
      return sb.toString();
    }
    return "null";
  }
}
