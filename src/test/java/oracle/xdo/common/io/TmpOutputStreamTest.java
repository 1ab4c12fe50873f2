package oracle.xdo.common.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

/**
 * Bytes inserted later at marked points come out in place, in memory and in a temp file.
 */
public class TmpOutputStreamTest
{
  @Test
  public void insertsAtMarks() throws Exception
  {
    File f = File.createTempFile("tmpout", ".dat");
    for (TmpOutputStream out : new TmpOutputStream[] { new TmpOutputStream(), new TmpOutputStream(f) })
    {
      out.print("AAA");
      int first = out.mark();
      out.write("CCC".getBytes("ISO-8859-1"));
      int second = out.mark();
      out.write('E');
      out.startInsert(second);
      out.print("DD");
      out.endInsert();
      out.startInsert(first);
      out.write(new byte[9000], 0, 9000); // more than the copy buffer of outputTo
      out.println("BBB");
      out.endInsert();
      out.print("FF");
      ByteArrayOutputStream res = new ByteArrayOutputStream();
      out.outputTo(res);
      out.close();
      assertEquals("AAA" + "\0".repeat(9000) + "BBB\r\nCCCDDEFF", res.toString("ISO-8859-1"));
    }
    assertFalse(f.exists());
  }
}
