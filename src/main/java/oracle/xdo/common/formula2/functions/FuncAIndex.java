/*
 * Formula function that takes an array and a numeric position and returns the element at that
 * position, wrapped as formula data. validate requires exactly two arguments, the first able to
 * return an array and the second a number. evaluate computes both and returns a null string when
 * the array, the position or the element is null. Otherwise it wraps the element according to its
 * Java class, turning unlisted classes into their string form.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncAIndex implements FPFunction
{
  public String getName()
  {
    return "@TKN-INDEX";
  }
    
  //
  public int getAllValidReturnTypes( FPParameter[] args )
  {
    // Any type may come back, since the element type is only known once the array is computed.
    return FPData.FPDT_ALL;
  }
  
  public boolean validate( FPParameter[] args, int expectedReturnType, Vector errors )
  {      
    String cname = "index";
    
    if( args.length != 2 )
    {
      errors.add( cname+": has "+args.length+" arguments, expected 2." );      
      return false;
    }      
    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();

    if( (t1& FPData.FPDT_ARRAY)==0 )
    {
      errors.add( cname+": first argument return type is "+FPData.convertTypeToString(t1)+
                  ", expected to be array."  );
      return false;
    }
    if( (t2& FPData.FPDT_NUMERIC)==0 )
    {
      errors.add( cname+": second argument return type is "+FPData.convertTypeToString(t2)+
                  ", expected to be int." );
      return false;
    }
    return true;
  }

  // --
  public FPData evaluate( FPContext context, FPParameter[] args )
  {
    String cname = "index";

    FPData result = FPData.NULL_STRING;

    FPData  source = args[0].computeValue( context );    
    FPData  indexData = args[1].computeValue( context );
    if( source.isNull() || indexData.isNull() )
    {      
      return result;
    }
    // Fractional positions are truncated by intValue, so a position of 2.9 selects element 2.
    int pos = indexData.getValueAsBigDecimal().intValue();
    
    Object v = source.getValue( pos );
    if( v==null )
      return result;
    if( v instanceof Double )
      result = FPData.create((Double)v);
    else
    if( v instanceof BigDecimal )
      result = FPData.create((BigDecimal)v);
    else
    if( v instanceof String )
      result = FPData.create((String)v);
    else
    if( v instanceof Date )
    {
      result = FPData.create((Date)v);
    }
    else
      result = FPData.create(v.toString());
    
    return result;
  }
}
