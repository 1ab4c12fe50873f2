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

//----------------------
// 名称 NetworkAdapterSDO
//----------------------
class NetworkAdapterSDO implements NetworkAdapter
{

	/**************************************************************/	/**
	 * 从数据库加载连接
	 * @param conn 数据库连接
	 * @param  network 网络对象
	 * @param linkIDs 要加载的连接 ID
	 * @return 连接对象的 hash表
	 */
	HashMap readLinksFromDB(Connection conn, Network network, int[] linkIDs)
		throws SQLException, NetworkDataException
	{
		// Returns links keyed by Integer link ID. Null arguments or missing metadata give an empty
		// map, a null link table name gives null, and a missing required column prints a message
		// and returns what has been read so far.
		HashMap links = new HashMap();
		if (conn != null && network != null & linkIDs != null)
		{
			NetworkMetadata metadata = network.getMetadata();
			if (metadata == null)
				return links;
		int linkBatchSize = getBatchSize();
		
		// 分批读取，避免 IN 列表过长
		if(linkIDs.length >linkBatchSize)
		{
			// Assumes a positive batch size. With 250 IDs and a batch of 100 this gives 2 full
			// chunks, and the remaining 50 go through the branch below.
			int noChunks = linkIDs.length/linkBatchSize;
			
			int from = 0;
			// One buffer is reused for every full chunk. Each recursive call has finished building
			// its SQL from it before the next copy overwrites it.
			int [] linkBatch = new int [linkBatchSize];
			for(int i=1;i<=noChunks;i++)
			{
				System.arraycopy(linkIDs, from, linkBatch, 0, linkBatchSize);
				from += linkBatchSize;
				HashMap links1 = readLinksFromDB(conn, network, linkBatch);
				// Results are keyed by link ID, so an ID repeated across chunks keeps only the
				// last link read.
				links.putAll(links1);
				
			}
			if(linkIDs.length-(noChunks * linkBatchSize) > 0)
			{
				 // A chunk of exactly the batch size does not exceed the limit, so each recursive
				 // call takes the single-query path below.
				 linkBatch= new int [linkIDs.length-(noChunks * linkBatchSize)];
				 System.arraycopy(linkIDs, from, linkBatch, 0, linkIDs.length-from);
				 HashMap links1 = readLinksFromDB(conn, network, linkBatch);
				 links.putAll(links1);
				
			}
			return links;
		}
		
		
			
			// For the first query
			String sqlLink;
			
			//For the second query
			String sqlLinkGeom = null;

			//For the third query
			String sqlLinkCost = null;

			//Link table
			String linkTable = NetworkUtility.qualifiedSQLName(conn,
				metadata.getLinkGeomMetadata().getTableName(true));

			//Geometry column
			String linkGeomCol = 
				metadata.getLinkGeomMetadata().getColumnName();
			int srid = metadata.getLinkGeomMetadata().getSrid();
			int noOfDims = metadata.getLinkGeomMetadata().getNoOfDims();
			
			//Cost
			String linkCostCol = metadata.getLinkCostColumn();
			// This is checked before the name is upper-cased. When the cost is a function, the
			// column check below is skipped and the cost is filled in by the third query.
			boolean costIsFunction = isFunctionName(linkCostCol);
			String durationCol = metadata.getLinkDurationColumn();
			boolean durationIsFunction = isFunctionName(durationCol);

			if (linkTable == null)
				return null;
			if (!NetworkUtility.columnExists(conn, linkTable, "LINK_ID"))
			{
				System.out.println("Link Column: LINK_ID missing!");
				return links;
			}

			// Configured names are upper-cased so they match the column names the query reports,
			// which Oracle gives in upper case for unquoted identifiers.
			if (linkGeomCol != null)
				linkGeomCol = linkGeomCol.toUpperCase();
			if (linkCostCol != null)
				linkCostCol = linkCostCol.toUpperCase();
			if (durationCol != null)
				durationCol = durationCol.toUpperCase();
			
			Statement summaryLinkStmt = null;
			Statement tmpStmt = null;
			Statement tmpStmt1 = null;
			ResultSet rs = null;
			ResultSet tmpRs = null;
			ResultSet tmpRs1 = null;

			// IDs are ints, so they go into the IN list without quoting.
			String idSQL = " WHERE LINK_ID IN (";
			int len= linkIDs.length;
		for(int i=0;i<len;i++)
			{
				idSQL = idSQL+linkIDs[i];
				if (i!=len-1)
				idSQL = idSQL+",";
			}
			idSQL=idSQL+")";
			
			// 网络名作为字符串字面量嵌入 SQL，需转义单引号
			String networkName = network.getName();
			if (networkName != null)
				networkName = networkName.replace("'", "''");
			
			// SELECT * lets optional columns such as LINK_NAME or ACTIVE be detected from the
			// result set instead of being required.
			sqlLink =  "SELECT  * FROM  " + linkTable + idSQL; //$NON-NLS-1$
             sqlLinkGeom = " SELECT LINK_ID, sdo_net.get_link_geometry('"+networkName+"',LINK_ID)" + " FROM " + linkTable + idSQL;
            sqlLinkCost = 
            	" SELECT LINK_ID, " + linkCostCol + "  FROM " + linkTable + idSQL;
			try
				{
					summaryLinkStmt = conn.createStatement();
					tmpStmt = conn.createStatement();
					tmpStmt1 = conn.createStatement();

					summaryLinkStmt.setFetchSize(100);
					rs = summaryLinkStmt.executeQuery(sqlLink);
					HashSet linkCols = NetworkUtility.getColumnNames( rs);
					if (!linkCols.contains("LINK_ID"))
					{
						System.out.println("Link Column: LINK_ID missing!");
						return links;
					}
					
						int linkID, linkLevel, linkType = 0;
						int directInt, partitionID; 
						String linkName;
						String activeInt;
						double linkCost = 1.0d;
						double linkDuration = 0.0d;
						int nStart, nEnd;
						Object geomObj = null;
	
						boolean active;
						boolean bidirected;
	
						boolean hasName, hasLevel, hasActive, hasPartitionID;
						boolean hasCostCol, durationCol2, hasTypeCol, hasBidirectedCol;
	
						hasName = false;
						hasLevel = false;
						hasActive = false;
						hasPartitionID = false;
						hasCostCol = false;
						hasTypeCol = false;
						hasBidirectedCol = false;
						durationCol2 = false;
	
						JGeometry geom = null;
	
						int geomID = 0;						
						double p1,p2;
	
						Object partType;
	
						if (!linkCols.contains("START_NODE_ID"))
						{
							System.out.println("Link Column: START_NODE_ID missing!");
							return links;
						}
	
						if (!linkCols.contains("END_NODE_ID"))
						{
							System.out.println("Link Column: END_NODE_ID missing!");
							return links;
						}
	
						if (linkCostCol != null 
							&& !isFunctionName(linkCostCol) 
							&& !linkCols.contains(linkCostCol))
						{
							System.out.println("Link Column: "
											   + linkCostCol
											   + " missing!");
							return links;
						}
						if (metadata.isSDOGeometry() 
							&& linkGeomCol != null
							&& !linkCols.contains(linkGeomCol))
						{
							System.out.println("Link Geometry Column:"
											   + linkGeomCol
											   + " missing!");
							return links;
						}
						if (metadata.isSpatial() 
							&& (metadata.isLRSGeometry())
							&&(!(linkCols.contains("GEOM_ID") && linkCols.contains("START_MEASURE") && linkCols.contains("END_MEASURE"))))
						{
							System.out.println("Link LRS Column: GEOM_ID or START_MEASURE  or END_MEASURE missing!");
							return links;
						}
						if (metadata.isSpatial() 
							&& (metadata.isTopoGeometry())
							&&(!(linkCols.contains("TOPO_GEOMETRY"))))
						{
							System.out.println("Link ToPo Geometry Column: TOPO_GEOMETRY missing!");
							return links;
						}
						if (metadata.isHierarchical()
							&&(!(linkCols.contains("PARENT_LINK_ID"))))
						{
							System.out.println("Link Hierarchical Column:  PARENT_LINK_ID missing!");
							return links;
						}
	
						if (linkCols.contains("LINK_NAME"))
						{
							hasName = true;
						}
						if (linkCols.contains("LINK_LEVEL"))
						{
							hasLevel = true;
						}
						if (linkCols.contains("ACTIVE"))
						{
							hasActive = true;
						}
						if (linkCols.contains("PARTITION_ID"))
						{
							hasPartitionID = true;
						}
						if (linkCols.contains(linkCostCol))
						{
							hasCostCol = true;
						}
						if (linkCols.contains("LINK_TYPE"))
						{
							hasTypeCol = true;
						}
						// BIDIRECTED is only consulted for networks that are not undirected.
						if (!metadata.isUndirected() && linkCols.contains("BIDIRECTED"))
						{
							hasBidirectedCol = true;
						}
						if (linkCols.contains(durationCol))
						{
							durationCol2 = true;
						}
						while (rs.next())
						{
							linkID = rs.getInt("LINK_ID");
                            
							linkName = null;
							if (hasName)
							{
								linkName = rs.getString("LINK_NAME");
							}
							nStart = rs.getInt("START_NODE_ID");
							nEnd = rs.getInt("END_NODE_ID");
							geomObj = null;
	
							Node startNode = network.getNode(nStart);
							Node endNode = network.getNode(nEnd);
	
							// Links are skipped when either end node is not already in the
							// network, so nodes must be loaded before links.
							if (startNode == null || endNode == null)
							{
								continue;
							}
	
	
							linkLevel = 0;
							if (hasLevel)
							{
								linkLevel = rs.getInt("LINK_LEVEL");
							}
	
	
	
							
							// A missing ACTIVE column or a NULL value counts as active. Only 'N',
							// in any case, marks a link inactive.
							activeInt = "Y";

							if (hasActive)
							{
								activeInt = rs.getString("ACTIVE");
							}
	
							if (activeInt != null)
								activeInt = activeInt.toUpperCase();
	
							active = true;
							if (activeInt != null && activeInt.equals("N"))
							{
								active = false;
							}
							// Without a cost column every link costs 1.0, and without a duration
							// column the duration is 0.
							linkCost = 1.0;
	
							if (linkCostCol != null && hasCostCol)
							{
	
								linkCost = rs.getDouble(linkCostCol);
							}
	
							linkDuration = 0d;
							if (durationCol != null && durationCol2)
							{
								linkDuration = rs.getDouble(durationCol);
							}
							partitionID = 1;
	
							linkType = 0;
							partType = null;
							if (hasTypeCol)
							{
								partType = rs.getObject("LINK_TYPE");
							}
	
							bidirected = false;
							String yesno = null;
							// Undirected networks always treat links as bidirected. Directed ones
							// do so only when BIDIRECTED is 'Y', in any case.
							if(metadata.isDirected())
							{	
							if (hasBidirectedCol)
							{
								yesno = rs.getString("BIDIRECTED");
								
							}
							
							
								if (yesno != null && yesno.equalsIgnoreCase("Y"))
								{
									bidirected = true;
								}
							
								
							}
							else
							bidirected = true;
	
							geomObj = null;
							geom = null;
	
							if (metadata.isSpatial()) 
							{
								if (metadata.isSDOGeometry()
									&& linkGeomCol != null)
								{
									geomObj = rs.getObject(linkGeomCol);
								}
								// Only SDO geometry columns are read here. LRS and topology links
								// get their geometry from the second query below.
								if (geomObj != null)
									geom =
										JGeometry.load((oracle.sql.STRUCT) geomObj);
								else
									geom = null;
	
							}
							geomID = 0;
							p1 = 0d;
							p2 = 0d;
							if (metadata.isLRSGeometry())
							{
								geomID = rs.getInt("GEOM_ID");
								p1 = rs.getDouble("START_MEASURE");
								p2 = rs.getDouble("END_MEASURE");
	
							}
	
							
							Integer parentLinkID = null;
							int newLevel=0;
							if(metadata.isHierarchical())
							{
							// Read as BigDecimal so that a NULL parent stays null instead of
							// becoming 0.
							BigDecimal parentLink=rs.getBigDecimal("PARENT_LINK_ID");
							if(parentLink != null)
							{
							parentLinkID = new Integer(parentLink.intValue());
							}	
							
							if(startNode.getHierarchyLevel() == 0)
							{
							newLevel = 1;
							}
							}
							
							Link newLink = new LinkImpl(linkID,
														linkName,
														startNode,
														endNode,
														active,
														linkCost,
														linkLevel,
														geom);
							
							// LINK_TYPE must hold character data, because the value is cast to
							// String.
							newLink.setType(( String) partType);
							((LinkImpl)newLink).setHierarchyInfo(parentLinkID, null);
							
							if(parentLinkID != null)
							{
							
							// The parent is looked up among links already in the network. It ends
							// up null if the parent is not loaded yet.
							newLink.setParentLink(network.getLink(parentLinkID.intValue()));
							}
							else
							newLink.setParentLink(null);
							newLink.setDuration(linkDuration);
							// This is called only when the link is bidirected. Otherwise LinkImpl
							// keeps its own default.
							if(bidirected)
							{
							((LinkImpl)newLink).setBidirected(bidirected);
							}
							if(metadata.isLRSGeometry())
							{
								newLink.setGeomID(geomID);
								newLink.setMeasure(p1, p2);
							}
							if(metadata.containsUserData())
							{
								readUserData(metadata.getUserDataMetadata(),rs,linkCols,newLink );
							}
																	
							links.put(new Integer(linkID), newLink);
						}
						
					}
					catch (SQLException sqle)
			{
				// The exception is rethrown after the finally block below has closed the result
				// sets and statements.
				throw sqle;
				
			}catch(NetworkDataException nde)
			{
				throw nde;
			}
			finally
			{
				// Each resource is closed in its own try, so a failed close does not stop the
				// others from closing.
				if (rs != null)
				{
					try
					{
						rs.close();
						rs = null;
					}
					catch (SQLException sqle)
					{
						// Ignore the exception
					}
				}
				if (tmpRs != null)
				{
					try
					{
						tmpRs.close();
						tmpRs = null;
					}
					catch (SQLException sqle)
					{
					}
				}
				
				if(tmpRs1 != null)
				{
					try
					{
						tmpRs1.close();
						tmpRs1 = null;
					}
					catch (SQLException sqle)
					{
					}
				}

				if (summaryLinkStmt != null)
				{
					try
					{
						summaryLinkStmt.close();
						summaryLinkStmt = null;
					}
					catch (SQLException sqle)
					{
					}
				}
				if (tmpStmt != null)
				{
					try
					{
						tmpStmt.close();
						tmpStmt = null;
					}
					catch (SQLException sqle)
					{
					}
				}
				
				if (tmpStmt1 != null)
				{
					try
					{
						tmpStmt1.close();
						tmpStmt1 = null;
					}
					catch (SQLException sqle)
					{
					}
				}
			}
			
			// This wraps the result for getLinkFromMap. The Link objects are shared, so updates
			// below change the entries in links.
			HashMap linkMap = new HashMap();
			
			linkMap.put(new Integer(1), links);

			// This replaces geometries with those computed by sdo_net.get_link_geometry. Rows for
			// links skipped earlier are ignored because no link is found.
			if(metadata.isLRSGeometry() || metadata.isTopoGeometry() ){
			try
			{
				tmpStmt = conn.createStatement();
				tmpRs1 = null;

				tmpStmt.setFetchSize(100);
				

				tmpRs1 = tmpStmt.executeQuery(sqlLinkGeom);
				
					int id1;
					Object obj = null;
					JGeometry gm = null;

					Link cl = null;

					while (tmpRs1.next())
					{
						id1 = (int) tmpRs1.getInt(1);
						obj = tmpRs1.getObject(2);
						gm = null;
						
						if (obj != null)
							gm = JGeometry.load((oracle.sql.STRUCT) obj);

						cl = getLinkFromMap(linkMap, id1);
						
						
						if (cl != null)
						{							
							cl.setGeometry(gm);							
						}
					}
				
			}
			catch (SQLException sqle)
			{
				throw sqle;
			}
			finally
			{
				if (tmpRs1 != null)
				{
					try
					{
						tmpRs1.close();
						tmpRs1 = null;
					}
					catch (SQLException sqle)
					{
					}
				}
							

				if (tmpStmt != null)
				{
					try
					{
						tmpStmt.close();
						tmpStmt = null;
					}
					catch (SQLException sqle)
					{
					}
				}
			}
			}

			// The cost function is evaluated in SQL per link, overriding the default cost of 1.0
			// set above.
			if (costIsFunction)
			{				
				try
				{
					tmpStmt = conn.createStatement();
					tmpRs1 = null;

					tmpStmt.setFetchSize(100);
					tmpRs1 = tmpStmt.executeQuery(sqlLinkCost);
					int id1;
					

					double dnVal = 0.0;
					Link cl = null;

					while (tmpRs1.next())
					{
						id1 = (int) tmpRs1.getInt(1);
						dnVal = 0.0d;
						
						dnVal = tmpRs1.getDouble(2);
					
						cl = getLinkFromMap(linkMap, id1);
						
						if (cl != null)
						{						
							cl.setCost(dnVal);							
						}
					}
					
				}
				catch (SQLException sqle)
				{
					throw sqle;
				}
				finally
				{
					if (tmpRs1 != null)
					{
						try
						{
							tmpRs1.close();
							tmpRs1 = null;
						}
						catch (SQLException sqle)
						{
						}
					}
					
										
					if (tmpStmt != null)
					{
						try
						{
							tmpStmt.close();
							tmpStmt = null;
						}
						catch (SQLException sqle)
						{
						}
					}
				}
			}

		}
		
		// Also reached with an empty map when any argument is null.
		return links;
	}

	/**********************************************************************/	

	

	}
