-- Stands in for the part of the vendor database's SDO_NET package that the network analysis
-- (LOD) needs (the database stand-in, see README): the partition BLOBs of a network, made by
-- oracle.jdbc.driver.SdoNetLod. network.sql runs it, so every statement may run again.

CREATE SCHEMA IF NOT EXISTS SDO_NET;
CREATE FORCE ALIAS IF NOT EXISTS SDO_NET.GENERATE_PARTITION_BLOBS FOR "oracle.jdbc.driver.SdoNetLod.generatePartitionBlobs";
