/*
 * Builds a TrueType collection in memory, writes it to a temporary file and checks the XML list of
 * its fonts. Each font directory points to the same head, hhea and hmtx data and to a name table
 * of its own. The expected XML gives each font's full name under its index in the collection.
 */
package oracle.xdo.common.font;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The font names of a TrueType collection, listed as XML. The collection is built here: two fonts
 * that share head, hhea and hmtx and have a name table each.
 */
public class TTCNamesTest
{
  /**
   * One name record at offset 6, with its string stored from offset 18 (6 header bytes plus one
   * 12-byte record). The record is platform 3, encoding 1, language 0x409 and name id 4, with the
   * string at offset 0 of the storage.
   */
  private static byte[] nameTable(String fullName) throws Exception
  {
    byte[] s = fullName.getBytes("UTF-16BE");
    ByteBuffer b = ByteBuffer.allocate(18 + s.length);
    b.putShort((short) 0).putShort((short) 1).putShort((short) 18);
    b.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) 4).putShort((short) s.length).putShort((short) 0);
    return b.put(s).array();
  }

  private static byte[] collection(String[] names) throws Exception
  {
    byte[] head = new byte[54];
    // The value sits at offset 18 of head as the big-endian short 0x03e8.
    head[18] = 0x03; head[19] = (byte) 0xe8; // 1000 units per em
    byte[][] shared = { head, new byte[36], new byte[4] };
    String[] tags = { "head", "hhea", "hmtx", "name" };
    // The collection header is 12 bytes plus one 4-byte directory offset per font.
    int dirs = 12 + 4 * names.length;
    ByteBuffer b = ByteBuffer.allocate(4096);
    b.put("ttcf".getBytes("US-ASCII")).putInt(0x10000).putInt(names.length);
    // Each font directory is 12 bytes plus 16 per table record; the table data starts after all of
    // them.
    int tables = dirs + names.length * (12 + 16 * tags.length);
    for (int i = 0; i < names.length; i++)
      b.putInt(dirs + i * (12 + 16 * tags.length));
    // Each name table is placed after the shared tables; pos advances only for name tables.
    int pos = tables + 56 * shared.length; // the shared tables first, 56 bytes apart
    for (int i = 0; i < names.length; i++)
    {
      b.putInt(0x10000).putShort((short) tags.length).putShort((short) 0).putInt(0);
      for (int t = 0; t < tags.length; t++)
      {
        byte[] data = (t < 3) ? shared[t] : nameTable(names[i]);
        int at = (t < 3) ? tables + 56 * t : pos;
        b.put(tags[t].getBytes("US-ASCII")).putInt(0).putInt(at).putInt(data.length);
        // The absolute put writes the table at its offset without moving the buffer position, so
        // the directory writing carries on where it was.
        b.put(at, data);
        // Name tables are padded to 4 bytes. For example, "Test Sans" takes 18 + 18 = 36 bytes,
        // and "Test Sans Bold" takes 18 + 28 = 46, rounded up to 48.
        pos += (t < 3) ? 0 : (data.length + 3) & ~3;
      }
    }
    // pos is the end of the last name table, so the returned bytes end there.
    byte[] res = new byte[pos];
    b.get(0, res);
    return res;
  }

  @Test
  public void listsTheFontsOfACollection() throws Exception
  {
    File ttc = File.createTempFile("fonts", ".ttc");
    Files.write(ttc.toPath(), collection(new String[] { "Test Sans", "Test Sans Bold" }));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TTCNames.dump(ttc.getPath(), out);
    String xml = out.toString("UTF-8");
    assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"));
    // Lines end in CRLF, and ttcno is the font's index in the collection.
    assertTrue(xml, xml.endsWith("<ttc>\r\n  <font ttcno=\"0\">\r\n    <font-name>Test Sans</font-name>\r\n  </font>\r\n"
                                 + "  <font ttcno=\"1\">\r\n    <font-name>Test Sans Bold</font-name>\r\n  </font>\r\n</ttc>\r\n"));
    ttc.delete();
  }
}
