/*
 * Base class for the aggregate functions min, max, avg and sum, chosen by getName(). validate
 * needs at least one argument and a numeric expected return type. It checks every argument's
 * possible types for numeric or array and reports every bad argument, not just the first. evaluate
 * flattens array arguments element by element into one list, ignores null entries, and returns
 * FPData.NULL_NUMERIC when the list is empty or all null. Names it does not know are logged and
 * also give NULL_NUMERIC.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public abstract class MultiArgsFunction implements FPFunction
{
    public MultiArgsFunction()
    {
        super();
    }
    
    public int getAllValidReturnTypes(FPParameter[] args)
    {
        return FPData.FPDT_NUMERIC;
    }
    
    public boolean validate(FPParameter[] args,
                            int expectedReturnType,
                            Vector errors)
    {
      String cname = "'" + getName() + "'";
      if(args.length<=0)
      {
          errors.add(cname + ": has " + args.length + " arguments, expected >= 1.");
          return false;
      }
      if((expectedReturnType & FPData.FPDT_NUMERIC) == 0)
      {
          errors.add(cname + ": expected return type is set to " 
                    + FPData.convertTypeToString(expectedReturnType)
                    + ", must be numeric.");
        return false;
      }
      boolean rstatus = true;
      // The loop keeps going after a failure, so one call collects an error for each bad argument
      // before rstatus is returned.
      for(int i=0; i<args.length; i++)
      {
          int type = args[i].getAllValidReturnTypes();
          if((type & (FPData.FPDT_NUMERIC|FPData.FPDT_ARRAY))==0)
          {
              errors.add(cname + ": argument " +(i+1) + " return type is "
                         + FPData.convertTypeToString(type)
                         + ", can't return numeric type.");
             rstatus = false;
          }
      }    
      return rstatus;
    }
     
    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        int n = args.length;
        String fname = getName();
        int dataType = FPData.FPDT_NUMERIC;
        FPData[] data = null;
        Vector arrData = new Vector();
        FPData rdata = FPData.NULL_NUMERIC;
        // flatten array arguments into a single list of values
        for(int i=0; i<n; i++)
        {
            FPData value = args[i].computeValue(context);
            if(value.isArray())
            {
                // Each array element is rebuilt from getValueAsBigDecimal(j), so an array of three
                // numbers adds three separate numeric entries next to the scalar arguments.
                for(int j=0; j<value.getArrayLength(); j++)
                    arrData.addElement(FPData.create(value.getValueAsBigDecimal(j)));
            }
            else
                arrData.addElement(value);
        }
        data = (FPData[])arrData.toArray(new FPData[arrData.size()]);
        n = data.length;
        int count = 0;
        for(int i=0; i<n; i++)
        {
           dataType &= data[i].getType();
           // count holds only non-null entries, so calls where every value is null return
           // NULL_NUMERIC before any branch runs.
           if(!data[i].isNull())
              count++;
        }
        if(count==0)
          return rdata;
        if(dataType==0)
          dataType = FPData.FPDT_NUMERIC;
        if("min".equals(fname))
        {
            
            if((dataType & FPData.FPDT_NUMERIC)!=0)
            {
        
                // min starts as null so the first non-null value seeds it. The strict comparison
                // keeps the earlier of two equal values; for example, 1.0 and 1 keep 1.0.
                BigDecimal min = null;
                for(int i=0; i<n; i++)
                {
                    if(!data[i].isNull())
                    {
                        
                        BigDecimal val = data[i].getValueAsBigDecimal();
                        if(min==null || min.compareTo(val)>0)
                          min = val;
                    }
                }
                rdata = FPData.create(min);
            }
        }
        else if("max".equals(fname))
        {
            
            if((dataType & FPData.FPDT_NUMERIC)!=0)
            {
                BigDecimal max = null;
                for(int i=0; i<n; i++)
                {
                    if(!data[i].isNull())
                    {
                        BigDecimal val = data[i].getValueAsBigDecimal();
                        if(max==null || max.compareTo(val)<0)
                          max = val;                  
                    }
                }
                rdata = FPData.create(max);
            }
        }
        else if("avg".equals(fname))
        {           
             BigDecimal sum = BigDecimal.ZERO;
             // Recounted over non-null entries, which is at least one here. For example, 1, null
             // and 4 give sum 5, count 2 and the Double 2.5, while the other branches return a
             // BigDecimal.
             count = 0;
             for(int i=0; i<n; i++)
             {
                if(!data[i].isNull())
                { 
                    count++;
                    BigDecimal val = data[i].getValueAsBigDecimal();
                    sum = sum.add(val);
                }
             }
             double dval = sum.doubleValue()/count;
             // The division cannot be by zero here, so an infinite result can only come from a sum
             // beyond double range. That case leaves NULL_NUMERIC.
             if(!Double.isInfinite(dval) && !Double.isNaN(dval))
                rdata = FPData.create(Double.valueOf(dval));
        }
        else if("sum".equals(fname))
        {
            if((dataType & FPData.FPDT_NUMERIC)!=0)
            {
                // The sum uses exact BigDecimal addition with no rounding; for example, 0.1 and
                // 0.2 add to exactly 0.3.
                BigDecimal sum = new BigDecimal(0);
                for(int i=0; i<n; i++)
                {
                    if(!data[i].isNull())
                    {
                        BigDecimal val = data[i].getValueAsBigDecimal();
                        sum = sum.add(val);
                    }
                }
                rdata = FPData.create(sum);
            }
        }
        else
            Logger.log("Unsupported fuction '" + fname + "'.",
                       5);
        return rdata;
    }
}
