package oracle.lbs.foi;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

/**
 * Janitor of an FOI image folder: every interval minutes it deletes the images (whose name holds
 * the prefix, if one is given) older than life minutes, then the oldest ones beyond maxFiles.
 */
public class FOIImageRecycleThread extends Thread {
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER);
  private String prefix;
  private String dir;
  private int life;
  private int interval;
  private int maxFiles;
  private volatile boolean dead = false;

  public FOIImageRecycleThread(String prefix, String dir, int life, int interval, int maxFiles) {
    this.prefix = prefix;
    this.dir = dir;
    this.life = life;
    this.interval = interval;
    this.maxFiles = maxFiles;
  }

  /** Stops the thread after its current round (interrupt ends the sleep). */
  public void markDead() {
    dead = true;
  }

  public void run() {
    while (!dead) {
      try {
        recycle();
      } catch (Exception e) {
        log.log(Level.WARNING, "Cannot recycle images in " + dir, e);
      }
      try {
        sleep(interval * 60000L);
      } catch (InterruptedException e) {
      }
    }
  }

  void recycle() {
    File[] files = new File(dir).listFiles();
    if (files == null)
      return;
    long oldest = System.currentTimeMillis() - life * 60000L;
    Arrays.sort(files, new Comparator<File>() {
      public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
      }
    });
    int kept = 0;
    for (File f : files) {
      if (!f.isFile() || prefix != null && f.getName().indexOf(prefix) < 0)
        continue;
      if (f.lastModified() < oldest || kept >= maxFiles)
        f.delete();
      else
        kept++;
    }
  }
}
