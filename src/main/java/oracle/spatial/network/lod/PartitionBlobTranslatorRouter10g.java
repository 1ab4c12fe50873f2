/*
 * Holds the single ROUTER_10G translator, which has one user-data category and reads link records
 * without turn restrictions.
 */
package oracle.spatial.network.lod;

public class PartitionBlobTranslatorRouter10g 
            extends PartitionBlobTranslatorRouter
            implements PartitionBlobTranslator {

  private static PartitionBlobTranslator instance = new PartitionBlobTranslatorRouter10g(1);

  private PartitionBlobTranslatorRouter10g(int numUserDataCategories) {
    super(Version.ROUTER_10G, numUserDataCategories);
  }

  public static PartitionBlobTranslator getPartitionBlobTranslator() 
  {
    return instance;
  }
}
