/*
 * Backs the accessibility preferences page and dialog by copying the current
 * AccessibilityPreferences and PersonalizationBean values into editable fields when built or
 * reinitialized, and writing back only the fields that differ when saved. The page path,
 * saveForPage, saves in post-login mode and then redirects to a URL taken from session state or to
 * the main view. The dialog path, saveForDialog, saves in dialog mode and reports whether anything
 * changed. Both paths share save, which gathers every modified setting into a single flush of the
 * user properties. The home page label is kept in step with the selected home page through
 * getLabelFromValue.
 */
package oracle.wcc.adf.vc;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.resource.PreferencesBundle;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * Backing bean for the accessibility preferences page and dialog. 
 */
@ManagedBean(name="wccAccPreferencesBean")
@ViewScoped
public class AccPreferencesBean implements Serializable
{
  /**
   * Session state key under which a post-accessibility redirect URL may be stored;
   * redirectToNextPage removes the entry when it reads it, so a stored URL is followed at most
   * once.
   */
  public static final String SESSION_STATE_KEY_POST_WCCACC_RIDIRECT_URL = AccPreferencesBean.class.getName() +
                              ".PostWccaccRedirectUrl";

                                   
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Editable copies of the stored accessibility settings, loaded by initialize and compared
   * against the stored values in save.
   */
  private boolean m_UseScreenReader;
  private boolean m_UseHighContrast;
  private boolean m_UseLargeFonts;
  private boolean m_ShowAfterLogin;  
  /**
   * Inverse of the show-after-login setting, used only by the page path; initialize always resets
   * it to true.
   */
  private boolean m_DoNotShow;  
  /**
   * One-shot actions rather than stored settings: they always start false and, when set, trigger
   * an action on the next save.
   */
  private boolean m_ResetGuidanceMessages;
  private boolean m_ClearLovRecentItems;
  private boolean m_ClearUserPins;  
  private boolean m_UseScanUpload;
  /**
   * Selected home page, compared by reference against PersonalizationBean's value in save.
   */
  private PersonalizationBean.HomePageChoice m_HomePage;  
  /**
   * Choices for the home page selector, built once per bean instance and reused when initialize
   * runs again.
   */
  private ArrayList<SelectItem> m_AvailableHomePages;
  private String m_HomePageLabel;  
/**
   * Static method used to resolve the AccPreferencesBean's currently active instance.
   * @return The AccPreferencesBean's currently active instance.
   * @throws NullPointerException When a reference to an AccPreferencesBean cannot be 
   * obtained. 
   */
  public static AccPreferencesBean getCurrentInstance()
  {
    // Resolves the view-scoped bean through its managed-bean name, so JSF creates it if the
    // current view has none yet.
    AccPreferencesBean apBean =
      (AccPreferencesBean) JsfUtils.resolveExpression(
        "#{wccAccPreferencesBean}");

    if (apBean == null)
    {
      throw new NullPointerException("Could not find an AccPreferencesBean.");
    }
    
    return apBean;
  }
/**
   * Constructs a new AccPreferencesBean instance.
   */
  public AccPreferencesBean()
  {
    s_Logger.log(Level.FINE, "constructor");
    // Loads the editable fields from the current preferences so the form opens showing the stored
    // values.
    initialize();
  }
  
  /**
   * Sets the use screen reader setting.
   * @param useScreenReader Whether to use screen reader.
   */
  public void setUseScreenReader(boolean useScreenReader)
  {
    m_UseScreenReader = useScreenReader;
  }
  
  /*
   * Retrieves the use screen reader setting.
   * @return Whether to use screen reader.
   */
  public boolean isUseScreenReader()
  {
    return (m_UseScreenReader);
  }

  /**
   * Sets the use high contrast setting.
   * @param useHighContrast Whether to use high contrast.
   */
  public void setUseHighContrast(boolean useHighContrast)
  {
    m_UseHighContrast = useHighContrast;
  }
  
  /*
   * Retrieves the use high contrast setting.
   * @return Whether to use high contrast.
   */
  public boolean isUseHighContrast()
  {
    return (m_UseHighContrast);
  }

  /**
   * Sets the use large fonts setting.
   * @param useLargeFonts Whether to use large fonts.
   */
  public void setUseLargeFonts(boolean useLargeFonts)
  {
    m_UseLargeFonts = useLargeFonts;
  }
  
  /*
   * Retrieves the use large fonts setting.
   * @return Whether to use large fonts.
   */
  public boolean isUseLargeFonts()
  {
    return (m_UseLargeFonts);
  }
  
  /**
   * @param showAfterLogin the showAfterLogin to set
   */
  public void setShowAfterLogin(boolean showAfterLogin)
  {
    m_ShowAfterLogin = showAfterLogin;
  }

  /**
   * @return the showAfterLogin
   */
  public boolean isShowAfterLogin()
  {
    return m_ShowAfterLogin;
  }
  
  /**
   * @param doNotShow the doNotShow to set
   */
  public void setDoNotShow(boolean doNotShow)
  {
    m_DoNotShow = doNotShow;
  }

  /**
   * @return the doNotShow
   */
  public boolean isDoNotShow()
  {
    return m_DoNotShow;
  }
  
  /**
   * @param resetGuidanceMessages the resetGuidanceMessages to set
   */
  public void setResetGuidanceMessages(boolean resetGuidanceMessages)
  {
    m_ResetGuidanceMessages = resetGuidanceMessages;
  }

  /**
   * @return the resetGuidanceMessages
   */
  public boolean isResetGuidanceMessages()
  {
    return m_ResetGuidanceMessages;
  }
  
  /**
   * @param clearLovRecentItems the clearLovRecentItems to set
   */
  public void setClearLovRecentItems(boolean clearLovRecentItems)
  {
    m_ClearLovRecentItems = clearLovRecentItems;
  }

  /**
   * @return the clearLovRecentItems
   */
  public boolean isClearLovRecentItems()
  {
    return m_ClearLovRecentItems;
  }
  
  /**
   * @param clearUserPins the clearUserPins to set
   */
  public void setClearUserPins(boolean clearUserPins)
  {
    m_ClearUserPins = clearUserPins;
  }

  /**
   * @return the clearUserPins
   */
  public boolean isClearUserPins()
  {
    return m_ClearUserPins;
  }
  
  /**
   * @param useScanUpload the Scan Upload to set
   */
  public void setUseScanUpload(boolean useScanUpload)
  {
    m_UseScanUpload = useScanUpload;
  }

  /**
   * @return whether to use scan upload
   */
  public boolean isUseScanUpload()
  {
    return m_UseScanUpload;
  }
  
  /**
   * @param homePage the home page to set
   */
  public void setHomePage(PersonalizationBean.HomePageChoice homePage)
  {
    m_HomePage = homePage;
  }

  /**
   * @return the homePage page
   */
  public PersonalizationBean.HomePageChoice getHomePage()
  {
    return m_HomePage;
  }
  
  /**
   * @return the list of available home pages
   */
  public ArrayList<SelectItem> getAvailableHomePages()
  {
    return (m_AvailableHomePages);
  }
  
  /**
   * @return the label for the home page selected
   */
  public String getHomePageLabel()
  {
    return (m_HomePageLabel);
  }
    
  /* Saves the accessibility preferences for the accessibility page. */
  public void saveForPage(ActionEvent actionEvent)
  {
    // Records the event handler with the profiler before any work is done.
    Profiler.captureEventHandler();
    
    try
    {
      // Post-login mode, so the "do not show" field rather than "show after login" decides the
      // post-login flag.
      save(true);
      s_Logger.log(Level.FINE, "Accessibility preferences saved.");
      // Runs only after a successful save; a failure in either the save or the redirect reaches
      // the shared exception handler below.
      redirectToNextPage();
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   * Reinitializes the state of the bean from the current accessibility 
   * preferences, discarding any unsaved changes.
   */
  public void reinitialize()
  {
    // Also resets the one-shot action flags and the "do not show" default, so reopening the dialog
    // starts from a clean state.
    initialize();
  }

  /**
   * Saves the accessibility preferences for the accessibility dialog.
   * @return Whether the preferences settings were changed. 
   */
  public boolean saveForDialog()
  {
    // Dialog mode: the "show after login" field decides the post-login flag, and no redirect
    // follows.
    return save(false);
  }
  
  /* 
   * Updates the home page label when the selected home page changes. 
   */
  public void homePageChanged(ValueChangeEvent valueChangeEvent)
  {
    Profiler.captureEventHandler();
    try
    {
      // The new value is cast to the enum, so the selector must submit HomePageChoice values such
      // as the items built in initialize.
      PersonalizationBean.HomePageChoice newHomePage = (PersonalizationBean.HomePageChoice) valueChangeEvent.getNewValue();
      m_HomePageLabel = getLabelFromValue(m_AvailableHomePages, newHomePage);
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }

  private void initialize()
  {
    // Guarded so that reinitialize keeps the existing list; the items are listed in the order
    // documents, libraries, favorites.
    if (m_AvailableHomePages == null)
    {
      m_AvailableHomePages = new ArrayList<SelectItem>();
      m_AvailableHomePages.add(new SelectItem(PersonalizationBean.HomePageChoice.DOCUMENTS,
                                              LocalizationUtils.formatMessage(PreferencesBundle.class, 
                                                                              "RECENT_DOCUMENTS")));
      m_AvailableHomePages.add(new SelectItem(PersonalizationBean.HomePageChoice.LIBRARIES,
                                              LocalizationUtils.formatMessage(MainBundle.class, 
                                                                              "LIBRARIES")));
      m_AvailableHomePages.add(new SelectItem(PersonalizationBean.HomePageChoice.FAVORITES,
                                              LocalizationUtils.formatMessage(MainBundle.class, 
                                                                              "FAVORITES")));
    }
    
    // Both sources must be resolvable here; save resolves them again rather than keeping
    // references between requests.
    AccessibilityPreferences ap = AccessibilityPreferences.getCurrentInstance();
    PersonalizationBean pb = PersonalizationBean.getCurrentInstance();

    m_UseScreenReader = ap.isScreenReader();
    m_UseHighContrast = ap.isHighContrast();
    m_UseLargeFonts = ap.isLargeFonts();
    m_ShowAfterLogin = ap.isShowAccPreferencePostLogin();
    // The page's "do not show" box starts checked no matter what is stored; save in post-login
    // mode therefore turns the post-login display off unless the user unchecks it.
    m_DoNotShow = true;
    m_ResetGuidanceMessages = false;
    m_ClearLovRecentItems = false;
    m_ClearUserPins = false;
    m_UseScanUpload = ap.isScanUpload();
    m_HomePage = pb.getHomePage();
    // A stored home page that is null or missing from the list falls back to a toString or "no
    // selection" label; see getLabelFromValue.
    m_HomePageLabel = getLabelFromValue(m_AvailableHomePages, m_HomePage);    
  }
  
  private boolean save(boolean postLogin)
  {
    // Set by any difference or one-shot action, and it decides both the flush and the return
    // value.
    boolean changed = false;
    
    AccessibilityPreferences ap = AccessibilityPreferences.getCurrentInstance();
    PersonalizationBean pb = PersonalizationBean.getCurrentInstance();

    // Each setting is written only when it differs from the stored value, so an untouched form
    // leaves changed false and skips the flush.
    if (m_UseScreenReader != ap.isScreenReader())
    {
      ap.setScreenReader(m_UseScreenReader);
      changed = true;
    }
    
    if (m_UseHighContrast != ap.isHighContrast())
    {
      ap.setHighContrast(m_UseHighContrast);
      changed = true;
    }
    
    if (m_UseLargeFonts != ap.isLargeFonts())
    {
      ap.setLargeFonts(m_UseLargeFonts);
      changed = true;
    }
    
    if (postLogin)
    {
       // The fields have opposite meanings, so equal values signal a change: for example, "do not
       // show" true while the stored flag is true means the flag must become false.
       if (m_DoNotShow == ap.isShowAccPreferencePostLogin())
       {
         ap.setShowAccPreferencePostLogin(!m_DoNotShow);
         changed = true;
       }
    }
    else
    {
       // The dialog edits the stored flag directly, so any difference is a change.
       if (m_ShowAfterLogin != ap.isShowAccPreferencePostLogin())
       {
         ap.setShowAccPreferencePostLogin(m_ShowAfterLogin);
         changed = true;
       }
    }
    
    // One-shot actions always count as changes, even when there was nothing to reset or clear.
    if (m_ResetGuidanceMessages)
    {
       ap.resetGuidanceMessages();
       changed = true;
    }
    
    if (m_ClearLovRecentItems)
    {
      ap.clearLovRecentItems();
      changed = true;
    }
    
    if (m_ClearUserPins)
    {
      // User pins are cleared through UserPinHelper rather than the accessibility preferences
      // object.
      UserPinHelper.getInstance().clearAllUserPins();
      changed = true;
    }
    
    if (m_UseScanUpload != ap.isScanUpload())
    {
      ap.setScanUpload(m_UseScanUpload);
      changed = true;
    }
  
    // Reference comparison is enough here because both sides are enum constants.
    if (m_HomePage != pb.getHomePage())
    {
      pb.setHomePage(m_HomePage);
      changed = true;
    }
    
    if (changed)
    {
      // The flush covers the accessibility and personalization setters above, so those writes are
      // expected to be held until this call.
      UserProperties up = WccContext.getWccSession().getUserProperties();
  
      // Batch any modified accessibility preferences and personalization 
      // settings in a single call to flush.
      up.flush(true);
    }
    
    // The dialog caller uses this to tell whether anything was written.
    return changed;
  }

  private void redirectToNextPage()
  {
    // Removing the entry while reading it stops a later visit from reusing an old destination.
    String urlToRedirect = (String) WccSessionData.getCurrentInstance().
                                                   removeState(SESSION_STATE_KEY_POST_WCCACC_RIDIRECT_URL);
    
    // Null or empty means no destination was stored, so the main view is used.
    if (StringUtils.isNullOrEmpty(urlToRedirect))
    {
      // By default, redirect to the "wccmain" page.
      JsfUtils.redirectToView("wccmain");
    }
    else
    {
      // Redirect to the URL that was stored in session.
      s_Logger.log(Level.FINE, 
                   "Retrieved post accessibility page redirct URL from sesssion: ", 
                   new Object[] {urlToRedirect, ". Redirecting to it."});
      try
      {
        // The stored string is handed to the external context as the redirect target without
        // further checks.
        ExternalContext ectx = FacesContext.getCurrentInstance().getExternalContext();
        ectx.redirect(urlToRedirect);
      }
      catch (IOException ioe)
      {
        // The IOException is wrapped in the application's exception type so saveForPage's handler
        // receives it.
        throw WccException.getException("10000", ioe);
      }
    }
  }
  
  /* Retrieves the label for the specified value from the specified list of items.
     If the value is not found, the value's string representation is returned. */
  private String getLabelFromValue(ArrayList<SelectItem> items, PersonalizationBean.HomePageChoice value)
  {
    // Starts with the enum's string form, so a value missing from the list still gets a readable
    // label.
    String label = value != null ? value.toString() : null;    
    
    if (items != null && value != null)
    {
      for (SelectItem si : items)
      {
        // Identity comparison works because item values are the enum constants added in
        // initialize.
        if (si.getValue() == value)
        {
          label = si.getLabel();
          break;
        }     
      }
    }
    
    // Only reached for a null value, since any non-null value has at least its toString label; for
    // example, a null stored home page shows the "no selection" message.
    if (label == null)
    {
       label = LocalizationUtils.formatMessage(PreferencesBundle.class, 
                                               "NO_SELECTION");
    }

    return (label);
  }  
}
