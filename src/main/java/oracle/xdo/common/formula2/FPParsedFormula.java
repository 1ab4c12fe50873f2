package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * The result of FPParser.parse: checked against an expected type, then computed.
 */
public interface FPParsedFormula
{
    /**
     * The variables the formula uses.
     */
    public FPVariable[] getVariables();

    public boolean validate(FPContext context, int expectedReturnType, Vector errors);

    public FPData computeValue(FPContext context);
}
