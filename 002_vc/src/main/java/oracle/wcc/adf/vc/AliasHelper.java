/*
 * A list-of-values source over the content server's aliases (named groups of users), for the
 * alias access lists of folders and documents.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.vc.lov.LovSearchable;

/**
 * Searches the aliases.
 */
public class AliasHelper implements LovSearchable, Serializable
{
  @Override
  public List<SelectItem> getInstantSearchResults(Integer count, String searchTerm)
  {
    return UserHelper.names("GET_ALIASES", "Aliases", "dAlias", count, searchTerm);
  }

  @Override
  public boolean isItemValid(SelectItem item)
  {
    return UserHelper.isListed(this, item);
  }
}
