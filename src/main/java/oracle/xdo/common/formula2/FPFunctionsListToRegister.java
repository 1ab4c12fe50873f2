package oracle.xdo.common.formula2;

/**
 * A list of FPFunction classes for the parser to register.
 */
public interface FPFunctionsListToRegister
{
    public Class[] getClasses();
}
