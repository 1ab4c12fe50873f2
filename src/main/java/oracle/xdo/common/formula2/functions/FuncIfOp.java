/*
 * Acts as the formula ternary operator: a boolean first argument picks the second or third
 * argument. The result type merges the two branch types through getValueType and is cached in
 * mValueType by calcValueType. Whichever of getAllValidReturnTypes or validate runs first fixes
 * the type for this instance. evaluate computes the condition and then only the chosen branch.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncIfOp implements FPFunction
{
    public String getName()
    {
        return "?";
    }
    
    public int getAllValidReturnTypes(FPParameter params[])
    {
        // Reads params[1] and params[2] without a length check, so it needs at least three
        // arguments. Once cached, the type is returned even if later calls pass different params.
        return calcValueType(params[1], params[2]);
    }

    // type bits: 0 null, 1 number, 2 string, 4 boolean, 8 date, 32 undefined
    private static int getValueType(int init_dtype, int t1, int t2)
    {
        // Merges two type masks by trying boolean, then date, then numeric, then string; the first
        // rule both sides satisfy wins, otherwise init_dtype comes back. The numeric rule also
        // absorbs boolean and date, so a number branch paired with a boolean branch merges as
        // numeric.
        int dtype = init_dtype;
        
        // When both sides are don't-care there is nothing to merge, so the caller's default is
        // returned.
        if ( ( t1 == t2 ) &&
             ( t1 == FPData.FPDT_DONTCARE  ))
        {
            return dtype;
        }

        // A single don't-care side adopts the other side's type, so a don't-care branch paired
        // with a string branch merges as string.
        if ( t1 == FPData.FPDT_DONTCARE ) t1 = t2;
        else if ( t2 == FPData.FPDT_DONTCARE ) t2 = t1;

        if ( ( t1 & FPData.FPDT_BOOLEAN ) != 0 &&
             ( t2 & FPData.FPDT_BOOLEAN ) != 0 )
        {
            dtype = FPData.FPDT_BOOLEAN;
        } 
        else if ( ( t1 & FPData.FPDT_TIME ) != 0 &&
                  ( t2 & FPData.FPDT_TIME ) != 0 )
        {
            dtype = FPData.FPDT_TIME;
        } 
        else if ( ( t1 & (FPData.FPDT_NUMERIC|FPData.FPDT_BOOLEAN|FPData.FPDT_TIME) ) != 0 &&
                  ( t2 & (FPData.FPDT_NUMERIC|FPData.FPDT_BOOLEAN|FPData.FPDT_TIME) ) != 0 )
        {
            dtype = FPData.FPDT_NUMERIC;
        } 
        else if ( ( t1 & FPData.FPDT_STRING ) != 0 &&
                  ( t2 & FPData.FPDT_STRING ) != 0 )
        {
            dtype = FPData.FPDT_STRING;
        }

        return dtype;
    }    
    
    /**
     * Holds the cached merged branch type; FPDT_UNKNOWN means it has not been computed yet.
     */
    private int mValueType = FPData.FPDT_UNKNOWN;
    
    private int calcValueType( FPParameter arg1, FPParameter arg2)
    {
        if (mValueType == FPData.FPDT_UNKNOWN )
        {
            int t1 = arg1.getAllValidReturnTypes();
            int t2 = arg2.getAllValidReturnTypes();
            // STRING is the fallback here, so a branch pair that matches no rule still reports
            // string. validate passes FPDT_UNKNOWN instead so that such a pair can be detected.
            mValueType = getValueType(FPData.FPDT_STRING, t1, t2);
        }
        
        return mValueType;
    }
    
    public boolean validate(  FPParameter []   params
                            , int expectedType
                            , Vector errors
                            )
    {
        String cname = "'" + getName() + "'";

        if (params.length != 3)
        {
            errors.add( cname + ": has " + params.length + 
                        " arguments, expected 3." );
            return false;
        }
        
        // The expected type is tested against the merged branch type from calcValueType.
        if ( ( expectedType & calcValueType( params[1], params[2] ) ) == 0 )
        {
            errors.add( cname + ": expected return type is " + 
                        FPData.convertTypeToString( expectedType ) + 
                        ", must be boolean." );
            return false;
        }
    
        int t1 = params[0].getAllValidReturnTypes();
        int t2 = params[1].getAllValidReturnTypes();
        int t3 = params[2].getAllValidReturnTypes();
    
        if ((t1 & FPData.FPDT_BOOLEAN) == 0 )
        {
            errors.add( cname + ": first argument return type is " + 
                        FPData.convertTypeToString( t1 ) + 
                        ", can't return boolean type." );
            return false;
        }
    
        // Using FPDT_UNKNOWN as the default exposes a branch pair that fits no merge rule,
        // including two don't-care branches, and rejects it.
        int tt = getValueType( FPData.FPDT_UNKNOWN, t2, t3 );
        if ( tt == FPData.FPDT_UNKNOWN )
        {
            errors.add( cname + ": second and third arguments return types don't match (" +
                        FPData.convertTypeToString( t2 ) + "," + 
                        FPData.convertTypeToString( t3 ) + " )." );
            return false;
        }
    
        return true;
    }

    public FPData evaluate( FPContext ctx, FPParameter []params)
    {
        FPData d1 = params[0].computeValue( ctx );
        
        // A null condition yields FPData.NULL rather than either branch.
        if ( d1.isNull() )
        {
            return FPData.NULL;
        }

        // Only the selected branch is computed, so the other branch's expression is never
        // evaluated.
        FPParameter argValue = d1.getValueAsBoolean() ? 
              params[1] : params[2];
        
        return argValue.computeValue( ctx);
    }
}
