package oracle.lbs.mapserver.core;

import java.util.logging.Logger;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DBMapMaker;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.Style;

/**
 * Fixed-order array of mapmakers, each tagged with a data source name and a busy flag. Slots [0,
 * size) are always filled and later slots are null. Borrowers wait on this object's monitor until
 * freeMapper notifies them.
 */
public class MapperPool {
	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);

	/**
	 * busy is set by getMapper(long, String) and getAnyMapper and cleared only by freeMapper;
	 * getMapper(int) leaves it alone.
	 */
	private class PoolElement {
		 DBMapMaker mapper = null;
		 String dataSourceName = null;
		 boolean busy = false;
	}

	int size = 0;
	int capacity = 32;
	private PoolElement [] mPool = new PoolElement[capacity];

	/**
	 * Returns the live internal array, whose length is capacity rather than size, so entries past
	 * size are null.
	 */
	public Object[] getPoolAsArray()
	{
		return mPool;
	}
	
	public synchronized void addMapper(DBMapMaker m, String dataSourceName)
	{
		if(m != null)
		{
			PoolElement el = new PoolElement();
			el.mapper = m;
			el.dataSourceName = dataSourceName;
			el.busy = false;
			// A full array doubles while keeping the existing order, e.g. the 33rd add grows 32
			// slots to 64.
			if(size >= capacity)
			{
				PoolElement [] tmp = new PoolElement[capacity*2];
				System.arraycopy(mPool,0,tmp,0,capacity);
				mPool = tmp;
				capacity*=2;
			}
			mPool[size++] = el;
			log.info("added a mapper instance to the pool [data src=" + dataSourceName + "]");
		}
	}
	
	public synchronized void destroyAll()
	{
		log.warning("destroying ALL mapmaker instances.");
		for(int cnt=0;cnt<size;cnt++)
		{
			PoolElement el = mPool[cnt];
			DBMapMaker mapper = el.mapper;
			try
			{
				// get its master dataSource name first
				String masterDataSourceName = mapper.getMasterDataSource();
				// then destroy the DBMapMaker instance
				mapper.destroy();
				log.finer("Oracle connection cache for datasource "+el.dataSourceName+" is closed");
				// to avoid connection cache name collision, 
				// we have to remove the master data source
				DSManager.remove(masterDataSourceName);
			}
			catch(Exception e){log.severe(e.getMessage());}
			// The slot is cleared even when destroy or remove failed, since those errors are only
			// logged.
			mPool[cnt] = null;
		}
		size = 0;
	}
	
	/**
	 * The first pass only checks for a match, so with none the pool and DSManager stay untouched.
	 * Names match ignoring case, and busy entries are destroyed as well as free ones.
	 */
	public synchronized void destroyAllForDataSource(String dataSourceName)
	{
		boolean isExist = false;
		for(int i=0; i<size; i++)
		{
			if (mPool[i].dataSourceName.equalsIgnoreCase(dataSourceName))
			{
				isExist = true;
			}
		}
		if(isExist)
		{
			int cnt=0;
			PoolElement el;
			DBMapMaker mapper;
			// Survivors are copied in their old order into a fresh array of the same capacity.
			PoolElement[] tmpPool = new PoolElement[capacity];
			
			for(int i=0; i<size;i++)
			{
				el = mPool[i];

				if (el.dataSourceName.equalsIgnoreCase(dataSourceName))
				{
					mapper = el.mapper;
					try
					{
						log.finer("destroying mapmaker instance associated with datasource="+dataSourceName);    	
						mapper.destroy();
					}
					catch(Exception e){
						log.finest(e.getMessage());
					}
				}
				else
				{
					tmpPool[cnt++] = el;
				}
			}
			this.mPool = tmpPool;
			size = cnt;
			// remove the corresponding data source
			DSManager.remove( dataSourceName );
		}
	}

	/**
	 * Gets a free mapmaker instance for the data source specified.
	 * It will automatically wait for a period of time and retry if
	 * no free mapmaker is found now. The amount of time for which we
	 * wait is specified by the timeout parameter.
	 * 
	 * @param timeout wait timeout in milliseconds (0 means 5 minutes)
	 * @param dataSourceName name of the data source
	 * @return a free mapmaker, or null if none became available in time
	 */
	public synchronized DBMapMaker getMapper(long timeout,String dataSourceName)
	{		
		// timeout must not be negative, because Object.wait rejects a negative value with
		// IllegalArgumentException.
		if(dataSourceName == null) return null;
		if(timeout == 0) 
		{
			// timeout of 5 minutes?!
			timeout = 300000;
		}
		DBMapMaker result = null;
		log.finer("getMapper("+dataSourceName+") begins...");
		// Elapsed time counts from here, so wake-ups don't restart the clock; a wake-up before the
		// timeout rescans the pool. wait releases the monitor, so freeMapper can run in the
		// meantime.
		long startWait = System.currentTimeMillis();
		while(result == null)
		{
			// see if there's a free mapper instance we can use
			for(int i=0;i<size;i++)
			{
				PoolElement el = mPool[i];
				if(el.busy==false && el.dataSourceName.equalsIgnoreCase(dataSourceName))
				{
					el.busy = true;
					result = el.mapper;
					log.finer("getMapper() succeeded.");
					return result;
				}
			}
			// none found, so wait for a while
			try { wait(Math.max(1, timeout - (System.currentTimeMillis()-startWait))); }
			catch(InterruptedException ie) { Thread.currentThread().interrupt(); return null; }
			// see if its time to time out
			if(System.currentTimeMillis()-startWait >= timeout)
			{
				log.severe("Timed out waiting for a free MapMaker.");
				return null;
			}
			log.finer("getMapper("+dataSourceName+") interrupted and trying again...");
		}
		return result;
	}
	
	/**
	 * Gets the first free mapmaker from the pool, regardless of its
	 * data source, waiting up to the given timeout if none is free.
	 * 
	 * @param timeout wait timeout in milliseconds (0 means 5 minutes)
	 * @return a free mapmaker, or null if the pool is empty or none became available in time
	 */
	public synchronized DBMapMaker getAnyMapper(long timeout)
	{		
		if(timeout == 0) 
		{
			// timeout of 5 minutes?!
			timeout = 300000;
		}
		DBMapMaker result = null;
		log.finer("getAnyMapper() begins...");
		long startWait = System.currentTimeMillis();
		// An empty pool returns null at once instead of waiting out the timeout.
		if(size == 0) return null;
		while(result == null)
		{
			// see if there's a free mapper instance we can use
			for(int i=0;i<size;i++)
			{
				PoolElement el = mPool[i];
				if(el.busy==false)
				{
					el.busy = true;
					return el.mapper;
				}
			}
			// none found, so wait for a while
			try { wait(Math.max(1, timeout - (System.currentTimeMillis()-startWait))); }
			catch(InterruptedException ie) { Thread.currentThread().interrupt(); return null; }
			// see if its time to time out
			if(System.currentTimeMillis()-startWait >= timeout)
			{
				log.severe("Timed out waiting for any free MapMaker.");
				return null;
			}
		}
		return result;
	}

	
	/**
	 * Looks up by position only and does not mark the entry busy; indexes outside [0, size) give
	 * null.
	 */
	public synchronized DBMapMaker getMapper(int index)
	{		
		DBMapMaker mm = null;
		if(size == 0) return null;
		if(index < 0 || index > size-1) return null;

		return mPool[index].mapper;
	}


	/**
	 * Matches by identity, so an unknown or already removed mapper is ignored. notifyAll rather
	 * than notify, because waiters may want different data sources and a single wake-up could
	 * reach one that cannot use this mapper.
	 */
	public synchronized void freeMapper(DBMapMaker mm)
	{
		log.finer("freeMapper() begins...");
		// Find the matching mapper entry and mark it as unused.
		for(int i=0;i<size;i++)
		{
			PoolElement el = mPool[i];
			if(el.mapper == mm)
			{
				el.busy = false;
				mm.setMasterSRID(0); // the next request starts from the default SRID
				notifyAll();
				break;
			}
		}
	}

	/**
	 * Adds a style to all the mapper instances in the pool.
	 * 
	 * @param s
	 * @param name
	 */
	public synchronized void addStyleToAllMappers(Style s, String name)
	{
		log.info("adding style to all mapper instances [name=" + name + "]");
		for (int i=0; i<size; i++)
		{
			mPool[i].mapper.addStyleToCache(s,name);
		}
	}

	public synchronized void deleteStyleFromAllMappers(String name)
	{
		log.finest("deleting style from all mapper instances [name=" + name + "]");
		for (int i=0; i<size; i++)
		{
			mPool[i].mapper.deleteStyleFromCache(name);
		}
	}

	/**
	 * Synchronized on the pool. Only consecutive entries with the same case-sensitive name are skipped, so
	 * a data source in non-adjacent slots is just checked again. An empty pool reports true, and
	 * entries with a null name are always checked.
	 */
	public synchronized boolean styleExists(String name)
	{
		// style existence must be checked for every data source (as it can only exist for a particular data source)
		String lastDataSourceName = null;
		for (int i=0; i<size; i++)
		{
			PoolElement pm = mPool[i];
			String currentDataSourceName = pm.dataSourceName;
			// same data source as the previous mapmaker, so it was already checked
			if (   (currentDataSourceName != null)
				&& (currentDataSourceName.equals(lastDataSourceName)) )
			{
				continue;
			}
			
			lastDataSourceName = currentDataSourceName;
			if (pm.mapper.getStyleWithName(name) == null)
			{
				return false;
			}
		}
		return true;
	}


	
	public synchronized void clearCachesForDataSource(String dataSourceName)
	{
		// iterate over mapmaker pool
		// clear caches of the mapmakers bound to dataSourceName
		for (int i=0; i<size; i++)
		{
			PoolElement el = mPool[i];
			if(el.dataSourceName.equalsIgnoreCase(dataSourceName))
			{
				el.mapper.clear();
				// clear styles also
				el.mapper.removeAllCachedStyles();
				// clear source-srid mapping
				el.mapper.clearOwnerTableSridCache();
			}
		}
	}

	public synchronized void clearThemeDataCache(String dataSourceName,
			String themeName) throws Exception {
		for (int i=0; i<size; i++)
		{
			PoolElement el = mPool[i];
			if(el.dataSourceName.equalsIgnoreCase(dataSourceName))
			{
				try {
					el.mapper.invalidateThemeDataCache(themeName,dataSourceName);
				} catch (Exception e) {
					log.warning(e.getMessage());
				}
			}
		}
	}

	public synchronized void clearAllThemeDataCaches(String dataSourceName) throws Exception {
		for (int i=0; i<size; i++)
		{
			PoolElement el = mPool[i];
			if(el.dataSourceName.equalsIgnoreCase(dataSourceName))
			{
				try {
					el.mapper.inavlidateAllThemeDataCaches(dataSourceName);
				} catch (Exception e) {
					log.warning(e.getMessage());
				}
			}
		}
	}
	public synchronized int size()
	{
		return size;
	}
		
	/**
	 * Returns the number of available (free) 
	 * mapper instances in the pool, for the given
	 * data source name.
	 * @param dataSourceName Name of the data source.
	 * @return Number of free mapper instances in the pool whose
	 * master data source name matches the given data source name. 
	 */
	public synchronized int getNumberOfAvailableMappers(String dataSourceName)
	{
		// Counts entries that are not busy and whose name recorded at addMapper matches ignoring
		// case; a null name gives 0.
		int nMapBusy=0;
		int nSize=0;
		if(dataSourceName == null) return nMapBusy;
		
		nSize = this.size();
		 
		// iterate over mapper pool
		// to see if any of the mapmakers is currently busy
		for (int i=0; i<nSize; i++)
		{
			PoolElement el = mPool[i];
			if(el.busy == false && el.dataSourceName.equalsIgnoreCase(dataSourceName))
			{
				nMapBusy++;
			}
		}
		return nMapBusy;
	}

	
	/**
	 * Returns an xml document fragment containing the
	 * mapmaker pool status information.
	 * @return the status fragment, or an error element if no configuration is loaded
	 */
	public String getStats()
	{
		// if we don't have a loaded configuration there is no point
		// actually being here at all! Just return an error element.
		if(RealWorker.config == null)
		{
			return "<error>Server config object is null</error>\n";
		}
		MapperConfig.MapDataSource [] mds = RealWorker.config.mapDataSources;
		StringBuffer sstats = new StringBuffer(2048);
		sstats.append("<!-- data source list -->\n");
		for(int i=0;i<mds.length;++i)
		{			
			String theDataSource = mds[i].name;

			int nAvailableMapper = getNumberOfAvailableMappers(theDataSource);
			int nMaxConn         = mds[i].maxConn;
			int nActiveConn = 0;
			int nAvailableConn = 0;
			String errText = "";

			// also get jdbc connection cache stats:
			try
			{
				OracleConnectionCacheManager oracmgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
				// The cache name is the data source name plus "_conncache", e.g. "ds1" gives
				// "ds1_conncache". On failure both counts stay 0 and an XML comment marks the
				// error.
				nActiveConn = oracmgr.getNumberOfActiveConnections(theDataSource+"_conncache");
				nAvailableConn = oracmgr.getNumberOfAvailableConnections(theDataSource+"_conncache");
			}
			catch (Exception e)
			{
				log.warning("Cannot obtain connection stats: "+e.getMessage());
				errText = "    <!-- Error: cannot obtain connection stats! -->\n";
			}
			
			sstats.append("<data-source name=\"" + mds[i].name + "\">\n");
			// Reports the configured mapper count, not how many entries the pool actually holds.
			sstats.append("    <mappers>" + mds[i].numMappers + "</mappers>\n");
			sstats.append("    <free-mappers>" + nAvailableMapper + "</free-mappers>\n"); 
			sstats.append("    <!--  JDBC connection stats -->\n");
			sstats.append(errText); 
			sstats.append("    <active-connections>" + nActiveConn + "</active-connections>\n");
			sstats.append("    <free-connections>" + nAvailableConn + "</free-connections>\n");
			sstats.append("    <connections-limit>" + nMaxConn + "</connections-limit>\n");
			sstats.append("</data-source>\n");
			sstats.append("\n");
		}
		return sstats.toString();
	}
}
