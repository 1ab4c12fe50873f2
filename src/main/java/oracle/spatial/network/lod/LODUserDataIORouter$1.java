package oracle.spatial.network.lod;
