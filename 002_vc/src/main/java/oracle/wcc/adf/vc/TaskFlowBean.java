/*
 * Backing bean for the content navigation and document task flows. Almost all of its state lives
 * in EL variables in pageFlowScope and requestScope, so callers share data through those scopes
 * and not through fields of this object. taskFlowInitializer has to run first: it sets the
 * taskFlowContext marker that isBoundedTaskFlow and isRestrictNavigationOn test, registers the
 * page phase listener once per lifecycle and loads localization preferences. The entry checks
 * (checkFolderGUIDOrPath, checkDocIDOrName, checkAndSetupParamsForViewer) each call
 * verifyRequiredFeatures first. They then turn URL parameters into folders or revisions and store
 * those in the scopes. The select actions and generatePin copy the user's choice or captured
 * states into the ReturnValueBean and return the "to-return" outcome.
 */
package oracle.wcc.adf.vc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.controller.ControllerContext;
import oracle.adf.controller.ViewPortContext;
import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.intg.ReturnValueBean;
import oracle.wcc.adf.vc.intg.RuiConfiguration;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.TaskFlowBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * Serializable, but its only instance field is transient, so a serialized instance carries no
 * field values; everything else it works with is read from the EL scopes on each call.
 */
public class TaskFlowBean implements Serializable
{

    /**
     * Id used both to look up and to add the page phase listener in ADFLifecycle. Because it is
     * the listener's class name, repeated initializer calls find the existing registration instead
     * of adding a second listener.
     */
    private static final String WCCPAGEPHASELISTENER_ID = WccPagePhaseListener.class.getName();
    
    /**
     * Request parameter names that checkAndSetupParamsForViewer reads straight from the servlet
     * request. Servlet parameter names are case sensitive, so "DID" and "did" are different
     * parameters.
     */
    String VWR_PARAM_NAME_DID  = "DID";
    String VWR_PARAM_NAME_DDOCNAME  = "DDocName";
    
    /**
     * Request parameter names read by overrideOrSetViewerDefaults; a missing or invalid value for
     * either falls back to a default there.
     */
    String VWR_PARAM_NAME_HORIZ_SPLITTER_POS        = "horizontalSplitterPosition";
    String VWR_PARAM_NAME_HORIZ_SPLITTER_COLLAPSED  = "horizontalSplitterCollapsed";
    
    /**
     * Starts as true; being transient, it is left out of the serialized form, so readObject sets it
     * to true again.
     */
    private transient boolean m_refreshViewerTF = true;
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        m_refreshViewerTF = true;
    }
    
    /**
     * Static, so it is shared by all instances and is not part of the serialized state.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Override modes of the content server navigation task flow
     */
    public enum OverrideMode
    {
        /**
         * Override mode is disabled
         */
        Off,
        
        /**
         * Context picker mode
         */
        ContextPicker,
        
        /**
         * File picker mode
         */
        FilePicker,
        
        /**
         * Folder picker mode
         */
        FolderPicker,
        
        /**
         * Item picker mode, for documents and folders
         */
        ItemPicker
    }
    
    /**
     * Determines whether the task flow is bounded or not.
     * 
     * @return true if the task flow is bounded, otherwise false.
     */
    public static boolean isBoundedTaskFlow()
    {
        // Within this class only taskFlowInitializer writes this variable, always as Boolean.TRUE.
        // Any non-null value counts, so before the initializer has run this returns false.
        Object tfContext = JsfUtils.resolveExpression("#{pageFlowScope.taskFlowContext}");
        return tfContext != null;
    }
    
    /**
     * The user preferred language
     * 
     * @return language chosen by user
     */
    public static String getPreferredLanguage()
    {
        // Returns the raw pageFlowScope value cast to String; a null value passes through the cast
        // unchanged, while a non-String value would make the cast throw ClassCastException.
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.preferredLanguage}");
    }
    
    /**
     * Returns the formatting locale set by the user.
     * 
     * @return the environment formatting locale set by the user
     */
    public static String getFormattingLocale()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.formattingLocale}");
    }

    /**
     * Returns the time zone set by the user.
     * 
     * @return the user time zone for formatting dates
     */
    public static String getTimeZone()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.timeZone}");
    }

    /**
     * Returns the SimpleDatePattern applicable to the user
     * 
     * @return the applicable date format template for formatting dates
     */
    public static String getDateTimeFormatPattern()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.dateTimeFormatPattern}");
    }
    
    /**
     * The WCC RUI configuration
     * 
     * @return RUI configuration
     */
    public static RuiConfiguration getRuiConfiguration()
    {
        return (RuiConfiguration)JsfUtils.resolveExpression("#{pageFlowScope.wccRuiConfiguration}");
    }
    
    /**
     * This governs override capabilities for the content server navigation task flow
     * 
     * @return override mode describing the currently selected override mode
     */
    public static String getOverrideMode()
    {
        // The raw value may be any string or null; the chain below maps it onto the exact name of
        // one enum constant.
        String overrideMode = (String)JsfUtils.resolveExpression("#{pageFlowScope.overrideMode}");
        // Matching ignores case, so "filepicker" and "FILEPICKER" both become "FilePicker".
        // equalsIgnoreCase returns false for a null argument, so a missing value falls through
        // every branch.
        if (TaskFlowBean.OverrideMode.ContextPicker.toString().equalsIgnoreCase(overrideMode))
        {
            overrideMode = TaskFlowBean.OverrideMode.ContextPicker.toString();
        }
        else if (TaskFlowBean.OverrideMode.FilePicker.toString().equalsIgnoreCase(overrideMode))
        {
            overrideMode = TaskFlowBean.OverrideMode.FilePicker.toString();
        }
        else if (TaskFlowBean.OverrideMode.FolderPicker.toString().equalsIgnoreCase(overrideMode))
        {
            overrideMode = TaskFlowBean.OverrideMode.FolderPicker.toString();
        }
        else if (TaskFlowBean.OverrideMode.ItemPicker.toString().equalsIgnoreCase(overrideMode))
        {
            overrideMode = TaskFlowBean.OverrideMode.ItemPicker.toString();
        }
        else
        {
            // Everything not matched above lands here, including null, the empty string and "off"
            // itself, since Off is never tested explicitly.
            overrideMode = TaskFlowBean.OverrideMode.Off.toString();
        }
        // Always one of the five OverrideMode names, never null.
        return overrideMode;
    }
    
    /**
     * This governs navigation restriction for the content server navigation task flow. When Navigation Restriction is enabled, users will only
     * have access to content residing under a designated startFolder.
     * 
     * @return boolean whether navigation restriction is turned on or not
     */
    public static boolean isRestrictNavigationMode()
    {
        Boolean restrictNavigationMode = (Boolean)JsfUtils.resolveExpression("#{pageFlowScope.restrictNavigationMode}");
        // Boolean.TRUE.equals treats null and Boolean.FALSE alike as false and never unboxes a
        // null, so an unset flag means off.
        return Boolean.TRUE.equals(restrictNavigationMode);
    }
    
    /**
     * Return the optional initial folder to be displayed after a library, folder, or fdWcc link gesture is fired.
     * 
     * @return the folder contentId (GUID) representing the optional initial folder
     */
    public static String getFFolderGUID()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.fFolderGUID}");
    }
    
    /**
     * The path used to locate the initial parent folder to display.  Path is calculated from the top of the tree with a directory separator
     * being used to delimit the different parts of the path.
     * 
     * @return the path string
     */
    public static String getPath()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.path}");
    }
    
    /**
     * The initial page to be displayed when the task flow is presented to the user.
     * 
     * @return the page name
     */
    public static String getPage()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.page}");
    }
    
    /**
     * The value of a user captured state (if available).
     * 
     * @return users captured state
     */
    public static String getPin()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.pin}");
    }
    
    /**
     * Return associated ReturnValueBean, or null if not available.
     * 
     * @return return value bean
     */
    public static ReturnValueBean getReturnValueBean()
    {
        return (ReturnValueBean)JsfUtils.resolveExpression("#{pageFlowScope.wccReturnValueBean}");
    }
    
    /**
     * Return true if multi-select is disabled.
     * 
     * @return true if multi-select is disabled
     */
    public static boolean isDisableMultiSelect()
    {
        Boolean compactMode = (Boolean)JsfUtils.resolveExpression("#{pageFlowScope.disableMultiSelect}");
        // Same null-tolerant test as the other flags: only a stored Boolean.TRUE enables the
        // setting.
        return Boolean.TRUE.equals(compactMode);
    }
    
    /**
     * Whether inplace navigation is turned on.
     * 
     * @return true if inplace navigation is on
     */
    public static boolean isInplaceNavigation()
    {
        Boolean inplaceNavigation = (Boolean)JsfUtils.resolveExpression("#{pageFlowScope.inplaceNavigation}");
        return Boolean.TRUE.equals(inplaceNavigation);
    }
    
    /**
     * Return the document properties method expression
     * 
     * @return document properties method expression
     */
    public static String getDocumentPropertiesMethodExp()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.documentPropertiesMethodExp}");
    }
    
    /**
     * Return the ID of a Document
     * 
     * @return DID of a document
     */
    public static String getDID()
    {
    	// checkAndSetupParamsForViewer also writes this variable with the resolved DID string, so
    	// after that check succeeds it holds the viewer's revision ID.
    	return (String)JsfUtils.resolveExpression("#{pageFlowScope.dID}");
    }
    
    /**
     * Set the request scoped document revision ID
     * 
     * @param dID document ID
     */
    public static void setRequestScopeDID(BigInteger dID)
    {
        // Stored as a BigInteger, while getRequestScopeDID returns it as decimal text; being
        // request scoped, it lasts only for the current request.
        JsfUtils.setExpressionValue("#{requestScope.wccnavDID}", dID);
    }
    
    /**
     * Get the request scoped document ID
     * 
     * @return DID of the document
     */
    public static String getRequestScopeDID()
    {
        BigInteger dID = (BigInteger)JsfUtils.resolveExpression("#{requestScope.wccnavDID}");
        // Converts the stored number back to decimal text, e.g. BigInteger 12345 becomes "12345".
        // An unset value yields null instead of a NullPointerException.
        return dID == null ? null : dID.toString();
    }
    
    /**
     * Returns the Imaging Document Id 
     *
     * @return imaging document Id string if available
     */
    public static String getImagingDocumentId()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.imagingDocumentId}");
    }
    
    /**
     * Return the requested dDocName
     * 
     * @return Unique dDocName
     */
    public static String getDDocName()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.dDocName}");
    }

    /**
     * Set the request scoped document name
     * 
     * @param dDocName document name
     */
    public static void setRequestScopeDDocName(String dDocName)
    {
        // Pairs with setRequestScopeDID; getDocPropertiesOutcome reads both request-scoped
        // identifiers later in the same request.
        JsfUtils.setExpressionValue("#{requestScope.wccnavDDocName}", dDocName);
    }

    /**
     * Get the request scoped document name
     * 
     * @return dDocName for the document
     */
    public static String getRequestScopeDDocName()
    {
        return (String)JsfUtils.resolveExpression("#{requestScope.wccnavDDocName}");
    }
    
    /**
     * Set the request scoped next page
     * 
     * @param page name of page
     */
    public static void setRequestScopePage(String page)
    {
        // Written under wccnavPage, a different variable from the pageFlowScope page input
        // returned by getPage.
        JsfUtils.setExpressionValue("#{requestScope.wccnavPage}", page);
    }
    
    /**
     * Get the request scoped page
     * 
     * @return page name
     */
    public static String getRequestScopePage()
    {
        return (String)JsfUtils.resolveExpression("#{requestScope.wccnavPage}");
    }
    
    /**
     * Save a user pin from document page to the parent folder page for returning back.
     * 
     * @param pin saved value of a user pin
     */
    public static void setSavedPin(String pin)
    {
        // The assertion runs only when the JVM has assertions enabled; with them off, the value is
        // stored without any check.
        assert pin != null && pin.length() > 0;
        // Kept under wccnavPin, separate from the pin input read by getPin, so the incoming pin
        // parameter stays as it was.
        JsfUtils.setExpressionValue("#{pageFlowScope.wccnavPin}", pin);
    }
    
    /**
     * Get the saved user pin from document page
     * 
     * @return saved user pin
     */
    public static String getSavedPin()
    {
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.wccnavPin}");
    }
    
    /**
     * Set the resolved parent folder resolved for window navigation
     * 
     * @param folder resolved parent folder to navigate to
     */
    public static void setResolvedFolder(Folder folder)
    {
        assert folder != null;
        // Written by checkFolderGUIDOrPath once fFolderGUID or path has resolved to a folder, and
        // read back through getResolvedFolder.
        JsfUtils.setExpressionValue("#{pageFlowScope.wccResolvedFolder}", folder);
    }
    
    /**
     * Get the resolved parent folder resolved for window navigation
     * 
     * @return resolved parent folder from window navigation
     */
    public static Folder getResolvedFolder()
    {
        return (Folder)JsfUtils.resolveExpression("#{pageFlowScope.wccResolvedFolder}");
    }
    
    /**
     * Return true if compact mode is on.
     * 
     * @return true if compact mode is on
     */
    public static boolean isCompactMode()
    {
        Boolean compactMode = (Boolean)JsfUtils.resolveExpression("#{pageFlowScope.compactMode}");
        return Boolean.TRUE.equals(compactMode);
    }
    
    /**
     * Set the starting folder of the current task flow if navigation restriction is turned on.
     * 
     * @param startFolder starting folder if navigation restriction is on
     */
    public static void setStartFolder(Folder startFolder)
    {
        assert startFolder != null;
        // isRestrictNavigationOn needs this to be non-null before the restriction takes effect.
        JsfUtils.setExpressionValue("#{pageFlowScope.startFolder}", startFolder);
    }
    
    /**
     * Return the starting folder of the current task flow if navigation restriction is turned on.
     * 
     * @return the starting folder if navigation restriction is on
     */
    public static Folder getStartFolder()
    {
        return (Folder) JsfUtils.resolveExpression("#{pageFlowScope.startFolder}");
    }
    
    /**
     * Whether the path, of a folder or a document, is the starting folder's or lies inside it; a
     * folder beside it whose name begins with the starting folder's name is not inside it.
     * 
     * @param path a folder's or a document's path
     * @return true if the path is in the starting folder
     */
    public static boolean isInStartFolder(String path)
    {
        String startPath = getStartFolder().getPath();
        return (path + "/").startsWith(startPath.endsWith("/") ? startPath : startPath + "/");
    }
    
    /**
     * Return true if navigation restriction is turned on as well as startFolder being set.
     * 
     * @return true if navigation restriction is on, otherwise false
     */
    public static boolean isRestrictNavigationOn()
    {
        // All three must hold: the initializer has run, the flag is Boolean.TRUE and a start
        // folder is stored. Evaluation stops at the first false, so later scope lookups are
        // skipped.
        return isBoundedTaskFlow() && isRestrictNavigationMode() && getStartFolder() != null;
    }
    
    /**
     * The relative URL that asks the co-deployed Oracle HTTP Web Server to forward the HTTP request to the WCC context
     * Servlet.<br/>
     * <br/>
     * It should look like the following:<br/>
     * /context/wcc_ctxservlet/libraryName/fFolderGUID<br/>
     * /context/wcc_ctxservlet/path/[path to content]<br/>
     * /context/wcc_ctxservlet/ruiAppName
     * 
     * @return relative URL to invoke the WCC context servlet in the Oracle HTTP Web Server
     */
    public static String getOHWContextServletPath()
    {
        RuiConfiguration ruiConf = getRuiConfiguration();
        // The RUI accessors below all follow this pattern: a missing configuration in
        // pageFlowScope yields null instead of an exception.
        return ruiConf == null ? null : ruiConf.getOHWContextServletPath();
    }
    
    /**
     * The template of the document URL of Content WebCenter Content Page.
     * 
     * @return the document URL template
     */
    public static String getDocumentPageUrlTemplate()
    {
        RuiConfiguration ruiConf = getRuiConfiguration();
        return ruiConf == null ? null : ruiConf.getDocumentPageUrlTemplate();
    }
    
    /**
     * The template of the folder URL of Content WebCenter Content Page.
     * 
     * @return the folder URL template
     */
    public static String getFolderPageUrlTemplate()
    {
        RuiConfiguration ruiConf = getRuiConfiguration();
        return ruiConf == null ? null : ruiConf.getFolderPageUrlTemplate();
    }
    
    /**
     * The additionalDocumentUrlTemplate setting of the RUI configuration
     * 
     * @return additionalDocumentUrlTemplate setting of the RUI configuration
     */
    public static String getAdditionalDocumentUrlTemplate()
    {
        RuiConfiguration ruiConf = getRuiConfiguration();
        return ruiConf == null ? null : ruiConf.getAdditionalDocumentUrlTemplate();
    }

    /**
     * The additionalDocumentLinkLabel setting of the RUI configuration
     * 
     * @return additionalDocumentLinkLabel setting of the RUI configuration
     */
    public static String getAdditionalDocumentLinkLabel()
    {
        RuiConfiguration ruiConf = getRuiConfiguration();
        return ruiConf == null ? null : ruiConf.getAdditionalDocumentLinkLabel();
    }

    /**
     * Overrides task flow display property dialog, passes docName, optionally DID to the overridden method expression
     * 
     * @param dDocName
     *            document name
     * @param dID
     *            document id
     * @param ruiConnectionName
     *            WCC connection name
     */
    public static void launchDocProperties(String dDocName, String dID, String ruiConnectionName)
    {
        // Holds when at least one argument is non-null, and is checked only when assertions are
        // enabled.
        assert dDocName != null || dID != null || ruiConnectionName != null;
        String methodExp = getDocumentPropertiesMethodExp();
        // The expression is read again from pageFlowScope on each call; getDocPropertiesOutcome
        // checks that it is non-null before calling either overload.
        assert methodExp != null;
        // Invokes the configured method expression with three String arguments in the order
        // dDocName, dID, ruiConnectionName. The parameter type array has to match the target
        // method's signature.
        JsfUtils.resolveMethodExpression(methodExp, null, new Class[] { String.class, String.class, String.class }, new Object[] {
                dDocName, dID, ruiConnectionName });
    }

    /**
     * Overrides task flow display property dialog, passes docName, optionally DID to the overridden method expression
     * 
     * @param dDocName
     *            document name
     * @param dID
     *            document id
     */
    public static void launchDocProperties(String dDocName, String dID)
    {
        assert dDocName != null || dID != null;
        String methodExp = getDocumentPropertiesMethodExp();
        assert methodExp != null;
        // Two-argument form, used when no connection name is set; the target method has to accept
        // exactly two Strings.
        JsfUtils.resolveMethodExpression(methodExp, null, new Class[] { String.class, String.class }, new Object[] { dDocName, dID });
    }
    
    /**
     * Action method for the document-properties gesture. It takes the request-scoped dDocName and
     * dID stored earlier in the request and, when restriction is on, refuses documents outside the
     * start folder. It passes the identifiers to the configured properties method expression if
     * there is one. Under in-place navigation it saves the captured states and returns the viewer
     * outcome. A null outcome keeps JSF on the current view.
     */
    public String getDocPropertiesOutcome()
    {
        s_Logger.log(Level.FINE, "ENTER");
        
        // Stays null unless in-place navigation is on.
        String outcome = null;
        String dDocName = getRequestScopeDDocName();
        String dID = getRequestScopeDID();
        String ruiConnectionName = getWccConnectionName();
        
        s_Logger.log(Level.FINER, "dDocName = ", dDocName, ", dID = ", dID);

        // Prevent access to documents outside the start folder
        if (isRestrictNavigationOn())
        {
            Revision rev = null;
            
            // DID takes precedence when both identifiers are set. new BigInteger throws
            // NumberFormatException for non-numeric text, and that exception is not caught in this
            // method.
            if (dID != null)
            {
                rev = DocumentManager.getInstance().findByDID(null, new BigInteger(dID));
            }
            else if (dDocName != null)
            {
                // The third argument to findByDDocName is false here; checkAndSetupParamsForViewer
                // passes true for the same lookup.
                rev = DocumentManager.getInstance().findByDDocName(null, dDocName, false);
            }
            
            // When no revision is found, the path check is skipped and the method goes on to
            // launch the properties method.
            if (rev != null)
            {
                String docPath = rev.getOwnerFilePath();
                s_Logger.log(Level.FINEST, "docPath = ", docPath);
                // Prefix test on the owner path. For example, a start folder path of /A lets
                // /A/b.doc through and rejects /C/b.doc and /AB/b.doc; a null owner path is let
                // through.
                if (docPath != null && !isInStartFolder(docPath))
                {
                    // A localized error is queued and null is returned, so the view does not
                    // change and no properties method is launched.
                    MessageUtils.addWccErrorMessage(DocumentsBundle.class, "RESTRICT_FOLDER_NAV_ACCESS_ERROR");
                    return null;
                }
            }
        }
        
        // With no method expression configured, nothing is launched, and only the in-place
        // navigation step below can produce an outcome.
        if (TaskFlowBean.getDocumentPropertiesMethodExp() != null)
        {
            // An empty connection name counts as missing and selects the two-argument overload.
            if (ruiConnectionName != null && ! ruiConnectionName.isEmpty())
            {
                TaskFlowBean.launchDocProperties(dDocName, dID, ruiConnectionName);
            }
            else
            {
                TaskFlowBean.launchDocProperties(dDocName, dID);
            }
        }
        
        if (TaskFlowBean.isInplaceNavigation())
        {
            // Navigates to the viewer inside the flow; the pin captured next lets the folder page
            // restore its states when the user comes back.
            outcome = "to-doc-viewer"; // Navigate to doc viewer
            
            // Stash the current state of all user states
            String pin = UserPinHelper.getInstance().captureStates();
            // setSavedPin asserts that the pin is non-null and non-empty.
            TaskFlowBean.setSavedPin(pin);
        }
        
        return outcome;
    }
    
    public static void setErrorMessage(Class resourceBundleClass, String key, Object... params)
    {
        // Formats the localized message with the given parameters and stores it where
        // getErrorMessage looks first; verifyRequiredFeatures uses this for its generic error.
        String errMsg = LocalizationUtils.formatMessage(resourceBundleClass, key, params);
        JsfUtils.setExpressionValue("#{pageFlowScope.errorMessage}", errMsg);
    }
    
    public static void setConfirmationMessage(Class resourceBundleClass, String key, Object... params)
    {
        // Same pattern as setErrorMessage, stored under confirmationMessage; nothing in this class
        // reads that variable back.
        String cfmMsg = LocalizationUtils.formatMessage(resourceBundleClass, key, params);
        JsfUtils.setExpressionValue("#{pageFlowScope.confirmationMessage}", cfmMsg);
    }
    
    /**
     * return wcc connection name
     */
    public static String getWccConnectionName()
    {
        // Both launchDocProperties overloads and verifyRequiredFeatures depend on this value; when
        // it is null or empty, verifyRequiredFeatures asks WccContext for the instance with a null
        // name.
        return (String)JsfUtils.resolveExpression("#{pageFlowScope.ruiConnectionName}");
    }

    /** CONSTRUCTOR */

    public TaskFlowBean()
    {
        // No state is prepared here; the flow is set up in taskFlowInitializer, which works on the
        // scopes.
        s_Logger.log(Level.FINE, "constructor");
    }

    /**
     * Task flow initializer. Parameters are logged only at FINER. The bounded-flow marker is then
     * set, the page phase listener is registered if absent, and localization preferences found on
     * the request are copied into the session data bean.
     */
    public void taskFlowInitializer()
    {
        s_Logger.log(Level.FINE, "ENTER");
        
        // Print parameters/inputs
        if (s_Logger.isLoggable(Level.FINER))
        {
            // Yields the local id of the running flow, which decides below which inputs get
            // logged.
            String taskFlowId = ControllerContext.getInstance().getCurrentViewPort().getTaskFlowContext().getTaskFlowId()
                    .getLocalTaskFlowId();
            RuiConfiguration ruiConf = getRuiConfiguration();
            StringBuilder sb = new StringBuilder();
            sb.append("\nTask flow: " + taskFlowId + " [[");
            sb.append("\n  preferredLanguage = " + getPreferredLanguage());
            sb.append("\n  formattingLocale = " + getFormattingLocale());
            sb.append("\n  timeZone = " + getTimeZone());
            sb.append("\n  dateTimeFormatPattern = " + getDateTimeFormatPattern());
            
            // load wcc connection and save it
            if (("wccmain".equals(taskFlowId) || "wccdoc".equals(taskFlowId)) && getWccConnectionName() != null)
            {
                ADFContext.getCurrent().getPageFlowScope().put("ruiConnectionName", getWccConnectionName());
            }
            
            // "wccmain" logs the navigation inputs and "wccdoc" logs the document identifiers; any
            // other id logs only the common entries.
            if ("wccmain".equals(taskFlowId))
            {
                sb.append("\n  pin = " + getPin());
                sb.append("\n  path = " + getPath());
                sb.append("\n  fFolderGUID = " + getFFolderGUID());
                sb.append("\n  documentPropertiesMethodExp = " + getDocumentPropertiesMethodExp());
                sb.append("\n  overrideMode = " + getOverrideMode());
                sb.append("\n  inplaceNavigation = " + isInplaceNavigation());
                sb.append("\n  restrictNavigationMode = " + isRestrictNavigationMode());
                sb.append("\n  disableMultiSelect = " + isDisableMultiSelect());
                sb.append("\n  compactMode = " + isCompactMode());
                sb.append("\n  wccConnectionName = " + getWccConnectionName());
            }
            else if ("wccdoc".equals(taskFlowId))
            {
                sb.append("\n  dDocName = " + getDDocName());
                sb.append("\n  dID = " + getDID());
                sb.append("\n  compactMode = " + isCompactMode());
                sb.append("\n  wccConnectionName = " + getWccConnectionName());
            }
            
            // A missing RUI configuration is logged as null rather than dereferenced.
            if (ruiConf == null)
            {
                sb.append("\n  wccRuiConfiguration = null");
            }
            else
            {
                sb.append("\n  wccRuiConfiguration [");
                sb.append("\n    OHWContextServletPath = " + ruiConf.getOHWContextServletPath());
                sb.append("\n    DocumentPageUrlTemplate = " + ruiConf.getDocumentPageUrlTemplate());
                sb.append("\n    FolderPageUrlTemplate = " + ruiConf.getFolderPageUrlTemplate());
                sb.append("\n  ]");
            }
            sb.append("\n]]\n");
            TaskFlowBean.s_Logger.log(Level.FINER, sb.toString());
        }

        // Mark task flow to be bounded using a task flow scope variable
        JsfUtils.setExpressionValue("#{pageFlowScope.taskFlowContext}", Boolean.TRUE);

        // Register WccPagePhaseListener
        ADFLifecycle lifecycle = ADFLifecycle.getInstance();
        // Returns null when no listener has been registered under this id yet, which keeps
        // repeated entries into the flow from adding more listeners.
        PagePhaseListener listener = lifecycle.getPagePhaseListener(WCCPAGEPHASELISTENER_ID);
        if (listener == null)
        {
            listener = WccPagePhaseListener.getCurrentInstance();
            // Registered under the class-name id, so the lookup above finds it on the next
            // initialization.
            lifecycle.addPagePhaseListener(listener, WCCPAGEPHASELISTENER_ID, null, null);
            s_Logger.log(Level.FINE, "Registered WccPagePhaseListener");
        }
        
        // Initialize the LocalizationPreferences from the request
        LocalizationPreferences lp = UrlUtils.getLocalizationPreferencesFromRequest();
        // When the request carries no localization preferences, the session data keeps whatever it
        // held before.
        if (lp != null)
        {
            WccSessionData wccSessionData = (WccSessionData)JsfUtils.resolveExpression("#{wccSessionData}");
            wccSessionData.setLocalizationPreferences(lp);
        }
    }
    
    /**
     * Only logs; no scope variables are cleared when the flow ends.
     */
    public void taskFlowFinalizer()
    {
        s_Logger.log(Level.FINE, "ENTER");
    }

    /**
     * Checks the validity of the pin parameter, or of the fFolderGUID or path URL parameter. A folder resolved from
     * fFolderGUID or path is stored in the page flow scope. Returns false if the required features are not available,
     * the pin is invalid or the folder can't be resolved.
     */
    
    public boolean checkFolderGUIDOrPath()
    {
        s_Logger.log(Level.FINE, "ENTER");
        
        // The feature check comes first; if it fails, the generic error is already stored and no
        // URL parameter is inspected.
        boolean result = verifyRequiredFeatures();
        if (result)
        {
            String pin = TaskFlowBean.getPin();
            String fFolderGUID = TaskFlowBean.getFFolderGUID();
            String path = TaskFlowBean.getPath();
            
            // Precedence: a non-empty pin wins, then fFolderGUID or path. With none of them the
            // method returns true and stores no folder.
            if (pin != null && pin.length() > 0)
            {
                // When parameter pin is specified, validate it
                result = UserPinHelper.getInstance().validatePinParameter(pin);
            }
            else if (fFolderGUID != null || path != null)
            {
                // When either fFolderGUID or path parameters are specified, resolve it
                Folder folder = UrlUtils.getFolderFromRequest(false);
                // The folder is resolved again from the request by UrlUtils, not from the two
                // values just read; a null result blocks entry to the flow.
                if (folder == null)
                {
                    result = false;
                }
                else
                {
                    // Stored for the page that opens next, which reads it through
                    // getResolvedFolder.
                    TaskFlowBean.setResolvedFolder(folder);
                }
            }
        }
        return result;
    }
    
    /**
     * Prepares the task flow where dID/dDocName is used for looking up a content revision of a document
     * in order to show the results in the web viewer.
     * <ul>
     * <li>by looking up the revision through the DocumentManager.
     * <li>reading 'horizontalSplitterPosition' and 'horizontalSplitterCollapsed' URL parameters.
     * </ul>
     * If both the dID/dDocName are invalid, false is returned.
     */
    public boolean checkAndSetupParamsForViewer()
    {
        s_Logger.log(Level.FINE, "ENTER");
        
        // Set by the feature check and then cleared by any failed lookup; the final result also
        // needs a non-empty DID.
        boolean canProceed = true;
        
        String vwrDDocName  = null;
        String vwrDDocTitle = null;
        Revision revision   = null;
        
        FacesContext   ctx            = FacesContext.getCurrentInstance();
        ExternalContext extCtx        = ctx.getExternalContext();
        HttpServletRequest  request   = (HttpServletRequest) extCtx.getRequest();
        
        // Read before the feature check so that the return expression at the end can test it
        // whatever path is taken.
        String vwrDID = request.getParameter(VWR_PARAM_NAME_DID);
        
        canProceed = verifyRequiredFeatures();
        if (canProceed)
        {
            // The DID parameter wins; DDocName is consulted only when DID is null or empty.
            if (vwrDID != null && !vwrDID.isEmpty())
            {
                try
                {
                    revision = DocumentManager.getInstance().findByDID(null, new BigInteger(vwrDID));
                    if (revision == null)
                    {
                        s_Logger.log(Level.FINE, "DID: " + vwrDID + " failed to obtain a valid Revision !");
                        canProceed = false;
                    }
                    else
                    {
                        vwrDDocName = revision.getDDocName();
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // A non-numeric DID such as "abc" makes the BigInteger constructor throw; that
                    // is caught here and simply blocks entry.
                    canProceed = false;
                }
            }
            else // The 'DID' URL parameter is not supplied; use 'DDocName' instead ...
            {
                s_Logger.log(Level.FINE, "DID is empty; will try to use the DDocName instead ...");
                
                vwrDDocName = request.getParameter(VWR_PARAM_NAME_DDOCNAME);
                if (vwrDDocName != null && !vwrDDocName.isEmpty())
                {
                    // The third argument is true here, unlike the dDocName lookup in
                    // getDocPropertiesOutcome.
                    revision = DocumentManager.getInstance().findByDDocName(null, vwrDDocName, true);
                    if (revision != null)
                    {
                        vwrDID = revision.getDID().toString();
                        if (vwrDID == null || vwrDID.isEmpty())
                        {
                            canProceed = false;
                        }
                    }
                    else
                    {
                        s_Logger.log(Level.FINE, "DDocName: " + vwrDDocName + " failed to obtain a valid Revision !");
                        canProceed = false;
                    }
                }
                else
                {
                    s_Logger.log(Level.FINE, "Both the DID And DDocName are empty !");
                    canProceed = false;
                }
            }
        }
        
        // Whenever canProceed is still true, revision is non-null, because every path that leaves
        // it null also sets canProceed to false.
        if (canProceed)
        {
            vwrDDocTitle = revision.getDDocTitle();
            
            // The request-scoped copies serve the current render. The pageFlowScope copies below
            // persist for later requests in the flow, and pageFlowScope.dID is what getDID
            // returns.
            JsfUtils.setExpressionValue("#{requestScope.DID}",                  vwrDID       );
            JsfUtils.setExpressionValue("#{requestScope.DDocTitle}",            vwrDDocTitle );
            JsfUtils.setExpressionValue("#{requestScope.DDocName}",             vwrDDocName  );

            JsfUtils.setExpressionValue("#{pageFlowScope.dID}",                 vwrDID       );
            JsfUtils.setExpressionValue("#{pageFlowScope.vwrDDocName}",         vwrDDocName  );
            
            // Runs only after a revision has resolved, so splitter defaults are published only for
            // a page that will show a document.
            overrideOrSetViewerDefaults(request);
        }
        
        // Tests the DID again, so the result is true only when a revision was found and a
        // non-empty DID string is available.
        return canProceed && (vwrDID != null && !vwrDID.isEmpty());
    }

    /**
     * Checks the validity of the dID or dDocName URL parameter and stores the resolved revision in the page flow scope.
     * If no revision can be resolved, false is returned.
     */
    public boolean checkDocIDOrName()
    {
        s_Logger.log(Level.FINE, "ENTER");
        
        boolean result = verifyRequiredFeatures();
        if (result)
        {
            // Unlike checkAndSetupParamsForViewer, the lookup here is left entirely to UrlUtils.
            Revision revision = UrlUtils.getRevisionFromRequest();
            if (revision != null)
            {
                // Stored under pageFlowScope.revision for the flow's pages. A failed lookup does
                // not clear an earlier value; it only makes the method return false.
                JsfUtils.setExpressionValue("#{pageFlowScope.revision}", revision);
            }
            else
            {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * An action capturing the user states into a pin, which is stored as the 'outputPin' and in the return value bean.
     * 
     * @return free-form string
     */
    public String generatePin()
    {
        // The captured pin is written to outputPin even when there is no ReturnValueBean, so it is
        // stored in pageFlowScope in either case.
        String pin = UserPinHelper.getInstance().captureStates();
        JsfUtils.setExpressionValue("#{pageFlowScope.outputPin}", pin);
        
        ReturnValueBean rvBean = TaskFlowBean.getReturnValueBean();
        if (rvBean != null)
        {
            rvBean.setWccPin(pin);
        }
        
        // Same outcome string as the select actions.
        return "to-return"; // Return to the parent task flow
    }
    
    /**
     * An action needed for returning selected Document(s). Called by the task flow(s) that
     * uses this task flow as an item picker.
     * 
     * @return free-form string
     */
    public String selectDocuments()
    {
        s_Logger.log(Level.FINE, "ENTER");

        List<AbstractItem> selectedItems = null;
        // The current page type decides which bean supplies the selection.
        MainBean.PageType pageType = MainBean.getCurrentInstance().getPageType();
        switch (pageType)
        {
            // Only the document list page supplies items here; on any other page type the list
            // stays null and an empty selection is returned.
            case DOCUMENT_LIST_PAGE:
                selectedItems = DocumentsBean.getCurrentInstance().getSelectedItems();
                break;
            default:
                // Implicitly skip the rest
                break;
        }
        
        s_Logger.log(Level.FINER, "Selected item size = ", selectedItems == null ? 0 : selectedItems.size());
        
        ArrayList<ReturnValueBean.Document> selectedDocuments = new ArrayList<ReturnValueBean.Document>();
        // An empty or missing selection skips the loop and leaves the result list empty but
        // non-null.
        if (selectedItems != null && selectedItems.size() > 0)
        {
            for (AbstractItem ai : selectedItems)
            {
                // Only Link items are kept and folders in the same selection are dropped, so
                // selecting two documents and one folder returns two entries.
                if (ai instanceof Link)
                {
                    Revision revision = ((Link)ai).getRevision();
                    String dDocName = revision.getDDocName();
                    BigInteger dID  = revision.getDID();
                    String dOriginalName = revision.getDOriginalName();
                    
                    // Each entry carries the revision's dDocName, dID and dOriginalName.
                    ReturnValueBean.Document document = new ReturnValueBean.Document(dDocName, dID, dOriginalName);
                    selectedDocuments.add(document);
                }
            }
        }
        
        ReturnValueBean rvBean = TaskFlowBean.getReturnValueBean();
        if (rvBean != null)
        {
            // The list is passed even when empty, so the parent always receives a non-null list.
            rvBean.setSelectedDocuments(selectedDocuments);
        }
        
        return "to-return"; // Return to the parent task flow
    }
    
    /**
     * An action needed for returning selected Folder(s). Called by the task flow(s) that
     * uses this task flow as an item picker.
     * 
     * @return free-form string
     */
    public String selectFolders()
    {
        s_Logger.log(Level.FINE, "ENTER");

        // Each page type supplies its selection from a different bean; the Folder lists are copied
        // into new AbstractItem lists so all three cases share one loop below.
        List<AbstractItem> selectedItems = null;
        MainBean.PageType pageType = MainBean.getCurrentInstance().getPageType();
        switch (pageType)
        {
            case DOCUMENT_LIST_PAGE:
            {   // Sub-Folders section on the Document List page
                selectedItems = DocumentsBean.getCurrentInstance().getSelectedItems();
            }
            break;
            case LIBRARY_LIST_PAGE:
            {   // Libraries Navigation tree on the Library List page
                List<Folder> selectedLibraries = LibrariesBean.getCurrentInstance().getSelectedItems();
                selectedItems = new ArrayList<AbstractItem>(selectedLibraries);
            }
            break;
            case FOLDER_LIST_PAGE:
            {   // Navigation tree on the Folder List page
                List<Folder> selectedFolders = FoldersBean.getCurrentInstance().getSelectedItems();
                selectedItems = new ArrayList<AbstractItem>(selectedFolders);
            }
            break;
            default:
                // Implicitly skip the rest
                break;
        }
        
        s_Logger.log(Level.FINER, "Selected item size = ", selectedItems == null ? 0 : selectedItems.size());
        
        ArrayList<ReturnValueBean.Folder> selectedFolders = new ArrayList<ReturnValueBean.Folder>();
        if (selectedItems != null && selectedItems.size() > 0)
        {
            for (AbstractItem ai : selectedItems)
            {
                // Items that are not folders, such as document links on the list page, are ignored
                // here.
                if (ai instanceof Folder)
                {
                    Folder folder = (Folder)ai;
                    
                    // Broken shortcuts are skipped, and a working one is replaced by its target.
                    // If that target is a query or retention folder it is skipped too. The name
                    // and GUID returned are therefore the target's, not the shortcut's.
                    if (folder.isShortcut())
                    {
                        if (folder.isBrokenShortcut())
                        {
                            s_Logger.log(Level.FINER, "Skip broken shortcut: ", folder.getFFolderName());
                            continue;
                        }
                        
                        // Replace this folder by its target
                        folder = folder.getTarget();
                        
                        if (folder.isQueryFolder() || folder.isRetentionFolder())
                        {
                            s_Logger.log(Level.FINER, "Skip query folder or retention folder: ", folder.getFFolderName());
                            continue;
                        }
                    }
                    else if (folder.isQueryFolder() || folder.isRetentionFolder())
                    {
                        // Query and retention folders that are not shortcuts are skipped by the
                        // same rule.
                        s_Logger.log(Level.FINER, "Skip query folder or retention folder: ", folder.getFFolderName());
                        continue;
                    }
                    
                    // For example, a shortcut to a folder named Reports adds an entry with
                    // Reports' own name and GUID.
                    String fFolderName = folder.getFFolderName();
                    String fFolderGUID = folder.getFFolderGUID();
                    ReturnValueBean.Folder rvFolder = new ReturnValueBean.Folder(fFolderName, fFolderGUID);
                    selectedFolders.add(rvFolder);
                }
            }
        }
        
        ReturnValueBean rvBean = TaskFlowBean.getReturnValueBean();
        if (rvBean != null)
        {
            // As in selectDocuments, the list is set even when it is empty.
            rvBean.setSelectedFolders(selectedFolders);
        }
        
        return "to-return"; // Return to the parent task flow
    }
    
    /**
     * An action needed for returning selected Item (s). Called by the task flow(s) that
     * uses this task flow as an item picker.
     * 
     * @return free-form string
     */
    public String selectItems()
    {
        s_Logger.log(Level.FINE, "ENTER");
        
        // Same page-type dispatch as selectFolders.
        List<AbstractItem> selectedItems = null;
        MainBean.PageType pageType = MainBean.getCurrentInstance().getPageType();
        switch (pageType)
        {
            case DOCUMENT_LIST_PAGE:
            {   // Sub-Folders section on the Document List page
                selectedItems = DocumentsBean.getCurrentInstance().getSelectedItems();
            }
            break;
            case LIBRARY_LIST_PAGE:
            {   // Libraries Navigation tree on the Library List page
                List<Folder> selectedLibraries = LibrariesBean.getCurrentInstance().getSelectedItems();
                selectedItems = new ArrayList<AbstractItem>(selectedLibraries);
            }
            break;
            case FOLDER_LIST_PAGE:
            {   // Navigation tree on the Folder List page
                List<Folder> selectedFolders = FoldersBean.getCurrentInstance().getSelectedItems();
                selectedItems = new ArrayList<AbstractItem>(selectedFolders);
            }
            break;
            default:
                // Implicitly skip the rest
                break;
        }
        
        s_Logger.log(Level.FINER, "Selected item size = ", selectedItems == null ? 0 : selectedItems.size());
        
        ArrayList<ReturnValueBean.Item> rvItems = new ArrayList<ReturnValueBean.Item>();
        if (selectedItems != null && selectedItems.size() > 0)
        {
            for (AbstractItem ai : selectedItems)
            {
                // Documents and folders from one selection go into a single list in selection
                // order; the folder filtering matches selectFolders exactly.
                if (ai instanceof Link)
                {   // Document
                    Revision revision = ((Link)ai).getRevision();
                    String dDocName = revision.getDDocName();
                    BigInteger dID  = revision.getDID();
                    String dOriginalName = revision.getDOriginalName();
                    
                    ReturnValueBean.Document document = new ReturnValueBean.Document(dDocName, dID, dOriginalName);
                    rvItems.add(document);
                }
                else if (ai instanceof Folder)
                {   // Folder
                    // Broken shortcuts, and query or retention folders (whether reached directly
                    // or through a shortcut), are left out; any other shortcut is returned as its
                    // target.
                    Folder folder = (Folder)ai;
                    
                    if (folder.isShortcut())
                    {
                        if (folder.isBrokenShortcut())
                        {
                            s_Logger.log(Level.FINER, "Skip broken shortcut: ", folder.getFFolderName());
                            continue;
                        }
                        
                        // Replace this folder by its target
                        folder = folder.getTarget();
                        
                        if (folder.isQueryFolder() || folder.isRetentionFolder())
                        {
                            s_Logger.log(Level.FINER, "Skip query folder or retention folder: ", folder.getFFolderName());
                            continue;
                        }
                    }
                    else if (folder.isQueryFolder() || folder.isRetentionFolder())
                    {
                        s_Logger.log(Level.FINER, "Skip query folder or retention folder: ", folder.getFFolderName());
                        continue;
                    }
                    
                    String fFolderName = folder.getFFolderName();
                    String fFolderGUID = folder.getFFolderGUID();
                    ReturnValueBean.Folder rvFolder = new ReturnValueBean.Folder(fFolderName, fFolderGUID);
                    rvItems.add(rvFolder);
                }
            }
        }
        
        ReturnValueBean rvBean = TaskFlowBean.getReturnValueBean();
        if (rvBean != null)
        {
            // Mixed list of Document and Folder entries; it is set even when empty.
            rvBean.setSelectedItems(rvItems);
        }
        
        return "to-return";
    }
    
    /**
     * Three-level fallback: first a message stored by setErrorMessage, then the current view
     * port's exception, then the generic localized task flow message.
     */
    public String getErrorMessage()
    {
        String errMsg = null;

        // Get the error message set in the page flow scope
        
        errMsg = (String)JsfUtils.resolveExpression("#{pageFlowScope.errorMessage}");
        if (errMsg == null)
        {
            // Fall back to the exception of the current view port, if any
        
            ControllerContext  cc   = ControllerContext.getInstance();
            ViewPortContext    vpc  = cc.getCurrentViewPort();
            Exception          exp  = vpc.getExceptionData();
            
            if (exp != null)
            {
                // A WccException supplies its own error text; any other exception falls back to
                // its standard localized message, which may itself be null.
                if (exp instanceof WccException)
                {
                    errMsg = ((WccException)exp).getErrorMessage();
                }
                else
                {
                    errMsg = exp.getLocalizedMessage();
                }
            }
            else
            {
                // Reached only when neither a stored message nor an exception is present.
                errMsg = LocalizationUtils.formatMessage(TaskFlowBundle.class, "GENERIC_TASK_FLOW_ERROR");
            }
        }
        
        return errMsg;
    }
    
    public boolean isRefreshViewerOnlyRegion()
    {
        // Returns m_refreshViewerTF, which nothing in this class changes after initialization.
        return m_refreshViewerTF;
    }
    
    /**
     * Queries the request parameters for ({@code horizontalSplitterPosition})
     * and ({@code horizontalSplitterCollapsed}) in order to override the viewer defaults.
     * @param request The HTTP request.
     */
    private void overrideOrSetViewerDefaults(HttpServletRequest request)
    {
        String value                = null;
        String horizSplitterClpsd   = null;
        String horizSplitterPos     = null;

        // Both settings end up in request scope as strings, and each falls back to its default
        // when missing or invalid.
        value = request.getParameter(VWR_PARAM_NAME_HORIZ_SPLITTER_COLLAPSED);
        if (value != null && !value.isEmpty())
        {
            // Trimmed and lower-cased, so " TRUE " counts as true; any other word such as "yes" is
            // logged and then ignored.
            value = value.trim().toLowerCase();
            
            if ("true".equals(value))
            {
                horizSplitterClpsd = "true";
            }
            else if ("false".equals(value))
            {
                horizSplitterClpsd = "false";
            }
            else
            {
                s_Logger.log(Level.FINE, "The value: " + value + " is not supported for 'horizontalSplitterCollapsed' !");
            }
        }
        
        if (horizSplitterClpsd == null)
        {
            // Missing or unsupported values leave the splitter collapsed.
            horizSplitterClpsd = "true";
        }
        
        JsfUtils.setExpressionValue("#{requestScope.HorizontalSplitterCollapsed}", horizSplitterClpsd);
        
        value = request.getParameter(VWR_PARAM_NAME_HORIZ_SPLITTER_POS);
        if (value != null && !value.isEmpty())
        {
            value = value.trim();
            
            try
            {
                // Zero is accepted and only negative numbers are rejected. For example "200" is
                // kept, while "-5" or "abc" fall back to "150".
                int pos = Integer.parseInt(value);
                if (pos < 0)
                {
                    s_Logger.log(Level.FINE, "The value for 'horizontalSplitterPosition' should be greater than zero !");
                }
                else
                {
                    // The trimmed text is stored, not the parsed int, so " 200 " is published as
                    // "200".
                    horizSplitterPos = value;
                }
            }
            catch (NumberFormatException e)
            {
                s_Logger.log(Level.FINE, "The value for 'horizontalSplitterPosition' should be numeric !");
            }
        }
        
        if (horizSplitterPos == null)
        {
            // Default position used when the parameter is absent, negative or not an integer.
            horizSplitterPos = "150";
        }

        JsfUtils.setExpressionValue("#{requestScope.HorizontalSplitterPosition}", horizSplitterPos);
    }
    
    /**
     * Determines whether the features required for the associated task flow are available.
     * 
     * @return {@code true} if the required features for the task flow are available, otherwise {@code false}.
     */
    private boolean verifyRequiredFeatures()
    {
        // Picks the WCC instance named by the connection name, or the one WccContext returns for
        // null when the name is null or empty. It then asks ConfigurationManager whether that
        // instance's required features are available, with permission validation on.
        ConfigurationManager cm = ConfigurationManager.getInstance();
        
        String ruiConnectionName = getWccConnectionName();
        System.out.println("verifyRequiredFeatures() # rui connection name in taskflowbean is -> " + ruiConnectionName);
        
        WccInstance defaultWccInstance = null;
        
        if(ruiConnectionName != null && !ruiConnectionName.isEmpty())
        {
            defaultWccInstance  = WccContext.getWccInstance(ruiConnectionName);
        }
        else
        {
            defaultWccInstance  = WccContext.getWccInstance(null);
        }
        
        boolean result;
        // On failure the generic error is also stored in pageFlowScope, where getErrorMessage
        // looks first.
        if (! cm.areRequiredWccInstanceFeaturesAvailable(defaultWccInstance, true /*validatePermissions*/))
        {
            TaskFlowBean.setErrorMessage(TaskFlowBundle.class, "GENERIC_TASK_FLOW_ERROR");
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

}
