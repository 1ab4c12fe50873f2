/*
 * The format_date formula function renders a date, or text holding a date, as a string, using an
 * optional mask and time zone name from the second and third arguments. validate checks for one to
 * three arguments, an expected result that allows string, a first argument that can return a date
 * or string, and string-returning mask and time zone arguments. evaluate casts the context to
 * DefaultContext and delegates to its formatDate overloads: the Date overload for numeric or time
 * input, the text overload otherwise. A null input or any failure gives a null string.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;

/*
  Formula Engine support function.
*/
public class FuncFormatDate  implements FPFunction
{

  public String getName()
  {
    return "format_date";
  }

  public int getAllValidReturnTypes( FPParameter[] args )
  {
    return FPData.FPDT_STRING;
  }

  public boolean validate( FPParameter[] args, 
                           int expectedReturnType, 
                           Vector errors )
  {     
    String cname = "'"+getName()+"'";
    if( args.length<1 || args.length >3 )
    {
      errors.add( cname+": has "+args.length+" arguments, expected 1, 2 or 3." );      
      return false;
    }   
    if( (expectedReturnType & FPData.FPDT_STRING) == 0 )
    {       
      errors.add( cname+": expected return type is set to "+
                  FPData.convertTypeToString(expectedReturnType)+
                  ", must be string." );
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    if( (t1&FPData.FPDT_TIME) == 0 && (t1&FPData.FPDT_STRING)==0 )
    {
      errors.add( cname+": first argument return type is "+FPData.convertTypeToString(t1)+
                  ", expected to be date or string." );
      return false;
    }

    if( args.length >= 2 )
    {
      int t2 = args[1].getAllValidReturnTypes();
      if( (t2&FPData.FPDT_STRING)==0 )
      {
        errors.add( cname+": saecond argument return type is "+FPData.convertTypeToString(t2)+
                    ", expected to be string." );
        return false;
      }
    }    
    if( args.length >= 3 )
    {
      int t3 = args[2].getAllValidReturnTypes();
      if( (t3&FPData.FPDT_STRING) == 0 )
      {
        errors.add( cname+": third argument return type is "+FPData.convertTypeToString(t3)+
                    ", expected to be string." );
        return false;
      }
    }    

    return true;
  }

  // --
  public FPData evaluate( FPContext context, FPParameter[] args )
  {    
    FPData result = FPData.NULL_STRING;
    FPData input = args[0].computeValue( context );
    // Mask and time zone stay null when their arguments are missing or evaluate to null, and are
    // passed to formatDate that way.
    String mask = null;
    String timezone = null;
    if( input.isNull() )
      return result;        

    if( args.length >= 2 )
    {
      FPData data = args[1].computeValue( context );            
      if( !data.isNull() )
        mask = data.getValueAsString();      
    }
    if( args.length >= 3 )
    {
      FPData data = args[2].computeValue( context );      
      if( !data.isNull() )
        timezone = data.getValueAsString();      
    }
    try
    {
      // The cast requires the context to be a DefaultContext; any other context raises
      // ClassCastException, which the catch below logs, leaving the null string result.
      DefaultContext dc = (DefaultContext)context;
      // The runtime type, not the declared one, chooses the overload, so a number goes through the
      // input's own Date conversion while a string stays text.
      if( (input.getType()&(FPData.FPDT_NUMERIC|FPData.FPDT_TIME))!=0 )
      {      
        Date d = input.getValueAsDate();        
        String r = dc.formatDate(d, mask, timezone);
        result = FPData.create( r );
      }
      else
      {
        String txt = input.getValueAsString();        
        String r = dc.formatDate( txt, mask, timezone );
        result = FPData.create( r );
      }    
    }
    catch(Exception ex)
    {
      // Only the exception message is logged, at level 4, and the result stays the null string.
      Logger.log( ex.getMessage(), 4 );
    }    
    return result;
  }  
}
