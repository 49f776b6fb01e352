/*
 * Static helpers that run folder operations through the FolderManager singleton and turn each
 * outcome into a user-facing message. Each method calls one FolderManager operation inside a try
 * block. It then picks a resource key from the folder's kind (shortcut, query folder, library,
 * cloud folder) and, for deletes, from whether trash is enabled, and posts a success, information
 * or error message through MessageUtils. Failures pass through WccExceptionHandler.getUserError.
 * When that returns null, most operations post nothing, and the timeout error number yields an
 * information message instead of an error. No state is kept between calls.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FoldersBundle;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Class implementing folder operations
 */
public class FolderOperationHelper
{
    
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Creates a shortcut in destFolder that points to sourceFolder, with name shortcutName 
     * @param sourceFolder Folder for which the shortcut is being created
     * @param destFolder Folder to hold the shortcut
     * @param shortcutName name for the shortcut
     */
    public static final void createShortcut(Folder sourceFolder, Folder destFolder, String shortcutName)
    {
        
        // These checks run only when assertions are enabled; the getters below assume both folders
        // are present.
        assert (sourceFolder != null);
        assert (destFolder != null);
        try
        {
            // The shortcut is a new Folder whose parent GUID is destFolder and whose target GUID
            // is sourceFolder; it takes the source's WCC instance name.
            Folder f = new Folder();
            f.setWccInstanceName(sourceFolder.getWccInstanceName());
            f.setFParentGUID(destFolder.getFFolderGUID());
            f.setFTargetGUID(sourceFolder.getFFolderGUID());
            f.setFFolderName(shortcutName);
            FolderManager fm = FolderManager.getInstance();
            fm.create(f);
            // destFolder's name is the link text bound to navigateToDestination, destFolder
            // travels with the link, and the source name fills the message.
            MessageUtils.addWccSuccessMessage(destFolder.getFFolderName(),
                                              "#{wccMainBean.navigateToDestination}",
                                              destFolder,
                                              FoldersBundle.class, 
                                              "SHORTCUT_CREATE_SUCCESS",  
                                              sourceFolder.getFFolderName());
        }

        catch(Exception e)
        {
            // Only failures that getUserError maps to a user-facing WccException produce a
            // message; any other failure ends here with nothing shown.
            WccException userError = WccExceptionHandler.getUserError(e);
            if(userError != null)
            {
                String message = LocalizationUtils.formatMessage(FoldersBundle.class, "SHORTCUT_CREATE_FAILURE", new Object[]{sourceFolder.getFFolderName()});
                MessageUtils.addWccErrorMessage(message, userError);
            }
        }
    }
     
    /**
     * Deletes the folders in selectedFolders
     * @param selectedFolders The folders to be deleted
     */
    public static final void deleteFolders(List<Folder> selectedFolders)
    {
        
        // itemNames gets one entry per selected folder, in list order, whether it was deleted,
        // timed out, failed or skipped. This keeps each name's position equal to its folder's
        // index, which exceptionIndex refers to.
        List<String> itemNames = new ArrayList<>(selectedFolders.size());
        List<String> timedOutItemNames = new ArrayList<>();
        // exceptionIndex stays -1 until a non-timeout error occurs; after that it holds the
        // failing folder's list index and also acts as the stop flag tested in the loop.
        int exceptionIndex = -1;
        WccException wccException = null;
        String message = null;
        String detailSuccessMessage = null;
        String detailTimedOutMessage = null;
        String detailErrorMessage = null;
        String detailStoppedMessage = null;

        // Read once, so every key chosen below consistently uses either the trash wording or the
        // permanent-delete wording.
        boolean isTrashEnabled = ElFunctions.isTrashEnabled();

        // An empty list posts no message at all; a null list already fails at size() above.
        if(selectedFolders.size() > 0)
        {
            FolderManager fm = FolderManager.getInstance();
            for(Folder fld : selectedFolders)
            {
                // Only WccException is caught per folder; any other exception thrown by delete
                // ends the whole method without a message.
                try
                {
                    if (exceptionIndex == -1) { // if an exception has been thrown in deletion stop deleting.
                        fm.delete(fld);
                    }
                    // Names added after exceptionIndex was set belong to folders that were never
                    // sent to delete.
                    itemNames.add(fld.getFFolderName());
                }
                catch(WccException wcce)
                {
                    WccException userError = WccExceptionHandler.getUserError(wcce);
                    boolean isTimedOut = false;
                    // A timeout does not stop the loop: the folder is recorded as timed out and
                    // later folders are still deleted. Any other user error stops further deletes.
                    // If getUserError returns null, the caught exception itself is reported as the
                    // failure and also stops further deletes.
                    if(userError != null)
                    {
                        // 11420 is the timeout error number
                        if (userError.getErrorNumber() == 11420)
                        {
                            isTimedOut = true;
                        }
                        else
                        {
                            wccException = userError;
                            // Example: a failure on the second of four folders sets exceptionIndex
                            // to 1; folders three and four are still added to itemNames but are
                            // not deleted.
                            exceptionIndex = selectedFolders.indexOf(fld);
                        }
                        
                    }
                    else
                    {
                        wccException = wcce;
                        exceptionIndex = selectedFolders.indexOf(fld);
                    }
                    itemNames.add(fld.getFFolderName());
                    if (isTimedOut)
                    {
                        timedOutItemNames.add(fld.getFFolderName());
                    }
                }
            }

                // The localized trash label is used either as a message argument or as link text
                // for navigateToTrash.
                String trash = LocalizationUtils.formatMessage(MainBundle.class, "TRASH", new Object[]{});
                // With no hard error, timeouts only swap in the _WITH_TIMEOUT keys, and for a
                // single folder they turn the success message into an information message.
                boolean timedOut = timedOutItemNames.size() > 0;
                String messageKey = null;
                // Notify user of successful delete

                if(exceptionIndex == -1) // indicates an operation where no exception has occurred
                {
                    // For a single folder the key is chosen by precedence: timeout first, then
                    // shortcut, then query folder, then plain folder, each with a trash and a
                    // non-trash variant.
                    if (selectedFolders.size() == 1)
                    {
                        
                        if (timedOut)
                        {
                            messageKey = isTrashEnabled ? "FOLDER_SINGLE_TRASH_DELETE_SUCCESS_WITH_TIMEOUT" : "FOLDER_SINGLE_DELETE_SUCCESS_WITH_TIMEOUT";
                        }
                        else if (selectedFolders.get(0).isShortcut()) {
                            messageKey = isTrashEnabled ? "DELETE_TRASH_FLD_SHORTCUT_SUCCESS" : "DELETE_FLD_SHORTCUT_SUCCESS";
                        } else if (selectedFolders.get(0).isQueryFolder())
                        {
                            messageKey = isTrashEnabled ? "QFL_SINGLE_TRASH_DELETE_SUCCESS" : "QFL_SINGLE_DELETE_SUCCESS";
                        } else
                        {
                            messageKey = isTrashEnabled ? "FOLDER_SINGLE_TRASH_DELETE_SUCCESS" : "FOLDER_SINGLE_DELETE_SUCCESS";
                        }
                        
                        // A timed-out single delete is reported as information rather than
                        // success.
                        if (timedOut)
                        {
                            if (isTrashEnabled)
                            {
                                // With restricted navigation on, the trash label is only a message
                                // argument; otherwise it becomes a link to the trash view. The
                                // same split is repeated in the success branch below.
                                if (TaskFlowBean.isRestrictNavigationOn())
                                {
                                    MessageUtils.addWccInformationMessage(FoldersBundle.class, messageKey, selectedFolders.get(0).getFFolderName(), trash);
                                }
                                else
                                {
                                    MessageUtils.addWccInformationMessage(trash, "#{wccMainBean.navigateToTrash}", null, FoldersBundle.class, messageKey, selectedFolders.get(0).getFFolderName());
                                }
                            }
                            else
                            {
                                MessageUtils.addWccInformationMessage(FoldersBundle.class, messageKey, selectedFolders.get(0).getFFolderName());
                            }
                        }
                        else
                        {
                            if (isTrashEnabled)
                            {
                                if (TaskFlowBean.isRestrictNavigationOn())
                                {
                                    MessageUtils.addWccSuccessMessage(FoldersBundle.class, messageKey, selectedFolders.get(0).getFFolderName(), trash);
                                }
                                else
                                {
                                    MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, FoldersBundle.class, messageKey, selectedFolders.get(0).getFFolderName());
                                }
                            }
                            else
                            {
                                MessageUtils.addWccSuccessMessage(FoldersBundle.class, messageKey, selectedFolders.get(0).getFFolderName());
                            }
                        }
                    }
                    else
                    {
                        // Nested ternary: for example, timedOut false with trash enabled gives
                        // FOLDER_TRASH_DELETE_SUCCESS. The batch message gets every name plus the
                        // timed-out subset, the two localized status labels, and the folder count
                        // as its argument.
                        messageKey = timedOut ? isTrashEnabled ? "FOLDER_TRASH_DELETE_SUCCESS_WITH_TIMEOUT" : "FOLDER_DELETE_SUCCESS_WITH_TIMEOUT" : isTrashEnabled ? "FOLDER_TRASH_DELETE_SUCCESS" : "FOLDER_DELETE_SUCCESS";
                        detailSuccessMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[]{});
                        detailTimedOutMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[]{});

                        if (isTrashEnabled)
                        {
                                if (TaskFlowBean.isRestrictNavigationOn())
                                {
                                    MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage, detailTimedOutMessage, FoldersBundle.class, messageKey, selectedFolders.size(), trash);
                                }
                                else
                                {
                                    MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage, detailTimedOutMessage, trash, "#{wccMainBean.navigateToTrash}", null, FoldersBundle.class, messageKey, selectedFolders.size());
                                }
                        }
                        else
                        {
                            MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage, detailTimedOutMessage, FoldersBundle.class, messageKey, selectedFolders.size());
                        }
                    }
                }
                // Notify user of failure
                else
                {
                    // A failed single delete names the folder in the error text, using the same
                    // shortcut, query folder, plain folder precedence as the success path.
                    if(selectedFolders.size() == 1)
                    {                    
                        if (selectedFolders.get(0).isShortcut()) {
                        message = LocalizationUtils.formatMessage(FoldersBundle.class, isTrashEnabled ? "DELETE_TRASH_FLD_SHORTCUT_ERROR" : "DELETE_FLD_SHORTCUT_ERROR", new Object[]{selectedFolders.get(0).getFFolderName()});
                        
                        } else if (selectedFolders.get(0).isQueryFolder())
                        {
                            message = LocalizationUtils.formatMessage(FoldersBundle.class, isTrashEnabled ? "QFL_SINGLE_TRASH_DELETE_ERROR" : "QFL_SINGLE_DELETE_ERROR", new Object[]{selectedFolders.get(0).getFFolderName()});                            
                        }
                        else
                        {
                            message = LocalizationUtils.formatMessage(FoldersBundle.class, isTrashEnabled ? "FOLDER_SINGLE_TRASH_DELETE_ERROR" : "FOLDER_SINGLE_DELETE_ERROR", new Object[]{selectedFolders.get(0).getFFolderName()});
                        }
                            
                            MessageUtils.addWccErrorMessage(message, wccException);
                    }
                    else
                    {
                       
                            // The batch error receives all names, the timed-out names, the failing
                            // exception and its index, and four localized labels for the success,
                            // timeout, error and unprocessed statuses.
                            message = LocalizationUtils.formatMessage(FoldersBundle.class, isTrashEnabled ? "FOLDER_TRASH_DELETE_WARNING" : "FOLDER_DELETE_WARNING", new Object[]{});
                        
                        detailSuccessMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[]{});
                        detailTimedOutMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[]{});
                        detailErrorMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_ERROR_STATUS", new Object[]{});
                        detailStoppedMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_UNPROCESSED_STATUS", new Object[]{});
                        MessageUtils.addWccErrorMessage(message, itemNames, timedOutItemNames, wccException, exceptionIndex, detailSuccessMessage, detailTimedOutMessage, detailErrorMessage, detailStoppedMessage);
                    }
                }
            }

        }

    /**
     * Copies or moves targetFolder to destFolder, based on the value of copyMode.
     * 
     * @param targetFolder Folder to be copied/moved to destFolder
     * @param destFolder Folder to which targetFolder should be copied or moved
     * @param dcsChildFolderGUID ID of the child folder used for a copy
     * @param dcsChildFolderName name of the child folder used for a copy; if null, the name of destFolder is used
     * @param copyMode if true, copy operation occurs, otherwise move operation occurs.
     * @param conflictResolutionMethod How to resolve name conflicts when copying.
     */
    public static final void copyOrMoveFolder(Folder targetFolder,
                                              Folder destFolder, 
                                              String dcsChildFolderGUID,
                                              String dcsChildFolderName,
                                              boolean copyMode, 
                                              FolderManager.CopyNameConflictResolution conflictResolutionMethod)
    {

        assert (targetFolder != null);
        assert (destFolder != null);

        // isDcsCopy holds only for a copy into a cloud folder; a move into a cloud folder uses the
        // plain keys. It selects the DCS_ keys for plain folders and, when a child name is given,
        // the message without a link.
        boolean isDcsCopy = copyMode && destFolder.isCloudFolder();
        // destFolderName is the name used in messages. Example: copying into cloud folder X with
        // child name Reports shows Reports; with a null child name it shows X.
        String destFolderName = (dcsChildFolderName == null) ? destFolder.getFFolderName() : dcsChildFolderName;
        
        try
        {
            FolderManager fm = FolderManager.getInstance();
            String messageName = null;
            if (copyMode)
            {
                // dcsChildFolderGUID and conflictResolutionMethod reach only the copy call; a move
                // ignores them, and it uses dcsChildFolderName only in error text.
                fm.copy(targetFolder, destFolder, dcsChildFolderGUID, conflictResolutionMethod);
                // Key precedence is shortcut, then query folder, then plain folder; only plain
                // folders have a DCS variant.
                if (targetFolder.isShortcut())
                {
                    messageName = "SFL_COPY_COPIED_SUCCESSFULLY";
                }
                else if  (targetFolder.isQueryFolder()) {
                    messageName = "QFL_COPY_COPIED_SUCCESSFULLY";
                
                } else
                {
                   messageName = isDcsCopy ? "DCS_FLD_COPY_COPIED_SUCCESSFULLY" : "FLD_COPY_COPIED_SUCCESSFULLY";
                }

            }
            else
            {
                fm.move(targetFolder, destFolder);
                if (targetFolder.isShortcut())
                {
                    messageName = "SFL_MOVE_MOVED_SUCCESSFULLY";
                }
                else if  (targetFolder.isQueryFolder()) {
                    messageName = "QFL_MOVE_MOVED_SUCCESSFULLY";

                }    
                else
                {
                    messageName = "FLD_MOVE_MOVED_SUCCESSFULLY"; 
                }

            }
            // DCS copy into a named child folder
            if (isDcsCopy && dcsChildFolderName != null) {
                // This variant has no navigation link and passes both the target name and
                // destFolderName; the other branch links to destFolder with the target name as its
                // argument.
                MessageUtils.addWccSuccessMessage(FoldersBundle.class, messageName, targetFolder.getFFolderName(), destFolderName);
            } else {
                MessageUtils.addWccSuccessMessage(destFolder.getFFolderName(), 
                                                  "#{wccMainBean.navigateToDestination}",
                                                                  destFolder,
                                                                  FoldersBundle.class,  
                                                                  messageName,
                                                                  targetFolder.getFFolderName());
            }
        }

        catch(Exception e)
        {
            // Failures without a user error post nothing. A timeout gives an information message
            // with the same link-or-no-link choice as on success; any other user error gives an
            // error built from a kind-specific key.
            WccException userError = WccExceptionHandler.getUserError(e);
            if(userError != null)
            {
                String messageName = null;

                // 11420 is the timeout error number
                if(userError.getErrorNumber() == 11420)
                {
                    // Timeout keys differ only by copy or move, not by folder kind.
                    messageName = copyMode ? "FLD_COPY_TIMEOUT" : "FLD_MOVE_TIMEOUT";
                    // DCS copy into a named child folder
                    if (isDcsCopy && dcsChildFolderName != null) {
                        MessageUtils.addWccInformationMessage(FoldersBundle.class, messageName, targetFolder.getFFolderName(), destFolderName);
                    } else {
                        MessageUtils.addWccInformationMessage(destFolder.getFFolderName(), 
                                                          "#{wccMainBean.navigateToDestination}",
                                                                          destFolder,
                                                                          FoldersBundle.class,  
                                                                          messageName, 
                                                                          targetFolder.getFFolderName());
                    }
                }
                else
                {

                if (copyMode)
                {
                    if (targetFolder.isShortcut())
                    {
                        messageName = "SFL_COPY_COPY_ERROR";
                    }
                    else if (targetFolder.isQueryFolder()) {
                        messageName = "QFL_COPY_COPY_ERROR";
                    }
                    else
                    {
                        messageName = isDcsCopy ? "DCS_FLD_COPY_COPY_ERROR" : "FLD_COPY_COPY_ERROR";
                    }

                }
                else
                {
                    if (targetFolder.isShortcut())
                    {
                        messageName = "SFL_MOVE_MOVE_ERROR";
                    }
                    else if (targetFolder.isQueryFolder()) {
                        messageName = "QFL_MOVE_MOVE_ERROR";
                    }
                    else
                    {
                        messageName = "FLD_MOVE_MOVE_ERROR";
                    }

                }

                    // Every error key is formatted with two arguments: the target name and
                    // destFolderName, which is the child name whenever one was passed, even for a
                    // move.
                    String message = LocalizationUtils.formatMessage(FoldersBundle.class, messageName, new Object[] { targetFolder.getFFolderName(), destFolderName });
                    MessageUtils.addWccErrorMessage(message, userError);
                }
            }
        }
    }

    /**
     * Subscribes the current user to the folder being followed
     * @param folder The folder being followed. 
     **/
    public static void followFolder(Folder folder)
    {
        FolderManager fm = FolderManager.getInstance();
        try
        {
            // Check if user email is defined.  If not, follow won't work.  Help the user configure his preferences to follow folders and libraries.
            // if not configured, show an error
            String userEmail = WccSessionData.getCurrentInstance().getUser().getDEmail();
            
            if(userEmail == null || userEmail.isEmpty())
            {
                // Inside a bounded task flow the user gets a plain error. Otherwise the error
                // carries a link that opens the preferences dialog, with link text localized
                // through the session's localization preferences.
                boolean isRui = TaskFlowBean.isBoundedTaskFlow();
                
                if (isRui) 
                { 
                    MessageUtils.addWccErrorMessage(DocumentsBundle.class, "USER_EMAIL_REQUIRED_TO_FOLLOW_RUI"); 
                } 
                else 
                {                   
                    LocalizationPreferences preferences = WccContext.getWccSession().getLocalizationPreferences();
                    String linkText = LocalizationUtils.formatMessage(preferences, DocumentsBundle.class, "PREFERENCES_DIALOG", new Object[]{});
                    MessageUtils.addWccErrorMessage(linkText, "#{wccMainBean.showPreferencesDialog}", null, DocumentsBundle.class, "USER_EMAIL_REQUIRED_TO_FOLLOW");
                }
                
            }
            
            else
            {
                fm.follow(folder);
                // Libraries and folders take their success text from different bundles; both link
                // back to the followed item through navigateToDestination.
                if(!folder.isLibrary())
                {
                    MessageUtils.addWccSuccessMessage(folder.getFFolderName(),
                                                      "#{wccMainBean.navigateToDestination}",
                                                      folder,
                                                      FoldersBundle.class, 
                                                      "FLD_FOLLOW_SUCCESSFUL");
                }
                else
                {
                    MessageUtils.addWccSuccessMessage(folder.getFFolderName(),
                                                      "#{wccMainBean.navigateToDestination}",
                                                      folder, 
                                                      LibrariesBundle.class, 
                                                      "LIBRARY_FOLLOW_SUCCESS");

                }
            }        
        }
        catch(Exception exp)
        {
            // Unlike most methods here, an error is posted even when getUserError returns null,
            // then with a null exception. wccException and userError always hold the same value,
            // so both branches pass the same thing.
            WccException wccException = null;
            WccException userError = WccExceptionHandler.getUserError(exp);
            if(userError != null)
            {
                wccException = userError;
            }
            
            if(!folder.isLibrary())
            {
                String message = LocalizationUtils.formatMessage(FoldersBundle.class, "FLD_FOLLOW_ERROR", new Object[]{folder.getFFolderName()});
                MessageUtils.addWccErrorMessage(message, wccException);
            }    
            else
            {
                String message = LocalizationUtils.formatMessage(LibrariesBundle.class, "LIBRARY_FOLLOW_ERROR", new Object[]{folder.getFFolderName()});
                MessageUtils.addWccErrorMessage(message, userError);

            }
        }
    }

    /**
     * Unsubscribes the current user from the folder being followed
     * @param folder The folder no longer being followed. 
     **/
    public static void unfollowFolder(Folder folder)
    {
        FolderManager fm = FolderManager.getInstance();
        try
        {
            fm.unfollow(folder);
            
            // Mirrors followFolder without the email check: any failure posts a folder or library
            // error, with a null exception when no user error was found.
            if(!folder.isLibrary())
            {
                MessageUtils.addWccSuccessMessage(folder.getFFolderName(),
                                                  "#{wccMainBean.navigateToDestination}",
                                                  folder,
                                                  FoldersBundle.class, 
                                                  "FLD_UNFOLLOW_SUCCESSFUL");
            }
            else
            {
                MessageUtils.addWccSuccessMessage(folder.getFFolderName(),
                                                  "#{wccMainBean.navigateToDestination}",
                                                  folder, 
                                                  LibrariesBundle.class, 
                                                  "LIBRARY_UNFOLLOW_SUCCESS");
            }
        }
        catch(Exception exp)
        {
            WccException wccException = null;
            WccException userError = WccExceptionHandler.getUserError(exp);
            if(userError != null)
            {
                wccException = userError;
            }
            
            if(!folder.isLibrary())
            {
                String message = LocalizationUtils.formatMessage(FoldersBundle.class, "FLD_UNFOLLOW_ERROR", new Object[]{folder.getFFolderName()});
                MessageUtils.addWccErrorMessage(message, wccException);
            }    
            else
            {
                String message = LocalizationUtils.formatMessage(LibrariesBundle.class, "LIBRARY_UNFOLLOW_ERROR", new Object[]{folder.getFFolderName()});
                MessageUtils.addWccErrorMessage(message, userError);
            }
        }
    }

    /**
     * Renames the folder to newName
     * @param folder Folder to be renamed.
     * @param newName New name for the folder 
     * @return true unless the rename failed with a user error
     */    
    public static boolean renameFolder(Folder folder, String newName)
    {
        // False is returned only when the operation fails with a user error.

        boolean retValue = true;
        // The comparison is case-sensitive. Renaming Docs to Docs returns true with no server call
        // and no message, but Docs to docs still renames.
        String origFolderName = folder.getFFolderName();

        // No need to try renaming if the names are the same.
        if(!origFolderName.equals(newName))
        { 
            // The new name is set on the object returned by createWritableCopy, not on folder. The
            // result of update then replaces it for the shortcut check.
            Folder updatedFolder = (Folder)folder.createWritableCopy();
            FolderManager fm = FolderManager.getInstance();
            try
            {
                updatedFolder.setFFolderName(newName);
                updatedFolder = fm.update(updatedFolder);
                if (!updatedFolder.isShortcut())
                {
                    MessageUtils.addWccSuccessMessage(FoldersBundle.class, "RENAME_FOLDER_SUCCESS_MESSAGE", origFolderName, newName);
                }
                else
                {
                    MessageUtils.addWccSuccessMessage(FoldersBundle.class, "RENAME_FLD_SHORTCUT_SUCCESS", origFolderName, newName);
                }
            }
            catch(Exception e)
            {
                // Only a user error posts a message and returns false; any other failure returns
                // true with no message. In this block updatedFolder is still the writable copy,
                // because the failed update's result was never assigned.
                WccException userError = WccExceptionHandler.getUserError(e);                    
                if(userError != null)
                {
                    if (!updatedFolder.isShortcut())
                    {
                        String message = LocalizationUtils.formatMessage(FoldersBundle.class, "RENAME_FOLDER_ERROR_MESSAGE", new Object[]{origFolderName});
                        MessageUtils.addWccErrorMessage(message, userError);                            
                    }
                    else
                    {
                        String message = LocalizationUtils.formatMessage(FoldersBundle.class, "RENAME_FLD_SHORTCUT_ERROR", new Object[]{origFolderName});
                        MessageUtils.addWccErrorMessage(message, userError);                            
                    }
                    retValue = false;
                }
            }
        }

        return retValue;
    }

    /**
     * Propagates the metadata values for the selected folder. 
     * @param folder Folder to be propagated.
     * @param values Metadata to be propagated
     * @param foldersOnly Whether propagation is limited to folders.
     * @param forcePropagation Whether propagation is forced.
     * @return true if the operation succeeded 
     */
    public static boolean propagateMetadata(Folder folder, Map<String, Serializable> values, boolean foldersOnly, boolean forcePropagation)
    {
        boolean result = false;
        FolderManager fm = FolderManager.getInstance();
        try
        {
            
            boolean compactMode = TaskFlowBean.isCompactMode();
            
            // portalSiteAdministrator is true only in compact mode when a RUI configuration exists
            // and returns true for this folder; in every other case false is passed to
            // propagateMetadata.
            boolean portalSiteAdministrator = false;
            
            if (compactMode && TaskFlowBean.getRuiConfiguration() != null)
            {
                portalSiteAdministrator = TaskFlowBean.getRuiConfiguration().isPortalSiteAdministrator(folder);
            }
            
            fm.propagateMetadata(folder, values, foldersOnly, forcePropagation, portalSiteAdministrator);
            // result becomes true only after the propagation call returns. Every failure path
            // returns false, including a timeout, which is shown as information rather than as an
            // error.
            result = true;
            MessageUtils.addWccSuccessMessage(folder.getFFolderName(), "#{wccMainBean.navigateToDestination}", folder, FoldersBundle.class, "FLD_PROPAGATE_SUCCESSFUL");
        }
        catch(Exception exp)
        {
            WccException wccException = null;
            WccException userError = WccExceptionHandler.getUserError(exp);
            if(userError != null)
            {
                // 11420 is the timeout error number
                if(userError.getErrorNumber() == 11420)
                {
                    MessageUtils.addWccInformationMessage(FoldersBundle.class, "FLD_PROPAGATE_TIMEOUT", folder.getFFolderName());
                }
                else
                {
                    String message = LocalizationUtils.formatMessage(FoldersBundle.class, "FLD_PROPAGATE_GENERAL_ERROR", new Object[]{folder.getFFolderName()});
                    MessageUtils.addWccErrorMessage(message, userError);
                } 
            }
        }
        return result;
    }
    
    /**
     * Shares selected cloud folder
     */
    public static void shareCloudFolder(Folder folder)
    {
        // Share messages carry no folder name. Every failure posts CFL_SHARE_ERROR, with a null
        // exception when getUserError finds no user error.
        FolderManager fm = FolderManager.getInstance();
        try
        {
            fm.shareCloudFolder(folder);
            
            MessageUtils.addWccSuccessMessage(FoldersBundle.class, "CFL_SHARE_SUCCESS");
        }
        catch(Exception exp)
        {
            WccException wccException = null;
            WccException userError = WccExceptionHandler.getUserError(exp);
            if(userError != null)
            {
                wccException = userError;
            }
            
            String message = LocalizationUtils.formatMessage(FoldersBundle.class, "CFL_SHARE_ERROR", new Object[]{});
            MessageUtils.addWccErrorMessage(message, wccException);
        }
    }
    
    /**
     * Unshares selected cloud folder
     */
    public static void unshareCloudFolder(Folder folder)
    {
        // Same pattern as shareCloudFolder: the unshare messages name no folder, and any failure
        // posts CFL_UNSHARE_ERROR.
        FolderManager fm = FolderManager.getInstance();
        try
        {
            fm.unshareCloudFolder(folder);
            
            MessageUtils.addWccSuccessMessage(FoldersBundle.class, "CFL_UNSHARE_SUCCESS");
        }
        catch(Exception exp)
        {
            WccException wccException = null;
            WccException userError = WccExceptionHandler.getUserError(exp);
            if(userError != null)
            {
                wccException = userError;
            }
            
            String message = LocalizationUtils.formatMessage(FoldersBundle.class, "CFL_UNSHARE_ERROR", new Object[]{});
            MessageUtils.addWccErrorMessage(message, wccException);
        }
    }
}
