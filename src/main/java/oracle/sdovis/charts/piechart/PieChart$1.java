/*
 * Empty package-private class with no fields, methods or constructors.
 */
package oracle.sdovis.charts.piechart;

class PieChart$1
{
}
