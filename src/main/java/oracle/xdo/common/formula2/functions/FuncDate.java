/*
 * The date formula function converts its first argument to a date, with an optional parse pattern
 * and locale name as second and third arguments. validate checks for one to three arguments and an
 * expected result that allows a date. evaluate returns a null date when the input is null or
 * cannot be parsed. Without a pattern the input's own date conversion is used with the chosen
 * locale. With a pattern, LONG, FULL, MEDIUM and SHORT in any letter case select the locale's
 * standard date styles, and any other text becomes a SimpleDateFormat pattern.
 */
package oracle.xdo.common.formula2.functions;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;

/*
  Formula Engine support function.
*/
public class FuncDate implements FPFunction
{
  public String getName()
  {
    return "date";
  }

  //
  public int getAllValidReturnTypes( FPParameter[] args )
  {
    return FPData.FPDT_TIME;
  }
  
  public boolean validate( FPParameter[] args, int expectedReturnType, Vector errors )
  {      
    String cname = getName();
    
    if( args.length<1 || args.length >3 )
    {
      errors.add( cname+": has "+args.length+" arguments, expected 1..3." );      
      return false;
    }   
    if( (expectedReturnType & FPData.FPDT_TIME) == 0 )
    {       
      errors.add( cname+": expected return type is "+FPData.convertTypeToString(expectedReturnType)+
                  ", must be Date." );      
      return false;
    }
    return true;
  }

  // --
  public FPData evaluate( FPContext context, FPParameter[] args )
  {    
    FPData result = FPData.NULL_TIME;

    FPData     data = args[0].computeValue( context );
    if( data.isNull() )
      return result;
    String   format = null;
    Locale    local = null;
    if( args.length > 1 )
    {      
      FPData d1 = args[1].computeValue( context );      
      if( !d1.isNull() )
        format = d1.getValueAsString();      
    }
    if( args.length > 2 )
    {      
      FPData d1 = args[2].computeValue( context );      
      if( !d1.isNull() )
        local = LocaleUtil.getLocale( d1.getValueAsString() );      
    }

    // When no locale argument was given, it was null, or its lookup returned null, the locale of
    // the evaluation context is used.
    if( local == null )
      local = context.getLocale();
    if( format == null )
    {
      Date dt = data.getValueAsDate( local );
      if( dt!=null )
        result = FPData.create( dt );
    }
    else
    {
      String txt = data.getValueAsString();
      String fmt1 = format.toUpperCase();
      
      DateFormat df = null; Date dt=null;
      if( "LONG".equals(fmt1) )
        df = DateFormat.getDateInstance( DateFormat.LONG, local );
      else
      if( "FULL".equals(fmt1) )
        df = DateFormat.getDateInstance( DateFormat.FULL, local );
      else
      if( "MEDIUM".equals(fmt1) )
        df = DateFormat.getDateInstance( DateFormat.MEDIUM, local );
      else
      if( "SHORT".equals(fmt1) )
        df = DateFormat.getDateInstance( DateFormat.SHORT, local );                
      else 
        df = new SimpleDateFormat( format, local );
      
      ParsePosition ppp = new ParsePosition(0);
      try
      {
        dt = df.parse( txt, ppp );
        // A failed parse leaves the ParsePosition index at 0, so the lenient retry starts again
        // from the beginning of the text; text after the matched part is ignored, e.g. '2020-01-05
        // extra' with pattern yyyy-MM-dd still parses.
        if( dt == null || ppp.getIndex()==0 )
        {
          // if it does not match, then, we allow it to parse non-strict
          df.setLenient( true );
          dt = df.parse( txt, ppp );
        }
        if( dt == null )
          Logger.log( "PFData: Failed to parse '"+txt+"' to a date.", 4 );
        else
          result = FPData.create( dt );
      }
      catch(Exception ex)
      {
        // A parse exception is logged at level 4 and the null date is returned.
        Logger.log( "PFData: Failed to parse '"+txt+"' to a date.", 4 );
      }
    }      
    return result;
  }
}
