/*
 * Takes no arguments and returns the current date and time as a date value. validate rejects any
 * argument and requires the expected type to include the date bit.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncSysdate implements FPFunction
{
    public String getName()
    {
        return "sysdate";
    }
    
    public int getAllValidReturnTypes(FPParameter []p1)
    {
        // date
        return FPData.FPDT_TIME;
    }

    public boolean validate(  FPParameter []   params
                            , int expectedType 
                            , Vector errors)
    {
        String cname = "'" + getName() + "'";
    
        if (params.length != 0)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected == 0." );
            return false;
        }
        
        if ( ( expectedType & 
               FPData.FPDT_TIME) == 0 )
        {
            errors.add( cname + ": expected return type is set to " + 
                        FPData.convertTypeToString( expectedType ) + 
                        ", must be date." );
            return false;
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        // A new Date is created on each evaluation, so two uses in one formula can differ by the
        // time between them.
        return FPData.create(new Date());
    }
}
