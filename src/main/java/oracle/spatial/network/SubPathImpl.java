package oracle.spatial.network;

/**
 * A subpath of a network in memory. Percentages are fractions (0 to 1) of the length of the links
 * at the start and end index of the reference path.
 */
public class SubPathImpl extends ElementImpl implements SubPath {
  private final Path path;
  private final int startIndex, endIndex;
  private final double startPercentage, endPercentage;

  public SubPathImpl(int id, String name, String type, Path referencePath, int startLinkIndex,
                     double startPercentage, int endLinkIndex, double endPercentage) {
    super(id, name);
    this.type = type;
    this.path = referencePath;
    this.startIndex = startLinkIndex;
    this.startPercentage = startPercentage;
    this.endIndex = endLinkIndex;
    this.endPercentage = endPercentage;
  }

  public Path getReferencePath() {
    return path;
  }

  public int getStartLinkIndex() {
    return startIndex;
  }

  public double getStartPercentage() {
    return startPercentage;
  }

  public int getEndLinkIndex() {
    return endIndex;
  }

  public double getEndPercentage() {
    return endPercentage;
  }

  public double getCost() {
    Link[] links = path.getLinkArray();
    double cost = 0;
    for (int i = startIndex; i <= endIndex; i++)
      cost += links[i].getCost();
    return cost - links[startIndex].getCost() * startPercentage - links[endIndex].getCost() * (1 - endPercentage);
  }
}
