/*
 * The base of the model's queries: the page asked for (item offset and maximum item count), and
 * what the last execution found (the items on the page and the total hit count).
 */
package oracle.wcc.adf.model;

import java.io.Serializable;

/**
 * A query.
 */
public abstract class AbstractQuery implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int m_ItemOffset;
  private int m_MaxItemCount = 25;
  private int m_ItemCount;
  private int m_HitCount;

  /**
   * Runs the query, replacing its items, item count and hit count.
   */
  public abstract void executeQuery();

  /** @return The offset of the first item of the page. */
  public int getItemOffset()
  {
    return m_ItemOffset;
  }

  /** @param itemOffset The offset of the first item of the page. */
  public void setItemOffset(int itemOffset)
  {
    m_ItemOffset = itemOffset;
  }

  /** @return The most items on a page. */
  public int getMaxItemCount()
  {
    return m_MaxItemCount;
  }

  /** @param maxItemCount The most items on a page. */
  public void setMaxItemCount(int maxItemCount)
  {
    m_MaxItemCount = maxItemCount;
  }

  /** @return The number of items on the page. */
  public int getItemCount()
  {
    return m_ItemCount;
  }

  /** @param itemCount The number of items on the page. */
  protected void setItemCount(int itemCount)
  {
    m_ItemCount = itemCount;
  }

  /** @return The number of items that match, on all pages. */
  public int getHitCount()
  {
    return m_HitCount;
  }

  /** @param hitCount The number of items that match, on all pages. */
  public void setHitCount(int hitCount)
  {
    m_HitCount = hitCount;
  }
}
