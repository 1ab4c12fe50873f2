package oracle.lbs.foi;

import java.util.ArrayList;

/**
 * Aborts the rendering threads of a theme and waits until they have stopped.
 */
public class ThemeAbortingThread extends Thread {
  private Object[] threads;

  public ThemeAbortingThread(ArrayList<ThemeRenderingThread> l) {
    threads = l.toArray();
  }

  public void run() {
    for (Object t : threads)
      ((ThemeRenderingThread)t).abort();
    for (Object t : threads) {
      try {
        ((ThemeRenderingThread)t).join();
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
