/*
 * Backs a folder picker popup whose state centres on a context folder: the child list
 * (FolderItem), the breadcrumb path, the search placeholder and the search results all derive from
 * it. Every navigation listener ends in setContextFolder, either directly or through
 * setContextFolderById or setContextFolderByPath. setContextFolder rebuilds the child list, clears
 * the current selection and resets search. For a cloud context folder, no child list is built; the
 * bean builds a picker app link URL and drives an inline frame through JavaScript calls instead.
 * UI component references are kept in FolderPickerBackingBean maps keyed by this bean, not in
 * fields. The button ids and the cloud flag should be set before a context folder is loaded,
 * because they are read while loading and when refreshing the button bar.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.input.RichSelectBooleanCheckbox;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.nav.RichButton;
import oracle.adf.view.rich.component.rich.output.RichInlineFrame;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.ChildFolderQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.InstantSearchResultQuery;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

/**
 * Session-style picker state bean; the getters below are bound from the page, and several of them
 * load data or emit JavaScript as a side effect.
 */
public class FolderPickerBean
    implements Serializable
{
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Folder whose children are listed; when it is still null, the getters default it to the
     * enterprise libraries folder on first read.
     */
    private Folder m_ContextFolder;
    /**
     * Always replaced together with m_ContextFolder in setContextFolder, so the breadcrumb path
     * matches the listed folder.
     */
    private ParsedPath m_ContextFolderPath;

    /**
     * Picker URL for a cloud context folder; set to null when the app link could not be built.
     */
    private String m_DcsPickerAppLinkUrl;
    private String m_SelectedDcsFolderGUID;
    private String m_SelectedDcsFolderName;

    /**
     * Child rows of the context folder; a row's position is the "folderIndex" that selectFolder
     * stores in m_SelectedFolderIndex.
     */
    private ArrayList<FolderItem> m_FolderItems;

    private Folder m_SelectedFolder;
    /**
     * Index into m_FolderItems of the selected row, or -1 when nothing is selected.
     */
    private int m_SelectedFolderIndex;
    /**
     * Client id of the checked checkbox, kept so clearSelectedFolder can uncheck it in the
     * browser.
     */
    private String m_SelectedCheckboxId;

    /**
     * Holds either the user's search text or the placeholder text itself; loadSearchResults tells
     * the two apart by comparing with m_PlaceholderText.
     */
    private String m_SearchText;
    private ArrayList<FolderSearchItem> m_FolderSearchResults;

    private String m_PlaceholderText;
    private String m_PlaceholderClass;

    /**
     * GUID of the child to mark as focus target on the next list load, set when moving up a level
     * or jumping from a search hit.
     */
    private String m_FocusTargetFolderGUID;

    private String m_PopupId;
    /**
     * Passed into each FolderItem when the list is built, so a change only affects lists loaded
     * afterwards.
     */
    private boolean m_CloudFolderAllowed;
    /**
     * Finish and next button ids are looked up relative to event components; when null, the
     * matching button updates are skipped.
     */
    private String m_FinishButtonId;
    private String m_NextButtonId;
    private String m_SearchInputTextID;
    
    /**
     * Configured height such as "300px"; only its digits are used when the context folder is a
     * cloud folder.
     */
    private String m_FolderPickerHeight;
    
    public FolderPickerBean()
    {
        s_Logger.log(Level.FINE, "FolderPickerBean Constructor");
        
        // -1 marks "no selected row" for clearSelectedFolder.
        m_SelectedFolderIndex = -1;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Getter & Setter methods
    // ---------------------------------------------------------------------------------------------------------

    public void setContextFolder(Folder ContextFolder)
    {
        m_ContextFolder = ContextFolder;
        // The path is built before loading items; loadFolderItems then clears the old selection
        // and resets search for the new folder.
        m_ContextFolderPath = new ParsedPath(m_ContextFolder);
        loadFolderItems();
    }

    public Folder getContextFolder()
    {
        // Lazy default: this call loads the enterprise libraries folder, filling the path and the
        // child list as a side effect.
        if (m_ContextFolder == null)
            setContextFolderById(FolderManager.getEnterpriseLibrariesFolderGuid());
        return m_ContextFolder;
    }

    public ParsedPath getContextFolderPath()
    {
        // Same lazy default as getContextFolder, so the path is never read before a folder has
        // been loaded.
        if (m_ContextFolder == null)
            setContextFolderById(FolderManager.getEnterpriseLibrariesFolderGuid());
        return m_ContextFolderPath;
    }

    public void setDcsPickerAppLinkUrl(String pickerAppLinkUrl)
    {
        m_DcsPickerAppLinkUrl = pickerAppLinkUrl;
    }

    public String getDcsPickerAppLinkUrl()
    {
        return m_DcsPickerAppLinkUrl;
    }

    public void setSelectedDcsFolderGUID(String selectedDcsFolderGUID)
    {
        m_SelectedDcsFolderGUID = selectedDcsFolderGUID;
    }

    public String getSelectedDcsFolderGUID()
    {
        return m_SelectedDcsFolderGUID;
    }

    public void setSelectedDcsFolderName(String selectedDcsFolderName)
    {
        m_SelectedDcsFolderName = selectedDcsFolderName;
    }

    public String getSelectedDcsFolderName()
    {
        return m_SelectedDcsFolderName;
    }

    public ArrayList<FolderItem> getFolderItems()
    {
        // Reading the list first loads the default folder when none is set, so the first render
        // has rows.
        if (m_ContextFolder == null)
            setContextFolderById(FolderManager.getEnterpriseLibrariesFolderGuid());
        return m_FolderItems;
    }

    public void setSelectedFolder(Folder SelectedFolder)
    {
        m_SelectedFolder = SelectedFolder;
    }

    public Folder getSelectedFolder()
    {
        return m_SelectedFolder;
    }

    public int getSelectedFolderIndex()
    {
        return m_SelectedFolderIndex;
    }

    public String getSelectedCheckboxId()
    {
        return m_SelectedCheckboxId;
    }

    public void setSearchText(String SearchText)
    {
        m_SearchText = SearchText;
    }

    public String getSearchText()
    {
        return m_SearchText;
    }

    public void setFolderSearchResults(ArrayList<FolderSearchItem> folders)
    {
        m_FolderSearchResults = folders;
    }

    public ArrayList<FolderSearchItem> getFolderSearchResults()
    {
        return m_FolderSearchResults;
    }

    /**
     * Set placeholder text for the search field. This method is invoked every time the context folder
     * changes so that search results mask is contextual to the context folder.
     */
    public void setSearchPlaceholderText()
    {
        // Libraries are checked first; among other folders, two fixed GUIDs get "all" wording. For
        // example, the root folder GUID yields SEARCH_ALL_FOLDERS, and any other plain folder
        // yields SEARCH_IN_THIS_FOLDER.
        if ( m_ContextFolder.isLibrary() )
        {
            m_PlaceholderText = LocalizationUtils.formatMessage(MainBundle.class, "SEARCH_IN_THIS_LIBRARY");
        }
        else
        {
            if (FolderManager.getEnterpriseLibrariesFolderGuid().equals(m_ContextFolder.getFFolderGUID()))
            {
                m_PlaceholderText = LocalizationUtils.formatMessage(MainBundle.class, "SEARCH_ALL_LIBRARIES");
            }
            else if (FolderManager.getRootFolderGuid().equals(m_ContextFolder.getFFolderGUID()))
            {
                m_PlaceholderText = LocalizationUtils.formatMessage(MainBundle.class, "SEARCH_ALL_FOLDERS");
            }
            else
            {
                m_PlaceholderText = LocalizationUtils.formatMessage(MainBundle.class, "SEARCH_IN_THIS_FOLDER");
            }
        }
    }

    public String getPlaceholderText()
    {
        return m_PlaceholderText;
    }

    public String getListRefresher()
    {
        // Used only for its side effect: reading this property from the page queues the
        // listing-state script, and the null return renders nothing.
        JsfUtils.invokeJavaScript("oracle.wcc.adf.lov.fp.initListingState('" + m_FinishButtonId + "')" );
        return null;
    }

    public void setDcsPickerInlineFrame(RichInlineFrame frame)
    {
        // The frame is stored in the current FolderPickerBackingBean's map keyed by this bean, so
        // this bean holds no component field.
        FolderPickerBackingBean fpbb = FolderPickerBackingBean.getCurrentInstance();
        fpbb.getDcsPickerInlineFrames().put(this, frame);
    }

    public RichInlineFrame getDcsPickerInlineFrame()
    {
        FolderPickerBackingBean fpbb = FolderPickerBackingBean.getCurrentInstance();
        return (RichInlineFrame)fpbb.getDcsPickerInlineFrames().get(this);
    }
    
    public void setFpError(RichInputText inputText)
    {
        // Error input is kept the same way as the inline frame; callers treat a missing entry as a
        // null client id.
        FolderPickerBackingBean fpbb = FolderPickerBackingBean.getCurrentInstance();
        fpbb.getFpErrors().put(this, inputText);
    }

    public RichInputText getFpError()
    {
        FolderPickerBackingBean fpbb = FolderPickerBackingBean.getCurrentInstance();
        return (RichInputText)fpbb.getFpErrors().get(this);
    }
    
    public void setCloudFolderAllowed(boolean cloudFolderAllowed)
    {
        m_CloudFolderAllowed = cloudFolderAllowed;
    }
    
    public void setFinishButtonId(String finishButtonId)
    {
        s_Logger.log(Level.FINEST, "ENTER, id = ", finishButtonId);
        m_FinishButtonId = finishButtonId;
    }
    
    public void setNextButtonId(String nextButtonId)
    {
        m_NextButtonId = nextButtonId;
    }
    
    public String getFrameRefresher()
    {
        // Builds one script that hands the DCS server URL, the frame client id and the finish
        // button client id to the instance's initializeDcsPicker; like getListRefresher, it runs
        // on read and returns null.
        String dcsServerUrl = ElFunctions.getDcsServerUrl();
        UIComponent inlineFrame = getDcsPickerInlineFrame();
        String inlineFrameClientId = inlineFrame.getClientId();
        String finishButtonClientId = null;
        InstanceBean ib = InstanceBean.getCurrentInstance();
        
        if(m_FinishButtonId != null)
        {
            // The finish button is resolved relative to the inline frame; without an id, the
            // script receives the text null for that argument.
            UIComponent finishButton = JsfUtils.findComponentViaParent(inlineFrame, m_FinishButtonId);
            finishButtonClientId = finishButton.getClientId();
        }
        
        // Invoke the instance javascript method to initialize the DCS Picker.
        String script = "oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + "', " +
                        "'dcs.initializeDcsPicker', '" + dcsServerUrl + "', " + 
                        "'" + inlineFrameClientId + "', " +
                        "'" +finishButtonClientId+ "');";
        
        s_Logger.log(Level.FINEST, "Invoking script - ", script);
        JsfUtils.invokeJavaScript(script);
        
        return null;
    }
    
    public void setFolderPickerHeight(String folderPickerHeight)
    {
        m_FolderPickerHeight = folderPickerHeight;
    }
    
    public String getFolderPickerHeight()
    {
        
        String folderPickerHeight = m_FolderPickerHeight;
        // getContextFolder may first load the default folder here.
        if(getContextFolder().isCloudFolder())
        {
            //
            // Cloud folders show the DCS Picker inline frame, which gets 20px more than the configured height.
            //
            int heightValue = Integer.parseInt(m_FolderPickerHeight.replaceAll("[\\D]",""));
            folderPickerHeight = Integer.toString(heightValue + 20) + "px";
        }
        
        return folderPickerHeight;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Action and Value change listeners
    // ---------------------------------------------------------------------------------------------------------
    public void initFolderPicker(PopupFetchEvent event)
    {
        RichPopup popupComponent = (RichPopup)event.getComponent();
        // Records the popup's client id when its content is fetched; the overload below does the
        // same for a popup passed in directly.
        m_PopupId = popupComponent.getClientId();
    }

    public void initFolderPicker(RichPopup popup)
    {
        m_PopupId = popup.getClientId();
    }

    public void cancelFolderPicker(PopupCanceledEvent event)
    {
        UIComponent component = event.getComponent();

        // Cancelling shows the button bar again, then drops the selection. Because
        // m_SelectedFolder is then null, updateNextButton enables the next button.
        updatePopupButtonBar(component, true);
        clearSelectedFolder();
        updateNextButton(component);
    }

    public void setContextFolderById(String folderGuid)
    {
        // Under restricted navigation, the target's path must start with the start folder's path.
        // For example, with start "/A/B", "/A/B/C" is accepted and "/A" is refused, leaving the
        // context folder unchanged.
        Folder folder = FolderManager.getInstance().findByGuid(null, folderGuid);
        if(TaskFlowBean.isRestrictNavigationOn())
        {
            // navigation to this folder not allowed
            if(! TaskFlowBean.isInStartFolder(folder.getPath()))
            {
                // get folder picker error control
                UIComponent fpErr = getFpError();
                // With no error input registered, a null client id is passed, so the message is
                // not tied to a component.
                String clientId = (fpErr == null) ? null : fpErr.getClientId();
                String messageStr = LocalizationUtils.formatMessage(DocumentsBundle.class, "CANNOT_NAVIGATE_FOLDER_SHORTCUT", folder.getFFolderName());
                JsfUtils.addFacesErrorMessageForComponent(clientId, null, messageStr);
                return;
            }
        }
        setContextFolder(folder);
    }

    public void setContextFolderByPath(String folderPath)
    {
        // Path lookups go straight to setContextFolder, without the start-folder check made in
        // setContextFolderById.
        setContextFolder(FolderManager.getInstance().findByPath(null, folderPath));
    }

    public void setDefaultLibrary(Library library)
    {
        setContextFolder(library);
    }

    public void resetLov(UIComponent component)
    {
        // The component argument is not used; only the selection state is cleared.
        clearSelectedFolder();
    }

    public void setFolderPickerAtStartFolder(Folder folder)
    {
        s_Logger.log(Level.FINEST, "ENTER ==>");
        // Takes effect only with restricted navigation on and a non-null folder; otherwise the
        // current context folder stays.
        if(TaskFlowBean.isRestrictNavigationOn() && folder != null)
        {
            setContextFolder(folder);
        }
    }

    public boolean isBreadcrumbLinkActive()
    {
        boolean restrictNavOn = TaskFlowBean.isRestrictNavigationOn();
        // restrict navigation is on
        if(restrictNavOn)
        {
            // get folder path from binding
            String bcPath = (String)JsfUtils.resolveExpression("#{bcElement.itemPath}");
            // navigation to this folder allowed
            if(bcPath.startsWith(TaskFlowBean.getStartFolder().getPath()))
            {
                return true;
            }
            // navigation not allowed, folder above start folder not allowed
            else
                return false;
        }
        // navigation allowed if restrict navigation is off
        return true;
    }

    public void folderLinkActionListener(ActionEvent actionEvent)
    {
        UIComponent link = actionEvent.getComponent();
        Folder folder = (Folder)link.getAttributes().get("folder");
        // A folder with a path is used as is. One without a path is looked up again by GUID
        // through setContextFolderById, which also applies the start-folder check.
        if ( folder.getPath() != null )
            setContextFolder((Folder)link.getAttributes().get("folder"));
        else
            setContextFolderById(folder.getFFolderGUID());
        // The new context folder decides whether the button bar shows and whether next is enabled.
        refreshPopupButtonBar(actionEvent.getComponent());
    }

    public void backLinkActionListener(ActionEvent actionEvent)
    {
        // The folder being left becomes the focus target, so its row is marked in the parent's
        // list. loadFolderItems reads this before resetSearch clears it.
        m_FocusTargetFolderGUID = m_ContextFolder.getFFolderGUID();
        setContextFolderById(m_ContextFolder.getFParentGUID());
        refreshPopupButtonBar(actionEvent.getComponent());
    }

    public void navKeyActionListener(ClientEvent clientEvent)
    {
        UIComponent sourceComponent = clientEvent.getComponent();
        // Repaints the whole picker group "fp" found from the key event source, since the keyboard
        // path has no command refresh.
        UIComponent mainControlGroup = JsfUtils.findComponentViaParent(sourceComponent, "fp");
        Folder folder = (Folder)sourceComponent.getAttributes().get("folder");
        if ( folder != null )
        {
            if ( folder.getPath() != null )
                setContextFolder((Folder)sourceComponent.getAttributes().get("folder"));
            else
                setContextFolderById(folder.getFFolderGUID());
            AdfFacesContext.getCurrentInstance().addPartialTarget(mainControlGroup);
        }
        // Runs even when the source carries no folder, so the button bar still reflects the
        // current context.
        refreshPopupButtonBar(sourceComponent);
    }

    public void backKeyActionListener(ClientEvent clientEvent)
    {
        // At the root there is no parent to move to, so the key does nothing.
        if (!FolderManager.getRootFolderGuid().equals(m_ContextFolder.getFFolderGUID()))
        {
            UIComponent sourceComponent = clientEvent.getComponent();
            UIComponent mainControlGroup = JsfUtils.findComponentViaParent(sourceComponent, "fp");
            m_FocusTargetFolderGUID = m_ContextFolder.getFFolderGUID();
            setContextFolderById(m_ContextFolder.getFParentGUID());
            AdfFacesContext.getCurrentInstance().addPartialTarget(mainControlGroup);
            refreshPopupButtonBar(sourceComponent);
        }
    }

    public void breadcrumbLinkActionListener(ActionEvent actionEvent)
    {
        UIComponent link = actionEvent.getComponent();
        String folderGuid = (String)link.getAttributes().get("folderGuid");
        // A GUID is preferred and goes through the start-folder check; path-only breadcrumb items
        // fall back to a path lookup.
        if ( folderGuid != null )
            setContextFolderById(folderGuid);
        else
        {
            String folderPath = (String)link.getAttributes().get("folderPath");
            setContextFolderByPath(folderPath);
        }
        refreshPopupButtonBar(actionEvent.getComponent());
    }

    public void searchLinkActionListener(ActionEvent actionEvent)
    {
        UIComponent link = actionEvent.getComponent();
        Folder folder = (Folder)link.getAttributes().get("folder");
        // A search hit opens its parent folder with the hit marked as focus target, rather than
        // opening the hit itself.
        m_FocusTargetFolderGUID = folder.getFFolderGUID();
        setContextFolderById(folder.getFParentGUID());
        refreshPopupButtonBar(actionEvent.getComponent());
    }

    public void selectFolder(ClientEvent clientEvent)
    {
        RichSelectBooleanCheckbox cbox = (RichSelectBooleanCheckbox)clientEvent.getComponent();
        Folder folder = (Folder)cbox.getAttributes().get("folder");

        // verify actual folder path, find it from ucm server if necessary
        if ( TaskFlowBean.isRestrictNavigationOn() && folder.getPath() == null )
        {
            // get actual folder from ucm server
            Folder targetFolder = FolderManager.getInstance().findByGuid(null, folder.getFFolderGUID());
            // select not allowed
            if ( ! TaskFlowBean.isInStartFolder(targetFolder.getPath()) )
            {
                // A refused selection is undone on the server checkbox and repainted, and the
                // existing selection is kept.
                cbox.setSelected(false);
                AdfFacesContext.getCurrentInstance().addPartialTarget(cbox);

                RichInputText fpErr = getFpError();
                String clientId = (fpErr == null) ? null : fpErr.getClientId();
                String messageStr = LocalizationUtils.formatMessage(
                    DocumentsBundle.class, "CANNOT_SELECT_FOLDER_SHORTCUT", new Object[]{targetFolder.getFFolderName()});
                JsfUtils.addFacesErrorMessageForComponent(clientId, null, messageStr);
                return;
            }
        }

        // The previous row and checkbox are cleared first, so at most one row is marked selected.
        clearSelectedFolder();

        m_SelectedFolder = folder;
        // The checkbox must carry an Integer "folderIndex" matching the row's position in
        // m_FolderItems; clearSelectedFolder uses it later.
        m_SelectedFolderIndex = (Integer)cbox.getAttributes().get("folderIndex");
        m_SelectedCheckboxId = cbox.getClientId();
        // Selecting a cloud folder disables the next button; any other selection enables it.
        updateNextButton(cbox);
    }

    public void deselectFolder(ClientEvent clientEvent)
    {
        clearSelectedFolder();
        updateNextButton(clientEvent.getComponent());
    }

    public void dselectCheckbox(ClientEvent clientEvent)
    {
        RichSelectBooleanCheckbox cbox = (RichSelectBooleanCheckbox)clientEvent.getComponent();
        // Only the server component is unchecked; the bean's selection fields stay as they are.
        cbox.setSelected(false);
    }


    public void fldSearchEnterKeyListener(ClientEvent clientEvent)
    {
        RichInputText searchInputText = (RichInputText)clientEvent.getComponent();
        // The search button "cil4" and results popup "popupFldSearch" are found relative to the
        // input, and the popup opens aligned after the end of the button.
        RichButton searchButton = (RichButton)searchInputText.findComponent("cil4");
        RichPopup searchPopup = (RichPopup)searchInputText.findComponent("popupFldSearch");

        // Results are loaded before the popup is shown, so it opens with current rows.
        loadSearchResults();
        RichPopup.PopupHints hints = new RichPopup.PopupHints();
        hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, searchButton);
        hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
        searchPopup.show(hints);
    }

    public void fldSearchFocusListener(ClientEvent clientEvent)
    {
        if (m_PlaceholderClass == null)
            m_PlaceholderClass = (String)clientEvent.getParameters().get("placeholderClass");
    }

    public void fldSearchBlurListener(ClientEvent clientEvent)
    {
    }

    public void fldSearchPopupFetch(PopupFetchEvent event)
    {
        // Fetching the popup reloads results from the current m_SearchText.
        loadSearchResults();
    }

    public void fldSearchPopupCancelled(PopupCanceledEvent event)
    {
        RichPopup searchPopup = (RichPopup)event.getComponent();
        RichInputText searchInputText = (RichInputText)searchPopup.findComponent("it1");

        // Cancelling puts the placeholder back into m_SearchText; the input "it1" is repainted so
        // it shows it.
        resetSearch();
        AdfFacesContext.getCurrentInstance().addPartialTarget(searchInputText);
    }

    public void updateDcsFolderSelection(ClientEvent clientEvent)
    {
        // The selected DCS folder arrives as client event parameters and is only stored here.
        String dcsFolderGUID = (String)clientEvent.getParameters().get("dcsFolderGUID");
        String dcsFolderName = (String)clientEvent.getParameters().get("dcsFolderName");

        s_Logger.log(Level.FINEST, "Selected child DCS folder GUID = ",
             dcsFolderGUID, ", name = ", dcsFolderName);

        setSelectedDcsFolderGUID(dcsFolderGUID);
        setSelectedDcsFolderName(dcsFolderName);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------------------------------------------

    private void loadFolderItems()
    {
        // The selection must be cleared before m_FolderItems is replaced, because the stored index
        // refers to the old list.
        clearSelectedFolder();

        // Regular Folder
        if ( ! m_ContextFolder.isCloudFolder() )
        {
            ChildFolderQuery childFolderQuery = new ChildFolderQuery();
            childFolderQuery.setFFolderGUID(m_ContextFolder.getFFolderGUID());
            // At most 2000 children are requested for one level.
            childFolderQuery.setMaxItemCount(2000);

            List<Folder> folders = childFolderQuery.getFolders();
            ArrayList<FolderItem> folderItemList = new ArrayList<FolderItem>();
            if ( folders != null )
            {
                for ( Folder folder : folders )
                {
                    FolderItem fi = new FolderItem(folder, m_CloudFolderAllowed);

                    // A child whose GUID matches the pending focus target is flagged so the page
                    // can focus it.
                    if ( folder.getFFolderGUID().equals(m_FocusTargetFolderGUID) )
                        fi.setFocusTarget(true);

                    folderItemList.add(fi);
                }
            }
            // A null query result still yields an empty list, never null.
            m_FolderItems = folderItemList;
        }
        // Cloud Folder
        else
        {
            Folder appLinkFolder = null;
            String pickerAppLinkUrl = null;
            InstanceBean ib = InstanceBean.getCurrentInstance();
            
            // Register the instance as the message listener by invoking javascript method.
            JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + "', " + 
                                      "'dcs.registerMessageListener');");
            
            try 
            {
                appLinkFolder = FolderManager.getInstance().createAppLink(m_ContextFolder);

                String dLinkUrl = appLinkFolder.getDLinkUrl();
                s_Logger.log(Level.FINEST, "dLinkUrl = ", dLinkUrl);

                // Keeps the link up to its last slash and appends the fixed picker path. Example:
                // "h/x/abc" gives "h/x" followed by the suffix.
                int index = dLinkUrl.lastIndexOf("/");
                pickerAppLinkUrl = dLinkUrl.substring(0, index) + "/dpicker/nameasc/lyt=compact/cfg=nup,hbr,ssl,sfo";
                s_Logger.log(Level.FINEST, "DCS picker app link URL = ", pickerAppLinkUrl);

            } 
            catch (Exception exp) 
            {
                // Only errors that map to a user error are shown here; getUserError itself reports
                // any other exception. The picker URL is left null.
                WccException userError = WccExceptionHandler.getUserError(exp);
                if (userError != null) 
                {
                    // indicate error
                    UIComponent fpErr = getFpError();
                    String clientId = (fpErr == null) ? null : fpErr.getClientId();
                    String messageStr = userError.getErrorMessage();
                    JsfUtils.addFacesErrorMessageForComponent(clientId, null, messageStr);
                }
            }
            finally
            {
                // Runs on success and failure alike, so a URL left over from an earlier cloud
                // folder is always replaced, by null if creation failed.
                setDcsPickerAppLinkUrl(pickerAppLinkUrl);
                
                // We have picker URL. Invoke the instance javascript method with the app link tokens and role name
                // in order to update the DCS Picker.
                if ((appLinkFolder != null) && (pickerAppLinkUrl != null) )
                {
                    String script = "oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + "', " + 
                                    "'dcs.updatePickerAppLink', " + 
                                    "'" + appLinkFolder.getDAppLinkRefreshToken() + "', " +
                                    "'" + appLinkFolder.getDAppLinkAccessToken() + "', " +
                                    "'" + appLinkFolder.getDRoleName() + "');";
                    s_Logger.log(Level.FINEST, "Invoke script for DCS picker on cloud folder '", m_ContextFolder.getFFolderName() , "' - ", script);
                    JsfUtils.invokeJavaScript(script);
                }
            }
        }

        // Done for both branches: it clears the focus target after it was used and sets
        // placeholder text for the new folder.
        resetSearch();
    }

    private void loadSearchResults()
    {
        // Searches only for two or more characters that are not the placeholder. For example, "a"
        // keeps the previous results, while "ab" runs a query.
        if ( (m_SearchText != null) && (m_SearchText.length() > 1) && !m_SearchText.equals(m_PlaceholderText) )
        {
            InstantSearchResultQuery isrq = new InstantSearchResultQuery();
            isrq.setFolderConstraintGUID(m_ContextFolder.getFFolderGUID());
            // Results are limited to the context folder's subtree and to 18 hits; libraries and
            // folder shortcuts are included.
            isrq.setMaxItemCount(18);
            isrq.setSearchText(m_SearchText);
            isrq.setFolderSearch(true);
            isrq.setIncludeLibrariesInFolderSearchList(true);
            isrq.setIncludeFolderShortcuts(true);
            isrq.executeQuery();

            List<Folder> folders = isrq.getFolders();
            ArrayList<FolderSearchItem> folderSearchItemList = new ArrayList<FolderSearchItem>();
            if ( folders != null )
            {
                for ( Folder folder : folders )
                {
                    // silently skip folders that are in system library
                    if (! folder.isInSystemLibrary() )
                    {
                        FolderSearchItem fi = new FolderSearchItem(folder);
                        folderSearchItemList.add(fi);
                    }
                }
            }
            // The system-library filter can leave fewer than 18 rows.
            m_FolderSearchResults = folderSearchItemList;
        }
    }

    private void resetSearch()
    {
        m_FolderSearchResults = null;
        m_FocusTargetFolderGUID = null;
        m_SearchInputTextID = null;
        // The placeholder is computed first, because m_SearchText is then set to it.
        setSearchPlaceholderText();
        m_SearchText = m_PlaceholderText;
        JsfUtils.invokeJavaScript("oracle.wcc.adf.lov.fp.resetSearchControls()");
    }

    private void clearSelectedFolder()
    {
        m_SelectedFolder = null;
        // With index -1 there is no row to unmark; otherwise the row at that index in the current
        // list is unselected.
        if (m_SelectedFolderIndex > -1)
        {
            FolderItem currentSelectedItem = m_FolderItems.get(m_SelectedFolderIndex);
            if ( currentSelectedItem != null )
                currentSelectedItem.setSelected(false);
            m_SelectedFolderIndex = -1;
        }
        if ( m_SelectedCheckboxId != null )
        {
            // Unchecks the browser checkbox as well, because the client checkbox state is not
            // rebuilt from the bean here.
            JsfUtils.invokeJavaScript("oracle.wcc.adf.lov.fp.uncheckCheckbox('" + m_SelectedCheckboxId + "');");
            m_SelectedCheckboxId = null;
        }
    }

    private void refreshPopupButtonBar(UIComponent component)
    {
        // The button bar is hidden while a cloud folder is the context folder.
        updatePopupButtonBar(component, !getContextFolder().isCloudFolder());
        updateNextButton(component);
    }

    private void updatePopupButtonBar(UIComponent component, boolean visible)
    {
        if ( m_FinishButtonId != null )
        {
            // The finish button's parent is treated as the button bar only if it is a
            // RichPanelGroupLayout; otherwise nothing changes.
            UIComponent finishButton = JsfUtils.findComponentViaParent(component, m_FinishButtonId);
            UIComponent buttonBarPgl = finishButton.getParent();

            if ( (buttonBarPgl != null) && (buttonBarPgl instanceof RichPanelGroupLayout) )
            {
                s_Logger.log(Level.FINEST, "Button bar PGL found");

                RichPanelGroupLayout pglComp = (RichPanelGroupLayout)buttonBarPgl;
                pglComp.setVisible(visible);
                AdfFacesContext.getCurrentInstance().addPartialTarget(buttonBarPgl);
            }
        }
    }

    private void updateNextButton(UIComponent component)
    {
        if ( m_NextButtonId != null )
        {
            UIComponent buttonComp = JsfUtils.findComponentViaParent(component, m_NextButtonId);

            if ( buttonComp instanceof RichButton )
            {
                RichButton nextButton = (RichButton)buttonComp;
                // Disabled only when the selection is a cloud folder; with no selection, the
                // button is enabled.
                nextButton.setDisabled((m_SelectedFolder != null) && m_SelectedFolder.isCloudFolder());
                AdfFacesContext.getCurrentInstance().addPartialTarget(nextButton);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Support classes
    // ---------------------------------------------------------------------------------------------------------

    public static class FolderItem
        implements Serializable
    {
        /**
         * Row model built once per child folder; the flags and icon are fixed at construction, and
         * only selection and focus change later.
         */
        private Folder m_Folder;
        private String m_Icon;
        private String m_IconAltText;
        private boolean m_AllowNavigation;
        private boolean m_AllowSelection;
        private boolean m_Selected = false;
        private boolean m_FocusTarget = false;

        /**
         * The navigation and selection rules match, except that the enterprise libraries folder is
         * never selectable. The shortcut branches below can then turn both flags off for system
         * library targets.
         */
        public FolderItem(Folder folder, boolean cloudFolderAllowed)
        {
            m_Folder = folder;

            // query folder cannot be navigated
            // retention folder cannot be navigated
            // broken shortcut cannot be navigated
            // cloud folders can be navigated through only if allowed
            m_AllowNavigation = !folder.isQueryFolder() && !folder.isRetentionFolder() &&
                !folder.isBrokenShortcut() && ((cloudFolderAllowed) || (!folder.isCloudFolder()));

            // query folder cannot be selected
            // retention folder cannot be selected
            // broken shortcut cannot be selected
            // cloud folders can be selected only if allowed
            // Enterprise Libraries don't look like folders, so don't allow user to select them
            m_AllowSelection = !folder.isQueryFolder() && !folder.isRetentionFolder() &&
                    !folder.isBrokenShortcut() && ((cloudFolderAllowed) || (!folder.isCloudFolder())) &&
                    !(folder.getFFolderGUID().equals(FolderManager.getEnterpriseLibrariesFolderGuid()));

            // set the icon
            if ( folder.isShortcut() )
            {
                // The generic shortcut icon is the default; the branches below replace it by
                // target kind and leave it in place when none matches.
                m_Icon = "folder_shortcut_lg.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "FOLDER_SHORTCUT_ALT",
                    new Object[] {folder.getFFolderName()});

                // broken shortcut
                if (folder.isBrokenShortcut())
                {
                    m_Icon ="blind_folder_shortcut_lg.png"; 
                    m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "GENERIC_SHORTCUT_ALT",
                            new Object[] {folder.getFFolderName()})  + " (" + LocalizationUtils.formatMessage(DocumentsBundle.class, "BLIND_SHORTCUT_ITEM_TOOLTIP") + ")";
                }
                // query folder shortcut
                else if (folder.isQueryFolder())
                {
                    // A query folder shortcut without a target keeps the generic shortcut icon.
                    if (folder.getTarget() != null)
                    {
                        Folder targetFolder = folder.getTarget();
                        if (targetFolder != null && targetFolder.isInSystemLibrary())
                        {
                            // Shortcuts into the system library are blocked entirely, overriding
                            // the flags computed above.
                            m_AllowNavigation = false;
                            m_AllowSelection = false;
                            m_Icon = "system_library_shortcut_lg.png";
                            m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "SYSTEM_LIBRARY_SHORTCUT_ALT",
                                    new Object[] {folder.getFFolderName()});
                            
                        }
                        else
                        {
                            m_Icon = "queryfolder_shortcut_lg.png";
                            m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "QUERY_FOLDER_SHORTCUT_ALT",
                                    new Object[] {folder.getFFolderName()});
                        }
                    }
                }
                // retention folder shortcut
                else if (folder.isRetentionFolder())
                {
                    m_Icon = "retnfolder_shortcut_lg.png";
                    m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "RETENTION_FOLDER_SHORTCUT_ALT",
                        new Object[] {folder.getFFolderName()});
                }
                // cloud folder shortcut
                else if (folder.isCloudFolder())
                {
                    m_Icon = "cloudfolder_shortcut_lg.png";
                    m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "CLOUD_FOLDER_SHORTCUT_ALT",
                        new Object[] {folder.getFFolderName()});
                }
                else
                {
                    // library shortcut
                    if (folder.getTarget() != null)
                    {
                        Folder targetFolder = folder.getTarget();
                        // Only a shortcut to a library inside the enterprise library gets the
                        // library icon; other plain shortcuts keep the default.
                        if (targetFolder.isLibrary() && targetFolder.isInEnterpriseLibrary())
                        {
                            m_Icon = "library_shortcut_lg.png";
                            m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "ENTERPRISE_LIBRARY_SHORTCUT_ALT",
                                    new Object[] {folder.getFFolderName()});
                        }
                    }
                }
            }
            // library
            else if ( folder.isLibrary() )
            {
                // Libraries are checked after shortcuts, so a shortcut to a library never reaches
                // this branch.
                if (folder.isInSystemLibrary())
                {
                    m_Icon = "system_library_lg.png";
                    m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "SYSTEM_LIBRARY_ALT",
                        new Object[] {folder.getFFolderName()});
                }
                else
                {
                    m_Icon = "library_lg.png";
                    m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "ENTERPRISE_LIBRARY_ALT",
                        new Object[] {folder.getFFolderName()});
                }
                
            }
            // query folder
            else if ( folder.isQueryFolder() )
            {
                m_Icon = "queryfolder_lg.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "QUERY_FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            // retention folder
            else if ( folder.isRetentionFolder() )
            {
                m_Icon = "retnfolder_lg.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "RETENTION_FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            // cloud folder
            else if ( folder.isCloudFolder() )
            {
                m_Icon = "cloudfolder_lg.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "CLOUD_FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            // generic folder
            else
            {
                m_Icon = "folder_lg.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
        }

        public Folder getFolder()
        {
            return m_Folder;
        }

        public String getIcon()
        {
            return m_Icon;
        }

        public String getIconAltText()
        {
            return m_IconAltText;
        }

        public boolean isAllowNavigation()
        {
            return m_AllowNavigation;
        }

        public boolean isAllowSelection()
        {
            return m_AllowSelection;
        }

        public void setSelected(boolean selected)
        {
            m_Selected = selected;
        }

        public boolean isSelected()
        {
            return m_Selected;
        }

        public void setFocusTarget(boolean focusTarget)
        {
            m_FocusTarget = focusTarget;
        }

        public boolean isFocusTarget()
        {
            return m_FocusTarget;
        }
    }


    /**
     * Row model for search hits, using smaller icons than FolderItem and no navigation or
     * selection flags.
     */
    public static class FolderSearchItem
        implements Serializable
    {
        private Folder m_Folder;
        private String m_Icon;
        private String m_IconAltText;

        public FolderSearchItem(Folder folder)
        {
            m_Folder = folder;

            // The library flag is read from the raw "fIsLibrary" property rather than isLibrary().
            Boolean isLibrary = (Boolean)folder.getProperties().get("fIsLibrary");
            // set the icon
            if (folder.isShortcut())
            {
                m_Icon = "shortcut_status.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "GENERIC_SHORTCUT_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            else if ( isLibrary && folder.isInEnterpriseLibrary() )
            {
                m_Icon = "library.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "ENTERPRISE_LIBRARY_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            else if ( folder.isRetentionFolder() )
            {
                m_Icon = "retnfolder.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "RETENTION_FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            else if ( folder.isQueryFolder() )
            {
                m_Icon = "queryfolder.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "QUERY_FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            else if ( folder.isCloudFolder() )
            {
                m_Icon = "cloudfolder.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "CLOUD_FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
            else
            {
                m_Icon = "folder.png";
                m_IconAltText = LocalizationUtils.formatMessage(DocumentsBundle.class, "FOLDER_ALT",
                    new Object[] {folder.getFFolderName()});
            }
        }

        public Folder getFolder()
        {
            return m_Folder;
        }

        public String getIcon()
        {
            return m_Icon;
        }

        public String getIconAltText()
        {
            return m_IconAltText;
        }
    }
}
