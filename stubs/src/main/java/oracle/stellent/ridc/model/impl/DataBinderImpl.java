/*
 * Stand-in for the content server client library: a binder kept in ordered maps.
 */
package oracle.stellent.ridc.model.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;

/**
 * A binder.
 */
public class DataBinderImpl implements DataBinder
{
  private final DataObject m_LocalData = new DataObjectImpl();
  private final Map<String, DataResultSet> m_ResultSets = new LinkedHashMap<String, DataResultSet>();
  private final Map<String, TransferFile> m_Files = new LinkedHashMap<String, TransferFile>();

  @Override
  public String getLocal(String name)
  {
    return m_LocalData.get(name);
  }

  @Override
  public void putLocal(String name, String value)
  {
    m_LocalData.put(name, value);
  }

  @Override
  public void removeLocal(String name)
  {
    m_LocalData.remove(name);
  }

  @Override
  public DataObject getLocalData()
  {
    return m_LocalData;
  }

  @Override
  public DataResultSet getResultSet(String name)
  {
    return m_ResultSets.get(name);
  }

  @Override
  public void addResultSet(String name, DataResultSet resultSet)
  {
    m_ResultSets.put(name, resultSet);
  }

  @Override
  public Set<String> getResultSetNames()
  {
    return m_ResultSets.keySet();
  }

  @Override
  public void addFile(String name, TransferFile file)
  {
    m_Files.put(name, file);
  }

  @Override
  public Map<String, TransferFile> getFiles()
  {
    return m_Files;
  }
}
