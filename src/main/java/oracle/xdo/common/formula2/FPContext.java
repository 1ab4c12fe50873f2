package oracle.xdo.common.formula2;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.XDOException;

/**
 * The context a formula is evaluated in: locale and time zone, the date and number masks, and the
 * database connection that doplsql runs on.
 */
public interface FPContext
{
    public Locale getLocale();

    public TimeZone getTimeZone();

    public String formatDate(String dateValueAsXSD, String formatMask, String timeZoneID);

    public String formatDate(Date date, String formatMask, String timeZoneID);

    public String formatNumber(BigDecimal number, String formatMask, String locale);

    public void setConnection(Connection connection);

    public Connection getConnection();

    /**
     * Runs the text on the connection; true when the first result is a result set.
     */
    public boolean doPLSQL(String sqlText) throws XDOException;
}
