-- An 8 x 8 raster of 3 bands (cell of row r, column c, band b: 16r + 2c + b) in 2 x 2 blocks,
-- a pyramid level 1 (every second cell), and a bitmap mask of layer 0 that marks columns 6 and 7
-- invalid. Cells are 0.5 degrees, the upper left corner at (-10, 50). Raster 2: 2 x 3 cells of 2
-- bands, 4 bits each, interleaved by pixel (BIP), in one block (6r + 2c + b), not georeferenced.
CREATE TABLE IMAGES (ID NUMBER PRIMARY KEY, NAME VARCHAR2(32), GEOR SDO_GEORASTER);
CREATE TABLE IMAGES_RDT (RASTERID NUMBER, PYRAMIDLEVEL NUMBER, BANDBLOCKNUMBER NUMBER,
  ROWBLOCKNUMBER NUMBER, COLUMNBLOCKNUMBER NUMBER, BLOCKMBR SDO_GEOMETRY, RASTERBLOCK BLOB,
  PRIMARY KEY (RASTERID, PYRAMIDLEVEL, BANDBLOCKNUMBER, ROWBLOCKNUMBER, COLUMNBLOCKNUMBER));
CALL SDO_GEOR_UTL.CREATEDMLTRIGGER('IMAGES', 'GEOR');
INSERT INTO IMAGES VALUES (1, 'grid', SDO_GEOR.INIT('images_rdt', 1));
UPDATE IMAGES a SET a.geor.rastertype = 21001,
  a.geor.spatialextent = SDO_GEOMETRY(2003, 8307, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 3), SDO_ORDINATE_ARRAY(-10, 46, -6, 50)),
  a.geor.metadata = XMLTYPE('<georasterMetadata xmlns="http://xmlns.oracle.com/spatial/georaster">
 <objectInfo><rasterType>21001</rasterType></objectInfo>
 <rasterInfo>
  <cellRepresentation>UNDEFINED</cellRepresentation>
  <cellDepth>8BIT_U</cellDepth>
  <totalDimensions>3</totalDimensions>
  <dimensionSize type="ROW"><size>8</size></dimensionSize>
  <dimensionSize type="COLUMN"><size>8</size></dimensionSize>
  <dimensionSize type="BAND"><size>3</size></dimensionSize>
  <ULTCoordinate><row>0</row><column>0</column><band>0</band></ULTCoordinate>
  <blocking><type>REGULAR</type><totalRowBlocks>2</totalRowBlocks><totalColumnBlocks>2</totalColumnBlocks>
   <totalBandBlocks>1</totalBandBlocks><rowBlockSize>4</rowBlockSize><columnBlockSize>4</columnBlockSize>
   <bandBlockSize>3</bandBlockSize></blocking>
  <interleaving>BSQ</interleaving>
  <pyramid><type>DECREASE</type><maxLevel>1</maxLevel></pyramid>
  <compression><type>NONE</type></compression>
 </rasterInfo>
 <spatialReferenceInfo>
  <isReferenced>true</isReferenced>
  <SRID>8307</SRID>
  <polynomialModel rowOff="0" columnOff="0" xOff="0" yOff="0" rowScale="1" columnScale="1" xScale="1" yScale="1">
   <pPolynomial pType="1" nVars="2" order="1" nCoefficients="3"><polynomialCoefficients>100 0 -2</polynomialCoefficients></pPolynomial>
   <qPolynomial pType="1" nVars="0" order="0" nCoefficients="1"><polynomialCoefficients>1</polynomialCoefficients></qPolynomial>
   <rPolynomial pType="1" nVars="2" order="1" nCoefficients="3"><polynomialCoefficients>20 2 0</polynomialCoefficients></rPolynomial>
   <sPolynomial pType="1" nVars="0" order="0" nCoefficients="1"><polynomialCoefficients>1</polynomialCoefficients></sPolynomial>
  </polynomialModel>
 </spatialReferenceInfo>
 <layerInfo><layerDimension>BAND</layerDimension>
  <objectLayer><layerNumber>0</layerNumber><bitmapMask>true</bitmapMask></objectLayer></layerInfo>
</georasterMetadata>')
  WHERE a.id = 1;
INSERT INTO IMAGES VALUES (2, 'nibbles', SDO_GEOR.INIT('IMAGES_RDT', 2));
UPDATE IMAGES a SET a.geor.rastertype = 21001, a.geor.metadata = XMLTYPE('<georasterMetadata
 xmlns="http://xmlns.oracle.com/spatial/georaster"><objectInfo><rasterType>21001</rasterType></objectInfo>
 <rasterInfo><cellDepth>4BIT</cellDepth><totalDimensions>3</totalDimensions>
  <dimensionSize type="ROW"><size>2</size></dimensionSize><dimensionSize type="COLUMN"><size>3</size></dimensionSize>
  <dimensionSize type="BAND"><size>2</size></dimensionSize>
  <ULTCoordinate><row>0</row><column>0</column><band>0</band></ULTCoordinate>
  <blocking><type>NONE</type></blocking><interleaving>BIP</interleaving></rasterInfo>
 <spatialReferenceInfo><isReferenced>false</isReferenced></spatialReferenceInfo></georasterMetadata>')
  WHERE a.id = 2;
INSERT INTO IMAGES_RDT VALUES
 (2, 0, 0, 0, 0, NULL, X'0123456789AB'),
 (1, 0, 0, 0, 0, NULL, X'000204061012141620222426303234360103050711131517212325273133353702040608121416182224262832343638'),
 (1, 0, 0, 0, 1, NULL, X'080A0C0E181A1C1E282A2C2E383A3C3E090B0D0F191B1D1F292B2D2F393B3D3F0A0C0E101A1C1E202A2C2E303A3C3E40'),
 (1, 0, 0, 1, 0, NULL, X'404244465052545660626466707274764143454751535557616365677173757742444648525456586264666872747678'),
 (1, 0, 0, 1, 1, NULL, X'484A4C4E585A5C5E686A6C6E787A7C7E494B4D4F595B5D5F696B6D6F797B7D7F4A4C4E505A5C5E606A6C6E707A7C7E80'),
 (1, 1, 0, 0, 0, NULL, X'0004080C2024282C4044484C6064686C0105090D2125292D4145494D6165696D02060A0E22262A2E42464A4E62666A6E'),
 (1, 0, -1, 0, 0, NULL, X'FFFF'),
 (1, 0, -1, 0, 1, NULL, X'CCCC'),
 (1, 0, -1, 1, 0, NULL, X'FFFF'),
 (1, 0, -1, 1, 1, NULL, X'CCCC');
