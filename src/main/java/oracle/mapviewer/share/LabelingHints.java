/*
 * Stores labeling hints as a map from key to value, where both the listed keys and values are
 * constants of a package-private enum published as plain Object fields. put treats a null value as
 * removal, and get answers null for an absent key. clone copies the entries into a new instance
 * that shares the same constants.
 */
package oracle.mapviewer.share;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Labeling hints of a text style: alignment keys and their values. Keys and values are compared
 * by identity, so they are enum constants (which stay the same objects after deserialization).
 * The toString of a value is the word used in the text style definition.
 */
public class LabelingHints implements Serializable, Cloneable
{
  /**
   * Fixed so that serialized hints stay readable regardless of the default ID Java would derive
   * from the class shape.
   */
  static final long serialVersionUID = 8816389004811346245L;

  enum Hint
  {
    LINE_VALIGN(null), MULTILINE_TEXT_ALIGN(null), OPOINT_HALIGN(null), OPOINT_VALIGN(null),
    BASELINE("baseline"), BOTTOM("bottom"), MIDDLE("middle"), TOP("top"),
    LEFT("left"), CENTER("center"), RIGHT("right"),
    /**
     * CENTER and HCENTER both print "center" but are distinct constants, so a value meant for one
     * key is never equal to the other key's value.
     */
    START("start"), HCENTER("center"), END("end"),
    VTOP("top"), VMIDDLE("middle"), VBOTTOM("bottom"), VBASELINE("baseline");

    final String word;
    Hint(String word) { this.word = word; }
    /**
     * Keys have no word and print their constant name, for example LINE_VALIGN; values print their
     * word, so HCENTER prints "center".
     */
    public String toString() { return word == null ? name() : word; }
  }

  public static final Object KEY_LINE_VALIGN = Hint.LINE_VALIGN;
  public static final Object KEY_MULTILINE_TEXT_ALIGN = Hint.MULTILINE_TEXT_ALIGN;
  public static final Object KEY_OPOINT_HALIGN = Hint.OPOINT_HALIGN;
  public static final Object KEY_OPOINT_VALIGN = Hint.OPOINT_VALIGN;

  public static final Object VALUE_LINE_VALIGN_BASELINE = Hint.BASELINE;
  public static final Object VALUE_LINE_VALIGN_BOTTOM = Hint.BOTTOM;
  public static final Object VALUE_LINE_VALIGN_MIDDLE = Hint.MIDDLE;
  public static final Object VALUE_LINE_VALIGN_TOP = Hint.TOP;

  public static final Object VALUE_MULTILINE_TEXT_ALIGN_LEFT = Hint.LEFT;
  public static final Object VALUE_MULTILINE_TEXT_ALIGN_CENTER = Hint.CENTER;
  public static final Object VALUE_MULTILINE_TEXT_ALIGN_RIGHT = Hint.RIGHT;

  public static final Object VALUE_OPOINT_HALIGN_START = Hint.START;
  public static final Object VALUE_OPOINT_HALIGN_CENTER = Hint.HCENTER;
  public static final Object VALUE_OPOINT_HALIGN_END = Hint.END;

  public static final Object VALUE_OPOINT_VALIGN_TOP = Hint.VTOP;
  public static final Object VALUE_OPOINT_VALIGN_MIDDLE = Hint.VMIDDLE;
  public static final Object VALUE_OPOINT_VALIGN_BOTTOM = Hint.VBOTTOM;
  public static final Object VALUE_OPOINT_VALIGN_BASELINE = Hint.VBASELINE;

  private HashMap hints = new HashMap();

  public Object get(Object key)
  {
    return hints.get(key);
  }

  public Object put(Object key, Object value)
  {
    // A null value removes the key. Either way the previous value, or null, is returned, so
    // put(KEY_OPOINT_HALIGN, null) returns the old alignment.
    return value == null ? hints.remove(key) : hints.put(key, value);
  }

  public Object clone()
  {
    LabelingHints h = new LabelingHints();
    h.hints.putAll(hints);
    return h;
  }
}
