/*
 * Backs a view-scoped document browsing page: it holds the current root folder, the folder tree
 * model and its selection, breadcrumbs, sort settings, the result items with their selection
 * flags, and cached capability maps that drive the menus. Navigation handlers (tree clicks,
 * breadcrumbs, shortcuts, saved searches) set the shared SearchBarBean folder and then call
 * MainBean.setRerunQuery and updateMainPage. When the QueryPager runs a query,
 * QueryExecutedListener rebuilds the Item list and clears expanded-row and single-select state.
 * setDocumentLibrary must run before any tree method, because createTreeModel throws when no root
 * folder is set. Component bindings live in DocumentsBackingBean maps keyed by this bean, and
 * several getters queue client-side JavaScript as a side effect of being rendered.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.el.PropertyNotFoundException;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.data.RichTree;
import oracle.adf.view.rich.component.rich.layout.RichPanelBorderLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelStretchLayout;
import oracle.adf.view.rich.component.rich.nav.RichCommandImageLink;
import oracle.adf.view.rich.component.rich.output.RichInlineFrame;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.FavoriteManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.InstantSearchResultQuery;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.SortDirection;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.WorkflowManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FavoritesBundle;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.upload.CheckInUploadBean;
import oracle.wcc.adf.vc.util.CollectionUtils;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.ParsedPath;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.FocusEvent;
import org.apache.myfaces.trinidad.event.RowDisclosureEvent;
import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.RowKeyPropertyTreeModel;
import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidad.model.RowKeySetTreeImpl;

@ManagedBean(name = "wccDocumentsBean")
@ViewScoped
public class DocumentsBean implements Serializable,
	SearchBarBean.Controller {
	private static final WccLogger s_Logger = WccLogger.getLogger();

	private Folder m_DocumentLibrary;
	private String m_DocumentLibraryGUID;
	/**
	 * Transient, so it is null after the view state is deserialized; getTreeModel and the catch
	 * block in updateTreeSelection rebuild it from m_DocumentLibrary when needed.
	 */
	private transient FolderTreeModel m_TreeModel;
	/**
	 * Set when collapseTreeToOnlyRootNode cannot find the tree component; getRefresher later sends
	 * the root-expand script and clears the flag.
	 */
	private boolean m_ExpandTree;
	/**
	 * Raised by updateTreeSelection when a tree click navigated away (to a shortcut target or a
	 * saved search), so the next tree context-menu fetch hides its popup once and lowers the flag.
	 */
	private boolean m_SuppressTreeFolderContextMenu;
	/**
	 * Tree row key of the selected folder: the folder GUIDs from the tree root down to it, e.g.
	 * [libGUID, childGUID, grandchildGUID].
	 */
	private ArrayList<String> m_SelectedRowKey;
	private String m_SelectedFolderGUID;
	private Folder m_SelectedFolder;
	private ParsedPath m_LibraryParsedPath;
	private ArrayList<FolderItem> m_SelectedFolderPathItems;
	/**
	 * Breadcrumbs for folders above the tree root; they carry no row key, so clicking one looks
	 * the folder up by path.
	 */
	private ArrayList<FolderItem> m_AncestorFolderPathItems;
	/**
	 * Breadcrumbs from the tree root down to the selected folder, each holding the row key of its
	 * tree node.
	 */
	private ArrayList<FolderItem> m_TreeFolderPathItems;
	private ParsedPath m_FolderShortcutTargetParsedPath;
	private ArrayList<DocumentQuery.SortField> m_AvailableSortFields;
	private DocumentQuery.SortField m_SelectedSortField;
	private SortDirection m_SelectedSortDirection;
	private PersonalizationBean.ViewType m_SelectedView;
	private QueryPager m_QueryPager;
	private String m_FolderSearchText;
	private boolean m_InFolderSearchMode;
	private ArrayList<Folder> m_FolderSearchResults;
	/**
	 * Index of the result row whose expando detail panel is open, or -1 when none is open.
	 */
	private int m_ExpandedRow;
	private BigInteger m_DocInfoRevisionID;
	private Revision m_DocInfoRevision;
	private String m_FldInfoGUID;
	private Folder m_FldInfo;
	private Revision m_DocInfoLatestRevision;
	private Link m_DocLink;
	private Folder m_CtxFolder;
	private ItemType m_SelectedItemType;
	private ArrayList<Item> m_Items;
	private boolean m_SelectAll;
	private boolean m_CorrectExtension;
	private boolean m_DisMode;
	private boolean m_MultiSelectDisabled;
	/**
	 * Capabilities of the selected tree folder, keyed by capability name as returned by
	 * CapabilitiesManager.getCapabilities.
	 */
	private HashMap<String, Boolean> m_FolderCapabilities;
	/**
	 * Capabilities of m_CtxFolder, the folder a context menu or single selection targets;
	 * recomputed after follow, unfollow, share, unshare and selection changes.
	 */
	private HashMap<String, Boolean> m_CtxFolderCapabilities;
	/**
	 * Fixed in the constructor and passed to every folder capability query, so a capability
	 * missing here never appears in the folder maps.
	 */
	private HashSet<CapabilitiesManager.Capability> m_FolderCapabilitiesToInquire;
	private HashMap<String, Boolean> m_DocumentCapabilities;
	private HashSet<CapabilitiesManager.Capability> m_DocumentCapabilitiesToInquire;
	private HashMap<String, Boolean> m_MultiItemCapabilities;
	private HashSet<CapabilitiesManager.Capability> m_MultiItemCapabilitiesToInquire;
	/**
	 * Lowered by Item.setSelected when the single selected document is stale; every selection
	 * change raises it again first.
	 */
	private boolean m_RenderToolbarMenu;
	/**
	 * Parent or previous folder GUID recorded when a saved search is executed; cleared by
	 * resetSavedSearchSourceFolderContext.
	 */
	private String m_SourceFolderGUID;
	private String m_CloudFolderAppLinkUrl;
	private Folder m_CloudFolder;
	/**
	 * Selected cloud folder items whose app link could not be created; emptied whenever the
	 * selection is cleared or the items are rebuilt.
	 */
	private ArrayList<Item> m_SelectedBrokenCloudFolders;
	/**
	 * True when creating the app link for the context cloud folder failed with a user-facing
	 * error.
	 */
	private boolean m_CtxBrokenCloudFolder;
	private String m_PackagedSearchHash;

	/**
	 * Values accepted in the "selection" attribute read by selectionListener.
	 */
	public static enum SelectionType {
		ALL, NONE
	}

	/**
	 * Kind of a result row; Item picks it from the runtime class of its AbstractItem.
	 */
	public static enum ItemType {
		DOCUMENT, LIBRARY, FOLDER
	}

	/* Flag is set if folder tree context menu is opened */
	private boolean m_FolderTreeRightClickContextMenu = false;
	private ConfigurationManager.DocumentPreviewMode m_PreviewMode;

	/**
	 * Setup order matters: the QueryPager is given the SearchBarBean's DocumentQuery before
	 * setupSortingCriteria runs, because sorting criteria are read from getDocumentQuery, which
	 * goes through the pager.
	 */
	public DocumentsBean() {
		s_Logger.log(Level.FINE, "constructor", new Object[0]);

		m_FolderSearchText = null;
		m_InFolderSearchMode = false;
		m_FolderSearchResults = new ArrayList<Folder>();

		PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
		m_SelectedView = pb.getDocumentsContextViewType();
		m_SelectAll = false;
		m_RenderToolbarMenu = true;
		m_FolderTreeRightClickContextMenu = false;

		m_SourceFolderGUID = null;

		SearchBean searchBean = SearchBean.getCurrentInstance();
		DocumentQuery documentQuery = searchBean.getSearchBarBean()
			.getDocumentQuery();
		m_QueryPager = new QueryPager();
		m_QueryPager.setItemsPerPageChoices(PersonalizationBean.ITEMS_PER_PAGE_CHOICES);
		m_QueryPager.setQuery(documentQuery);
		m_QueryPager.setQueryExecutedListener(new QueryExecutedListener());

		m_Items = new ArrayList<Item>();
		m_SelectedBrokenCloudFolders = new ArrayList<Item>();
		m_DisMode = false;
		m_MultiSelectDisabled = false;
		WccInstance wccInstance = WccContext.getWccInstance(null);
		m_PreviewMode = ConfigurationManager.getInstance().getDocumentPreviewMode(wccInstance);
		m_ExpandTree = false;
		setupSortingCriteria();

		// List of capabilities that need to be inquired on individual folder items
		m_FolderCapabilitiesToInquire = new HashSet<CapabilitiesManager.Capability>();
		// The two share capabilities are asked for only when DCS integration is enabled; otherwise
		// the folder capability maps never contain them.
		if (ElFunctions.isDcsIntegrationEnabled()) {
			Collections.addAll(m_FolderCapabilitiesToInquire, CapabilitiesManager.Capability.FOLLOW,
							   CapabilitiesManager.Capability.UNFOLLOW, CapabilitiesManager.Capability.CREATE_CHILD_FOLDER,
							   CapabilitiesManager.Capability.UPDATE_METADATA, CapabilitiesManager.Capability.COPY,
							   CapabilitiesManager.Capability.MOVE, CapabilitiesManager.Capability.DELETE,
							   CapabilitiesManager.Capability.PROPAGATE_METADATA,
							   CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT,
							   CapabilitiesManager.Capability.CREATE_DOCS_SHARE,
							   CapabilitiesManager.Capability.REMOVE_DOCS_SHARE);
		}
		else {
			Collections.addAll(m_FolderCapabilitiesToInquire, CapabilitiesManager.Capability.FOLLOW,
							   CapabilitiesManager.Capability.UNFOLLOW, CapabilitiesManager.Capability.CREATE_CHILD_FOLDER,
							   CapabilitiesManager.Capability.UPDATE_METADATA, CapabilitiesManager.Capability.COPY,
							   CapabilitiesManager.Capability.MOVE, CapabilitiesManager.Capability.DELETE,
							   CapabilitiesManager.Capability.PROPAGATE_METADATA,
							   CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT);
		}

		// List of capabilities that need to be inquired on individual document items
		m_DocumentCapabilitiesToInquire = new HashSet<CapabilitiesManager.Capability>();
		// Asked on a single document when its context menu opens or it becomes the only selected
		// item, through DocumentManager.rediscover or CapabilitiesManager.
		Collections.addAll(m_DocumentCapabilitiesToInquire, CapabilitiesManager.Capability.CHECK_IN,
						   CapabilitiesManager.Capability.CHECK_OUT, CapabilitiesManager.Capability.CANCEL_CHECK_OUT,
						   CapabilitiesManager.Capability.UPDATE_METADATA, CapabilitiesManager.Capability.LATEST_REVISION,
						   CapabilitiesManager.Capability.MOVE, CapabilitiesManager.Capability.COPY,
						   CapabilitiesManager.Capability.DELETE, CapabilitiesManager.Capability.FOLLOW,
						   CapabilitiesManager.Capability.UNFOLLOW, CapabilitiesManager.Capability.FILE_DOCUMENT,
						   CapabilitiesManager.Capability.UNFILE_DOCUMENT, CapabilitiesManager.Capability.APPROVE,
						   CapabilitiesManager.Capability.SIGN_AND_APPROVE, CapabilitiesManager.Capability.REJECT);

		// List of capabilities that need to be inquired on multiple items
		m_MultiItemCapabilitiesToInquire = new HashSet<CapabilitiesManager.Capability>();
		// Multi-item queries ask only for copy, move and delete; getMultiItemMenuCapabilities
		// reports these for a selection of two or more items.
		Collections.addAll(m_MultiItemCapabilitiesToInquire, CapabilitiesManager.Capability.COPY,
						   CapabilitiesManager.Capability.MOVE, CapabilitiesManager.Capability.DELETE);

		// Clears any expanded row and the client single-select memory for this instance before the
		// first render.
		resetExpandoState();
		resetSingleSelectState();

		m_PackagedSearchHash = null;
	}

	/**
	 * Gets the currently active instance of the DocumentsBean, looked up in
	 * the page flow scope first and otherwise resolved as a managed bean.
	 */
	public static DocumentsBean getCurrentInstance() {
		// Looks in the page flow scope first and falls back to resolving #{wccDocumentsBean}.
		AdfFacesContext afc = AdfFacesContext.getCurrentInstance();
		Map<String, Object> pageFlowScope = afc.getPageFlowScope();

		DocumentsBean docBean = (pageFlowScope == null) ? null :
								(DocumentsBean)pageFlowScope.get("wccDocumentsBean");
		if (docBean == null) {
			docBean = (DocumentsBean)JsfUtils.resolveExpression("#{wccDocumentsBean}");
		}
		// Never returns null: when neither lookup yields a bean a NullPointerException is thrown,
		// so callers need no null check.
		if (docBean == null) {
			throw new NullPointerException("Could not find a DocumentsBean");
		}
		return docBean;
	}

	/**
	 * Makes the given folder the tree root. System libraries get a guidance message (the workflow
	 * one only while the assigned-to-me filter is on), folder search is ended, sorting is
	 * recomputed, and setDocumentLibraryGUID rebuilds tree, breadcrumbs, selection and
	 * capabilities. m_DocumentLibrary is assigned first because createTreeModel and ParsedPath
	 * read it.
	 */
	public void setDocumentLibrary(Folder documentLibrary) {
		assert documentLibrary != null;

		m_DocumentLibrary = documentLibrary;
		if (documentLibrary.isLibrary() && documentLibrary.isInSystemLibrary()) {
			if (documentLibrary.getFFolderGUID().equals(FolderManager.getCheckedOutContentSystemLibraryGuid())) {
				MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_CHECKED_OUT_CONTENT_SYSTEM_LIBRARY");
			}
			else if (documentLibrary.getFFolderGUID().equals(FolderManager.getExpiredContentSystemLibraryGuid())) {
				MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_EXPIRED_CONTENT_SYSTEM_LIBRARY");
			}
			else if (documentLibrary.getFFolderGUID().equals(FolderManager.getWorkInProgressSystemLibraryGuid())) {
				MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_WORK_IN_PROGRESS_SYSTEM_LIBRARY");
			}
			else if (documentLibrary.getFFolderGUID().equals(FolderManager.
															 getContentInWorkflowSystemLibraryGuid()) &&
					 isAssignedToMeFilterApplied()) {
				MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_CONTENT_IN_WORKFLOW_SYSTEM_LIBRARY");
			}
		}
		// Folder search results are constrained to the old root GUID, so they are dropped with the
		// root.
		setFolderSearchText(null);
		setFolderSearchResults(new ArrayList<Folder>());
		setInFolderSearchMode(false);

		setupSortingCriteria();
		setDocumentLibraryGUID(documentLibrary.getFFolderGUID());
	}

	public Folder getDocumentLibrary() {
		return m_DocumentLibrary;
	}

	/**
	 * Rebuilds all tree state for m_DocumentLibrary; the argument should be that folder's GUID,
	 * because the model and breadcrumbs come from m_DocumentLibrary while the row key uses the
	 * argument.
	 */
	public void setDocumentLibraryGUID(String documentLibraryGUID) {
		m_DocumentLibraryGUID = documentLibraryGUID;
		createTreeModel(); // object sets the root folder for the tree

		// Need to setup breadcrumbs for "ancestor folders" and the top-level tree folder breadcrumb
		List<String> rowKey = new ArrayList<String>(1);
		rowKey.add(m_DocumentLibraryGUID);
		setSelectedRowKey(rowKey);

		// Leaves only the root disclosed and clears focus; without a tree component the expansion
		// is deferred to getRefresher.
		collapseTreeToOnlyRootNode(rowKey, true);

		m_LibraryParsedPath = new ParsedPath(m_DocumentLibrary);
		s_Logger.log(Level.FINEST, "m_LibraryParsedPath = " + m_LibraryParsedPath,
					 new Object[0]);
		m_AncestorFolderPathItems = new ArrayList<FolderItem>();
		m_TreeFolderPathItems = new ArrayList<FolderItem>();

		FolderItem newItem = null;
		List<ParsedPath.Breadcrumb> bCrumbs = getLibraryParsedPath()
			.getBreadcrumbs();
		s_Logger.log(Level.FINEST, "bCrumbs # of items = " + bCrumbs.size(),
					 new Object[0]);
		for (ParsedPath.Breadcrumb crumb : bCrumbs) {
			s_Logger.log(Level.FINEST, "Adding crumb item = " +
						 crumb.getItemName(), new Object[0]);
			s_Logger.log(Level.FINEST, "...crumb isLastItem = " +
						 crumb.isLastItem(), new Object[0]);
			// Only the last breadcrumb is the tree root; earlier ones name folders above it.
			// Example: crumbs Lib, Projects, Alpha with root Alpha give ancestor items Lib and
			// Projects (no row key, so unresolved) and one tree item Alpha with row key
			// [alphaGUID].
			if (crumb.isLastItem()) {
				newItem = new FolderItem(crumb.getItemName(), new ArrayList<String>(rowKey),
										 crumb);
				m_TreeFolderPathItems.add(newItem);
			}
			else {
				newItem = new FolderItem(crumb.getItemName(), null, crumb);
				m_AncestorFolderPathItems.add(newItem);
			}
		}
		s_Logger.log(Level.FINEST,
					 "m_AncestorFolderPathItems # of items = " +
					 m_AncestorFolderPathItems.size(), new Object[0]);
		for (FolderItem a_item : m_AncestorFolderPathItems) {
			s_Logger.log(Level.FINEST, "a_item = " + a_item, new Object[0]);
			s_Logger.log(Level.FINEST, "a_item.breadcrumb.getItemName() = " +
						 a_item.getBreadcrumb()
						 .getItemName(), new Object[0]);
			s_Logger.log(Level.FINEST, "a_item.breadcrumb.getItemPath() = " +
						 a_item.getBreadcrumb()
						 .getItemPath(), new Object[0]);
			s_Logger.log(Level.FINEST, "a_item.breadcrumb.getDelimiter() = " +
						 a_item.getBreadcrumb()
						 .getDelimiter(), new Object[0]);
		}
		s_Logger.log(Level.FINEST,
					 "m_TreeFolderPathItems # of items = " +
					 m_TreeFolderPathItems.size(), new Object[0]);
		for (FolderItem t_item : m_TreeFolderPathItems) {
			s_Logger.log(Level.FINEST, "t_item = " + t_item, new Object[0]);
			s_Logger.log(Level.FINEST, "t_item.breadcrumb.getItemName() = " +
						 t_item.getBreadcrumb()
						 .getItemName(), new Object[0]);
			s_Logger.log(Level.FINEST, "t_item.breadcrumb.getDelimiter() = " +
						 t_item.getBreadcrumb()
						 .getDelimiter(), new Object[0]);
		}
		m_DocumentLibrary.getFFolderName();

		setSelectedFolderGUID(m_DocumentLibraryGUID);
		setSelectedFolder(m_DocumentLibrary);
		// A shortcut root has its target's path parsed for display; a cloud folder root gets its
		// app link created now.
		if (getSelectedFolder().isShortcut()) {
			Folder targetFolder = getSelectedFolder().getTarget();
			m_FolderShortcutTargetParsedPath = new ParsedPath(targetFolder);
		}
		else if (getSelectedFolder().isCloudFolder()) {
			setupAppLinkForCloudFolder(getSelectedFolder());
		}
		// Capabilities are computed for the selected folder, which is now the root.
		m_FolderCapabilities = setFolderCapabilities();
		resetExpandoState();
		resetSingleSelectState();
	}

	public String getDocumentLibraryGUID() {
		return m_DocumentLibraryGUID;
	}

	public FolderTreeModel getTreeModel() {
		// Rebuilt on demand because the field is transient; stays null until a root GUID is known.
		if ((m_TreeModel == null) && (m_DocumentLibraryGUID != null)) {
			createTreeModel();
			assert (m_TreeModel != null);
		}
		return m_TreeModel;
	}

	public void setTreeModel(FolderTreeModel model) {
		m_TreeModel = model;
	}

	public RowKeySet getSelectedRKS() {
		// A fresh one-entry selection set is built from m_SelectedRowKey on every read, so the
		// tree always shows the stored selection.
		RowKeySet rks = new RowKeySetTreeImpl();
		rks.setCollectionModel(getTreeModel());
		rks.add(getSelectedRowKey());
		return rks;
	}

	public void setSelectedRowKey(List<String> selectedRowKey) {
		m_SelectedRowKey = CollectionUtils.asArrayList(selectedRowKey);
	}

	public List<String> getSelectedRowKey() {
		return m_SelectedRowKey;
	}

	public void setSelectedFolderGUID(String selectedFolderGUID) {
		m_SelectedFolderGUID = selectedFolderGUID;
	}

	public String getSelectedFolderGUID() {
		return m_SelectedFolderGUID;
	}

	public void setSelectedFolder(Folder selectedFolder) {
		m_SelectedFolder = selectedFolder;
	}

	public Folder getSelectedFolder() {
		return m_SelectedFolder;
	}

	public void setSelectedFolderPathItems(ArrayList<FolderItem> selectedFolderPathItems) {
		m_SelectedFolderPathItems = selectedFolderPathItems;
	}

	public ArrayList<FolderItem> getSelectedFolderPathItems() {
		// Builds a new list on each call: ancestor crumbs first, then the tree path, giving the
		// full path from the top down.
		ArrayList<FolderItem> newList = new ArrayList<FolderItem>();
		if (m_AncestorFolderPathItems.size() > 0) {
			for (FolderItem item : m_AncestorFolderPathItems) {
				newList.add(item);
			}
		}
		if (m_TreeFolderPathItems.size() > 0) {
			for (FolderItem item : m_TreeFolderPathItems) {
				newList.add(item);
			}
		}
		return newList;
	}

	public void setAncestorFolderPathItems(ArrayList<FolderItem> ancestorFolderPathItems) {
		m_AncestorFolderPathItems = ancestorFolderPathItems;
	}

	public void setTreeFolderPathItems(ArrayList<FolderItem> treeFolderPathItems) {
		m_TreeFolderPathItems = treeFolderPathItems;
	}

	public boolean isAncestorFolderPathItemsAvailable() {
		boolean available = false;
		if ((m_AncestorFolderPathItems != null) && (m_AncestorFolderPathItems.size() > 0)) {
			available = true;
		}
		return available;
	}

	public ParsedPath getLibraryParsedPath() {
		return m_LibraryParsedPath;
	}

	public ParsedPath getFolderShortcutTargetParsedPath() {
		return m_FolderShortcutTargetParsedPath;
	}

	/**
	 * @return The name of the document library folder, if it is set, or null
	 *         if the document library has not yet been set.
	 */
	public String getDocumentLibraryName() {
		String name = null;
		Folder docLib = getDocumentLibrary();
		if (docLib != null) {
			name = docLib.getFFolderName();
		}
		return name;
	}

	public Map<String, String> getHeaderImageIcon() {
		// Non-library folders get an icon and alt text by kind (retention, cloud, trash, plain);
		// libraries by system or enterprise type.
		Map<String, String> properties = new HashMap<String, String>();
		Folder folder = getSelectedFolder();
		if (!folder.isLibrary()) {
			if (folder.isRetentionFolder()) {
				properties.put("src", "tree_retn_folder.png");
				properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class,
																	  "RETENTION_FOLDER"));
			}
			else if (folder.isCloudFolder()) {
				properties.put("src", "tree_cloudfolder.png");
				properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class,
																	  "CLOUD_FOLDER"));
			}
			else if (folder.isTrashFolder()) {
				properties.put("src", "tree_trash.png");
				properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class,
																	  "TRASH"));
			}
			else {
				properties.put("src", "tree_folder.png");
				properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class,
																	  "FOLDER"));
			}
		}
		else if (folder.isInSystemLibrary()) {
			properties.put("src", "tree_sys_library.png");
			properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class,
																  "SYSTEM_LIBRARY"));
		}
		else {
			properties.put("src", "tree_library.png");
			properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class,
																  "ENTERPRISE_LIBRARY"));
		}
		return properties;
	}

	public boolean getRenderSystemLibrarySpecial() {
		// True only for a system library whose stored folder name differs from its display name,
		// i.e. one shown under another name.
		ParsedPath parsedPath = getLibraryParsedPath();
		boolean isSystemLibrary = (parsedPath.getPathType() == ParsedPath.PathType.SYSTEM_LIBRARY);
		boolean displayLocalizedName = false;
		Folder fld = getDocumentLibrary();
		if (fld.isLibrary()) {
			displayLocalizedName = !(fld.getFFolderName().equals(fld
				.getDisplayName()));
		}

		return isSystemLibrary && displayLocalizedName;
	}

	public boolean isInContentInWorkflowSystemLibrary() {
		// Tests the search bar's current folder, not this bean's root, against the
		// content-in-workflow system library GUID.
		boolean result = false;
		SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
		Folder folder = searchBarBean.getFolder();
		if (folder != null) {
			result = folder.getFFolderGUID().equals(FolderManager.getContentInWorkflowSystemLibraryGuid());
		}
		return result;
	}

	public boolean isAssignedToMeFilterApplied() {
		boolean result = false;
		SearchBean searchBean = SearchBean.getCurrentInstance();
		SearchBarBean sbb = searchBean.getSearchBarBean();
		DocumentQuery docQuery = sbb.getDocumentQuery();
		// Both must hold: the search bar is in that library and the query has the assigned-to-me
		// filter on.
		result = isInContentInWorkflowSystemLibrary() && docQuery.isAssignedToMeFilter();
		return result;
	}

	public String getPageHeader() {
		SearchBarBean searchBarBean =
			SearchBean.getCurrentInstance().getSearchBarBean();
		// Precedence: a search bar folder gives the "search within" header with its name;
		// otherwise a current query folder gives its own name; otherwise a packaged search page
		// gets its label; else the global documents header.
		String header =
			LocalizationUtils.formatMessage(DocumentsBundle.class, "HEADER_SEARCH_GLOBAL_DOCUMENTS");
		Folder folder = searchBarBean.getFolder();
		if (folder != null) {
			header =
LocalizationUtils.formatMessage(DocumentsBundle.class, "HEADER_SEARCH_WITHIN_FOLDER",
								new Object[] { folder.getFFolderName() });
		}
		else if (searchBarBean.getCurrentQueryFolder() != null) {
			header = searchBarBean.getCurrentQueryFolder().getFFolderName();
		}
		else if (MainBean.getCurrentInstance().getPageType() ==
				 MainBean.PageType.PACKAGED_SEARCH_PAGE) {
			header =
LocalizationUtils.formatMessage(DocumentsBundle.class, "PACKAGED_SEARCH");
		}
		return header;
	}

	public void setAvailableSortField(ArrayList<DocumentQuery.SortField> sortFields) {
		m_AvailableSortFields = sortFields;
	}

	public ArrayList<DocumentQuery.SortField> getAvailableSortFields() {
		return m_AvailableSortFields;
	}

	public void setSelectedSortField(DocumentQuery.SortField sortField) {
		m_SelectedSortField = sortField;
	}

	public DocumentQuery.SortField getSelectedSortField() {
		return m_SelectedSortField;
	}

	public void setSelectedSortDirection(SortDirection sortDirection) {
		m_SelectedSortDirection = sortDirection;
	}

	public SortDirection getSelectedSortDirection() {
		return m_SelectedSortDirection;
	}

	public void setSelectedView(PersonalizationBean.ViewType selectedView) {
		m_SelectedView = selectedView;
	}

	public void setViewFromPin(PersonalizationBean.ViewType viewFromPin) {
		// Only a real change is applied, and it is also handed to PersonalizationBean as the
		// documents context view type.
		if (getSelectedView() != viewFromPin) {
			setSelectedView(viewFromPin);
			PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
			pb.setDocumentsContextViewType(viewFromPin);
		}
	}

	public PersonalizationBean.ViewType getSelectedView() {
		return m_SelectedView;
	}

	public DocumentQuery getDocumentQuery() {
		return (DocumentQuery)m_QueryPager.getQuery();
	}

	public QueryPager getQueryPager() {
		return m_QueryPager;
	}

	public void setFolderSearchText(String searchText) {
		m_FolderSearchText = searchText;
	}

	public String getFolderSearchText() {
		return m_FolderSearchText;
	}

	public void setInFolderSearchMode(boolean searchMode) {
		m_InFolderSearchMode = searchMode;
	}

	public boolean isInFolderSearchMode() {
		return m_InFolderSearchMode;
	}

	public void setFolderSearchResults(ArrayList<Folder> folders) {
		m_FolderSearchResults = folders;
	}

	public ArrayList<Folder> getFolderSearchResults() {
		return m_FolderSearchResults;
	}

	public int getFolderSearchResultsSize() {
		// A null result list counts as 0.
		int size = 0;
		if (m_FolderSearchResults != null)
			size = m_FolderSearchResults.size();
		return size;
	}

	public List<Item> getItems() {
		return m_Items;
	}

	public void setExpandedRow(int expandedRow) {
		m_ExpandedRow = expandedRow;
	}

	public int getExpandedRow() {
		return m_ExpandedRow;
	}

	public void setDocInfoRevisionID(BigInteger dID) {
		// Loads the revision for the detail panel through DocumentManager.findByDID; the -1 value
		// set by resetExpandoState stands for "no revision". The else branch retries the lookup
		// when the ID is unchanged but no revision is held yet.
		if (m_DocInfoRevisionID != dID) {
			m_DocInfoRevisionID = dID;
			if (dID == BigInteger.valueOf(-1)) {
				m_DocInfoRevision = null;
			}
			else {
				m_DocInfoRevision = DocumentManager.getInstance().findByDID(null, dID);
			}
		}
		else if ((m_DocInfoRevision == null) && (dID != BigInteger.valueOf(-1))) {
			m_DocInfoRevision = DocumentManager.getInstance().findByDID(null, dID);
		}
	}

	public BigInteger getDocInfoRevisionID() {
		return m_DocInfoRevisionID;
	}

	public Revision getDocInfoRevision() {
		return m_DocInfoRevision;
	}

	public void setFldInfoGUID(String guid) {
		// Null or empty clears the detail folder; the same GUID as before keeps the loaded folder,
		// so repeated popup fetches do not query FolderManager again.
		if ((guid == null) || guid.equals("")) {
			m_FldInfoGUID = guid;
			m_FldInfo = null;
		}
		else if (!guid.equals(m_FldInfoGUID)) {
			m_FldInfoGUID = guid;
			m_FldInfo = FolderManager.getInstance().findByGuid(null, guid);
		}
	}

	public String getFldInfoGUID() {
		return m_FldInfoGUID;
	}

	public Folder getFldInfo() {
		return m_FldInfo;
	}

	public void setDocLink(Link link) {
		m_DocLink = link;
	}

	public Link getDocLink() {
		return m_DocLink;
	}

	public void setCtxFolder(Folder folder) {
		m_CtxFolder = folder;
	}

	public Folder getCtxFolder() {
		return m_CtxFolder;
	}

	public ItemType getSelectedItemType() {
		return m_SelectedItemType;
	}

	public int getSelectedItemsCount() {
		// Counts by building the full list of selected items.
		return getSelectedItems().size();
	}

	public boolean isSelected() {
		boolean selected = false;
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				selected = true;
				break;
			}
		}
		return selected;
	}

	public boolean isSingleSelected() {
		// null: nothing selected, true: exactly one selected, false: more than one selected
		Boolean singleSelected = null;
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				if (singleSelected != null) {
					singleSelected = false;
					break;
				}
				singleSelected = true;
			}
		}
		// Example: flags [false, true, false] return true; [true, true] flips to false at the
		// second hit and stops; no selection leaves null and returns false.
		return (singleSelected == null) ? false : singleSelected;
	}

	public boolean isSingleSelectedDocument() {
		// Both checks look at the whole selection, so with exactly one selected item this is true
		// only when that item is a document.
		return isSingleSelected() && isAnySelectedDocumentObject();
	}

	public boolean isSingleSelectedFolder() {
		return isSingleSelected() && isAnySelectedFolderObject();
	}

	public boolean isMultipleSelected() {
		int count = 0;
		// Stops at the second selected item, since only "two or more" matters.
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				if (++count == 2) {
					break;
				}
			}
		}
		return (count >= 2);
	}

	public Link getSelectedLink() {
		// The first selected item is cast to Link; callers use this where the selection is a
		// document.
		Link link = null;
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				link = (Link)itm.getAbstractItem();
				break;
			}
		}
		return link;
	}

	public AbstractItem getSelectedItem() {
		AbstractItem ai = null;
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				ai = itm.getAbstractItem();
				break;
			}
		}
		return ai;
	}

	public List<Link> getSelectedLinks() {
		// Every selected item is cast to Link, so a selected folder here throws
		// ClassCastException.
		List<Link> links = new ArrayList<Link>();
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				links.add((Link)itm.getAbstractItem());
			}
		}
		return links;
	}

	public List<AbstractItem> getSelectedItems() {
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		for (Item itm : m_Items) {
			if (itm.isSelected()) {
				items.add(itm.getAbstractItem());
			}
		}
		return items;
	}

	public void setSelectAll(boolean selectAll) {
		m_SelectAll = selectAll;
	}

	public boolean isSelectAll() {
		return m_SelectAll;
	}

	public void setDisMode(boolean disMode) {
		m_DisMode = disMode;
	}

	public boolean isDisMode() {
		return m_DisMode;
	}

	public void setMultiSelectDisabled(boolean multiSelectDisabled) {
		m_MultiSelectDisabled = multiSelectDisabled;
	}

	public boolean isMultiSelectDisabled() {
		return m_MultiSelectDisabled;
	}

	public boolean isRenderRenameMenu() {
		// Rename is hidden for libraries: when the context folder is the current root and that
		// root is a library, or when the context folder is itself a library.
		boolean okToRender = true;

		if ((getCtxFolder().getFFolderGUID().equals(getDocumentLibrary().getFFolderGUID()) &&
			 getDocumentLibrary().isLibrary()) || (getCtxFolder().isLibrary())) {
			okToRender = false;
		}

		return okToRender;
	}

	public boolean isLatestRevision() {
		// With nothing selected the context-menu link is used. The latest revision of the same
		// content ID (dDocName) is loaded through DocumentManager.findByDDocName and kept in
		// m_DocInfoLatestRevision; a link without a revision gives false.
		Link selectedLink = getSelectedLink();

		if (selectedLink == null)
			selectedLink = getDocLink();

		Revision revision = selectedLink.getRevision();
		if (revision != null) {
			String dDocName = revision.getDDocName();
			m_DocInfoLatestRevision = DocumentManager.getInstance()
				.findByDDocName(null, dDocName, false);

			BigInteger selectedRevisionDID = revision.getDID();
			BigInteger latestRevisionDID = m_DocInfoLatestRevision.getDID();

			if (selectedRevisionDID.equals(latestRevisionDID))
				return true;
			return false;
		}
		else
			return false;
	}

	/**
	 * Recomputes m_CorrectExtension for the selected document, or the context-menu link: reset to
	 * false, then true only when the revision's extension matches a configured COAO pattern.
	 */
	public void setCOAOCorrectExtension() {

		resetExtension(false);

		Link selectedLink = getSelectedLink();
		if (selectedLink == null)
			selectedLink = getDocLink();

		String dextension = selectedLink.getRevision().getDExtension();

		if (!StringUtils.isNullOrEmpty(dextension))
			if (validExtension(dextension))
				setCorrectExtension(true);
	}

	/**
	 * The configured list is '|'-separated; each token's '*' becomes the regex '.*' and the whole
	 * extension must match, both sides lower-cased. Example: "doc*|XLS" with "DOCX" tries "doc.*"
	 * and matches, so true; with "pdf" neither "doc.*" nor "xls" matches, so false. An empty
	 * configuration always gives false.
	 */
	private boolean validExtension(String extension) {
		String supportedCoaoExtensions =
			DocumentOperationHelper.getCoaoSupportedExtensions();
		if (!StringUtils.isNullOrEmpty(supportedCoaoExtensions)) {
			StringTokenizer supportedExtensions =
				new StringTokenizer(supportedCoaoExtensions, "|");
			while (supportedExtensions.hasMoreTokens()) {
				String token = supportedExtensions.nextToken();
				token = token.replace("*", ".*");
				if (extension.toLowerCase().matches(token.toLowerCase()))
					return true;
			}
		}
		return false;
	}

	private void setCorrectExtension(boolean correctExtension) {
		m_CorrectExtension = correctExtension;
	}

	private void resetExtension(boolean extension) {
		m_CorrectExtension = extension;
	}

	public boolean isCorrectExtension() {
		return m_CorrectExtension;
	}

	public String getWebdavURL() {
		WccInstance wccInstance = WccContext.getWccInstance(null);
		ConfigurationManager cm = ConfigurationManager.getInstance();
		return cm.getWebdavbaseurl(wccInstance);
	}

	public String getWebRootCGIPath() {
		WccInstance wccInstance = WccContext.getWccInstance(null);
		ConfigurationManager cm = ConfigurationManager.getInstance();
		return cm.getHttpAbsoluteCgiUrl(wccInstance);
	}

	public void updatePageBean() {
		// Rebuilds the items from the current query and clears expanded-row and single-select
		// state; refreshPage calls it in DIS mode after running the query itself.
		updateItems();
		resetExpandoState();
		resetSingleSelectState();
	}

	public void resetTreeToLibraryRoot() {
		// Returns the selection to the root without rebuilding the model: the first crumb of the
		// root's path backs the single tree breadcrumb, the tree collapses to the root and folder
		// capabilities are recomputed.
		setSelectedFolderGUID(getDocumentLibraryGUID());
		setSelectedFolder(getDocumentLibrary());

		List<String> rowKey = new ArrayList<String>(1);
		rowKey.add(getDocumentLibraryGUID());
		setSelectedRowKey(rowKey);

		ParsedPath folderPath = new ParsedPath(getDocumentLibrary());
		ParsedPath.Breadcrumb br = folderPath.getBreadcrumbs().get(0);

		ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();
		FolderItem item = new FolderItem(getDocumentLibrary().getFFolderName(), new ArrayList<String>(rowKey),
										 br);
		folderItems.add(item);
		setTreeFolderPathItems(folderItems);

		collapseTreeToOnlyRootNode(rowKey, true);

		m_FolderCapabilities = setFolderCapabilities();
	}

	public Map<String, Boolean> getFolderMenuCapabilities() {
		// Computed on first read and then replaced whenever the tree selection or the root
		// changes.
		if (m_FolderCapabilities == null) {
			m_FolderCapabilities = setFolderCapabilities();
		}
		return m_FolderCapabilities;
	}

	public Map<String, Boolean> getCtxFolderMenuCapabilities() {
		// Built on first read only if a context folder exists; otherwise null is returned.
		if ((m_CtxFolderCapabilities == null) && (getCtxFolder() != null)) {
			List<AbstractItem> folders = new ArrayList<AbstractItem>();
			folders.add(getCtxFolder());
			m_CtxFolderCapabilities = getFolderCapabilities(folders);
		}
		return m_CtxFolderCapabilities;
	}

	public Map<String, Boolean> getDocumentMenuCapabilities() {
		// Null until popupMenuFetchListener, selectAll, Item.setSelected or
		// updateDocumentCapabilities fills it.
		return m_DocumentCapabilities;
	}

	public Map<String, Boolean> getMultiItemMenuCapabilities() {
		return m_MultiItemCapabilities;
	}

	public boolean isAnySelectedBrokenShortcut() {
		// A document counts when its link is a broken shortcut; a folder only when it is a
		// shortcut and broken. Anything that is not a Link is cast to Folder.
		boolean result = false;
		List<AbstractItem> selectedItems = getSelectedItems();
		if ((selectedItems != null) && (selectedItems.size() > 0)) {
			for (AbstractItem ai : selectedItems) {
				if (ai instanceof Link) {
					if (((Link)ai).isBrokenShortcut()) {
						result = true;
						break;
					}
				}
				else {  // ai is a folder
					Folder fld = (Folder)ai;
					if (fld.isShortcut() && fld.isBrokenShortcut()) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	public boolean isAnySelectedFolderObject() {
		boolean result = false;
		List<AbstractItem> selectedItems = getSelectedItems();
		if ((selectedItems != null) && (selectedItems.size() > 0)) {
			for (AbstractItem ai : selectedItems) {
				if (ai instanceof Folder) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public boolean isAnySelectedDocumentObject() {
		boolean result = false;
		List<AbstractItem> selectedItems = getSelectedItems();
		if ((selectedItems != null) && (selectedItems.size() > 0)) {
			for (AbstractItem ai : selectedItems) {
				if (ai instanceof Link) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public String getTreeFolderTypeIcon() {
		// Icon for the tree node being rendered (#{node}). Shortcuts are picked by broken state,
		// then query folder (system library shortcut or not), retention, cloud or enterprise
		// library; real folders by library type, query, retention or cloud. Anything else keeps
		// the plain folder icon.
		String fileName = "tree_folder.png";
		FolderTreeModel.Node node = (FolderTreeModel.Node)JsfUtils.resolveExpression("#{node}");
		if (node.isShortcut()) {
			if (node.isBrokenShortcut()) {
				fileName = "tree_blind_shortcut.png";
			}
			else if (node.isQueryFolder()) {
				if (!node.isSystemLibraryShortcut()) {
					fileName = "tree_queryfolder_shortcut.png";
				}
				else if (node.isSystemLibraryShortcut()) {
					fileName = "tree_sys_library_shortcut.png";
				}
			}
			else if (node.isRetentionFolder()) {
				fileName = "tree_retn_folder_shortcut.png";
			}
			else if (node.isCloudFolder()) {
				fileName = "tree_cloudfolder_shortcut.png";
			}
			else if (node.isEnterpriseLibraryShortcut()) {
				fileName = "tree_library_shortcut.png";
			}
			else {
				fileName = "tree_folder_shortcut.png";
			}
		}
		else {
			if (node.isLibrary()) {
				if (node.getLibraryType() == FolderTreeModel.Node.LibraryType.ENTERPRISE) {
					fileName = "tree_library.png";
				}
				else {
					fileName = "tree_sys_library.png";
				}
			}
			else if (node.isQueryFolder()) {
				fileName = "tree_queryfolder.png";
			}
			else if (node.isRetentionFolder()) {
				fileName = "tree_retn_folder.png";
			}
			else if (node.isCloudFolder()) {
				fileName = "tree_cloudfolder.png";
			}
		}

		return fileName;
	}

	public String getFolderSearchFolderTypeIcon() {
		// Same choice for folder search rows (#{folder}), except that all shortcuts share one
		// icon.
		String fileName = "tree_folder.png";
		Folder folder = (Folder)JsfUtils.resolveExpression("#{folder}");
		if (folder.isShortcut()) {
			fileName = "tree_folder_shortcut.png";
		}
		else if (folder.isQueryFolder()) {
			fileName = "tree_queryfolder.png";
		}
		else if (folder.isRetentionFolder()) {
			fileName = "tree_retn_folder.png";
		}
		else if (folder.isCloudFolder()) {
			fileName = "tree_cloudfolder.png";
		}

		return fileName;
	}

	public String getRightPaneDisplayMode() {
		// With a search bar folder: broken shortcut, retention folder (directly or as a shortcut
		// target) or cloud folder; without one, the packaged search page. Every other case,
		// including a working shortcut to a non-retention folder, returns "None".
		String mode = "None";
		SearchBean searchBean = SearchBean.getCurrentInstance();
		if (searchBean.getSearchBarBean().getFolder() != null) {
			Folder folder = getSelectedFolder();
			if (folder.isShortcut()) {
				if (folder.isBrokenShortcut()) {
					mode = "BrokenShortcut";
				}
				else {
					if (folder.getTarget().isRetentionFolder()) {
						mode = "RetentionFolder";
					}
				}
			}
			else if (folder.isRetentionFolder()) {
				mode = "RetentionFolder";
			}
			else if (folder.isCloudFolder()) {
				mode = "CloudFolder";
			}
		}
		else if (MainBean.getCurrentInstance().getPageType() ==
				 MainBean.PageType.PACKAGED_SEARCH_PAGE) {
			mode = "PackagedSearch";
		}

		return mode;
	}

	public boolean getRenderGoMenuItem() {
		// Only a non-broken query folder, or a shortcut to one, whose folder (the target for
		// shortcuts) lies outside system libraries renders the Go item.
		boolean render = false;
		Folder folder = getSelectedFolder();
		if (!folder.isBrokenShortcut()) {
			if (folder.isQueryFolder()) {
				if (folder.isShortcut()) {
					folder = folder.getTarget();
				}
				if (!folder.isInSystemLibrary()) {
					render = true;
				}
			}
		}

		return render;
	}

	public boolean getRenderBreadcrumbs() {
		// Hidden in search style, while browsing a system-library query folder, and on the trash
		// list page.
		boolean render = true;
		SearchBarBean searchBarBean =
			SearchBean.getCurrentInstance().getSearchBarBean();
		if (searchBarBean.getStyle() == SearchBarBean.Style.SEARCH) {
			render = false;
		}
		else if ((searchBarBean.getFolder() != null) &&
				 (getDocumentLibrary().isInSystemLibrary()) &&
				 (getDocumentLibrary().isQueryFolder())) {
			render = false;
		}
		else if (MainBean.getCurrentInstance().getPageType() ==
				 MainBean.PageType.TRASH_LIST_PAGE) {
			render = false;
		}

		return render;
	}

	public boolean isIncludeSubfolders() {
		// Only a document query in SEARCH_DESCENDANTS mode counts as including subfolders.
		boolean b = false;
		SearchBarBean searchBarBean =
			SearchBean.getCurrentInstance().getSearchBarBean();
		if (searchBarBean.getQueryType() == SearchBarBean.QueryType.DOCUMENT_QUERY) {
			b = (searchBarBean.getDocumentQuery().getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS);
		}

		return b;
	}

	public boolean isDynamicConversionEnabled() {
		WccInstance wccInstance = WccContext.getWccInstance(null);
		ConfigurationManager cm = ConfigurationManager.getInstance();
		return cm.isDynamicConversionEnabled(wccInstance);
	}

	public boolean isAccountsEnabled() {
		return ElFunctions.isAccountsEnabled();
	}

	public String getDocImageShortDesc() {
		// Alt text for the document in the current row. The base text names the file, with a
		// broken-shortcut note for broken shortcuts. In screen reader mode, non-tabular views with
		// a thumbnail get a text with file name and title (title left empty when it equals the
		// file name), others keep the base text; an image or video asset note is appended, video
		// winning when both apply. Broken shortcuts keep the base text.
		Link link = (Link)JsfUtils.resolveExpression("#{item.abstractItem}");
		String filename = link.getFFileName();
		String shortDesc = "";
		String stdDocShortcutAlt = null;
		String stdDoctAlt = null;

		if (link.isShortcut()) {
			stdDocShortcutAlt =
				LocalizationUtils.formatMessage(DocumentsBundle.class, "DOCUMENT_SHORTCUT_ALT", new Object[] { filename });
			if (link.isBrokenShortcut()) {
				String brokenDocShortcutMsg =
					LocalizationUtils.formatMessage(DocumentsBundle.class, "BLIND_SHORTCUT_DOCUMENT_TOOLTIP");
				shortDesc = stdDocShortcutAlt + " (" + brokenDocShortcutMsg + ")";
			}
			else {
				shortDesc = stdDocShortcutAlt;
			}
		}
		else {
			stdDoctAlt = LocalizationUtils.formatMessage(DocumentsBundle.class, "DOCUMENT_ALT", new Object[] { filename });
			shortDesc = stdDoctAlt;
		}

		if (RequestContext.getCurrentInstance().getAccessibilityMode() ==
			RequestContext.Accessibility.SCREEN_READER) {

			String thumbnailUrl = UrlUtils.getThumbnailImageUrl(link.getRevision());
			String dDocTitle = (link.getRevision().getDDocTitle() != null) ? link.getRevision().getDDocTitle() : "";

			String damIndication = "";

			if (link.getRevision().isImageAsset()) {
				damIndication = " (" + LocalizationUtils.formatMessage(DocumentsBundle.class, "IMAGE_ASSET_INDICATION") + ")";
			}
			if (link.getRevision().isVideoAsset()) {
				damIndication = " (" + LocalizationUtils.formatMessage(DocumentsBundle.class, "VIDEO_ASSET_INDICATION") + ")";
			}

			String title = filename.equals(dDocTitle) ? "" : dDocTitle;

			if (link.isShortcut()) {
				if (!link.isBrokenShortcut()) {
					if ((getSelectedView() != PersonalizationBean.ViewType.TABULAR_VIEW) && (thumbnailUrl != null)) {
						shortDesc =
							LocalizationUtils.formatMessage(DocumentsBundle.class, "DOCUMENT_SHORTCUT_THUMB_ALT",
															new Object[] { filename, title }) + damIndication;
					}
					else {
						shortDesc = stdDocShortcutAlt + damIndication;
					}
				}
			}
			else {
				if ((getSelectedView() != PersonalizationBean.ViewType.TABULAR_VIEW) && (thumbnailUrl != null)) {
					shortDesc =
						LocalizationUtils.formatMessage(DocumentsBundle.class, "DOCUMENT_THUMB_ALT",
														new Object[] { filename, title }) + damIndication;
				}
				else {
					shortDesc = stdDoctAlt + damIndication;
				}
			}
		}

		return shortDesc;
	}

	public String getWfStepTypeStatus() {
		Revision rev =
			(Revision)JsfUtils.resolveExpression("#{item.abstractItem.revision}");
		return getWfStepTypeStatus(rev);
	}

	public String getWfStepTypeStatusForThumbnailView() {
		// Uses the revision loaded into the open detail panel.
		return getWfStepTypeStatus(getDocInfoRevision());
	}

	public boolean getRenderToolbarMenu() {
		return m_RenderToolbarMenu;
	}

	public void setSourceFolderGUID(String sourceFolderGUID) {
		m_SourceFolderGUID = sourceFolderGUID;
	}

	public String getSourceFolderGUID() {
		return m_SourceFolderGUID;
	}

	public Map<String, String> getFolderTypeIcon() {
		Map<String, String> properties = new HashMap<String, String>(2);
		Folder folder = (Folder)JsfUtils.resolveExpression("#{item.abstractItem}");
		String folderName = folder.getFFolderName();

		if (folder.isShortcut()) {
			properties.put("src_sm", "folder_shortcut.png");
			properties.put("src_lg", getSelectedView() == PersonalizationBean.ViewType.THUMBNAIL_VIEW
									 ? "folder_lg.png" : "folder_shortcut_lg.png");
			properties.put("alt",
						   LocalizationUtils.formatMessage(DocumentsBundle.class, "FOLDER_SHORTCUT_ALT",
														   new Object[] { folderName }));
			if (folder.isBrokenShortcut()) {
				properties.put("src_sm", "blind_folder_shortcut.png");
				properties.put("src_lg", "blind_folder_shortcut_lg.png");
				String shortDesc =
					LocalizationUtils.formatMessage(DocumentsBundle.class, "GENERIC_SHORTCUT_ALT", new Object[] { folderName }) + " (" +
					LocalizationUtils.formatMessage(DocumentsBundle.class, "BLIND_SHORTCUT_ITEM_TOOLTIP") + ")";
				properties.put("alt", shortDesc);
			}
			else {
				if (folder.isQueryFolder()) {
					if (folder.getTarget() != null) {
						Folder targetFolder = folder.getTarget();
						if (targetFolder.isInSystemLibrary()) {
							properties.put("src_sm", "system_library_shortcut.png");
							properties.put("src_lg",
										   getSelectedView() == PersonalizationBean.ViewType.THUMBNAIL_VIEW
										   ? "system_library_lg.png" : "system_library_shortcut_lg.png");
							properties.put("alt",
										   LocalizationUtils.formatMessage(DocumentsBundle.class, "SYSTEM_LIBRARY_SHORTCUT_ALT",
																		   new Object[] { folderName }));
						}
						else {
							properties.put("src_sm", "queryfolder_shortcut.png");
							properties.put("src_lg",
										   getSelectedView() == PersonalizationBean.ViewType.THUMBNAIL_VIEW
										   ? "queryfolder_lg.png" : "queryfolder_shortcut_lg.png");
							properties.put("alt",
										   LocalizationUtils.formatMessage(DocumentsBundle.class, "QUERY_FOLDER_SHORTCUT_ALT",
																		   new Object[] { folderName }));
						}
					}
				}
				else {
					if (folder.isRetentionFolder()) {
						properties.put("src_sm", "retnfolder_shortcut.png");
						properties.put("src_lg",
									   getSelectedView() == PersonalizationBean.ViewType.THUMBNAIL_VIEW
									   ? "retnfolder_lg.png" : "retnfolder_shortcut_lg.png");
						properties.put("alt",
									   LocalizationUtils.formatMessage(DocumentsBundle.class, "RETENTION_FOLDER_SHORTCUT_ALT",
																	   new Object[] { folderName }));
					}
					else {
						if (folder.isCloudFolder()) {
							properties.put("src_sm", "cloudfolder_shortcut.png");
							properties.put("src_lg",
										   getSelectedView() == PersonalizationBean.ViewType.THUMBNAIL_VIEW
										   ? "cloudfolder_lg.png" : "cloudfolder_shortcut_lg.png");
							properties.put("alt",
										   LocalizationUtils.formatMessage(DocumentsBundle.class, "CLOUD_FOLDER_SHORTCUT_ALT",
																		   new Object[] { folderName }));
						}
						else {
							if (folder.getTarget() != null) {
								Folder targetFolder = folder.getTarget();
								if (targetFolder.isLibrary() && targetFolder.isInEnterpriseLibrary()) {
									properties.put("src_sm", "library_shortcut.png");
									properties.put("src_lg",
												   getSelectedView() == PersonalizationBean.ViewType.THUMBNAIL_VIEW
												   ? "library_lg.png" : "library_shortcut_lg.png");
									properties.put("alt",
												   LocalizationUtils.formatMessage(DocumentsBundle.class,
																				   "ENTERPRISE_LIBRARY_SHORTCUT_ALT",
																				   new Object[] { folderName }));
								}
							}
						}
					}
				}
			}
		}
		else {
			if (folder.isLibrary()) {
				if (folder.isInSystemLibrary()) {
					properties.put("src_sm", "system_library.png");
					properties.put("src_lg", "system_library_lg.png");
					properties.put("alt",
								   LocalizationUtils.formatMessage(DocumentsBundle.class, "SYSTEM_LIBRARY_ALT",
																   new Object[] { folderName }));
				}
				else {
					properties.put("src_sm", "library.png");
					properties.put("src_lg", "library_lg.png");
					properties.put("alt",
								   LocalizationUtils.formatMessage(DocumentsBundle.class, "ENTERPRISE_LIBRARY_ALT",
																   new Object[] { folderName }));
				}
			}
			else if (folder.isQueryFolder()) {
				properties.put("src_sm", "queryfolder.png");
				properties.put("src_lg", "queryfolder_lg.png");
				properties.put("alt",
							   LocalizationUtils.formatMessage(DocumentsBundle.class, "QUERY_FOLDER_ALT",
															   new Object[] { folderName }));
			}
			else if (folder.isRetentionFolder()) {
				properties.put("src_sm", "retnfolder.png");
				properties.put("src_lg", "retnfolder_lg.png");
				properties.put("alt",
							   LocalizationUtils.formatMessage(DocumentsBundle.class, "RETENTION_FOLDER_ALT",
															   new Object[] { folderName }));
			}
			else if (folder.isCloudFolder()) {
				properties.put("src_sm", "cloudfolder.png");
				properties.put("src_lg", "cloudfolder_lg.png");
				properties.put("alt",
							   LocalizationUtils.formatMessage(DocumentsBundle.class, "CLOUD_FOLDER_ALT",
															   new Object[] { folderName }));
			}
			else {
				properties.put("src_sm", "folder.png");
				properties.put("src_lg", "folder_lg.png");
				properties.put("alt",
							   LocalizationUtils.formatMessage(DocumentsBundle.class, "FOLDER_ALT",
															   new Object[] { folderName }));
			}
		}

		return properties;
	}

	public String getListViewRefresher() {
		// Returns null; reading it during render queues a call telling the client revision results
		// code to set up list view handling for this instance, with the row CSS component ID or
		// the text "null" when MainBean has none.
		s_Logger.log(Level.FINER, "Inside method getListViewRefresher",
					 new Object[0]);
		MainBean mb = MainBean.getCurrentInstance();
		InstanceBean ib = InstanceBean.getCurrentInstance();
		String wccListViewRowCssId = null;

		if ((mb != null) && (mb.getWccListViewRowCss() != null)) {
			wccListViewRowCssId = mb.getWccListViewRowCss().getClientId();
			s_Logger.log(Level.FINER,
						 "Inside condition mb.getWccListViewRowCss()!=null, It's not null; the value of clientId is" +
						 wccListViewRowCssId, new Object[0]);
		}

		JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
								  ib.getInstanceKey() +
								  "', 'revisionResults.initClientBehaviorHandling', 'documents', 'list', '" +
								  wccListViewRowCssId + "');");
		return null;
	}

	public String getThumbnailViewRefresher() {
		// Same as the list refresher, for the thumbnail view and its border CSS component.
		s_Logger.log(Level.FINER, "Inside method getThumbnailViewRefresher",
					 new Object[0]);
		MainBean mb = MainBean.getCurrentInstance();
		InstanceBean ib = InstanceBean.getCurrentInstance();
		String wccThumbnailViewBorderCssId = null;

		if ((mb != null) && (mb.getWccThumbnailViewBorderCss() != null)) {
			wccThumbnailViewBorderCssId =
					mb.getWccThumbnailViewBorderCss().getClientId();
			s_Logger.log(Level.FINER,
						 "Inside condition mb.getWccThumbnailViewBorderCss()!=null; It's not null, the value of clientId is" +
						 wccThumbnailViewBorderCssId, new Object[0]);
		}

		JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
								  ib.getInstanceKey() +
								  "', 'revisionResults.initClientBehaviorHandling', 'documents', 'thumbnail', '" +
								  wccThumbnailViewBorderCssId + "');");
		return null;
	}

	public String getTabularViewRefresher() {
		// The tabular view is set up without a CSS component ID.
		InstanceBean ib = InstanceBean.getCurrentInstance();
		JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() +
								  "', 'revisionResults.initClientBehaviorHandling', 'documents', 'tabular');");
		return null;
	}

	public void setToolBar(RichPanelBorderLayout toolBar) {
		// The component is not stored in this serializable bean; it goes into a
		// DocumentsBackingBean map keyed by this bean, and the matching getter reads it back from
		// there. The other binding pairs below follow the same scheme.
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getToolBars().put(this, toolBar);
	}

	public RichPanelBorderLayout getToolBar() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		return (RichPanelBorderLayout)dbb.getToolBars().get(this);
	}

	public void setLhsFolderTree(RichTree tree) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getLhsFolderTrees().put(this, tree);
	}

	public RichTree getLhsFolderTree() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		return (RichTree)dbb.getLhsFolderTrees().get(this);
	}

	public void setRuiFolderTree(RichTree tree) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getRuiFolderTrees().put(this, tree);
	}

	public RichTree getRuiFolderTree() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		return (RichTree)dbb.getRuiFolderTrees().get(this);
	}

	public RichInlineFrame getInlineFrame() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		RichInlineFrame inlineFrame = (RichInlineFrame)dbb.getInlineFrames().get(this);
		return inlineFrame;
	}

	public void setInlineFrame(RichInlineFrame inlineFrame) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getInlineFrames().put(this, inlineFrame);
	}

	public RichInlineFrame getPsFrame() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		RichInlineFrame psFrame = (RichInlineFrame)dbb.getPsFrames().get(this);
		return psFrame;
	}

	public void setPsFrame(RichInlineFrame psFrame) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getPsFrames().put(this, psFrame);
	}

	public RichPanelGroupLayout getNoDcsMsgBox() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		RichPanelGroupLayout noDcsMsgBox =
			(RichPanelGroupLayout)dbb.getNoDcsMsgBoxes().get(this);
		return noDcsMsgBox;
	}

	public void setNoDcsMsgBox(RichPanelGroupLayout noDcsMsgBox) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getNoDcsMsgBoxes().put(this, noDcsMsgBox);
	}

	public RichPanelStretchLayout getListingTitle() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		RichPanelStretchLayout listingTitle =
			(RichPanelStretchLayout)dbb.getListingTitles().get(this);
		return listingTitle;
	}

	public void setListingTitle(RichPanelStretchLayout listingTitle) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getListingTitles().put(this, listingTitle);
	}

	public RichPanelStretchLayout getListingBreadcrumb() {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		RichPanelStretchLayout listingBreadcrumb =
			(RichPanelStretchLayout)dbb.getListingBreadcrumbs().get(this);
		return listingBreadcrumb;
	}

	public void setListingBreadcrumb(RichPanelStretchLayout listingBreadcrumb) {
		DocumentsBackingBean dbb = DocumentsBackingBean.getCurrentInstance();
		dbb.getListingBreadcrumbs().put(this, listingBreadcrumb);
	}

	public String getFrameRefresher() {

		// Returns null; reading it queues the DCS setup script. Inside a bounded task flow the
		// script gets the enclosing region's client ID instead of the tab bar's, and is sent only
		// when the branding bar's naming container is a RichRegion.
		MainBean mb = MainBean.getCurrentInstance();
		String brandingBarClientId = mb.getBrandingBar().getClientId();
		String tabBarClientId = mb.getTabBar().getClientId();

		// When the inline frame is not rendered, the no-DCS message box takes its place in the
		// script.
		String inlineFrameClientId =
			getInlineFrame().isRendered() ?
			getInlineFrame().getClientId() : getNoDcsMsgBox().getClientId();
		String listingTitleClientId = getListingTitle().getClientId();
		String listingBreadcrumbClientId = getListingBreadcrumb().getClientId();
		String dcsServerUrl = ElFunctions.getDcsServerUrl();

		// The inline frame's client ID also serves as the JavaScript instance key, so the frame
		// must be bound even when the message box is shown.
		String jsInstanceKey = getInlineFrame().getClientId();
		Folder cloudFolder = getCloudFolder();
		// For a cloud folder, a message listener is registered and the folder's app link tokens
		// and role are pushed before DCS initialization.
		if (cloudFolder != null) {
			JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
									  jsInstanceKey + "', 'dcs.registerMessageListener');");
			String script =
				"oracle.wcc.adf.instances.callInstanceMethod('" + jsInstanceKey + "', 'dcs.updateAppLink', '" +
				cloudFolder.getDAppLinkRefreshToken() + "', '" + cloudFolder.getDAppLinkAccessToken() + "', '" +
				cloudFolder.getDRoleName() + "');";
			// The script carries the app link tokens, so it is not logged
			s_Logger.log(Level.FINEST, "Invoke script for cloud folder '",
						 new Object[] { getSelectedFolder().getFFolderName(), "'" });
			JsfUtils.invokeJavaScript(script);
		}

		if (TaskFlowBean.isBoundedTaskFlow()) {
			UIComponent taskflowParent = mb.getBrandingBar().getNamingContainer();
			if ((taskflowParent != null) &&
				(taskflowParent.getClass().getSimpleName().equals("RichRegion"))) {
				String taskflowParentClientId = taskflowParent.getClientId();
				JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
										  jsInstanceKey + "', 'dcs.initializeDcsInTaskflow', '" + dcsServerUrl +
										  "', '" + inlineFrameClientId + "', '" + brandingBarClientId + "', '" +
										  listingTitleClientId + "', '" + listingBreadcrumbClientId + "', '" +
										  taskflowParentClientId + "');");
			}
		}
		else {
			JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + jsInstanceKey +
									  "', 'dcs.initializeDcs', '" + dcsServerUrl + "', '" + inlineFrameClientId +
									  "', '" + brandingBarClientId + "', '" + tabBarClientId + "', '" +
									  listingTitleClientId + "', '" + listingBreadcrumbClientId + "');");
		}
		return null;
	}

	public void setCloudFolderAppLinkUrl(String appLinkUrl) {
		m_CloudFolderAppLinkUrl = appLinkUrl;
	}

	public String getCloudFolderAppLinkUrl() {
		return m_CloudFolderAppLinkUrl;
	}

	public void setCloudFolder(Folder cloudFolder) {
		m_CloudFolder = cloudFolder;
	}

	public Folder getCloudFolder() {
		return m_CloudFolder;
	}

	public ArrayList<Item> getSelectedBrokenCloudFolders() {
		return m_SelectedBrokenCloudFolders;
	}

	public void setCtxBrokenCloudFolder(Folder fld) {
		// Starts from false. For an authenticated user's cloud folder, app link creation is tried;
		// a failure that maps to a user error is shown and marks the folder broken. Other failures
		// leave the flag false with no message; non-cloud folders and anonymous users skip the
		// check.
		m_CtxBrokenCloudFolder = false;
		if (fld.isCloudFolder() &&
			ADFContext.getCurrent().getSecurityContext().isAuthenticated()) {
			try {
				FolderManager.getInstance().createAppLink(fld);
			} catch (Exception exp) {
				WccException userError =
					WccExceptionHandler.getUserError(exp);
				if (userError != null) {
					MessageUtils.addWccErrorMessage(userError);
					m_CtxBrokenCloudFolder = true;
				}
			}
		}
	}

	public boolean isCtxBrokenCloudFolder() {
		return m_CtxBrokenCloudFolder;
	}

	public void setPackagedSearchHash(String packagedSearchHash) {
		m_PackagedSearchHash = packagedSearchHash;
	}

	public String getPackagedSearchHash() {
		return m_PackagedSearchHash;
	}

	public void setFolderTreeRightClickContextMenu(boolean folderTreeRightClick) {
		m_FolderTreeRightClickContextMenu = folderTreeRightClick;
	}

	public boolean getFolderTreeRightClickContextMenu() {
		return m_FolderTreeRightClickContextMenu;

	}

	public String getPsFrameRefresher() {
		// Returns null and queues the ps initialization script; the frame's client ID doubles as
		// the instance key, and the "bpsintg" button is found through the frame's parents.
		String psFrameClientId = getPsFrame().getClientId();
		String jsInstanceKey = psFrameClientId;
		String serverUrl = UrlUtils.getBaseApplicationUrl();
		UIComponent psintgButton = JsfUtils.findComponentViaParent(getPsFrame(), "bpsintg");
		String psintgButtonClientId = psintgButton.getClientId();

		JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + jsInstanceKey + "', 'ps.initialize', '" + serverUrl + "', '" +
								  psFrameClientId + "', '" + psintgButtonClientId + "');");
		return null;
	}

	public ConfigurationManager.DocumentPreviewMode getPreviewMode() {
		return m_PreviewMode;
	}

	///
	/// Action handlers
	///

	public void selectionListener(ActionEvent actionEvent) {

		// The "selection" attribute must name a SelectionType; any other text makes valueOf throw,
		// which ends in WccExceptionHandler.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			String selection =
				(String)component.getAttributes().get("selection");
			if (selection != null) {
				DocumentsBean.SelectionType selectionType =
					DocumentsBean.SelectionType.valueOf(selection);

				switch (selectionType) {
				case ALL:
					selectAll();
					break;
				case NONE:
					selectNone();
					break;
				default:
					break;
				}
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void selectNone() {
		// Uses setSelectedOnly, so none of the capability work of Item.setSelected runs; the
		// toolbar is then refreshed.
		for (Item itm : m_Items) {
			itm.setSelectedOnly(false);
		}
		setSelectAll(false);
		m_SelectedBrokenCloudFolders.clear();
		AdfFacesContext.getCurrentInstance().addPartialTarget(getToolBar());
	}

	public void selectView(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			String view = (String)component.getAttributes().get("view");
			if (view != null) {
				PersonalizationBean.ViewType newView =
					PersonalizationBean.ViewType.valueOf(view);
				if (newView != getSelectedView()) {
					setSelectedView(newView);

					// Thumbnail and tabular views close any open detail row.
					if ((newView == PersonalizationBean.ViewType.THUMBNAIL_VIEW) ||
						(newView == PersonalizationBean.ViewType.TABULAR_VIEW)) {
						resetExpandoState();
					}
					// Single-select modes drop a selection on view change: DIS mode with
					// multi-select disabled and one item selected, or a bounded task flow whose
					// override mode is not Off and that disables multi-select.
					if (((isDisMode() && isMultiSelectDisabled() && isSingleSelected())) ||
						(TaskFlowBean.isBoundedTaskFlow() && (!TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()))) &&
						(TaskFlowBean.isDisableMultiSelect())) {
						selectNone();
						resetSingleSelectState();
					}
					PersonalizationBean pb =
						PersonalizationBean.getCurrentInstance();
					pb.setDocumentsContextViewType(newView);
				}
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void changeSortField(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			DocumentQuery.SortField userSelectField =
				(DocumentQuery.SortField)component.getAttributes().get("sortBy");
			assert userSelectField != null;
			s_Logger.log(Level.FINEST,
						 "user select sort field = " + userSelectField,
						 new Object[0]);

			DocumentManager docManager = DocumentManager.getInstance();
			// Choosing the field already in use does nothing. DocumentManager may return another
			// field, or null; the direction then becomes that field's default, or null, before the
			// page is refreshed.
			if (userSelectField != getSelectedSortField()) {
				DocumentQuery.SortField sf =
					docManager.selectAvailableSortField(getDocumentQuery(),
														userSelectField);
				s_Logger.log(Level.FINEST,
							 "final change sort field = " + sf, new Object[0]);

				setSelectedSortField(sf);
				setSelectedSortDirection((sf != null) ?
										 sf.getDefaultSortDirection() : null);
				refreshPage(actionEvent);
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void changeSortDirection(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			String order =
				(String)component.getAttributes().get("sortOrder");
			s_Logger.log(Level.FINEST,
						 "user select sort order = " + order, new Object[0]);
			assert order != null;

			// The "sortOrder" attribute must be a SortDirection name; a new direction is written
			// both here and on the query before the refresh.
			SortDirection sortDir = SortDirection.valueOf(order);
			if (sortDir != getSelectedSortDirection()) {
				setSelectedSortDirection(sortDir);
				getDocumentQuery().setSortDirection(sortDir);
				refreshPage(actionEvent);
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void showHideDocInfo(ClientEvent clientEvent) {
		// Toggles a row's detail panel from client parameters, which arrive as Double. Example:
		// rowIndex 3 with dID 42 opens row 3 and loads revision 42; the same event again sets the
		// row to -1. A missing rowIndex or dID becomes -1; a folder row passes its GUID instead of
		// a dID. Broken shortcuts open the row but load no detail.
		Profiler.captureEventHandler();
		UIComponent component = clientEvent.getComponent();
		Double ri = (Double)clientEvent.getParameters().get("rowIndex");
		String itemType = (String)clientEvent.getParameters().get("itemType");
		Boolean brokenShortcut =
			(Boolean)clientEvent.getParameters().get("brokenShortcut");
		String eventType = clientEvent.getType();
		Double id = null;
		String folderGUID = null;
		if ("DOCUMENT".equals(itemType)) {
			id = (Double)clientEvent.getParameters().get("dID");
		}
		else {
			folderGUID =
					(String)clientEvent.getParameters().get("fFolderGUID");
		}

		Integer rowIndex = (ri == null) ? -1 : ri.intValue();
		BigInteger dID =
			(id == null) ? BigInteger.valueOf(-1) : BigInteger.valueOf(id.longValue());
		// The row index must be valid and the row must carry a positive dID or a folder GUID.
		if ((rowIndex >= 0) && (dID.signum() == 1 || folderGUID != null)) {
			if (getExpandedRow() == rowIndex) {
				setExpandedRow(-1);
			}
			else {
				setExpandedRow(rowIndex);
				if (!brokenShortcut) {
					UIComponent pgl = null;
					UIComponent exp = null;
					if ("DOCUMENT".equals(itemType)) {
						setDocInfoRevisionID(dID);
						pgl = component.findComponent("pglDRow");
						exp = component.findComponent("pslDExp");
					}
					else {
						setFldInfoGUID(folderGUID);
						pgl = component.findComponent("pglFRow");
						exp = component.findComponent("pslFExp");
					}
					// The row panel is refreshed and the client code is told which panel and
					// expando component changed, with the event type.
					if (pgl != null) {
						AdfFacesContext.getCurrentInstance().addPartialTarget(pgl);
						InstanceBean ib = InstanceBean.getCurrentInstance();
						JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
												  ib.getInstanceKey() +
												  "', 'revisionResults.expandoChangeCallback', '" +
												  pgl.getClientId() + "', '" + eventType + "', '" +
												  exp.getClientId() + "');");
					}
				}
			}
		}
	}

	public void collapseRow(ClientEvent clientEvent) {
		// Refreshes the collapsed component and reports it to the client expando callback without
		// changing the stored expanded row.
		Profiler.captureEventHandler();
		UIComponent component = clientEvent.getComponent();
		String eventType = clientEvent.getType();

		AdfFacesContext.getCurrentInstance().addPartialTarget(component);
		InstanceBean ib = InstanceBean.getCurrentInstance();
		JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
								  ib.getInstanceKey() +
								  "', 'revisionResults.expandoChangeCallback', '" +
								  component.getClientId() + "', '" +
								  eventType +
								  "');");
	}

	public void uncheckCheckbox(ClientEvent clientEvent) {
		Profiler.captureEventHandler();
		UIComponent component = clientEvent.getComponent();

		AdfFacesContext.getCurrentInstance().addPartialTarget(component);
	}

	public void popupFetchListener(PopupFetchEvent popupFetchEvent) {
		// Loads detail data for the popup's item: documents by the dID attribute, all others by
		// folder GUID.
		Profiler.captureEventHandler();
		String itemType =
			(String)JsfUtils.resolveExpression("#{source.attributes.itemType}");
		if ("DOCUMENT".equals(itemType)) {
			BigInteger dID =
				(BigInteger)JsfUtils.resolveExpression("#{source.attributes.dID}");
			setDocInfoRevisionID(dID);
		}
		else {
			String fFolderGUID =
				(String)JsfUtils.resolveExpression("#{source.attributes.fFolderGUID}");
			setFldInfoGUID(fFolderGUID);
		}
	}

	public void popupMenuFetchListener(PopupFetchEvent popupFetchEvent) {
		// Prepares a document context menu: the row's link becomes m_DocLink, any selection is
		// cleared, the extension check and capabilities are computed.
		Profiler.captureEventHandler();
		UIComponent component = popupFetchEvent.getComponent();
		Link link =
			(Link)JsfUtils.resolveExpression("#{item.abstractItem}");
		setDocLink(link);

		// A context menu on a single document applies to that document only,
		// so any current selection is cleared.
		if (isSingleSelected() || isMultipleSelected()) {
			selectNone();
			UIComponent pComponent =
				JsfUtils.findComponentViaParent(component, "pglMV");
			AdfFacesContext.getCurrentInstance().addPartialTarget(pComponent);
		}
		s_Logger.log(Level.FINEST, "link = " + link, new Object[0]);

		setCOAOCorrectExtension();

		Revision newRev = null;

		// Shortcuts get capabilities through CapabilitiesManager on the link; real documents are
		// rediscovered, returning a fresh revision whose capabilities are used and which also
		// feeds the stale check.
		if (link.isShortcut()) {
			List<AbstractItem> links = new ArrayList<AbstractItem>();
			links.add(link);
			m_DocumentCapabilities = getDocumentCapabilities(links);
		}
		else {
			DocumentManager dm = DocumentManager.getInstance();
			newRev =
 dm.rediscover(link.getRevision(), m_DocumentCapabilitiesToInquire);
			m_DocumentCapabilities = newRev.getCapabilities();
		}

		SearchBarBean searchBarBean =
 SearchBean.getCurrentInstance().getSearchBarBean();
		// The stale check runs only in browse style for a rediscovered revision not in workflow; a
		// stale one adds a warning with a refresh link and cancels the menu popup, whose id
		// depends on the view.
		if (searchBarBean.getStyle() == SearchBarBean.Style.BROWSE &&
			newRev != null && !newRev.isInWorkflow()) {
			if (link.getRevision().isStale(newRev)) {
				s_Logger.log(Level.FINEST, "The document is stale.",
							 new Object[0]);
				LocalizationPreferences preferences =
 WccContext.getWccSession().getLocalizationPreferences();
				String linkText = LocalizationUtils.formatMessage(preferences, DocumentsBundle.class, "REFRESH");
				MessageUtils.addWccWarningMessage(linkText,
												  "#{wccDocumentsBean.refreshPage}",
												  null,
												  DocumentsBundle.class,
												  "REVISION_STALE_ERROR",
												  link.getRevision().getDisplayName());
				String popupMenuId =
					(getSelectedView() == PersonalizationBean.ViewType.TABULAR_VIEW) ?
					"tablePopupMenu" : "popupMenu";
				RichPopup popup =
					(RichPopup)JsfUtils.findComponentViaParent(component, popupMenuId);
				popup.cancel();
			}
			else {
				s_Logger.log(Level.FINEST, "The document is NOT stale.",
							 new Object[0]);
			}
		}
	}

	public void popupFldMenuFetchListener(PopupFetchEvent popupFetchEvent) {
		// Makes the right-clicked folder the context folder, clears any selection, recomputes its
		// capabilities and checks its cloud app link.
		Profiler.captureEventHandler();
		Folder fld =
			(Folder)JsfUtils.resolveExpression("#{item.abstractItem}");
		setCtxFolder(fld);

		// A context menu on a single folder applies to that folder only,
		// so any current selection is cleared.
		if (isSingleSelected() || isMultipleSelected()) {
			selectNone();
			UIComponent component = popupFetchEvent.getComponent();
			UIComponent pComponent =
				JsfUtils.findComponentViaParent(component, "pglMV");
			AdfFacesContext.getCurrentInstance().addPartialTarget(pComponent);
		}

		List<AbstractItem> folders = new ArrayList<AbstractItem>();
		folders.add(fld);
		m_CtxFolderCapabilities = getFolderCapabilities(folders);
		setCtxBrokenCloudFolder(fld);
	}

	public void popupTreeFldMenuFetchListener(PopupFetchEvent popupFetchEvent) {
		// The tree menu acts on the selected tree folder, reloaded by GUID from its own instance
		// so capabilities come from current data. The raised flag is lowered again by disclosure,
		// focus, cancel, tree selection and tree model rebuild.
		Profiler.captureEventHandler();

		m_FolderTreeRightClickContextMenu = true;
		Folder fld = getSelectedFolder();
		s_Logger.log(Level.FINEST, "fld = " + fld, new Object[0]);
		Folder selectedFolder =
			FolderManager.getInstance().findByGuid(fld.getWccInstanceName(),
												   fld.getFFolderGUID());
		s_Logger.log(Level.FINEST,
					 "selectedFolder = " + selectedFolder,
					 new Object[0]);

		setCtxFolder(selectedFolder);

		List<AbstractItem> folders = new ArrayList<AbstractItem>();
		folders.add(getCtxFolder());
		m_CtxFolderCapabilities = getFolderCapabilities(folders);
		setCtxBrokenCloudFolder(fld);

		popupFetchEvent.getComponent();

		// After a tree click navigated away, this popup is hidden once and the flag cleared, so
		// later right-clicks open normally. Only a fetch sent with that click (the host's
		// right-click selects the node and opens its menu at once) is hidden.
		if (m_SuppressTreeFolderContextMenu && JsfUtils.resolveExpression(
				"#{param['" + getFolderTree().getClientId() + ":select']}") != null) {
			s_Logger.log(Level.FINEST,
						 "Need to suppress tree folder context menu... ",
						 new Object[0]);
			RichPopup popup = (RichPopup)popupFetchEvent.getSource();
			popup.hide();
			m_SuppressTreeFolderContextMenu = false;
		}
	}

	public void popupTreeFldMenuCanceledListener(PopupCanceledEvent popupCancelEvent) {
		Profiler.captureEventHandler();
		m_FolderTreeRightClickContextMenu = false;
	}

	public void popupTableMenuFetchListener(PopupFetchEvent popupFetchEvent) {
		// The source's itemType attribute must be an ItemType name; the row's item class then
		// picks the document or the folder handler.
		Profiler.captureEventHandler();

		popupFetchEvent.getComponent();
		String itemTypeString =
			(String)JsfUtils.resolveExpression("#{source.attributes.itemType}");
		ItemType itemType = ItemType.valueOf(itemTypeString);
		m_SelectedItemType = itemType;

		AbstractItem ai =
			(AbstractItem)JsfUtils.resolveExpression("#{item.abstractItem}");
		if (ai instanceof Link) {
			popupMenuFetchListener(popupFetchEvent);
		}
		else {
			popupFldMenuFetchListener(popupFetchEvent);
		}
	}

	/**
	 * Action listener that handles favorite and unfavorite operations.
	 */
	public void toggleFavorite(ActionEvent actionEvent) {
		// The item's current favorite state decides favorite or unfavorite; folder shortcuts act
		// on their target. A WccException mapping to a user error shows a localized message naming
		// the item; otherwise no message is added. The link is refreshed in every case.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			Item itm = (Item)component.getAttributes().get("currentItem");
			assert itm != null;

			AbstractItem ai = itm.getAbstractItem();
			if (ai instanceof Link) {
				Link link = (Link)ai;
				Revision revision = link.getRevision();
				boolean isFavorite = revision.isFavorite();
				try {
					if (isFavorite) {
						FavoriteManager.getInstance().unfavorite(revision);
					}
					else {
						FavoriteManager.getInstance().favorite(revision, null);
					}
				} catch (WccException wcc) {
					WccException userError = WccExceptionHandler
						.getUserError(wcc);
					if (userError != null) {
						String messageName =
							isFavorite ? "UNFAVORITE_ERROR" :
							"FAVORITE_ERROR";
						String message =
							LocalizationUtils.formatMessage(FavoritesBundle.class,
															messageName,
															new Object[] { link.getFFileName() });
						MessageUtils.addWccErrorMessage(message, userError);
					}
				}
			}
			else { // is a folder or library
				    Folder folder = (Folder)ai;
					if (folder.isShortcut())
						folder = folder.getTarget();
				    boolean isFavorite = folder.isFavorite();
					try {
						if (isFavorite) {
							FavoriteManager.getInstance().unfavorite(folder);
						}
						else {
							FavoriteManager.getInstance().favorite(folder, null);
						}
					} catch (WccException wcc) {
						WccException userError = WccExceptionHandler
							.getUserError(wcc);
						if (userError != null) {
							String messageName =
								isFavorite ? "UNFAVORITE_ERROR" :
								"FAVORITE_ERROR";
							String message =
								LocalizationUtils.formatMessage(FavoritesBundle.class,
																messageName,
																new Object[] { folder.getFFolderName() });
							MessageUtils.addWccErrorMessage(message, userError);
						}
					}
				}
				AdfFacesContext.getCurrentInstance()
					.addPartialTarget(component);
		}
	catch (Exception e) {
		WccExceptionHandler.handleException(e);
	}
}

	/**
	 * Action listener that handles check out operation.
	 */
	public void checkOutDocument(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			checkOutDocument(component);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	void checkOutDocument(UIComponent component) {
		// Acts on the first selected document or, with nothing selected, the context-menu link;
		// afterwards MainBean reruns the query and updates the page.
		Link selectedLink = getSelectedLink();
		if (selectedLink == null)
			selectedLink = getDocLink();
		DocumentOperationHelper
			.checkOut(selectedLink.getRevision(), true);
		MainBean mainBean = MainBean.getCurrentInstance();
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);
	}

	/**
	 * Callback after the check out and edit action; a return code of 0 reports success.
	 * @param clientEvent
	 */
	public void checkOutAndEditCallback(ClientEvent clientEvent) {
		Profiler.captureEventHandler();
		UIComponent component = clientEvent.getComponent();
		Revision revision =
			(Revision)component.getAttributes().get("currentRevision");
		Double rc = (Double)clientEvent.getParameters().get("retCode");
		// A missing return code becomes -1 and, like any nonzero code, adds no message; the query
		// is rerun either way.
		Integer retCode = (rc == null) ? -1 : rc.intValue();
		switch (retCode) {
		case 0:
			MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_CHECKOUT_SUCCESSFUL", revision.getDisplayName());
			break;
		default:
			break;
		}
		MainBean mainBean = MainBean.getCurrentInstance();
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);
	}

	/**
	 * Action listener that handles UndoCheckOut operation.
	 */
	public void undoCheckoutDocument(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			undoCheckoutDocument(component);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	void undoCheckoutDocument(UIComponent component) {
		// Same target choice as checkOutDocument: the selected document, else the context-menu
		// link.
		Link selectedLink = getSelectedLink();
		if (selectedLink == null)
			selectedLink = getDocLink();
		DocumentOperationHelper.undoCheckout(selectedLink.getRevision(), true);
		MainBean mainBean = MainBean.getCurrentInstance();
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);
	}

	public void refreshPage(ActionEvent actionEvent) {
		refreshPage(actionEvent.getComponent());
	}

	/**
	 * The stale-document warnings point their refresh link at #{wccDocumentsBean.refreshPage} with
	 * a null payload; this form ignores the payload.
	 */
	public void refreshPage(Serializable payload, UIComponent component) {
		refreshPage(component);
	}

	public void popupPathFetchListener(PopupFetchEvent popupFetchEvent) {
		// A Revision holding only the dID is handed to PathInfoBean; on failure the popup is
		// cancelled and the error handled. Global and guidance messages are restored afterwards in
		// both cases.
		Profiler.captureEventHandler();
		BigInteger dID =
			(BigInteger)JsfUtils.resolveExpression("#{source.attributes.dID}");
		Revision revision = new Revision();
		revision.setDID(dID);
		PathInfoBean pathInfoBean = PathInfoBean.getCurrentInstance();
		try {
			pathInfoBean.setAbstractItem(revision);
		}
		catch (Exception e) {
			RichPopup popup = (RichPopup)popupFetchEvent.getSource();
			popup.cancel();
			WccExceptionHandler.handleException(e);
		}
		GlobalMessageBean.getCurrentInstance().restoreMessage();
		GuidanceMessageBean.getCurrentInstance().restoreMessage();
	}

	/**
	 * Action listener that handles follow operation.
	 */
	public void followDocument(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			followDocument(component);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	void followDocument(UIComponent component) {
		// Uses the selected link's revision, else the context-menu link's, then refreshes the
		// page.
		Revision revision = (getSelectedLink() != null) ? getSelectedLink().getRevision() :
							getDocLink().getRevision();
		DocumentOperationHelper.followDocument(revision, true);
		refreshPage(component);
	}

	/**
	 * Action listener that handles unfollow operation.
	 */
	public void unfollowDocument(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			unfollowDocument(component);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	void unfollowDocument(UIComponent component) {
		Revision revision = (getSelectedLink() != null) ? getSelectedLink().getRevision() :
							getDocLink().getRevision();
		DocumentOperationHelper.unfollowDocument(revision);
		refreshPage(component);
	}

	public void checkUploadSimilarMenuItem(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			showUploadSimilarPopup(actionEvent.getComponent(), false);
		} catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void showUploadSimilarPopup(UIComponent component,
									   boolean psIntegration) {
		// Prepares CheckInUploadBean for an upload-similar check-in from the context-menu link's
		// revision (reloaded by dID unless called for ps integration) and opens the check-in popup
		// only if the parent folder allows CREATE_CHILD_DOCUMENT. Unfiled documents skip the
		// check.
		boolean launchPopup = false;
		Link selectedLink = getDocLink();

		if (selectedLink != null) {
			Revision rev =
				psIntegration ? selectedLink.getRevision() :
				DocumentManager.getInstance().findByDID(null,
														selectedLink.getRevision().getDID());

			JsfUtils.setExpressionValue("#{wccCheckInUploadBean.revision}",
										rev);
			JsfUtils.setExpressionValue("#{wccCheckInUploadBean.docProfile}",
										null);
			JsfUtils.setExpressionValue("#{wccCheckInUploadBean.uploadType}",
										"UploadSimilarDocument");
			String parentGUID = rev.getFParentGUID();

			// Check the parent folder's CREATE_CHILD_DOCUMENT capability;
			// an unfiled document (no parent folder) needs no check
			if (parentGUID != null) {
				// A Folder holding only the GUID is all the capability query receives.
				Folder parentFolder = new Folder();
				parentFolder.setFFolderGUID(parentGUID);
				// Retrieve parent folder name from path
				ParsedPath path = new ParsedPath(rev);
				List<ParsedPath.Breadcrumb> crumbs = path.getBreadcrumbs();
				int totalCrumbs = crumbs.size();
				// The parent name is the second-to-last breadcrumb of the document's path; e.g.
				// crumbs Lib, Reports, plan.docx give "Reports".
				ParsedPath.Breadcrumb cr = crumbs.get(totalCrumbs - 2);
				String parentFolderName = "";
				if (cr != null)
					parentFolderName = cr.getItemName();

				CapabilitiesManager cm =
					CapabilitiesManager.getInstance();
				List<AbstractItem> items = new ArrayList<AbstractItem>();
				items.add(parentFolder);

				HashSet<CapabilitiesManager.Capability> capToInquire =
					new HashSet<CapabilitiesManager.Capability>();
				Collections.addAll(capToInquire,
								   CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT);
				Map<String,
					Boolean> results =
						cm.getCapabilities(items, capToInquire);
				if (!results.get("CREATE_CHILD_DOCUMENT")) {
					MessageUtils.addWccErrorMessage(DocumentsBundle.class,
													"CANNOT_UPLOAD_SIMILAR",
													parentFolderName);
				}
				else {
					launchPopup = true;
				}
			}
			else {
				s_Logger.log(Level.FINEST, "Document " + selectedLink
							 .getFFileName() + " is unfiled.", new Object[0]);
				launchPopup = true;
			}

			if (launchPopup) {
				if (psIntegration)
					CheckInUploadBean.getCurrentInstance().initialize(null);
				UIComponent popup =
					JsfUtils.findComponentViaParent(component, "checkInUploadPopup");
				RichPopup.PopupHints hints = new RichPopup.PopupHints();
				((RichPopup)popup).show(hints);
			}
		}
	}

	public void selectNode(SelectionEvent event) {
		// Uses the first row key of the added selection; a tree click asks for neither breadcrumb
		// focus handling nor ancestor disclosure.
		Profiler.captureEventHandler();
		UIComponent tree = event.getComponent();
		RowKeySet selectedRKS = event.getAddedSet();
		s_Logger.log(Level.FINEST, "Added: " + selectedRKS,
					 new Object[0]);
		s_Logger.log(Level.FINEST,
					 "selectedRKS.getSize() = " + selectedRKS.getSize(),
					 new Object[0]);
		Iterator iter = selectedRKS.iterator();

		List<String> rowKey = (List<String>)iter.next();
		updateTreeSelection(tree, rowKey, false, false);
	}

	/**
	 * Called when folder tree node is expanded or collapsed.
	 * @param event
	 */
	public void discloseNode(RowDisclosureEvent event) {
		Profiler.captureEventHandler();
		m_FolderTreeRightClickContextMenu = false;
	}

	/**
	 * Called when the focus changes on the folder tree.
	 * @param event
	 */
	public void focusNode(FocusEvent event) {
		Profiler.captureEventHandler();
		m_FolderTreeRightClickContextMenu = false;
	}

	public void folderBreadcrumbActionListener(ActionEvent actionEvent) {
		// Tree-path crumbs carry a row key and select that node, disclosing its ancestors.
		// Ancestor crumbs have none: while unresolved, a click looks the folder up by path and, if
		// found, makes it the new root browsing its children. A failed lookup marks the crumb
		// resolved, so later clicks only show the cannot-access error, worded for a library or a
		// folder.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			FolderItem fi =
				(FolderItem)component.getAttributes().get("currentFolderItem");
			List<String> rowKey = fi.getRowKey();
			if (rowKey != null){
				updateTreeSelection(component, rowKey, true, true);
			} else {
				boolean showError = true;
				if (!fi.isItemResolved()){
					Folder folder = null;
					try {
						folder =
								FolderManager.getInstance().findByPath(null, fi.getBreadcrumb().getItemPath());
						showError = false;
						m_DocumentLibrary = folder;
						setDocumentLibraryGUID(folder.getFFolderGUID());
						MainBean mainBean = MainBean.getCurrentInstance();
						SearchBarBean searchBarBean =
							SearchBean.getCurrentInstance().getSearchBarBean();
						searchBarBean.setFolder(folder);
						searchBarBean.getDocumentQuery().setMode(DocumentQuery.Mode.BROWSE_CHILDREN);
						mainBean.setRerunQuery();
						mainBean.updateMainPage(actionEvent.getComponent());
					} catch (WccException wcce) {
						// folder is no longer available so we can't enable this link
						fi.setItemResolved(true);
					}
				} 
				if (showError) {
					if (fi.getBreadcrumb().getItemType() == ParsedPath.ItemType.LIBRARY) {
						MessageUtils.addWccErrorMessage(DocumentsBundle.class,
													"CANNOT_ACCESS_LIBRARY",
													fi.getName());
					} 
					else {
						MessageUtils.addWccErrorMessage(DocumentsBundle.class,
													"CANNOT_ACCESS_FOLDER",
													fi.getName());
					}
				}
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void navigateRhsFolderActionListener(ActionEvent actionEvent) {
		// A folder in the right-hand list is a child of the selected tree folder, so its row key
		// is the current key plus its GUID; e.g. [lib, a] plus b gives [lib, a, b]. Ancestors are
		// disclosed so the node is visible.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			Folder fld = (Folder)component.getAttributes().get("currentFolder");
			String fldGUID = fld.getFFolderGUID();
			s_Logger.log(Level.FINEST, "fldGUID = " + fldGUID,
						 new Object[0]);

			List<String> currentRowKey = getSelectedRowKey();
			s_Logger.log(Level.FINEST, "currentRowKey = " + currentRowKey,
						 new Object[0]);
			List<String> rhsFldRowKey = new ArrayList<String>(currentRowKey.size() + 1);
			for (String key : currentRowKey) {
				rhsFldRowKey.add(key);
			}
			rhsFldRowKey.add(fldGUID);
			s_Logger.log(Level.FINEST, "rhsFldRowKey = " + rhsFldRowKey,
						 new Object[0]);

			if (rhsFldRowKey != null) {
				updateTreeSelection(component, rhsFldRowKey, false, true);
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void searchSubFolders(ActionEvent actionEvent) {
		// Switches between SEARCH_DESCENDANTS and BROWSE_CHILDREN only when the request differs
		// from the current mode. Entering descendant search adds a guidance message naming the
		// folder; either way sorting is recomputed for the new mode, folder search ends and the
		// query reruns.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			Boolean includeSubfolders =
				(Boolean)component.getAttributes().get("includeSubfolders");
			SearchBarBean searchBarBean =
				SearchBean.getCurrentInstance().getSearchBarBean();
			boolean subfolders = (searchBarBean.getDocumentQuery().getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS);
			if (includeSubfolders != subfolders) {
				searchBarBean.getDocumentQuery().setMode(includeSubfolders ?
														 DocumentQuery.Mode.SEARCH_DESCENDANTS :
														 DocumentQuery.Mode.BROWSE_CHILDREN);
				if (includeSubfolders) {
					String folderName = getSelectedFolder().getFFolderName();
					MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_ENTER_SEARCH_MODE",
													   folderName, folderName);
				}
				setupSortingCriteria();
				setFolderSearchText(null);
				setFolderSearchResults(new ArrayList<Folder>());
				setInFolderSearchMode(false);
			    findAndRefreshComponent(component, "sf1:pbl1");
				MainBean mainBean = MainBean.getCurrentInstance();
				mainBean.setRerunQuery();
				mainBean.updateMainPage(component);
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	/**
	 * Action listener that handles favorite and unfavorite operations of a folder.
	 */
	public void toggleFavoriteFolder(ActionEvent actionEvent) {
		try {
			// Works on the context folder, or its target for a shortcut, and then refreshes the
			// folder tree if one is bound.
			Profiler.captureEventHandler();
			actionEvent.getComponent();

			Folder folder = getCtxFolder();
			if (folder.isShortcut())
				folder = folder.getTarget();
			boolean isFavorite = folder.isFavorite();
			try {
				if (isFavorite) {
					FavoriteManager.getInstance().unfavorite(folder);
				}
				else {
					FavoriteManager.getInstance().favorite(folder, null);
				}
			} catch (WccException wcc) {
				WccException userError = WccExceptionHandler
					.getUserError(wcc);
				if (userError != null) {
					String messageName =
						isFavorite ? "UNFAVORITE_ERROR" :
						"FAVORITE_ERROR";
					String message =
						LocalizationUtils.formatMessage(FavoritesBundle.class,
														messageName,
														new Object[] { folder.getFFolderName() });
					MessageUtils.addWccErrorMessage(message, userError);
				}
			}
		UIComponent treeComp = getFolderTree();
		if (treeComp != null) {
			AdfFacesContext.getCurrentInstance().addPartialTarget(treeComp);
		}
		} catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	/**
	 * Action listener that closes the popup containing the event source.
	 */
   public void closePopup(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			JsfUtils.closePopup(actionEvent);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}
	public void navigateToDestination(Serializable payload, UIComponent component)
	{
		// Makes the payload folder the root and browses its children on the document list page; a
		// folder without a path is first reloaded by GUID from its own instance.
		SearchBean searchBean = SearchBean.getCurrentInstance();
		MainBean mainBean = MainBean.getCurrentInstance();

		Folder folder = (Folder)payload;

		if (folder.getPath() == null) {
			String wccInstanceName = folder.getWccInstanceName();
			String fFolderGUID = folder.getFFolderGUID();
			folder =
					FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);
		}

		SearchBarBean searchBarBean = searchBean.getSearchBarBean();
		searchBarBean.setQueryType(SearchBarBean.QueryType.DOCUMENT_QUERY);
		searchBarBean.setFolder(folder);
		searchBarBean.getDocumentQuery()
			.setMode(DocumentQuery.Mode.BROWSE_CHILDREN);

		DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
		documentsBean.setDocumentLibrary(folder);
		mainBean.setPageType(MainBean.PageType.DOCUMENT_LIST_PAGE);
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);
	}

	/**
	 * Action listener that handles follow operation.
	 */
	public void followFolder(ActionEvent actionEvent) {
		try {
			// Capabilities are recomputed right after following so the context menu reflects the
			// new state before the refresh.
			Profiler.captureEventHandler();
			FolderOperationHelper.followFolder(getCtxFolder());
			List<AbstractItem> folders = new ArrayList<AbstractItem>();
			folders.add(getCtxFolder());
			m_CtxFolderCapabilities = getFolderCapabilities(folders);
			refreshPage(actionEvent);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	/**
	 * Action listener that handles unfollow operation.
	 */
	public void unfollowFolder(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			FolderOperationHelper.unfollowFolder(getCtxFolder());
			List<AbstractItem> folders = new ArrayList<AbstractItem>();
			folders.add(getCtxFolder());
			m_CtxFolderCapabilities = getFolderCapabilities(folders);
			refreshPage(actionEvent);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void navigateToTargetFolderActionListener(ActionEvent actionEvent) {
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			Folder shortcutFolder = getSelectedFolder();
			navigateToTargetFolder(component, shortcutFolder);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}	
	}

	/**
	 * Handler for double click event on folder tree node
	 * @param clientEvent
	 */
	public void handleDoubleClickFolderTreeNode(ClientEvent clientEvent) {
		 // A query folder, or a shortcut to one, navigates to its target when that lies in a
		 // system library and runs its saved search otherwise; any other shortcut navigates to its
		 // target; plain folders do nothing.
		 Profiler.captureEventHandler();
		 UIComponent component = clientEvent.getComponent();
		 Folder folder = getSelectedFolder();
		 String actionType = "none";
		 if (folder.isQueryFolder()) {
			 Folder targetFolder = folder;
			 if (folder.isShortcut()) {
				 targetFolder = folder.getTarget();
			 }
			 if (targetFolder.isInSystemLibrary()) {
				actionType = "navigate";
			 } else {
				actionType = "search";   
			 }
		} else if (folder.isShortcut()) {
			actionType = "navigate";
		} else {
			actionType = "none";
		}
		if (actionType.equals("navigate")) {
			navigateToTargetFolder(component, folder);
		} else if (actionType.equals("search")) {
			executeSavedSearch(component, folder);
		}
	} 
	
	public void executeSavedSearchActionListener(ActionEvent actionEvent) {
		try {
			// Runs the selected tree folder's saved search, recording its parent as the source
			// folder.
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			Folder searchFolder = getSelectedFolder();
			executeSavedSearch(component, searchFolder);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	} 
	
	public void enterFolderSearchMode(ClientEvent clientEvent) {
		// A null text means folder search was never entered; the first entry switches to empty
		// text and results, while later entries keep the typed text.
		Profiler.captureEventHandler();
		if (getFolderSearchText() == null) {
			setFolderSearchText("");
			setFolderSearchResults(new ArrayList<Folder>());
		}
	}
	
	public void exitFolderSearchMode(ClientEvent clientEvent) {
		Profiler.captureEventHandler();
		UIComponent component = clientEvent.getComponent();
		// Setting the text back to null lets the next entry start fresh.
		setFolderSearchText(null);
		setFolderSearchResults(new ArrayList<Folder>());
		setInFolderSearchMode(false);
		findAndRefreshComponent(component, "pgl28");
	}

	/**
	 * Leaves folder search mode, refreshes the folder area and disables the
	 * cancel button.
	 *
	 * @param actionEvent
	 */
	public void exitFolderSearchModeActionListener(ActionEvent actionEvent)
	{
		try {
			Profiler.captureEventHandler();
			RichCommandImageLink cancelBtn = (RichCommandImageLink)actionEvent.getComponent();
			setFolderSearchText(null);
			setFolderSearchResults(new ArrayList<Folder>());
			setInFolderSearchMode(false);
			findAndRefreshComponent(cancelBtn, "pgl28");
			changeFolderSearchCancelBtnState(cancelBtn, false);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Enable Cancel button.
	 * @param clientEvent
	 */
	public void enableFolderSearchCancelBtn(ClientEvent clientEvent) {
		RichCommandImageLink cancelBtn = (RichCommandImageLink)clientEvent.getComponent();
		changeFolderSearchCancelBtnState(cancelBtn, true);
	}
	
	/**
	 * Disable Cancel button.
	 * @param clientEvent
	 */
	public void disableFolderSearchCancelBtn(ClientEvent clientEvent) {
		RichCommandImageLink cancelBtn = (RichCommandImageLink)clientEvent.getComponent();
		changeFolderSearchCancelBtnState(cancelBtn, false);
	}

	private void changeFolderSearchCancelBtnState(RichCommandImageLink cancelBtn, boolean enable) {
		// Errors while toggling the button are passed to WccExceptionHandler instead of reaching
		// the caller.
		try {
			cancelBtn.setDisabled(!enable);
			AdfFacesContext.getCurrentInstance().addPartialTarget(cancelBtn);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}
	
	public void folderSearchActionListener(ActionEvent actionEvent) {
		// Searches folder names under the current root, shortcuts included, for at most 50 results
		// and enters folder search mode. Null or empty text just leaves search mode. Both branches
		// refresh pgl25 and pgl6.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			if (getFolderSearchText() != null && getFolderSearchText().length() > 0) {
				InstantSearchResultQuery isrq = new InstantSearchResultQuery();
				isrq.setFolderConstraintGUID(getDocumentLibraryGUID());
				isrq.setMaxItemCount(50);
				isrq.setFolderSearch(true);
				isrq.setIncludeFolderShortcuts(true);
				isrq.setSearchText(getFolderSearchText());
				isrq.executeQuery();
				ArrayList<Folder> folders = isrq.getFolders();	
				setFolderSearchResults(folders);
				setInFolderSearchMode(true);
			    findAndRefreshComponent(component, "pgl25");
				findAndRefreshComponent(component, "pgl6");
			}
			else {
				setInFolderSearchMode(false);
				findAndRefreshComponent(component, "pgl25");
				findAndRefreshComponent(component, "pgl6"); 
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}	

	public void navigateToFolderActionListener(ActionEvent actionEvent) {
		// The "currentFolder" attribute is preferred, with "folderGuid" as lookup fallback; a
		// folder without a path is reloaded by GUID. Non-system query folders, directly or through
		// a shortcut, run their saved search with the selected tree folder recorded as source;
		// other working shortcuts open their target. Each path closes the folder path popup.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();	
			Folder folder =
				(Folder)component.getAttributes().get("currentFolder");
		    // Fall back to the folder GUID attribute
		    if (folder == null) {
				String folderGUID = (String)component.getAttributes().get("folderGuid");
				folder =
						FolderManager.getInstance().findByGuid(null, folderGUID);
		    }
			if (folder.getPath() == null) {
				String wccInstanceName = folder.getWccInstanceName();
				String fFolderGUID = folder.getFFolderGUID();
				folder =
						FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);
			}
			if (folder.isShortcut()) {
				if (!folder.isBrokenShortcut()) {
					if (folder.getTarget().isQueryFolder() &&  !folder.getTarget().isInSystemLibrary()) {
							executeSavedSearch(component, folder,
											   getSelectedFolder().getFFolderGUID());
							s_Logger.log(Level.FINEST,
										 "Need to hide the poupFldPath pop-up... ",
										 new Object[0]);
							JsfUtils.findAndClosePopup(component,
									 "DOCSV:popupFldPath");
						return;
					} 
					// a shortcut to a retention folder falls through to a plain folder navigation
					if (!folder.getTarget().isRetentionFolder()) {
			 			navigateToTargetFolder(component, folder);
						s_Logger.log(Level.FINEST,
									"Need to hide the poupFldPath pop-up... ",
									new Object[0]);
						JsfUtils.findAndClosePopup(component,
									"DOCSV:popupFldPath");
						return;
					} 
				}
			} 
			else if (folder.isQueryFolder() &&  !folder.isInSystemLibrary()) {
					executeSavedSearch(component, folder,
									   getSelectedFolder().getFFolderGUID());
					s_Logger.log(Level.FINEST,
								"Need to hide the poupFldPath pop-up... ",
								 new Object[0]);
					JsfUtils.findAndClosePopup(component,
									"DOCSV:popupFldPath");
					return;
			}	
            // Reached by plain folders, system-library query folders, broken shortcuts and
            // shortcuts to retention folders, which all become the new root.
            navigateToFolder(component, folder);
            s_Logger.log(Level.FINEST,
						"Need to hide the poupFldPath pop-up... ",
						new Object[0]);
            JsfUtils.findAndClosePopup(component,
						"DOCSV:popupFldPath");
			}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void navigateToPreviousFolderActionListener(ActionEvent actionEvent) {
		// Looks the folder up by the "folderGUID" attribute, reloads it if it has no path, makes
		// it the root and closes the path popup.
		try {
			Profiler.captureEventHandler();
			UIComponent component = actionEvent.getComponent();
			Folder folder = null;
			String guid = (String)component.getAttributes().get("folderGUID");
			if (guid != null) {
				folder =
						FolderManager.getInstance().findByGuid(null, guid);
			}
			if (folder.getPath() == null) {
				String wccInstanceName = folder.getWccInstanceName();
				String fFolderGUID = folder.getFFolderGUID();
				folder =
						FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);
			}
			navigateToFolder(component, folder);
            s_Logger.log(Level.FINEST,
						"Need to hide the poupFldPath pop-up... ",
						new Object[0]);
            JsfUtils.findAndClosePopup(component,
					"DOCSV:popupFldPath");	
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	public void setupSortingCriteria() {
		// DocumentManager supplies the fields available for the current query and its default
		// choice (null means no user preference); the direction is read from the query. Callers
		// run this after anything that changes the query's folder or mode.
		DocumentManager docManager = DocumentManager.getInstance();
		m_AvailableSortFields =
				docManager.getAvailableSortFields(getDocumentQuery());
		m_SelectedSortField = docManager.selectAvailableSortField(getDocumentQuery(), null);
		m_SelectedSortDirection = getDocumentQuery().getSortDirection();
	}

    public void popupFldPathFetchListener(PopupFetchEvent popupFetchEvent) {
       // The popup closes without content when the source has no fFolderGuid property or its value
       // is null; otherwise PathInfoBean resolves the path from a Folder holding only that GUID.
       Profiler.captureEventHandler();

       String guid = null;
       try {
              guid = (String) JsfUtils.resolveExpression("#{source.attributes.fFolderGuid}");
            }
       catch(PropertyNotFoundException pnfe) {
              RichPopup popup = (RichPopup)popupFetchEvent.getSource();
              popup.hide();
              return;
            }
        if (guid != null) {
               Folder folder = new Folder();
               folder.setFFolderGUID(guid);            
               PathInfoBean pathInfoBean = PathInfoBean.getCurrentInstance();
               try {
                    pathInfoBean.setAbstractItem(folder);
                }
               catch (Exception e) {
                    RichPopup popup = (RichPopup)popupFetchEvent.getSource();
                    popup.hide();
                    WccExceptionHandler.handleException(e);
                }
            } 
        else {
               RichPopup popup = (RichPopup)popupFetchEvent.getSource();
               popup.hide();
            }
        GlobalMessageBean.getCurrentInstance().restoreMessage();
        GuidanceMessageBean.getCurrentInstance().restoreMessage();
    } 
	
    public void popupFldPathCanceledListener(PopupCanceledEvent popupCanceledEvent) {
       // Clears PathInfoBean's item when the path popup closes; errors from that are ignored.
       Profiler.captureEventHandler();
       PathInfoBean pathInfoBean = PathInfoBean.getCurrentInstance();
       try {
           pathInfoBean.setAbstractItem(null);
          }
       catch (Exception e) {

         }
       GlobalMessageBean.getCurrentInstance().restoreMessage();
       GuidanceMessageBean.getCurrentInstance().restoreMessage();
    }


	public void returnToBrowsingActionHandler(ActionEvent actionEvent) {
		// Navigation itself is delegated to SearchBarBean.navigateToFolder, after which a guidance
		// message names the folder.
		UIComponent component = actionEvent.getComponent();
		Folder folder =
			(Folder)component.getAttributes().get("folder");
		SearchBean searchBean = SearchBean.getCurrentInstance();
		// Do the actual navigation.
		searchBean.getSearchBarBean().navigateToFolder(actionEvent);
		MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_ENTER_BROWSE_MODE",
										   folder.getFFolderName());
	}
	
	public void resetSavedSearchSourceFolderContext() {
		m_SourceFolderGUID = null;
	}	
	
	public void shareCloudFolder(ActionEvent actionEvent) {
		// Shares the context folder, then recomputes its capabilities so the share entries change
		// before the refresh.
		try {
			Profiler.captureEventHandler();
			FolderOperationHelper.shareCloudFolder(getCtxFolder());
			List<AbstractItem> folders = new ArrayList<AbstractItem>();
			folders.add(getCtxFolder());
			m_CtxFolderCapabilities = getFolderCapabilities(folders);
			refreshPage(actionEvent);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}
	
	public void unshareCloudFolder(ActionEvent actionEvent) {
		// Mirror of shareCloudFolder for removing the share.
		try {
			Profiler.captureEventHandler();
			FolderOperationHelper.unshareCloudFolder(getCtxFolder());
			List<AbstractItem> folders = new ArrayList<AbstractItem>();
			folders.add(getCtxFolder());
			m_CtxFolderCapabilities = getFolderCapabilities(folders);
			refreshPage(actionEvent);
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}

	private void createTreeModel() {
		// Lowers the tree context-menu flag and builds a new model rooted at m_DocumentLibrary;
		// throws IllegalStateException when no root is set.
		m_FolderTreeRightClickContextMenu = false;
		if (m_DocumentLibrary == null) {
			throw new IllegalStateException("Document library is null");
		}
		s_Logger.log(Level.FINE,
					 "Creating tree model for document library ",
					 new Object[] { m_DocumentLibrary.getFFolderName() });

		FolderTreeModel treeModel = new FolderTreeModel(m_DocumentLibrary);
		setTreeModel(treeModel);
	}

	/**
	 * Updates the tree selection state for a folder and re-runs the query.
	 * @param component Any JSF component. Used as a starting point to locate other components.
	 * @param rowKey Tree row key of the selected folder.
	 * @param breadcrumbAction true if this method is called from breadcrumb navigation.
	 * @param checkTreeExpansion true if the ancestors of the selected folder are to be disclosed.
	 */
	private void updateTreeSelection(UIComponent component, List<String> rowKey, 
									 boolean breadcrumbAction, boolean checkTreeExpansion) {
		
		m_FolderTreeRightClickContextMenu = false;
		
		setSelectedRowKey(rowKey);
		s_Logger.log(Level.FINEST,
					 "selected row key = " + getSelectedRowKey(), new Object[0]);

		// The last GUID of the key is the selected folder; e.g. [lib, a, b] selects b.
		String selectedGUID = rowKey.get(rowKey.size() - 1);
		s_Logger.log(Level.FINEST,
					 "selected folder GUID = " + selectedGUID, new Object[0]);

		setSelectedFolderGUID(selectedGUID);

		Folder selectedFolder =
			FolderManager.getInstance().findByGuid(null, selectedGUID);
		setSelectedFolder(selectedFolder);
		ParsedPath folderPath = new ParsedPath(selectedFolder);
		for (ParsedPath.Breadcrumb br : folderPath.getBreadcrumbs()) {
			s_Logger.log(Level.FINEST, "br = " + br, new Object[0]);
			s_Logger.log(Level.FINEST, "br.getItemName() = " +
						 br.getItemName(), new Object[0]);
			s_Logger.log(Level.FINEST, "br.getDelimiter() = " +
						 br.getDelimiter(), new Object[0]);
		}

		m_SuppressTreeFolderContextMenu = false;

		// Shortcuts and saved searches do not stay selected: a working shortcut opens its target,
		// or runs its saved search when the target is a non-system query folder, and such a query
		// folder runs its own search. Each raises m_SuppressTreeFolderContextMenu. Broken
		// shortcuts fall through and are shown like folders.
		if (selectedFolder.isShortcut()) {
			if (!selectedFolder.isBrokenShortcut()) {
				if (selectedFolder.getTarget().isQueryFolder() && !selectedFolder
					.getTarget().isInSystemLibrary()) {
					m_SuppressTreeFolderContextMenu = true;
					executeSavedSearch(component, selectedFolder);
					return;
				}
				else {
					m_SuppressTreeFolderContextMenu = true;
					navigateToTargetFolder(component, selectedFolder);
					return;
				}
			}
		}
		else if (!selectedFolder.isShortcut() &&
				 selectedFolder.isQueryFolder() && !selectedFolder
				 .isInSystemLibrary()) {
			m_SuppressTreeFolderContextMenu = true;
			executeSavedSearch(component, selectedFolder);
			return;
		}
		else if (selectedFolder.isCloudFolder()) {
			setupAppLinkForCloudFolder(selectedFolder);
		}
		
		// When the root's path type is neither enterprise nor system library, selecting another
		// node that is a real library, or whose path lies in an enterprise library, makes that
		// node the new root instead of selecting it in place.
		if ((getLibraryParsedPath().getPathType() != ParsedPath.PathType.ENTERPRISE_LIBRARY) &&
				(getLibraryParsedPath().getPathType() != ParsedPath.PathType.SYSTEM_LIBRARY) &&
				(!getDocumentLibraryGUID().equals(selectedGUID)) &&
				((!selectedFolder.isShortcut() && selectedFolder.isLibrary()) ||
				 (folderPath.getPathType() == ParsedPath.PathType.ENTERPRISE_LIBRARY))) {
				navigateToFolder(component, selectedFolder);
				return;
		} 
		UIComponent treeComp = getFolderTree();
		
		if (treeComp != null) {

			RichTree tree = (RichTree)treeComp;

			if (breadcrumbAction) {
				tree.getFocusRowKey();
				List<String> focusRowKey1 = (List<String>)tree.getFocusRowKey();
				s_Logger.log(Level.FINEST,
							 "selectedRowKey = " + getSelectedRowKey(),
							 new Object[0]);
				s_Logger.log(Level.FINEST,
							 "focusRowKey = " + focusRowKey1, new Object[0]);

				// Breadcrumb clicks adjust focus: a root-level key clears it so the subtree can
				// expand; a deeper key contained in the focus key becomes the focus.
				if (focusRowKey1 != null) {
					if (getSelectedRowKey().size() == 1) {
						// set focusRowKey to null so the sub-tree under the
						// new folder selection can be expanded
						tree.setFocusRowKey(null);
					}
					else {
						// selectedRowKey can be a sub-set of focusRowKey
						if (focusRowKey1.containsAll(getSelectedRowKey())) {
							tree.setFocusRowKey(getSelectedRowKey());
						}
					}
				}
			}
			RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
			s_Logger.log(Level.FINEST,
						 "orig disclosedRKS = " + disclosedRKS,
						 new Object[0]);


      // Discloses every ancestor of the key: [lib, a, b] adds [lib, a] and [lib] if not already
      // disclosed; the selected node itself stays as it was.
      if (checkTreeExpansion) {
			List<String> trk = new ArrayList<String>(rowKey);
			s_Logger.log(Level.FINEST, "trk (rowKey) = " + trk,
						 new Object[0]);

			while (trk.size() > 1) {
				trk.remove(trk.size() - 1);
				s_Logger.log(Level.FINEST, "trk = " + trk, new Object[0]);
				boolean trk_expandedAlready = false;
				for (Object d : disclosedRKS) {
					List<String> dx = (List<String>)d;
					s_Logger.log(Level.FINEST, "dx = " + dx, new Object[0]);
					if (dx.equals(trk)) {
						trk_expandedAlready = true;
						break;
					}
				}
				if (!trk_expandedAlready) {
					s_Logger.log(Level.FINEST,
								 "Adding trk to be expanded...", new Object[0]);
					disclosedRKS.add(new ArrayList<String>(trk));
					s_Logger.log(Level.FINEST,
								 "updated disclosedRKS = " + disclosedRKS,
								 new Object[0]);
				}
			}
		}
			s_Logger.log(Level.FINEST,
						 "disclosedRKS to set to tree = " + disclosedRKS,
						 new Object[0]);
			tree.setDisclosedRowKeys(disclosedRKS);
		}

		FolderTreeModel treeModel = getTreeModel();
		List<String> rk = new ArrayList<String>(rowKey);
		ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();
		int brSize = folderPath.getBreadcrumbs().size();

		// Builds the tree breadcrumbs from the selected node upward, pairing each prefix of the
		// row key with a crumb counted from the end of the folder's path. Example: key [lib, a, b]
		// with crumbs X, Lib, A, B gives B with [lib, a, b], A with [lib, a], Lib with [lib];
		// inserting at index 0 keeps root-first order and X is not used.
		while (rk.size() > 0) {
			String folderName = null;
			FolderItem item = null;
			FolderTreeModel.Node node = null;
			try {
				node = (FolderTreeModel.Node)treeModel.getRowData(rk);
			}
			catch (Exception nraExc) {
				// m_TreeModel is transient, so the tree model may need to be rebuilt
				createTreeModel();
				treeModel = getTreeModel();
				node = (FolderTreeModel.Node)treeModel.getRowData(rk);
			}
			folderName = node.getName();
			item =
					new FolderItem(folderName, new ArrayList<String>(rk),
								   folderPath.getBreadcrumbs().get(brSize -
																   1));
			brSize--;
			folderItems.add(0, item);
			rk.remove(rk.size() - 1);
		}
		setTreeFolderPathItems(folderItems);
		if (getSelectedFolder().isShortcut() &&
			!getSelectedFolder().isBrokenShortcut()) {
			Folder targetFolder = getSelectedFolder().getTarget();
			m_FolderShortcutTargetParsedPath =
					new ParsedPath(targetFolder);
		}
		SearchBean searchBean = SearchBean.getCurrentInstance();
		MainBean mainBean = MainBean.getCurrentInstance();
		searchBean.getSearchBarBean().setFolder(getSelectedFolder());
		// Breadcrumb navigation always returns to browsing children; other callers keep the
		// current query mode.
		if (breadcrumbAction) {
			getDocumentQuery().setMode(DocumentQuery.Mode.BROWSE_CHILDREN);
		}
		setupSortingCriteria();
		// Sorting and folder capabilities are recomputed for the new selection before the query
		// reruns.
		m_FolderCapabilities = setFolderCapabilities();
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);
	}

	private void setupAppLinkForCloudFolder(Folder folder) {
		// Creates the app link and records the returned folder and its link URL. The finally block
		// also runs on failure, so a failed call stores null for both and the error goes to
		// WccExceptionHandler.
		Folder appLinkFolder = null;
		String dLinkUrl = null;
		try {
			appLinkFolder = FolderManager.getInstance().createAppLink(folder);
			dLinkUrl = appLinkFolder.getDLinkUrl();
			s_Logger.log(Level.FINEST, "app link URL = ", new Object[] { dLinkUrl });
		} catch (Exception exp) {
			WccExceptionHandler.handleException(exp);
			return;
		} finally {
			setCloudFolder(appLinkFolder);
			setCloudFolderAppLinkUrl(dLinkUrl);
		}
	}

	private void navigateToTargetFolder(UIComponent component, Folder shortcutFolder) {
		// Opens a shortcut's target, reloaded by GUID, as the new root; non-shortcuts are ignored.
		// Under restricted navigation, library targets and targets whose path does not start with
		// the start folder path are refused; e.g. start "/Lib/Team" allows "/Lib/Team/Specs" but
		// not "/Lib/Other". On success a message offers a return link whose payload is the
		// shortcut's parent folder.
		assert shortcutFolder != null;
		s_Logger.log(Level.FINEST, "ENTER", new Object[0]);

		if (shortcutFolder.isShortcut()) {
			Folder temp = shortcutFolder.getTarget();
			Folder targetFolder = FolderManager.getInstance().findByGuid(null, temp.getFFolderGUID());

			s_Logger.log(Level.FINEST,
						 "shortcutFolder path = " +
						 shortcutFolder.getPath(), new Object[0]);
			s_Logger.log(Level.FINEST,
						 "targetFolder path = " + targetFolder.getPath(),
						 new Object[0]);

			if (TaskFlowBean.isRestrictNavigationOn()) {

				if (targetFolder.isLibrary()) {
					MessageUtils.addWccErrorMessage(DocumentsBundle.class,
													"RESTRICT_FOLDER_NAV_ACCESS_ERROR");
					return;
				}

				String startFolderPath = TaskFlowBean.getStartFolder().getPath();
				s_Logger.log(Level.FINEST,
							 "startFolder path = " + startFolderPath,
							 new Object[0]);
				if (!TaskFlowBean.isInStartFolder(targetFolder.getPath())) {
					MessageUtils.addWccErrorMessage(DocumentsBundle.class,
													"RESTRICT_FOLDER_NAV_ACCESS_ERROR");
					return;
				}
			}

			setDocumentLibrary(targetFolder);

			Folder parentFolder =
				FolderManager.getInstance().findByGuid(null, shortcutFolder.getFParentGUID());

			LocalizationPreferences preferences =
 WccContext.getWccSession().getLocalizationPreferences();
			String linkText = LocalizationUtils.formatMessage(preferences, DocumentsBundle.class, "RETURN_TO_PREVIOUS");
			MessageUtils.addWccSuccessMessage(linkText,
											  "#{wccMainBean.navigateToDestination}",
											  parentFolder,
											  DocumentsBundle.class,
											  "SHORTCUT_TRAVERSE_SUCCESS",
											  shortcutFolder.getFFolderName());

			MainBean mainBean = MainBean.getCurrentInstance();
			SearchBarBean searchBarBean =
SearchBean.getCurrentInstance().getSearchBarBean();
			searchBarBean.setFolder(targetFolder);
			mainBean.setRerunQuery();
			mainBean.updateMainPage(component);
		}
	}

	private void navigateToFolder(UIComponent component, Folder folder) {
		// Makes the folder the root, points the search bar at it and reruns the query; the query
		// mode is left unchanged.
		assert folder != null;
		setDocumentLibrary(folder);
		MainBean mainBean = MainBean.getCurrentInstance();
		SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
		searchBarBean.setFolder(folder);
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);		
	}

	private void executeSavedSearch(UIComponent component, Folder searchFolder) {
		// The source folder is the parent of the given folder, read before a shortcut is resolved,
		// so for a shortcut it is where the shortcut sits. Anonymous users get a different
		// guidance message. Sorting is recomputed after the search bar enters the query folder,
		// because the query changed.
		assert searchFolder != null;
		m_SourceFolderGUID = searchFolder.getFParentGUID();
		if (searchFolder.isShortcut()) {
			searchFolder = searchFolder.getTarget();
			assert searchFolder != null;
		}
		String messageKey = ADFContext.getCurrent().getSecurityContext().isAuthenticated() ?
							"GUIDANCE_MESSAGE_SAVED_SEARCH" : "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER";
		MessageUtils.addWccGuidanceMessage(messageKey,
										   searchFolder.getFFolderName()); 
		SearchBean searchBean = SearchBean.getCurrentInstance();
		MainBean mainBean = MainBean.getCurrentInstance();

		searchBean.getSearchBarBean().enterQueryFolder(searchFolder);
		setupSortingCriteria();
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);		
	}
	
	/**
	 * Same flow as the two-argument form, but the caller's previous folder GUID becomes the source
	 * folder.
	 */
	private void executeSavedSearch(UIComponent component, Folder searchFolder, String previousFolderGUID) {
		assert searchFolder != null;
		assert previousFolderGUID != null;
		m_SourceFolderGUID = previousFolderGUID;
		if (searchFolder.isShortcut()) {
			searchFolder = searchFolder.getTarget();
			assert searchFolder != null;
		}
		String messageKey = ADFContext.getCurrent().getSecurityContext().isAuthenticated() ?
							"GUIDANCE_MESSAGE_SAVED_SEARCH" : "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER";
		MessageUtils.addWccGuidanceMessage(messageKey,
										   searchFolder.getFFolderName()); 
		SearchBean searchBean = SearchBean.getCurrentInstance();
		MainBean mainBean = MainBean.getCurrentInstance();

		searchBean.getSearchBarBean().enterQueryFolder(searchFolder);
		setupSortingCriteria();
		mainBean.setRerunQuery();
		mainBean.updateMainPage(component);		
	}
	
	private void updateItems() {
		// Rebuilds the rows from the query results, dropping every selection: descendant searches
		// list only document links, other modes list folders and documents from getItems. Null
		// results leave the list empty.
		m_Items.clear();
		setSelectAll(false);
		m_SelectedBrokenCloudFolders.clear();
		DocumentQuery documentQuery = getDocumentQuery();
		if (documentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS) {
			List<Link> links = documentQuery.getLinks();
			if (links != null) {
				for (Link link : links) {
					Item itm = new Item(link);
					m_Items.add(itm);
				}
			}
		} else {
			List<AbstractItem> items = documentQuery.getItems();
			if (items != null) {
				for (AbstractItem ai : items) {
					Item itm = new Item(ai);
					m_Items.add(itm);
				}
			}
		}
	}

	private void resetExpandoState() {
		// -1 closes the row and clears the detail revision; the script clears the client's own
		// expando state for this instance.
		setExpandedRow(-1);
		setDocInfoRevisionID(BigInteger.valueOf(-1));
		InstanceBean ib = InstanceBean.getCurrentInstance();
		JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" +
								  ib.getInstanceKey() +
								  "', 'revisionResults.clearExpandoState');");
	}

	private void resetSingleSelectState() {
		// Runs only in single-select modes: DIS mode with multi-select disabled, or a bounded task
		// flow with a non-Off override mode and multi-select disabled (&& binds tighter than ||,
		// so the last three form one group). Resets the client's memory of the last
		// single-selected row.
		if ((isDisMode() && isMultiSelectDisabled()) || (TaskFlowBean.isBoundedTaskFlow()) && (!TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode())) &&
			(TaskFlowBean.isDisableMultiSelect())) {
			StringBuilder sb = new StringBuilder();
			sb.append("oracle.wcc.adf.revisionResults.lastSingleSelectedRowIndex = -1;");
			sb.append("oracle.wcc.adf.revisionResults.lastSingleSelected = null;");
			JsfUtils.invokeJavaScript(sb.toString());
		}
	}

	private void selectAll() {
		// Marks every row selected and picks capabilities by count: one document fills document
		// capabilities, one folder becomes the context folder and fills m_CtxFolderCapabilities,
		// two or more fill the multi-item map. An empty list changes no map.
		for (Item itm : m_Items) {
			itm.setSelectedOnly(true);
		}
		setSelectAll(true);
		List<AbstractItem> allItems = getSelectedItems();
		if ((allItems != null) && (allItems.size() > 0)) {
			if (allItems.size() == 1) {
				if (allItems.get(0) instanceof Link) {
					m_DocumentCapabilities =
 getDocumentCapabilities(allItems);
				} 
				else {
					setCtxFolder((Folder)allItems.get(0));
					m_CtxFolderCapabilities =
 getFolderCapabilities(allItems);
				}
			}
			else {
				m_MultiItemCapabilities =
 getMultiItemCapabilities(allItems);
			}
		}
		m_SelectedBrokenCloudFolders.clear();
		AdfFacesContext.getCurrentInstance().addPartialTarget(getToolBar());
	}

	private void collapseTreeToOnlyRootNode(List<String> rowKey, boolean resetFocusRowKey) {
		// Replaces the disclosed set with only the given key, optionally clears focus, and resets
		// that node so its children reload. Without a tree component, m_ExpandTree defers root
		// expansion to getRefresher.
		s_Logger.log(Level.FINEST, "ENTER", new Object[0]);
		assert rowKey != null;
		UIComponent treeComp = getFolderTree();

		if (treeComp != null) {
			m_ExpandTree = false;
			// Clear the disclosed rows so that only the root node stays expanded
			RichTree tree = (RichTree)treeComp;
			RowKeySet rks = tree.getDisclosedRowKeys();

			if (rks != null) {
				rks.clear();
			}
			else {
				rks = new RowKeySetTreeImpl();
				rks.setCollectionModel(getTreeModel());
			}
			rks.add(rowKey);

			tree.setDisclosedRowKeys(rks);
			// the focus row key may point to a sub-folder, so it is reset as well
			if (resetFocusRowKey) {
				tree.setFocusRowKey(null);
			}

			FolderTreeModel treeModel = getTreeModel();
			FolderTreeModel.Node rootNode = (FolderTreeModel.Node)treeModel.getRowData(rowKey);
			if (rootNode != null) {
				rootNode.reset();
			}
		}
		else {
			s_Logger.log(Level.FINE, "Cannot find tree component",
						 new Object[0]);
			m_ExpandTree = true;
		}
	}

	public String getRefresher() {
		// Returns null; during render it sends the deferred root expansion once and, for a tree
		// whose id is tfTree, calls the client killTfTreeContextMenu function.
		s_Logger.log(Level.FINE, "ENTER", new Object[0]);
		UIComponent tree = getFolderTree();
		if (m_ExpandTree) {
			m_ExpandTree = false;
			JsfUtils.invokeJavaScript("oracle.wcc.adf.folderTree.handleExpandRootNode('" +
									  tree.getClientId() + "');");
		}
		if ("tfTree".equals(tree.getId())) {
			JsfUtils.invokeJavaScript("oracle.wcc.adf.folderTree.killTfTreeContextMenu('" +
									  tree.getClientId() + "');");
		}
		return null;
	}

	public void handleExpandTree(ClientEvent event) {
		// For a tree whose client ID contains tfTree and a selection below the root, all ancestors
		// of the selection are disclosed, creating a disclosed set if the tree has none. Otherwise
		// the selection returns to the root and the tree collapses to it.
		s_Logger.log(Level.FINE, "ENTER", new Object[0]);
	    Profiler.captureEventHandler();
		UIComponent treeComp = event.getComponent();
		String treeId = treeComp.getClientId();
		s_Logger.log(Level.FINEST, "==> tree id = " + treeId,
					 new Object[0]);
		if ((treeId.contains("tfTree")) && (getSelectedRowKey().size() > 1)) {
			RichTree tree = (RichTree)treeComp;
			RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
			if (disclosedRKS == null) {
				disclosedRKS = new RowKeySetTreeImpl();
				disclosedRKS.setCollectionModel(getTreeModel());
			}
			s_Logger.log(Level.FINEST, "==> orig disclosedRKS = " +
						 disclosedRKS, new Object[0]);

			List<String> trk = new ArrayList<String>(getSelectedRowKey());
			s_Logger.log(Level.FINEST, "==> trk (rowKey) = " + trk,
						 new Object[0]);
			while (trk.size() > 1) {
				trk.remove(trk.size() - 1);
				boolean trk_expandedAlready = false;
				for (Object d : disclosedRKS) {
					List<String> dx = (List<String>)d;
					if (dx.equals(trk)) {
						trk_expandedAlready = true;
						break;
					}
				}
				if (!trk_expandedAlready) {
					disclosedRKS.add(new ArrayList<String>(trk));
				}
			}
			s_Logger.log(Level.FINEST,
						 "==> final disclosed rks = " + disclosedRKS,
						 new Object[0]);
			tree.setDisclosedRowKeys(disclosedRKS);
		}
		else {
			List<String> rowKey = new ArrayList<String>(1);
			rowKey.add(m_DocumentLibraryGUID);
			setSelectedRowKey(rowKey);
			collapseTreeToOnlyRootNode(rowKey, true);
		}
		AdfFacesContext.getCurrentInstance().addPartialTarget(treeComp);
		GlobalMessageBean.getCurrentInstance().restoreMessage();
		GuidanceMessageBean.getCurrentInstance().restoreMessage();
	}

	public void refreshTreeAfterRenameFolderOperation(UIComponent component,
													  String updatedFolderGUID, boolean rhsCtxAction) {
		UIComponent treeComp = getFolderTree();
		if (treeComp == null) {
			// Without a folder tree only the page results and breadcrumbs are refreshed
			if (!rhsCtxAction) {
				refreshPageNoTreeAfterRenameFolderOperation(updatedFolderGUID);
			}
			return;
		}
		if (updatedFolderGUID.equals(getDocumentLibraryGUID())) {
			// the root node was renamed, so the tree model is rebuilt
			s_Logger.log(Level.FINEST, "Editing root node of the tree...",
						 new Object[0]);
			createTreeModel();
			collapseTreeToOnlyRootNode(getSelectedRowKey(), false);
		}
		else {
			if (rhsCtxAction) {
				s_Logger.log(Level.FINEST, "Editing a folder on the right-hand side...",
							 new Object[0]);
			}
			else {
				s_Logger.log(Level.FINEST, "Editing a non-root node of the tree...",
							 new Object[0]);
			}
			RichTree tree = (RichTree)treeComp;
			// need to update the main folder tree rowKey to point to the 
			// selected folder, so we can refresh only the selected folder node
			RowKeyPropertyTreeModel treeBinding =
				(RowKeyPropertyTreeModel)tree.getValue();
			// If the user clicked the contextual menu for a non-selected row, the 
			// binding still points to the old row. Update the row key.
			treeBinding.setRowKey(getSelectedRowKey());
			FolderTreeModel.Node currentNode =
				(FolderTreeModel.Node)treeBinding.getRowData();
			s_Logger.log(Level.FINEST, "currentNode name = " +
						 currentNode.getName(), new Object[0]);
			List<String> currentRowKey = (List<String>)treeBinding.getRowKey();
			s_Logger.log(Level.FINEST, "currentRowKey = " +
						 currentRowKey, new Object[0]);
			FolderTreeModel.Node parentNode = null;
			if (rhsCtxAction) {
				parentNode = currentNode;
			}
			else {
				treeBinding.exitContainer();
				parentNode = (FolderTreeModel.Node)treeBinding.getRowData();
			}
			s_Logger.log(Level.FINEST, "parentNode name = " +
						 parentNode.getName(), new Object[0]);

			List<String> parentRowKey = (List<String>)treeBinding.getRowKey();
			s_Logger.log(Level.FINEST, "parentRowKey = " +
						 parentRowKey, new Object[0]);

			RowKeySet collapseRKS = new RowKeySetTreeImpl();
			collapseRKS.setCollectionModel(getTreeModel());
			RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
			// Keys containing every GUID of the parent key (the parent and its descendants) are
			// collected first and removed in a second pass, then the parent alone is re-disclosed.
			// Example: parent [lib, a] with disclosed [lib], [lib, a], [lib, a, b] leaves [lib]
			// and [lib, a].
			for (Object x : disclosedRKS) {
				List<String> rk = (List<String>)x;
				if (rk.containsAll(parentRowKey)) {
					collapseRKS.add(rk);
				}
			}
			s_Logger.log(Level.FINEST,
						 "# of items in collapseRKS = " +
						 collapseRKS.size(), new Object[0]);
			for (Object y : collapseRKS) {
				s_Logger.log(Level.FINEST, "rk to remove = " + y,
							 new Object[0]);
				disclosedRKS.remove(y);
			}
			disclosedRKS.add(parentRowKey);
			tree.setDisclosedRowKeys(disclosedRKS);
			if(parentNode != null)
				parentNode.reset();
		}
		if (!rhsCtxAction) {
			updateTreeSelection(component, getSelectedRowKey(), false, false);
		}
	}

	public void refreshPageNoTreeAfterRenameFolderOperation(String folderGUID) {
		// reload the renamed folder and use it as the search folder
		Folder selectedFolder = FolderManager.getInstance().findByGuid(null, folderGUID);
		setSelectedFolder(selectedFolder);
		SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
		searchBarBean.setFolder(selectedFolder);
		// update the last item of the treeFolderPathItems array
		ArrayList<FolderItem> breadcrumbs = m_TreeFolderPathItems;
		int numItems = breadcrumbs.size();
		FolderItem origItem = breadcrumbs.get(numItems-1); 
		FolderItem newItem = new FolderItem(selectedFolder.getFFolderName(), origItem.m_RowKey, origItem.m_Breadcrumb);
		breadcrumbs.set(numItems-1, newItem);
		setTreeFolderPathItems(breadcrumbs); 
	}

	public void refreshTreeAfterDeleteMoveFolderOperation(UIComponent component,
														  boolean rhsCtxAction) {
		if (rhsCtxAction) {
			s_Logger.log(Level.FINEST, "Editing a folder on the right-hand side...",
						 new Object[0]);
		}
		else {
			s_Logger.log(Level.FINEST, "Editing a non-root node of the tree...",
						 new Object[0]);
		}
		UIComponent treeComp = getFolderTree();
		if (treeComp == null) {
			return;
		}
		RichTree tree = (RichTree)treeComp;

		// need to update the main folder tree rowKey to point to the parent
		// of the deleted folder, so we can refresh only the parent node
		RowKeyPropertyTreeModel treeBinding =
			(RowKeyPropertyTreeModel)tree.getValue();
		// If the user clicked the contextual menu for a non-selected row, the 
		// binding still points to the old row. Update the row key.
		treeBinding.setRowKey(getSelectedRowKey());

		FolderTreeModel.Node deletedNode =
			(FolderTreeModel.Node)treeBinding.getRowData();
		s_Logger.log(Level.FINEST, "deletedNode name = " +
					 deletedNode.getName(), new Object[0]);
		List<String> deletedRowKey = (List<String>)treeBinding.getRowKey();
		s_Logger.log(Level.FINEST, "deletedRowKey = " + deletedRowKey,
					 new Object[0]);
		FolderTreeModel.Node parentNode = null;
		if (rhsCtxAction) {
			parentNode = deletedNode;
		} else if (deletedRowKey.size() == 1) {
			// The tree's root has gone: its parent is shown in its place.
			navigateToFolder(component, FolderManager.getInstance().findByGuid(null, getSelectedFolder().getFParentGUID()));
			return;
		} else {
			treeBinding.exitContainer();
			parentNode = (FolderTreeModel.Node)treeBinding.getRowData();
		}
		s_Logger.log(Level.FINEST, "parentNode name = " +
					 parentNode.getName(), new Object[0]);

		List<String> parentRowKey =
			(List<String>)treeBinding.getRowKey();
		s_Logger.log(Level.FINEST, "parentRowKey = " + parentRowKey,
					 new Object[0]);

		RowKeySet collapseRKS = new RowKeySetTreeImpl();
		collapseRKS.setCollectionModel(getTreeModel());
		RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
		for (Object x : disclosedRKS) {
			List<String> rk = (List<String>)x;
			if (rk.containsAll(parentRowKey)) {
				collapseRKS.add(rk);
			}
		}
		s_Logger.log(Level.FINEST,
					 "# of items in collapseRKS = " + collapseRKS.size(),
					 new Object[0]);
		for (Object y : collapseRKS) {
			s_Logger.log(Level.FINEST, "rk to remove = " + y,
						 new Object[0]);
			disclosedRKS.remove(y);
		}
		disclosedRKS.add(parentRowKey);
		tree.setDisclosedRowKeys(disclosedRKS);
		parentNode.reset();

		if (!rhsCtxAction) {
			updateTreeSelection(component, parentRowKey, true, false);
		}
	}

	/**
	 * Finds the folder tree component, collapses the rows below the selected
	 * folder and resets the selected folder's node so it is reloaded.
	 * @param component
	 */	
	public void refreshTreeAfterPageRefresh(UIComponent component) {
		UIComponent treeComp = getFolderTree();
		if (treeComp == null) {
			return;
		}
		RichTree tree = (RichTree)treeComp;

		// point the tree binding at the selected folder so only its node is refreshed
		RowKeyPropertyTreeModel treeBinding =
			(RowKeyPropertyTreeModel)tree.getValue();
		treeBinding.setRowKey(getSelectedRowKey());
		
		FolderTreeModel.Node parentNode = null;		
		// A negative row index means the binding has no current row for the selected key, so no
		// disclosure changes and no node reset happen.
		if (treeBinding.getRowIndex() >= 0) {
			parentNode = (FolderTreeModel.Node)treeBinding.getRowData();
			s_Logger.log(Level.FINEST, "parentNode name = " +
						 parentNode.getName(), new Object[0]);
	
			List<String> parentRowKey =
				(List<String>)treeBinding.getRowKey();
			s_Logger.log(Level.FINEST, "parentRowKey = " + parentRowKey,
						 new Object[0]);
	
			RowKeySet collapseRKS = new RowKeySetTreeImpl();
			collapseRKS.setCollectionModel(getTreeModel());
			RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
			for (Object x : disclosedRKS) {
				List<String> rk = (List<String>)x;
				if (rk.containsAll(parentRowKey)) {
					collapseRKS.add(rk);
				}
			}
			s_Logger.log(Level.FINEST,
						 "# of items in collapseRKS = " + collapseRKS.size(),
						 new Object[0]);
			for (Object y : collapseRKS) {
				s_Logger.log(Level.FINEST, "rk to remove = " + y,
							 new Object[0]);
				disclosedRKS.remove(y);
			}
			disclosedRKS.add(parentRowKey);
			tree.setDisclosedRowKeys(disclosedRKS);
		}
		if(parentNode != null)
			parentNode.reset();
	}
	
	public void stopTreeRefresh(ClientEvent event) {
		// Raises the right-click flag from a client event; other handlers lower it again.
		m_FolderTreeRightClickContextMenu = true;
	}

	/**
	 * Retrieves the folder capabilities for the current folder from CapabilitiesManager
	 */
	private HashMap<String, Boolean> setFolderCapabilities() {
		// Asks for the folder capability set on the selected folder alone; callers store the
		// returned map.
		CapabilitiesManager cm = CapabilitiesManager.getInstance();
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		items.add(getSelectedFolder());
		return cm.getCapabilities(items, m_FolderCapabilitiesToInquire);
	}

	/**
	 * Retrieves the document capabilities for the current document links from CapabilitiesManager
	 */
	private HashMap<String, Boolean> getDocumentCapabilities(List<AbstractItem> links) {
		// Both the document and folder helpers assert a non-empty list; with assertions off an
		// empty list goes straight to CapabilitiesManager.
		assert links != null && links.size() > 0;
		CapabilitiesManager cm = CapabilitiesManager.getInstance();
		return cm.getCapabilities(links, m_DocumentCapabilitiesToInquire);
	}
	
	/**
	 * Retrieves the folder capabilities for the given folders from CapabilitiesManager
	 */
	private HashMap<String, Boolean> getFolderCapabilities(List<AbstractItem> folders) {
		CapabilitiesManager cm = CapabilitiesManager.getInstance();
		assert folders != null && folders.size() > 0;
		return cm.getCapabilities(folders, m_FolderCapabilitiesToInquire);
	}

	/**
	 * Retrieves the multi-select capabilities for multiple selected items from CapabilitiesManager.
	 */
	private HashMap<String, Boolean> getMultiItemCapabilities(List<AbstractItem> items) {
		CapabilitiesManager cm = CapabilitiesManager.getInstance();
		assert items != null && items.size() > 0;
		return cm.getCapabilities(items, m_MultiItemCapabilitiesToInquire);
	}

	/**
	 * Finds a component by ID via the parents of the given component and
	 * adds it as a partial target.
	 */
	private void findAndRefreshComponent(UIComponent component, String compId) 
	{
		// Searches through the parents of the given component for the id and adds the match as a
		// partial target.
		UIComponent foundComp = JsfUtils.findComponentViaParent(component, compId);
		AdfFacesContext.getCurrentInstance().addPartialTarget(foundComp);
	}

	void updateDocumentCapabilities() {
		// Rediscovers the context-menu link's revision and takes the capabilities of the fresh
		// revision.
		Link link = getDocLink();
		DocumentManager dm = DocumentManager.getInstance();
		Revision newRev =
			dm.rediscover(link.getRevision(),
						  m_DocumentCapabilitiesToInquire);
		m_DocumentCapabilities = newRev.getCapabilities();
	}

	private String getWfStepTypeStatus(Revision rev) {
		// A workflow state of "P" uses the WF_STATE_P text; any other state uses the current step
		// type, e.g. type T gives key WF_STEP_STATUS_T. A missing key trips the assertion when
		// assertions are enabled and is otherwise logged, and the raw step type is returned.
		String resourceKey = null;
		String stepType = null;
		String wfState = rev.getDWorkflowState();
		if (wfState.equals("P")) {
			resourceKey = "WF_STATE_P";
		}
		else {
			stepType = rev.getWorkflow().getCurrentStep()
				.getDWfStepType();
			if (stepType != null) {
				resourceKey = "WF_STEP_STATUS_" + stepType;
			}
		}
		String statusString = null;
		if (resourceKey != null) {
			try {
				s_Logger.log(Level.FINEST, "resourceKey = " +
							 resourceKey, new Object[0]);
				statusString = LocalizationUtils
					.formatMessage(DocumentsBundle.class, resourceKey);
			}
			catch (MissingResourceException mre) {
				assert false :
				"Localization key " + resourceKey +
				" not found in " + DocumentsBundle.class.getName();
				s_Logger.log("10200",
							 new Object[] { resourceKey, DocumentsBundle.class.getName() });
			}
		}
		// return stepType in the case where the resource bundle does not have a definition
		// corresponding to stepType.
		return (statusString == null) ? stepType : statusString;
	}

	private void refreshPage(UIComponent component) {
		// Workflow session data is invalidated first so workflow state is read again. DIS mode
		// runs the query directly and refreshes pglPP; otherwise browse style also reloads the
		// selected tree node before MainBean reruns the query.
		try {
			Profiler.captureEventHandler();
			WccInstance wccInstance = WccContext.getWccInstance(null);
			WorkflowManager wfManager = WorkflowManager.getInstance();
			wfManager.invalidateWorkflowSessionCache(wccInstance);
			SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
			if (isDisMode()) {
				searchBarBean.executeQuery();
				updatePageBean();
				UIComponent uic = JsfUtils.findComponentViaParent(component, "pglPP");
				AdfFacesContext.getCurrentInstance().addPartialTarget(uic);
			} else {			
				if (searchBarBean.getStyle()== SearchBarBean.Style.BROWSE) {
					refreshTreeAfterPageRefresh(component);
				}
				MainBean mainBean = MainBean.getCurrentInstance();
				mainBean.setRerunQuery();
				mainBean.updateMainPage(component);
			}
		}
		catch (Exception e) {
			WccExceptionHandler.handleException(e);
		}
	}
	
	private UIComponent getFolderTree() {
		// Bounded task flows use the Rui folder tree binding, others the Lhs one; either may be
		// unbound, which gives null.
		return TaskFlowBean.isBoundedTaskFlow() ? getRuiFolderTree() :getLhsFolderTree();
	}

	/**
	 * One breadcrumb entry: display name, tree row key (null for crumbs above the tree root) and
	 * the parsed-path breadcrumb used for lookup by path.
	 */
	static public class FolderItem implements Serializable {
		private String m_Name;
		private ArrayList<String> m_RowKey;
		private boolean m_ItemResolved;
		private boolean m_DisplayLink;
		private ParsedPath.Breadcrumb m_Breadcrumb;

		private FolderItem(String name, ArrayList<String> rowKey, ParsedPath.Breadcrumb brc) {
			m_Name = name;
			m_RowKey = rowKey;
			m_Breadcrumb = brc;
			m_ItemResolved = (rowKey != null); // if has rowKey then it was resolved successfully
		}

		public String getName() {
			return m_Name;
		}

		public List<String> getRowKey() {
			return m_RowKey;
		}

		/**
		 * Sets the state of this folder item as resolved or not.
		 *
		 * @param value
		 */
		public void setItemResolved(boolean value) {
			m_ItemResolved = value;
		}

		public boolean isItemResolved() {
			return m_ItemResolved;
		}

		public boolean isDisplayLink() {
			// Recomputed on every call: under restricted navigation a crumb whose path does not
			// start with the start folder path is shown as plain text; otherwise it is always a
			// link.
			m_DisplayLink = true;
			boolean restrictNavOn = TaskFlowBean.isRestrictNavigationOn();
			DocumentsBean.getCurrentInstance().s_Logger.log(Level.FINEST, "restrictNavOn = " + restrictNavOn,
							 new Object[0]);			
			if (restrictNavOn) {
				String brcPath = getBreadcrumb().getItemPath();
				DocumentsBean.getCurrentInstance().s_Logger.log(Level.FINEST, "brcPath = " + brcPath,
							 new Object[0]);				
				DocumentsBean.getCurrentInstance().s_Logger.log(Level.FINEST, "startFolderPath = " + TaskFlowBean.getStartFolder().getPath(),
							 new Object[0]);		
				if (!brcPath.startsWith(TaskFlowBean.getStartFolder().getPath()))
					m_DisplayLink = false; 				 
			}
			return m_DisplayLink;
		}

		public ParsedPath.Breadcrumb getBreadcrumb() {
			return m_Breadcrumb;
		}

		/**
		 * Equality and hash use only the name, so crumbs with the same name are equal even with
		 * different row keys.
		 */
		@Override
		public boolean equals(Object obj) {
			return obj instanceof FolderItem &&
				getName().equals(((FolderItem)obj).getName());
		}

		@Override
		public int hashCode() {
			return (getName() == null) ? 0 : getName().hashCode();
		}
	}

	/**
	 * One result row: the wrapped item, its kind, an identifier and the selection flag that drives
	 * the selection queries above.
	 */
	static public class Item implements Serializable {
		private AbstractItem m_AbstractItem;
		private ItemType m_Type;
		private String m_ItemID;
		private boolean m_Selected;

		public Item(AbstractItem item) {
			m_AbstractItem = item;
			if (item instanceof Link) {
				m_Type = ItemType.DOCUMENT;
				SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
				// In search style, documents are identified by content ID; otherwise by file GUID
				if (searchBarBean.getStyle() == SearchBarBean.Style.SEARCH)
					m_ItemID = ((Link)item).getRevision().getDDocName();
				else
					m_ItemID = ((Link)item).getFFileGUID();
			}
			else if (item instanceof Library) {
				m_Type = ItemType.LIBRARY;
				m_ItemID = ((Folder)item).getFFolderGUID();
			}
			else {
				m_Type = ItemType.FOLDER;
				m_ItemID = ((Folder)item).getFFolderGUID();
			}
			m_Selected = false;
		}

		public void setAbstractItem(AbstractItem item) {
			m_AbstractItem = item;
		}

		public AbstractItem getAbstractItem() {
			return m_AbstractItem;
		}

		public ItemType getType() {
			return m_Type;
		}

		public String getTypeString() {
			String typeString = "DOCUMENT";
			if (m_Type == ItemType.FOLDER)
				typeString = "FOLDER";
			else if (m_Type == ItemType.LIBRARY)
				typeString = "LIBRARY";
			return typeString;
		}
		public String getItemID() {
			return m_ItemID;
		}

		/**
		 * Equal when kind and ID match; hashCode sums the hashes of the same two strings, matching
		 * equals. m_SelectedBrokenCloudFolders relies on this in contains and remove.
		 */
		@Override
		public boolean equals(Object obj) {
			return obj instanceof Item &&
				getTypeString().equals(((Item)obj).getTypeString()) &&
				getItemID().equals(((Item)obj).getItemID());
		}

		@Override
		public int hashCode() {
			return (
 getItemID() == null ? 0 : getItemID().hashCode()) +
				(getTypeString() == null ? 0 : getTypeString().hashCode());
		}

		/**
		 * Sets the selection state of this item and updates the capabilities,
		 * the broken cloud folder list and the toolbar of the documents bean.
		 * @param selected
		 */
		public void setSelected(boolean selected) {
			try {
				m_Selected = selected;
				DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
				documentsBean.m_RenderToolbarMenu = true;

				// Full handling applies outside DIS mode and outside a bounded task flow with an
				// active override mode; there the selection drives m_DocLink or m_CtxFolder and
				// their capabilities.
				if (!documentsBean.isDisMode() && ((!TaskFlowBean.isBoundedTaskFlow()) || 
						  (TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode())))) {

					// With exactly one item selected after this change: a just-selected item
					// becomes the target itself, while a deselection hands the target to the one
					// item still selected.
					if (documentsBean.isSingleSelected()) {
						boolean docOp = true;
						if (selected) {
							if (m_AbstractItem instanceof Link)
								documentsBean.setDocLink((Link) m_AbstractItem);
							else {
								docOp = false;
								documentsBean.setCtxFolder((Folder) m_AbstractItem);
							}
						}
						else {
							AbstractItem ai = documentsBean.getSelectedItem();
							if (ai instanceof Link)
								documentsBean.setDocLink((Link) ai);
							else {
								docOp = false;
								documentsBean.setCtxFolder((Folder) ai);
							}
						}
	
						if (docOp) {
							documentsBean.setCOAOCorrectExtension();
							Link link = documentsBean.getDocLink();
							Revision newRev = null;
							if (link.isShortcut()) {
								List<AbstractItem> items = new ArrayList<AbstractItem>();
								items.add(link);
								documentsBean.m_DocumentCapabilities =
 documentsBean.getDocumentCapabilities(items);
							}
							else {
								DocumentManager dm = DocumentManager.getInstance();
								newRev =
 dm.rediscover(link.getRevision(), documentsBean.m_DocumentCapabilitiesToInquire);
								documentsBean.m_DocumentCapabilities =
 newRev.getCapabilities();
							}
	
							SearchBarBean searchBarBean =
 SearchBean.getCurrentInstance().getSearchBarBean();
							// Same stale check as the document context menu, except that a stale
							// document also hides the toolbar menu.
							if (searchBarBean.getStyle() ==
									SearchBarBean.Style.BROWSE && newRev != null &&
									!newRev.isInWorkflow()) {
								if (link.getRevision().isStale(newRev)) {
									s_Logger.log(Level.FINEST,
												 "The document is stale.",
												 new Object[0]);
									documentsBean.m_RenderToolbarMenu = false;
									LocalizationPreferences preferences =
 WccContext.getWccSession().getLocalizationPreferences();
									String linkText = LocalizationUtils.formatMessage(preferences,
																					  DocumentsBundle.class,
																					  "REFRESH");
									MessageUtils.addWccWarningMessage(linkText,
																	  "#{wccDocumentsBean.refreshPage}",
																	  null,
																	  DocumentsBundle.class,
																	  "REVISION_STALE_ERROR",
																	  link.getRevision().getDisplayName());
								}
								else {
									s_Logger.log(Level.FINEST,
												 "The document is NOT stale.",
												 new Object[0]);
								}
							}
						}
						else {
							// Single folder selected
							List<AbstractItem> folders =
								new ArrayList<AbstractItem>();
							folders.add(documentsBean.getCtxFolder());
							documentsBean.m_CtxFolderCapabilities =
								documentsBean.getFolderCapabilities(folders);
						}
					}
					else if (documentsBean.isMultipleSelected()) {
						documentsBean.m_MultiItemCapabilities =
							documentsBean.getMultiItemCapabilities(documentsBean.getSelectedItems());
					}

					// Selecting a cloud folder tries its app link; a user-facing failure is shown
					// and the row is remembered as broken, and deselecting forgets it.
					if (m_AbstractItem instanceof Folder) {
						Folder thisFolder = (Folder)m_AbstractItem;
						if (thisFolder.isCloudFolder()) {
							if (selected) {
								try {
									FolderManager.getInstance().createAppLink(thisFolder);
								} catch (Exception exp) {
									WccException userError =
										WccExceptionHandler.getUserError(exp);
									if (userError != null) {
										MessageUtils.addWccErrorMessage(userError);
										documentsBean.m_SelectedBrokenCloudFolders.add(this);
									}
								}
							} else {
								if(documentsBean.m_SelectedBrokenCloudFolders.contains(this)) {
									documentsBean.m_SelectedBrokenCloudFolders.remove(this);
								}
							}
						}
					}
					AdfFacesContext.getCurrentInstance().addPartialTarget(documentsBean.getToolBar());
				}
				else {
					// In single-select modes, selecting clears every selected flag (this row's
					// included) and then sets this row again, so it is the only selected row; a
					// deselection keeps the flag set at the top.
					if (selected &&
						(((documentsBean.isDisMode() && documentsBean.isMultiSelectDisabled()) ||
							(TaskFlowBean.isBoundedTaskFlow() && 
								TaskFlowBean.isDisableMultiSelect())))) {
						for (Item itm : documentsBean.getItems()) {
							if (itm.isSelected()) {
								itm.m_Selected = false; // single-select mode: deselect the previous selection
							}
						}
						m_Selected = selected;
					}
				}
			}
			catch (Exception exp) {
				WccExceptionHandler.handleException(exp);
			}
		}

		/**
		 * Changes only the flag, without the capability, cloud folder and toolbar work of
		 * setSelected; used by select all and select none.
		 */
		public void setSelectedOnly(boolean selected) {
			m_Selected = selected;
		}

		public boolean isSelected() {
			return m_Selected;
		}
	}

	/**
	 * Registered on the QueryPager in the constructor; after each run it rebuilds the current
	 * bean's items, resets row state and refreshes pglPP in DIS mode or pglMV otherwise.
	 */
	private static class QueryExecutedListener
		implements QueryPager.QueryExecutedListener {
		@Override
		public void queryExecuted(UIComponent component) {
			DocumentsBean documentsBean =
				DocumentsBean.getCurrentInstance();
			documentsBean.updateItems();
			documentsBean.resetExpandoState();
			documentsBean.resetSingleSelectState();
			AdfFacesContext adfFacesContext =
				AdfFacesContext.getCurrentInstance();
			String compId =
				documentsBean.isDisMode() ? "pglPP" : "pglMV";
			UIComponent uic =
				JsfUtils.findComponentViaParent(component, compId);
			adfFacesContext.addPartialTarget(uic);
		}
	}

	/**
	 * Required by SearchBarBean.Controller; no work is done here, since the QueryPager listener
	 * refreshes the rows after each query run.
	 */
	@Override 
	public void handleQueryChanged(SearchBarBean searchBarBean,
								   UIComponent searchBar) {
	}
}
