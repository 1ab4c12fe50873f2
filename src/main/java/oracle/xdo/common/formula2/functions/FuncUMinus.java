/*
 * Acts as unary minus for formulas, negating a numeric argument with BigDecimal.negate. validate
 * requires exactly one numeric-capable argument and a numeric expected type. evaluate returns a
 * null number for a null argument, and also when the computed value's runtime type lacks the
 * numeric bit.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncUMinus implements FPFunction 
{
    public String getName()
    {
        return "@U-MINUS";
    }
	
	// number
	private static final int VALID_TYPE = FPData.FPDT_NUMERIC;
	public int getAllValidReturnTypes(FPParameter []p1)
	{
		return (VALID_TYPE);
	}
	
	public boolean validate(  FPParameter [] params
		 					, int  expectedReturnType 
							, Vector errors) throws XDORuntimeException
	{
		if ( params.length != 1 )
		{
			errors.add("U-MINUS: has " + params.length + 
				    " arguments, expected 1." );
			return false;
		}
		
		if ( ( expectedReturnType & FPData.FPDT_NUMERIC )  == 0 )
		{
			errors.add("U-MINUS: expected return type is " + 
				    FPData.convertTypeToString( expectedReturnType ) + 
				    ", must be numeric." );
			return false;
		}
		
		int t1 = params[0].getAllValidReturnTypes();

		if ( ( t1 & FPData.FPDT_NUMERIC )  == 0 )
		{
			errors.add("U-MINUS: first argument can't return numeric or string type.");
			return false;
		}
		return true;
	}
	
	public FPData evaluate(   FPContext ctx
							, FPParameter   [] params
							) throws XDORuntimeException
	{
		FPData a1 = params[0].computeValue( ctx );
		
		if ( a1.isNull() )
		{
			return FPData.NULL_NUMERIC;
		}
	
		// The runtime type is checked again because validation only ensures the declared mask
		// contains the numeric bit; the mask may hold other bits as well.
		int t1 = a1.getType();
		
		FPData rdata;
		if ( ( t1 & FPData.FPDT_NUMERIC ) != 0 )
		{
			// For example, 5 becomes -5 and -2.5 becomes 2.5; BigDecimal negation keeps the scale.
			BigDecimal result = a1.getValueAsBigDecimal().negate();
			rdata = FPData.create( result );
		}
		else 
		{
			rdata = FPData.NULL_NUMERIC;
		}

		return rdata;
	}
}
