/*
 * Acts as the formula remainder operator: it reads both operands as longs and returns Java's
 * remainder as a number. validate requires exactly two numeric-capable arguments and a numeric
 * expected type. A null operand and a zero divisor both give a null number rather than an error.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncMod implements FPFunction
{
    public String getName()
    {
        return "%";
    }

    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // number
        return FPData.FPDT_NUMERIC;
    }

    public FPData evaluate(   FPContext    context
                            , FPParameter   []params) 
    {
        FPData a1 = params[0].computeValue( context );
        FPData a2 = params[1].computeValue( context );

        // Both operands are computed before the null check.
        if (a1.isNull() || a2.isNull() )
        {
            return FPData.NULL_NUMERIC;
        }

        long v2 = a2.getValueAsLong();
        FPData rdata;

        // The divisor is tested first because long % 0 would throw ArithmeticException.
        if ( v2 != 0 )
        {
            // Java's % keeps the dividend's sign, so -7 % 3 gives -1 and 7 % -3 gives 1.
            BigDecimal result = new BigDecimal( a1.getValueAsLong() % v2 );
            rdata = FPData.create( result );
        }
        else
        {
            // mod by zero handle by returning null
            rdata = FPData.NULL_NUMERIC;
        }

        return rdata;
    }

    public boolean validate(  FPParameter []      params
                            , int     expectedReturnType
                            , Vector  errors 
                            ) 
                    throws XDORuntimeException
    {
        String cname = "'" + getName() + "'";

        if ( params.length != 2 )
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 2." );
            return false;
        }

        if ( ( expectedReturnType & FPData.FPDT_NUMERIC ) == 0 )
        {
            errors.add( cname + ": expected return type is " + 
                        FPData.convertTypeToString( expectedReturnType ) + 
                        ", must be a numeric." );
            return false;
        }

        int t1 = params[0].getAllValidReturnTypes();
        int t2 = params[1].getAllValidReturnTypes();

        if ( ( t1 & FPData.FPDT_NUMERIC ) == 0 )
        {
            errors.add( cname + ": first argument return type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", can't return a numeric." );
            return false;
        }

        if ( ( t2 & FPData.FPDT_NUMERIC ) == 0 )
        {
            errors.add( cname + ": second argument return type is " + 
                        FPData.convertTypeToString( t2 ) + 
                        ", can't return a numeric." );
            return false;
        }

        return true;
    }
}
