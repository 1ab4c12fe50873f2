/*
 * Converts a single argument to a number. String values are parsed with the BigDecimal
 * constructor; other values go through getValueAsBigDecimal. validate checks only the argument
 * count and expected type, not the argument's type. A null argument or an unparseable string
 * yields a null number.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public class FuncNumber implements FPFunction
{
    public String getName()
    {
        return "number";
    }
    
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // number
        return FPData.FPDT_NUMERIC;
    }

    public boolean validate(  FPParameter   []params
                            , int expectedType 
                            , Vector errors)
    {
        String cname = "'" + getName() + "'";
        
        if (params.length != 1)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 1." );
            return false;
        }
    
        if ( ( expectedType & 
               FPData.FPDT_NUMERIC ) == 0 )
        {
            errors.add( cname + ": expected return type is " + 
                        FPData.convertTypeToString( expectedType ) + 
                        ", must be numeric." );
            return false;
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        String cname = "'" + getName() + "'";

        FPData rdata = params[0].computeValue( ctx );
        
        if (rdata.isNull())
        {
            return FPData.NULL_NUMERIC;
        }
        
        // string values are parsed, others converted directly
        if ( ( rdata.getType() & FPData.FPDT_STRING ) != 0 )
        {
            String s = rdata.getValueAsString();
            try 
            {
                // BigDecimal's string constructor accepts "12.50" or "1.5E3" but throws
                // NumberFormatException for "abc"; that exception is caught below.
                BigDecimal bd = new BigDecimal( s );
                rdata = FPData.create( bd );
            }
            catch (Exception ex)
            {
                // The rejected text is logged, and the result becomes a null number instead of the
                // exception propagating.
                Logger.log( cname + ": Failed to parse '" + s + 
                            "' to a number.", 1 );
                rdata = FPData.NULL_NUMERIC;
            }
        }
        else
        {
            rdata = FPData.create( rdata.getValueAsBigDecimal() );
        }
        
        return rdata;
    }
}
