-- CITIES: four towns (SRID 8307) drawn by the theme THEME_CITIES (marker M.CITY, label T.CITY),
-- the one theme of the base map DEMO_MAP.
CREATE TABLE CITIES (ID NUMBER PRIMARY KEY, CITY VARCHAR2(32), POP NUMBER, LOCATION SDO_GEOMETRY);
INSERT INTO CITIES VALUES
 (1, 'Denver', 715522, SDO_GEOMETRY(2001, 8307, SDO_POINT_TYPE(-104.99, 39.74, NULL), NULL, NULL)),
 (2, 'Boulder', 108250, SDO_GEOMETRY(2001, 8307, SDO_POINT_TYPE(-105.27, 40.01, NULL), NULL, NULL)),
 (3, 'Pueblo', 111876, SDO_GEOMETRY(2001, 8307, SDO_POINT_TYPE(-104.61, 38.25, NULL), NULL, NULL)),
 (4, 'Grand Junction', 65560, SDO_GEOMETRY(2001, 8307, SDO_POINT_TYPE(-108.55, 39.06, NULL), NULL, NULL));
INSERT INTO USER_SDO_GEOM_METADATA VALUES ('CITIES', 'LOCATION',
  SDO_DIM_ARRAY(SDO_DIM_ELEMENT('X', -180, 180, 0.05), SDO_DIM_ELEMENT('Y', -90, 90, 0.05)), 8307);

INSERT INTO USER_SDO_STYLES (NAME, TYPE, DEFINITION) VALUES
 ('M.CITY', 'MARKER', '<?xml version="1.0" standalone="yes"?><svg width="1in" height="1in"><g class="marker" style="width:10;height:10;fill:#FF0000;stroke:#000000;stroke-width:1"><circle r="5"/></g></svg>'),
 ('T.CITY', 'TEXT', '<?xml version="1.0" standalone="yes"?><svg width="1in" height="1in"><g class="text" style="font-style:plain;font-family:Dialog;font-size:12pt;fill:#000000">Hello World!</g></svg>'),
 ('C.BLUE', 'COLOR', '<?xml version="1.0" standalone="yes"?><svg width="1in" height="1in"><g class="color" style="stroke:#0000FF;fill:#8080FF"><rect width="50" height="50"/></g></svg>');
INSERT INTO USER_SDO_THEMES (NAME, BASE_TABLE, GEOMETRY_COLUMN, STYLING_RULES) VALUES
 ('THEME_CITIES', 'CITIES', 'LOCATION', '<?xml version="1.0" standalone="yes"?><styling_rules key_column="ID"><rule><features style="M.CITY"> </features><label column="CITY" style="T.CITY"> 1 </label></rule></styling_rules>');
INSERT INTO USER_SDO_MAPS (NAME, DESCRIPTION, DEFINITION) VALUES
 ('DEMO_MAP', 'Cities', '<?xml version="1.0" standalone="yes"?><map_definition><theme name="THEME_CITIES"/></map_definition>');
