/*
 * Reads and writes one user's recent items for one kind of list of values, stored as a flat string
 * list property in the session's user properties under the RecentItemType key. Every operation
 * reads the stored list, decodes it into LovItem objects and applies the change through
 * LovPreferencesHelper. It then encodes the whole list again and writes it back. No state is
 * cached between calls, so each instance always works on the current stored value.
 */
package oracle.wcc.adf.vc.lov;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.util.CollectionUtils;

public class LovPreferences {
  /**
   * Number of strings stored per item: id, name, pinned flag and description. The value is also
   * written as the first element of every stored list.
   */
  private static final int LOV_ATTRIBUTES_NUMBER = 4;

  private static final WccLogger s_Logger = WccLogger.getLogger();
  private int m_MaxRecentItems;
  private String m_LovType;


  /**
   * The RecentItemType key names the property. maxRecentList caps both reads and the helper's
   * insert and remove.
   */
  public LovPreferences(RecentItemType recentType, int maxRecentList) {
    m_LovType = recentType.getKey();
    m_MaxRecentItems = maxRecentList;
  }

  public void setMaxRecentItems(int maxRecentItems) {
    this.m_MaxRecentItems = maxRecentItems;
  }

  public int getMaxRecentItems() {
    return m_MaxRecentItems;
  }


  public void setLovType(String LovType) {
    this.m_LovType = LovType;
  }

  public String getLovType() {
    return m_LovType;
  }

  /**
   * Decodes the stored list, keeps the first m_MaxRecentItems items in stored order, then sorts
   * what remains with LovItem's natural ordering.
   */
  public ArrayList<LovItem> getRecentItems() {
    ArrayList<LovItem> lovRecentItem = new ArrayList<LovItem>();
    List<String> recentItemList = (List<String>)
        WccContext.getWccSession().getUserProperties().getListProperty(m_LovType);

    lovRecentItem = decodeLOVString(recentItemList);

    // Truncation comes before sorting. Example: with a cap of 3 and 5 stored items, the first 3
    // stored are kept and then sorted, whatever their sort order among all 5.
    if (lovRecentItem != null && lovRecentItem.size() > m_MaxRecentItems)  {
      lovRecentItem = CollectionUtils.asArrayList(lovRecentItem.subList(0, m_MaxRecentItems));

      }
    Collections.sort(lovRecentItem);
    return lovRecentItem;
  }

  /**
   * Inserts the item as unpinned through insertRecentItem.
   */
  public void addRecentItem(LovItem lovItem) {

    // A blank description is replaced by a single space, so the item's fourth stored entry is
    // never null or empty.
    if (StringUtils.isNullOrEmpty(lovItem.getShortDescription()))
      lovItem.setShortDescription(" ");

    insertRecentItem(lovItem, false);

  }

  public void removeRecentItem(LovItem lovItem) {

    if (StringUtils.isNullOrEmpty(lovItem.getShortDescription()))
      lovItem.setShortDescription(" ");

    s_Logger.log(Level.FINE, "Recent item to be removed = " + lovItem.getName());

   removeItem(lovItem);

  }

  /**
   * Rewrites the stored list without the given item, as computed by LovPreferencesHelper.remove
   * over a LinkedList copy of the decoded items.
   */
  public void removeItem(LovItem lovItem) {

    List recentItemLovList;
    UserProperties userProp = WccContext.getWccSession().getUserProperties();
    List<String> recentItemList = (List<String>)userProp.getListProperty(m_LovType);

    s_Logger.log(Level.FINE, "Recent item list in CS = " + recentItemList);

    recentItemLovList = (List<LovItem>)decodeLOVString(recentItemList);

    List<LovItem> currentRecentList = new LinkedList<LovItem>(recentItemLovList);
      
    LovPreferencesHelper lovHelper = new LovPreferencesHelper(currentRecentList, m_MaxRecentItems);
    List<LovItem> updatedRecentItemsList = (List<LovItem>)lovHelper.remove(lovItem);

    List<String> updatedList = new ArrayList<String>();
    // Re-encodes in the layout decodeLOVString expects: the count first, then four strings per
    // item.
    updatedList.add(String.valueOf(LOV_ATTRIBUTES_NUMBER));
    for (LovItem lovObject : updatedRecentItemsList) {
      updatedList.add(lovObject.getId());
      updatedList.add(lovObject.getName());
      updatedList.add(lovObject.getIsPinned() ? "true" : "false");
      updatedList.add(lovObject.getShortDescription());
    }
      
    s_Logger.log(Level.FINE, "Updated Recent item list to be added to CS = " + updatedList);
    userProp.setListProperty(m_LovType, updatedList);
  }

  /**
   * Same as addRecentItem but passes true as the helper's pinned flag, and leaves a blank
   * description as it is.
   */
  public void togglePinnedStatus(LovItem lovItem) {
      insertRecentItem(lovItem, true);
  }

  /**
   * Overwrites the stored list with the given items in their given order, without applying the
   * maximum.
   */
  public void updateRecentItemList(List<LovItem> lovlist) {
      List<String> updatedRecentItemsList = new ArrayList<String>();
      updatedRecentItemsList.add(String.valueOf(LOV_ATTRIBUTES_NUMBER));
      for (LovItem lovObject : lovlist) {
          updatedRecentItemsList.add(lovObject.getId());
          updatedRecentItemsList.add(lovObject.getName());
          updatedRecentItemsList.add(lovObject.getIsPinned() ? "true" : "false");
          updatedRecentItemsList.add(lovObject.getShortDescription());
      }
      WccContext.getWccSession().getUserProperties().setListProperty(m_LovType, updatedRecentItemsList);
  }
  
  /**
   * Shared by addRecentItem and togglePinnedStatus. The helper computes the new list from a
   * LinkedList copy of the stored items, the cap and the pinned flag, and the whole list is then
   * written back.
   */
  private void insertRecentItem(LovItem lovItem, boolean pinnedStatus) {

    List recentItemLovList;
    UserProperties userProp = WccContext.getWccSession().getUserProperties();
    List<String> recentItemList = (List<String>)userProp.getListProperty(m_LovType);

    recentItemLovList = (List<LovItem>)decodeLOVString(recentItemList);

    List<LovItem> currentRecentList = new LinkedList<LovItem>(recentItemLovList);
    LovPreferencesHelper lovHelper = new LovPreferencesHelper(currentRecentList, m_MaxRecentItems);
    List<LovItem> updatedRecentItemsList = (List<LovItem>)lovHelper.insert(lovItem, pinnedStatus);

    List<String> recentItemToInsert = new ArrayList<String>();
    recentItemToInsert.add(String.valueOf(LOV_ATTRIBUTES_NUMBER));
    for (LovItem lovObject : updatedRecentItemsList) {
      recentItemToInsert.add(lovObject.getId());
      recentItemToInsert.add(lovObject.getName());
      recentItemToInsert.add(lovObject.getIsPinned() ? "true" : "false");
      recentItemToInsert.add(lovObject.getShortDescription());
    }

    // The property is replaced as a whole, so two instances writing at once keep only the later
    // list.
    userProp.setListProperty(m_LovType, recentItemToInsert);

  }

  // The stored list starts with the attribute count, followed by groups of id, name, pinned flag and description
  private ArrayList<LovItem> decodeLOVString(List<String> items) {

    ArrayList<LovItem> lovItemList = new ArrayList<LovItem>();
      
    int recentListSize = items.size();
      
    // Starts after the count and steps four strings per item, so the list must hold one element
    // plus a multiple of four. Example: ["4","a","Alpha","true"," "] decodes to one pinned item,
    // and a list holding only the count decodes to an empty list.
    for (int i = 1; i < recentListSize; i = i + LOV_ATTRIBUTES_NUMBER) {
      String id = items.get(i);
      String name = items.get(i + 1);
      Boolean pinnnedStatus = Boolean.parseBoolean(items.get(i + 2));
      String description = items.get(i + 3);
        
        LovItem lovItem = new LovItem(id, name, pinnnedStatus, description);
     
      lovItemList.add(lovItem);
    }

    return lovItemList;
  }

}
