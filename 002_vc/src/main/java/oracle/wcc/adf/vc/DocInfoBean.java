/*
 * Backs the document information page: the revision named by the page's dDocName and dID values,
 * resolved when first asked for (through UrlUtils.resolveRevision, which registers an error and
 * gives null for a missing revision), a writable copy, with the capabilities that decide which of
 * its properties the user may edit, whose changes make the page dirty until they are saved or
 * dropped, the page's tabs as the host's RuiConfiguration hides, selects and adds them, and the
 * dialog mode of the desktop-integration dialog. After a check-in or a workflow approval the
 * callers move it to another revision or read the revision again. The nested types are the
 * selectable rows of its rendition and revision lists.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Rendition;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.intg.RuiConfiguration;
import oracle.wcc.adf.vc.resource.DocInfoBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * The document information of the current view, found as #{wccDocInfoBean}.
 */
@ManagedBean(name = "wccDocInfoBean")
@ViewScoped
public class DocInfoBean implements Serializable
{
  /** The tabs of the document information page. */
  public enum DOC_PROPS_TABS { SUMMARY_TAB, METADATA_TAB, SECURITY_TAB, PREVIEW_TAB }

  /** Which revision updateDocProperties reads: the one shown, or the document's latest. */
  public enum USE_REVISION { USE_CURRENT_REVISION, USE_REVISION_TIP }

  /** The id of the page's panel that updateDocProperties repaints. */
  private static final String DOC_INFO_PANEL_ID = "pglDocInfo";

  /** The capabilities that decide which of the revision's properties the user may edit. */
  private static final Set<CapabilitiesManager.Capability> EDIT_CAPABILITIES = EnumSet.of(
    CapabilitiesManager.Capability.UPDATE_METADATA, CapabilitiesManager.Capability.UPDATE_SECURITY_GROUP,
    CapabilitiesManager.Capability.UPDATE_ACCOUNT, CapabilitiesManager.Capability.UPDATE_AUTHOR);

  private String m_UrlDDocName;
  private String m_UrlDID;
  private boolean m_DisMode;
  private boolean m_Resolved;
  private Revision m_Revision;
  private String m_SelectedTab;

  /**
   * @return The instance of the current view.
   * @throws NullPointerException If there is none.
   */
  public static DocInfoBean getCurrentInstance()
  {
    DocInfoBean bean = (DocInfoBean)JsfUtils.resolveExpression("#{wccDocInfoBean}");
    if (bean == null)
    {
      throw new NullPointerException("Could not find a DocInfoBean");
    }
    return bean;
  }

  public String getUrlDDocName()
  {
    return m_UrlDDocName;
  }

  /**
   * @param dDocName The document's content ID; when it changes (a page's postback sends it again),
   *   the revision is resolved again when next asked for.
   */
  public void setUrlDDocName(String dDocName)
  {
    m_Resolved = m_Resolved && Objects.equals(dDocName, m_UrlDDocName);
    m_UrlDDocName = dDocName;
  }

  public String getUrlDID()
  {
    return m_UrlDID;
  }

  /**
   * @param dID The revision's ID; when it changes, the revision is resolved again when next asked
   *   for.
   */
  public void setUrlDID(String dID)
  {
    m_Resolved = m_Resolved && Objects.equals(dID, m_UrlDID);
    m_UrlDID = dID;
  }

  /**
   * @return Whether the page runs as the desktop-integration dialog.
   */
  public boolean isDisMode()
  {
    return m_DisMode;
  }

  public void setDisMode(boolean disMode)
  {
    m_DisMode = disMode;
  }

  /**
   * A dID takes precedence over a dDocName, which alone gives the latest released revision.
   * @return A writable copy of the named revision; null when none is named, or when it is missing
   *   or its dID is not a number (an error message is then registered).
   */
  public Revision getRevision()
  {
    if (!m_Resolved)
    {
      m_Resolved = true;
      m_Revision = null;
      String dID = StringUtils.normalizeEmptyStringToNull(m_UrlDID);
      String dDocName = StringUtils.normalizeEmptyStringToNull(m_UrlDDocName);
      if (dID != null || dDocName != null)
      {
        BigInteger id = null;
        try
        {
          id = (dID == null) ? null : new BigInteger(dID);
        }
        catch (NumberFormatException nfe)
        {
          MessageUtils.addWccErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_INVALID_DID");
          return null;
        }
        Revision revision = UrlUtils.resolveRevision(id, dDocName);
        m_Revision = (revision == null) ? null : writableCopy(revision);
      }
    }
    return m_Revision;
  }

  /**
   * @return Whether the revision shown has unsaved changes.
   */
  public boolean isDirty()
  {
    return m_Revision != null && m_Revision.isDirty();
  }

  /**
   * Shows another revision of the document, such as one just checked in.
   * @param dID The revision's ID.
   * @param createdOn Its creation time (the viewer takes it from the revision).
   */
  public void updateViewerDocumentRevision(BigInteger dID, long createdOn)
  {
    setUrlDID(dID.toString());
  }

  /**
   * Reads the revision again, dropping unsaved changes, and repaints the page's panel found from
   * the component.
   * @param component A component of the page.
   * @param useRevision Whether to read the revision shown or the document's latest revision.
   */
  public void updateDocProperties(UIComponent component, USE_REVISION useRevision)
  {
    Revision current = getRevision();
    if (current != null)
    {
      DocumentManager manager = DocumentManager.getInstance();
      Revision revision = (useRevision == USE_REVISION.USE_REVISION_TIP)
        ? manager.findByDDocName(current.getWccInstanceName(), current.getDDocName(), false)
        : manager.findByDID(current.getWccInstanceName(), current.getDID());
      m_UrlDID = revision.getDID().toString();
      m_Revision = writableCopy(revision);
    }
    UIComponent panel = JsfUtils.findComponentViaParent(component, DOC_INFO_PANEL_ID, true);
    if (panel != null)
    {
      AdfFacesContext.getCurrentInstance().addPartialTarget(panel);
    }
  }

  /**
   * Saves the changed properties of the revision shown (a message tells how it went); after a
   * failure the changes stay.
   * @param actionEvent The save command's event.
   */
  public void saveDocProperties(ActionEvent actionEvent)
  {
    if (isDirty())
    {
      Revision updated = DocumentOperationHelper.updateRevision(m_Revision, 1);
      if (updated != m_Revision)
      {
        m_Revision = writableCopy(updated);
      }
    }
  }

  /**
   * Drops the unsaved changes of the revision shown.
   * @param actionEvent The cancel command's event.
   */
  public void cancelDocProperties(ActionEvent actionEvent)
  {
    updateDocProperties(actionEvent.getComponent(), USE_REVISION.USE_CURRENT_REVISION);
  }

  /**
   * @return The tab shown: the one chosen, else the one the host's configuration selects first (by
   *   default the preview), or the first one it does not hide; a DOC_PROPS_TABS name, or a custom
   *   tab's name.
   */
  public String getSelectedTab()
  {
    if (m_SelectedTab == null)
    {
      HashMap<String, Boolean> hidden = getHiddenTabs();
      m_SelectedTab = getRuiConfiguration().selectRuiDefaultDocInfoTab(DOC_PROPS_TABS.PREVIEW_TAB).name();
      for (int i = 0; hidden.get(m_SelectedTab) && i < DOC_PROPS_TABS.values().length; i++)
      {
        m_SelectedTab = DOC_PROPS_TABS.values()[i].name();
      }
    }
    return m_SelectedTab;
  }

  /**
   * @param selectedTab The tab to show (see getSelectedTab).
   */
  public void setSelectedTab(String selectedTab)
  {
    m_SelectedTab = selectedTab;
  }

  /**
   * @return The host's custom tab shown, or null.
   */
  public RuiConfiguration.CustomTab getSelectedCustomTab()
  {
    for (RuiConfiguration.CustomTab tab : getCustomTabs())
    {
      if (tab.getName().equals(getSelectedTab()))
      {
        return tab;
      }
    }
    return null;
  }

  /**
   * @return Whether the host's configuration hides each tab for the revision shown, by tab name.
   */
  public HashMap<String, Boolean> getHiddenTabs()
  {
    RuiConfiguration configuration = getRuiConfiguration();
    Revision revision = getRevision();
    HashMap<String, Boolean> hidden = new HashMap<String, Boolean>();
    hidden.put(DOC_PROPS_TABS.SUMMARY_TAB.name(), configuration.hideSummaryTab(revision));
    hidden.put(DOC_PROPS_TABS.METADATA_TAB.name(), configuration.hideMetadataTab(revision));
    hidden.put(DOC_PROPS_TABS.SECURITY_TAB.name(), configuration.hideSecurityTab(revision));
    hidden.put(DOC_PROPS_TABS.PREVIEW_TAB.name(), configuration.hidePreviewTab(revision));
    return hidden;
  }

  /**
   * @return The host's custom tabs.
   */
  public ArrayList<RuiConfiguration.CustomTab> getCustomTabs()
  {
    return getRuiConfiguration().getCustomTabs();
  }

  /**
   * @return The host's configuration: the task flow's, else the one the host registers.
   */
  private static RuiConfiguration getRuiConfiguration()
  {
    RuiConfiguration configuration = TaskFlowBean.getRuiConfiguration();
    return (configuration != null) ? configuration
      : (RuiConfiguration)JsfUtils.resolveExpression("#{wccRuiConfiguration}");
  }

  /**
   * @return A writable copy of the revision as the server now has it, with the capabilities that
   *   decide which of its properties the user may edit.
   */
  private static Revision writableCopy(Revision revision)
  {
    return DocumentManager.getInstance().rediscover(revision, EDIT_CAPABILITIES).createWritableCopy();
  }

  /**
   * A rendition in a list where the user selects renditions.
   */
  public static class SelectableRendition implements Serializable
  {
    private final Rendition m_Rendition;
    private boolean m_Selected;

    public SelectableRendition(Rendition rendition)
    {
      m_Rendition = rendition;
    }

    public Rendition getRendition()
    {
      return m_Rendition;
    }

    public boolean isSelected()
    {
      return m_Selected;
    }

    public void setSelected(boolean selected)
    {
      m_Selected = selected;
    }
  }

  /**
   * A revision in a list where the user selects revisions.
   */
  public static class SelectableRevItem implements Serializable
  {
    private final Revision m_Revision;
    protected boolean m_Selected;

    public SelectableRevItem(Revision revision)
    {
      m_Revision = revision;
    }

    public Revision getRevision()
    {
      return m_Revision;
    }

    public boolean isSelected()
    {
      return m_Selected;
    }

    public void setSelected(boolean selected)
    {
      m_Selected = selected;
    }
  }
}
