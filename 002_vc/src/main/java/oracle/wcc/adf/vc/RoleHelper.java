/*
 * A list-of-values source over the content server's roles, for the role access lists of folders,
 * libraries and documents; it may hold a chosen role as a SelectItem whose value is the role.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.vc.lov.LovSearchable;

/**
 * Searches the roles.
 */
public class RoleHelper implements LovSearchable, Serializable
{
  private final SelectItem m_Role;

  /**
   * A helper with no role chosen.
   */
  public RoleHelper()
  {
    this(null);
  }

  /**
   * @param role The chosen role, or null or empty for none.
   */
  public RoleHelper(String role)
  {
    m_Role = new SelectItem(role, role, role);
  }

  /**
   * @return The chosen role.
   */
  public SelectItem getRole()
  {
    return m_Role;
  }

  @Override
  public List<SelectItem> getInstantSearchResults(Integer count, String searchTerm)
  {
    return UserHelper.names("GET_ROLES", "Roles", "dRoleName", count, searchTerm);
  }

  @Override
  public boolean isItemValid(SelectItem item)
  {
    return UserHelper.isListed(this, item);
  }
}
