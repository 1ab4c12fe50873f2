package oracle.lbs.webmapserver;

/** Fake class to mark this revision.
 *
 */
class Ver11_1_1_B090416
{
}
