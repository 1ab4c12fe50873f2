/*
 * The '+' formula operator adds two numeric arguments as BigDecimal values. validate demands
 * exactly two arguments, an expected result that allows numeric, and arguments that can each
 * return a number. evaluate repeats the numeric check on the computed values, logging and
 * returning a null number when it fails, and also returns a null number when either value is null.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/*
  Formula Engine support function.
*/

public class FuncAdd extends NumericOperator
{
  static final int VALID_TYPE = FPData.FPDT_NUMERIC;

  public String getName()
  {
    return "+";
  }

  @Override
  public boolean validate( FPParameter[] args, 
                           int expectedReturnType, 
                           Vector errors )
     throws XDORuntimeException
  {
    String cname = "'"+getName()+"'";   

    if( args.length != 2 )
    {      
      errors.add( cname+": has "+args.length+" arguments, expected 2." );      
      return false;
    }      
    if( (expectedReturnType & VALID_TYPE) == 0 )
    {       
      errors.add( cname+": expected return type is "+FPData.convertTypeToString(expectedReturnType)+
                  ", must be numeric." );      
      return false;
    }

    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();      
    if( (t1&VALID_TYPE)==0)
    {
      errors.add( cname+": first argument can't return numeric type." );      
      return false;
    }
    if( (t2&VALID_TYPE)==0)
    {
      errors.add( cname+": second argument can't return numeric type." );      
      return false;
    }
    return true;
  }

  //
  public FPData evaluate( FPContext context, FPParameter[] args ) throws XDORuntimeException
  {    
    FPData result = FPData.NULL_NUMERIC;

    FPData first  = args[0].computeValue( context );
    FPData second = args[1].computeValue( context );

    int t1 = first.getAllValidReturnTypes();
    int t2 = second.getAllValidReturnTypes();

    // Run-time recheck on the computed values: a non-numeric operand is logged at level 1 and
    // yields a null number rather than an exception.
    if( (t1&VALID_TYPE)==0 || (t2&VALID_TYPE)==0 )
    {
      Logger.log("'"+getName()+"': Can't add '"+first.getValueAsString()+
                 "' and '"+second.getValueAsString()+"' because they are not numeric.", 
                 1);
      return result;
    }
    if( first.isNull() || second.isNull() )
    {
      return FPData.NULL_NUMERIC;
    }
    // BigDecimal addition keeps the larger scale without rounding, e.g. 1.5 + 2.25 gives 3.75.
    BigDecimal sum = first.getValueAsBigDecimal().add( second.getValueAsBigDecimal() );
    result = FPData.create(sum);

    return result;
  }
}
