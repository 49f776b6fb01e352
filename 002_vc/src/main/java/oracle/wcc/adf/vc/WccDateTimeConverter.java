/*
 * Formats a java.util.Date for display as a relative phrase when it lies within about an hour of
 * now, or else as a time-only or full date-time string. The format, time zone and message texts
 * come from the current WCC session's localization preferences. The converter only works for
 * output: converting text back into an object is rejected.
 */
package oracle.wcc.adf.vc;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.MainBundle;

/**
 * WccDateTimeConverter provides a converter to convert date time to string format
 * based on the latest locale preferences.
 */
@FacesConverter("oracle.wcc.adf.vc.WccDateTimeConverter")
public class WccDateTimeConverter implements Converter
{
    /**
     * One minute in milliseconds.
     */
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Not supported since this converter does not convert inbound values.
     */
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) 
    {
        // Any attempt to convert submitted text into a value fails. Components using this
        // converter must be output-only.
        throw new UnsupportedOperationException("Unsupported");
    }

    /**
     * Converts the date time into string format. The date time value is formatted
     * based on the locale preferences, if the elapsed time between the current time
     * and the date time is less than an hour then only minutes are shown. If the
     * date time is on the same day as the current day, then only the relevant time
     * on the current day is shown. Otherwise the full date time is shown.
     */
    @Override
    public String getAsString(FacesContext context, UIComponent component,
        Object value)
    {    
        // The context and component are only checked for null; neither is used afterwards.
        if (context == null)
          throw new NullPointerException("context");
    
        if (component == null)
          throw new NullPointerException("component");
    
        String valueInString;
        // A null value gives a null result, and a String value is returned unchanged; only Date
        // values are formatted.
        if (value == null)
        {
          valueInString = null;
        }
        else if (value instanceof String)
        {
          valueInString = (String) value;
        }
        else if (value instanceof Date)
        {
          // This is the case that needs to be supported
          assert(value != null && value instanceof Date);
          Date valueDate = (Date) value;
          long valueTime = valueDate.getTime();
          long currentTime = System.currentTimeMillis();
          Date currentDate = new Date(currentTime);
          // A value equal to the current millisecond counts as past, so it gets the "ago" wording.
          boolean pastTime = valueTime <= currentTime;
          long minDiff;
          if (pastTime)
          {
              // Integer division truncates, so minDiff counts whole minutes. For example, 59,999
              // ms gives 0 and 90,000 ms gives 1.
              minDiff =  (currentTime - valueTime) / ONE_MINUTE;
          }
          else
          {
              minDiff =  (valueTime - currentTime) / ONE_MINUTE;
          }
          // The preferences are read only for Date values and supply both the message locale and
          // the time zone used below.
          LocalizationPreferences lp = WccContext.getWccSession().getLocalizationPreferences();
          // Differences up to one hour are shown as relative messages
          if (minDiff == 0)
          {
              // Covers any gap under 60,000 ms in either direction. minDiff (0) is still passed as
              // a message argument.
              String msgKey =
                  pastTime ? "LESS_THAN_ONE_MINUTE_AGO" : "IN_LESS_THAN_ONE_MINUTE";
              valueInString =
                  LocalizationUtils.formatMessage(lp, 
                                                             MainBundle.class, msgKey, 
                                                             new Object[]{minDiff});
          }
          else if (minDiff > 0 && minDiff < 60)
          {
              // Example: a value 5 min 30 s ago gives minDiff 5, which selects X_MINUTES_AGO with
              // argument 5.
              String msgKey = pastTime ? "X_MINUTES_AGO" : "IN_X_MINUTES";
              valueInString =
                  LocalizationUtils.formatMessage(lp, 
                                                             MainBundle.class, msgKey, 
                                                             new Object[]{minDiff});
          }
          else if (minDiff == 60)
          {
              // Matches gaps from 60:00 up to 60:59.999, since minDiff is truncated.
              String msgKey = pastTime ? "ONE_HOUR_AGO" : "IN_ONE_HOUR";
              valueInString =
                  LocalizationUtils.formatMessage(lp, 
                                                             MainBundle.class, msgKey, 
                                                             new Object[]{minDiff});
          }
          else
          {
            // Reached when the gap is 61 minutes or more. Whether the value counts as the same day
            // is decided in the user's time zone, not the server's.
            TimeZone tz = lp.getTimeZone();
            Calendar cal1 = Calendar.getInstance(tz);
            Calendar cal2 = Calendar.getInstance(tz);
            cal1.setTime(valueDate);
            cal2.setTime(currentDate);
            // Compares year and day of year. A value 3 hours ahead that falls after local midnight
            // is on a different day and gets the full date-time format.
            boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && 
                              cal1.get(Calendar.DAY_OF_YEAR)  == cal2.get(Calendar.DAY_OF_YEAR);
            DateFormat format = sameDay ? lp.getTimeFormat() : lp.getDateTimeFormat();
            valueInString = format.format(valueDate);
          }
        }
        else
        {
          // Any type other than null, String or Date is rejected.
          throw new IllegalArgumentException("value");
        }
    
        return valueInString;

    } 

}
