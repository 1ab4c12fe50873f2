/*
 * Extracts part of a string with String.substring, using zero-based positions. validate wants two
 * or three arguments: a string, a numeric start and an optional numeric end. evaluate reads the
 * positions as ints and turns any out-of-range failure into a logged null string.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public class FuncSubString implements FPFunction
{
    public String getName()
    {
        return "substring";
    }
    
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // string
        return FPData.FPDT_STRING;
    }

    public boolean validate(  FPParameter []   params
                            , int expectedType 
                            , Vector errors)
    {
        String cname = "'" + getName() + "'";
        
        if (params.length != 2 &&
            params.length != 3 )
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 2 or 3." );
            return false;
        }
        
        if ( ( expectedType & 
               FPData.FPDT_STRING ) == 0 )
        {
            errors.add( cname + ": expected return type is set to " + 
                        FPData.convertTypeToString( expectedType ) + 
                        ", must be string." );
            return false;
        }
    
        int t1 = params[0].getAllValidReturnTypes();
        int t2 = params[1].getAllValidReturnTypes();
    
        if ((t1 & FPData.FPDT_STRING) == 0 )
        {
            errors.add( cname + ": first argument return type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", expected to be string." );
            return false;
        }
    
        if ((t2 & FPData.FPDT_NUMERIC) == 0 )
        {
            errors.add( cname + ": second argument return type is " + 
                        FPData.convertTypeToString( t2 ) + 
                        ", expected to be int." );
            return false;
        }
    
        if (params.length == 3)
        {
            int t3 = params[2].getAllValidReturnTypes();
            if ((t3 & FPData.FPDT_NUMERIC) == 0 )
            {
                errors.add( cname + ": third argument return type is " + 
                            FPData.convertTypeToString( t3 ) + 
                            ", expected to be int." );
                return false;
            }
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        FPData rv = FPData.NULL_STRING;
        FPData d1 = params[0].computeValue( ctx );
        FPData d2 = params[1].computeValue( ctx );
        
        // The value -1 marks that no end was given. A null third argument or any negative value
        // also falls to substring(pos), which runs to the end of the string.
        int lng   = -1;
        if (params.length == 3)
        {
            // The third argument is computed before the first two are checked for null.
            FPData d3 = params[2].computeValue( ctx );
            if ( !d3.isNull() )
            {
                // BigDecimal.intValue drops any fraction, so 2.9 becomes 2.
                lng = d3.getValueAsBigDecimal().intValue();
            }
        }        
        
        if ( d1.isNull() || 
             d2.isNull() )
        {
            return rv;
        }
        
        // The start goes through the same intValue conversion, so a fractional start is truncated
        // too.
        int pos = d2.getValueAsBigDecimal().intValue();
        
        String s1 = d1.getValueAsString();

        try
        {
            // The third value is passed as an end index, not a length: "report" with 2 and 4 gives
            // "po", and with 2 alone gives "port".
            if ( lng >= 0 )
            {
                s1 = s1.substring( pos, lng );    
            }
            else
            {
                s1 = s1.substring( pos );
            }
            rv = FPData.create( s1 );   
        }
        catch (Exception ex)
        {
            // A start or end outside the string, or an end before the start, throws
            // StringIndexOutOfBoundsException. It is logged here and rv stays the null string.
            Logger.log( ex.getMessage(), 4);
        }
        
        return rv;
    }
}
