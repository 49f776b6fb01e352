/*
 * Builds the links shown in a document links popup: the native file URL, the document info URL, an
 * optional additional URL with its label, and a header message. The caller sets a DID and a
 * dDocName, then calls setupLinks, which fetches revisions through DocumentManager and fills the
 * fields the getters return. setupLinks first tries the latest released revision. If fetching it
 * raised a user error, it falls back to the revision of the given DID. The radio value change
 * listener later refetches and rebuilds the links for whichever option is chosen, and both paths
 * share setLinksPopupValues.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.DocInfoBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.UrlUtils;
import oracle.wcc.adf.vc.util.UrlUtils.RevisionSelection;

@ManagedBean(name = "wccDocumentLinksInfoBean")
@SuppressWarnings ("serial")
@ViewScoped
public class DocumentLinksInfoBean implements Serializable {
  // Radio values are compared as plain strings, so the popup's radio items must submit exactly
  // these values.
  static final String OPTION_LATEST_RELEASED_REVISION = "1";
  static final String OPTION_SPECIFIC_REVISION = "2";
  
  private static final WccLogger s_Logger = WccLogger.getLogger();

  private BigInteger m_DID;
  private boolean m_HasReleasedRevision = false;
  private boolean m_CanDisplayLinks = true;
  private String m_DDocName;
  private String m_RevisionNativeFilePath = null;
  private String m_RevisionDocInfoPath = null;
  private String m_RevisionAdditionalUrlPath = null;
  private String m_RevisionAdditionalLinkLabel = null;
  private String m_LinksPopupRadioChoice = null;
  private String m_LinksPopupMessage = null;
  private Revision m_Revision = null;
  private String m_ClientId = null;
  // Holds the user error from the most recent getLatestReleasedRevision call, or null. setupLinks
  // reads it right after that call to tell a failed fetch apart from a document with no released
  // revision.
  WccException m_FetchLatestRevisionError = null;

  public DocumentLinksInfoBean() {
    s_Logger.log(Level.FINE, "constructor");
  }

  // The expression resolves the bean by the name given in @ManagedBean. If it resolves to null,
  // this throws instead of returning null.
  public static DocumentLinksInfoBean getCurrentInstance() {
    DocumentLinksInfoBean docLinksInfoBean = (DocumentLinksInfoBean) JsfUtils.resolveExpression("#{wccDocumentLinksInfoBean}");
    if (docLinksInfoBean == null) {
      throw new NullPointerException("Could not find a DocumentLinksInfoBean");
    }
    return docLinksInfoBean;
  }

  public void setDID(BigInteger dID) {
    this.m_DID = dID;
  }

  public void setDDocName(String dDocName) {
    this.m_DDocName = dDocName;
  }

  /**
   * Get the URL path of the native file referred to in the other properties from this class.
   * It points to either the latest released revision or the selected revision, based on the
   * current radio selection of the popup.
   */
  public String getNativeFileUrlForSelectedRevision() {
    return this.m_RevisionNativeFilePath;
  }

  /**
   * Get the URL path of the document info page referred to in the other properties from this class.
   * It points to either the latest released revision or the selected revision, based on the
   * current radio selection of the popup.
   */
  public String getDocInfoPathForSelectedRevision() {
    return m_RevisionDocInfoPath;
  }
        
  /**
   * Return the URL path for the additional document link taking into account the custom pattern if the case.
   */
  public String getDocAdditionalLinkUrl() {
    return m_RevisionAdditionalUrlPath;
  }

  /**
   * Get the label to be used for the additional document link if provided in the task flow.
   */
  public String getDocAdditionalLinkLabel() {
    return this.m_RevisionAdditionalLinkLabel;
  }

  /**
   * Sets the radio button choice for the revision in the document links popup. Possible values are
   * {@link #OPTION_LATEST_RELEASED_REVISION} and {@link #OPTION_SPECIFIC_REVISION}.
   */
  public void setLinksPopupRadioChoice(String radioChoice) {
    this.m_LinksPopupRadioChoice = radioChoice;
  }

  /**
   * Return the radio selection used in the document links popup. Possible values are
   * {@link #OPTION_LATEST_RELEASED_REVISION} and {@link #OPTION_SPECIFIC_REVISION}.
   */
  public String getLinksPopupRadioChoice() {
    return this.m_LinksPopupRadioChoice;
  }

  /**  Returns the document link popup header message based on revision selection.
   */
  public String getLinksPopupMessage() {
    return this.m_LinksPopupMessage;
  }

  /**
   * Returns the revision the links are currently set up for.
   *
   * @return Revision object
   */
  public Revision getRevision() {
    return m_Revision;
  }


  /**
   * Returns true when there is a released revision, false otherwise.
   */
  public boolean isHavingReleasedRevision() {
    return this.m_HasReleasedRevision;
  }

  /**
   * Returns true when the links popup can be displayed. Otherwise false.
   */
  public boolean isCapableDisplayLinks() {
    return this.m_CanDisplayLinks;
  }

  /**
   *  Set up the links popup: selects the latest released revision by default, falls back to the
   *  specific revision when the latest released one can't be fetched for the user, and sets up the
   *  links based on the revision found.
   *
   * @param component the component whose client id is used to locate the error message component.
   */
  public void setupLinks(UIComponent component) {
    // Both flags are reset on every call, before validation, so they don't carry over from an
    // earlier setup. If validation fails, the other fields keep their previous values.
    this.m_CanDisplayLinks = true;
    this.m_HasReleasedRevision = true;
    assert (m_DID != null && m_DDocName != null && component != null);

    if (doValidateParams(component)) {
      this.m_LinksPopupRadioChoice = OPTION_LATEST_RELEASED_REVISION;
      this.m_Revision = null;
      // This must run before any revision fetch, because getSpecificRevision reports its errors to
      // m_ClientId.
      setClientIdForErrorMessage(component);

      // Get the specific revision with the given DID
      Revision currRevision = getSpecificRevision();
      if (currRevision != null) {
        // the DID correspond to a valid revision (can be latest revision, released or not)

        // proceed to get the latest released revision
        m_Revision = getLatestReleasedRevision();
          // Three outcomes are possible. A released revision gives latest-released links. A user
          // error while fetching switches the radio choice to the specific DID. A null result with
          // no error means no released revision exists, so no links are shown.
          if (m_Revision != null) {
            setLinksPopupValues(m_Revision, RevisionSelection.LATEST_RELEASED);
          } else if (m_FetchLatestRevisionError != null) {
            // The latest released revision could not be fetched for the user; return links for the provided DID.
            this.m_Revision = currRevision;
            this.m_LinksPopupRadioChoice = OPTION_SPECIFIC_REVISION;
            setLinksPopupValues(m_Revision, RevisionSelection.SPECIFIC_REVISION);
            m_HasReleasedRevision = false;
          } else {
            // no released revision for the DID, thus, we can't return any links
            JsfUtils.addFacesErrorMessageForComponent(m_ClientId, DocInfoBundle.class, "ERROR_MESSAGE_INVALID_REVISION");
            m_CanDisplayLinks = false;
          }
      } else {
        // the DID doesn't correspond to any document (released or not)
        m_CanDisplayLinks = false;
      }

      // This runs in every branch, including those where m_Revision is null.
      setAdditionalLinksPopupValues(m_Revision);
    }
  }

  /**
   * Setup the links popup values when the user makes a radio selection in the links popup.
   */
  public void linkPoupRadioValChangeListener(ValueChangeEvent valueChangeEvent) {
    String newValue = (String) valueChangeEvent.getNewValue();

    // m_Revision is cleared first, so it is null whenever the fetch for the new choice returns
    // nothing. In that case the URL and message fields keep the values from the previous
    // selection.
    this.m_Revision = null;
    if (OPTION_SPECIFIC_REVISION.equals(newValue)) {
      // get the revision object with the given DID
      m_Revision = getSpecificRevision();
      if (m_Revision != null) {
        setLinksPopupValues(m_Revision, RevisionSelection.SPECIFIC_REVISION);
      }
    } else if (OPTION_LATEST_RELEASED_REVISION.equals(newValue)) {
      // get the latest released revision with the given DDOCNAME
      m_Revision = getLatestReleasedRevision();
      if (m_Revision != null) {
        setLinksPopupValues(m_Revision, RevisionSelection.LATEST_RELEASED);
      }
    } else {
      throw new UnsupportedOperationException("Selected radio option not supported: " + newValue);
    }
  }

  /**
   * Setup the links popup with both the native link (i.e. link to the latest released document or the specific
   * released document) and the doc info link (i.e. link to the latest released document revision info page 
   * or specific released document revision info page) as per the selection choice and the revision given.
   */
  private void setLinksPopupValues(final Revision revision, final RevisionSelection option) {
    // When no document page template is configured, the URLs come from ElFunctions. Otherwise
    // UrlUtils builds them from the template, passing the selection option so the template can
    // tell the two cases apart.
    final String urlTemplate = TaskFlowBean.getDocumentPageUrlTemplate();

    switch (option) {
      case SPECIFIC_REVISION:
        this.m_RevisionNativeFilePath = ElFunctions.getRevisionNativeFileExternalUrl(revision);
        m_RevisionDocInfoPath = (urlTemplate == null) ? ElFunctions.getDocumentPropertiesExternalUrl(revision) :
                                UrlUtils.getDocLinkURLfromTemplate(urlTemplate, revision, option);
        m_LinksPopupMessage = LocalizationUtils.formatMessage(DocInfoBundle.class, "GET_LINKS_SPECIFIC_REVISION_MESSAGE");
        break;
      case LATEST_RELEASED:
        this.m_RevisionNativeFilePath = ElFunctions.getLatestReleasedNativeFileExternalUrl(revision);
        m_RevisionDocInfoPath = (urlTemplate == null) ? ElFunctions.getLatestReleasedDocumentPropertiesExternalUrl(revision) :
                                UrlUtils.getDocLinkURLfromTemplate(urlTemplate, revision, option);
        m_LinksPopupMessage = LocalizationUtils.formatMessage(DocInfoBundle.class, "GET_LINKS_LATEST_REVISION_MESSAGE");
        break;
      default:
        throw new UnsupportedOperationException("Selection method not supported: " + option);
    }
  }

  private void setAdditionalLinksPopupValues(final Revision revision) {
    final String urlTemplate = TaskFlowBean.getAdditionalDocumentUrlTemplate();

    // With no additional URL template, the URL is null. The label falls back to the bundle's
    // GET_LINKS_ADDITIONAL_LINK text when the task flow gives none.
    m_RevisionAdditionalUrlPath = (urlTemplate == null) ? null :
                                  UrlUtils.getDocAdditionalLinkURLfromTemplate(urlTemplate, revision);
    final String additionalLinkLabel = TaskFlowBean.getAdditionalDocumentLinkLabel();
    m_RevisionAdditionalLinkLabel = (additionalLinkLabel == null) ?
                                    LocalizationUtils.formatMessage(DocInfoBundle.class, "GET_LINKS_ADDITIONAL_LINK") :
                                    additionalLinkLabel;
  }

  /**
   * Fetch the latest released revision with the given DDOCNAME.
   *
   * @return the latest released {@link oracle.wcc.adf.model.Revision revision} object or null if no revision is found
   * or fetching it failed.
   */
  private Revision getLatestReleasedRevision() {
    Revision revision = null;
    // The error is cleared before each fetch, so a stale error from an earlier call can't trigger
    // the fallback in setupLinks.
    m_FetchLatestRevisionError = null;
    try {
      revision = DocumentManager.getInstance().findByDDocName(null, m_DDocName, true);
    } catch (Exception e) {
      revision = null;
      // Both failure paths return null. Only a user error is kept, for setupLinks to act on; any
      // other exception is logged at FINE and otherwise treated like "not found".
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError == null) {
        s_Logger.log(Level.FINE, "Error fetching the latest revision", e);
      } else {
        m_FetchLatestRevisionError = userError;
      }
    }

    return revision;
  }

  /**
   * Delegates the revision fetch to the doc manager to fetch the revision with the given DID.
   */
  private Revision getSpecificRevision() {
    Revision revision = null;

    try {
      revision = DocumentManager.getInstance().findByDID(null, m_DID);
    } catch (Exception e) {
      // A user error adds an invalid-revision message on the component at m_ClientId. Other
      // exceptions are only logged, and both cases return null.
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError != null) {
        JsfUtils.addFacesErrorMessageForComponent(this.m_ClientId, DocInfoBundle.class, "ERROR_MESSAGE_INVALID_REVISION");
      } else {
        s_Logger.log(Level.FINE, "Error fetching the specific revision with DID = " + m_DID, e);
      }
    }

    return revision;
  }

  private void setClientIdForErrorMessage(UIComponent component) {
    // Note: Try to show error message in possible sub view
    if (component != null) {
      // The caller's naming-container prefix is kept, up to and including the last colon. For
      // example, client id "pt1:r1:btn" gives "pt1:r1:DLSV:errmsg", and an id with no colon gives
      // just "DLSV:errmsg".
      int lastColonIndex = component.getClientId().lastIndexOf(':');
      String callerSubViewPrefix = "";
      if (lastColonIndex != -1) {
        callerSubViewPrefix = component.getClientId().substring(0, lastColonIndex + 1);
      }
      
      this.m_ClientId = callerSubViewPrefix + "DLSV:errmsg";
    }
  }

  private boolean doValidateParams(UIComponent component) {
    // The DID must be non-null with a non-negative intValue, the dDocName must be non-null and
    // non-empty, and the component must be present. setupLinks does nothing more when any of these
    // fail.
    return (m_DID != null && m_DID.intValue() >= 0 && m_DDocName != null && !m_DDocName.isEmpty()) && (component != null);
  }
}
