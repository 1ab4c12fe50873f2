/*
 * The concat formula function joins the string form of any number of arguments, none included,
 * into one string. validate only needs an expected result that allows string and arguments that
 * can each return a string. evaluate computes the arguments left to right.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/*
  Formula Engine support function.
*/

public class FuncConcat  implements FPFunction
{
  // can take any number of params, even no parameter
  public String getName()
  {
    return "concat";
  }
    
  public int getAllValidReturnTypes( FPParameter[] args )
  {
    return FPData.FPDT_STRING;
  }
  
  public boolean validate( FPParameter[] args,
                           int expectedReturnType, 
                           Vector errors )
  {      
    if( (expectedReturnType & FPData.FPDT_STRING) == 0 )
    {       
      errors.add( getName()+": expected return type is set to "+
                  FPData.convertTypeToString(expectedReturnType)+
                  ", must be String." );      
      return false;
    }

    for( int i=0; i<args.length; i++ )
    {
      int t = args[i].getAllValidReturnTypes();
      if( (t & FPData.FPDT_STRING ) == 0 )
      {
        errors.add( getName()+": argument "+i+" return type is "+FPData.convertTypeToString(t)+
                    ", must be String." );      
        return false;
      }
    }
    return true;
  }

  // --
  public FPData evaluate( FPContext context, FPParameter[] args )
  {    
    FPData result = FPData.NULL_STRING;

    StringBuffer buffer = new StringBuffer();
    for( int i=0; i<args.length; i++ )
    {
      FPData value = args[i].computeValue( context );      
      // Null arguments contribute nothing, so concat('a', null, 'b') gives 'ab', and no arguments
      // at all give an empty string rather than a null string.
      if( !value.isNull() )
        buffer.append( value.getValueAsString() );
    }    
    result = FPData.create( buffer.toString() );

    return result;
  }
}
