/*
 * Base class for one-value numeric functions. For abs it returns the absolute value; for any other
 * name it rounds the first argument with setScale, using an optional second argument as the number
 * of decimal places. mMaxNoOfArgument sets the upper bound that validate accepts and decides
 * whether evaluate reads a second argument. mRoundMode is the BigDecimal rounding mode used for
 * that rounding. Null first values and non-numeric runtime operands return FPData.NULL_NUMERIC,
 * and the non-numeric cases are logged.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public abstract class NumericFunction implements FPFunction
{
    /**
     * Protected so a subclass can raise it. With the value 1, validate rejects a second argument
     * and evaluate never reads one.
     */
    protected int mMaxNoOfArgument = 1;
    protected int mRoundMode = BigDecimal.ROUND_HALF_UP;

    public NumericFunction()
    {
        super();
    }
    
    /**
    * Returns the numeric return type.
    * @return NUMERIC
    */
    public int getAllValidReturnTypes(FPParameter[] args)
    {
        return FPData.FPDT_NUMERIC;
    }
    
    public boolean validate(FPParameter[] args,
                            int expectedReturnType,
                            Vector errors)
    {
      String cname = "Function " + getName();
      if(args.length<1 || args.length>mMaxNoOfArgument)
      {
          errors.add(cname + ": has " + args.length + 
            " arguments, expected 1.." + mMaxNoOfArgument);
          return false;
      }
       if((expectedReturnType & FPData.FPDT_NUMERIC) == 0)
      {
          errors.add(cname + ": expected return type is set to " 
            + FPData.convertTypeToString(expectedReturnType) 
            + ", must be numeric.");
          return false;
      }
      // Only the first argument's type is checked here; evaluate checks the second at run time.
      int t = args[0].getAllValidReturnTypes();
      if((t & FPData.FPDT_NUMERIC) ==0)
      {
        errors.add(cname + ": argument 1 return type is "
                    + FPData.convertTypeToString(t)
                    + ", can't return numeric type.");
        return false;
      }
      return true;
    }
    
    /**
     * With no v2 the scale is 0, so 2.5 rounds half-up to 3. A scale of 2 turns 3.14159 into 3.14.
     * A scale of -2 shifts 1234.5 to 12.345, rounds it to 12, and shifts back to 1200.
     */
    private BigDecimal setScale(FPData v1, FPData v2)
    {
        int scale = 0;
        if(v2!=null)
        {
            scale = (int)v2.getValueAsLong();
          // a negative scale rounds to the left of the decimal point
          if(scale<0)
          {
             BigDecimal val = v1.getValueAsBigDecimal();
             scale = -scale;
             val = val.movePointLeft(scale);
             val = val.setScale(0, mRoundMode);
             val = val.movePointRight(scale);
             return val;
          }
        }
        return v1.getValueAsBigDecimal().setScale(scale, mRoundMode);
    }
    
	/**
    * Evaluates this expression and returns odata
    * @return the odata object
    */	
    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        String fname = getName();
        FPData rdata = FPData.NULL_NUMERIC;
        FPData v1 = args[0].computeValue(context);
        FPData v2 = null;
        // The second argument is checked before the first is tested for null, so a non-numeric
        // second argument gives NULL_NUMERIC even when the first is valid.
        if(mMaxNoOfArgument>1 && args.length>1)
        {
            v2 = args[1].computeValue(context);
            int t2 = v2.getType();
            if((t2 & FPData.FPDT_NUMERIC) == 0)
            {
                 Logger.log("Function " + fname + "'s second parameter is of type "
                 + FPData.convertTypeToString(t2) + ", expected a numeric type.",
                 1);
                 return rdata;
            }
        }
        if(v1.isNull()) 
          return rdata;
        int t1 = v1.getType();
        if((t1 & FPData.FPDT_NUMERIC)!=0)
        {
            BigDecimal result = null;
            if("abs".equals(fname))
            {
                result = v1.getValueAsBigDecimal().abs();
                rdata = FPData.create(result);
            }
            else
            {
               result = setScale(v1, v2);
               rdata = FPData.create(result);
            }
        }
        else
        {
           Logger.log("Function " + fname + "'s first parameter is of type "
                + FPData.convertTypeToString(t1) + ", expected a numeric type.",
                1);
        }
        return rdata;
    }
    
}
