/*
 * Stand-in for the host UI framework's tree: Trinidad's CoreTree renders it. The host's client
 * settings (row selection, fetch size and the like) are kept as attributes.
 */
package oracle.adf.view.rich.component.rich.data;

import org.apache.myfaces.trinidad.component.core.data.CoreTree;

/**
 * The host framework's tree.
 */
public class RichTree extends CoreTree
{
  /**
   * Sets when the rows are delivered, such as "immediate".
   */
  public void setContentDelivery(String contentDelivery)
  {
    getAttributes().put("contentDelivery", contentDelivery);
  }

  /**
   * Sets whether opening a context menu selects the row.
   */
  public void setContextMenuSelect(boolean contextMenuSelect)
  {
    getAttributes().put("contextMenuSelect", contextMenuSelect);
  }

  /**
   * Sets whether the tree offers to expand all nodes.
   */
  public void setExpandAllEnabled(boolean expandAllEnabled)
  {
    getAttributes().put("expandAllEnabled", expandAllEnabled);
  }

  /**
   * Sets how many rows are fetched at once.
   */
  public void setFetchSize(int fetchSize)
  {
    getAttributes().put("fetchSize", fetchSize);
  }

  /**
   * Sets the summary of the tree for screen readers.
   */
  public void setSummary(String summary)
  {
    getAttributes().put("summary", summary);
  }

  /**
   * Sets the row selection, such as "single".
   */
  public void setRowSelection(String rowSelection)
  {
    getAttributes().put("rowSelection", rowSelection);
  }
}
