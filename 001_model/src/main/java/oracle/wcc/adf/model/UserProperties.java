/*
 * The properties that the content server keeps for a user (preferences, pins, recent items),
 * read with GET_USER_PROPERTIES on first use, changed locally, and written back with
 * SAVE_USER_PROPERTIES on flush. A list property is stored as a JSON array.
 */
package oracle.wcc.adf.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataResultSetImpl;
import oracle.wcc.adf.model.impl.WccSessionImpl;

/**
 * A user's properties.
 */
public class UserProperties extends AbstractManager
{
  private static final ObjectMapper s_Json = new ObjectMapper();

  private final WccInstance m_WccInstance;
  private final WccSessionImpl m_Session;
  private Map<String, String> m_Values;
  private final Set<String> m_Changed = new HashSet<String>();

  /**
   * @param wccInstance The content server.
   * @param session The user's session.
   */
  public UserProperties(WccInstance wccInstance, WccSessionImpl session)
  {
    m_WccInstance = wccInstance;
    m_Session = session;
  }

  private synchronized Map<String, String> values()
  {
    if (m_Values == null)
    {
      DataBinder request = createRequestBinder(m_WccInstance, "GET_USER_PROPERTIES");
      DataBinder response = getResponseBinder(request, m_Session.getIdcContext(m_WccInstance));
      m_Values = new HashMap<String, String>();
      DataResultSet properties = response.getResultSet("UserProperties");
      if (properties != null)
      {
        for (DataObject row : properties.getRows())
        {
          m_Values.put(row.get("name"), row.get("value"));
        }
      }
    }
    return m_Values;
  }

  /**
   * @param name A property's name.
   * @return Its value, or null.
   */
  public String getProperty(String name)
  {
    return values().get(name);
  }

  /**
   * @param name A property's name.
   * @param value Its value; null removes it.
   */
  public synchronized void setProperty(String name, String value)
  {
    if (value == null)
    {
      values().remove(name);
    }
    else
    {
      values().put(name, value);
    }
    m_Changed.add(name);
  }

  /**
   * @param name A property's name.
   * @return Its value, or null.
   */
  public Boolean getBooleanProperty(String name)
  {
    String value = getProperty(name);
    return (value == null) ? null : Boolean.valueOf(value);
  }

  /**
   * @param name A property's name.
   * @param value Its value; null removes it.
   */
  public void setBooleanProperty(String name, Boolean value)
  {
    setProperty(name, (value == null) ? null : value.toString());
  }

  /**
   * @param name A property's name.
   * @return Its value, or null.
   */
  public Number getNumberProperty(String name)
  {
    String value = getProperty(name);
    return (value == null) ? null : Long.valueOf(value);
  }

  /**
   * @param name A property's name.
   * @param value Its value; null removes it.
   */
  public void setNumberProperty(String name, Number value)
  {
    setProperty(name, (value == null) ? null : String.valueOf(value.longValue()));
  }

  /**
   * @param name A property's name.
   * @return Its values; none when it is not set.
   */
  public ArrayList<String> getListProperty(String name)
  {
    String value = getProperty(name);
    if (value == null)
    {
      return new ArrayList<String>();
    }
    try
    {
      ArrayList<String> list = new ArrayList<String>();
      for (Object element : s_Json.readValue(value, List.class))
      {
        list.add((String)element);
      }
      return list;
    }
    catch (IOException ioe)
    {
      throw WccException.getException("10000", ioe);
    }
  }

  /**
   * @param name A property's name.
   * @param values Its values; null removes it.
   */
  public void setListProperty(String name, List<String> values)
  {
    try
    {
      setProperty(name, (values == null) ? null : s_Json.writeValueAsString(values));
    }
    catch (IOException ioe)
    {
      throw WccException.getException("10000", ioe);
    }
  }

  /**
   * Writes the changed properties to the content server.
   * @param force Whether to write even when nothing changed.
   */
  public synchronized void flush(boolean force)
  {
    if (m_Changed.isEmpty() && !force)
    {
      return;
    }
    DataBinder request = createRequestBinder(m_WccInstance, "SAVE_USER_PROPERTIES");
    DataResultSet properties = new DataResultSetImpl();
    List<DataResultSet.Field> fields = new ArrayList<DataResultSet.Field>();
    fields.add(new DataResultSet.Field("name"));
    fields.add(new DataResultSet.Field("value"));
    properties.setFields(fields);
    for (String name : m_Changed)
    {
      List<String> row = new ArrayList<String>();
      row.add(name);
      row.add(values().get(name));
      properties.addRow(row);
    }
    request.addResultSet("UserProperties", properties);
    getResponseBinder(request, m_Session.getIdcContext(m_WccInstance));
    m_Changed.clear();
  }
}
