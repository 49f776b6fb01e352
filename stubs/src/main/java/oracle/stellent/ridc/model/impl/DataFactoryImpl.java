/*
 * Stand-in for the content server client library: creates binders, data objects and result sets.
 */
package oracle.stellent.ridc.model.impl;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * The data factory.
 */
public class DataFactoryImpl
{
  /** @return A new empty binder. */
  public DataBinder createDataBinder()
  {
    return new DataBinderImpl();
  }

  /** @return A new empty data object. */
  public DataObject createDataObject()
  {
    return new DataObjectImpl();
  }

  /** @return A new empty result set. */
  public DataResultSet createDataResultSet()
  {
    return new DataResultSetImpl();
  }
}
