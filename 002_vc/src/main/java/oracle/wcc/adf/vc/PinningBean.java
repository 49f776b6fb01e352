/*
 * Runs the pin bar for one view and the popups used to add, overwrite, activate and remove pins.
 * The bean keeps a copy of the user's pins taken from UserPinHelper at construction and takes a
 * new copy after each change. Label lookups search that copy. Adding a pin whose label is already
 * used moves the user from the add popup to a confirmation popup. A reset flag keeps the typed
 * label while the add popup is closed and shown again. After each change, the pinning bar
 * component is added as a partial target so only it is redrawn.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.PinningBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Backing bean for the pinning bar and its add pin popup.
 */
@ManagedBean(name="wccPinningBean")
@ViewScoped
public class PinningBean implements Serializable
{
  private transient static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Copy of the pins as of the last refresh; findPin and getPinLabel search only this list, so
   * they can differ from stored pins until updatePinningBar runs again.
   */
  private ArrayList<UserPinHelper.UserPin> m_UserPins;
  private String m_PinLabel;
  /**
   * Set by addPin when the entered label matches an existing pin, and used by overwritePin when
   * the user confirms.
   */
  private UserPinHelper.UserPin m_PinToOverwrite;
  /**
   * When false, the next popup fetch keeps m_PinLabel and m_PinToOverwrite and sets the flag back
   * to true, so the kept values survive only one fetch.
   */
  private boolean m_ResetPopup;

  /**
   * Return the PinningBean instance for the current view.
   */
  public static PinningBean getCurrentInstance()
  {
    // Resolves the view-scoped bean through EL and throws rather than returning null.
    PinningBean pinningBean = (PinningBean) JsfUtils.resolveExpression( "#{wccPinningBean}" );
    if(pinningBean == null)
      throw new NullPointerException("Could not find an PinningBean.");
    return pinningBean;
  }

  /**
   * Constructor.
   */
  public PinningBean()
  {
    s_Logger.log(Level.FINE, "constructor");
    
    // Loads the pin copy once per view instance; m_ResetPopup starts true so the first fetch
    // clears the popup fields.
    m_UserPins = UserPinHelper.getInstance().getUserPins();
    m_ResetPopup = true;
  }

  public ArrayList<UserPinHelper.UserPin> getUserPins()
  {
    return m_UserPins;
  }

  public void setPinLabel( String pinLabel )
  {
    m_PinLabel = pinLabel;
  }

  public String getPinLabel()
  {
    return m_PinLabel;
  }
  
  // Resizes the pinning bar on the client; always returns null.
  public String getResizePinningBar()
  {
    MainBean mb = MainBean.getCurrentInstance();
    // In screen-reader mode the accessible pinning bar is resized instead of the standard one, so
    // its client id is the one sent to the script.
    final String pinningBarId = (RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER ? mb.getAccPinningBar().getClientId() : mb.getPinningBar().getClientId());
    final String mbUserId = mb.getUserMenuBar().getClientId();
    final String tUserId = mb.getUserToolbar().getClientId();
    
    // The client ids let the script size the pinning bar against the user toolbar and the user
    // menu bar.
    JsfUtils.invokeJavaScript("oracle.wcc.adf.pinning.resizePinningBar(null, '" + pinningBarId + "', '" + tUserId + "', '" + mbUserId + "');");
    // Reading this property from the page triggers the script; the null result carries no value.
    return null;
  }

  /**
   * Resets the add pin popup values when the popup is fetched.
   * @param popupFetchEvent
   */
  public void addPinPopupFetchListener( PopupFetchEvent popupFetchEvent )
  {
    // When the user cancels the popup after overwrite warning, do not reset the values.
    if(m_ResetPopup)
    {
      // Clears the leftovers of the previous add so the popup opens empty.
      m_PinLabel = null;
      m_PinToOverwrite = null;
    }
    else 
      m_ResetPopup = true;
  }
  
  /**
   * Add a pin.
   * @param actionEvent
   */
  public void addPin( ActionEvent actionEvent )
  {
    Profiler.captureEventHandler();
    
    try
    {
      // Checked only when assertions are enabled; otherwise a null label reaches findPin, whose
      // own assert is also skipped.
      assert(m_PinLabel != null);

      RichPopup addPinPopup;

      UIComponent component = actionEvent.getComponent();

      // An exact, case-sensitive label match decides the path: with a pin "Reports" already saved,
      // typing "Reports" asks for confirmation, while "reports" creates a new pin.
      m_PinToOverwrite = findPin(m_PinLabel);
      
      if(m_PinToOverwrite != null) // show confirmation popup
      {
        addPinPopup = (RichPopup)JsfUtils.findComponentViaParent(component, "pAddPin");
        addPinPopup.hide();
        // Keeps the typed label and the pin to overwrite through the next popup fetch, so a "no"
        // answer can show the add popup again with its content.
        m_ResetPopup = false;

        // Show the overwrite confirmation popup.
        RichPopup confirmPopup = (RichPopup)JsfUtils.findComponentViaParent(component, "pConfirm");
        UIComponent pinIcon = (UIComponent)JsfUtils.findComponentViaParent(component, "pinIcon");
        RichPopup.PopupHints hints = new RichPopup.PopupHints();
        // Aligns the confirmation popup after the end of the pin icon, where the add popup also
        // appears.
        hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, pinIcon.getClientId());
        hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
        confirmPopup.show(hints);
      }
      else
      {
        try
        {
          // An error is reported only when getUserError returns a non-null value; the bar is
          // updated and the popup closed whether or not the create succeeded.
          UserPinHelper.getInstance().createUserPin(m_PinLabel);
          MessageUtils.addWccSuccessMessage(PinningBundle.class, "ADD_PIN_SUCCESS_MESSAGE");
        }
        catch (Exception exp)
        {
          WccException userError = WccExceptionHandler.getUserError(exp);
          if (userError != null)
          {
            MessageUtils.addWccErrorMessage(PinningBundle.class, "ADD_PIN_ERROR_MESSAGE");
          }
        }
            
        // Update the pin list from UserPinHelper.
        updatePinningBar(component);
        
        JsfUtils.closePopup( actionEvent );
        // Closes and then refreshes the popup from the same event.
        JsfUtils.refreshPopup( actionEvent );
      }
    }
    catch (Exception exp)
    {
      // Handles failures outside the create call, such as a component that cannot be found or
      // cast.
      WccExceptionHandler.handleException(exp);
    }
  } 

  /**
   * Cancel pin.
   * @param actionEvent
   */
  public void cancelPin( ActionEvent actionEvent )
  {
    Profiler.captureEventHandler();
    
    JsfUtils.closePopup( actionEvent );
  } 
  
  /**
   * Called when the user answers the overwrite confirmation.
   * @param dialogEvent
   */
  public void overwritePin( DialogEvent dialogEvent )
  {
    Profiler.captureEventHandler();

    UIComponent component = dialogEvent.getComponent();

    // Any outcome other than yes shows the add popup again instead of overwriting.
    if(DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
    {
      assert(m_PinToOverwrite != null);
      
      // The label is read before the overwrite so the success and error messages can name the pin.
      String pinLabel = m_PinToOverwrite.getLabel();

      try
      {
        UserPinHelper.getInstance().overwriteUserPin(m_PinToOverwrite);
        MessageUtils.addWccSuccessMessage(PinningBundle.class, "OVERWRITE_PIN_SUCCESS_MESSAGE", pinLabel);
      }
      catch(Exception exp)
      {
        WccException userError = WccExceptionHandler.getUserError(exp);
        if (userError != null)
        {
          MessageUtils.addWccErrorMessage(PinningBundle.class, "OVERWRITE_PIN_ERROR_MESSAGE", pinLabel);
        }
      }

      // Update the pin list from UserPinHelper.
      updatePinningBar(component);
      
      // Cancel add pin popup.
      RichPopup addPinPopup = (RichPopup)JsfUtils.findComponentViaParent(component, "pAddPin");
      // Cancels the add popup that was hidden earlier, sets the flag back to true so the next
      // fetch clears the fields, and redraws the popup.
      addPinPopup.cancel();
      m_ResetPopup = true;
      AdfFacesContext.getCurrentInstance().addPartialTarget(addPinPopup);
      
      // Refresh popup.
      JsfUtils.refreshPopup( dialogEvent );
    }
    else
    {
      // Show Add Pin popup again.
      RichPopup addPinPopup = (RichPopup)JsfUtils.findComponentViaParent(component, "pAddPin");
      // m_ResetPopup is still false here, so the add popup shown again keeps the label the user
      // typed.
      UIComponent pinIcon = (UIComponent)JsfUtils.findComponentViaParent(component, "pinIcon");
      RichPopup.PopupHints hints = new RichPopup.PopupHints();
      hints.add(
          RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, pinIcon.getClientId());
      hints.add(
          RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
      addPinPopup.show(hints);
    }
  } 
  
  
  /**
   * Activate a pin.
   * 
   * @param actionEvent
   */
  public void activatePin( ActionEvent actionEvent )
  {
    Profiler.captureEventHandler();

    String pinId = null;
    
    try
    {
      UIComponent component = actionEvent.getComponent();
      // The pin id comes from an attribute on the clicked component.
      pinId = (String)component.getAttributes().get("pinId");
      assert(pinId != null);
      UserPinHelper.getInstance().activateUserPin(pinId);
      MainBean mainBean = MainBean.getCurrentInstance();

      // Rerun query
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component, false, false);
    }
    catch (Exception exp)
    {
      WccException userError = WccExceptionHandler.getUserError(exp);
      if (userError != null)
      {
        // Uses the pin copy for the label in the message; if pinId is null or not in the copy the
        // label is null, and if pinId is null the assert in getPinLabel is the only check.
        String pinLabel = getPinLabel(pinId);
        String topMessage = LocalizationUtils.formatMessage(PinningBundle.class, "ACTIVATE_PIN_ERROR_MESSAGE", new Object[] { pinLabel });
        MessageUtils.addWccErrorMessage(topMessage, userError);
      }
    }
  } 

  /**
   * Remove a pin.
   * @param actionEvent
   */
  public void removePin( ActionEvent actionEvent )
  {
    Profiler.captureEventHandler();

    try
    {
      // extract pin id from component attributes
      UIComponent component = actionEvent.getComponent();
      String pinId = (String)component.getAttributes().get("pinId");
      assert(pinId != null);

      // delete pin
      UserPinHelper.getInstance().deleteUserPin(pinId);
      // The success message and bar update run only if the delete did not throw.
      MessageUtils.addWccSuccessMessage(PinningBundle.class, "REMOVE_PIN_SUCCESS_MESSAGE");
      updatePinningBar(component);
    }
    catch (Exception exp)
    {
      WccException userError = WccExceptionHandler.getUserError(exp);
      if (userError != null)
      {
        MessageUtils.addWccErrorMessage(PinningBundle.class, "REMOVE_PIN_ERROR_MESSAGE");
      }
    }
  } 

  private void updatePinningBar( UIComponent component )
  {
    // Update the pin list from UserPinHelper.
    m_UserPins = UserPinHelper.getInstance().getUserPins();
    
    refreshPinningBar(component);
  }
  
  private void refreshPinningBar( UIComponent component )
  {
    // Refresh pinning bar.
    UIComponent pinningBar = (UIComponent)JsfUtils.findComponentViaParent(component, "pglPin");
    // Looks up the pinning bar (id pglPin) from the event component's parent chain and adds it as
    // a partial target so only the bar is redrawn.
    AdfFacesContext.getCurrentInstance().addPartialTarget(pinningBar);
  }
  
  /**
   * Return the pin's label for the specified pinId.
   * @param pinId
   * @return String pin's label or null
   */
  String getPinLabel( String pinId )
  {
    assert(pinId != null);

    String pinLabel = null;
    
    // Linear scan of the copy that returns the first matching id; a null copy or no match gives
    // null.
    if(m_UserPins != null)
    {
      for(UserPinHelper.UserPin userPin : m_UserPins)
      {
        if(pinId.equals(userPin.getID()))
        {
          pinLabel = userPin.getLabel();
          break;
        }
      }
    }
    
    return pinLabel;
  }

  /**
   * Return the pin that matches pinLabel, or null.
   * @param pinLabel
   */
  private UserPinHelper.UserPin findPin(String pinLabel)
  {
    assert(pinLabel != null);
    
    UserPinHelper.UserPin userPin = null;
    if(m_UserPins != null)
    {
      // Linear scan of the copy that returns the first pin whose label equals pinLabel exactly; a
      // null copy or no match gives null, which addPin treats as a new pin.
      for(UserPinHelper.UserPin up : m_UserPins)
      {
        if(pinLabel.equals(up.getLabel()))
        {
          userPin = up;
          break;
        }
      }
    }
    
    return userPin;
  }
}
