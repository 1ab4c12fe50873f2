package oracle.xdo.common.formula2;

/**
 * A named variable of a formula; its value is set by the caller before evaluation.
 */
public interface FPVariable
    extends FPParameter
{
    public String getName();

    public FPData getValue();

    public void setValue(FPData value);
}
