<?xml version="1.0" encoding="UTF-8"?>
<!-- The WFS feature type "towns" of the outside servers' stand-in (outside.FeatureServer), in longitude/latitude. -->
<wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs" xmlns:gml="http://www.opengis.net/gml" xmlns:t="http://localhost/towns">
  <gml:featureMember><t:towns fid="towns.1"><t:name>Vail</t:name><t:location><gml:Point srsName="EPSG:4326"><gml:coordinates>-106.37,39.64</gml:coordinates></gml:Point></t:location></t:towns></gml:featureMember>
  <gml:featureMember><t:towns fid="towns.2"><t:name>Leadville</t:name><t:location><gml:Point srsName="EPSG:4326"><gml:coordinates>-106.29,39.25</gml:coordinates></gml:Point></t:location></t:towns></gml:featureMember>
  <gml:featureMember><t:towns fid="towns.3"><t:name>Salt Lake City</t:name><t:location><gml:Point srsName="EPSG:4326"><gml:coordinates>-111.89,40.76</gml:coordinates></gml:Point></t:location></t:towns></gml:featureMember>
</wfs:FeatureCollection>
