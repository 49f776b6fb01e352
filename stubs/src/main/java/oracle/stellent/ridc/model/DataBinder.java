/*
 * Stand-in for the content server client library: the request and response of a service call,
 * holding local data, named result sets and files.
 */
package oracle.stellent.ridc.model;

import java.util.Map;
import java.util.Set;

/**
 * A binder.
 */
public interface DataBinder
{
  /**
   * @param name The local data name.
   * @return Its value, or null.
   */
  String getLocal(String name);

  /**
   * @param name The local data name.
   * @param value The value.
   */
  void putLocal(String name, String value);

  /**
   * @param name The local data name to remove.
   */
  void removeLocal(String name);

  /**
   * @return The local data.
   */
  DataObject getLocalData();

  /**
   * @param name The result set name.
   * @return The result set, or null.
   */
  DataResultSet getResultSet(String name);

  /**
   * @param name The result set name.
   * @param resultSet The result set.
   */
  void addResultSet(String name, DataResultSet resultSet);

  /**
   * @return The names of the result sets, in the order added.
   */
  Set<String> getResultSetNames();

  /**
   * @param name The file's field name.
   * @param file The file.
   */
  void addFile(String name, TransferFile file);

  /**
   * @return The files by field name.
   */
  Map<String, TransferFile> getFiles();
}
