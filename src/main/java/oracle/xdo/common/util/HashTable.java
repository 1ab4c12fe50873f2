package oracle.xdo.common.util;

import java.io.Serializable;
import java.util.Enumeration;

import oracle.xdo.common.log.Logger;

/**
 * HashTable
 * 
 */
public class HashTable implements Cloneable, Serializable
{

  private static final int ENUM_KEY = 0;

  private static final int ENUM_VAL = 1;

  /**
   * A table of 23 slots holds (int)(23 * 0.7) = 16 entries; the 17th put triggers a resize.
   */
  private static final double LOAD_FACTOR = 0.7;

  /**
   * Each slot heads a singly linked chain of the entries whose masked hash maps to it.
   */
  private Entry[] mEntries;

  private int mCount;

  private int mMaxCount;

  //
  // constructor
  //

  /**
   * Constructs a HashTable with default size; see {@link #HashTable(int)}
   */
  public HashTable()
  {
    this(23);
  }

  /**
   * Constructs a HashTable with specific size.
   * 
   * @param i
   *          the size threshold of table. Using number of prime can bring
   *          minimal collision.
   * @see #calcNewSize
   */
  public HashTable(int i)
  {
    // i must be positive; with a zero-length table every slot computation divides by zero.
    mEntries = new Entry[i];
    mCount = 0;
    mMaxCount = (int) (i * LOAD_FACTOR);
  }

  //
  // public methods
  //

  /**
   * Gets the object associated with the key.
   * 
   * @param key
   *          a non-null key
   * @return the object associated with key
   */
  public Object get(Object key)
  {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    // Masking the sign bit keeps the slot non-negative, e.g. hash -1 gives 2147483647 % 23 = 5.
    int j = (hash & 0x7FFFFFFF) % entries.length;

    for (Entry entry = entries[j]; entry != null; entry = entry.mNext)
    {
      // The stored hash is compared first, so equals runs only on likely matches. Identity is
      // checked before equals.
      if ((hash == entry.mHash)
          && ((entry.mKey == key) || entry.mKey.equals(key)))
      {
        return entry.mObjVal;
      }
    }

    return null;
  }

  /**
   * Remove from the map the object associated with the key.
   * 
   * @param key
   *          a non-null key
   * @return the object associated with key
   */
  public Object remove(Object key)
  {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    int j = (hash & 0x7FFFFFFF) % entries.length;
    Entry oldEntry = entries[j];
    Object oldValue = null;

    if (oldEntry == null)
    {
      return null;
    } // if

    HashTable.Entry entry;

    // The chain head is unlinked by moving the slot to its successor. Later entries are unlinked
    // from their predecessor in the loop below.
    if ((hash == oldEntry.mHash)
        && ((oldEntry.mKey == key) || oldEntry.mKey.equals(key)))
    {
      oldValue = oldEntry.mObjVal;
      entries[j] = entries[j].mNext;
      mCount--;

      return oldValue;
    }

    for (entry = oldEntry.mNext; entry != null; entry = entry.mNext)
    {
      if ((hash == entry.mHash)
          && ((entry.mKey == key) || entry.mKey.equals(key)))
      {
        oldEntry.mNext = entry.mNext;
        oldValue = entry.mObjVal;
        mCount--;

        return oldValue;
      }

      oldEntry = entry;
    }

    // An absent key returns null and leaves the count unchanged.
    return oldValue;
  }

  /**
   * Puts a valued keyed by key to the map. If an object is already there, 
   * it will be replaced and returned.
   * 
   * @param key
   *          the key
   * @param obj
   *          the value
   * @return the old value already occupying the key, null if the key is empty.
   */
  public Object put(Object key, Object obj)
  {
    // Check if key exist in map
    Entry[] entries = mEntries;
    int hash = key.hashCode(); // Create hash

    int j = (hash & 0x7FFFFFFF) % entries.length; // Get slot
    Entry entry = entries[j]; // Get entry on slot

    // An existing key keeps its entry and only its value changes, so the count and the table size
    // stay the same.
    while (entry != null)
    {
      if (hash == entry.mHash)
        if ((entry.mKey == key) || entry.mKey.equals(key))
        {
          Object oldValue = entry.mObjVal;
          entry.mObjVal = obj;
          return oldValue;
        }

      entry = entry.mNext;
    }

    // Key does not exist, so simply append
    entry = new Entry(key, obj);
    // New entries go to the head of the chain.
    entry.mNext = entries[j];

    // Assign new slot
    entries[j] = entry;
    mCount++;

    // Resize if necessary
    if (mCount > mMaxCount)
    {
      // Example: with 23 slots, the 17th entry grows the table to 47, whose limit is 32.
      resize(calcNewSize(entries.length));
    } // if

    return null;
  }

  /**
   * Calculate table size: a number not divisible by 2, 3, 5, or 7 keeps
   * collisions low.
   * @param oldSize the old size 
   * @return the new size we should, probably, use
   */
  private static int calcNewSize(int oldSize)
  {
    // Find the first number from twice the old size plus one that is not
    // divisible by 2, 3, 5 or 7
    int newSize = oldSize * 2 + 1;

    // Example: 47 gives 95, which is divisible by 5, then 96, then 97, which is returned.
    while (true)
    {
      if (((newSize % 2) == 0) || ((newSize % 3) == 0) || 
          ((newSize % 5) == 0) || ((newSize % 7) == 0))
      {
        ++newSize;
      }
      else
      {
        return newSize;
      }
    }
  }

  /**
   * Resize the internal array
   * @param newSize the new size we should use
   */
  private void resize(int newSize)
  {
    Entry[] newEntries = new Entry[newSize];
    Entry entry, entry1;
    for (int i = 0; i < mEntries.length; i++)
    {
      // Entries are relinked, not copied, using the stored hash, so hashCode is not called again.
      // Order within a slot is not kept.
      for (entry = mEntries[i]; entry != null;)
      {
        entry1 = entry;
        entry = entry.mNext;
        int newIdx = (entry1.mHash & 0x7FFFFFFF) % newSize;
        entry1.mNext = newEntries[newIdx];
        newEntries[newIdx] = entry1;
      }
    }

    mEntries = newEntries;
    mMaxCount = (int) (newSize * LOAD_FACTOR);
  }

  /**
   * Convert to string format
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(1024);
    Enumeration enu = keys();
    sb.append("[");

    // Output looks like "[k1:v1, k2:v2]"; an empty table gives "[]".
    if (enu.hasMoreElements())
    {
      Object key = enu.nextElement();
      sb.append(key).append(":").append(get(key));
    }

    while (enu.hasMoreElements())
    {
      sb.append(", ");

      Object key = enu.nextElement();
      sb.append(key).append(":").append(get(key));
    }

    sb.append("]");

    return sb.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    try
    {
      HashTable newobj = (HashTable) super.clone();

      // Each chain is copied through Entry.clone, so relinking the copy leaves this table's chains
      // alone. Keys and values are shared.
      newobj.mEntries = new Entry[mEntries.length];

      for (int i = 0; i < mEntries.length; i++)
      {
        if (mEntries[i] != null)
        {
          newobj.mEntries[i] = (Entry) mEntries[i].clone();
        }
      }

      return newobj;
    }
    catch (Exception e)
    {
      Logger.log(e, 4);

      return null;
    }
  }

  //
  // enumeration
  //

  /**
   * Enumerates keys
   * @return the enumeration
   */
  public Enumeration keys()
  {
    return new HashEnum(mEntries, ENUM_KEY);
  }

  /**
   * Enumerates values
   * @return the enumeration
   */
  public Enumeration values()
  {
    return new HashEnum(mEntries, ENUM_VAL);
  }

  /**
   * Returns size of the map
   * @return the size
   */
  public int size()
  {
    return mCount;
  }

  //
  // nested classes
  //

  static class Entry implements Cloneable, Serializable
  {
    private Object mObjVal;

    private Object mKey;

    private int mHash;

    private Entry mNext;

    /**
     * Constructs an entry with the specified key and value.
     * 
     * @param key
     *          representing location of the entry
     * @param obj
     *          value to be stored
     */
    public Entry(Object key, Object obj)
    {
      mObjVal = obj;
      mKey = key;
      mHash = mKey.hashCode();
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer(100);
      sb.append(mKey).append("=>").append(mObjVal);

      return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
      try
      {
        Entry newobj = (Entry) super.clone();

        if (mNext != null)
        {
          // Copies the rest of the chain recursively, one call per entry.
          newobj.mNext = (Entry) mNext.clone();
        }

        // the value itself is shared, not cloned
        return newobj;
      }
      catch (Exception e)
      {
        Logger.log(e, 4);

        return null;
      }
    }
  }

  /**
   * This class act as the enumeration of both keys and values
   */
  private static class HashEnum implements Enumeration
  {
    /**
     * Entry table
     */
    Entry[] mEntries;

    /**
     * Slot
     */
    int mIndex = -1;

    /**
     * Next item to return
     * 
     */
    Entry mNext;

    /**
     * Key or value mapping
     */
    int mType;

    public HashEnum(Entry[] entries, int typ)
    {
      mType = typ;
      mEntries = entries;
      // Primes mNext with the first entry; the value returned here is discarded.
      nextElement();
    }

    /*
     * Enumeration method
     */
    public Object nextElement()
    {
      // Returns null rather than throwing when no element is left.
      Entry result = mNext;

      if (mNext != null)
      {
        mNext = mNext.mNext;
      }

      if (mNext == null)
      {
        mIndex++;

        while (mIndex < mEntries.length)
        {
          if (mEntries[mIndex] != null)
          {
            mNext = mEntries[mIndex];

            break;
          }
          else
          {
            mIndex++;
          }
        }
      }

      if (result != null)
      {
        if (mType == ENUM_KEY)
        {
          return result.mKey;
        }
        else
        {
          return result.mObjVal;
        }
      }
      else
      {
        return null;
      }
    }

    public boolean hasMoreElements()
    {
      return (mNext != null);
    }
  }
}
