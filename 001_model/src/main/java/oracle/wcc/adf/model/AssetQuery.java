/*
 * The query of the asset basket: one page of the basket's documents (assets) whose name, title or
 * file name contains the search text, run by AssetBasketManager. Its JSON form keeps the search
 * text and the page asked for, for a pinned page.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An asset query.
 */
public class AssetQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  /**
   * The JSON form of an asset query.
   */
  public static class JsonAssetQuery implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private String searchText;
    private int itemOffset;
    private int maxItemCount;

    private JsonAssetQuery()
    {
      // for JSON readers
    }
  }

  private String m_SearchText;
  private ArrayList<AssetBasketItem> m_Assets = new ArrayList<AssetBasketItem>();

  @Override
  public void executeQuery()
  {
    AssetBasketManager.getInstance().executeQuery(this);
  }

  /** @return The text that the assets' name, title or file name contains, or null for all. */
  public String getSearchText()
  {
    return m_SearchText;
  }

  /** @param searchText The text that the assets' name, title or file name contains, or null for all. */
  public void setSearchText(String searchText)
  {
    m_SearchText = searchText;
  }

  /** @return The assets of the page. */
  public ArrayList<AssetBasketItem> getAssets()
  {
    return m_Assets;
  }

  /** @param assets The assets of the page. */
  public void setAssets(ArrayList<AssetBasketItem> assets)
  {
    m_Assets = assets;
  }

  /** @return The query's JSON form. */
  public JsonAssetQuery copyToJson()
  {
    JsonAssetQuery json = new JsonAssetQuery();
    json.searchText = m_SearchText;
    json.itemOffset = getItemOffset();
    json.maxItemCount = getMaxItemCount();
    return json;
  }

  /** @param json A JSON form whose search text and page the query takes. */
  public void copyFromJson(JsonAssetQuery json)
  {
    m_SearchText = json.searchText;
    setItemOffset(json.itemOffset);
    setMaxItemCount(json.maxItemCount);
  }
}
