/*
 * Subtracts the second formula value from the first as BigDecimal; a null or non-numeric operand
 * gives a null number.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Operator a - b on BigDecimal.
 */
public class FuncSubtract extends NumericOperator
{
    public String getName()
    {
        return "-";
    }

    public FPData evaluate(FPContext context, FPParameter[] args)
    {
        FPData first = args[0].computeValue(context);
        FPData second = args[1].computeValue(context);
        // a null or non-numeric operand gives a null number
        if (first.isNull() || second.isNull() || (first.getAllValidReturnTypes() & VALID_TYPE) == 0
            || (second.getAllValidReturnTypes() & VALID_TYPE) == 0)
            return FPData.NULL_NUMERIC;
        // The result keeps the larger scale of the two, so 5.00 - 1.5 gives 3.50, exactly and with
        // no rounding.
        return FPData.create(first.getValueAsBigDecimal().subtract(second.getValueAsBigDecimal()));
    }
}
