/*
 * Deletes aged map image files from one directory on a timer. Each round lists the directory and
 * removes any file whose name contains the map prefix or "omschart" and whose age in whole minutes
 * exceeds lifeInMinutes. It then sleeps sleepMinutes and repeats. markDead sets the volatile flag
 * that ends the loop, though only once the current sleep finishes.
 */
package oracle.lbs.mapserver.core;

import java.io.File;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

public class MapRecycleThread extends Thread {
	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);
	String imagePath = null;
	String mapPrefix = null;
	int lifeInMinutes = 0;	// minutes
	volatile boolean stop = false;
	int sleepMinutes = 480;	// minutes
	
	public void markDead()
	{
		stop = true;
	}
	
	/**
	 * A non-positive life leaves 0, which skips deletion entirely, and a non-positive sleep keeps
	 * the 480-minute default.
	 */
	public MapRecycleThread(String mapPrefix, String imagePath, int lifeInMinutes, int sleepMinutes)
	{
		this.mapPrefix = mapPrefix;
		this.imagePath = imagePath;
		if (lifeInMinutes > 0)
			this.lifeInMinutes = lifeInMinutes;
		if (sleepMinutes > 0)
			this.sleepMinutes = sleepMinutes;
	}
	
	public void run()
	{
		String omsPrefix = "omschart";
		// all times in milliseconds
		long now;
		
		while (stop == false) 
		{
			now = System.currentTimeMillis();
			// we'll check and if necessary remove map images older than lifeInMinutes 
			if (lifeInMinutes > 0) 
				{
					log.info("cleansing old maps");
					try
					{
						File imgDir = new File(imagePath);
						
						if ( imgDir != null )
						{
							File[] the_list = imgDir.listFiles();
							if ( the_list == null )
							{
								// If the path is not a listable directory, listFiles gives null
								// and run returns, so the thread ends instead of retrying next
								// round.
								return;
							}
							File file;
							for (int i=0; i<the_list.length; ++i)
							{
								file = the_list[i];
								String imgName = file.getName();
								if ( ( imgName.indexOf(this.mapPrefix) >= 0 ) || 
									( ( imgName.indexOf( omsPrefix) >= 0 ) ) )								
								{
									// Age is truncated to whole minutes: with a life of 30, a file
									// 30.9 minutes old yields 30 and is kept until it reaches 31.
									if ( ((now - file.lastModified() )/ ( 60 * 1000 ) ) > lifeInMinutes )
									{
											file.delete();
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
			// sleep until the next cleanup round
			try {
				sleep(sleepMinutes * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
