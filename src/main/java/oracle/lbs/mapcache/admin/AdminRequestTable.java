package oracle.lbs.mapcache.admin;

import java.util.Hashtable;

/**
 * Admin requests of the tile server and their tasks, by request id.
 */
public class AdminRequestTable extends Hashtable
{
}
