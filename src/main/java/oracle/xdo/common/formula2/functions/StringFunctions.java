package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * The base interface for all STRING function implementation classes.
 * Each of the function class for this category represent a string 
 * function, supposed to have just 1 parameter.
 */
public abstract class StringFunctions implements FPFunction
{
    public StringFunctions()
    {
        super();
    }
    
    public abstract String getName();

  /**
   * Returns a combination of DATETIME|STRING|NUMERIC:
   * @return STRING
   */
    public int getAllValidReturnTypes(FPParameter[] args)
    {
        // Bit 2 is the string type. It is returned whatever the arguments are.
        return FPData.FPDT_STRING;
    }
    
    public boolean validate(FPParameter[] args,
                            int expectedReturnType,
                            Vector errors)
    {
      String cname = getName();
      if(args.length!=1)
      {
          errors.add(cname + ": has " + args.length + " arguments, expected 1.");
          return false;
      }
       // Only the argument count and the expected return type are checked. The argument's own type
       // is not, so any argument type passes validation.
       if((expectedReturnType & FPData.FPDT_STRING) == 0)
      {
          errors.add(cname + ": expected return type is " 
            + FPData.convertTypeToString(expectedReturnType) 
            + ", must be string.");
          return false;
      }
      return true;
    }
    
    public abstract FPData evaluate(FPContext context, FPParameter[] args);
    
}
