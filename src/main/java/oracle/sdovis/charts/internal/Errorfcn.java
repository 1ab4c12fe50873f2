package oracle.sdovis.charts.internal;

import oracle.sdovis.charts.types.ChartException;

/** Reports chart errors. */
public class Errorfcn
    {
    /** Throws a ChartException naming the function and the message. */
    public static void chartError(String function, String message) throws ChartException
        {
        throw new ChartException(function + ": " + message);
        }
    }
