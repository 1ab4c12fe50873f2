-- Added to oracle/lbs/mapserver/mapdata.sql: PARKS, two areas (SRID 8307) drawn by THEME_PARKS
-- (color C.BLUE, info column NAME), and DEMO_TILES, a tile layer of DEMO_MAP.
CREATE TABLE PARKS (ID NUMBER PRIMARY KEY, NAME VARCHAR2(32), GEOM SDO_GEOMETRY);
INSERT INTO PARKS VALUES
 (1, 'North Park', SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1,1003,3), SDO_ORDINATE_ARRAY(-106.5,40.3, -105.9,40.8))),
 (2, 'South Park', SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1,1003,1),
    SDO_ORDINATE_ARRAY(-106.2,38.8, -105.6,38.8, -105.6,39.3, -106.2,39.3, -106.2,38.8)));
INSERT INTO USER_SDO_GEOM_METADATA VALUES ('PARKS', 'GEOM',
  SDO_DIM_ARRAY(SDO_DIM_ELEMENT('X', -180, 180, 0.05), SDO_DIM_ELEMENT('Y', -90, 90, 0.05)), 8307);
INSERT INTO USER_SDO_THEMES (NAME, BASE_TABLE, GEOMETRY_COLUMN, STYLING_RULES) VALUES
 ('THEME_PARKS', 'PARKS', 'GEOM', '<?xml version="1.0" standalone="yes"?><styling_rules key_column="ID"><hidden_info><field column="NAME" name="Park"/></hidden_info><rule><features style="C.BLUE"> </features></rule></styling_rules>');
INSERT INTO USER_SDO_CACHED_MAPS (NAME, DESCRIPTION, IS_ONLINE, IS_INTERNAL, DEFINITION, BASE_MAP) VALUES
 ('DEMO_TILES', 'Cities', 'YES', 'YES', '<map_tile_layer name="DEMO_TILES" image_format="PNG"><internal_map_source data_source="mvdemo" base_map="DEMO_MAP"/><coordinate_system srid="8307" minX="-180" minY="-90" maxX="180" maxY="90"/><tile_image width="256" height="256"/><zoom_levels levels="4" min_tile_width="1.5" max_tile_width="45"/></map_tile_layer>', 'DEMO_MAP');
