/*
 * Stand-in for the maker's XQuery engine: oracle.xquery.parser.XQXGen, the generator of SQL
 * from a query. The stand-in has no such rewrite; the class is only the type Expr.toSql takes.
 */
package oracle.xquery.parser;

public class XQXGen
{
}
