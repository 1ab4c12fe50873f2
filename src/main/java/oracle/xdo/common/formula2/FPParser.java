package oracle.xdo.common.formula2;

/**
 * Contract for formula parsers. Variables are held by the parser, and
 * setShareVariablesAmongFormula decides whether all formulas use one set of them. clearVariables
 * resets that set before a new parse.
 */
public interface FPParser {

  /**
   * Returns a reference to the variable with the given name, creating it if needed.
   */
  public FPVariable getOrCreateVariable( final String name );

  /**
   * Return all variables of this parser
   */
  public FPVariable[] getVariables();

  /**
   * Clear the list of variables (not effecting the actual client data, just used to reset the environment
   * before starting a new parse)
   */
  public void clearVariables();

  /**
   * Add variables to the list
   */
  public void addVariables( FPVariable[] vars );

  /**
   * Parse the given formula to create a FPParsedFormula object.
   */
  public FPParsedFormula parse( final String formula );

  /**
   * Gets an array of parser-errors (if any) which occured during parse().
   */
  public String[] getParseErrors();

  /**
   * Sets the option which determines if we use one set of variables from this parser among all formula, or not.
   */
  public void setShareVariablesAmongFormula( boolean share );

  /**
   * Sets the option which determines if we remove the dollar prefix from variable names or not.
   */
  public void setRemovePrefixDollarVariableName( boolean remove );
}
