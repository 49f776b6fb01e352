/*
 * Stand-in for the host UI framework's tree: Trinidad's CoreTree renders it. The host's client
 * settings (row selection, fetch size and the like) are kept as attributes. A row is selected by a
 * post with the parameter "<treeClientId>:select" holding the row's client row key (as a link of
 * the node stamp sends it with f:param): the row becomes the selection and a SelectionEvent goes
 * to the selection listener. A node stamp that is no such link itself (as the stamp of a tree that a
 * page's code builds, whose rows the host selects on a click) goes inside one as the tree renders.
 * Rows that a page's code set to null, which the host takes as none disclosed or selected, are empty
 * sets of the tree's model when it renders, as Trinidad gives a tree whose model it creates.
 */
package oracle.adf.view.rich.component.rich.data;

import java.io.IOException;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;

import org.apache.myfaces.trinidad.component.UIXCommand;
import org.apache.myfaces.trinidad.component.core.data.CoreTree;
import org.apache.myfaces.trinidad.component.core.nav.CoreCommandLink;
import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidad.model.RowKeySetTreeImpl;

/**
 * The host framework's tree.
 */
public class RichTree extends CoreTree
{
  @Override
  public void decode(FacesContext context)
  {
    super.decode(context);
    String clientRowKey = context.getExternalContext().getRequestParameterMap().get(getClientId(context) + ":select");
    Object rowKey = (clientRowKey == null) ? null : getClientRowKeyManager().getRowKey(context, this, clientRowKey);
    if (rowKey != null)
    {
      RowKeySet oldSelection = getSelectedRowKeys().clone();
      RowKeySet newSelection = new RowKeySetTreeImpl();
      newSelection.setCollectionModel(getCollectionModel());
      newSelection.add(rowKey);
      setSelectedRowKeys(newSelection);
      new SelectionEvent(this, oldSelection, newSelection).queue();
    }
  }

  /**
   * Puts a node stamp that is no link inside a link that selects the row, and gives rows set to null
   * empty sets, as the header comment tells.
   */
  @Override
  public void encodeAll(FacesContext context) throws IOException
  {
    if (getDisclosedRowKeys() == null)
      setDisclosedRowKeys(emptyRowKeys());
    if (getSelectedRowKeys() == null)
      setSelectedRowKeys(emptyRowKeys());
    UIComponent nodeStamp = getNodeStamp();
    if (nodeStamp != null && !(nodeStamp instanceof UIXCommand))
    {
      CoreCommandLink link = new CoreCommandLink();
      link.setPartialSubmit(true);
      getFacets().put(NODE_STAMP_FACET, link);
      link.getChildren().add(nodeStamp);
      UIParameter select = new UIParameter();
      select.setValueExpression("name", expression(context, "#{component.parent.clientId}:select"));
      select.setValueExpression("value", expression(context, "#{component.parent.clientRowKey}"));
      link.getChildren().add(select);
    }
    super.encodeAll(context);
  }

  private RowKeySet emptyRowKeys()
  {
    RowKeySet rowKeys = new RowKeySetTreeImpl();
    rowKeys.setCollectionModel(getCollectionModel());
    return rowKeys;
  }

  private static ValueExpression expression(FacesContext context, String expression)
  {
    return context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(), expression, Object.class);
  }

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
