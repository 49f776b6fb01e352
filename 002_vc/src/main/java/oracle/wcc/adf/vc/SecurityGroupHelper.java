/*
 * A list-of-values source over the content server's security groups that the user may see, for
 * the security group of a folder or library; it holds the chosen group as a SelectItem whose value
 * is the group.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.vc.lov.LovSearchable;

/**
 * Searches the security groups.
 */
public class SecurityGroupHelper implements LovSearchable, Serializable
{
  private final SelectItem m_SecurityGroup;

  /**
   * @param securityGroup The chosen group, or null or empty for none.
   * @param privilege The privilege asked for in the groups; the server lists the groups that the
   *   user may read, whatever the privilege.
   */
  public SecurityGroupHelper(String securityGroup, Privilege privilege)
  {
    m_SecurityGroup = new SelectItem(securityGroup, securityGroup, securityGroup);
  }

  /**
   * @return The chosen group.
   */
  public SelectItem getSecurityGroup()
  {
    return m_SecurityGroup;
  }

  @Override
  public List<SelectItem> getInstantSearchResults(Integer count, String searchTerm)
  {
    return UserHelper.names("GET_SECURITYGROUPS", "SecurityGroups", "dGroupName", count, searchTerm);
  }

  @Override
  public boolean isItemValid(SelectItem item)
  {
    return UserHelper.isListed(this, item);
  }
}
