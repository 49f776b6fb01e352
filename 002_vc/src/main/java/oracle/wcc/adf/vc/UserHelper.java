/*
 * A list-of-values source over the content server's users, which may hold one chosen user (an
 * owner or an author) as a SelectItem of the user name and display name. The list of values edits
 * that item in place, so an observer given to the helper hears of each new user name. The shared
 * list call and validity check of the role, security group, alias and account helpers live here.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.wcc.adf.model.ChangeEvent;
import oracle.wcc.adf.model.ChangeObserver;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccServiceInvoker;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.lov.LovSearchable;

/**
 * Searches the users, and holds a chosen user.
 */
public class UserHelper implements LovSearchable, Serializable
{
  private final String m_OriginalValue;
  private final SelectItem m_User;

  /**
   * A helper that only searches.
   */
  public UserHelper()
  {
    this(null, null);
  }

  /**
   * @param name The chosen user's name, or null.
   * @param displayName Its display name.
   */
  public UserHelper(String name, String displayName)
  {
    this(name, displayName, null);
  }

  /**
   * @param name The chosen user's name, or null.
   * @param displayName Its display name.
   * @param observer Told each new user name, or null.
   */
  public UserHelper(String name, String displayName, ChangeObserver observer)
  {
    m_OriginalValue = name;
    m_User = new ObservedItem(name, displayName, observer, this);
  }

  /**
   * @return The chosen user: the name as value, the display name as label.
   */
  public SelectItem getUser()
  {
    return m_User;
  }

  /**
   * @return Whether the chosen user's name differs from the one given at construction.
   */
  public boolean isDirty()
  {
    return (m_OriginalValue != null) ? !m_OriginalValue.equals(toString()) : (toString() != null);
  }

  /**
   * @return The chosen user's name, or null.
   */
  @Override
  public String toString()
  {
    return (m_User.getValue() != null) ? m_User.getValue().toString() : null;
  }

  @Override
  public List<SelectItem> getInstantSearchResults(Integer count, String searchTerm)
  {
    List<SelectItem> items = new ArrayList<SelectItem>();
    for (DataObject row : list("GET_USERS", "Users", count, searchTerm))
    {
      String name = row.get("dName");
      String fullName = StringUtils.normalizeEmptyStringToNull(row.get("dFullName"));
      items.add(new SelectItem(name, (fullName == null) ? name : fullName, name));
    }
    return items;
  }

  @Override
  public boolean isItemValid(SelectItem item)
  {
    return isListed(this, item);
  }

  /**
   * Calls a list service of the default content server as the session's user.
   * @param service The service, such as GET_ROLES.
   * @param resultSet The result set of the list.
   * @param count The most rows to return, or null for all.
   * @param searchTerm Text that the entries contain in any case, or null or empty for all.
   * @return The rows.
   */
  static List<DataObject> list(String service, String resultSet, Integer count, String searchTerm)
  {
    WccInstance instance = WccContext.getWccInstance(null);
    WccServiceInvoker invoker = WccServiceInvoker.getGlobalInstance();
    DataBinder request = invoker.createRequestBinder(instance, service);
    searchTerm = StringUtils.normalizeEmptyStringToNull(searchTerm);
    if (searchTerm != null)
    {
      request.putLocal("filter", searchTerm);
    }
    List<DataObject> rows = invoker.getResponseBinder(request,
      WccContext.getWccSession().getIdcContext(instance)).getResultSet(resultSet).getRows();
    return (count == null || rows.size() <= count) ? rows : rows.subList(0, count);
  }

  /**
   * A list of names, each the value, label and description of its item.
   * @param field The field of the names.
   * @see #list
   */
  static List<SelectItem> names(String service, String resultSet, String field, Integer count,
                                String searchTerm)
  {
    List<SelectItem> items = new ArrayList<SelectItem>();
    for (DataObject row : list(service, resultSet, count, searchTerm))
    {
      items.add(new SelectItem(row.get(field), row.get(field), row.get(field)));
    }
    return items;
  }

  /**
   * @return Whether the source lists an entry of exactly the item's value.
   */
  static boolean isListed(LovSearchable source, SelectItem item)
  {
    if (item == null || item.getValue() == null)
    {
      return false;
    }
    String value = item.getValue().toString();
    for (SelectItem listed : source.getInstantSearchResults(null, value))
    {
      if (value.equals(listed.getValue()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * An item that tells its observer each new value. The observer is still null while the
   * SelectItem constructor sets the first value, so that value is not reported.
   */
  private static class ObservedItem extends SelectItem
  {
    private final ChangeObserver m_Observer;
    private final Object m_Source;

    ObservedItem(String value, String label, ChangeObserver observer, Object source)
    {
      super(value, label, value);
      m_Observer = observer;
      m_Source = source;
    }

    @Override
    public void setValue(Object value)
    {
      super.setValue(value);
      if (m_Observer != null)
      {
        m_Observer.changed(new ChangeEvent(m_Source, (Serializable)value));
      }
    }
  }
}
