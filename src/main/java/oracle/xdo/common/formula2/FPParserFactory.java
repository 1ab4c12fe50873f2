package oracle.xdo.common.formula2;

import oracle.xdo.common.formula2.functions.Registrator;
import oracle.xdo.common.formula2.impl.Parser;

/**
 * Creates formula parsers that know the functions of the Registrator list.
 */
public class FPParserFactory
{
    public static FPParser createFormulaParser()
    {
        return new Parser(new FPFunctionsListToRegister[] { new Registrator() });
    }
}
