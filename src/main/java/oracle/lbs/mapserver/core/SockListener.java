package oracle.lbs.mapserver.core;

/**
 * Socket listener of the map server. MapServerImpl keeps a field of this type but never starts
 * one, so it has no members.
 */
public class SockListener
{
}
