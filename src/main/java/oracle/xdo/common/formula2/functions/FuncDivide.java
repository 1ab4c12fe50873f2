/*
 * Divides two formula values as BigDecimal; a null or non-numeric operand or a zero divisor gives
 * a null number instead of an exception.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.math.MathContext;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/**
 * Operator a / b on BigDecimal, to 34 significant digits; division by zero gives null.
 */
public class FuncDivide extends NumericOperator
{
    public String getName()
    {
        return "/";
    }

    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        FPData first = args[0].computeValue(context);
        FPData second = args[1].computeValue(context);
        // a null or non-numeric operand gives a null number
        if (first.isNull() || second.isNull() || (first.getAllValidReturnTypes() & VALID_TYPE) == 0
            || (second.getAllValidReturnTypes() & VALID_TYPE) == 0)
            return FPData.NULL_NUMERIC;
        BigDecimal divisor = second.getValueAsBigDecimal();
        // Checked before dividing because BigDecimal.divide throws ArithmeticException on a zero
        // divisor; the dividend is written into the log message.
        if (divisor.signum() == 0) {
            Logger.log("'/': division of '" + first.getValueAsString() + "' by zero.", 1);
            return FPData.NULL_NUMERIC;
        }
        // DECIMAL128 rounds half-even to 34 digits, so 1 / 3 gives 0.333... with 34 threes, where
        // a divide without a MathContext would throw on the endless expansion.
        return FPData.create(first.getValueAsBigDecimal().divide(divisor, MathContext.DECIMAL128));
    }
}
