/*
 * Base class for boolean operators. validate checks the argument count: one when getName() returns
 * "!" or "not", otherwise two. It then checks that the expected return type and each operand's
 * possible types include boolean, adds a message to errors and returns false at the first failure.
 * evaluate repeats the same name test and computes operands through computeValue. It stops early
 * when the first operand already decides the result. A null operand, or one whose runtime type
 * lacks the boolean bit, gives FPData.NULL_BOOL.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public abstract class LogicalOperator implements FPFunction
{
    /**
     * Both constants are bit flags that are ANDed with type masks, so a mask that allows boolean
     * among other types still passes.
     */
    static final int RETURN_TYPE = FPData.FPDT_BOOLEAN;
    static final int VALUE_TYPE = FPData.FPDT_BOOLEAN;
    /* 'or/|' always return BOOLEAN type
     */
    
    public LogicalOperator()
    {
        super();
    }
    
    public int getAllValidReturnTypes(FPParameter[] args)
    {
        return RETURN_TYPE;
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
      if("!".equals(getName()) || "not".equals(getName()))
        argNumber = 1;
      // The count must match exactly; for example 'and' with three arguments adds "'and': has 3
      // arguments, expected 2." and fails.
      if(args.length!=argNumber)
      {
          errors.add(cname + ": has " + args.length + " arguments, expected "
            + argNumber + ".");
          return false;
      }
      if((expectedReturnType & RETURN_TYPE)== 0)
      {
         errors.add(cname + ": expected return type is " 
                    + FPData.convertTypeToString(expectedReturnType)
                    + ", must be boolean.");
          return false;
      }
      int firstType = args[0].getAllValidReturnTypes();
      if((firstType & VALUE_TYPE) == 0)
      {
        errors.add(cname + ": first argument return type is "
                      + FPData.convertTypeToString(firstType)
                      + ", can't return boolean type.");
        return false;
      }
      // The second operand is checked only for binary operators, because unary ones were limited
      // to one argument above.
      if(argNumber >= 2)
      {
        int secondType = args[1].getAllValidReturnTypes();
        if((secondType & VALUE_TYPE) == 0)
        {
          errors.add(cname + ": second argument return type is "
                      + FPData.convertTypeToString(secondType) 
                      + ", can't return boolean type.");
          return false;
        }
      }
      return true;
    }
     
    public FPData evaluate(FPContext context, FPParameter[] args)
            throws XDORuntimeException
    {
        int argNumber = 2;
        String fname = getName();
        if("!".equals(fname) || "not".equals(fname))
           argNumber = 1;
        if(argNumber==1)
        {
            FPData firstValue = args[0].computeValue(context);
            if(firstValue.isNull())
              return FPData.NULL_BOOL;
            int firstType = firstValue.getType();
            if((firstType & VALUE_TYPE)!=0)
            {
               return FPData.create(Boolean.valueOf(!firstValue.getValueAsBoolean()));
            }
        }
        else
        {
            // Only the first character of the name picks the operator. A name starting with '|' or
            // 'o' combines with ||, one starting with '&' or 'a' stops early on false, and any
            // other binary name reaches the && branch at the end.
            char op = fname.charAt(0);
            FPData firstValue = args[0].computeValue(context);
            if(firstValue.isNull())
                return FPData.NULL_BOOL;
            int firstType = firstValue.getType();
            if((firstType & VALUE_TYPE)!=0)
            {
                boolean result1 = firstValue.getValueAsBoolean();
                // The second operand is never computed when the first decides the result. So true
                // or null gives true, but null or true gives NULL_BOOL, because the first operand
                // is tested for null first.
                if((op=='|' || op=='o') && result1 == true)
                    return FPData.create(Boolean.valueOf(result1));
                if((op=='&' || op=='a') && result1 == false)
                    return FPData.create(Boolean.valueOf(result1));
                FPData secondValue = args[1].computeValue(context);
                if(secondValue.isNull())
                    return FPData.NULL_BOOL;
                int secondType = secondValue.getType();
                if((secondType & VALUE_TYPE)!=0)
                {
                    boolean result2 = secondValue.getValueAsBoolean();
                    if((op=='|')||(op=='o'))
                        return FPData.create(Boolean.valueOf(result1 || result2));
                    else
                        return FPData.create(Boolean.valueOf(result1 && result2));
                }
                else
                  Logger.log(fname
                         + ": Failed to convert '"
                         + secondValue.toString()
                         + "' to a boolean.", 5);
            }
        }
        // Reached when an operand's runtime type is not boolean, and for unary names in the same
        // case.
        return FPData.NULL_BOOL;
    }
}
