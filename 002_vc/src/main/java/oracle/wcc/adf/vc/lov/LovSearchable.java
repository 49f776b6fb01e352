/*
 * A source of search results for the large lists of values: the instant search that fills the
 * list as the user types, and the check of an item that was typed in rather than picked.
 */
package oracle.wcc.adf.vc.lov;

import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Searches the items of a list of values.
 */
public interface LovSearchable
{
    /**
     * @param count The most items to return.
     * @param searchTerm The text to search for, or null or empty for any.
     * @return The matching items.
     */
    List<SelectItem> getInstantSearchResults(Integer count, String searchTerm);

    /**
     * @param item An item.
     * @return Whether the item is a valid value of the list.
     */
    boolean isItemValid(SelectItem item);
}
