-- DEMO_TILES: tiles of the base map DEMO_MAP (mapserver/mapdata.sql) over Colorado, 256 pixels,
-- three zoom levels of 4, 2 and 1 degree tiles.
INSERT INTO USER_SDO_CACHED_MAPS (NAME, DESCRIPTION, IS_ONLINE, IS_INTERNAL, BASE_MAP, DEFINITION) VALUES
 ('DEMO_TILES', 'Cities', 'YES', 'YES', 'DEMO_MAP',
  '<map_tile_layer name="DEMO_TILES" image_format="PNG"><internal_map_source base_map="DEMO_MAP" bgcolor="#ffffff"/>
   <coordinate_system srid="8307" minX="-110" maxX="-102" minY="36" maxY="42"/><tile_image width="256" height="256"/>
   <zoom_levels levels="3" min_tile_width="1" max_tile_width="4"/></map_tile_layer>');
