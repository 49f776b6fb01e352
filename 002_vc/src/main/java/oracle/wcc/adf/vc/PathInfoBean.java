/*
 * Backs the path popup of a folder or document: given an item that names only its folder GUID or
 * its dID, it reads the item from the content server and parses its path for display.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

/**
 * The path shown in the path popup, found as #{wccPathInfoBean}.
 */
@ManagedBean(name = "wccPathInfoBean")
@ViewScoped
public class PathInfoBean implements Serializable
{
  private ParsedPath m_ParsedPath;

  /**
   * @return The instance of the current view.
   */
  public static PathInfoBean getCurrentInstance()
  {
    return (PathInfoBean)JsfUtils.resolveExpression("#{wccPathInfoBean}");
  }

  /**
   * Reads the item and parses its path; the path is cleared first, so it stays null if reading
   * fails.
   * @param item A Folder with its GUID or a Revision with its dID; null clears the path.
   */
  public void setAbstractItem(AbstractItem item)
  {
    m_ParsedPath = null;
    if (item instanceof Folder)
    {
      m_ParsedPath = new ParsedPath(FolderManager.getInstance().findByGuid(item.getWccInstanceName(),
        ((Folder)item).getFFolderGUID()));
    }
    else if (item instanceof Revision)
    {
      m_ParsedPath = new ParsedPath(DocumentManager.getInstance().findByDID(item.getWccInstanceName(),
        ((Revision)item).getDID()));
    }
  }

  /**
   * @return The path of the item last set, or null.
   */
  public ParsedPath getParsedPath()
  {
    return m_ParsedPath;
  }
}
