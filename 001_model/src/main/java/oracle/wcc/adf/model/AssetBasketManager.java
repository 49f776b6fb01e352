/*
 * The current user's asset basket: renditions of revisions are added to it
 * (ADD_TO_ASSET_BASKET), removed (REMOVE_FROM_ASSET_BASKET) and cleared (CLEAR_ASSET_BASKET); links
 * to renditions are e-mailed (EMAIL_ASSET_LINKS); AssetQuery lists the basket by document
 * (GET_ASSET_BASKET), each document with its revisions and their renditions in the basket.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectImpl;
import oracle.stellent.ridc.model.impl.DataResultSetImpl;

/**
 * The asset basket manager.
 */
public class AssetBasketManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final AssetBasketManager s_Instance = new AssetBasketManager();

  private AssetBasketManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final AssetBasketManager getInstance()
  {
    return s_Instance;
  }

  /**
   * Adds renditions of revisions to the basket; those in it already stay as they are.
   * @param renditions Renditions of revisions of one content server.
   */
  public void addToBasket(ArrayList<Rendition> renditions)
  {
    send("ADD_TO_ASSET_BASKET", toRows(renditions), null);
  }

  /**
   * Removes renditions from the basket.
   * @param renditions Renditions of the basket.
   */
  public void removeFromBasket(ArrayList<AssetBasketItem.Rendition> renditions)
  {
    send("REMOVE_FROM_ASSET_BASKET", new ArrayList<AbstractItem>(renditions), null);
  }

  /**
   * Empties the basket.
   * @param wccInstance The content server.
   */
  public void clearBasket(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    s_Logger.log(Level.FINE, "AssetBasketManager#clearBasket ", wccInstance.getName());
    DataBinder requestBinder = createRequestBinder(wccInstance, "CLEAR_ASSET_BASKET");
    getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
  }

  /**
   * E-mails links to renditions of revisions.
   * @param renditions The renditions.
   * @param emailAddresses The addresses, separated by commas or semicolons.
   */
  public void emailLinks(ArrayList<Rendition> renditions, String emailAddresses)
  {
    send("EMAIL_ASSET_LINKS", toRows(renditions), emailAddresses);
  }

  /**
   * E-mails links to the renditions of assets of the basket.
   * @param assets The assets, each with the revisions and renditions whose links are sent.
   * @param emailAddresses The addresses, separated by commas or semicolons.
   */
  public void emailAssetLinks(ArrayList<AssetBasketItem> assets, String emailAddresses)
  {
    List<AbstractItem> renditions = new ArrayList<AbstractItem>();
    for (AssetBasketItem asset : assets)
    {
      for (AssetBasketItem.AssetRevision revision : asset.getRevisions())
      {
        renditions.addAll(revision.getRenditions());
      }
    }
    send("EMAIL_ASSET_LINKS", renditions, emailAddresses);
  }

  /**
   * Runs an asset query: one page of the basket's documents whose name, title or file name
   * contains the query's search text.
   * @param query The query.
   */
  void executeQuery(AssetQuery query)
  {
    WccInstance wccInstance = WccContext.getWccInstance(null);
    s_Logger.log(Level.FINE, "AssetBasketManager#executeQuery ", query.getSearchText());
    DataBinder requestBinder = createRequestBinder(wccInstance, "GET_ASSET_BASKET");
    if (query.getSearchText() != null)
    {
      requestBinder.putLocal("searchText", query.getSearchText());
    }
    requestBinder.putLocal("StartRow", String.valueOf(query.getItemOffset()));
    requestBinder.putLocal("ResultCount", String.valueOf(query.getMaxItemCount()));
    DataBinder responseBinder = getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));

    Map<String, AssetBasketItem> assets = new LinkedHashMap<String, AssetBasketItem>();
    Map<String, AssetBasketItem.AssetRevision> revisions = new HashMap<String, AssetBasketItem.AssetRevision>();
    for (DataObject row : responseBinder.getResultSet("BasketRenditions").getRows())
    {
      AssetBasketItem asset = assets.get(row.get("dDocName"));
      if (asset == null || Integer.parseInt(row.get("dRevisionID")) > Integer.parseInt(asset.getValue("dRevisionID")))
      {
        HashMap<String, Serializable> properties = new HashMap<String, Serializable>();
        properties.put("revisions", (asset == null) ? new ArrayList<AssetBasketItem.AssetRevision>() : asset.getRevisions());
        asset = new AssetBasketItem(wccInstance.getName(), row, properties, false);
        assets.put(row.get("dDocName"), asset);
      }
      AssetBasketItem.AssetRevision revision = revisions.get(row.get("dID"));
      if (revision == null)
      {
        HashMap<String, Serializable> properties = new HashMap<String, Serializable>();
        properties.put("renditions", new ArrayList<AssetBasketItem.Rendition>());
        revision = new AssetBasketItem.AssetRevision(wccInstance.getName(), row, properties, false);
        revisions.put(row.get("dID"), revision);
        asset.getRevisions().add(revision);
      }
      revision.getRenditions().add(new AssetBasketItem.Rendition(wccInstance.getName(), row, false));
    }
    query.setAssets(new ArrayList<AssetBasketItem>(assets.values()));
    query.setItemCount(assets.size());
    query.setHitCount(parseRidcString(responseBinder.getLocal("TotalRows"), Long.class));
  }

  private static List<AbstractItem> toRows(ArrayList<Rendition> renditions)
  {
    List<AbstractItem> rows = new ArrayList<AbstractItem>();
    for (Rendition rendition : renditions)
    {
      Map<String, String> values = new HashMap<String, String>(rendition.getValues());
      values.put("dID", rendition.getRevision().getDID().toString());
      rows.add(new AssetBasketItem.Rendition(rendition.getWccInstanceName(), values, false));
    }
    return rows;
  }

  private void send(String serviceName, List<AbstractItem> renditions, String emailAddresses)
  {
    if (renditions.isEmpty())
    {
      return;
    }
    s_Logger.log(Level.FINE, "AssetBasketManager#send ", serviceName);
    WccInstance wccInstance = WccContext.getWccInstance(renditions.get(0).getWccInstanceName());
    DataBinder requestBinder = createRequestBinder(wccInstance, serviceName);
    if (emailAddresses != null)
    {
      requestBinder.putLocal("emailAddresses", emailAddresses);
    }
    DataResultSet resultSet = new DataResultSetImpl();
    for (AbstractItem rendition : renditions)
    {
      DataObject row = new DataObjectImpl();
      for (String name : new String[] { "dID", "rendName", "rendType", "rendFormat", "rendUrl" })
      {
        if (rendition.getValue(name) != null)
        {
          row.put(name, rendition.getValue(name));
        }
      }
      resultSet.addRow(row);
    }
    requestBinder.addResultSet("Renditions", resultSet);
    getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
  }
}
