package oracle.sdovis.charts.types;

/** A chart property or series that the chart cannot take. */
public class ChartException extends Exception
    {
    public ChartException(String message)
        {
        super(message);
        }
    }
