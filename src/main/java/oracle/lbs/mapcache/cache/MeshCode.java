/*
 * Turns tile positions at one zoom level into paths of base-20 digit pairs used as directory
 * names, and back. A code can be built from a path string, from column and row indices, or from
 * map coordinates, and each constructor fills the indices, the digit arrays, the bounding box and
 * the path string. An upper-level code covers a block of upperLevelXFactor by upperLevelYFactor
 * tiles and can list the paths of the tiles inside it.
 */
package oracle.lbs.mapcache.cache;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.StringTokenizer;

import oracle.lbs.mapcache.config.CoordinateSystem;
import oracle.lbs.mapcache.config.ZoomLevelDefinition;
import oracle.lbs.mapserver.core.OMSException;

/**
 * The mesh code system used to arrange the map tiles in directory tree.
 */
public class MeshCode {
	/**
	 * Digits are kept most significant first, and meshX and meshY are the tile column and row
	 * those digits encode.
	 */
	int[] xFactors = null;
	int[] yFactors = null;
	long meshX = 0;
	long meshY = 0;
	Rectangle2D boundingBox = null;
	String meshCodeString = null;
	
	ZoomLevelDefinition zoomLevelDef = null;
	boolean isUpperLevel = false;
	/**
	 * Set when the indices fall outside the level's min/max mesh range; the code is still built in
	 * that case.
	 */
	boolean outSideBound = false;
	
	protected MeshCode () {};
	
	public MeshCode (ZoomLevelDefinition zoomLevelDef, String inputMeshCode) throws OMSException {
		this.zoomLevelDef = zoomLevelDef;

		StringTokenizer tokenizer = new StringTokenizer(inputMeshCode, "_/ ");
		int size = tokenizer.countTokens();
		// Each level contributes one x and one y token, so the count must be exactly twice
		// meshCodeLength.
		if (size % 2 != 0 || size/2 != zoomLevelDef.meshCodeLength) {
			//xFactor, yFactor for each level, so "/2"
			throw new OMSException("Invalid mesh code:"+inputMeshCode);
		}
		
		xFactors = new int[size/2];		
		yFactors = new int[size/2];
		meshX = 0;
		meshY = 0;
		for (int i = 0; i < size/2; i++) {
			try{
				String token = tokenizer.nextToken().trim();
				xFactors[i] = Integer.parseInt(token);
				// Digits are folded in base 20, so "3_1/4_2" gives meshX = 3*20+4 = 64 and meshY =
				// 1*20+2 = 22.
				meshX = meshX*20 + xFactors[i];

				token = tokenizer.nextToken().trim();
				yFactors[i] = Integer.parseInt(token);
				meshY = meshY*20 + yFactors[i];
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new OMSException("Invalid mesh code.", ex);
			}
		}
		if (meshX < zoomLevelDef.minMeshX || meshY < zoomLevelDef.minMeshY || meshX > zoomLevelDef.maxMeshX || meshY > zoomLevelDef.maxMeshY) {
			outSideBound = true;
		}
		setBoundingBox();
		meshCodeString = getMeshCodeString(xFactors, yFactors, isUpperLevel);
	}
	
	public MeshCode (ZoomLevelDefinition zoomLevelDef, long meshX, long meshY) {
		this.zoomLevelDef = zoomLevelDef;
		this.meshX = meshX;
		this.meshY = meshY;
		if (meshX < zoomLevelDef.minMeshX || meshY < zoomLevelDef.minMeshY || meshX > zoomLevelDef.maxMeshX || meshY > zoomLevelDef.maxMeshY) {
			outSideBound = true;
		}

		xFactors = new int[zoomLevelDef.meshCodeLength];		
		yFactors = new int[zoomLevelDef.meshCodeLength];
		// Digits are filled from the last slot backwards, so meshX 64 with length 2 gives [3, 4],
		// and any part above 20^length is dropped.
		long tempMeshXValue = meshX;
		for (int i = 0; i < xFactors.length; i++) {
			long nextX = tempMeshXValue/20;
			xFactors[xFactors.length-1-i] = (int)(tempMeshXValue%20);
			tempMeshXValue = nextX;
		}
		
		tempMeshXValue = meshY;
		for (int i = 0; i < yFactors.length; i++) {
			long nextY = tempMeshXValue/20;
			yFactors[yFactors.length-1-i] = (int)(tempMeshXValue%20);
			tempMeshXValue = nextY;
		}
		
		setBoundingBox();
		meshCodeString = getMeshCodeString(xFactors, yFactors, isUpperLevel);
	}
	
	public MeshCode (ZoomLevelDefinition zoomLevelDef, double xValue, double yValue) {
		// For example, with minX 0 and tileWidth 10, x = 645 falls in column floor(64.5) = 64.
		this (zoomLevelDef, (long)(Math.floor((xValue - zoomLevelDef.coordinateSystem.minX)/zoomLevelDef.tileWidth)), (long)(Math.floor((yValue - zoomLevelDef.coordinateSystem.minY)/zoomLevelDef.tileHeight)));
	}
	
	public MeshCode getUpperLevelMeshCode () {
		MeshCode mc = null;
		// Indices are rounded down to a multiple of the factor, so with factor 4 a meshX of 66
		// becomes 64.
		mc = new MeshCode (zoomLevelDef, 
				(long)Math.floor((double)meshX / zoomLevelDef.upperLevelXFactor) * zoomLevelDef.upperLevelXFactor,
				(long)Math.floor((double)meshY / zoomLevelDef.upperLevelYFactor) * zoomLevelDef.upperLevelYFactor);
		// Marking the code as upper level appends "_U" to the path and widens the bounding box to
		// the whole block.
		mc.setIsUpperLevel(true);
		return mc;
	}
	
	public int getMeshLevel () {
		return xFactors.length-1;
	}
	
	protected void setBoundingBox () {
		CoordinateSystem coorSys = zoomLevelDef.coordinateSystem;
		double topLeftX = coorSys.minX + zoomLevelDef.tileWidth * meshX;
		double topLeftY = coorSys.minY + zoomLevelDef.tileHeight * meshY;
		
		if (!isUpperLevel) {
			boundingBox = new Rectangle2D.Double (topLeftX, topLeftY, zoomLevelDef.tileWidth, zoomLevelDef.tileHeight);
		} else {
			boundingBox = new Rectangle2D.Double (topLeftX, topLeftY, zoomLevelDef.tileWidth * zoomLevelDef.upperLevelXFactor, zoomLevelDef.tileHeight * zoomLevelDef.upperLevelYFactor);
		}
	}
	
	private String getMeshCodeString (int[] xFactors, int[] yFactors, boolean isUpperLevel) {
		StringBuffer strBuff = new StringBuffer (xFactors.length * 10);
		for (int i = 0; i < xFactors.length; i++) {
			strBuff.append (xFactors[i] + "_" + yFactors[i] + File.separator);
		}
		// Drops the trailing separator, so [3, 4] and [1, 2] give "3_1/4_2" where the separator is
		// "/".
		strBuff.delete (strBuff.length()-1, strBuff.length()).toString();
		if (isUpperLevel) {
			strBuff.append("_U");
		}
		return strBuff.toString();
	}
	
	protected void setIsUpperLevel (boolean isUpperLevel) {
		this.isUpperLevel = isUpperLevel;
		if (this.isUpperLevel == true) {
			if (meshCodeString != null) {
				meshCodeString = meshCodeString + "_U";
			}
			if (boundingBox != null) {
				setBoundingBox ();
			}
		}
	}
	
	public String[][] getChildrenMeshCodes () {
		String[][] childrenMeshCodes = null;
		// Only upper-level codes have children, so other codes return null.
		if (!this.isUpperLevel) {
			return childrenMeshCodes;
		}
		
		int[] xFactors0 = new int[xFactors.length];
		int[] yFactors0 = new int[yFactors.length];
		System.arraycopy(xFactors, 0, xFactors0, 0, xFactors.length);
		System.arraycopy(yFactors, 0, yFactors0, 0, yFactors.length);
		// Rows come first and the columns second, so each row holds upperLevelXFactor children.
		childrenMeshCodes = new String[zoomLevelDef.upperLevelYFactor][zoomLevelDef.upperLevelXFactor];
		for (int i = 0; i < zoomLevelDef.upperLevelYFactor; i++) {
			// A digit that reached 20 wraps to its remainder and carries into the next more
			// significant digit, and the first digit never wraps; for example [3, 20] becomes [4,
			// 0].
			for (int q = yFactors0.length-1; q > 0; q--) {
				if (yFactors0[q] >= 20) {
					yFactors0[q] = yFactors0[q] % 20;
					yFactors0[q-1]++;
				} else {
					break;
				}
			}
			for (int j = 0; j < zoomLevelDef.upperLevelXFactor; j++) {
				for (int p = xFactors0.length-1; p > 0; p--) {
					if (xFactors0[p] >= 20) {
						xFactors0[p] = xFactors0[p] % 20;
						xFactors0[p-1]++;
					} else {
						break;
					}
				}
				childrenMeshCodes[i][j] = getMeshCodeString(xFactors0, yFactors0, false);
				// Steps one column right through the last digit, and the carry is applied before
				// the next child is built.
				xFactors0[xFactors.length-1]++;
			}
			// Each row restarts from the block's first column and then steps the row digit.
			System.arraycopy(xFactors, 0, xFactors0, 0, xFactors.length);
			yFactors0[yFactors.length-1]++;
		}
		return childrenMeshCodes;
	}
}
