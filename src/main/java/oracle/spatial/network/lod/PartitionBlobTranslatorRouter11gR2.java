/*
 * Holds the single ROUTER_11G translator, which has one user-data category and reads
 * turn-restriction lists on full and incoming links.
 */
package oracle.spatial.network.lod;

public class PartitionBlobTranslatorRouter11gR2 
            extends PartitionBlobTranslatorRouter
            implements PartitionBlobTranslator {

  private static PartitionBlobTranslator instance = new PartitionBlobTranslatorRouter11gR2(1);

  private PartitionBlobTranslatorRouter11gR2(int numUserDataCategories) {
    super(Version.ROUTER_11G, numUserDataCategories);
  }

  public static PartitionBlobTranslator getPartitionBlobTranslator() 
  {
    return instance;
  }
}
