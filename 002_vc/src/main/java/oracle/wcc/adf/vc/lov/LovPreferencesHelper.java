/*
 * Computes a new recent-items list for LovPreferences: an inserted item goes first, replacing the
 * entry with the same id, and when the list grows past its cap the last unpinned item (or, if all
 * are pinned, the last item) drops out. Removal drops the entry with the item's id. Both change and
 * return the list given at construction.
 */
package oracle.wcc.adf.vc.lov;

import java.util.List;

/**
 * Inserts into and removes from a list of recent items.
 */
public class LovPreferencesHelper
{
    private final List<LovItem> m_Items;
    private final int m_MaxItems;

    /**
     * @param items The recent items, most recent first.
     * @param maxItems The most items the list keeps.
     */
    public LovPreferencesHelper(List<LovItem> items, int maxItems)
    {
        m_Items = items;
        m_MaxItems = maxItems;
    }

    /**
     * @param item The item to put first.
     * @param togglePinned Whether to flip the item's pinned flag first.
     * @return The list.
     */
    public List<LovItem> insert(LovItem item, boolean togglePinned)
    {
        if (togglePinned)
            item.setIsPinned(!item.getIsPinned());
        m_Items.remove(item);
        m_Items.add(0, item);
        if (m_Items.size() > m_MaxItems)
        {
            int last = m_Items.size() - 1;
            int drop = last;
            while (drop > 0 && m_Items.get(drop).getIsPinned())
                drop--;
            m_Items.remove((drop > 0) ? drop : last);
        }
        return m_Items;
    }

    /**
     * @param item The item to drop.
     * @return The list.
     */
    public List<LovItem> remove(LovItem item)
    {
        m_Items.remove(item);
        return m_Items;
    }
}
