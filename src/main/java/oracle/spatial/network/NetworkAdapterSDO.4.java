package oracle.spatial.network;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

class NetworkAdapterSDO implements NetworkAdapter {

	/**
	 * Builds a map from link level to a map of link id to Link. It returns null when an argument
	 * or the link table name is null, or when a table lacks LINK_ID or NODE_ID. When the query
	 * result lacks a required column, it returns the still-empty level map.
	 */
	private HashMap readLinkMap(Connection conn, NetworkMetadata metadata, 
			HashMap nodeMap, String query, String queryGeom, String queryCost) 
			throws SQLException, NetworkDataException {

		if (conn == null || metadata == null || nodeMap == null)
			return null;

		// link table name
		String linkTableName = 
			metadata.getLinkGeomMetadata().getTableName(true);
		String linkColumnName = 
			metadata.getLinkGeomMetadata().getColumnName();

		// node table name
		String nodeTableName = 
			metadata.getNodeGeomMetadata().getTableName(true);
		String nodeColumnName = 
			metadata.getNodeGeomMetadata().getColumnName();

		int srid = metadata.getLinkGeomMetadata().getSrid();
		int dim = metadata.getLinkGeomMetadata().getNoOfDims();

		String costColumnName = metadata.getLinkCostColumn();
		// Is it an user function?
		boolean isLinkCostFunction = isFunctionName(costColumnName);

		String durationColumnName = metadata.getLinkDurationColumn();
		// Is it an user function?
		boolean isLinkPropagationCostFunction = isFunctionName(durationColumnName);

		if (linkTableName == null) 
			return null;

		// does link table contains a column named as LINK_ID?
		if (NetworkUtility.columnExists(
				conn, linkTableName, "LINK_ID") == false) {
			System.out.println("Link Column: LINK_ID missing!");
			return null;
		}

		// does node table contains a column named NODE_ID?
		if (NetworkUtility.columnExists(
				conn, nodeTableName, "NODE_ID") == false) {
			System.out.println("Node Column: NODE_ID missing!");
			return null;
		}

		// Upper-cased so the names match the upper-case column names tested below.
		if (linkColumnName != null) 
			linkColumnName = linkColumnName.toUpperCase();

		if (costColumnName != null) 
			costColumnName = costColumnName.toUpperCase();

		if (durationColumnName != null) 
			durationColumnName = durationColumnName.toUpperCase();

		Statement stmt = null, stmtFunction = null, stmtPropFunction=null;
		ResultSet rs = null, rsFunction=null, rsPropFunction=null; 
		ResultSet rsData = null;

		HashMap mapLevel;

		try {			

			stmt = conn.createStatement();
			stmtFunction = conn.createStatement();
			stmtPropFunction = conn.createStatement();
			// Rows are fetched 100 at a time per round trip.
			stmt.setFetchSize(100);

			rs = stmt.executeQuery(query); 

			mapLevel = new HashMap();    
			HashMap networkMap = null;
			Link link = null;

			// does link table contains a column named as LINK_ID?
			HashSet columnNames = NetworkUtility.getColumnNames(rs);
			if (columnNames.contains("LINK_ID") == false) {
				System.out.println("Link Column: LINK_ID missing!");
				return mapLevel;
			}    

			// does link table contains a column named as START_NODE_ID?
			if (columnNames.contains("START_NODE_ID") == false) {
				System.out.println("Link Column: START_NODE_ID missing!");
				return mapLevel;
			}


			// does link table contains a column named as END_NODE_ID?
			if (columnNames.contains("END_NODE_ID") == false) {
				System.out.println("Link Column: END_NODE_ID missing!");
				return mapLevel;
			}

			// does link table contains a column named as Cost and
			// it is not a user function?
			if (costColumnName != null && 
					isFunctionName(costColumnName) == false && 
					columnNames.contains(costColumnName) == false) {
				System.out.println("Link Column: "+ 
						costColumnName+" missing!");
				return mapLevel;
			}

			// does link table contains a column as defined in the metadata?
			if (metadata.isSDOGeometry() && 
					linkColumnName != null && 
					columnNames.contains(linkColumnName) == false) {
				System.out.println("Link Geometry Column:"+ 
						linkColumnName+" missing!");
				return mapLevel;
			}

			// LRS columns
			if (metadata.isSpatial() && 
					metadata.isLRSGeometry() &&
					(columnNames.contains("GEOM_ID") == false || 
							columnNames.contains("START_MEASURE") == false ||
							columnNames.contains("END_MEASURE") == false)) {
				System.out.println("Link LRS Column: GEOM_ID or START_MEASURE  or END_MEASURE missing!");
				return mapLevel;
			}

			// TOPO column
			if (metadata.isSpatial() && metadata.isTopoGeometry() &&
					columnNames.contains("TOPO_GEOMETRY") == false) {
				System.out.println("Link ToPo Geometry Column: TOPO_GEOMETRY missing!");
				return mapLevel;
			}

			if (metadata.isHierarchical() &&
					columnNames.contains("PARENT_LINK_ID") == false) {
				System.out.println("Link Hierarchical Column:  PARENT_LINK_ID missing!");
				return mapLevel;
			}

			boolean readLinkName = false;
			boolean readLevel = false;
			boolean readActive = false;
			boolean readPartitionId = false;
			boolean readCost = false;
			boolean readLinkType = false;
			boolean readBidirected = false;
			boolean readDuration = false;
			boolean directed = false;

			// check for optional columns
			if (columnNames.contains("LINK_NAME"))
				readLinkName = true;

			if (columnNames.contains("LINK_LEVEL"))
				readLevel = true;    

			if (columnNames.contains("ACTIVE"))
				readActive = true;    

			if (columnNames.contains("PARTITION_ID"))
				readPartitionId = true;

			if (columnNames.contains(costColumnName))
				readCost = true;

			if (columnNames.contains("LINK_TYPE"))
				readLinkType = true;

			if (metadata.isUndirected() == false &&
					columnNames.contains("BIDIRECTED"))
				readBidirected = true;

			if (columnNames.contains(durationColumnName))
				readDuration = true;

			int linkId = 0;
			String linkName = null;
			int startNodeId = 0;
			int endNodeId = 0;
			boolean active = true;
			int linkLevel = 0;
			double propagationCost = 0;
			double linkPropagationCost = 0;
			String bidirected = null;
			String linkTypeId = null;

			Integer linkParentId = null;
			BigDecimal big = null;
			boolean isHead = false;

			while (rs.next()) {

				linkId = rs.getInt("LINK_ID");

				linkName = null;
				if (readLinkName)
					linkName = rs.getString("LINK_NAME");

				startNodeId = rs.getInt("START_NODE_ID");
				endNodeId = rs.getInt("END_NODE_ID");     
				Node startNode = null;
				Node endNode = null;

				if (nodeMap != null) {

					// get the start and end nodes
					startNode = findNetworkNode(nodeMap, startNodeId);
					endNode = findNetworkNode(nodeMap, endNodeId);

					// Links whose start or end node is not in nodeMap are dropped rather than
					// created with a null endpoint.
					if (startNode == null || 
							endNode == null) 
						continue;
				}

				linkLevel = 0;
				if (readLevel)
					linkLevel = rs.getInt("LINK_LEVEL");

				active = true;
				String activeYN = "Y";
				if (readActive)
					activeYN = rs.getString("ACTIVE");

				if (activeYN != null)
					activeYN = activeYN.toUpperCase();

				// Only "N", in any case, deactivates a link. A null or any other ACTIVE value
				// leaves it active.
				if (activeYN != null && 
						activeYN.equals("N")) 
					active = false;

				// Without a readable cost column every link costs 1. When the cost is a user
				// function, the value read here is replaced later from queryCost.
				propagationCost = 1;
				if (costColumnName != null) {

					if (readCost)
						propagationCost = rs.getDouble(costColumnName);
				}

				linkPropagationCost = 0;
				if (durationColumnName != null) {

					if (readDuration)
						linkPropagationCost = rs.getDouble(durationColumnName);
				}

				linkTypeId = null;
				if (readLinkType)
					linkTypeId = (String)rs.getObject("LINK_TYPE");

				directed = false;
				bidirected = null;

				// In a directed network only BIDIRECTED = 'Y' marks a link bidirected. In any
				// other network every link is bidirected.
				if (metadata.isDirected()) {

					if (readBidirected)
						bidirected = 
							rs.getString("BIDIRECTED");

					if (bidirected != null && 
							bidirected.equalsIgnoreCase("Y")) 
						directed = true;
				}
				else
					directed = true;
				
				// geometry
				Object obj = null;
				JGeometry geom = null;
				
				if (metadata.isSpatial()) {

					// Only SDO geometries come from this result. LRS and topology geometries are
					// attached in the second pass below.
					if (metadata.isSDOGeometry() && linkColumnName != null)
						obj = rs.getObject(linkColumnName);

					// check for null objects from ResultSet
					if (obj != null)
						geom = JGeometry.load((STRUCT) obj);
					else
						geom = null;
				}
				
				int geomIdOfLink = 0;
				double startMeasure = 0;
				double endMeasure = 0;

				// LRS Columns
				if (metadata.isLRSGeometry()) {
					// Read for every LRS network, although the presence of these columns was
					// checked above only when the metadata is spatial.
					geomIdOfLink = rs.getInt("GEOM_ID");
					startMeasure = rs.getDouble("START_MEASURE");
					endMeasure = rs.getDouble("END_MEASURE");  
				}

				linkParentId = null;
				isHead = true;

				if (metadata.isHierarchical()) {
					// A null PARENT_LINK_ID leaves linkParentId null, meaning no parent link.
					big = (BigDecimal)rs.getBigDecimal("PARENT_LINK_ID");

					if (big != null)
						linkParentId = new Integer(big.intValue());

					if (startNode.getHierarchyLevel() == 0)
						isHead = true;

				}

				// A missing or zero level is stored as level 1, so such links share the level-1
				// map.
				if (linkLevel == 0)
					linkLevel = 1;

				// create a link
				link = new LinkImpl(linkId, 
						linkName, 
						startNode, 
						endNode,
						active,
						propagationCost,
						linkLevel,
						geom
				);

				link.setType(linkTypeId);
				((LinkImpl)link).setHierarchyInfo(linkParentId, null);
				link.setDuration(linkPropagationCost);

				// setBidirected is called only for true, so links keep whatever the LinkImpl
				// default is otherwise.
				if (directed)
					((LinkImpl)link).setBidirected(directed);

				if (metadata.isLRSGeometry()) {
					link.setGeomID(geomIdOfLink);
					link.setMeasure(startMeasure, endMeasure);
				}

				// add user data
				if (metadata.containsUserData()) 
					readUserData(metadata.getUserDataMetadata(), 
							rs, columnNames, link);

				// The per-level map is created on first use. A repeated link id within one level
				// replaces the earlier link.
				networkMap = 
					(HashMap)mapLevel.get(new Integer(linkLevel));
				if (networkMap == null) {
					networkMap = new HashMap();
					mapLevel.put(new Integer(linkLevel), 
							networkMap);
				}

				networkMap.put(new Integer(linkId), 
						link);
			}

		} catch(SQLException e) {
			// Lock and numeric-overflow errors become NetworkDataException. Any other SQLException
			// propagates unchanged.
			if(isLockException(e))
				throw new NetworkDataException("Link Table Locked...");
			else if (isNumericOverflowException(e))
				throw new NetworkDataException("Maximum link id is larger than the Java maximum integer value");
			else
				throw e;
		} finally {
			// Result sets are closed before their statements. Close failures are swallowed so they
			// do not mask an exception thrown above.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (rsFunction != null) {
					rsFunction.close();
					rsFunction = null;
				}
				if (rsPropFunction != null) {
					rsPropFunction.close();
					rsPropFunction = null;
				}
				if (rsData != null) {
					rsData.close();
					rsData = null;
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (stmtFunction != null) {
					stmtFunction.close();
					stmtFunction = null;
				}
				if (stmtPropFunction != null) {
					stmtPropFunction.close();
					stmtPropFunction = null;
				}				
			} catch (SQLException ignore) {
			}
		}

		// LRS or topology geometries are read by a separate query
		if (metadata.isLRSGeometry() || 
				metadata.isTopoGeometry()) {
			// Runs only after the first result is closed. queryGeom must return the link id in
			// column 1 and the geometry in column 2. Ids not found in any level are ignored.
			try {
				stmt = conn.createStatement();
				rs = null;
				stmt.setFetchSize(100);

				rs = stmt.executeQuery(queryGeom); 
				JGeometry geom = null;
				Object obj = null;

				while (rs.next()) {
					int linkId = rs.getInt(1);
					obj = rs.getObject(2);

					geom = null;
					if (obj != null) 
						geom = JGeometry.load((STRUCT) obj);

					// get the link
					Link link = getLinkFromMap(mapLevel, linkId);
					if (link != null)
						link.setGeometry(geom);
				}
			} catch(SQLException e) {
				if(isLockException(e))
					throw new NetworkDataException("Link Table Locked...");
				else if (isNumericOverflowException(e))
					throw new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
				else
					throw e;
			} finally {
				try {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				} catch (SQLException ignore) {

				}
			}
		}

		// cost function?
		if (isLinkCostFunction) {
			// queryCost must return the link id in column 1 and the cost in column 2. Each cost
			// overwrites the value set in the first pass.
			try {
				stmt = conn.createStatement();
				rs = null;
				stmt.setFetchSize(100);

				rs = stmt.executeQuery(queryCost); 

				while (rs.next()) {
					int linkId = rs.getInt(1);
					double propagationCost = rs.getDouble(2);

					// get the link
					Link link = getLinkFromMap(mapLevel, linkId);
					if (link != null)
						link.setCost(propagationCost);
				}			
			} catch(SQLException e) {
				if(isLockException(e))
					throw new NetworkDataException("Link Table Locked...");
				else if (isNumericOverflowException(e))
					throw new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
				else
					throw e;
			} finally {
				try {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				} catch (SQLException ignore) {

				}
			}
		}

		return mapLevel;
	}

}
