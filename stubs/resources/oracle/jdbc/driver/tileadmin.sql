-- Stands in for the vendor database's dictionary view of the map tile server's admin tasks (the
-- database stand-in, see README); dictionary.sql runs it. One row per clear, prefetch or refresh
-- task of a map tile layer (oracle.lbs.mapcache.admin.DBAdminTaskUtil): its zoom levels
-- ("0,3,4"), schedule and progress as XML (<schedule .../>, <task_progress>...), status
-- (PENDING, BEING PROCESSED, STOPPED, FAILED, FINISHED) and the host that submitted it.
CREATE TABLE IF NOT EXISTS USER_SDO_TILE_ADMIN_TASKS (ID NUMBER PRIMARY KEY, TYPE VARCHAR2(16),
  SUBMITTED_BY VARCHAR2(256), DESCRIPTION VARCHAR2(4000), TILE_LAYER VARCHAR2(32), BOUND SDO_GEOMETRY,
  ZOOM_LEVELS VARCHAR2(4000), SCHEDULE VARCHAR2(4000), STATUS VARCHAR2(32), PROGRESS CLOB);
