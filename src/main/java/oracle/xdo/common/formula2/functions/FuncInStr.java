/*
 * Returns, as a number, the zero-based position where the second string first occurs in the first,
 * or -1 when it is absent, using String.indexOf. validate requires exactly two string-capable
 * arguments and a numeric expected type. evaluate returns a null number if either argument is
 * null.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncInStr implements FPFunction
{
    public String getName()
    {
        return "instr";
    }
    
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // number
        return FPData.FPDT_NUMERIC;
    }

    public boolean validate(  FPParameter []   params
                            , int expectedReturnType
                            , Vector errors)
    {
        String cname = "'" + getName() + "'";
        
        if (params.length != 2)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 2." );
            return false;
        }
    
        if ( ( expectedReturnType & 
               FPData.FPDT_NUMERIC ) == 0 )
        {
            errors.add( cname + ": expected return type is set to " + 
                        FPData.convertTypeToString( expectedReturnType ) + 
                        ", must be a numeric." );
            return false;
        }

        int t1 = params[0].getAllValidReturnTypes();
        int t2 = params[1].getAllValidReturnTypes();
    
        if ( ( t1 & FPData.FPDT_STRING ) == 0 )
        {
            errors.add( cname + ": first argument return type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", expected to return string type." );
            return false;
        }
        
        if ( ( t2 & FPData.FPDT_STRING ) == 0 )
        {
            errors.add( cname + ": second argument return type is " + 
                        FPData.convertTypeToString( t2 ) + 
                        ", expected to return string type." );
            return false;
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        FPData rv = FPData.NULL_NUMERIC;
        // Both arguments are computed before the null check, so the second is evaluated even when
        // the first is null.
        FPData d1 = params[0].computeValue( ctx );
        FPData d2 = params[1].computeValue( ctx );
        
        if ( d1.isNull() || 
             d2.isNull() )
        {
            return rv;
        }

        String s1 = d1.getValueAsString();
        String s2 = d2.getValueAsString();
        
        // For example, "report" and "port" give 2, "x" in "report" gives -1, and an empty search
        // string gives 0.
        int pos = s1.indexOf( s2 );
        BigDecimal bd = BigDecimal.valueOf( pos);
        rv = FPData.create( bd);
        
        return rv;
    }
}
