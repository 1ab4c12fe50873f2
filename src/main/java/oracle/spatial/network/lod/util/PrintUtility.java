/*
 * Turns network-analysis objects (networks, partitions, links, nodes, user data, paths, sub-paths,
 * TSP tours, ID sets, bounding boxes, timing figures and topological buffers) into indented text
 * on a PrintStream. Every double goes through one shared static NumberFormat, which callers can
 * replace, so all later output follows the new pattern. Composite printers call the printers for
 * their elements with a deeper indent level, so nested objects come out as a tree. Before printing
 * path arrays, the class reorders them in place so that paths with equal first cost come out in a
 * repeatable order. It also offers a general in-place quicksort for long and Comparable arrays.
 */
package oracle.spatial.network.lod.util;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.MBR;
import oracle.spatial.network.NetworkFactory;
import oracle.spatial.network.lod.CategorizedUserData;
import oracle.spatial.network.lod.LogicalBasicNetwork;
import oracle.spatial.network.lod.LogicalHeavyPath;
import oracle.spatial.network.lod.LogicalLink;
import oracle.spatial.network.lod.LogicalNode;
import oracle.spatial.network.lod.LogicalPartition;
import oracle.spatial.network.lod.LogicalPath;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.OrderedLongSet;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.TopoBuffer;
import oracle.spatial.network.lod.TopoBuffer.DoubleInterval;
import oracle.spatial.network.lod.TopoBuffer.LinkIntervals;
import oracle.spatial.network.lod.TspPath;
import oracle.spatial.network.lod.UserData;

public class PrintUtility
{
  /**
   * One indent level is four spaces; getIndent repeats it once per level.
   */
  private static final String INDENT = "    ";

  private PrintUtility()
  {
  }

  /**
   * Shared by every print method. The default pattern shows at most six fraction digits and drops
   * trailing zeros, so 2.5 prints as "2.5", 1.0 as "1" and 1/3 as "0.333333".
   */
  private static NumberFormat formatter = new DecimalFormat("#.######");

  /**
   * Replaces the shared formatter, so the new pattern applies to all later output from every print
   * method. An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException,
   * and the old formatter stays in place.
   */
  public static void setNumberFormat(String format)
  {
    formatter = new DecimalFormat(format);
  }

  public static NumberFormat getNumberformat()
  {
    return formatter;
  }

  /**
   * Builds the prefix by concatenating INDENT indentLevel times, so level 2 gives eight spaces.
   * Zero or a negative level gives the empty string.
   */
  private static String getIndent(int indentLevel)
  {
    String indent = "";
    for (int i = 0; i < indentLevel; i++)
    {
      indent = indent + INDENT;
    }
    return indent;
  }
  
  public static void print(PrintStream out, String s)
  {
    out.print(s);
  }

  /**
   * Prints four summary lines at the given indent. The user data categories are shown as a
   * space-separated list.
   */
  public static void print(PrintStream out, LogicalBasicNetwork network, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    out.println(indent + "Network name is " + network.getName());
    out.println(indent + "User data categories loaded are " + toString(network.getUserDataCategories()));
    out.println(indent + "Number of links is " + network.getNumberOfLinks());
    out.println(indent + "Number of nodes is " + network.getNumberOfNodes());
  }

  /**
   * Joins the values with single spaces and adds no trailing separator, so {1, 3} gives "1 3".
   * Null or an empty array gives "" and does not throw.
   */
  private static String toString(int[] intArray)
  {
    if ((intArray == null) || (intArray.length == 0))
    {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    // The loop stops one short of the end, and the last element is appended after it without a
    // space.
    for (int i = 0; i < (intArray.length - 1); i++)
    {
      buf.append(intArray[i]).append(' ');
    }
    buf.append(intArray[intArray.length - 1]);
    return buf.toString();
  }

  public static void print(PrintStream out, LogicalPartition partition, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    out.println(indent + "Partition ID is " + partition.getPartitionId());
    // The cast selects the LogicalBasicNetwork overload. Without it, overload resolution would
    // choose this method again and recurse forever. The network lines use the same indent as the
    // partition ID.
    print(out, (LogicalBasicNetwork) partition, indentLevel);
    out.println(indent + "Number of internal nodes is " + partition.getNumberOfInternalNodes());
    out.println(indent + "Number of external nodes is " + partition.getNumberOfExternalNodes());
    out.println(indent + "Number of internal links is " + partition.getNumberOfInternalLinks());
    out.println(indent + "Number of boundary links is " + partition.getNumberOfBoundaryLinks());
    out.println(indent + "Number of incoming links is " + partition.getNumberOfIncomingLinks());
    out.println(indent + "Number of outgoing links is " + partition.getNumberOfOutgoingLinks());
  }

  public static void print(PrintStream out, LogicalLink[] links, boolean includeUserData, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    out.println(indent + "Numer of links is " + links.length);
    for (int i = 0; i < links.length; i++)
    {
      print(out, links[i], includeUserData, indentLevel + 1);
    }
  }

  /**
   * Writes one line of the form "id: start - end costs c inactive bidirected". An active or
   * one-way link leaves its word empty but keeps the spaces, so an active one-way link ends with
   * two spaces.
   */
  public static void print(PrintStream out, LogicalLink link, boolean includeUserData, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    String activeString = "";
    String directionString = "";
    if (!link.isActive())
    {
      activeString = "inactive";
    }
    if (link.isBidirected())
    {
      directionString = "bidirected";
    }
    out.println(indent + link.getId() + ": " + link.getStartNodeId() + " - " + link.getEndNodeId()
            + " costs " + formatter.format(link.getCost()) + " " + activeString + " " + directionString);
    // User data goes one level deeper than the link line.
    if (includeUserData)
    {
      print(out, link.getCategorizedUserData(), indentLevel + 1);
    }
  }

  public static void print(PrintStream out, LogicalNode[] nodes, boolean includeUserData, int indentLevel)
  {
    out.println("Numer of links is " + nodes.length);
    for (int i = 0; i < nodes.length; i++)
    {
      print(out, nodes[i], includeUserData, indentLevel);
    }
  }

  public static void print(PrintStream out, LogicalNode node, boolean includeUserData, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    String activeString = "";
    if (!node.isActive())
    {
      activeString = "inactive";
    }
    out.println(indent + node.getId() + " costs " + formatter.format(node.getCost()) + " " + activeString);
    if (includeUserData)
    {
      print(out, node.getCategorizedUserData(), indentLevel + 1);
    }
  }

  /**
   * Prints nothing at all for null. Otherwise it writes a header, then each category by its index,
   * with its values one level further in.
   */
  private static void print(PrintStream out, CategorizedUserData categorizedUserData, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (categorizedUserData != null)
    {
      out.println(indent + "User Data: ");
      int numCategories = categorizedUserData.getNumberOfCategories();
      for (int i = 0; i < numCategories; i++)
      {
        out.println(indent + "Category " + i + ": ");
        print(out, categorizedUserData.getUserData(i), indentLevel + 1);
      }
    }
  }

  /**
   * Writes each value as "[i] = value", using the value's string form. Null user data prints
   * nothing.
   */
  private static void print(PrintStream out, UserData userData, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (userData != null)
    {
      int numData = userData.getNumberOfUserData();
      for (int i = 0; i < numData; i++)
      {
        out.println(indent + "[" + i + "] = " + userData.get(i));
      }
    }
  }

  /**
   * Works on the path's link and node objects, not their IDs, and prints each with its user data.
   * The start and end nodes are read without a null check, so a path without them fails on the
   * first line.
   */
  public static void print(PrintStream out, LogicalHeavyPath path, boolean includeLinksAndNodes, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (path != null)
    {
      String oneIndent = indent + INDENT;
      out.println(indent + path.getStartNode().getId() + " -> " + path.getEndNode().getId());
      out.print(oneIndent + "Costs are ");
      double[] costs = path.getCosts();
      for (int i = 0; i < costs.length; i++)
      {
        out.print(formatter.format(costs[i]) + " ");
      }
      out.println();
      if (includeLinksAndNodes)
      {
        LogicalLink[] links = path.getLinks();
        LogicalNode[] nodes = path.getNodes();
        out.println(oneIndent + "Number of links is " + links.length);
        // Prints at most maxToPrint links.
        for (int i = 0; (i < links.length) && (i < maxToPrint); i++)
        {
          print(out, links[i], true, indentLevel + 2);
        }
        out.println(oneIndent + "Number of nodes is " + nodes.length);
        // Allows one more node than links. With maxToPrint 2 it prints links 0 and 1 and nodes 0,
        // 1 and 2, which covers both ends of every printed link.
        for (int i = 0; (i < nodes.length) && (i < (maxToPrint + 1)); i++)
        {
          print(out, nodes[i], true, indentLevel + 2);
        }
      }
    }
    else
    {
      out.println(indent + "Path is null.");
    }

  }

  /**
   * Prints only IDs. Link i is shown running from nodeIds[i] to nodeIds[i + 1], so the node array
   * must hold at least one more entry than the number of links printed.
   */
  public static void print(PrintStream out, LogicalPath path, boolean includeLinksAndNodes, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (path != null)
    {
      out.println(indent + path.getStartNodeId() + " -> " + path.getEndNodeId());
      String oneIndent = indent + INDENT;
      out.print(oneIndent + "Costs are ");
      double[] costs = path.getCosts();
      for (int i = 0; i < costs.length; i++)
      {
        out.print(formatter.format(costs[i]) + " ");
      }
      out.println();
      if (includeLinksAndNodes)
      {
        long[] linkIds = path.getLinkIds();
        long[] nodeIds = path.getNodeIds();
        String twoIndent = oneIndent + INDENT;
        out.println(oneIndent + "Number of links is " + linkIds.length);
        // Math.min caps the output at maxToPrint links. A zero or negative limit prints only the
        // count.
        for (int i = 0; i < Math.min(linkIds.length, maxToPrint); i++)
        {
          out.println(twoIndent + linkIds[i] + ": " + nodeIds[i] + " - " + nodeIds[i + 1]);
        }
      }
    }
    else
    {
      out.println(indent + "Path is null.");
    }

  }

  /**
   * Sorts the caller's array in place before printing, so the caller sees the new order
   * afterwards. Each path prints one level deeper than the count line.
   */
  public static void print(PrintStream out, LogicalPath[] paths, boolean includeLinks, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (paths != null)
    {
      out.println(indent + "Number of paths is " + paths.length);
      sort(paths);
      for (int i = 0; i < paths.length; i++)
      {
        print(out, paths[i], includeLinks, maxToPrint, indentLevel + 1);
      }
    }
    else
    {
      out.println(indent + "Paths is null.");
    }
  }

  public static void print(PrintStream out, LogicalSubPath[] subPaths, boolean showLinksAndNodes, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (subPaths != null)
    {
      out.println(indent + "Number of subPaths is " + subPaths.length);
      if (subPaths.length > 0)
      {
        // Sorting runs only when the first sub-path's reference path has node IDs. Otherwise the
        // sub-paths print in their given order. An empty array prints just the count.
        long[] nodes = subPaths[0].getReferencePath().getNodeIds();
        if ((nodes != null) && (nodes.length > 0))
        {
          sort(subPaths);
        }
        for (int i = 0; i < subPaths.length; i++)
        {
          print(out, subPaths[i], showLinksAndNodes, maxToPrint, indentLevel + 1);
        }
      }
    }
    else
    {
      out.println(indent + "SubPaths is null.");
    }
  }

  /**
   * A full sub-path prints exactly like its reference path, at the same indent. A partial one
   * first prints its own endpoints and costs, then the reference path two levels deeper.
   */
  public static void print(PrintStream out, LogicalSubPath subPath, boolean showLinksAndNodes, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (subPath != null)
    {
      if (subPath.isFullPath())
      {
        print(out, subPath.getReferencePath(), showLinksAndNodes, maxToPrint, indentLevel);
      }
      else
      {
        LogicalPath path = subPath.getReferencePath();
        // A start percentage other than 0 means the sub-path begins partway along the first link.
        // With 0.25 and first link 101, the line starts "0.25 on 101". A start of exactly 0 shows
        // the start node ID instead.
        if (subPath.getStartPercentage() != 0)
        {
          out.print(indent + formatter.format(subPath.getStartPercentage()) + " on " + path.getFirstLinkId());
        }
        else
        {
          out.print(indent + path.getStartNodeId());
        }
        out.print(" -> ");
        // The end side works the same way: an end percentage of exactly 1 shows the end node, and
        // any other value is shown as a fraction on the last link.
        if (subPath.getEndPercentage() != 1)
        {
          out.print(formatter.format(subPath.getEndPercentage()) + " on " + path.getLastLinkId());
        }
        else
        {
          out.print(path.getEndNodeId());
        }
        out.println();
        String oneIndent = indent + INDENT;
        out.print(oneIndent + "Costs are ");
        double[] costs = subPath.getCosts();
        for (int i = 0; i < costs.length; i++)
        {
          out.print(formatter.format(costs[i]) + " ");
        }
        out.println();
        out.println(oneIndent + "Reference Path:");
        print(out, path, showLinksAndNodes, maxToPrint, indentLevel + 2);
      }
    }
    else
    {
      out.println(indent + "SubPath is null.");
    }
  }

  /**
   * Prints the visiting order using the first point of each tspOrder entry, then the leg
   * sub-paths, then running cost totals at each point in visiting order.
   */
  public static void print(PrintStream out, TspPath path, boolean showLinksAndNodes, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (path != null)
    {
      PointOnNet[][] tspOrder = path.getTspOrder();
      out.println(indent + "TSP Points Order:");
      String oneIndent = indent + INDENT;
      out.print(oneIndent);
      for (int i = 0; i < tspOrder.length; i++)
      {
        out.print(tspOrder[i][0] + " ");
      }
      out.println();
      LogicalSubPath[] paths = path.getPaths();
      out.println(indent + "Paths:");
      // The sub-path printer sorts its array in place, so it gets a copy. The original array must
      // keep its visiting order for the running totals below, which read paths[i - 1] as the leg
      // that ends at point i.
      print(out, (paths == null) ? null : paths.clone(), showLinksAndNodes, maxToPrint, indentLevel + 1);
      if ((paths != null) && (paths.length > 0))
      {
        // The number of cost values comes from the first leg. Every later leg must have at least
        // that many, and there must be at least tspOrder.length - 1 legs.
        int numberOfCosts = paths[0].getCosts().length;
        double[] cumulativeCosts = new double[numberOfCosts];
        out.println(indent + "Cumulative costs to reach each point:");
        // The first point gets 0.0 for each cost, because nothing has been travelled yet when it
        // is reached.
        out.print(oneIndent + tspOrder[0][0] + " costs");
        for (int k = 0; k < numberOfCosts; k++)
        {
          out.print(" 0.0");
        }
        out.println();
        // Each point adds the costs of the leg that reaches it. Legs costing 2 and then 3 give
        // totals of 2 at the second point and 5 at the third.
        for (int i = 1; i < tspOrder.length; i++)
        {
          double[] costs = paths[i - 1].getCosts();
          out.print(oneIndent + tspOrder[i][0] + " costs");
          for (int j = 0; j < numberOfCosts; j++)
          {
            cumulativeCosts[j] += costs[j];
            out.print(" " + formatter.format(cumulativeCosts[j]));
          }
          out.println();
        }
      }
    }
    else
    {
      out.println(indent + "TspPath is null.");
    }
  }

  /**
   * Writes the count, then the IDs as a braced, comma-separated list cut off after maxToPrint
   * entries. For example, {4, 9, 12} with a limit of 2 prints "{4, 9}".
   */
  public static void print(PrintStream out, OrderedLongSet linkIdSet, boolean includeLinks, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (linkIdSet != null)
    {
      int index = 0;
      int numberOfLinks = linkIdSet.size();
      out.println(indent + "Number of IDs is " + numberOfLinks);
      if (includeLinks)
      {
        for (Iterator iter = linkIdSet.iterator(); iter.hasNext();)
        {
          // Each element from the raw iterator is cast to Long and unboxed.
          long linkId = (Long) iter.next();
          if (++index == 1)
            out.print(indent + "{" + linkId);
          else
            out.print(", " + linkId);
          // The brace closes at the last ID or at the limit, whichever comes first. A limit below
          // 1 never matches, so the list runs to the last ID. An empty set prints no braces, just
          // an empty line.
          if (index == numberOfLinks || index == maxToPrint)
          {
            out.print('}');
            break;
          }
        }
        out.println();
      }
    }
    else
    {
      out.println(indent + "OrderedLongSet is null.");
    }
  }

  /**
   * Prints each set with the same flags, one level deeper than the count line. A null array prints
   * a single message and does not throw.
   */
  public static void print(PrintStream out, OrderedLongSet[] linkIdSets, boolean includeLinks, int maxToPrint, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (linkIdSets != null)
    {
      out.println(indent + "Number of OrderedLongSets is " + linkIdSets.length);
      for (int i = 0; i < linkIdSets.length; i++)
      {
        print(out, linkIdSets[i], includeLinks, maxToPrint, indentLevel + 1);
      }
    }
    else
    {
      out.println(indent + "OrderedLongSet array is null.");
    }
  }

  /**
   * Shows only the first two ordinates of each corner, as "[x, y] - [x, y]", for example "[0, 0] -
   * [10, 5]".
   */
  public static void print(PrintStream out, MBR mbr, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    double[] ordLow = mbr.getLow().getOrd();
    double[] ordHigh = mbr.getHigh().getOrd();
    out.println(indent + "[" + formatter.format(ordLow[0]) + ", " + formatter.format(ordLow[1]) + "]" + " - "
            + "[" + formatter.format(ordHigh[0]) + ", " + formatter.format(ordHigh[1]) + "]");
  }

  public static void printMBR(PrintStream out, JGeometry geometry, int indentLevel)
  {
    // The geometry is first turned into an MBR by the network factory, then printed through the
    // MBR overload.
    MBR mbr = NetworkFactory.createMBR(geometry);
    print(out, mbr, indentLevel);
  }

  /**
   * Writes the message, then the total and database-access times one level deeper. Both are run
   * through the shared formatter and given an "s" suffix.
   */
  public static void print(PrintStream out, PerformanceInfo perfInfo, String message, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    out.println(indent + message);
    String oneIndent = indent + INDENT;
    out.print(oneIndent + "Total time:     " + formatter.format(perfInfo.getTotalTime()) + "s");
    out.println();
    out.print(oneIndent + "DB access time: " + formatter.format(perfInfo.getDBAccessTime()) + "s");
    out.println();
  }

  public static void print(PrintStream out, TopoBuffer topoBuffer, boolean showLinksAndNodes, int maxNodesToPrint, int maxLinksToPrint,
          int indentLevel)
  {
    String indent = getIndent(indentLevel);
    if (topoBuffer != null)
    {
      TopoBuffer.TopoElements elements = topoBuffer.getTopoElements();
      // The node and link counts also go through the number formatter.
      out.println(indent + "Topo buffer contains " + formatter.format(elements.getNumberOfNodes()) + " nodes and "
              + formatter.format(elements.getNumberOfLinks()) + " links.");

      if (showLinksAndNodes)
      {
        out.println(indent + "Nodes: ");
        LogicalNode[] nodes = elements.getNodes();
        if (nodes != null)
        {
          // Node lines carry no indent. Each one lists the node ID followed by all of its buffer
          // costs, for up to maxNodesToPrint nodes.
          for (int i = 0; (i < nodes.length) && (i < maxNodesToPrint); i++)
          {
            long nodeId = nodes[i].getId();
            out.print(formatter.format(nodeId) + " costs ");
            double[] costs = topoBuffer.getNodeCosts(nodeId);
            for (int j = 0; j < costs.length; j++)
            {
              out.print(formatter.format(costs[j]) + " ");
            }
            out.println();
          }
        }
        out.println();

        out.println(indent + "Links: ");
        LinkIntervals[] intervals = elements.getLinkIntervals();
        if (intervals != null)
        {
          // The limit applies to links, not to intervals. Every interval of each printed link is
          // shown, one line per interval, followed by the cost intervals the buffer reports for
          // it.
          for (int i = 0; (i < intervals.length) && (i < maxLinksToPrint); i++)
          {
            LinkIntervals linkIntervals = intervals[i];
            LogicalLink link = linkIntervals.getLink();
            print(out, link, false, indentLevel);
            DoubleInterval[] linkInterval = linkIntervals.getIntervals();
            for (int j = 0; j < linkInterval.length; j++)
            {
              DoubleInterval interval = linkInterval[j];
              DoubleInterval[] costIntervals = topoBuffer.getLinkIntervalCosts(link.getId(), interval);
              print(out, interval, indentLevel + 1);
              out.print(" costs ");
              for (int k = 0; k < costIntervals.length; k++)
              {
                // Cost intervals are printed with indent level 0 and no newline, so they stay on
                // the same line as their interval.
                print(out, costIntervals[k], 0);
              }
              out.println();
            }
          }
        }
      }
      out.println();
    }
    else
    {
      // Unlike every other branch here, this message is written without a trailing newline.
      out.print(indent + "Topo buffer is null.");
    }
  }

  /**
   * Writes "(start, end)" without a newline, so callers can append more text to the same line.
   */
  public static void print(PrintStream out, DoubleInterval interval, int indentLevel)
  {
    String indent = getIndent(indentLevel);
    out.print(indent + "(" + formatter.format(interval.getStart()) + ", " + formatter.format(interval.getEnd()) + ")");
  }

  /**
   * Sorts ascending in place. An empty array passes an upper index of -1, which returns at once.
   */
  public static void sort(long[] array)
  {
    quickSort(array, 0, array.length - 1);
  }

  /**
   * Recursion stops when the range holds one element or none. Otherwise it partitions the range
   * and recurses on each side of the pivot, whose final position is already correct.
   */
  private static void quickSort(long[] array, int i0, int i1)
  {
    if (i0 >= i1)
      return;
    int index = splitArray(array, i0, i1);
    quickSort(array, i0, index - 1);
    quickSort(array, index + 1, i1);
  }

  /**
   * Uses the last element as pivot. Smaller values are moved to the front, then the pivot is
   * swapped in right after them. For [3, 1, 2] the 1 moves to index 0, the pivot 2 goes to index
   * 1, the result is [1, 2, 3], and the method returns 1.
   */
  private static int splitArray(long[] array, int i0, int i1)
  {
    long pivot = array[i1];
    int leftHey = i0 - 1;
    for (int i = i0; i < i1; i++)
    {
      if (array[i] < pivot)
      {
        leftHey++;
        swap(array, leftHey, i);
      }
    }
    leftHey++;
    swap(array, leftHey, i1);
    return leftHey;
  }

  private static void swap(long[] array, int i0, int i1)
  {
    if (i0 == i1)
      return;
    long temp = array[i0];
    array[i0] = array[i1];
    array[i1] = temp;
  }

  /**
   * Same algorithm as the long version, with order taken from compareTo. A null element makes the
   * compareTo call throw NullPointerException.
   */
  public static void sort(Comparable[] array)
  {
    quickSort(array, 0, array.length - 1);
  }

  private static void quickSort(Comparable[] array, int i0, int i1)
  {
    if (i0 >= i1)
      return;
    int index = splitArray(array, i0, i1);
    quickSort(array, i0, index - 1);
    quickSort(array, index + 1, i1);
  }

  private static int splitArray(Comparable[] array, int i0, int i1)
  {
    Comparable pivot = array[i1];
    int leftHey = i0 - 1;
    for (int i = i0; i < i1; i++)
    {
      if (array[i].compareTo(pivot) < 0)
      {
        leftHey++;
        swap(array, leftHey, i);
      }
    }
    leftHey++;
    swap(array, leftHey, i1);
    return leftHey;
  }

  private static void swap(Comparable[] array, int i0, int i1)
  {
    if (i0 == i1)
      return;
    Comparable temp = array[i0];
    array[i0] = array[i1];
    array[i1] = temp;
  }

  /**
   * Reorders only within runs of consecutive paths whose first costs are exactly equal, compared
   * with ==. Paths are never moved across runs, so differing costs keep their given order. Every
   * path needs at least one cost.
   */
  private static void sort(LogicalPath[] paths)
  {
    long startNodeId, endNodeId;
    double firstCost;
    int len = paths.length;
    for (int i = 0; i < len;)
    {
      startNodeId = paths[i].getStartNodeId();
      endNodeId = paths[i].getEndNodeId();
      firstCost = paths[i].getCosts()[0];
      int j = i + 1;
      // For each later member of the run whose start node differs from its predecessor's, one
      // backward pass from j to i swaps neighbours that are out of order. For example, starts [3,
      // 1] with equal costs become [1, 3].
      while (j < len && paths[j].getCosts()[0] == firstCost)
      {
        if (paths[j].getStartNodeId() != paths[j - 1].getStartNodeId())
            swapStartNodeIds(paths, i, j);
        if (paths[j].getStartNodeId() == paths[j - 1].getStartNodeId())
        {
          if (paths[j].getEndNodeId() != paths[j - 1].getEndNodeId())
            swapEndNodeIds(paths, i, j);
        }
        j++;
      }
      i = j;
    }
  }
  
  /**
   * A single backward bubble pass over indices i..j that compares start node IDs. It moves a
   * smaller ID at j toward i.
   */
  private static void swapStartNodeIds(LogicalPath[] paths, int i, int j)
  {
    for (int k = j; k > i; k--)
    {
      if (paths[k].getStartNodeId() < paths[k - 1].getStartNodeId())
        swap(paths, k, k-1);
    }
  }
  
  /**
   * The same single backward pass as swapStartNodeIds, comparing end node IDs instead.
   */
  private static void swapEndNodeIds(LogicalPath[] paths, int i, int j)
  {
    for (int k = j; k > i; k--)
    {
      if (paths[k].getEndNodeId() < paths[k - 1].getEndNodeId())
        swap(paths, k, k-1);
    }    
  }
  
  
  private static void swap(LogicalPath[] paths, int i, int j)
  {
    LogicalPath temp = paths[i];
    paths[i] = paths[j];
    paths[j] = temp;
  }

  /**
   * Like the LogicalPath reordering, but it takes IDs from each reference path, and it uses two
   * more tie-breakers: the first link ID and then the last link ID.
   */
  private static void sort(LogicalSubPath[] paths)
  {
    int len = paths.length;
    for (int i = 0; i < len;)
    {
      double firstCost = paths[i].getCosts()[0];
      int j = i + 1;
      while (j < len && paths[j].getCosts()[0] == firstCost)
      {
        // if we have the same cost, and the first start node is different,
        // sort on the start node id
        if (paths[j].getReferencePath().getStartNodeId() != paths[j - 1].getReferencePath().getStartNodeId())
            swapStartNodeIds(paths, i, j);
        // if we have the same cost and the start node id, and the first end node is different
        // sort on the end node id
        if (paths[j].getReferencePath().getStartNodeId() == paths[j - 1].getReferencePath().getStartNodeId())
        {
          if (paths[j].getReferencePath().getEndNodeId() != paths[j - 1].getReferencePath().getEndNodeId())
          {
            swapEndNodeIds(paths, i, j);
          }
        }
        // if we have the same cost, start node id and end node id, and the first link id is different
        // sort on the first link id
        if (paths[j].getReferencePath().getStartNodeId() == paths[j - 1].getReferencePath().getStartNodeId() 
                && paths[j].getReferencePath().getEndNodeId() == paths[j - 1].getReferencePath().getEndNodeId())
        {
          if (paths[j].getReferencePath().getFirstLinkId() != paths[j - 1].getReferencePath().getFirstLinkId())
          {
            swapFirstLinkIds(paths, i, j);
          }
        }
        // if we have the same cost, start node id, end node id, and first link id, and the last link id is different,
        // sort on the last link id
        if (paths[j].getReferencePath().getStartNodeId() == paths[j - 1].getReferencePath().getStartNodeId() 
                && paths[j].getReferencePath().getEndNodeId() == paths[j - 1].getReferencePath().getEndNodeId() 
                && paths[j].getReferencePath().getFirstLinkId() == paths[j - 1].getReferencePath().getFirstLinkId() )
        {
          if (paths[j].getReferencePath().getLastLinkId() != paths[j - 1].getReferencePath().getLastLinkId())
          {
            swapLastLinkIds(paths, i, j);
          }
        }
        j++;
      }
      i = j;
    }
  }
  
  /**
   * One backward adjacent-swap pass over indices i..j, comparing the reference paths' start node
   * IDs.
   */
  private static void swapStartNodeIds(LogicalSubPath[] paths, int i, int j)
  {
    for (int k = j; k > i; k--)
    {
      if (paths[k].getReferencePath().getStartNodeId() < paths[k - 1].getReferencePath().getStartNodeId())
        swap(paths, k, k-1);
    }
  }
  
  private static void swapEndNodeIds(LogicalSubPath[] paths, int i, int j)
  {
    for (int k = j; k > i; k--)
    {
      if (paths[k].getReferencePath().getEndNodeId() < paths[k - 1].getReferencePath().getEndNodeId())
        swap(paths, k, k-1);
    }
  }
  
  /**
   * One backward adjacent-swap pass over indices i..j, comparing the reference paths' first link
   * IDs.
   */
  private static void swapFirstLinkIds(LogicalSubPath[] paths, int i, int j)
  {
    for (int k = j; k > i; k--)
    {
      if (paths[k].getReferencePath().getFirstLinkId() < paths[k - 1].getReferencePath().getFirstLinkId())
        swap(paths, k, k-1);
    }
  }
  
  /**
   * One backward adjacent-swap pass over indices i..j, comparing the reference paths' last link
   * IDs.
   */
  private static void swapLastLinkIds(LogicalSubPath[] paths, int i, int j)
  {
    for (int k = j; k > i; k--)
    {
      if (paths[k].getReferencePath().getLastLinkId() < paths[k - 1].getReferencePath().getLastLinkId())
        swap(paths, k, k-1);
    }
  }
  
  private static void swap(LogicalSubPath[] paths, int i, int j)
  {
    LogicalSubPath temp = paths[i];
    paths[i] = paths[j];
    paths[j] = temp;
  }
}
