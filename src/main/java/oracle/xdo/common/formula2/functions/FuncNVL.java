/*
 * The two-argument null fallback uses the same type-merge rules as the conditional operator, but
 * an unmatched pair falls back to the second argument's own type. calcValueType caches the merged
 * type in mValueType on first use, and validate reads that field directly after filling it.
 * evaluate computes the second argument only when the first is null.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Returns the first argument, or the second one when the first is null.
 * @see FuncIfOp
 */
public   class FuncNVL implements FPFunction
{
	public String getName()
	{
		return "nvl";
	}
	
	public int getAllValidReturnTypes(FPParameter []p1)
	{
		// Reads p1[0] and p1[1] without a length check, so it needs at least two arguments.
		return calcValueType(p1[0], p1[1]);
	}

    // type bits: 0 null, 1 number, 2 string, 4 boolean, 8 date, 32 undefined
    private static int getValueType(int init_dtype, int t1, int t2)
    {
        // Tries boolean, then date, then numeric (which also absorbs boolean and date), then
        // string. When no rule fits, init_dtype is returned unchanged.
        int dtype = init_dtype;
        
        if ( ( t1 == t2 ) &&
             ( t1 == FPData.FPDT_DONTCARE  ))
        {
            return dtype;
        }

        // A single don't-care side copies the other side's type before the rules are tried.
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
     * The cache stays FPDT_UNKNOWN until a merge yields something else. A merge that itself
     * produces FPDT_UNKNOWN is therefore recomputed on the next call.
     */
    private int mValueType = FPData.FPDT_UNKNOWN;
    
    private int calcValueType( FPParameter arg1, FPParameter arg2)
    {
        if (mValueType == FPData.FPDT_UNKNOWN )
        {
            int t1 = arg1.getAllValidReturnTypes();
            int t2 = arg2.getAllValidReturnTypes();
            // Passing t2 as the default means an argument pair that fits none of the rules reports
            // the second argument's type.
            mValueType = getValueType(t2, t1, t2);
        }
        
        return mValueType;
    }
    
	public boolean validate(  FPParameter []   params
                            , int expectedType 
                            , Vector errors)
	{
		String cname = "'" + getName() + "'";
		
		if (params.length != 2)
		{
			errors.add( cname + ": has " + params.length + 
						" arguments, expected 2." );
			return false;
		}
		
		// This call fills mValueType, which the next check reads directly.
		calcValueType( params[0], params[1]);
		
		if ( ( expectedType & mValueType ) == 0 )
		{
			errors.add( cname + ": expected return type is " + 
						FPData.convertTypeToString( expectedType ) + 
						", must be " + 
						FPData.convertTypeToString( mValueType ) + 
						"." );
			return false;
		}

		int t1 = params[0].getAllValidReturnTypes();
		int t2 = params[1].getAllValidReturnTypes();
		// The FPDT_UNKNOWN default detects a pair that fits no rule, unlike the second-argument
		// fallback used for the reported type.
		int tt = getValueType(FPData.FPDT_UNKNOWN, t1, t2);
		if ( tt == FPData.FPDT_UNKNOWN )
		{
			errors.add( cname + ": first and second arguments return types don't match (" +
						FPData.convertTypeToString( t1 ) + "," + 
						FPData.convertTypeToString( t2 ) + " )." );
			return false;
		}

		return true;
	}

	public FPData evaluate( FPContext ctx, FPParameter []params)
	{
		FPData v1 = params[0].computeValue( ctx );
		// The second argument's value, null or not, is returned as computed.
		if ( v1.isNull() )
		{
			v1 = params[1].computeValue( ctx );
		}
		return v1;
	}
}
