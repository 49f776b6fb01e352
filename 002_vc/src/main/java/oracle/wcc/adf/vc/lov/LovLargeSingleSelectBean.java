/*
 * Backs a single-select list-of-values field with type-ahead search and a recent-items dropdown,
 * keeping the chosen item in m_Value and the last committed item in m_TempVal. Client events drive
 * it: refreshAutoSuggest and refreshRecentItems fill the search or recent lists and show the
 * matching popup. onSelect and screenReaderItemSelection commit a picked item, and validateData or
 * screenReaderValidateData check typed text against the current search list, falling back to
 * m_TempVal when nothing matches. Recent items are read and written through LovPreferences, keyed
 * by m_RecentItemType. For the LIBRARY type, selections also queue a client script that fires the
 * event named in m_ValueChangeEvent.
 */
package oracle.wcc.adf.vc.lov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.RichPopup.PopupHints;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.nav.RichGoImageLink;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.util.CollectionUtils;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/**
 * Provides all the attribute features required for building a Large Single Select
 * LOV component. Single Select LOV has 2 structural parts, an input field where you
 * type to match search results, and the second select result part which contains an  
 * icon for dropdown invoked on click for the previously searched results available 
 * in the cache
 * 
 * Other fields as used for processing validations, usability enhancements.
 */
public class LovLargeSingleSelectBean implements Serializable {

	/**
	 * Logger initialization
	 */
	private static final WccLogger s_Logger = WccLogger.getLogger();
	/**
	 * Holds the same list object as m_TempSearchItemsList; getSelectionList reassigns it on every
	 * call, so it never diverges from the search list.
	 */
	private ArrayList m_SelectionList;

	/**
	 * Flag for rendering the recent items list, initialized to false
	 */
	private boolean m_RecentRender;

	/**
	 * Flag to diplay number of items if count exceeds some threshold
	 */
	private boolean m_DisplayMoreItems;

	/**
	 * Flag for adding Separator line on the recent items popup
	 */
	private boolean m_SeperatorRender;

	/**
	 * Final selected item Value
	 */
	private SelectItem m_Value;

	/**
	 * This is a temporary value of the field which is used to store the previous value
	 */
	private SelectItem m_TempVal;

	/**
	 * For Binding with input text field and drop down field
	 */
	private String m_SelectedLabel;

	/**
	 * Number of items specifying how many items needs to be displayed in recent items dropdown.
	 * Default value is set to 10
	 */
	private String m_MaxItemsDisplay;

	/**
	 * Attribute used for setting the number of instant search results
	 */
	private String m_SearchItemsCount;

	/**
	 * Attribute used for setting number of items in recent items cache
	 */
	private String m_RecentItemsCount;

	/**
	 * Flag determining whether free text may be entered in the input field
	 */
	private String m_Editable;

	/**
	 * Whether input text field mandatory or not
	 */
	private String m_Required;

	/**
	 * Reference Bean
	 */
	private LovSearchable m_SearchBean;
	/**
	 * Both lists are cleared in place by resetPopupValues and by the validation handlers, so
	 * anything already holding the same list reference sees it empty afterwards.
	 */
	private ArrayList m_TempRecentItemsList;
	private ArrayList m_TempSearchItemsList;

	/**
	 * Flag to disable the field
	 */
	private String m_Disabled;
	/**
	 * Name of the client event passed into the executeClientEvent script that onSelect,
	 * validateData, screenReaderValidateData and screenReaderItemSelection queue; it is
	 * concatenated into the script as given.
	 */
	private String m_ValueChangeEvent;
	private String m_OldValue;
	/**
	 * Set from the typed text in setSelectedLabel and from the picked label in onSelect.
	 */
	private String m_HighlightString;

	/**
	 * Textual information/Placeholder text displayed as a watermark for input field
	 */
	private String m_PlaceholderText;

	/**
	 * Passed to every LovPreferences instance as the recent-items key; LIBRARY also enables the
	 * client-event scripts, and a null value makes onSelect skip storing the recent item.
	 */
	private RecentItemType m_RecentItemType;

	/**
	 * Whether the accessibility mode is screen reader
	 */
	private boolean m_ScreenReaderMode;

	/**
	 * Dynamic Tooltip displayed on the component
	 */
	private String m_DynamicToolTip;

	/**
	 * Reference bean
	 */
	private DynamicToolTipBean m_DynamicToolTipBean;

	/**
	 * The three counts are kept as strings and parsed with Integer.parseInt at each use, so a
	 * non-numeric value set later throws NumberFormatException in the search and recent-item
	 * methods. Screen reader mode is read once here from the current RequestContext, so the bean
	 * must be built during a request.
	 */
	public LovLargeSingleSelectBean(final RecentItemType recentType) {
		super();
		s_Logger.log(Level.FINE, "LOV single select constructor");
		m_RecentRender = false;
		m_DisplayMoreItems = false;
		m_SeperatorRender = false;
		m_Editable = "false";
		m_SearchItemsCount = "10";
		m_RecentItemsCount = "10";
		m_MaxItemsDisplay = "10";
		m_TempVal = new SelectItem();
		m_Value = new SelectItem();
		m_Disabled = "false";
		m_TempSearchItemsList = new ArrayList();
		m_TempRecentItemsList = new ArrayList();
		m_RecentItemType = recentType;

		m_ScreenReaderMode = RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER;
	}

	/**
	 * Same defaults as the other constructor; a null placeholderText leaves m_PlaceholderText
	 * null, which is the same as not passing one.
	 */
	public LovLargeSingleSelectBean(final String placeholderText, final RecentItemType recentType) {
		super();
		s_Logger.log(Level.FINE, "LOV single select overloaded constructor");
		m_RecentRender = false;
		m_DisplayMoreItems = false;
		m_SeperatorRender = false;
		m_Editable = "false";
		m_SearchItemsCount = "10";
		m_RecentItemsCount = "10";
		m_MaxItemsDisplay = "10";
		m_TempVal = new SelectItem();
		m_Value = new SelectItem();
		m_Disabled = "false";
		m_TempSearchItemsList = new ArrayList();
		m_TempRecentItemsList = new ArrayList();

		if (placeholderText != null) {
			m_PlaceholderText = placeholderText;
		}

		m_RecentItemType = recentType;
		m_ScreenReaderMode = RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER;

	}

	public void setRecentRender(final boolean recentRender) {
		this.m_RecentRender = recentRender;
	}

	public boolean getRecentRender() {
		return m_RecentRender;
	}

	public void setDisplayMoreItems(boolean moreItems) {
		this.m_DisplayMoreItems = moreItems;
	}

	public boolean getDisplayMoreItems() {
		return m_DisplayMoreItems;
	}

	/**
	 * Returns true when the search list is null or empty; after a search with, for example, 3
	 * results it returns false.
	 */
	public boolean getAutoSuggestRender() {
		List selectionList = getSelectionList();
		if (selectionList != null && selectionList.size() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Copies the item's fields into m_TempVal so later fallbacks restore them, but m_Value then
	 * refers to the passed object itself, so later setLabel or setValue calls in onSelect or
	 * validateData change the caller's SelectItem. A null item leaves m_TempVal unchanged and sets
	 * m_Value to null.
	 */
	public void setValue(final SelectItem selectedItem) {
		if (selectedItem != null) {
			m_TempVal.setLabel(selectedItem.getLabel());
			m_TempVal.setValue(selectedItem.getValue());
			m_TempVal.setDescription(selectedItem.getDescription());
		}
		this.m_Value = selectedItem;
	}

	public SelectItem getValue() {
		return m_Value;
	}

	public void setSelectedLabel(final String selectedLabel) {
		m_HighlightString = selectedLabel;
		this.m_SelectedLabel = selectedLabel;
		//If we want to set label value programatically in editable mode then we need to handle in a different way
		if (Boolean.parseBoolean(m_Editable) || (m_ScreenReaderMode && !Boolean.parseBoolean(m_Editable))) {
			m_Value.setLabel(m_SelectedLabel);
			m_Value.setDescription(m_SelectedLabel);
			m_Value.setValue(m_SelectedLabel);
			m_TempVal.setLabel(m_SelectedLabel);
			m_TempVal.setDescription(m_SelectedLabel);
			m_TempVal.setValue(m_SelectedLabel);
		}
	}

	public void setMaxItemsDisplay(final String maxItems) {
		m_MaxItemsDisplay = maxItems;
	}

	public String getMaxItemsDisplay() {
		return m_MaxItemsDisplay;
	}

	/**
	 * Each read overwrites m_SelectedLabel with the last committed label from m_TempVal, so the
	 * bound input shows the committed value. fetchSearchResults reads the field directly, so it
	 * sees text set by setSelectedLabel after the last read.
	 */
	public String getSelectedLabel() {
		if (m_TempVal != null) {
			m_SelectedLabel = m_TempVal.getLabel();
		}

		return m_SelectedLabel;
	}

	public void setSeperatorRender(final boolean seperatorRender) {
		this.m_SeperatorRender = seperatorRender;
	}

	public boolean getSeperatorRender() {
		return m_SeperatorRender;
	}

	public void setSearchItemsCount(final String searchCount) {
		this.m_SearchItemsCount = searchCount;
	}

	public String getSearchItemsCount() {
		return m_SearchItemsCount;
	}

	public void setRecentItemsCount(final String recentCount) {
		this.m_RecentItemsCount = recentCount;
	}

	public String getRecentItemsCount() {
		return m_RecentItemsCount;
	}

	public void setEditable(final String editable) {
		this.m_Editable = editable;
	}

	public String getEditable() {
		return m_Editable;
	}

	public void setRequired(final String required) {
		this.m_Required = required;
	}

	public String getRequired() {
		return m_Required;
	}

	public void setSearchBean(final LovSearchable SearchBean) {
		this.m_SearchBean = SearchBean;
	}

	public LovSearchable getSearchBean() {
		return m_SearchBean;
	}

	public void setTempRecentItemsList(final ArrayList recentList) {
		this.m_TempRecentItemsList = recentList;
	}

	public ArrayList getTempRecentItemsList() {
		return m_TempRecentItemsList;
	}

	public void setTempSearchItemsList(final ArrayList searchList) {
		this.m_TempSearchItemsList = searchList;
	}

	public ArrayList getTempSearchItemsList() {
		return m_TempSearchItemsList;
	}

	public void setDisabled(final String disabled) {
		this.m_Disabled = disabled;
	}

	public String getDisabled() {
		return m_Disabled;
	}

	public void setValueChangeEvent(String ValueChangeEvent) {
		this.m_ValueChangeEvent = ValueChangeEvent;
	}

	public String getValueChangeEvent() {
		return m_ValueChangeEvent;
	}

	public void setOldValue(String oldValue) {
		m_OldValue = oldValue;
	}

	public String getOldValue() {
		return m_OldValue;
	}

	public void setHighlightString(String HighlightString) {
		this.m_HighlightString = HighlightString;
	}

	public String getHighlightString() {
		return m_HighlightString;
	}

	public void setPlaceholderText(String PlaceholderText) {
		this.m_PlaceholderText = PlaceholderText;
	}

	public String getPlaceholderText() {
		return m_PlaceholderText;
	}

	public void setScreenReaderMode(boolean ScreenReaderMode) {
		this.m_ScreenReaderMode = ScreenReaderMode;
	}

	public boolean isScreenReaderMode() {
		return m_ScreenReaderMode;
	}

	public void setDynamicToolTip(String dynamicToolTip) {
		m_DynamicToolTip = dynamicToolTip;
	}

	public String getDynamicToolTip() {
		return m_DynamicToolTip;
	}

	public void setDynamicToolTipBean(DynamicToolTipBean DynamicToolTipBean) {
		this.m_DynamicToolTipBean = DynamicToolTipBean;
	}

	public DynamicToolTipBean getDynamicToolTipBean() {
		return m_DynamicToolTipBean;
	}

	/**
	 * This method is used to remove the given item from the recent items cache
	 * @param item LOV item which needs to be removed from the cache
	 */
	public void removeRecentItem(SelectItem item) {
		// The item's value must be non-null, since toString is called on it; the LovItem is built
		// unpinned from the item's value, label and description.
		LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(getRecentItemsCount()));
		String label = item.getLabel();
		String itemId = item.getValue().toString();
		String desc = item.getDescription();
		LovItem lovItem = new LovItem(itemId, label, false, desc);
		lovuserPref.removeRecentItem(lovItem);
	}

	/**
	 * This method is used to toggle the pin status of each of the recent items of the select
	 * To pin or unpin the LOV items, we need to call this.
	 */
	public void togglePinUnpinStatus(final ClientEvent event) {
		// The client sends userName, pinnedStatus and iterator. Only the first recent item whose
		// name matches userName ignoring case is changed: its pin flag is set to the opposite of
		// the status the client reported and it is written back through addRecentItem.
		Profiler.captureEventHandler();
		String iterator;
		String user;
		Boolean isPinned;
		user = (String) event.getParameters().get("userName");
		isPinned = (Boolean) event.getParameters().get("pinnedStatus");
		iterator = (String) event.getParameters().get("iterator");
		LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(getRecentItemsCount()));
		List recentItemList = lovuserPref.getRecentItems();

		for (LovItem item : (List<LovItem>) recentItemList) {
			String itemName = item.getName();
			boolean flag = itemName.equalsIgnoreCase(user);
			if (flag) {
				item.setIsPinned(!isPinned);
				lovuserPref.addRecentItem(item);
				s_Logger.log(Level.FINE, "Recent item added = " + item.getName());
				break;
			}
		}
		// The component named by the iterator parameter is resolved before the list is cleared,
		// then the list is reloaded from preferences and that component is repainted so the new
		// pin state shows.
		UIComponent component = JsfUtils.findComponentViaParent(event.getComponent(), iterator);
		m_TempRecentItemsList.clear();
		fetchRecentItems();
		AdfFacesContext.getCurrentInstance().addPartialTarget(component);
	}

	/**
	 * This method refreshes the auto suggest list based on the search text entered 
	 * @param event ADF ClientEvent
	 */
	public void refreshAutoSuggest(final ClientEvent event) {
		Profiler.captureEventHandler();
		// Both lists are emptied before the search, so an empty result leaves no stale entries;
		// the no-argument search uses the current m_SelectedLabel and runs even when it is empty.
		resetPopupValues();
		fetchSearchResults();
		if (m_ScreenReaderMode) {
			s_Logger.log(Level.FINE, "refresh autosuggest in screen reader mode");
			// In screen reader mode the input's required flag is turned off before the screen
			// reader popup is shown.
			RichInputText itext = (RichInputText) event.getComponent().findComponent("itext_lovssli");
			itext.setRequired(false);
			RichPopup screenReaderPopup = (RichPopup) event.getComponent().findComponent("sslilov_screenReader");
			PopupHints hints = new PopupHints();
			screenReaderPopup.show(hints);
		} else {
			s_Logger.log(Level.FINE, "refresh autosuggest in normal mode");
			RichGoImageLink dropdownBtn = (RichGoImageLink) event.getComponent().findComponent("link_lovssli");
			RichPopup autoSuggestPopup = (RichPopup) (dropdownBtn.findComponent("pop-auto-lovssli"));
			// The client's "render" parameter decides whether the popup shows its separator line.
			// The popup is hidden and then shown aligned after the end of the dropdown link.
			boolean renderSeperator = (Boolean) event.getParameters().get("render");
			setSeperatorRender(renderSeperator);
			PopupHints hints = new PopupHints();
			autoSuggestPopup.hide();
			hints.add(PopupHints.HintTypes.HINT_ALIGN_ID, dropdownBtn.getClientId());
			hints.add(PopupHints.HintTypes.HINT_ALIGN, PopupHints.AlignTypes.ALIGN_AFTER_END);
			autoSuggestPopup.show(hints);
		}

	}

	/**
	 * Retrieves a list of recent items
	 * @return recent items list
	 */
	public List getRecentItemsList() {

		// Returns the current cached list without querying preferences; fetchRecentItems must run
		// first to fill it.
		return m_TempRecentItemsList;
	}

	/**
	 * Fetches the list of recent items
	 * @return recent items list
	 */

	public List fetchRecentItems() {
		// retrieve recently access items for user
		LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(getRecentItemsCount()));
		// The preference list replaces the cached list, and the recent popup renders only when it
		// has at least one entry. A non-empty result also resets the more-items flag left by a
		// search.
		ArrayList recentItemList = lovuserPref.getRecentItems();
		s_Logger.log(Level.FINEST, "Recent items list = " + recentItemList);
		setTempRecentItemsList(recentItemList);

		if (recentItemList != null && recentItemList.size() > 0) {
			setRecentRender(true);
			setDisplayMoreItems(false);
		} else {
			setRecentRender(false);
		}
		return getTempRecentItemsList();
	}

	/**
	 * Processes items which are chosen in the recent items/search for adding to the recent items cache. 
	 * Chosen items are set to the m_Value object.
	 * @param event ADF ClientEvent
	 */
	public void onSelect(final ClientEvent event) {
		Profiler.captureEventHandler();

		String label = null;
		String itemId = null;
		String desc = null;
		boolean pinnedStatus = false;

		// When "selection" is true the item comes from event parameters. Otherwise it comes from
		// attributes of the source component, where "isAdhoc" equal to "true" switches to the
		// itemIdentity and shortDescription attribute names, and a pinnedStatus attribute, if
		// present, keeps the item's pin state.
		if ((Boolean) event.getParameters().get("selection")) {
			label = (String) event.getParameters().get("userName");
			itemId = (String) event.getParameters().get("itemId");
			desc = (String) event.getParameters().get("itemDesc");
		} else {
			String adhoc = (String) event.getParameters().get("isAdhoc");
			if ("true".equals(adhoc)) {
				label = (String) event.getComponent().getAttributes().get("userName");
				itemId = (String) event.getComponent().getAttributes().get("itemIdentity");
				desc = (String) event.getComponent().getAttributes().get("shortDescription");
			} else {
				label = (String) event.getComponent().getAttributes().get("userName");
				itemId = (String) event.getComponent().getAttributes().get("itemId");
				desc = (String) event.getComponent().getAttributes().get("itemDesc");
			}

			Object pinnedStatusObj = event.getComponent().getAttributes().get("pinnedStatus");
			if (pinnedStatusObj != null) {
				pinnedStatus = (Boolean) pinnedStatusObj;
			}
		}

		m_Value.setLabel(label);
		m_Value.setDescription(desc);
		m_Value.setValue(itemId);
		s_Logger.log(Level.FINEST, "Selected item label = " + label);
		s_Logger.log(Level.FINEST, "Selected item Id = " + itemId);

		// m_TempVal is updated together with m_Value so a later validateData that finds no match
		// reverts to this selection rather than an older one.
		m_TempVal.setLabel(label);
		m_TempVal.setValue(itemId);
		m_TempVal.setDescription(desc);
		m_HighlightString = label;

		if (RecentItemType.LIBRARY.equals(m_RecentItemType)) {
			// If it1_flov is not found, the clientId argument of the script becomes the text null.
			RichInputText flov = (RichInputText) JsfUtils.findComponentViaParent(event.getComponent(), "it1_flov");
			String clientId = (flov == null) ? null : flov.getClientId();
			FacesContext facesContext = FacesContext.getCurrentInstance();
			ExtendedRenderKitService erks = Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
			erks.addScript(facesContext, "oracle.wcc.adf.lovssli.executeClientEvent('" + m_ValueChangeEvent + "', '" + clientId + "')");
		}

		LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(getRecentItemsCount()));

		String lovItemvalue = null;
		String lovlabel = null;
		String lovdesc = null;

		// Values are trimmed before storing. A null label or description is stored as a single
		// space, as is an empty description. A description of only spaces is trimmed to an empty
		// string but kept, because the emptiness check looks at the untrimmed text. A null itemId
		// stays null.
		if (itemId != null) {
			lovItemvalue = itemId.trim();
		}
		if (label != null) {
			lovlabel = label.trim();
		} else {
			lovlabel = " ";
		}
		if (desc != null) {
			lovdesc = desc.trim();
			if (desc.isEmpty()) {
				lovdesc = " ";
			}
		} else {
			lovdesc = " ";

		}
		LovItem lovItem = new LovItem(lovItemvalue, lovlabel, pinnedStatus, lovdesc);
		if (m_RecentItemType != null) {
			lovuserPref.addRecentItem(lovItem);
		}
	}

	/**
	 * Returns the list from the last search, not a fresh query; it is empty after resetPopupValues
	 * or a validation pass.
	 */
	public List getSelectionList() {
		m_SelectionList = m_TempSearchItemsList;
		return m_SelectionList;
	}

	/**
	 * Search for items based on the entered text. Stores the search items in the memory cache.
	 * @return Instant search items list for the search string
	 */

	public ArrayList fetchSearchResults() {
		ArrayList autoSuggestList = new ArrayList();
		String searchTerm = null;
		// A null label searches with an empty term, and the search still runs for it. With no
		// search bean the list stays empty and the more-items flag is cleared.
		if (m_SelectedLabel == null) {
			searchTerm = "";
		} else {
			searchTerm = m_SelectedLabel.trim();
		}
		if (m_SearchBean != null) {
			autoSuggestList = CollectionUtils.asArrayList(
					m_SearchBean.getInstantSearchResults(Integer.parseInt(getSearchItemsCount()), searchTerm));
		}

		int autoSuggestCount = Integer.parseInt(getSearchItemsCount());
		// With searchItemsCount "10", 11 results set the more-items flag and drop the last entry,
		// leaving 10 shown; 10 or fewer results clear the flag.
		boolean flag = autoSuggestList.size() > autoSuggestCount;
		if (autoSuggestList != null && flag) {
			setDisplayMoreItems(true);
			//since we get n+1 values from query and display only n, 
			//hence removing the last element so that correct size is sent to be displayed on the UI
			autoSuggestList.remove(autoSuggestList.size() - 1);
		} else {
			setDisplayMoreItems(false);
		}

		// The result also becomes the list that getSelectionList and the validation methods match
		// against.
		setTempSearchItemsList(autoSuggestList);
		return autoSuggestList;
	}

	/**
	 * Search for items for the entered string value. Stores the search items into a cache.
	 * @param submittedValue String for which we are performing search
	 * @return Instant search result items for the input value
	 */

	public ArrayList fetchSearchResults(String submittedValue) {
		// Unlike the no-argument search, the text comes from the caller, and a null or blank term
		// skips the search, giving an empty list and no more-items flag.
		ArrayList autoSuggestList = new ArrayList();
		String searchTerm = submittedValue;
		if (searchTerm == null) {
			searchTerm = "";
		} else {
			searchTerm = searchTerm.trim();
		}
		if (m_SearchBean != null && searchTerm.length() > 0) {
			autoSuggestList = CollectionUtils.asArrayList(
					m_SearchBean.getInstantSearchResults(Integer.parseInt(getSearchItemsCount()), searchTerm));
		}
		// Same trimming as the other search: with searchItemsCount "10", 11 results become 10 and
		// set the more-items flag.
		int autoSuggestCount = Integer.parseInt(getSearchItemsCount());
		boolean flag = autoSuggestList.size() > autoSuggestCount;
		if (autoSuggestList != null && flag) {
			setDisplayMoreItems(true);
			//since we get n+1 values from query and display only n, 
			//hence removing the last element so that correct set is displayed
			autoSuggestList.remove(autoSuggestList.size() - 1);
		} else {
			setDisplayMoreItems(false);
		}

		m_TempSearchItemsList = autoSuggestList;
		return autoSuggestList;
	}

	/**
	 * Validates the data present in the input text field
	 * @param event ADF ClientEvent
	 */
	public void validateData(final ClientEvent event) {
		Profiler.captureEventHandler();

		RichInputText inputText = (RichInputText) event.getComponent().findComponent("itext_lovssli");
		// Typed text is checked only when the field is not editable; in editable mode
		// setSelectedLabel has already committed it, and only the repaint below runs.
		if (!Boolean.parseBoolean(m_Editable)) {
			s_Logger.log(Level.FINEST, "Validate Data on blur of the component of non-editable type");

			// A null label goes into the matching branch, where it matches nothing and so reverts
			// to m_TempVal, while an empty label clears the value to empty strings. Matching
			// compares the trimmed text with item labels exactly and is case-sensitive: typing
			// "Doc" against labels "Docs" and "Doc" picks "Doc", and "doc" picks nothing.
			if (m_SelectedLabel == null || !m_SelectedLabel.isEmpty()) {
				boolean flag = false;
				if (m_SelectedLabel != null) {
					m_SelectedLabel = m_SelectedLabel.trim();
				}
				List<SelectItem> autoSuggest = getSelectionList();
				for (SelectItem item : autoSuggest) {
					if (item.getLabel().equals(m_SelectedLabel)) {
						flag = true;
						m_Value.setLabel(m_SelectedLabel);
						m_Value.setDescription(item.getDescription());
						m_Value.setValue(item.getValue());
						break;
					}
				}
				if (!flag) {
					m_Value.setLabel(m_TempVal.getLabel());
					m_Value.setValue(m_TempVal.getValue());
					m_Value.setDescription(m_TempVal.getDescription());
				}

			} else {
				m_Value.setLabel("");
				m_Value.setDescription("");
				m_Value.setValue("");
			}
			// The result becomes the new committed value and the search list is cleared, so a
			// second validation before a new search always falls back to m_TempVal.
			m_TempVal.setLabel(m_Value.getLabel());
			m_TempVal.setValue(m_Value.getValue());
			m_TempVal.setDescription(m_Value.getDescription());
			m_TempSearchItemsList.clear();
		}

		// The input is rewritten with the committed label whether or not the field is editable, so
		// unmatched text is replaced on screen.
		inputText.setValue(m_Value.getLabel());
		AdfFacesContext.getCurrentInstance().addPartialTarget(inputText);

		// In screen reader mode for LIBRARY, an empty committed label still fires the client event
		// so the client learns the value was cleared.
		if (RecentItemType.LIBRARY.equals(m_RecentItemType) && m_ScreenReaderMode) {
			if (m_Value.getLabel() == null || m_Value.getLabel().isEmpty()) {
				RichInputText flov = (RichInputText) JsfUtils.findComponentViaParent(event.getComponent(), "it1_flov");
				String clientId = (flov == null) ? null : flov.getClientId();
				FacesContext facesContext = FacesContext.getCurrentInstance();
				ExtendedRenderKitService erks = Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
				erks.addScript(facesContext, "oracle.wcc.adf.lovssli.executeClientEvent('" + m_ValueChangeEvent + "', '" + clientId
						+ "')");
			}
		}

	}

	/**
	 * Processes the selection made in Screen Reader Mode.
	 * Updates the model values corresponding to the data entered in the text field.
	 * @param event ADF ClientEvent 
	 * @param folderName Name of the folder 
	 */
	public void screenReaderValidateData(final ClientEvent event, final String folderName) {
		Profiler.captureEventHandler();

		UIComponent component = event.getComponent();
		// The input is looked up by a library-qualified id relative to the source component, not
		// by the plain id used by the other handlers.
		RichInputText inputText = (RichInputText) JsfUtils.findComponentViaParent(component, "library:itext_lovssli");
		if (m_SelectedLabel == null) {
			m_SelectedLabel = "";
		}
		// Text equal to folderName is left as it is; a null label is treated as empty first, so an
		// empty folderName also skips the check.
		if (!m_SelectedLabel.equals(folderName)) {
			boolean flag = false;
			List<SelectItem> autoSuggest = getSelectionList();
			for (SelectItem item : autoSuggest) {
				if (item.getLabel().equals(m_SelectedLabel)) {
					flag = true;
					m_Value.setLabel(m_SelectedLabel);
					m_Value.setDescription(item.getDescription());
					m_Value.setValue(item.getValue());
					break;
				}
			}
			if (!flag) {
				m_Value.setLabel(m_TempVal.getLabel());
				m_Value.setValue(m_TempVal.getValue());
				m_Value.setDescription(m_TempVal.getDescription());
			}
			m_TempVal.setLabel(m_Value.getLabel());
			m_TempVal.setValue(m_Value.getValue());
			m_TempVal.setDescription(m_Value.getDescription());
			m_TempSearchItemsList.clear();
			inputText.setValue(m_Value.getLabel());
			// On a match the client event is queued and the method returns without repainting the
			// input; without a match the input, now showing the reverted label, is repainted.
			if (flag) {
				RichInputText flov = (RichInputText) JsfUtils.findComponentViaParent(component, "it1_flov");
				String clientId = (flov == null) ? null : flov.getClientId();
				FacesContext facesContext = FacesContext.getCurrentInstance();
				ExtendedRenderKitService erks = Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
				erks.addScript(facesContext, "oracle.wcc.adf.lovssli.executeClientEvent('" + m_ValueChangeEvent + "', '"
						+ clientId + "')");
				return;
			}
			AdfFacesContext.getCurrentInstance().addPartialTarget(inputText);
		}
	}

	/**
	 * Event handler that only records the event with the profiler
	 * @param event ADF ClientEvent
	 */
	public void addMessage(final ClientEvent event) {
		// Lets a client event be bound to this bean with no effect on its state.
		Profiler.captureEventHandler();
	}

	/**
	 * This will refresh the recent items
	 * @param event ADF ClientEvent
	 */
	public void refreshRecentItems(final ClientEvent event) {
		Profiler.captureEventHandler();
		String submittedValue;
		// Both lists are emptied and the input is made not required before either popup opens.
		resetPopupValues();
		RichGoImageLink dropdownBtn = (RichGoImageLink) event.getComponent().findComponent("link_lovssli");
		RichInputText itext = (RichInputText) event.getComponent().findComponent("itext_lovssli");
		itext.setRequired(false);
		if (m_ScreenReaderMode) {
			s_Logger.log(Level.FINE, "refresh search items in screen reader mode");
			// In screen reader mode the text comes from the "inputString" parameter and the search
			// runs on it; a blank string leaves the list empty. The screen reader popup is aligned
			// after the dropdown link.
			submittedValue = (String) event.getParameters().get("inputString");
			fetchSearchResults(submittedValue);
			RichPopup screenReaderPopup = (RichPopup) event.getComponent().findComponent("sslilov_screenReader");
			PopupHints hints = new PopupHints();
			hints.add(PopupHints.HintTypes.HINT_ALIGN_ID, dropdownBtn.getClientId());
			hints.add(PopupHints.HintTypes.HINT_ALIGN, PopupHints.AlignTypes.ALIGN_AFTER_END);
			screenReaderPopup.show(hints);
		} else {
			s_Logger.log(Level.FINE, "refresh recent items in normal mode");
			// The editable string is compared exactly with "false", so only that exact text
			// triggers validation here. Validation runs before the disabled check, so typed text
			// is still committed or reverted on a disabled field, which then returns without
			// opening the popup.
			if ("false".equals(m_Editable)) {
				validateData(event);
			}
			if (m_Disabled.equals("true")) {
				return;
			}
			fetchRecentItems();

			// Recent items are reloaded from preferences on every open; the popup is hidden and
			// shown again aligned after the end of the dropdown link.
			RichPopup recentListPopup = (RichPopup) dropdownBtn.findComponent("pop-recent-lovssli");
			PopupHints hints = new PopupHints();
			recentListPopup.hide();
			hints.add(PopupHints.HintTypes.HINT_ALIGN_ID, dropdownBtn.getClientId());
			hints.add(PopupHints.HintTypes.HINT_ALIGN, PopupHints.AlignTypes.ALIGN_AFTER_END);
			recentListPopup.show(hints);
		}

	}

	/**
	 * Method to make the first field mandatory
	 * @param event ADF ClientEvent
	 */
	public void setRequiredAttribute(final ClientEvent event) {
		Profiler.captureEventHandler();

		RichInputText itext = (RichInputText) event.getComponent().findComponent("itext_lovssli");
		// parseBoolean makes a null or non-"true" m_Required leave the field optional.
		itext.setRequired(Boolean.parseBoolean(m_Required));
	}

	/**
	 * Method to make the first field non mandatory
	 * @param event ADF ClientEvent
	 */
	public void setRequiredAttributeToFalse(final ClientEvent event) {
		Profiler.captureEventHandler();

		RichInputText itext = (RichInputText) event.getComponent().findComponent("itext_lovssli");
		itext.setRequired(false);
	}

	/**
	 * To reset the values of the search list and recent list
	 */
	public void resetPopupValues() {
		m_TempSearchItemsList.clear();
		m_TempRecentItemsList.clear();
	}

	/**
	 * Processes the selection made in Screen Reader Mode.
	 * Updates the model values corresponding to the selected items.
	 * @param event ADF ClientEvent 
	 */
	public void screenReaderItemSelection(final ClientEvent event) {
		Profiler.captureEventHandler();
		// The parameter names here differ from onSelect's (itemIdentity, itemDescription). Unlike
		// onSelect, this handler adds nothing to the recent items.
		String label = (String) event.getParameters().get("userName");
		String itemId = (String) event.getParameters().get("itemIdentity");
		String desc = (String) event.getParameters().get("itemDescription");
		m_Value.setLabel(label);
		m_Value.setDescription(desc);
		m_Value.setValue(itemId);
		s_Logger.log(Level.FINEST, "Selected item label in screen reader mode = " + label);
		s_Logger.log(Level.FINEST, "Selected item Id in screen reader mode = " + itemId);
		m_TempVal.setLabel(label);
		m_TempVal.setValue(itemId);
		m_TempVal.setDescription(desc);
		RichInputText itext = (RichInputText) event.getComponent().findComponent("itext_lovssli");
		// Clears any style class on the input once an item is picked.
		itext.setStyleClass("");

		if (RecentItemType.LIBRARY.equals(m_RecentItemType)) {
			RichInputText flov = (RichInputText) JsfUtils.findComponentViaParent(event.getComponent(), "it1_flov");
			String clientId = (flov == null) ? null : flov.getClientId();
			FacesContext facesContext = FacesContext.getCurrentInstance();
			ExtendedRenderKitService erks = Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
			erks.addScript(facesContext, "oracle.wcc.adf.lovssli.executeClientEvent('" + m_ValueChangeEvent + "', '" + clientId
					+ "')");
		}
	}

	public void valueChanged(final ValueChangeEvent event) {
		Profiler.captureEventHandler();
		// Only editable fields react; without a valueChangeClientEvent attribute on the source
		// component nothing is queued.
		if (Boolean.parseBoolean(m_Editable)) {
			String valueChangeClientEvent = (String) event.getComponent().getAttributes().get("valueChangeClientEvent");

			if (valueChangeClientEvent != null) {
				FacesContext facesContext = FacesContext.getCurrentInstance();
				ExtendedRenderKitService erks = Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
				erks.addScript(facesContext, "oracle.wcc.adf.lovssli.invokeClientEvent('" + valueChangeClientEvent + "', '" + event
						+ "')");
			}
		}
	}

	public void dynamicPopupFetchListener(final PopupFetchEvent popupFetchEvent) {
		Profiler.captureEventHandler();
		// Reads itemId from the attributes of the component that raised the fetch. Without a
		// tooltip bean the tooltip is set to null, clearing any earlier one.
		String itemId = (String) JsfUtils.resolveExpression("#{source.attributes.itemId}");
		String tooltip = null;
		if (m_DynamicToolTipBean != null) {
			tooltip = m_DynamicToolTipBean.getDynamicTooltip(itemId);
		}
		setDynamicToolTip(tooltip);
	}

}
