/*
 * Formats a number as a string by handing it, with an optional mask and an optional third string
 * argument, to the evaluation context's formatNumber. validate checks the argument count and each
 * argument's type bitmask before any evaluation. evaluate computes each argument, passes null for
 * a mask or third argument that is absent or null, and turns any failure into a logged null
 * string. The class keeps no state between calls.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;

public class FuncFormatNumber implements FPFunction
{
    public String getName()
    {
        return "format_number";
    }
    
    /**
     * The return type does not depend on the arguments, so the parameter array is never read.
     */
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // string
        return FPData.FPDT_STRING;
    }

    public boolean validate(  FPParameter []         params
                            , int expectedReturnType 
                            , Vector errors)
    {
        // 1) check number of params
        // 2) check return type is string
        // 3) check first param is a numeric type
        // 4) check second param return a string 
        // 5) if exists check third param return a string 
    
        String cname = "'" + getName() + "'";

        // One to three arguments are accepted. Any other count is reported and ends validation at
        // once, so the later checks never index past the array.
        if ( params.length < 1 || 
             params.length > 3)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 1, 2 or 3." );
            return false;
        }

        // Type checks are bitmask tests. A type passes when it shares any bit with the required
        // type, so a mixed type such as string-or-number is accepted here.
        if ( ( expectedReturnType & 
               FPData.FPDT_STRING ) == 0 )
        {
            errors.add( cname + ": expected return type is set to " + 
                        FPData.convertTypeToString( expectedReturnType ) + 
                        ", must be string." );
            return false;
        }

        int t1 = params[0].getAllValidReturnTypes();

        if ( ( t1 & FPData.FPDT_NUMERIC ) == 0 )
        {
            errors.add( cname + ": first argument return type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", expected to be number." );
            return false;
        }

        if ( params.length >= 2 )
        {
            int t2 = params[1].getAllValidReturnTypes();
            if ( ( t2 & FPData.FPDT_STRING ) == 0 )
            {
                errors.add( cname + ": saecond argument return type is " + 
                            FPData.convertTypeToString( t2 ) + 
                            ", expected to be string." );
                return false;
            }
        }

        if ( params.length >= 3 )
        {
            int t3 = params[2].getAllValidReturnTypes();
            if ( ( t3 & FPData.FPDT_STRING ) == 0 )
            {
                errors.add( cname + ": third argument return type is " + 
                            FPData.convertTypeToString( t3 ) + 
                            ", expected to be string." );
                return false;
            }
        }

        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        // This is the result on every path except success: a null number, or an exception during
        // conversion or formatting.
        FPData rv = FPData.NULL_STRING;
        FPData d1;
        d1 = params[0].computeValue( ctx );
        String mask = null;
        String timezone = null;

        // A null number returns before the mask and third argument are computed.
        if ( d1.isNull() )
        {
            return rv;
        }

        if ( params.length >= 2 )
        {
            FPData d2 = params[1].computeValue( ctx );
            
            if ( !d2.isNull())
            {
                mask = d2.getValueAsString();
            }
        }
        
        if ( params.length >= 3 )
        {
            FPData d3 = params[2].computeValue( ctx );
            
            if ( !d3.isNull())
            {
                timezone = d3.getValueAsString();
            }
        }

        // The cast to DefaultContext sits inside the try. A context of another class raises
        // ClassCastException, which is caught like a formatting failure and leaves the null
        // string.
        try
        {
            BigDecimal v = d1.getValueAsBigDecimal();
            DefaultContext dc = (DefaultContext) ctx;

            String s = dc.formatNumber( v, mask, timezone);
            rv = FPData.create( s );
        }
        catch (Exception ex)
        {
            Logger.log( ex.getMessage(), 4 );
        }
        
        return rv;
    }
}
