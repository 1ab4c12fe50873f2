package oracle.xdo.common.formula2;

/**
 * A parsed Groovy script (see FPGroovyParser, which has no implementation).
 */
public interface FPParsedGroovy
{
}
