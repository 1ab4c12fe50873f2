package oracle.spatial.network.lod;

/**
 * A static link level selector that always returns a fixed link level.
 * 
 */
public class DummyLinkLevelSelector implements LinkLevelSelector
{
    int linkLevel;

    public DummyLinkLevelSelector()
    {
        // The default selector always expands link level 1.
        this(1);
    }

    public DummyLinkLevelSelector(int linkLevel)
    {
        this.linkLevel = linkLevel;
    }

    public int getLinkLevelToExpand(LODAnalysisInfo analysisInfo)
    {
        return linkLevel;
    }

    public boolean requiresAnalysisInfo()
    {
        // The level never depends on the analysis info, so callers need not fill it in.
        return false;
    }

    public int[] getUserDataCategories()
    {
        return null;
    }
}
