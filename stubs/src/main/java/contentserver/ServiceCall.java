/*
 * Stand-in for the content server: one call of a service, with the calling user, the request and
 * the response being built.
 */
package contentserver;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataBinderImpl;
import oracle.stellent.ridc.model.impl.DataResultSetImpl;

/**
 * A service call.
 */
public class ServiceCall
{
  private final ContentServer m_Server;
  private final String m_User;
  private final DataBinder m_Request;
  private final DataBinder m_Response = new DataBinderImpl();
  private TransferFile m_File;

  ServiceCall(ContentServer server, String user, DataBinder request)
  {
    m_Server = server;
    m_User = user;
    m_Request = request;
  }

  /** @return The server. */
  public ContentServer getServer()
  {
    return m_Server;
  }

  /** @return The calling user. */
  public String getUser()
  {
    return m_User;
  }

  /** @return The request. */
  public DataBinder getRequest()
  {
    return m_Request;
  }

  /** @return The response. */
  public DataBinder getResponse()
  {
    return m_Response;
  }

  /** @return The file to send back, or null. */
  public TransferFile getFile()
  {
    return m_File;
  }

  /** @param file The file to send back. */
  public void setFile(TransferFile file)
  {
    m_File = file;
  }

  /**
   * @param name A request value's name.
   * @return The value, or null if empty or missing.
   */
  public String param(String name)
  {
    String value = m_Request.getLocal(name);
    return (value == null || value.isEmpty()) ? null : value;
  }

  /**
   * @param name A request value's name.
   * @return The value.
   * @throws ServiceException If it is empty or missing.
   */
  public String required(String name) throws ServiceException
  {
    String value = param(name);
    if (value == null)
    {
      throw new ServiceException(-21, "The parameter '" + name + "' is required.");
    }
    return value;
  }

  /**
   * Adds an empty result set to the response.
   * @param name The result set's name.
   * @param fields Its field names.
   * @return The result set.
   */
  public DataResultSet addResultSet(String name, String... fields)
  {
    DataResultSet resultSet = new DataResultSetImpl();
    List<DataResultSet.Field> list = new ArrayList<DataResultSet.Field>();
    for (String field : fields)
    {
      list.add(new DataResultSet.Field(field));
    }
    resultSet.setFields(list);
    m_Response.addResultSet(name, resultSet);
    return resultSet;
  }
}
