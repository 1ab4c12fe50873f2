/*
 * Declares an empty package-private class with no members.
 */
package oracle.lbs.mapserver;

class Ver11_1_1_B090416 {}
