/*
 * Session-scoped bean that asks the capabilities manager once, during construction, whether the
 * current user may create a child folder under the enterprise libraries folder. It caches the
 * answer as a boolean for the rest of the session. The set of capabilities to query must be filled
 * before deriveCapabilities() runs, because that method passes the set to the manager.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.WccLogger;

/**
 *  Preloads user capabilities.
 */
@ManagedBean(name="wccUserCapabilitiesBean")
@SessionScoped
public class UserCapabilitiesBean implements Serializable
{
  public UserCapabilitiesBean()
  {
    // For now (since we only have one), just check at initialization
    m_CapabilitiesToInquire.add(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
    deriveCapabilities();
  }

  // *************************************************************************************
  // Cached derived values corresponding to the specified capabilities
  // *************************************************************************************
  public boolean isCreateEnterpriseLibrary()
  {
    return m_CreateEnterpriseLibrary;
  }


  /**
   *  Queries the capabilities on the enterprise libraries folder and caches the results.
   */
  private void deriveCapabilities()
  {
    CapabilitiesManager cm = CapabilitiesManager.getInstance();

    FolderManager.getInstance();
    String guid = FolderManager.getEnterpriseLibrariesFolderGuid();
    // A Folder carrying only its GUID is enough to identify the enterprise libraries folder in the
    // capability query.
    Folder parent = new Folder();
    parent.setFFolderGUID(guid);
    List<AbstractItem> folders = new ArrayList<AbstractItem>();
    folders.add(parent);

    // Attempt to derive the values
    Map<String, Boolean> bmap = cm.getCapabilities(folders, m_CapabilitiesToInquire);
    // The map is keyed by the capability's toString(), and the Boolean is unboxed, so the result
    // must contain this key.
    m_CreateEnterpriseLibrary = bmap.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString());
    s_Logger.log(Level.FINE, "Create Enterprise Library Capability set to ", new Object[]{Boolean.valueOf(m_CreateEnterpriseLibrary)});
  }

  // Local variables
  private static final WccLogger        s_Logger = WccLogger.getLogger();
  private boolean                       m_CreateEnterpriseLibrary;  // capability results
  /**
   * The field initializer runs before the constructor body, so the set already exists when the
   * constructor adds to it.
   */
  private HashSet<CapabilitiesManager.Capability> m_CapabilitiesToInquire = new HashSet<CapabilitiesManager.Capability>(); // these capabilities will be cached
}
