/*
 * Backs a page that lists the assets returned by the search bar's query, one page at a time, and
 * tracks which renditions the user has ticked. The constructor gives a QueryPager the shared
 * AssetQuery. Each time the pager runs the query, QueryExecutedListener calls updateAssetItems,
 * which rebuilds m_Assets as a tree of AssetItem, AssetRevisionItem and AssetRenditionItem
 * wrappers with every tick cleared. Ticks are stored only on the rendition leaves, and revision
 * and asset selection is derived from them. Selection changes recompute the bundle download URL
 * and repaint the download control, while clipboard and refresh actions hand off to
 * AssetBasketHelper and MainBean.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.wcc.adf.model.AssetBasketItem;
import oracle.wcc.adf.model.AssetQuery;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.AssetsBundle;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Asset list page bean.
 */
@ManagedBean(name = "wccAssetsBean")
@ViewScoped
public class AssetsBean
    implements Serializable
{
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Values are matched by name against the "selection" attribute of the component that fires
   * selectionListener, so renaming a constant changes which attribute text pages must pass.
   */
  public enum SelectionType
  {
    ALL, NONE
  }

  /**
   * Records the last select-all or select-none action only; ticking single renditions never
   * updates it, and updateAssetItems resets it to false.
   */
  private boolean m_SelectAll;

  /**
   * Wrappers for the assets on the current page only, rebuilt from the query's results after each
   * query run.
   */
  private ArrayList<AssetItem> m_Assets;
  private QueryPager m_QueryPager;
  private boolean m_EmailLinksFlag;
  /**
   * Recipient text passed unchanged to AssetBasketHelper.emailAssetLinks; it starts as the user's
   * own address or as empty text.
   */
  private String m_EmailLinksAddresses;
  /**
   * URL of a bundle of the selected assets; null when nothing is selected or when the list has
   * just been rebuilt.
   */
  private String m_DownloadZipDestination;

  public AssetsBean()
  {
    s_Logger.log(Level.FINE, "constructor");

    m_Assets = new ArrayList<AssetItem>();

    SearchBean searchBean = SearchBean.getCurrentInstance();
    // Requires a SearchBean in scope. The pager is handed the search bar's own AssetQuery object,
    // so paging here runs the same query the search bar built.
    AssetQuery assetQuery = searchBean.getSearchBarBean().getAssetQuery();
    m_QueryPager = new QueryPager();
    m_QueryPager.setItemsPerPageChoices(PersonalizationBean.ITEMS_PER_PAGE_CHOICES);
    m_QueryPager.setQuery(assetQuery);
    // The listener keeps no reference to this bean and resolves the current one through its
    // managed-bean name each time it fires.
    m_QueryPager.setQueryExecutedListener(new QueryExecutedListener());

    // Default "email links" to the user's own email address
    String userEmail = WccSessionData.getCurrentInstance().getUser().getDEmail();
    // A null address becomes empty text, so the bound input never receives null.
    m_EmailLinksAddresses = (userEmail != null ? userEmail : "");

    // Reset zip destination for download link
    m_DownloadZipDestination = null;
  }

  /**
   * Looks the bean up through its managed-bean name. A failed lookup throws NullPointerException
   * with a message instead of returning null, so callers need no null check.
   */
  public static AssetsBean getCurrentInstance()
  {
    AssetsBean assetsBean =
      (AssetsBean)JsfUtils.resolveExpression("#{wccAssetsBean}");

    if (assetsBean == null)
    {
      throw new NullPointerException("Could not find a AssetsBean");
    }

    return assetsBean;
  }

  public ArrayList<AssetItem> getAssets()
  {
    return m_Assets;
  }

  public AssetQuery getAssetQuery()
  {
    // Returns the same AssetQuery object the constructor gave the pager, so results and paging
    // state are shared with the search bar.
    return (AssetQuery)m_QueryPager.getQuery();
  }

  public String getDownloadZipDestination()
  {
    return m_DownloadZipDestination;
  }

  public void updatePageBean()
  {
    // Public entry point that rebuilds the page wrappers from the query's current results, which
    // drops all ticks and the download URL.
    updateAssetItems();
  }

  public QueryPager getQueryPager()
  {
    return m_QueryPager;
  }

  public boolean isSelected()
  {
    // True when at least one rendition on this page is ticked; the scan walks the asset, revision
    // and rendition levels in turn.
    boolean selected = false;
    for (AssetItem ai : getAssets())
    {
      for (AssetRevisionItem ri : ai.getRevisions())
      {
        for (AssetRenditionItem ari : ri.getRenditions())
        {
          if (ari.isSelected())
          {
            selected = true;
            break;
          }
        }
      }
    }

    return selected;
  }

  public ArrayList<AssetBasketItem.Rendition> getSelectedItems()
  {
    // Get the list of selected items that are in this page. Note that the
    // clipboard might contain items that are NOT in this page.
    ArrayList<AssetBasketItem.Rendition> renditions =
      new ArrayList<AssetBasketItem.Rendition>();

    // Returns the wrapped Rendition objects of ticked renditions in asset, then revision, then
    // rendition order. The list is empty when nothing is ticked.
    for (AssetItem ai : getAssets())
    {
      for (AssetRevisionItem ri : ai.getRevisions())
      {
        for (AssetRenditionItem ari : ri.getRenditions())
        {
          if (ari.isSelected())
          {
            renditions.add(ari.getRendition());
          }
        }
      }
    }

    return renditions;
  }

  public ArrayList<AssetBasketItem> getSelectedAssets()
  {
    // Get the list of selected items that are in this page. Note that the
    // clipboard might contain items that are NOT in this page.
    ArrayList<AssetBasketItem> assets =
      new ArrayList<AssetBasketItem>();

    // Builds a pruned tree. Only assets with a ticked rendition are included, each as a writable
    // copy whose "revisions" property holds only its selected revisions. Each of those holds only
    // its ticked renditions in "renditions". Example: an asset with two revisions, where one
    // rendition of the second revision is ticked, yields one asset copy holding one revision copy
    // holding one rendition copy.
    for (AssetItem ai : getAssets())
    {
      if (ai.isSelected())
      {
        ArrayList<AssetBasketItem.AssetRevision> selectedRevisions =
          new ArrayList<AssetBasketItem.AssetRevision>();
        AssetBasketItem aicopy =
          (AssetBasketItem)ai.getAsset().createWritableCopy();

        for (AssetRevisionItem ar : ai.getRevisions())
        {
          if (ar.isSelected())
          {
            ArrayList<AssetBasketItem.Rendition> selectedRenditions =
              new ArrayList<AssetBasketItem.Rendition>();
            AssetBasketItem.AssetRevision arcopy =
              (AssetBasketItem.AssetRevision)ar.getRevision().createWritableCopy();

            for (AssetRenditionItem ari : ar.getRenditions())
            {
              if (ari.isSelected())
              {
                AssetBasketItem.Rendition aricopy =
                  (AssetBasketItem.Rendition)ari.getRendition().createWritableCopy();
                selectedRenditions.add(aricopy);
              }
            }

            // By this point the revision has at least one ticked rendition, so this list is never
            // empty.
            arcopy.getProperties().put("renditions", selectedRenditions);
            selectedRevisions.add(arcopy);
          }
        }

        aicopy.getProperties().put("revisions", selectedRevisions);
        assets.add(aicopy);
      }
    }

    return assets;
  }

  /**
   * A Short description for the revision thumbnail
   */
  public String getRevImageShortDesc()
  {
    // Reads the asset and revision from the EL variables assetItem and revisionItem, so it gives a
    // result only while the page is iterating those rows.
    String shortDesc = "";
    AssetBasketItem asset =
      (AssetBasketItem)JsfUtils.resolveExpression("#{assetItem.asset}");
    AssetBasketItem.AssetRevision assetRev =
      (AssetBasketItem.AssetRevision)JsfUtils.resolveExpression("#{revisionItem.revision}");

    String filename = asset.getDOriginalName();
    String thumbnailUrl = UrlUtils.getThumbnailImageUrl(assetRev);
    String revLabel = LocalizationUtils.formatMessage(AssetsBundle.class,
                                                      "REVISION_LABEL",
                                                      new Object[]{assetRev.getDRevLabel()});

    String revAlt = LocalizationUtils.formatMessage(AssetsBundle.class,
                                                    "CLIPBOARD_DOC_THUMB_ALT",
                                                    new Object[]{filename,
                                                                 revLabel});

    // The longer text is used only with a screen reader active and a thumbnail URL present; every
    // other case uses the file name and revision label text.
    if (RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER &&
        thumbnailUrl != null)
    {
      String dDocTitle = assetRev.getDDocTitle();
      // Example: an original name of report.pdf and a title of report.pdf give an empty title
      // argument, as does a null title; a different title is passed through.
      String title =
        (dDocTitle == null ||
         filename.equals(dDocTitle)) ? "" : dDocTitle;
      shortDesc = LocalizationUtils.formatMessage(AssetsBundle.class,
                                                  "CLIPBOARD_DOC_THUMB_ACC_ALT",
                                                  new Object[]{filename,
                                                               revLabel,
                                                               title});
    }
    else
    {
      shortDesc = revAlt;
    }

    return shortDesc;
  }

  public int getSelectedItemsCount()
  {
    // Counts ticked renditions on this page by building the full list on every call.
    return getSelectedItems().size();
  }

  public void setSelectAll(boolean selectAll)
  {
    m_SelectAll = selectAll;
  }

  public boolean isSelectAll()
  {
    return m_SelectAll;
  }

  public boolean getEmailLinksFlag()
  {
    return m_EmailLinksFlag;
  }

  public void setEmailLinksFlag(boolean emailLinksFlag)
  {
    m_EmailLinksFlag = emailLinksFlag;
  }

  public String getEmailLinksAddresses()
  {
    return m_EmailLinksAddresses;
  }

  public void setEmailLinksAddresses(String emailLinksAddresses)
  {
    m_EmailLinksAddresses = emailLinksAddresses;
  }

  private void selectAll()
  {
    // Ticks every rendition on the page; revisions and assets then read as selected because their
    // state is derived from renditions.
    for (AssetItem ai : getAssets())
    {
      for (AssetRevisionItem ri : ai.getRevisions())
      {
        for (AssetRenditionItem ari : ri.getRenditions())
        {
          ari.setSelected(true);
        }
      }
    }
    setSelectAll(true);
  }

  private void selectNone()
  {
    // Unticks every rendition on the page, so every revision and asset then reads as unselected.
    for (AssetItem ai : getAssets())
    {
      for (AssetRevisionItem ri : ai.getRevisions())
      {
        for (AssetRenditionItem ari : ri.getRenditions())
        {
          ari.setSelected(false);
        }
      }
    }
    setSelectAll(false);
  }

  public void selectionListener(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      UIComponent component = actionEvent.getComponent();
      // The clicked component must carry a "selection" attribute of ALL or NONE. Any other text
      // makes valueOf throw, which the catch passes to WccExceptionHandler. A missing attribute
      // does nothing.
      String selection = (String)component.getAttributes().get("selection");

      if (selection != null)
      {
        SelectionType selectionType = SelectionType.valueOf(selection);

        switch (selectionType)
        {
        case ALL:
          selectAll();
          // After the ticks change, the download URL is rebuilt and its control repainted.
          updateDownloadZipDestination(component);
          break;
        case NONE:
          selectNone();
          updateDownloadZipDestination(component);
          break;
        default:
          break;
        }
      }
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void refreshPage(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      UIComponent component = actionEvent.getComponent();
      MainBean mainBean = MainBean.getCurrentInstance();
      // Flags the main query to run again, then asks MainBean to update the page around the
      // event's component.
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);

    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void refreshPage(DialogEvent dialogEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      // Same flow as the ActionEvent overload, for actions that come from a dialog.
      UIComponent component = dialogEvent.getComponent();
      MainBean mainBean = MainBean.getCurrentInstance();
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void emptyClipboard(DialogEvent dialogEvent)
  {
    // Acts only when the dialog closes with yes; any other outcome leaves the basket untouched.
    if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
    {
      try
      {
        Profiler.captureEventHandler();
        AssetBasketHelper.clearBasket();
        refreshPage(dialogEvent);
      }
      catch (Exception e)
      {
        WccExceptionHandler.handleException(e);
      }
    }
  }

  public void removeFromClipboard(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      // Removes only renditions ticked on this page, then reruns the query so the list reflects
      // the basket.
      AssetBasketHelper.removeFromBasket(getSelectedItems());
      refreshPage(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void emailLinksActionListener(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      // closePopup catches its own exceptions, so a failure while closing does not stop the links
      // from being sent.
      closePopup(actionEvent);
      JsfUtils.refreshPopup(actionEvent);
      // Sends links for the pruned selection tree to the addresses currently held in
      // m_EmailLinksAddresses.
      AssetBasketHelper.emailAssetLinks(getSelectedAssets(),
                                        getEmailLinksAddresses());
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void closePopup(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      JsfUtils.closePopup(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void renditionSelectChangeListener(ValueChangeEvent valueChangeEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      PhaseId currentPhase =
        FacesContext.getCurrentInstance().getCurrentPhaseId();
      // A value change first arrives in an earlier phase. Requeuing it for UPDATE_MODEL_VALUES
      // makes this listener run again after the new tick is stored, and only that second run
      // recomputes the download URL.
      if (!currentPhase.equals(PhaseId.UPDATE_MODEL_VALUES))
      {
        valueChangeEvent.setPhaseId(PhaseId.UPDATE_MODEL_VALUES);
        valueChangeEvent.queue();
      }
      else
      {
        updateDownloadZipDestination(valueChangeEvent.getComponent());
      }
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }

  private void updateAssetItems()
  {
    // Clears the wrappers, the select-all flag and the download URL before rebuilding, so no
    // selection survives a query run.
    m_Assets.clear();
    setSelectAll(false);
    m_DownloadZipDestination = null;

    // Computing only results found on the current page
    AssetQuery assetQuery = getAssetQuery();
    ArrayList<AssetBasketItem> assets = assetQuery.getAssets();
    // A null result list leaves the page with no assets.
    if (assets != null)
    {
      for (AssetBasketItem asset : assets)
      {
        m_Assets.add(new AssetItem(asset));
      }
    }
  }

  private void updateDownloadZipDestination(UIComponent component)
  {
    ArrayList<AssetBasketItem> assets = getSelectedAssets();
    // An empty selection gives null instead of building a URL for zero assets.
    m_DownloadZipDestination =
        assets.size() == 0 ? null : UrlUtils.getAssetsBundleUrl(assets);

    // The control with id gbDownload is found starting from the event's component and added as a
    // partial target so it redraws with the new URL.
    UIComponent gbDownload =
      JsfUtils.findComponentViaParent(component, "gbDownload");
    AdfFacesContext.getCurrentInstance().addPartialTarget(gbDownload);
  }

  public static class AssetItem
      implements Serializable
  {
    private AssetBasketItem m_Asset;
    private ArrayList<AssetRevisionItem> m_Revisions;

    public AssetItem(AssetBasketItem asset)
    {
      m_Asset = asset;
      // Builds one revision wrapper per revision, in the asset's own order.
      m_Revisions =
          new ArrayList<AssetRevisionItem>(asset.getRevisions().size());

      for (AssetBasketItem.AssetRevision assetRev : asset.getRevisions())
      {
        m_Revisions.add(new AssetRevisionItem(assetRev));
      }
    }

    public AssetBasketItem getAsset()
    {
      return m_Asset;
    }

    public ArrayList<AssetRevisionItem> getRevisions()
    {
      return m_Revisions;
    }

    public boolean isSelected()
    {
      // An asset counts as selected when any of its revisions has a ticked rendition; it has no
      // setter of its own.
      boolean selected = false;

      for (AssetRevisionItem revision : m_Revisions)
      {
        if (revision.isSelected())
        {
          selected = true;
          break;
        }
      }

      return selected;
    }
  }

  public static class AssetRevisionItem
      implements Serializable
  {
    private AssetBasketItem.AssetRevision m_Revision;
    private ArrayList<AssetRenditionItem> m_Renditions;

    public AssetRevisionItem(AssetBasketItem.AssetRevision assetRev)
    {
      m_Revision = assetRev;
      // Each rendition gets a wrapper that starts unticked.
      m_Renditions =
          new ArrayList<AssetRenditionItem>(assetRev.getRenditions().size());

      for (AssetBasketItem.Rendition rendition : assetRev.getRenditions())
      {
        m_Renditions.add(new AssetRenditionItem(rendition));
      }
    }

    public AssetBasketItem.AssetRevision getRevision()
    {
      return m_Revision;
    }

    public ArrayList<AssetRenditionItem> getRenditions()
    {
      return m_Renditions;
    }

    public boolean isSelected()
    {
      // A revision counts as selected when any of its renditions is ticked.
      boolean selected = false;

      for (AssetRenditionItem rendition : m_Renditions)
      {
        if (rendition.isSelected())
        {
          selected = true;
          break;
        }
      }

      return selected;
    }
  }

  public static class AssetRenditionItem
      implements Serializable
  {
    private AssetBasketItem.Rendition m_Rendition;
    /**
     * The only selection flag stored in the tree; asset and revision selection are derived from
     * it.
     */
    private boolean m_Selected;

    public AssetRenditionItem(AssetBasketItem.Rendition rendition)
    {
      m_Rendition = rendition;
      m_Selected = false;
    }

    public AssetBasketItem.Rendition getRendition()
    {
      return m_Rendition;
    }

    public boolean isSelected()
    {
      return m_Selected;
    }

    public void setSelected(boolean selected)
    {
      m_Selected = selected;
    }
  }

  private static class QueryExecutedListener
      implements QueryPager.QueryExecutedListener
  {
    @Override
    public void queryExecuted(UIComponent component)
    {
      // Runs after the pager executes the query. It rebuilds the wrappers on the bean resolved
      // from the current view, then repaints the component with id pglMV found from the event's
      // component.
      getCurrentInstance().updateAssetItems();
      AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
      UIComponent uic = JsfUtils.findComponentViaParent(component, "pglMV");
      adfFacesContext.addPartialTarget(uic);
    }
  }
}
