package oracle.xdo.common.util;

import oracle.xdo.common.log.Logger;

// used for keeping a thread based context
public class ThreadContext {
  /**
   * One root context per thread, created on first use. Every access locks this map, and a thread's
   * entry stays until clear() is called on that thread.
   */
  private static HashTable sThreadMap = new HashTable(71); // thread to
  // context map

  private ThreadContext mParent; // parent context
  /**
   * On the root this points to the innermost pushed level, or to itself when nothing is pushed. On
   * a pushed level it always points to itself.
   */
  private ThreadContext mTop; // current top level context
  private HashTable mContext; // context for this level

  public ThreadContext() {
    mContext = new HashTable(23);
    mTop = this; // top level
  }

  /**
   * A pushed level: its parent is the previous innermost level, and mTop is itself, so put() and
   * get() on it stay at this level.
   */
  public ThreadContext(ThreadContext parent) {
    mContext = new HashTable(23);
    mParent = parent; // keep the previous as parent context
    mTop = this; // tells we are level one
  }

  // initialize the context for the current thread
  public static ThreadContext init() {
    return currentContext();
  }

  // clear the context for the current thread
  public static void clear() {
    // After removal the next currentContext() on this thread starts from an empty root with no
    // levels.
    Thread t = Thread.currentThread();
    synchronized (sThreadMap) {
      sThreadMap.remove(t);
    }
  }

  public static ThreadContext currentContext() {
    Thread t = Thread.currentThread();
    ThreadContext obj = null;
    synchronized (sThreadMap) {
      obj = (ThreadContext)sThreadMap.get(t);
      if (obj == null) {
        obj = new ThreadContext();
        sThreadMap.put(t, obj);
      }
    }
    return obj;
  }

  // new context push
  public void pushContextLevel() {
    // Called on the root, as returned by currentContext(). The new level is chained to the current
    // innermost one and becomes the root's mTop.
    ThreadContext child = new ThreadContext(mTop); // create new based on our

    // context
    mTop = child; // new top context
  }

  // context pop
  public void popContextLevel() {

    // A pop at the root only logs. Values put at a popped level are dropped with that level.
    if (mTop != this && mTop != null) {
      if (mTop.mParent != null)
        mTop = mTop.mParent; // back up parent
      else
        Logger.log(this, "Context level is out of sync", 5);
      return;
    } else {
      Logger.log(this, "Context level is out of sync", 5);
    }
  }

  /**
   * Lookup runs from the innermost level outward, and a null result at one level falls through to
   * its parent.
   */
  public Object get(Object key) {
    Object obj = null;
    // if we have parent context and we do not have the key
    // match, we will look the parent's context
    if (mParent == null) {
      if (mTop == this)
        obj = mContext.get(key);
      else
        obj = mTop.get(key);
    } else {
      obj = mContext.get(key);
      if (obj == null) {
        // The root's map is read directly, because root.get() delegates to mTop and would recurse
        // back down forever.
        if (mParent.mParent == null)
          obj = mParent.mContext.get(key);
        else
          obj = mParent.get(key);
      }
    }
    return obj;
  }

  /**
   * Called on the root, this writes to the innermost level, so the value shadows outer ones only
   * until the next pop.
   */
  public Object put(Object key, Object obj) {
    return mTop.mContext.put(key, obj);
  }

  /****** TESTING *******/
  private static void putContextValue(String key, String val) {
    System.out.println("Context put(" + key + ", " + val + ")");
    ThreadContext context = ThreadContext.currentContext();
    context.put(key, val);
  }

  private static void printContextValue(String key) {
    ThreadContext context = ThreadContext.currentContext();
    String val = (String)context.get(key);
    System.out.println("Context get(" + key + ", " + val + ")");
  }

  private static void push() {
    ThreadContext context = ThreadContext.currentContext();
    context.pushContextLevel();
    System.out.println("Context push");
  }

  private static void pop() {
    ThreadContext context = ThreadContext.currentContext();
    context.popContextLevel();
    System.out.println("Context pop");
  }

  /**
   * Here Key2 reads hello22 after two pushes. After the first pop Key4 reads null. The third pop
   * is at the root and only logs, so KeyA keeps helloA1 until it is set to helloA0.
   */
  public static void main(String[] argc) {
    putContextValue("Key1", "hello11");
    putContextValue("Key2", "hello21");
    push();
    putContextValue("Key2", "hello22");
    putContextValue("Key3", "hello32");
    push();
    putContextValue("Key3", "hello33");
    putContextValue("Key4", "hello43");
    printContextValue("Key4");
    printContextValue("Key3");
    printContextValue("Key2");
    printContextValue("Key1");
    pop();
    putContextValue("KeyA", "helloA2");
    putContextValue("KeyB", "helloB2");
    printContextValue("Key4");
    printContextValue("Key3");
    printContextValue("Key2");
    printContextValue("Key1");
    printContextValue("KeyA");
    printContextValue("KeyB");
    pop();
    putContextValue("KeyA", "helloA1");
    putContextValue("KeyB", "helloB1");
    printContextValue("Key4");
    printContextValue("Key3");
    printContextValue("Key2");
    printContextValue("Key1");
    printContextValue("KeyA");
    printContextValue("KeyB");
    pop();
    printContextValue("KeyA");
    putContextValue("KeyA", "helloA0");
    putContextValue("KeyB", "helloB0");
    printContextValue("Key4");
    printContextValue("Key3");
    printContextValue("Key2");
    printContextValue("Key1");
    printContextValue("KeyA");
    printContextValue("KeyB");
    ThreadContext.clear();
  }

}
