/*
 * Wraps another Generator, a new PDFGenerator when none is given, and forwards property, font,
 * page-count and Flash calls to it. Placeholders pass through a serialized temporary file:
 * writePlaceholder appends, closePlaceholderOutputStream finishes writing,
 * initPlaceholderInputStream reopens it, readPlaceholder returns them in order, and
 * cleanAllTmlFiles ends the cycle. mGeneralProperties mirrors the properties set here so
 * placeholders receive them.
 */
package oracle.xdo.generator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.font.Font;
import oracle.xdo.generator.pdf.PDFGenerator;

/**
 * A generator that passes drawing on to another one (a PDFGenerator when none is given) and keeps
 * placeholders in a temporary file until they are drawn.
 */
public abstract class ProxyGenerator extends Generator {
  /**
   * The wrapped generator; never null after construction.
   */
  protected Generator mGenerator;
  /** The properties set on this generator, handed to the placeholders. */
  protected Properties mGeneralProperties = new Properties();

  private File mTmpFile;
  private ObjectOutputStream mOut;
  private ObjectInputStream mIn;

  public ProxyGenerator(Generator generator) {
    mGenerator = (generator != null) ? generator : new PDFGenerator();
  }

  public abstract void insertPlaceholder(ProxyGeneratorPlaceholder placeholder);

  protected void writePlaceholder(ProxyGeneratorPlaceholder placeholder) {
    try {
      // The file and stream are made on the first placeholder only, so with none written mTmpFile
      // stays null and initPlaceholderInputStream opens nothing.
      if (mOut == null) {
        mTmpFile = File.createTempFile("xdoph", ".tmp");
        mOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(mTmpFile)));
      }
      mOut.writeObject(placeholder);
      mOut.reset(); // keeps no references to the written objects
    } catch (IOException e) {
      throw new XDORuntimeException(e);
    }
  }

  protected void closePlaceholderOutputStream() throws IOException {
    if (mOut != null) {
      // Closing flushes the buffered streams, which has to happen before
      // initPlaceholderInputStream or the reader may find the file incomplete.
      mOut.close();
      mOut = null;
    }
  }

  protected void initPlaceholderInputStream() throws IOException {
    if (mTmpFile != null) {
      mIn = new ObjectInputStream(new BufferedInputStream(new FileInputStream(mTmpFile)));
    }
  }

  /** The next placeholder, in the order written. */
  protected ProxyGeneratorPlaceholder readPlaceholder() {
    try {
      // Reading past the last written placeholder ends in an exception wrapped in
      // XDORuntimeException, so callers read no more than they wrote.
      return (ProxyGeneratorPlaceholder)mIn.readObject();
    } catch (Exception e) {
      throw new XDORuntimeException(e);
    }
  }

  /** Closes and deletes the temporary file. */
  protected void cleanAllTmlFiles() {
    try {
      if (mIn != null) mIn.close();
      closePlaceholderOutputStream();
    } catch (IOException e) {
      oracle.xdo.common.log.Logger.log(e, 4);
    }
    mIn = null;
    // If the file cannot be deleted now, deletion is put off until the JVM exits.
    if (mTmpFile != null && !mTmpFile.delete()) {
      mTmpFile.deleteOnExit();
    }
    mTmpFile = null;
  }

  public void drawFlash(float x, float y, float w, float h, byte[] swf) {
    mGenerator.drawFlash(x, y, w, h, swf);
  }

  public void initProperties() {
    // Clears only the local copy and lets the wrapped generator reset its own; later setProperties
    // calls accumulate through putAll.
    mGeneralProperties.clear();
    mGenerator.initProperties();
  }

  public void setProperties(Properties props) {
    mGeneralProperties.putAll(props);
    mGenerator.setProperties(props);
  }

  /**
   * Answers from the wrapped generator, not from mGeneralProperties.
   */
  public Properties getProperties() {
    return mGenerator.getProperties();
  }

  // fonts live in the wrapped generator
  public void registerTrueTypeFont(String family, int style, String path, int ttcno) {
    mGenerator.registerTrueTypeFont(family, style, path, ttcno);
  }

  public void registerType1Font(String family, int style, String psName) {
    mGenerator.registerType1Font(family, style, psName);
  }

  public void registerType1CustomFont(String family, int style, String pfb, String pfm) {
    mGenerator.registerType1CustomFont(family, style, pfb, pfm);
  }

  public boolean isRegistered(String family, int style) {
    return mGenerator.isRegistered(family, style);
  }

  public Font getFont(String family, int style, float size) {
    return mGenerator.getFont(family, style, size);
  }

  public int getTotalPageNumber() {
    return mGenerator.getTotalPageNumber();
  }

  /**
   * Asks the wrapped generator, so nested proxies pass the question down the chain.
   */
  public Generator getOriginalGenerator() {
    return mGenerator.getOriginalGenerator();
  }
}
