/*
 * Base class for binary numeric operators that provides only return typing and validation.
 * validate needs exactly two arguments, an expected return type that includes the numeric flag,
 * and operand type masks that each include numeric. It adds one message to errors and returns
 * false at the first failed check, in that order.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public abstract class NumericOperator implements FPFunction
{
    static final int VALID_TYPE = FPData.FPDT_NUMERIC;
    
    public NumericOperator()
    {
        super();
    }
    
    public int getAllValidReturnTypes(FPParameter[] args)
    {
        return VALID_TYPE;
    }
    
    /* whether this function supports numbers of args.
       Normaly 2. 
     */
    public boolean validate(FPParameter[] args,
                            int expectedReturnType,
                            Vector errors) throws XDORuntimeException
    {
      String cname = "'" + getName() + "'";
      int argNumber = 2;
      if(args.length!=argNumber)
      {
          errors.add(cname + ": has " + args.length + " arguments, expected "
            + argNumber + ".");
          return false;
      }
      // The test is a bitwise AND, so an expected mask that combines numeric with other types is
      // accepted.
      if((expectedReturnType & VALID_TYPE)== 0)
      {
         errors.add(cname + ": expected return type is " 
                    + FPData.convertTypeToString(expectedReturnType)
                    + ", must be numeric.");
          return false;
      }
      // Both masks are read before either is tested, but when the first operand fails, only that
      // error is reported.
      int firstType = args[0].getAllValidReturnTypes();
      int secondType = args[1].getAllValidReturnTypes();
      if((firstType & VALID_TYPE) ==0)
      {
        errors.add(cname + ": first argument return type is "
                      + FPData.convertTypeToString(firstType)
                      + ",  can't return numeric type.");
        return false;
      }
      if((secondType & VALID_TYPE) == 0)
      {
          errors.add(cname + ": second argument return type is "
                      + FPData.convertTypeToString(secondType) 
                      + ", can't return numeric type.");
        return false;
      }
      return true;
    }
}
