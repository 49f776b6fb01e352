/*
 * The base of the model's managers: builds request binders for a service name, sends them
 * through the WccServiceInvoker, parses the server's string values, and caches results in the
 * shared cache with a maximum age.
 */
package oracle.wcc.adf.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;

/**
 * The base of the managers.
 */
public abstract class AbstractManager
{
  /**
   * The format of the server's date values.
   */
  protected static final String RIDC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * @param wccInstance The content server.
   * @param serviceName The service's name.
   * @return A new request binder for the service.
   */
  protected DataBinder createRequestBinder(WccInstance wccInstance, String serviceName)
  {
    return WccServiceInvoker.getGlobalInstance().createRequestBinder(wccInstance, serviceName);
  }

  /**
   * @param requestBinder The request.
   * @param idcContext The user context.
   * @return The response binder.
   */
  protected DataBinder getResponseBinder(DataBinder requestBinder, IdcContext idcContext)
  {
    return WccServiceInvoker.getGlobalInstance().getResponseBinder(requestBinder, idcContext);
  }

  /**
   * Puts a value that the service cannot do without.
   * @param requestBinder The request.
   * @param name The value's name.
   * @param value The value.
   * @throws NullPointerException If the value is null.
   */
  protected void setRequiredRequestParameter(DataBinder requestBinder, String name, String value)
  {
    if (value == null)
    {
      throw new NullPointerException(name);
    }
    requestBinder.putLocal(name, value);
  }

  /**
   * Parses a value of the server: an empty value is null; a Boolean is true for "1" or "true" in
   * any case; a Date is in the server's date format.
   * @param value The value.
   * @param type String, Boolean, Integer, Long or Date.
   * @return The parsed value, or null.
   */
  @SuppressWarnings("unchecked")
  protected static <T> T parseRidcString(String value, Class<T> type)
  {
    if (value == null || value.isEmpty())
    {
      return null;
    }
    if (type == String.class)
    {
      return (T)value;
    }
    if (type == Boolean.class)
    {
      return (T)Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value));
    }
    if (type == Integer.class)
    {
      return (T)Integer.valueOf(value.trim());
    }
    if (type == Long.class)
    {
      return (T)Long.valueOf(value.trim());
    }
    if (type == Date.class)
    {
      try
      {
        return (T)new SimpleDateFormat(RIDC_DATE_FORMAT, Locale.US).parse(value);
      }
      catch (ParseException pe)
      {
        throw WccException.getException("10000", pe);
      }
    }
    throw new IllegalArgumentException(type.getName());
  }

  /**
   * @param key The cache key.
   * @return The cached value, or null.
   */
  protected Object getFromSharedCache(String key)
  {
    return WccContext.getFromSharedCache(key);
  }

  /**
   * @param key The cache key.
   * @param maxAge The maximum age in seconds.
   * @return The cached value if it is not older, else null.
   */
  protected Object getFromSharedCache(String key, int maxAge)
  {
    return WccContext.getFromSharedCache(key, maxAge);
  }

  /**
   * @param key The cache key.
   * @param value The value.
   * @param maxAge The maximum age in seconds after which the value is dropped.
   */
  protected void putInSharedCache(String key, Object value, int maxAge)
  {
    WccContext.putInSharedCache(key, value, maxAge);
  }
}
