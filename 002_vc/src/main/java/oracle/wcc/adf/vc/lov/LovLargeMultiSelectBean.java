/*
 * Backs a multi-select list-of-values widget. The user types a search string or opens a
 * recent-items popup, picks entries, and the picks build up in the selected list held in m_Value.
 * Server-side listeners take client events and change m_Value or an AccessControlList. They record
 * each pick as a recent item through LovPreferences and mark the selected-list or options panel
 * for partial refresh. Search results come from a LovSearchable and are capped by the cut-off
 * strings, which must hold integers before any listener that parses them runs.
 */
package oracle.wcc.adf.vc.lov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.nav.RichGoImageLink;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.AccessControlList;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.CollectionUtils;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

public class LovLargeMultiSelectBean implements Serializable {
  /**
   * Text typed into the search field. searchItems treats a value equal to the placeholder text,
   * ignoring case, as an empty search and overwrites this field with "".
   */
  private String m_SearchString = "";
  private int m_FilteredItemsSize;
  private ArrayList<LovItem> m_RecentItems;
  /**
   * Latest search results, trimmed by searchItems to at most the filtered cut-off. It stays null
   * until a search runs or the setter is called.
   */
  private ArrayList<SelectItem> m_FilteredList;
  /**
   * Set by searchItems: true when the search bean returned more rows than the cut-off and the
   * extra row was dropped.
   */
  private boolean m_MoreItems;
  /**
   * Both cut-offs are kept as strings and parsed with Integer.parseInt where they are used. A null
   * or non-numeric filtered cut-off makes searchItems throw NumberFormatException, and a bad
   * recent cut-off does the same in every listener that builds LovPreferences.
   */
  private String m_CutOffFilteredList;
  private String m_CutOffRecentList;
  /**
   * Current selections shown in the selected list. The listeners append to and remove from this
   * same list instance, so a list passed to setValue is changed in place.
   */
  private ArrayList<SelectItem> m_Value = new ArrayList<SelectItem>();
  private String m_PlaceholderText;
  private String m_Required;
  private String m_RequiredMessageDetail;
  private LovSearchable m_SearchBean;
  private AccessControlList.Type m_AclType;
  private AccessControlList m_AccessControlList;
  private boolean m_Acl;
  private String m_Disabled;
  private RecentItemType m_RecentItemType;
  /**
   * Captured once in the constructor. When true, showContextSpecificDropDown always opens the
   * auto-suggest popup instead of the recent-items popup.
   */
  private boolean m_ScreenReaderMode;
  private String m_MaxItemsDisplay = "10";

  /**
   * Must be built while a Trinidad RequestContext is current, because the accessibility mode is
   * read here.
   */
  public LovLargeMultiSelectBean(RecentItemType recentType) {
    m_RecentItemType = recentType;
    m_ScreenReaderMode =
        RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER;
  }

  public String getSearchString() {
    return m_SearchString;
  }

  public void setSearchString(String searchString) {
    this.m_SearchString = searchString;
  }

  /**
   * Recomputes the size from m_FilteredList on every read, so a value stored through the setter is
   * replaced at the next call; 0 when no list exists.
   */
  public int getFilteredItemsSize() {
    m_FilteredItemsSize = (m_FilteredList != null) ? m_FilteredList.size() : 0;
    return m_FilteredItemsSize;
  }

  public void setFilteredItemsSize(int filteredLstSize) {
    this.m_FilteredItemsSize = filteredLstSize;
  }

  public boolean isMoreItems() {
    return m_MoreItems;
  }

  public void setMoreItems(boolean moreItems) {
    m_MoreItems = moreItems;
  }

  public void setCutOffFilteredList(String filteredLstCount) {
    m_CutOffFilteredList = filteredLstCount;
  }

  public String getCutOffFilteredList() {
    return m_CutOffFilteredList;
  }

  public void setCutOffRecentList(String recentLstCount) {
    m_CutOffRecentList = recentLstCount;
  }

  public String getCutOffRecentList() {
    return m_CutOffRecentList;
  }

  public void setValue(ArrayList<SelectItem> selectedList) {
    this.m_Value = selectedList;
  }

  public ArrayList<SelectItem> getValue() {
    return m_Value;
  }

  public void setRequired(String required) {
    this.m_Required = required;
  }

  public String getRequired() {
    return m_Required;
  }

  public void setRequiredMessageDetail(String requiredMsg) {
    this.m_RequiredMessageDetail = requiredMsg;
  }

  public String getRequiredMessageDetail() {
    return m_RequiredMessageDetail;
  }

  public void setSearchBean(LovSearchable SearchBean) {
    m_SearchBean = SearchBean;
  }

  public LovSearchable getSearchBean() {
    return m_SearchBean;
  }

  public List<LovItem> getRecentItems() {
    return m_RecentItems;
  }

  public ArrayList<SelectItem> getFilteredList() {
    return m_FilteredList;
  }

  public void setFilteredList(ArrayList<SelectItem> filteredList) {
    m_FilteredList = filteredList;
  }

  public void setPlaceholderText(String placeholderText) {
    m_PlaceholderText = placeholderText;
  }

  public void setAclType(AccessControlList.Type aclType) {
    m_AclType = aclType;
  }

  public AccessControlList.Type getAclType() {
    return m_AclType;
  }

  public void setAcl(boolean acl) {
    m_Acl = acl;
  }

  public boolean isAcl() {
    return m_Acl;
  }

  /**
   * Switches the bean to ACL mode and mirrors every entry into m_Value as a SelectItem of value,
   * label and description. Existing selections are kept, so each call appends another copy of the
   * entries.
   */
  public void setAccessControlList(AccessControlList acl) {
    m_AccessControlList = acl;
    m_AclType = acl.getType();
    setAcl(true);
    for (AccessControlList.AccessControlEntry entry : m_AccessControlList.getAccessControlEntries()) {
      SelectItem item = new SelectItem(entry.getValue(), entry.getLabel(), entry.getDescription());
      getValue().add(item);
    }
  }

  public AccessControlList getAccessControlList() {
    return m_AccessControlList;
  }

  public String getPlaceholderText() {
    return m_PlaceholderText;
  }

  public String getDisabled() {
    return m_Disabled;
  }

  public void setDisabled(String Disabled) {
    m_Disabled = Disabled;
  }

  public boolean isScreenReaderMode() {
    return m_ScreenReaderMode;
  }

  /**
   * Adds one pick to m_Value and, unless it is ad-hoc text, stores it as a recent item. Afterwards
   * the "main_lovmsli" panel is marked for partial refresh.
   */
  public void addItem(ClientEvent event) {
    Profiler.captureEventHandler();

    // Built before the branch, so an unparsable recent cut-off fails the event before anything is
    // added.
    LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(m_CutOffRecentList));
    UIComponent component = event.getComponent();
    String listToChoose = (String)event.getParameters().get("listType");
    SelectItem selectedItem;
    UIComponent selectedRowComp = event.getComponent();

    // Picks from the recent list come fully described in the event parameters, including their
    // pinned state, which is carried into the stored recent item.
    if ("RecentItems".equalsIgnoreCase(listToChoose)) {

      // Added selected Item in the Recent List to the "To" list
      String itemId = (String)event.getParameters().get("itemId");
      String itemName = (String)event.getParameters().get("itemName");
      String tooltip = (String)event.getParameters().get("tooltip");
      Boolean pinnedStatus = (Boolean)event.getParameters().get("pinnedStatus");
      selectedItem = new SelectItem(itemId, itemName, tooltip);
      getValue().add(selectedItem);

      LovItem item = new LovItem(itemId, itemName, pinnedStatus, tooltip);

      // Write the selected value to CS property
      lovuserPref.addRecentItem(item);
    } else {
      // Other picks come from a result row: the SelectItem stored on the component's "rowVal"
      // attribute is used when present.
      selectedItem = (SelectItem)selectedRowComp.getAttributes().get("rowVal");
      boolean isAdhocText = (Boolean)event.getParameters().get("isAdhocEntry");
      // Without a row value, the pick is either free text, used as value, label and description
      // alike, or is built from the itemId, itemName and tooltip parameters.
      if (selectedItem == null) {
        if (isAdhocText) {
          String adhocEntry = (String)event.getParameters().get("adhocEntry");
          selectedItem = new SelectItem(adhocEntry, adhocEntry, adhocEntry);
        } else {
          String itemId = (String)event.getParameters().get("itemId");
          String itemName = (String)event.getParameters().get("itemName");
          String tooltip = (String)event.getParameters().get("tooltip");
          selectedItem = new SelectItem(itemId, itemName, tooltip);
        }
      }
      List<SelectItem> selectedList = getValue();

      selectedList.add(selectedItem);
      // Ad-hoc text is added to the selection but never to the recent items. Other picks are
      // stored unpinned.
      if (!isAdhocText) {
        LovItem lovItem =
          new LovItem(selectedItem.getValue().toString(), selectedItem.getLabel(), false, selectedItem.getDescription());
        lovuserPref.addRecentItem(lovItem);
      }
    }
    // The panel is found by walking up from the event's component, so that component must sit
    // inside the container that holds "main_lovmsli".
    UIComponent selectedListPgl = JsfUtils.findComponentViaParent(component, "main_lovmsli");
    AdfFacesContext.getCurrentInstance().addPartialTarget(selectedListPgl);
  }

  /**
   * Handles a pick in ACL mode. It appends a new access control entry for itemId, labelled and
   * described from the event, and refreshes "main_lovmsli". It also adds the same item to m_Value
   * and records it as an unpinned recent item.
   */
  public void addAcl(ClientEvent event) {

    Profiler.captureEventHandler();

    UIComponent component = event.getComponent();
    String itemId = (String)event.getParameters().get("itemId");
    String itemName = (String)event.getParameters().get("itemName");
    String tooltip = (String)event.getParameters().get("tooltip");

    // add to ACL
    AccessControlList acl = getAccessControlList();
    AccessControlList.AccessControlEntry accessControlEntry =
      acl.newAccessControlEntry(itemId, new Privilege(new Long(1)));
    accessControlEntry.setDescription(tooltip);
    accessControlEntry.setLabel(itemName);
    // The entry is appended to the live entry list returned by the ACL, so it is not checked
    // against existing entries for the same id.
    acl.getAccessControlEntries().add(accessControlEntry);
    UIComponent selectedListPgl = JsfUtils.findComponentViaParent(component, "main_lovmsli");
    AdfFacesContext.getCurrentInstance().addPartialTarget(selectedListPgl);
    // add to CS:
    LovItem lovItem = new LovItem(itemId, itemName, Boolean.FALSE, tooltip);
    SelectItem selectedItem = new SelectItem(itemId, itemName, tooltip);
    getValue().add(selectedItem);
    LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(m_CutOffRecentList));
    lovuserPref.addRecentItem(lovItem);
  }

  /**
   * Removes the SelectItem stored on the clicked row under "selectedRowToBeDeleted" and refreshes
   * "main_lovmsli".
   */
  public void delete(ClientEvent event) {
    Profiler.captureEventHandler();

    UIComponent selectedRowComp = event.getComponent();

    List<SelectItem> selectedList = getValue();
    SelectItem selectedRowToBeDeleted = (SelectItem)selectedRowComp.getAttributes().get("selectedRowToBeDeleted");
    // List.remove drops only the first element equal to the stored item. If none matches, the list
    // is left unchanged.
    selectedList.remove(selectedRowToBeDeleted);

    UIComponent m_SelectedListPgl = JsfUtils.findComponentViaParent(selectedRowComp, "main_lovmsli");
    AdfFacesContext.getCurrentInstance().addPartialTarget(m_SelectedListPgl);
  }

  /**
   * Removes the entry stored on the component from the ACL's entry list and refreshes
   * "main_lovmsli". m_Value is not changed by this handler.
   */
  public void removeAcl(ClientEvent event) {
    Profiler.captureEventHandler();
    UIComponent component = event.getComponent();
    AccessControlList.AccessControlEntry accessControlEntry =
      (AccessControlList.AccessControlEntry)component.getAttributes().get("accessControlEntry");
    getAccessControlList().getAccessControlEntries().remove(accessControlEntry);
    UIComponent m_SelectedListPgl = JsfUtils.findComponentViaParent(component, "main_lovmsli");
    AdfFacesContext.getCurrentInstance().addPartialTarget(m_SelectedListPgl);
  }

  /**
   * Flips the pinned state of one recent item, reloads m_RecentItems and asks the client to
   * refresh both the options and the selected panels.
   */
  public void toggle(ClientEvent event) {

    Profiler.captureEventHandler();

    String itemId = (String)event.getParameters().get("id");
    // pinnedStatus is the state the client currently shows, read through toString so either a
    // Boolean or a String parameter parses.
    boolean isPinned = Boolean.parseBoolean(((event.getParameters().get("pinnedStatus"))).toString());

    LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(m_CutOffRecentList));

    List recentItemList = lovuserPref.getRecentItems();

    Iterator it = recentItemList.iterator();

    while (it.hasNext()) {
      LovItem item = (LovItem)it.next();
      String itemName = item.getId();
      // Ids are matched ignoring case, and only the first match is changed.
      boolean flag = itemName.equalsIgnoreCase(itemId);

      if (flag) {
        // Example: the client sends pinnedStatus "true", so the item is written back with isPinned
        // false.
        item.setIsPinned(!isPinned);
        lovuserPref.addRecentItem(item);
        break;
      }

    }
    // Reloaded after the write, so the list reflects the new pin and the recent cut-off.
    m_RecentItems = lovuserPref.getRecentItems();
    //Add PartialTarget to options List
    UIComponent optionListPgl = JsfUtils.findComponentViaParent(event.getComponent(), "pgl21_lovmsli");
    AdfFacesContext.getCurrentInstance().addPartialTarget(optionListPgl);
   
    //Add PartialTarget to selected List
    UIComponent selectedListPgl = JsfUtils.findComponentViaParent(event.getComponent(),isAcl()? "selAclPgl2" : "pgl212_lovmsli");
        
    //javascript method, for doing selectively partial refresh between optionListPgl and selectedListPgl
    
    final FacesContext facesContext = FacesContext.getCurrentInstance();
    // The refresh is done by a queued client script that receives the client ids of both panels.
    // The selected panel is "selAclPgl2" in ACL mode and "pgl212_lovmsli" otherwise.
    final ExtendedRenderKitService erks =
      (ExtendedRenderKitService)Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
    erks.addScript(facesContext,
                   "oracle.wcc.adf.lov.msli.refreshDropdown('" + optionListPgl.getClientId() + "','" +
                   selectedListPgl.getClientId() + "')");
    
  }

  /**
   * Rejects the field only when it is required, nothing is selected and no text was typed.
   */
  public void validateForRequiredAttr(FacesContext facesContext, UIComponent component,
                                      Object object) throws ValidatorException {
    List list = (List)getValue();
    String textValue = (object != null) ? object.toString() : null;
    String requiredMsgDetail = this.getRequiredMessageDetail();
    String required = this.getRequired();
    // Boolean.valueOf ignores case and yields false for null, so an unset required attribute never
    // fails validation.
    if (Boolean.valueOf(required)) {
      // Example: required "TRUE", m_Value empty and submitted value "" raises
      // LOV_REQUIRED_ERROR_MESSAGE with the configured detail text. Any selection or any non-empty
      // typed text passes.
      if (list.size() == 0 && (textValue == null || (textValue != null && textValue.isEmpty()))) {
        String resource =
          LocalizationUtils.formatMessage(MainBundle.class, "LOV_REQUIRED_ERROR_MESSAGE", new Object[] { });
        FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, resource, requiredMsgDetail);
        throw new ValidatorException(message);
      }
    }
  }
  
  /**
   * Opens one of two popups anchored after the end of the "mb_Undo_lovmsli" link, and does nothing
   * when m_Disabled parses as true.
   */
  public void showContextSpecificDropDown(ClientEvent event) {
    Profiler.captureEventHandler();
    
    String inputValue = m_SearchString;
     boolean isDisabled = Boolean.parseBoolean(m_Disabled);
    if(!isDisabled){

        Object eventParameter =  event.getParameters().get("displayRecentItems");
        Boolean displayRecentItems = false;
        if( eventParameter != null )
            displayRecentItems = (Boolean)eventParameter;

        // The auto-suggest popup is chosen when there is search text and the client did not ask
        // for recent items, or always in screen-reader mode. Otherwise the recent-items popup
        // opens.
        if ((inputValue!=null && !inputValue.isEmpty() && !displayRecentItems) || m_ScreenReaderMode) {

            RichGoImageLink dropdownBtn =
                (RichGoImageLink)event.getComponent().findComponent("mb_Undo_lovmsli");
            RichPopup autoSuggestPopup = (RichPopup)dropdownBtn.findComponent("autoSuggestPopup_lovmsli");

            //refresh the filtered list before showing the suggestions
            searchItems();
            // Results are refreshed first. The popup is then hidden and shown again with fresh
            // hints, so it is realigned to the link each time.
            RichPopup.PopupHints hints = new RichPopup.PopupHints();
            autoSuggestPopup.hide();
            hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, dropdownBtn.getClientId());
            hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
            autoSuggestPopup.show(hints);
        } else {
            RichGoImageLink dropdownBtn =
                (RichGoImageLink)event.getComponent().findComponent("mb_Undo_lovmsli");
            // The recent-items popup is looked up from the link, so both popups must be reachable
            // from "mb_Undo_lovmsli" by findComponent.
            RichPopup recentListPopup = (RichPopup)dropdownBtn.findComponent("p1_lovmsli");
            RichPopup.PopupHints hints = new RichPopup.PopupHints();
            hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, dropdownBtn.getClientId());
            hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
            recentListPopup.show(hints);

            // m_RecentItems is reloaded from the user properties each time this popup opens.
            LovPreferences lovuserPref = new LovPreferences(m_RecentItemType, Integer.parseInt(m_CutOffRecentList));
            m_RecentItems = lovuserPref.getRecentItems();
        }
    }

  }
  
  /**
   * When the component carries a "valueChangeClientEvent" attribute, queues a client script that
   * raises the named event. The second argument is the ValueChangeEvent's toString text.
   */
  public void changeAccessControl(ValueChangeEvent event) {
      Profiler.captureEventHandler();
      //invoke the client event named by the valueChangeClientEvent attribute
      String valueChangeEvent = (String)event.getComponent().getAttributes().get("valueChangeClientEvent");
      if(valueChangeEvent!=null) {
          final FacesContext facesContext = FacesContext.getCurrentInstance();
          final ExtendedRenderKitService erks =
            (ExtendedRenderKitService)Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
          
          erks.addScript(facesContext,
                         "oracle.wcc.adf.lov.invokeClientEvent('" + valueChangeEvent + "','"+event+"')");
          
      }
  }

  /**
   * Reloads m_FilteredList from the search bean and caps it at the filtered cut-off.
   */
  private void searchItems() {

      // Parsed on every call, so the cut-off must be numeric before the first search.
      int maxFilteredListSize = Integer.parseInt(m_CutOffFilteredList);
      // The placeholder text shown in an empty field can arrive as the search value, so it is
      // cleared before searching.
      if (m_SearchString != null && m_SearchString.equalsIgnoreCase(m_PlaceholderText)) {
          m_SearchString = "";
      }

      // Without a search bean, the previous m_FilteredList is kept and only re-capped below.
      if (m_SearchBean != null) {
          m_FilteredList = CollectionUtils.asArrayList(m_SearchBean.getInstantSearchResults(maxFilteredListSize,m_SearchString));
      }

      // Only one row is removed, the last. Example: with cut-off "10" and 11 results, m_MoreItems
      // becomes true and 10 rows remain; with exactly 10 results, m_MoreItems is false.
      if (m_FilteredList != null) {
          if (m_FilteredList.size() > maxFilteredListSize) {
              m_MoreItems = true;
              m_FilteredList.remove(m_FilteredList.size() - 1);
          } else
              m_MoreItems = false;
      }
  }
  
    public void setMaxItemsDisplay(String maxItems) {
        m_MaxItemsDisplay = maxItems;
    }

    public String getMaxItemsDisplay() {
        return m_MaxItemsDisplay;
    }
}
