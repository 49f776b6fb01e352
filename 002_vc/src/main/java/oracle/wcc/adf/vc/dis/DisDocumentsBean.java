/*
 * Backs a document selection dialog that returns chosen revision IDs to a client-side callback.
 * The constructor reads disCallback, searchSpecification and disableMultiSelect from the request
 * and adds the search text as a quoted extra search expression when it is non-empty. It then runs
 * the query, puts DocumentsBean into dialog mode and sends a SUCCESS onload callback.
 * getSelectedIds later turns DocumentsBean's selected links into a selectComplete script listing
 * each selected revision's dID.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.Level;

import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.UqlExpressionBuilder;
import oracle.wcc.adf.vc.DocumentsBean;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.resource.SearchBarBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

public class DisDocumentsBean
  implements Serializable
{

  // **************************************************************************
  // * Constants
  // **************************************************************************
  
  private static final Integer PAGE_MINIMUM_WIDTH = 713;
  private static final Integer PAGE_MINIMUM_HEIGHT = 500;
  
  private static final WccLogger s_Logger = WccLogger.getLogger();
  
  // **************************************************************************
  // * Instance Variables
  // **************************************************************************
  
  private String m_SearchSpecification;
  /**
   * True only when disableMultiSelect equals "true" ignoring case; it is handed to DocumentsBean
   * before updatePageBean.
   */
  private boolean m_MultiSelectDisabled;
    
  private String m_TriggerParameter = null;
  private String m_DisCallback;
  
  // **************************************************************************
  // * Construction and Initialization
  // **************************************************************************
  
  public DisDocumentsBean()
  {
    s_Logger.log(Level.FINE, "constructor");
    
    // An expired page skips everything below, including the query and the onload callback.
    if (DisHelper.isPageExpired()) return;
    
    // Define callback object for function and fire callback.
    // callback required so an onLoad event can be forced in certain cases
    m_DisCallback = (String)JsfUtils.resolveExpression("#{param.disCallback}");
    
    m_SearchSpecification = (String)JsfUtils.resolveExpression("#{param.searchSpecification}");
    
    String disableMultiSelect = (String)JsfUtils.resolveExpression("#{param.disableMultiSelect}");
    // For example "TRUE" or "true" disables multi-select, while "yes", an empty value or an absent
    // parameter leaves it enabled.
    if (disableMultiSelect!=null && disableMultiSelect.equalsIgnoreCase("true")) {
      m_MultiSelectDisabled = true;
    }
    else {
      m_MultiSelectDisabled = false;
    }
    
    // Push any locale preferences from the request to the managed context.
    //
    DisHelper.processLocalizationPreferences();
    
    // Apply the search specification, if any, and run the initial query.
    //
    SearchBean searchBean = SearchBean.getCurrentInstance();
    SearchBarBean searchBarBean = searchBean.getSearchBarBean();
    // Only a non-empty specification switches to a document query and adds an expression, labeled
    // with the localized SEARCH_FORM_TAG message and quoted by UqlExpressionBuilder.quoteLiteral.
    if (m_SearchSpecification != null && m_SearchSpecification.length( ) > 0) {
      searchBarBean.setQueryType(SearchBarBean.QueryType.DOCUMENT_QUERY);
      DocumentQuery.AdditionalSearchExpression additionalSearchExpression = 
        new DocumentQuery.AdditionalSearchExpression(
          LocalizationUtils.formatMessage(SearchBarBundle.class, "SEARCH_FORM_TAG"), 
          null, 
          UqlExpressionBuilder.quoteLiteral(m_SearchSpecification));
      searchBarBean.getDocumentQuery().getAdditionalSearchExpressions().add( 
        additionalSearchExpression );
    }
    // The query runs even without a specification, using whatever state the search bar already
    // holds.
    searchBarBean.executeQuery();
    
    // Configure DocumentsBean for dialog operation.
    //
    DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
    // Dialog mode and the multi-select flag are set before updatePageBean is called.
    documentsBean.setDisMode(true);
    documentsBean.setMultiSelectDisabled(m_MultiSelectDisabled);
    documentsBean.updatePageBean();
    
    // Once construction gets this far, this page always reports SUCCESS; there is no ERROR path
    // here.
    DisHelper.RenderStatus status = DisHelper.RenderStatus.SUCCESS;
    String script = 
      DisHelper.generateOnloadCallback(status, 
                                       PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, 
                                       getDisCallback());
    JsfUtils.invokeJavaScript(script);
  }
  
  // **************************************************************************
  // * General Accessors
  // **************************************************************************
  
  public String getSearchSpecification() {
    return m_SearchSpecification;
  }
  
  public boolean isMultiSelectDisabled() {
    return m_MultiSelectDisabled;
  }
  public void setTriggerParameter(String triggerParameter)
  {
  }

  public String getTriggerParameter()
  {
    return m_TriggerParameter;
  }

  public String getDisCallback()
  {
    return m_DisCallback;
  }

  // **************************************************************************
  // * Event Handlers
  // **************************************************************************
  
  public void getSelectedIds(ClientEvent clientEvent)
  {
    Profiler.captureEventHandler();
    
    DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
  
    List<Link> selectedLinks = documentsBean.getSelectedLinks();
    
    // A null selection list counts as empty, so the loop below does not run.
    int count = (null == selectedLinks) ? 0 : selectedLinks.size();
    
     // Generate an error if there is no selection
    if (count == 0) {
      // An empty selection adds an error message but still sends the script, with an empty
      // selectedIds array.
      MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_NO_SELECTION"); 
    }
    
    StringBuilder sb = new StringBuilder();

    sb.append("var returnObj = new Object();");
    sb.append("returnObj.operation = 'selectComplete';");
    sb.append("returnObj.selectedIds = new Array();");

    for (int i = 0; i < count; i++)
    {
      // Each dID is appended as a bare number literal; for example, selections 101 and 205 give
      // returnObj.selectedIds[0]=101;returnObj.selectedIds[1]=205;.
      java.math.BigInteger id = selectedLinks.get(i).getRevision().getDID();

      sb.append("returnObj.selectedIds[");
      sb.append(i);
      sb.append("]=");
      sb.append(id);
      sb.append(";");
    }

    sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
    // The callback name is escaped before being placed inside the single-quoted literal, as in the
    // other dialogs.
    sb.append(DisHelper.escapeDisCallback(getDisCallback()));
    sb.append("', returnObj);");

    JsfUtils.invokeJavaScript(sb.toString());
  }
}
