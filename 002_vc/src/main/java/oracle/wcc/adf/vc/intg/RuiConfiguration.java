/*
 * Supplies the hooks through which an embedding application changes the library's document and
 * folder pages: URL templates for preview and extra links, which docInfo tabs to hide, the tab
 * selected first, a portal-site administrator check and extra custom tabs. Every hook here returns
 * a neutral default (null for strings, false for the boolean checks, the preview tab, an empty tab
 * list), so a subclass overrides only what it needs and the rest keeps the built-in behaviour. The
 * revision and folder arguments let an override decide per document or folder. The class and
 * CustomTab are Serializable, so an instance can be serialized along with whatever holds it.
 */
package oracle.wcc.adf.vc.intg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.DocInfoBean;

/**
 * Class to enable the embedding application
 * to add some additional features to this library
 * or to restrict some of the featurea in this library
 * 
 * In order to apply the options this class must be overwritten
 * and must be part of the embedding application. 
 * 
*/
public class RuiConfiguration implements Serializable
{
  private static final WccLogger s_Logger =
    WccLogger.getLogger();
  
  /**
   * Creates a new instance of RuiConfiguration
  */
  public RuiConfiguration()
  {
    s_Logger.log (Level.FINE, "constructor");
  }

  /**
   *  Returns the servlet path used for preview page of document.
   * 
   * @return String
  */
  public String getOHWContextServletPath()
  {
    // Null means no servlet path is configured.
    return null;
  }

  /**
   * Returns the template used to get the url for preview page of document.</br>
   *
   * To use it modify this value by substituting dDocName and dID by 
   * ${dDocNameField} and ${dIDField} placeholders respectively on template
   * 
   * @return String   
  */
  public String getDocumentPageUrlTemplate()
  {
    // Returns null, meaning no template is configured; a subclass returns a string containing the
    // placeholders named above.
    return null;
  }

  /**
   * Return the url passed as part of URL object of additionalCommand
   * 
   * To use it modify this value by substituting dDocName and dID by 
   * ${dDocNameField} and ${dIDField} placeholders respectively on template
   * You have to configure the method getAdditionalDocumentLinkLabel() as well.  
   * 
   * @see #getAdditionalDocumentLinkLabel()
   * @return String  
  */
  public String getAdditionalDocumentUrlTemplate()
  {
    return null;
  }

  /**
   * Return the label passed as part of URL object of additionalCommand
   * 
   * You have to configure the method getAdditionalDocumentUrlTemplate() also.    
   * 
   * @see #getAdditionalDocumentUrlTemplate()
   * @return String  
  */
  public String getAdditionalDocumentLinkLabel()
  {
    return null;
  }

  /**
   * Returns the template used to get the url for preview page of folder.</br>
   * 
   * To use it modify this value by substituting fFolderGUID and fParentGUID by 
   * ${fFolderGUIDField} and ${fParentGUIDField} placeholders respectively on template  
   *
   * @return String
  */
  public String getFolderPageUrlTemplate()
  {
    return null;
  }

  /**
   * Can be used to hide a specified tab in docInfo component.
   * 
   * @param revision
   * @return boolean
  */
  public boolean hideSummaryTab (final Revision revision)
  {
    // False by default, so the tab is shown for every revision; an override can inspect the
    // revision to hide it for some documents only. The three other hide methods follow the same
    // rule.
    return false;
  }

  /**
   * Can be used to hide a specified tab in docInfo component.
   * 
   * @param revision
   * @return boolean
  */
  public boolean hideMetadataTab (final Revision revision)
  {
    return false;
  }
  
  /**
   * Can be used to hide a specified tab in docInfo component
   * 
   * @param revision
   * @return boolean
  */
  public boolean hideSecurityTab (final Revision revision)
  {
    return false;
  }

  /**
   * Can be used to hide a specified tab in docInfo component
   *  
   * @param revision
   * @return boolean
  */
  public boolean hidePreviewTab (final Revision revision)
  {
    return false;
  }

  /**
   * Can be used to override the default docInfo tab which will be displayed on a preview page.
   * By default the preview tab is selected.
   *        
   * @see oracle.wcc.adf.vc.DocInfoBean.DOC_PROPS_TABS 
   *  
   * @param defaultDocInfoTab
   * @return DOC_PROPS_TABS
   *
  */
  public oracle.wcc.adf.vc.DocInfoBean.DOC_PROPS_TABS selectRuiDefaultDocInfoTab (oracle.wcc.adf.vc.DocInfoBean.DOC_PROPS_TABS defaultDocInfoTab)
  {
    // The argument is ignored, so the preview tab is always chosen by default; an override may
    // return defaultDocInfoTab to keep the caller's choice.
    return DocInfoBean.DOC_PROPS_TABS.PREVIEW_TAB;
  }

  /**
   * Can be used to decide for a Portal Site basis whether the current user
   * is an administrator of the given folder.
   * 
   * @param folder
   * @return boolean
   */  
  public boolean isPortalSiteAdministrator (final Folder folder)
  {
    // Folder here is oracle.wcc.adf.model.Folder from the imports, not the nested
    // ReturnValueBean.Folder in the same package. The default of false grants no portal-site
    // administrator rights.
    return false;
  }
  
  /**
   * Returns list of custom tabs this is configurable ui component.
   * Method should be overridden needed for adding custom tabs to existing configurable ui component before custom tabs render
   * 
   * @return ArrayList<CustomTab>
   * @see CustomTab
  */
  public ArrayList<CustomTab> getCustomTabs()
  {
    // A new empty list is built on every call, so adding to the result changes nothing stored
    // here; an override may build its own list the same way.
    return new ArrayList<CustomTab>(0);
  }

  /**
   * Class which will define customtab.
  */
  public static class CustomTab implements Serializable
  {
    /**
     * Will create {@link CustomTab} instance
     * 
     * @param name String
     * @param icon String
     * @param taskFlowId String
     * @see #CustomTab(String, String, String, String, String, String)
     */
    public CustomTab (String name,
                      String icon,
                      String taskFlowId)
    {
      // Delegates with null for the three change-handling values, so getDetectChangeFunction,
      // getDiscardChangeFunction and getUnsavedChangeMessage return null for such a tab.
      this (name, icon, taskFlowId, null, null, null);
    }

    /**
     * Will create {@link CustomTab} instance
     * 
     * @param name String
     * @param icon String
     * @param taskFlowId String
     * @param detectChangeFunction String
     * @param discardChangeFunction String
     * @param unsavedChangeMessage String
    */
    public CustomTab (String name,
                      String icon,
                      String taskFlowId,
                      String detectChangeFunction,
                      String discardChangeFunction,
                      String unsavedChangeMessage)
    {
      // Name and task-flow id are required only when assertions are enabled; the icon and the
      // three change-handling strings may be null.
      assert name != null;
      assert taskFlowId != null;
      
      m_Name = name;
      m_Icon = icon;
      m_TaskFlowId = taskFlowId;
      m_DetectChangeFunction = detectChangeFunction;
      m_DiscardChangeFunction = discardChangeFunction;
      m_UnsavedChangeMessage = unsavedChangeMessage;
    }

    /**
     * Returns custom tab name
     * 
     * @return String
    */
    public String getName()
    { 
      return m_Name;
    }

    /**
     * Returns custom tab icon name.
     * 
     * @return String
    */
    public String getIcon()
    {
      return m_Icon;
    }

    /**
     * Returns task flow id.
     * 
     * @return String
    */
    public String getTaskFlowId()
    {
      return m_TaskFlowId;
    }

    /**
     *  Returns detect change function name.
     * 
     * @return String
    */
    public String getDetectChangeFunction()
    {
      return m_DetectChangeFunction;
    }

    /**
     * Returns discard change function name.
     * 
     * @return String
    */
    public String getDiscardChangeFunction()
    {
      return m_DiscardChangeFunction;
    }

    /**
     * Returns unsaved changes message.
     * 
     * @return String
    */
    public String getUnsavedChangeMessage()
    {
      return m_UnsavedChangeMessage;
    }

    /**
     * The method should be overridden if the custom tab needs to be rendered for specific revision.
     * 
     * @param revision
     * @return boolean
    */
    public boolean showTab (final Revision revision)
    {
      // By default the tab is shown for every revision, even a null one, since the argument is not
      // read.
      return true;
    }

    /**
     * All fields are set once in the constructor and have no setters, so a tab cannot change after
     * creation except through state a subclass adds.
     */
    private String m_Name;
    private String m_Icon;
    private String m_TaskFlowId;
    private String m_DetectChangeFunction;
    private String m_DiscardChangeFunction;
    private String m_UnsavedChangeMessage;
  }
}
