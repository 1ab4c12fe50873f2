/*
 * The doplsql formula function hands its single argument, as text, to the evaluation context's
 * doPLSQL and returns the boolean that call produces. validate requires exactly one argument and
 * an expected result that allows boolean. A null argument yields a null boolean without calling
 * the context.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/*
  Formula Engine support function.
*/

public class FuncDoPLSQL implements FPFunction
{
  public String getName()
  {
    return "doplsql";
  }

 //
  public int getAllValidReturnTypes( FPParameter[] args )
  {
    return FPData.FPDT_BOOLEAN;
  }
  
  public boolean validate( FPParameter[] args,
                           int expectedReturnType,
                           Vector errors )
     throws XDORuntimeException
  {      
    String cname = getName();
    
    if( args.length != 1 )
    {
      errors.add( cname+": has "+args.length+" arguments, expected 1." );      
      return false;
    }      
    if( (expectedReturnType & FPData.FPDT_BOOLEAN) == 0 )
    {       
      errors.add( cname+": expected return type is "+FPData.convertTypeToString(expectedReturnType)+
                  ", must be boolean." );      
      return false;
    }

    return true;
  }

  public FPData evaluate( FPContext context,
                          FPParameter[] args ) throws XDORuntimeException
  {
    FPData data  = args[0].computeValue( context );
    if( data.isNull() )
      return FPData.NULL_BOOL;
    
    String plsql = data.getValueAsString();
    boolean rc=false;
    try
    {    
      rc = context.doPLSQL( plsql );
    }
    catch(XDOException xe)
    {
      // A failure from the context is logged at level 5 together with the statement text, then
      // rethrown unchecked so it propagates out of evaluate instead of becoming a false result.
      Logger.log( "SQLException in '"+getName()+"', sql='"+plsql+"'.",  5 );
      throw new XDORuntimeException( xe );
    }
    data = FPData.create( Boolean.valueOf(rc) );
    return data;
  }
}
