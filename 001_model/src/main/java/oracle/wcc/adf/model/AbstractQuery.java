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
  private Integer m_ItemCount;
  private Long m_HitCount;
  private int m_CacheMaxAge = 30;
  private boolean m_UserOverMaxAccountsForQuery;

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

  /** @return The number of items on the page, or null before the query runs. */
  public Integer getItemCount()
  {
    return m_ItemCount;
  }

  /** @param itemCount The number of items on the page, or null. */
  public void setItemCount(Integer itemCount)
  {
    m_ItemCount = itemCount;
  }

  /** @return The number of items that match, on all pages, or null before the query runs. */
  public Long getHitCount()
  {
    return m_HitCount;
  }

  /** @param hitCount The number of items that match, on all pages, or null. */
  public void setHitCount(Long hitCount)
  {
    m_HitCount = hitCount;
  }

  /** @return How old, in seconds, a cached result of this query may be to be used instead of asking the server. */
  public int getCacheMaxAge()
  {
    return m_CacheMaxAge;
  }

  /** @param cacheMaxAge How old, in seconds, a cached result may be; 0 always asks the server. */
  public void setCacheMaxAge(int cacheMaxAge)
  {
    m_CacheMaxAge = cacheMaxAge;
  }

  /** @return Whether the user has more accounts than the last execution could search over. */
  public boolean isUserOverMaxAccountsForQuery()
  {
    return m_UserOverMaxAccountsForQuery;
  }

  /** @param userOverMaxAccountsForQuery Whether the user has more accounts than the query could search over. */
  protected void setUserOverMaxAccountsForQuery(boolean userOverMaxAccountsForQuery)
  {
    m_UserOverMaxAccountsForQuery = userOverMaxAccountsForQuery;
  }
}
