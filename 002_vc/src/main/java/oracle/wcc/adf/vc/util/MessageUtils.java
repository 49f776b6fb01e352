/*
 * Builds outcome and guidance messages and publishes them by calling setMessage on the current
 * GlobalMessageBean or GuidanceMessageBean. The public add methods differ by message type, by
 * whether a link is embedded, and by whether per-item batch outcomes or details are attached. Most
 * funnel into one of two private addWccMessage overloads; the exception-based ones build the
 * WccOutcomeMessage directly. Each returns the message it published so the caller can add to it. A
 * message needed by a later bean can instead be parked in session scope and published afterwards
 * by retrieveWccOutcomeMessgeFromSession, which removes it.
 */
package oracle.wcc.adf.vc.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.message.WccGuidanceMessage;
import oracle.wcc.adf.vc.message.WccOutcomeMessage;
import oracle.wcc.adf.vc.resource.MainBundle;

/**
 * Helper methods for adding and retrieving messages in the pre-defined
 * WccGlobalMessageBean and WccGuidanceMessageBean managed beans.
 *
 */
public class MessageUtils
{
    //--------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------

    // WccOutcomeMessage-related methods

    /**
     * Adds an error message text to the WCC global message log
     * (using the associated resource bundle and key), and then returns the
     * new global message object
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccErrorMessage (Class bundleClass,
                                                          String key,
                                                          Object... parameters)
    {
        // Formatting and publishing happen in the private addWccMessage overload; the warning,
        // information and success variants below differ from this one only in the type they pass.
        return addWccMessage
            (WccOutcomeMessage.MessageType.ERROR, bundleClass, key, parameters);
    }


    /**
     * Adds the contents of the supplied WccException (using the associated
     * WCC resource bundle and key) and returns the new global message object
     * @param wccException WCC exception to be processed
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccErrorMessage (WccException wccException)
    {
        // Passing null as the top message makes the exception's own error message the headline.
        return MessageUtils.addWccErrorMessage(null, wccException);
    }


    /**
     * Adds the contents of the supplied WccException
     * to the WCC global message log
     * @param message optional top message to be displayed instead of the
     * exception's own error message (may be null or empty)
     * @param wccException WCC exception to be processed
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccErrorMessage (String message,
                                                          WccException wccException)
    {
        // An empty string counts the same as null. Example: message "Delete failed" with exception
        // text "Item locked" gives the headline "Delete failed".
        String topMessage = ((message != null) && (message.length() != 0)) ? message
                : wccException.getErrorMessage();
        WccOutcomeMessage wccMessage =
            new WccOutcomeMessage(WccOutcomeMessage.MessageType.ERROR, topMessage);

        // Add a detail entry for batch success message, if any:
        String successMessage = wccException.getBatchSuccessMessage();
        // The batch success text is added before any error details, so it comes first in the
        // detail list.
        if (successMessage != null)
            wccMessage.addBatchDetail(WccOutcomeMessage.BatchStatus.SUCCESS, successMessage);

        // Add a detail entry for each batch error message, if specified:
        List<String> errorMessages = wccException.getBatchErrorMessages();
        // When batch error messages exist, each becomes an ERROR detail and the exception's own
        // text is not added. Otherwise the exception text is added as a detail only when a caller
        // headline replaced it, so it never appears twice. With message null, topMessage equals
        // the exception text and no detail is added; in the "Delete failed" example, "Item locked"
        // becomes the detail.
        if ((errorMessages != null) && (errorMessages.size() > 0))
        {
            for(String errorMessage : errorMessages)
                wccMessage.addBatchDetail(WccOutcomeMessage.BatchStatus.ERROR, errorMessage);
        }
        else if (!topMessage.equals(wccException.getErrorMessage()))
        {
            // If no batch error message was provided, but a top message was specified, add a
            // detail entry for the exception message:
            wccMessage.addBatchDetail(WccOutcomeMessage.BatchStatus.ERROR,
                                      wccException.getErrorMessage());
        }

        // The message is published only after all details are attached, and that same object is
        // returned.
        GlobalMessageBean gmb = GlobalMessageBean.getCurrentInstance();
        gmb.setMessage(wccMessage);

        return wccMessage;
    }


    /**
     * Adds the contents of the supplied WccException, with a batch outcome
     * for each item, to the WCC global message log
     * @param message top message to be displayed
     * @param itemNames list of item names
     * @param wccException WCC exception to be processed
     * @param exceptionIndex position of exception object within the itemNames parameter
     * @param successMessage message to add for the list of successfully processed objects
     * @param errorMessage message to add for the object causing the exception
     * @param stoppedMessage message to add for the list of objects not processed
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccErrorMessage (String message,
                                                          List<String> itemNames,
                                                          WccException wccException,
                                                          int exceptionIndex,
                                                          String successMessage,
                                                          String errorMessage,
                                                          String stoppedMessage)
    {
        // An empty timed-out list makes every item before exceptionIndex a SUCCESS outcome, so the
        // null timed-out text passed on is never used.
        List<String> timedOutItemNames = new ArrayList<String>(0);
        return addWccErrorMessage(message, itemNames, timedOutItemNames, wccException,
                                  exceptionIndex, successMessage, null, errorMessage,
                                  stoppedMessage);
    }

    /**
     * Adds the contents of the supplied WccException, with a batch outcome
     * for each item, to the WCC global message log
     * @param message top message to be displayed
     * @param itemNames list of item names
     * @param successfulTimedOutItemNames list of processed items that timed out
     * @param wccException WCC exception to be processed
     * @param exceptionIndex position of exception object within the itemNames parameter
     * @param successMessage message to add for the list of successfully processed objects
     * @param successfulTimedOutMessage message to add for the processed objects that timed out
     * @param errorMessage message to add for the object causing the exception
     * @param stoppedMessage message to add for the list of objects not processed
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccErrorMessage (String message,
                                                          List<String> itemNames,
                                                          List<String> successfulTimedOutItemNames,
                                                          WccException wccException,
                                                          int exceptionIndex,
                                                          String successMessage,
                                                          String successfulTimedOutMessage,
                                                          String errorMessage,
                                                          String stoppedMessage)
    {
        // Here the headline is used as given, with no bundle lookup and no fallback to the
        // exception's message.
        WccOutcomeMessage wccMessage =
            new WccOutcomeMessage(WccOutcomeMessage.MessageType.ERROR, message);
         
        // Items are classified by position relative to exceptionIndex. Example: items [a, b, c, d]
        // with exceptionIndex 2 give a and b SUCCESS (or INFO when listed as timed out), c ERROR
        // carrying the exception, and d STOPPED. An exceptionIndex at or past the list size marks
        // every item as processed; a negative one marks every item STOPPED.
        int totalCount = itemNames.size();
        for (int i = 0; i < totalCount; i++)
        {
            if (i < exceptionIndex) {
                String itemName = itemNames.get(i);
                // contains compares by equals, so every item whose name matches a timed-out name
                // is reported as INFO, including duplicates.
                if (successfulTimedOutItemNames.contains(itemName)) {
                    wccMessage.addBatchOutcome(WccOutcomeMessage.BatchStatus.INFO, itemName,
                                               successfulTimedOutMessage);
                } else {
                    wccMessage.addBatchOutcome(WccOutcomeMessage.BatchStatus.SUCCESS, itemName,
                                               successMessage);
                }
            }
            else if (i == exceptionIndex)
                wccMessage.addBatchOutcome
                    (WccOutcomeMessage.BatchStatus.ERROR, itemNames.get(i),
                     errorMessage, wccException);
            else
                wccMessage.addBatchOutcome
                    (WccOutcomeMessage.BatchStatus.STOPPED, itemNames.get(i),
                     stoppedMessage);
        }

        // Outcomes are attached in list order before the message is published.
        GlobalMessageBean gmb = GlobalMessageBean.getCurrentInstance();
        gmb.setMessage(wccMessage);

        return wccMessage;
    }


    /**
     * Adds a warning message text to the WCC global message log (using the
     * associated resource bundle and key) and then returns the new global
     * message object
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccWarningMessage (Class bundleClass,
                                                            String key,
                                                            Object... parameters)
    {
        // Same path as the error variant, only the type differs.
        return addWccMessage
            (WccOutcomeMessage.MessageType.WARNING, bundleClass, key, parameters);
    }


    /**
     * Adds an informational message text to the WCC global message log (using
     * the associated resource bundle and key), and then returns the new global
     * message object
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccInformationMessage (Class bundleClass,
                                                                String key,
                                                                Object... parameters)
    {
        // Same path as the error variant, with the INFO type.
        return addWccMessage
            (WccOutcomeMessage.MessageType.INFO, bundleClass, key, parameters);
    }


    /**
     * Adds a success message text to the WCC global message log (using the
     * associated resource bundle and key) and then returns the new global
     * message object
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccSuccessMessage (Class bundleClass,
                                                            String key,
                                                            Object... parameters)
    {
        return addWccMessage
            (WccOutcomeMessage.MessageType.SUCCESS, bundleClass, key, parameters);
    }

    /**
     * Adds a success message with explicit batch list items to the WCC global message
     * log (using the associated resource bundle and key) and then returns the new global
     * message object.
     * @param successfulItemNames list of items that were successful and should be displayed
     *                            as successful in the message
     * @param timedOutItemNames list of items that were successful that timed-out and 
                                  should be displayed as successful but timed-out in the message
     * @param successMessageDetail message to display for the items that were successful
     * @param timedOutMessageDetail message to display for an itemSet entry that did not have a 
     *                             successful outcome due to it timing out.
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccSuccessMessage (List<String> successfulItemNames, 
                                                          List<String> timedOutItemNames, 
                                                          String successMessageDetail,
                                                          String timedOutMessageDetail,
                                                          Class bundleClass,
                                                          String key,
                                                          Object... parameters) {
        // addWccMessage has already called setMessage by the time the item outcomes are added;
        // they are attached afterwards to the returned object.
        WccOutcomeMessage wccMessage = addWccMessage
            (WccOutcomeMessage.MessageType.SUCCESS, bundleClass, key, parameters);
        
        // Nothing is added when timedOutItemNames is empty, and successfulItemNames is only used
        // for its size.
        addTimedOutDetails(wccMessage, successfulItemNames, timedOutItemNames, 
                           successMessageDetail, timedOutMessageDetail);
        
        return wccMessage;
    }

    /**
     * Adds an error message text and associated link (with a navigation
     * target to a second form) to the WCC global message log, and then returns
     * the new global message object.
     * @param linkText separate text for link (will be the basis of a {0} string comparison to message text)
     * @param linkExpression EL expression to be evaluated if the target form's link is activated
     * @param linkPayload payload object associated with the link (may be null)
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccErrorMessage (String linkText,
                                                          String linkExpression,
                                                          Serializable linkPayload,
                                                          Class bundleClass,
                                                          String key,
                                                          Object... parameters)
    {
        // All link variants route to the link-aware addWccMessage overload, which replaces the
        // link text in the formatted message with a literal {0} marker.
        return addWccMessage
            (WccOutcomeMessage.MessageType.ERROR,
             linkText, linkExpression, linkPayload, bundleClass, key, parameters);
    }


    /**
     * Adds a warning message text and associated link (with a navigation
     * target to a second form) to the WCC global message log, and then returns
     * the new global message object.
     * @param linkText separate text for link (will be the basis of a {0} string comparison to message text)
     * @param linkExpression EL expression to be evaluated if the target form's link is activated
     * @param linkPayload payload object associated with the link (may be null)
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccWarningMessage (String linkText,
                                                            String linkExpression,
                                                            Serializable linkPayload,
                                                            Class bundleClass,
                                                            String key,
                                                            Object... parameters)
    {
        // Same link handling as the error variant, with the WARNING type.
        return addWccMessage
            (WccOutcomeMessage.MessageType.WARNING,
             linkText, linkExpression, linkPayload, bundleClass, key, parameters);
    }


    /**
     * Adds an informational message text and associated link (with a navigation
     * target to a second form) to the WCC global message log, and then returns
     * the new global message object.
     * @param linkText separate text for link (will be the basis of a {0} string comparison to message text)
     * @param linkExpression EL expression to be evaluated if the target form's link is activated
     * @param linkPayload payload object associated with the link (may be null)
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccInformationMessage (String linkText,
                                                                String linkExpression,
                                                                Serializable linkPayload,
                                                                Class bundleClass,
                                                                String key,
                                                                Object... parameters)
    {
        // Same link handling as the error variant, with the INFO type.
        return addWccMessage
            (WccOutcomeMessage.MessageType.INFO,
             linkText, linkExpression, linkPayload, bundleClass, key, parameters);
    }


    /**
     * Adds a success message text and associated link (with a navigation
     * target to a second form) to the WCC global message log, and then returns
     * the new global message object.
     * @param linkText separate text for link (will be the basis of a {0} string comparison to message text)
     * @param linkExpression EL expression to be evaluated if the target form's link is activated
     * @param linkPayload payload object associated with the link (may be null)
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccSuccessMessage (String linkText,
                                                            String linkExpression,
                                                            Serializable linkPayload,
                                                            Class bundleClass,
                                                            String key,
                                                            Object... parameters)
    {
        // Same link handling as the error variant, with the SUCCESS type.
        return addWccMessage
            (WccOutcomeMessage.MessageType.SUCCESS,
             linkText, linkExpression, linkPayload, bundleClass, key, parameters);
    }

    /**
     * Adds a success message with explicit batch list items and an associated link (with a navigation
     * target to a second form) to the WCC global message log, and then returns
     * the new global message object.
     * @param successfulItemNames list of items that were successful and should be displayed
     *                            as successful in the message
     * @param timedOutItemNames list of items that were successful that timed-out and 
                                  should be displayed as successful but timed-out in the message
     * @param successfulMessageDetail message to display for the items that were successful
     * @param successfulTimedOutMessageDetail message to display for an itemSet entry that did not have a 
     *                             successful outcome due to it timing out.
     * @param linkText separate text for link (will be the basis of a {0} string comparison to message text)
     * @param linkExpression EL expression to be evaluated if the target form's link is activated
     * @param linkPayload payload object associated with the link (may be null)
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    public static WccOutcomeMessage addWccSuccessMessage (List<String> successfulItemNames,
                                                          List<String> timedOutItemNames,
                                                          String successfulMessageDetail,
                                                          String successfulTimedOutMessageDetail,
                                                          String linkText,
                                                          String linkExpression,
                                                          Serializable linkPayload,
                                                          Class bundleClass,
                                                          String key,
                                                          Object... parameters) {
        // As with the non-link batch variant, the message is published first and the outcomes are
        // attached to the returned object afterwards.
        WccOutcomeMessage wccMessage = addWccMessage
            (WccOutcomeMessage.MessageType.SUCCESS, linkText, linkExpression, linkPayload, 
                                                    bundleClass, key, parameters);
        
        // The link marker is already in the text at this point; the batch outcomes do not affect
        // it.
        addTimedOutDetails(wccMessage, successfulItemNames, timedOutItemNames, 
                           successfulMessageDetail, successfulTimedOutMessageDetail);
        
        return wccMessage;
    }


    // WccGuidanceMessage-related methods

    /**
     * Adds a guidance message with the specified key, and then returns the new
     * guidance message object. Message parameters may optionally be included
     * @param messageKey resource bundle key
     * @param parameters optional parameters to be used when formatting message text (some messages have no parameters)
     */
    public static WccGuidanceMessage addWccGuidanceMessage (String messageKey,
                                                              Object... parameters)
    {
        // parms stays null only when null is passed explicitly; a call with no parameters yields
        // an empty array, and the loop gives the message an array of its own.
        Object[] parms = null;

        // Place each parameter into Object array
        if (parameters != null)
        {
            parms = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++)
                parms[i] = parameters[i];
        }

        // The guidance message keeps the key and parameters, not formatted text; unlike the
        // outcome methods, no bundle class is involved here.
        WccGuidanceMessage message = new WccGuidanceMessage(messageKey, parms);

        // Published to the guidance bean, not the global one, so it never competes with outcome
        // messages.
        GuidanceMessageBean gmb = GuidanceMessageBean.getCurrentInstance();
        gmb.setMessage(message);

        return message;
    }

    // Application-level methods that store global or guidance messages that must be
    // retrieved in different managed beans in order to be eventually added

    /**
     * Saves a message object with the specified arguments in the session scope
     * @param type message type
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     */
    public static void saveWccOutcomeMessageInSession(WccOutcomeMessage.MessageType type,
                                                      Class bundleClass,
                                                      String key,
                                                      Object... parameters)
    {
        // Needs a current ADFContext with a session scope. The message is stored as its type,
        // bundle class, key and parameters, and is formatted only when retrieved.
        ADFContext adfContext = ADFContext.getCurrent();
        Map sessionScope = adfContext.getSessionScope();

        // Place each parameter into Object array
        Object[] parms = null;
        if (parameters != null)
        {
            parms = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) 
                parms[i] = parameters[i];
        }
        MessageObject mo = new MessageObject(type, bundleClass, key, parms);
        // There is one slot per session, keyed by the WccOutcomeMessage class name: saving again
        // replaces any message not yet retrieved.
        sessionScope.put(WCCOUTCOMEMESSAGE_KEY, mo);
        s_Logger.log(Level.FINER, "Message object saved in session scope");
    }


    /**
     * Retrieves a previously stored message object from the session scope, and
     * adds the object to the global message bean
     */
    public static void retrieveWccOutcomeMessgeFromSession()
    {
        ADFContext adfContext = ADFContext.getCurrent();
        Map sessionScope = adfContext.getSessionScope();
        // get returns null when nothing was saved, and then the method does nothing.
        MessageObject mo = (MessageObject)sessionScope.get(WCCOUTCOMEMESSAGE_KEY);
        if (mo != null)
        {
            s_Logger.log(Level.FINER, "Message retrieved from session scope");
            // The entry is removed before publishing, so a second retrieval in the same session
            // finds nothing and the message is shown once.
            sessionScope.remove(WCCOUTCOMEMESSAGE_KEY);
            // The saved parameters go through the same formatting path as a direct add, so the
            // result matches what addWcc*Message would have produced.
            addWccMessage
                (mo.getType(), mo.getResourceBundle(), mo.getKey(), mo.getParameters());
        }
    }

    //--------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------

    /**
     * Adds a message of the specified type to the global message log using the
     * associated resource bundle and key
     * @param type message type
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text (may be an empty list)
     * @return new WccOutcomeMessage object
     */
    private static WccOutcomeMessage addWccMessage (WccOutcomeMessage.MessageType type,
                                                      Class bundleClass,
                                                      String key,
                                                      Object... parameters)
    {
        // Determine the formatted message text, using parameters if specified:
        String messageText = LocalizationUtils.formatMessage
            (bundleClass, key, parameters);

        // The formatted text is stored, not the key; an empty parameter array formats the bundle
        // text without substitutions.
        WccOutcomeMessage message = new WccOutcomeMessage(type, messageText);

        // Publishing happens before the return, so callers adding batch outcomes afterwards work
        // on an already published object.
        GlobalMessageBean gmb = GlobalMessageBean.getCurrentInstance();
        gmb.setMessage(message);

        return message;
    }


    /**
     * Adds a message of the specified type to the global message log using the
     * associated resource bundle and key, and including a link and
     * navigation target
     * @param type message type
     * @param linkText separate text for link (will be the basis of a {0} string comparison to message text)
     * @param linkExpression EL expression to be evaluated if the target form's link is activated
     * @param linkPayload payload object associated with the link (may be null)
     * @param bundleClass resource bundle class
     * @param key resource bundle key
     * @param parameters optional parameters to be used when formatting message text
     * @return new WccOutcomeMessage object
     */
    private static WccOutcomeMessage addWccMessage(WccOutcomeMessage.MessageType type,
                                                   String linkText,
                                                   String linkExpression,
                                                   Serializable linkPayload,
                                                   Class bundleClass,
                                                   String key,
                                                   Object... parameters)
    {
         // Set the parameters to the linkText is there is no other value provided
         if (linkText != null && (parameters == null || parameters.length == 0))
         {
             // With no caller parameters, the link text fills {0}. Example: bundle text "Open {0}
             // now" with linkText "folder" formats as "Open folder now".
             parameters = new Object[]{linkText};
         }

         // Determine the formatted message text, using parameters if specified:
         String messageText = LocalizationUtils.formatMessage(bundleClass, key, parameters);
         
         // Substitute each instance of link text with {0}
         if (linkText != null && messageText != null && messageText.indexOf(linkText) != -1) 
         {
             // Every occurrence of the link text becomes a literal {0} marker, including any that
             // came from other parameters or from the bundle text itself; the example becomes
             // "Open {0} now".
             messageText = messageText.replace(linkText, "{0}");
         }

         // counter is the number of pieces left after splitting at each 0 character, minus one;
         // for "'{0}' moved to {0}" that is 3 − 1 = 2.
         int counter = messageText.split("0").length - 1;

         // Change last instance of {0} if it is placed incorrectly and quoted
         if (counter > 1 && messageText.indexOf("{1}") == -1 
             && messageText.indexOf("'{0}'") != -1) 
         {
             // Every marker is undone and then only the last occurrence of the link text is marked
             // again. Example: "'{0}' moved to {0}" becomes "'folder' moved to folder" and then
             // "'folder' moved to {0}".
             messageText = messageText.replace("{0}", linkText);
             StringBuilder messageTextBuilder = new StringBuilder(messageText);
             int lastindexOflinkText = messageText.lastIndexOf(linkText);
             messageTextBuilder.replace(lastindexOflinkText, 
                                        lastindexOflinkText + linkText.length(), 
                                        "{0}").toString();
             messageText = messageTextBuilder.toString();
         }

         // Change {0} to linkText in case there is a {1} used
         if (messageText.indexOf("{1}") != -1 && messageText.indexOf("{0}") != -1 ) 
         {
             // When a {1} placeholder is present, every {0} marker reverts to the link text, so
             // the text ends up with no {0} marker.
             messageText = messageText.replace("{0}", linkText);
         }

         // The text with its marker is passed together with the link text, expression and payload,
         // which may be null.
         WccOutcomeMessage message =
             new WccOutcomeMessage(type, messageText, linkText, linkExpression, linkPayload);

         // Published only after all marker adjustments, so the bean receives the final text.
         GlobalMessageBean gmb = GlobalMessageBean.getCurrentInstance();
         gmb.setMessage(message);

         return message;
     }

    /**
     * Adds a batch outcome for each timed-out item and, if other items remain,
     * one success outcome covering all of them
     */
    private static void addTimedOutDetails(WccOutcomeMessage wccMessage, 
                                           List<String> itemNames,
                                           List<String> timedOutItemNames,
                                           String successMessage,
                                           String timedOutMessage) {
        // Both callers pass the message just returned by addWccMessage; the asserts check the
        // lists only when assertions are enabled.
        assert (wccMessage != null);
        assert (itemNames != null);
        assert (timedOutItemNames != null);

        // With no timed-out items nothing is added, so the success message keeps no item outcomes
        // at all.
        if (timedOutItemNames.size() > 0) {
            for (String itemName : timedOutItemNames) {
                wccMessage.addBatchOutcome(WccOutcomeMessage.BatchStatus.INFO, itemName, 
                                           timedOutMessage);
            }
            
            // Items outside the timed-out list are summarised in one SUCCESS line labelled with
            // the ALL_OTHER_ITEMS text rather than listed one by one. Example: 5 items with 2
            // timed out give two INFO outcomes and one summary line; 2 items with 2 timed out give
            // no summary. Only the counts are compared, not which names appear in both lists.
            if (itemNames.size() > timedOutItemNames.size()) {
                String allOtherItems = 
                    LocalizationUtils.formatMessage(MainBundle.class, "ALL_OTHER_ITEMS");
                
                wccMessage.addBatchOutcome(WccOutcomeMessage.BatchStatus.SUCCESS, allOtherItems, 
                                           successMessage);
            }
        }
    }
    //--------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------

    /**
     * Static key for message storage in the session scope
     */
    private static final String WCCOUTCOMEMESSAGE_KEY =
        WccOutcomeMessage.class.getName();

    //--------------------------------------------------------------------
    // Inner types
    //--------------------------------------------------------------------

    /**
     * Outcome message arguments saved in the session scope
     */
    private static class MessageObject
    {
        // Constructor:
        private MessageObject (WccOutcomeMessage.MessageType type,
                               Class resourceBundle,
                               String key,
                               Object[] parameters)
        {
            // Holds the arguments exactly as passed; the parameter array is the copy made in
            // saveWccOutcomeMessageInSession, or null.
            m_Type = type;
            m_ResourceBundle = resourceBundle;
            m_Key = key;
            m_Parameters = parameters;
        }

        // Accessor methods:
        public WccOutcomeMessage.MessageType getType () { return m_Type; }
        /**
         * Returns the bundle class that retrieveWccOutcomeMessgeFromSession hands back to
         * addWccMessage for formatting.
         */
        public Class getResourceBundle () { return m_ResourceBundle; }
        public String getKey () { return m_Key; }
        public Object[] getParameters () { return m_Parameters; }

        // Internal state:
        private WccOutcomeMessage.MessageType m_Type;
        /**
         * Set once in the constructor and never changed afterwards.
         */
        private Class m_ResourceBundle;
        private String m_Key;
        private Object[] m_Parameters;
    }
    //--------------------------------------------------------------------
    // Static state
    //--------------------------------------------------------------------

    private static final WccLogger s_Logger = WccLogger.getLogger();
}
