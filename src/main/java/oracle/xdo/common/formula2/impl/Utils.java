package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;

/**
 * Conversions of the formula engine.
 */
public class Utils
{
    /**
     * Surrounding blanks are ignored; throws NumberFormatException for text that is not a number.
     */
    public static BigDecimal toBigDecimal(String s)
    {
        return new BigDecimal(s.trim());
    }
}
