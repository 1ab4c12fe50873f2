/*
 * Returns the element count of an array argument as a number. validate accepts exactly one
 * argument whose type mask includes the array bit and does not check the expected return type.
 * evaluate returns a null number when the argument is null.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncLength implements FPFunction
{
    public String getName()
    {
        return "length";
    }
    
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // number
        return FPData.FPDT_NUMERIC;
    }

    public boolean validate(  FPParameter []   params
                            , int expectedReturnType // ignored
                            , Vector errors)
    {
        String cname = "'" + getName() + "'";

        if (params.length != 1)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 1." );
            return false;
        }
    
        int t1 = params[0].getAllValidReturnTypes();
    
        // 0x10 = array
        if ((t1 & FPData.FPDT_ARRAY) == 0 )
        {
            errors.add( cname + ": first argument return type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", expected to be an array." );
            return false;
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        FPData rv = FPData.NULL_NUMERIC;
        FPData d1 = params[0].computeValue( ctx );
        
        if ( d1.isNull() )
        {
            return rv;
        }

        // The count comes from FPData.getArrayLength as a long and becomes a BigDecimal with no
        // loss of range.
        long arrLng = d1.getArrayLength();
        BigDecimal bd = BigDecimal.valueOf( arrLng);
        rv = FPData.create( bd);
        
        return rv;
    }
}
