/*
 * Static helpers that run clipboard basket operations through AssetBasketManager and report the
 * result to the user as WCC messages. Each method makes the manager call and then adds a success
 * message. Any exception, including one raised while building the success message, goes to
 * WccExceptionHandler.getUserError. An error message is added only when that call returns a
 * non-null error; otherwise nothing is reported here. No exception leaves these methods.
 */
package oracle.wcc.adf.vc;

import java.util.ArrayList;

import oracle.wcc.adf.model.AssetBasketItem;
import oracle.wcc.adf.model.AssetBasketManager;
import oracle.wcc.adf.model.Rendition;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.AssetsBundle;
import oracle.wcc.adf.vc.util.MessageUtils;

public class AssetBasketHelper {

  /**
   * Add renditions to the asset basket.
   * @param renditions - List of renditions being added to the basket.
   */
  public static final void addToBasket(ArrayList<Rendition> renditions) {
    try {
      assert (renditions != null);
      AssetBasketManager.getInstance().addToBasket(renditions);
      String linkText = LocalizationUtils.formatMessage(AssetsBundle.class, "RENDITION_CLIPBOARD");
      // When restrict navigation is off, the success message carries a link labeled linkText that
      // runs wccMainBean.navigateToClipboard. Otherwise linkText is only passed as a message
      // argument.
      if (!TaskFlowBean.isRestrictNavigationOn()) {
        // Only the first rendition's original name appears in the message, so the list must be
        // non-empty. An empty list throws at get(0) after the basket call, and that exception is
        // handled in the catch block below.
        MessageUtils.addWccSuccessMessage(linkText, "#{wccMainBean.navigateToClipboard}", null, AssetsBundle.class, "ADD_TO_BASKET_SUCCESS", renditions.get(0).getRevision().getDOriginalName());
      } else {
        MessageUtils.addWccSuccessMessage(AssetsBundle.class, "ADD_TO_BASKET_SUCCESS", renditions.get(0).getRevision().getDOriginalName(), linkText);
      }
    } catch (Exception e) {
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError != null) {
        // The error text gives the number of renditions that were requested; for example, a list
        // of 3 renditions formats the message with 3.
        String message = LocalizationUtils.formatMessage(AssetsBundle.class, "ADD_TO_BASKET_ERROR", new Object[] { renditions.size() });
        MessageUtils.addWccErrorMessage(message, userError);
      }
    }
  }
  
  /**
   * Remove renditions from the asset basket.
   * @param renditions - List of renditions being removed from the basket.
   */
  public static final void removeFromBasket(ArrayList<AssetBasketItem.Rendition> renditions) {
    try {
      assert (renditions != null);
      AssetBasketManager.getInstance().removeFromBasket(renditions);
      // The success message reports how many renditions were passed in, not how many the manager
      // actually removed.
      MessageUtils.addWccSuccessMessage(AssetsBundle.class, "REMOVE_FROM_BASKET_SUCCESS", renditions.size());
    } catch (Exception e) {
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError != null) {
        String message = LocalizationUtils.formatMessage(AssetsBundle.class, "REMOVE_FROM_BASKET_ERROR", new Object[] { renditions.size() });
        MessageUtils.addWccErrorMessage(message, userError);
      }
    }
  }
  
  /**
   * Clear the asset basket.
   */
  public static final void clearBasket() {
    try {
      // The basket is cleared for the instance returned by getWccInstance(null).
      AssetBasketManager.getInstance().clearBasket(WccContext.getWccInstance(null));
      MessageUtils.addWccSuccessMessage(AssetsBundle.class, "CLEAR_BASKET_SUCCESS");
    } catch (Exception e) {
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError != null) {
        // This message takes no arguments, so an empty argument array is passed.
        String message = LocalizationUtils.formatMessage(AssetsBundle.class, "CLEAR_BASKET_ERROR", new Object[] {});
        MessageUtils.addWccErrorMessage(message, userError);
      }
    }
  }
  
  /**
   * Email rendition links to a set of users.
   * @param renditions - Renditions that should be emailed.
   * @param emailAddresses - Addresses that should receive emails.
   */
  public static final void emailLinks(ArrayList<Rendition> renditions, String emailAddresses) {
    try {
      assert (renditions != null);
      assert (emailAddresses != null);
      AssetBasketManager.getInstance().emailLinks(renditions, emailAddresses);
      // This message names the first rendition's display name, whereas addToBasket uses its
      // original name.
      MessageUtils.addWccSuccessMessage(AssetsBundle.class, "EMAIL_RENDITION_LINKS_SUCCESS", renditions.get(0).getRevision().getDisplayName());
    } catch (Exception e) {
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError != null) {
        // The error text repeats the get(0) lookup only when the list is non-empty; an empty list
        // is reported with an empty name.
        String message = LocalizationUtils.formatMessage(AssetsBundle.class, "EMAIL_RENDITION_LINKS_SUCCESS_ERROR", new Object[] { renditions.isEmpty() ? "" : renditions.get(0).getRevision().getDisplayName() });
        MessageUtils.addWccErrorMessage(message, userError);
      }
    }
  }
  
  /**
   * Email asset links to a set of users.
   * @param assets - Assets that should be emailed.
   * @param emailAddresses - Addresses that should receive emails.
   */
  public static final void emailAssetLinks(ArrayList<AssetBasketItem> assets, String emailAddresses) {
    try {
      assert (assets != null);
      assert (emailAddresses != null);
      AssetBasketManager.getInstance().emailAssetLinks(assets, emailAddresses);
      // No asset names are included, so the message is the same whatever the number of assets
      // emailed.
      MessageUtils.addWccSuccessMessage(AssetsBundle.class, "EMAIL_CLIPBOARD_LINKS_SUCCESS");
    } catch (Exception e) {
      WccException userError = WccExceptionHandler.getUserError(e);
      if (userError != null) {
        String message = LocalizationUtils.formatMessage(AssetsBundle.class, "EMAIL_CLIPBOARD_LINKS_ERROR", new Object[] {});
        MessageUtils.addWccErrorMessage(message, userError);
      }
    }
  }
}
