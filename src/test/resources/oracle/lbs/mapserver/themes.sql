-- The theme kinds of a map request (MapThemesTest), over mapdata.sql (CITIES, M.CITY, T.CITY, C.BLUE):
-- styles (V.ID: green for values 0 to 10), a theme whose rule takes a binding parameter, points with
-- x/y columns (PLACES), an image (PHOTOS: 2 x 2 blue pixels over -109,37.5 -108,38.5) and the edge
-- and node tables of a topology (CO_TOPO: one edge from Grand Junction to Denver); GRID, a GeoRaster
-- theme of the table IMAGES (raster.sql).
INSERT INTO USER_SDO_STYLES (NAME, TYPE, DEFINITION) VALUES
 ('M.GREEN', 'MARKER', '<?xml version="1.0" standalone="yes"?><svg width="1in" height="1in"><g class="marker" style="width:10;height:10;fill:#00FF00"><circle r="5"/></g></svg>'),
 ('L.RED', 'LINE', '<?xml version="1.0" standalone="yes"?><svg width="1in" height="1in"><g class="line" style="fill:#FF0000;stroke-width:4"><line class="base"/></g></svg>'),
 ('L.GREEN', 'LINE', '<?xml version="1.0" standalone="yes"?><svg width="1in" height="1in"><g class="line" style="fill:#00FF00;stroke-width:4"><line class="base"/></g></svg>'),
 ('V.ID', 'ADVANCED', '<?xml version="1.0" standalone="yes"?><AdvancedStyle><ColorSchemeStyle basecolor="#00FF00"><Buckets><RangedBucket low="0" high="10"/></Buckets></ColorSchemeStyle></AdvancedStyle>');
INSERT INTO USER_SDO_THEMES (NAME, BASE_TABLE, GEOMETRY_COLUMN, STYLING_RULES) VALUES
 ('THEME_POP', 'CITIES', 'LOCATION', '<?xml version="1.0" standalone="yes"?><styling_rules><rule><features style="M.GREEN"> pop &gt; :1 </features></rule></styling_rules>'),
 ('GRID', 'IMAGES', 'GEOR', '<?xml version="1.0" standalone="yes"?><styling_rules theme_type="georaster"/>');
INSERT INTO USER_SDO_GEOM_METADATA VALUES ('IMAGES', 'GEOR.SPATIALEXTENT',
  SDO_DIM_ARRAY(SDO_DIM_ELEMENT('X', -180, 180, 0.05), SDO_DIM_ELEMENT('Y', -90, 90, 0.05)), 8307);

CREATE TABLE PLACES (ID NUMBER PRIMARY KEY, NAME VARCHAR2(32), LON NUMBER, LAT NUMBER);
INSERT INTO PLACES VALUES (1, 'Vail', -106.37, 39.64);

CREATE TABLE PHOTOS (ID NUMBER PRIMARY KEY, IMG BLOB, MBR SDO_GEOMETRY);
INSERT INTO PHOTOS VALUES (1, X'89504E470D0A1A0A0000000D4948445200000002000000020802000000FDD49A730000000F49444154785E636060F80F46600A0017F603FD5D4FEB4D0000000049454E44AE426082',
  SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 3), SDO_ORDINATE_ARRAY(-109, 37.5, -108, 38.5)));

CREATE TABLE CO_TOPO_EDGE$ (EDGE_ID NUMBER PRIMARY KEY, START_NODE_ID NUMBER, END_NODE_ID NUMBER, GEOMETRY SDO_GEOMETRY);
INSERT INTO CO_TOPO_EDGE$ VALUES (1, 1, 2,
  SDO_GEOMETRY(2002, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 2, 1), SDO_ORDINATE_ARRAY(-108.55, 39.06, -104.99, 39.74)));
CREATE TABLE CO_TOPO_NODE$ (NODE_ID NUMBER PRIMARY KEY, EDGE_ID NUMBER, GEOMETRY SDO_GEOMETRY);
INSERT INTO CO_TOPO_NODE$ VALUES (1, 1, SDO_GEOMETRY(2001, 8307, SDO_POINT_TYPE(-108.55, 39.06, NULL), NULL, NULL)),
 (2, 1, SDO_GEOMETRY(2001, 8307, SDO_POINT_TYPE(-104.99, 39.74, NULL), NULL, NULL));
