package oracle.sdovis.theme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.sdovis.VisContext;
import oracle.sdovis.query.SpatialOp;
import oracle.sdovis.style.StylingRule;

/**
 * Builds and binds the query of a predefined geometry theme: one SELECT per
 * styling rule (UNION ALL), each returning 1 the key, 2 the geometry (in the
 * map's SRID), 3 the rule's feature style, 4 the label, 5 the label style,
 * 6 the label flag (labelled when above 0), 7 the rule tag ("RULE_" and the
 * rule's index), then the attribute columns; filtered by the spatial
 * condition and the rule's feature condition.
 */
public class PredGeomThemeQueryHelper
{
  private final PredGeomThemeDefinition def;

  public PredGeomThemeQueryHelper(PredGeomThemeDefinition def)
  {
    this.def = def;
  }

  /** the geometry column as the query names it (with the table alias) */
  public String getGeomColumn()
  {
    return def.getTableAlias() != null ? def.getTableAlias() + "." + def.getGeomColumn()
                                       : def.getGeomColumn();
  }

  private StylingRule[] rules()
  {
    StylingRule[] r = def.getStylingRules();
    return r == null || r.length == 0 ? new StylingRule[] { null } : r;
  }

  private boolean transforms(VisContext ctx)
  {
    return ctx != null && ctx.getMasterSRID() > 0 && def.getSrid() > 0 &&
           def.getSrid() != ctx.getMasterSRID();
  }

  /* the attribute columns: identifiable, rule and rendering rule columns */
  private String[] attributeColumns()
  {
    ArrayList l = new ArrayList();
    Field[] f = def.getDistinctAttrColumns();
    for (int i = 0; f != null && i < f.length; i++)
      l.add(f[i].getName());
    for (StylingRule r : rules())
    {
      RenderingRule[] rr = r == null ? null : r.getRenderingRules();
      for (int i = 0; rr != null && i < rr.length; i++)
        for (String[] cols : new String[][] { rr[i].getStyleColumns(), rr[i].getSubStyleColumns() })
          for (int j = 0; cols != null && j < cols.length; j++)
            if (!containsIgnoreCase(l, cols[j]))
              l.add(cols[j]);
    }
    return (String[]) l.toArray(new String[l.size()]);
  }

  private static boolean containsIgnoreCase(ArrayList l, String s)
  {
    for (Object o : l)
      if (((String) o).equalsIgnoreCase(s))
        return true;
    return false;
  }

  /**
   * The query; a special request (the whole theme) has no spatial
   * condition.
   */
  public String buildQueryString(boolean special, SpatialOp op, VisContext ctx)
  {
    String geom = getGeomColumn();
    String g = transforms(ctx) ? "MDSYS.SDO_CS.TRANSFORM(" + geom + ", ?)" : geom;
    String key = def.getKeyColumn() != null ? def.getKeyColumn() : "ROWID";
    String[] attrs = attributeColumns();
    StringBuffer sb = new StringBuffer();
    StylingRule[] rules = rules();
    for (int i = 0; i < rules.length; i++)
    {
      StylingRule r = rules[i];
      if (i > 0)
        sb.append(" UNION ALL ");
      String label = r == null ? null : r.getLabelColumn();
      sb.append("SELECT ").append(key).append(", ").append(g)
        .append(", CAST(? AS VARCHAR(256)), ")
        .append(label != null ? label : "CAST(NULL AS VARCHAR(256))")
        .append(", CAST(? AS VARCHAR(256)), ")
        .append(r != null && r.getLabelFunction() != null ? r.getLabelFunction() : label != null ? "1" : "0")
        .append(", CAST(? AS VARCHAR(16))");
      for (int j = 0; j < attrs.length; j++)
        sb.append(", ").append(attrs[j]);
      sb.append(" FROM ").append(def.getBaseTable());
      if (def.getTableAlias() != null)
        sb.append(' ').append(def.getTableAlias());
      String cond = r == null ? null : r.getFeatureCond();
      boolean filter = !special && op != null;
      if (filter || cond != null)
        sb.append(" WHERE ");
      if (filter)
        sb.append(op.getSQL(geom));
      if (cond != null)
        sb.append(filter ? " AND (" : "(").append(cond).append(')');
    }
    return sb.toString();
  }

  /** prepares the query and binds its parameters, in the order buildQueryString writes them */
  public PreparedStatement prepare(Connection conn, String query, SpatialOp op, Object[] binds,
                                   VisContext ctx) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(query);
    try
    {
    boolean tr = transforms(ctx), filter = op != null && query.indexOf(op.getSQL(getGeomColumn())) >= 0;
    StylingRule[] rules = rules();
    int k = 1;
    for (int i = 0; i < rules.length; i++)
    {
      StylingRule r = rules[i];
      if (tr)
        ps.setInt(k++, ctx.getMasterSRID());
      ps.setString(k++, r == null ? null : r.getFeatureStyleName());
      ps.setString(k++, r == null ? null : r.getLabelStyleName());
      ps.setString(k++, "RULE_" + i);
      if (filter)
        k = op.bind(conn, ps, k);
      String cond = r == null ? null : r.getFeatureCond();
      int n = 0;
      for (int j = 0; cond != null && j < cond.length(); j++) // binds: ? or :1, :name
        if ((cond.charAt(j) == '?' || cond.charAt(j) == ':' && j + 1 < cond.length() &&
             Character.isLetterOrDigit(cond.charAt(j + 1))) && binds != null && n < binds.length)
          DynGeomThemeProducer.setBindingVariable(conn, ps, binds[n++], k++);
    }
    }
    catch (SQLException e)
    {
      try { ps.close(); } catch (SQLException ignore) { }
      throw e;
    }
    return ps;
  }
}
