/*
 * A list-of-values source over the content server's document accounts that the user may use,
 * holding the account chosen for a folder or library as a SelectItem whose value is the account.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.vc.lov.LovSearchable;

/**
 * Searches the accounts, and holds a chosen account.
 */
public class AccountHelper implements LovSearchable, Serializable
{
  private final String m_OriginalValue;
  private final SelectItem m_Account;

  /**
   * @param account The chosen account, or null.
   */
  public AccountHelper(String account)
  {
    m_OriginalValue = account;
    m_Account = new SelectItem(account, account, account);
  }

  /**
   * @return The chosen account.
   */
  public SelectItem getAccount()
  {
    return m_Account;
  }

  /**
   * @return Whether the chosen account differs from the one given at construction.
   */
  public boolean isDirty()
  {
    return (m_OriginalValue != null) ? !m_OriginalValue.equals(toString()) : (toString() != null);
  }

  /**
   * @return The chosen account, or null.
   */
  @Override
  public String toString()
  {
    return (m_Account.getValue() != null) ? m_Account.getValue().toString() : null;
  }

  @Override
  public List<SelectItem> getInstantSearchResults(Integer count, String searchTerm)
  {
    return UserHelper.names("GET_DOC_ACCOUNTS", "DocumentAccounts", "dDocAccount", count, searchTerm);
  }

  @Override
  public boolean isItemValid(SelectItem item)
  {
    return UserHelper.isListed(this, item);
  }
}
