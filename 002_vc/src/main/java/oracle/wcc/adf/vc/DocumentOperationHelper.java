/*
 * Turns user actions on documents, shortcuts, folders and renditions into calls on the document,
 * folder and workflow managers, then queues one localized success, warning or error message for
 * each outcome. Every public method is static and self-contained. It calls a manager. On failure
 * it converts the exception with WccExceptionHandler.getUserError and formats a message from a
 * resource bundle key. The batch methods walk their list in order and stop sending requests after
 * the first real failure, but they keep collecting names. They then pick a single message key from
 * the item count, the item kinds, the trash flag, search mode and restricted navigation. The only
 * shared state is the cached extension string; isSearchMode reads the current search bean to
 * choose search-mode wording.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Rendition;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WorkflowManager;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.AssetsBundle;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FoldersBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.resource.WorkflowBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Holds no instance state. Every method is static, and results reach the user only through
 * messages queued with MessageUtils, apart from the returned revision, string and boolean of three
 * methods.
 */
public class DocumentOperationHelper {
    /**
     * Cached value of the coaoShowLinkExtensions environment key, null until a non-empty value has
     * been read. Being static, one value serves every caller for the life of the class. It is
     * assigned only in getCoaoSupportedExtensions and never cleared, so a later configuration
     * change is not seen once it is set.
     */
    private static String m_CoaoSupportedExtensions;
    
    /**
     * Perform checkout operation on the specified revision.
     * @param revision 
     */
    public static final void checkOut(Revision revision, boolean enforceLatestRevision) {
        // Any exception from the manager call or from building the success message lands in the
        // catch, so callers never see a failure thrown. They only find a queued message.
        // enforceLatestRevision is passed to DocumentManager.checkOut unchanged.
        try {
            // Submit the checkout request to the document manager.
            DocumentManager.getInstance().checkOut(revision, enforceLatestRevision);
            
            // Display success message to the user.
            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_CHECKOUT_SUCCESSFUL",
                revision.getDisplayName());
            
        } catch (Exception exp) {
            // Convert exception to WCC exception
            WccException wccException = null;
            // getUserError may return null. In that case wccException stays null and the error
            // message is added with a null exception. The user-facing text always names the
            // revision, whatever the cause.
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                wccException = userError;
            }
            
            // Display error message to the user.
            String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                "DOC_CHECKOUT_ERROR", new Object[]{revision.getDisplayName()});
            // The message text is formatted before the call, so this overload receives a ready
            // string and the converted exception separately.
            MessageUtils.addWccErrorMessage(message, wccException);
        }
    }
    
    /**
     * Perform undo checkout operation on the specified revision.
     * @param revision 
     */
    public static final void undoCheckout(Revision revision, boolean enforceLatestRevision) {
        // Has the same shape as checkOut: success and failure reach the user only as queued
        // messages, here under the DOC_UNDO_CHECKOUT keys, and enforceLatestRevision is forwarded
        // as given.
        try {
            // Submit the undo checkout request to the document manager.
            DocumentManager.getInstance().undoCheckout(revision, enforceLatestRevision);
            
            // Display success message to the user.
            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_UNDO_CHECKOUT_SUCCESSFUL",
                revision.getDisplayName());
            
        } catch (Exception exp) {
            // Convert exception to WCC exception
            WccException wccException = null;
            // A null user error leaves wccException null, so the error message still appears, only
            // without exception details.
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                wccException = userError;
            }
            
            // Display error message to the user.
            String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                "DOC_UNDO_CHECKOUT_ERROR", new Object[]{revision.getDisplayName()});
            MessageUtils.addWccErrorMessage(message, wccException);
        }
    }
    
    /**
     * Perform delete document operation.
     * @param moveToTrash - if true, move item to the trash can
     * @param links - list of links to be deleted
     */
     public static final void deleteDocuments(boolean moveToTrash, 
                                              List<Link> links){
        // Receives exactly one name per link, in list order, whether that link was deleted, failed
        // or skipped after a failure. Its positions therefore line up with those in links, which
        // the batch error report relies on together with exceptionIndex.
        List<String> itemNames = new ArrayList<String>(links.size());  // names of the links on which delete was processed
        // Stays -1 while every request succeeds. Once set, the loop stops sending delete requests
        // but still walks the rest of the list to record names.
        int exceptionIndex = -1;                        // index of the deleted link on which exception occurred
        // Holds the converted exception of the failing link. It stays null when getUserError
        // yields null.
        WccException wccException = null;
        // Localized trash label, formatted once and reused as either a message argument or link
        // text in every trash branch below.
        String trash = LocalizationUtils.formatMessage(MainBundle.class, "TRASH", new Object[0]);
        
        // Example: links [A, B, C], where deleting B throws. A is deleted, exceptionIndex becomes
        // 1, C is never sent to the manager, and itemNames ends as [A, B, C].
        for(Link link : links) {
            try {
                
                // Submit the delete revision/link request to the document manager.
                if(exceptionIndex == -1){
                    // A shortcut is deleted as a link. Any other link is deleted through its
                    // revision, with the second argument fixed to true. moveToTrash is passed
                    // through in both cases.
                    if(link.isShortcut()){
                        DocumentManager.getInstance().delete(moveToTrash, link);
                    }
                    else{                
                        DocumentManager.getInstance().delete(moveToTrash, true, link.getRevision());                            
                    }
                }
                
                // Save original filename to show in messages
                if(link.isShortcut()){
                    // Shortcuts are named by their own file name, documents by the revision's
                    // original name. Every name-building branch in this class makes the same
                    // choice.
                    itemNames.add(link.getFFileName());
                }
                else{
                    itemNames.add(link.getRevision().getDOriginalName());
                }
                               
            } catch (Exception exp) {
                // Convert exception to WCC exception
                WccException userError = WccExceptionHandler.getUserError(exp);
                // Only a non-null user error replaces wccException. When getUserError yields null,
                // the previous value is kept, which is null on a first failure.
                if (userError != null) {
                    wccException = userError;
                }
                               
                // The failing link's name is recorded before its position is taken. indexOf
                // compares with equals and returns the first match, so an equal link earlier in
                // the list would be reported at that earlier position.
                if(link.isShortcut()){
                    itemNames.add(link.getFFileName());
                }
                else{
                    // Save original filename to show in messages
                    itemNames.add(link.getRevision().getDOriginalName());
                }
                
                // If an exception occurs, add error message in any case.
                // Do not process other batch operation.
                exceptionIndex = links.indexOf(link);
            }            
        }
        
        // Success path. One message is chosen from the list size, shortcut versus document, search
        // mode, the trash flag and restricted navigation.
        if(exceptionIndex == -1){
            // No error
            if(links.size() == 1){
                // One Link
                if(links.get(0).isShortcut()){
                    // Shortcut delete
                    if(moveToTrash){
                        // With restricted navigation on, the trash label is only a message
                        // argument. Otherwise it becomes link text bound to
                        // wccMainBean.navigateToTrash, with no target object.
                        if(TaskFlowBean.isRestrictNavigationOn()){
                            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "SHORTCUT_SINGLE_TRASH_DELETE_SUCCESS", 
                                                              links.get(0).getFFileName(), trash);
                        }
                        else{
                            MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                              DocumentsBundle.class, "SHORTCUT_SINGLE_TRASH_DELETE_SUCCESS",
                                                              links.get(0).getFFileName());
                        }
                    }
                    else{
                        // A permanent delete has nowhere to navigate, so this message carries only
                        // the shortcut name.
                        MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "SHORTCUT_SINGLE_DELETE_SUCCESS", 
                                                          links.get(0).getFFileName());
                    }
                }
                else{
                    // Document delete
                    if(isSearchMode()){
                        // In Search Mode
                        if (moveToTrash) {
                            // Search mode selects the _SEARCH variant of each document key. The
                            // trash and restricted-navigation choices match those for a shortcut.
                            if (TaskFlowBean.isRestrictNavigationOn()){
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS_SEARCH", 
                                                                  links.get(0).getRevision().getDOriginalName(), trash);
                            }
                            else{
                                MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                    DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS_SEARCH",
                                    links.get(0).getRevision().getDOriginalName());
                            }
                        } else {
                            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_DELETE_SUCCESS_SEARCH", 
                                                              links.get(0).getRevision().getDOriginalName());
                        }
                    }
                    else{
                        // File browser mode
                        if (moveToTrash) {
                            // File browser mode uses the same two-level choice as search mode, but
                            // with the keys that have no _SEARCH suffix.
                            if (TaskFlowBean.isRestrictNavigationOn()){
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS", 
                                    links.get(0).getRevision().getDOriginalName(), trash);
                             }
                             else{
                                 MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                     DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS",
                                     links.get(0).getRevision().getDOriginalName());
                            }
                        } else {
                            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_DELETE_SUCCESS", 
                                                              links.get(0).getRevision().getDOriginalName());
                        }
                    }
                }
            }
            else{
                // multiple items
                boolean allDocuments = true;
                // These counters and flags classify the batch. A shortcut clears allDocuments and
                // a document clears allShortcuts, so both flags stay true only for an empty list.
                // Example: two documents and one shortcut give docCount 2, shortcutCount 1 and
                // both flags false, which selects the mixed branch.
                boolean allShortcuts = true;
                int docCount = 0;
                int shortcutCount = 0;
                for(Link link : links){
                    if(link.isShortcut()){
                        allDocuments = false;
                        shortcutCount++;
                    }
                    else{
                        allShortcuts = false;
                        docCount++;
                    }
                }
                
                // An empty list reaches this point with both flags true. Neither inner condition
                // then matches, so no success message is added.
                if(allDocuments || allShortcuts){
                    if(allDocuments && !allShortcuts){
                        // multiple documents delete
                        if(isSearchMode()){
                            // in search mode
                            if(moveToTrash){
                                if(TaskFlowBean.isRestrictNavigationOn()){
                                    // The total links.size() is the message argument in the
                                    // uniform branches. The mixed branch passes docCount +
                                    // shortcutCount, which gives the same total.
                                    MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_TRASH_DELETE_SUCCESS_SEARCH", 
                                                                      links.size(), trash);
                                }
                                else{
                                    MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                                      DocumentsBundle.class, "REVISION_TRASH_DELETE_SUCCESS_SEARCH",
                                                                      links.size());
                                }
                            }
                            else{
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_DELETE_SUCCESS_SEARCH",
                                                                  links.size());                            
                            }
                        }
                        else{
                            //file browser mode
                            if(moveToTrash){
                                // In file browser mode the keys drop the _SEARCH suffix, while the
                                // restricted-navigation and link handling stay the same.
                                if(TaskFlowBean.isRestrictNavigationOn()){
                                    MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_TRASH_DELETE_SUCCESS", 
                                                                      links.size(), trash);
                                }
                                else{
                                    MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                                      DocumentsBundle.class, "REVISION_TRASH_DELETE_SUCCESS",
                                                                      links.size());
                                }
                            }
                            else{
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_DELETE_SUCCESS",
                                                                  links.size());                            
                            }
                        }
                    }
                    else if(!allDocuments && allShortcuts){
                        //all shortcuts delete
                        if(moveToTrash){
                            // With trash and all shortcuts, the count and the trash handling
                            // follow the document branches above.
                            if(TaskFlowBean.isRestrictNavigationOn()){
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_TRASH_DELETE_SUCCESS", 
                                                                  links.size(), trash);
                            }
                            else{
                                MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                                  DocumentsBundle.class, "REVISION_TRASH_DELETE_SUCCESS",
                                                                  links.size());
                            }
                        }
                        else{
                            // A permanent delete of shortcuts needs only the count.
                            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "SHORTCUT_DELETE_SUCCESS", links.size());                            
                        }
                    }
                }
                else{
                    // mixed documents and shortcuts delete
                    if(moveToTrash){
                        // For a mixed batch the navigation check goes through
                        // TaskFlowBean.isRestrictNavigationMode, and the total is summed from both
                        // counters.
                        if(TaskFlowBean.isRestrictNavigationMode()){
                            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SHORTCUT_TRASH_DELETE_SUCCESS", 
                                                              docCount + shortcutCount, trash);
                        }
                        else{
                            MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                              DocumentsBundle.class, "REVISION_SHORTCUT_TRASH_DELETE_SUCCESS",
                                                              docCount + shortcutCount);
                        }
                    }
                    else{
                        MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SHORTCUT_DELETE_SUCCESS",
                                                          docCount + shortcutCount);                            
                    }
                }
            }            
        }
        else{            
            // display error message...
            if (links.size() == 1) {
                // Single failure. The message names the one link, by file name for a shortcut or
                // by original name for a document, and carries the converted exception, which may
                // be null.
                if(links.get(0).isShortcut()){
                    // single delete error
                    String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                     "SHORTCUT_SINGLE_DELETE_ERROR", 
                                                                     new Object[]{links.get(0).getFFileName()});
                    MessageUtils.addWccErrorMessage(message, wccException);
                }
                else{
                    // single delete error
                    String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                     "REVISION_SINGLE_DELETE_ERROR", 
                                                                     new Object[]{links.get(0).getRevision().getDOriginalName()});
                    MessageUtils.addWccErrorMessage(message, wccException);                
                }
            } else {
                // multiple delete error
                String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                 "REVISION_DELETE_WARNING", new Object[0]); 
                // Batch failure. A general warning is followed by three status labels. Given
                // itemNames and exceptionIndex, the names before the index were deleted, the one
                // at it failed, and the ones after it were never sent.
                String detailSuccessMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                              "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                String detailErrorMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                            "BATCH_OPERATION_ERROR_STATUS", new Object[0]);
                String detailStoppedMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                              "BATCH_OPERATION_UNPROCESSED_STATUS", new Object[0]);
                // The whole batch yields one error entry. Successes before the failure get no
                // separate success message.
                MessageUtils.addWccErrorMessage(message, itemNames, wccException, exceptionIndex,
                                                detailSuccessMessage, detailErrorMessage, detailStoppedMessage);
            }
        }
    }
    
     /**
      * Removes the revision from the current (primary) folder.
      * @param revision
      */
     public static void unfile(Revision revision) {
         // The manager is fetched outside the try, so only the unfile request and the message
         // building are covered by the catch.
         DocumentManager dm = DocumentManager.getInstance();
         try {
             // Remove the single revision
             dm.unfile(revision);
             
             // Display success message to the user.
             if (isSearchMode()){
                 // Only the success wording depends on search mode. The error wording below is the
                 // same in both modes.
                 MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOCUMENT_UNFILE_SUCCESS_SEARCH", 
                                                     revision.getDisplayName());
             }
             else{
                 MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOCUMENT_UNFILE_SUCCESS", 
                                                     revision.getDisplayName());
             }
         } catch (Exception exp) {
             WccException wccException = null;
             // A null user error still produces the unfile error message, just without exception
             // details.
             WccException userError = WccExceptionHandler.getUserError(exp);
             if (userError != null) {
                 wccException = userError;
             }             
             // Display error message to the user.
             String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                 "DOCUMENT_UNFILE_ERROR", new Object[]{revision.getDisplayName()});
             MessageUtils.addWccErrorMessage(message, wccException);
         }
     }
    
     /**
      * Retrieves the file extensions for which the Coao link is shown,
      * read once from the environment key "coaoShowLinkExtensions" and cached.
      */
     public static final String getCoaoSupportedExtensions() {
         // The instance lookup runs on every call, even when the value is already cached. Its
         // result is used only when the cache is empty.
         WccInstance wccInstance = WccContext.getWccInstance(null);
         // On a cache miss the environment key map is read. A missing or empty value leaves the
         // field null, so the method returns null and reads the configuration again on the next
         // call. Only a non-empty value is cached.
         if (m_CoaoSupportedExtensions == null) {
             Map<String, String> envKeyEvents = ConfigurationManager.getInstance().getEnvironmentKeyEvents(wccInstance);
             String  env_Value = envKeyEvents.get("coaoShowLinkExtensions");
             if (env_Value!= null && env_Value.length() > 0) {
                 m_CoaoSupportedExtensions = env_Value;
             }
         }
         return m_CoaoSupportedExtensions;
     }
     
     /**
      * Update the passed revision, return the updated revision or the original input revision if update fails.
      * @param revision
      * @param updateType 1 - update revision; 2 - update revision with inhibited propagation; 3 - both, update first
      * @return the updated revision or the original input revision if update fails.
      */
     public static final Revision updateRevision(Revision revision, int updateType) {
         // Submit the update request to the document manager.        
         Revision newRevision = revision;
         // updateType selects the calls, in a fixed order. 1 runs update. 2 runs
         // updateInhibitPropagation on the input. 3 runs update, then updateInhibitPropagation on
         // the result of update. Any other value makes no manager call, yet still adds the success
         // message and returns the input.
         try {
             if (updateType == 1 || updateType == 3) newRevision = DocumentManager.getInstance().update(revision);
             if (updateType == 2 || updateType == 3) newRevision = DocumentManager.getInstance().updateInhibitPropagation(newRevision);
             // The success text uses the label and display name of the input revision, not of
             // newRevision.
             MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REV_UPDATE_SUCCESSFUL", 
                                               revision.getDRevLabel(), revision.getDisplayName());
         } catch (WccException wcce) {
             // Only WccException is caught here; other exceptions reach the caller. For type 3, if
             // update succeeds and updateInhibitPropagation then throws, newRevision already holds
             // the updated revision, and that is what gets returned.
             String message = LocalizationUtils.formatMessage(DocumentsBundle.class, "REV_UPDATE_ERROR", 
                                                              new Object[]{revision.getDRevLabel(), 
                                                                           revision.getDisplayName()});
             MessageUtils.addWccErrorMessage(message, wcce);
         }
        
         // On success this is the last manager result. On any caught failure it is the last value
         // reached, which is the input when the first call failed.
         return newRevision;
     }
    
     /**
     * Create shortcut to the given document
     *
     * @param revision
     * @param folder - folder in which shortcut is to be created
     * @param shortcutName - shortcut name
     */
    public static void createShortcut(Revision revision, Folder folder, 
                                      String shortcutName) {
         // These assertions run only when the JVM enables assertions. Without them nothing here
         // rejects a null argument before the manager calls.
         assert revision != null;
         assert folder != null;
         assert shortcutName != null;
         
         try {
             // Submit the create shortcut request 
             DocumentManager dm = DocumentManager.getInstance();
             // The shortcut keeps the revision's instance name, so it is created on the same
             // instance as the document.
             String wccInstanceName = revision.getWccInstanceName();
             // The shortcut is a new Link of file type "soft" that points at the revision and sits
             // under the folder's GUID. Nothing is stored until dm.create runs. The success
             // message then links the folder name to wccDocumentsBean.navigateToDestination, with
             // the folder as target.
             Link shortcut = new Link();
             shortcut.setWccInstanceName(wccInstanceName);
             shortcut.setRevision(revision);
             shortcut.setFFileName(shortcutName);
             shortcut.setFFileType("soft");    
             shortcut.setFParentGUID(folder.getFFolderGUID());
             dm.create(shortcut);
             
             // Display success message to the user
              MessageUtils.addWccSuccessMessage(folder.getFFolderName(), 
                                                "#{wccDocumentsBean.navigateToDestination}", 
                                                folder, 
                                                DocumentsBundle.class,
                                                "SHORTCUT_CREATE_SUCCESS",
                                                 revision.getDisplayName());
         }
         catch (Exception e) {
              // Convert exception to WCC exception
              WccException userError = WccExceptionHandler.getUserError(e);
              // An exception whose user error is null is swallowed here with no message, unlike
              // checkOut, which still shows an error in that case.
              if (userError != null) {
                  // Display error message to the user
                  String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                   "SHORTCUT_CREATE_FAILURE",
                                                                   new Object[] {revision.getDisplayName()});
                  MessageUtils.addWccErrorMessage(message, userError);
              }             
         }
    }
 
     /**
      * Copy or move links (documents or shortcuts) to a destination folder.
      * @param links - links of documents or shortcuts to be copied or moved
      * @param destinationFolder - destination folder
      * @param dcsChildFolderGUID - DCS Folder GUID of a child folder in the destination DCS Cloud folder
      * @param dcsChildFolderName - Display name of the DCS child folder in the DCS Cloud destination folder     
      * @param copyMode - true, copy operation; false, move operation
      * @param copyConflictResolution
      */ 
     public static void copyOrMoveDocuments(List<Link> links, Folder destinationFolder, 
                                            String dcsChildFolderGUID, String dcsChildFolderName, 
                                            boolean copyMode, DocumentManager.CopyNameConflictResolution copyConflictResolution) {
         // Both assertions apply only when assertions are enabled. An empty list would otherwise
         // reach links.get(0) in the single-item branches only if its size were 1, so an empty
         // list falls through to the multi-item messages.
         assert destinationFolder != null;
         assert links.size() > 0;
         
         // Receives only the links whose copy or move was actually sent, plus the one that failed.
         // Links skipped after a failure and documents without an owner link are not added here.
         List<String> itemNames = new ArrayList<String>(links.size());  // names of the links on which move was processed
         // Names of documents whose reloaded revision has no owner link. They count toward the
         // nothing-processed check and are appended after itemNames only in the batch error
         // report.
         List<String> unmovedItems = new ArrayList<String>(links.size());  // items that could not be moved because they have no owner shortcut
         // Stays -1 unless a request fails. Once set, later links are neither sent nor named.
         int exceptionIndex = -1;                       // index of the moved link on which exception occurred
         String messageKey = null;                      // Bundle messagekey
         WccException wccException = null;
         // One manager instance serves the whole loop.
         DocumentManager dm = DocumentManager.getInstance();         
         for (Link link : links) {
             try {
                 // Submit the copy or move request to the document manager.
                 if(exceptionIndex == -1) {
                     // A shortcut is copied or moved as itself. A copy also receives the DCS child
                     // GUID and the conflict resolution, while a move receives only the
                     // destination folder.
                     if(link.isShortcut()){
                         if(copyMode){
                             dm.copy(link,destinationFolder, dcsChildFolderGUID, copyConflictResolution);
                         }
                         else{
                             dm.move(link, destinationFolder);
                         }
                         
                         // Save original filename to show in messages
                         itemNames.add(link.getFFileName());
                     }
                     else{
                         // Find owner shortcut for given revision to pass it to move method, because linkPK of
                         // revision & row in search result may differ from actual linkPK. Get actual linkPK from revision
                         Revision revision1 =
                             dm.findByDID(link.getWccInstanceName(), link.getRevision().getDID());
                         // findByDID reloads the revision by its dID on the link's instance. The
                         // owner link of that reloaded revision, not the passed link, is what gets
                         // copied or moved.
                         Link linkToMove = revision1.getOwnerLink();
                         // A null owner link means no request is sent for this document. It goes
                         // into unmovedItems instead of itemNames.
                         if (linkToMove != null) {
                             if(copyMode){
                                 dm.copy(linkToMove,destinationFolder,
                                         dcsChildFolderGUID,copyConflictResolution);
                             }
                             else{
                                 dm.move(linkToMove, destinationFolder);
                             }
                             // Save original filename to show in messages
                             itemNames.add(link.getRevision().getDOriginalName());
                         } else {
                             // This revision has no owner, and consequently cannot be moved.
                             // Add it to the unmovedItems list.
                             unmovedItems.add(link.getRevision().getDOriginalName());
                         }
                     }
                 }
             } catch (Exception exp) {
                 // Convert exception to WCC exception
                 WccException userError = WccExceptionHandler.getUserError(exp);
                 // A null user error leaves wccException unchanged, but exceptionIndex is still
                 // set below, so any exception stops the batch.
                 if (userError != null) {
                     wccException = userError;
                 }
                 
                 // The failing link's name is recorded, so itemNames always ends with the failed
                 // item when an error occurred.
                 if(link.isShortcut()){
                     itemNames.add(link.getFFileName());
                 }
                 else{
                     // Save original filename to show in messages
                     itemNames.add(link.getRevision().getDOriginalName());
                 }

                 // If an exception occurs, add error message in any case.
                 // Do not process other batch operation.
                 exceptionIndex = itemNames.size() - 1;
             }
         } //for loop
         
         // Only copies into a cloud folder use the DCS_ keys; moves never do. destFolderName
         // prefers the DCS child name whenever one is given, even for a non-cloud destination.
         boolean isDcsCopy = copyMode && destinationFolder.isCloudFolder();
         String destFolderName = 
             (dcsChildFolderName == null) ? destinationFolder.getFFolderName() : dcsChildFolderName;
         
         if(exceptionIndex == -1) {
             // This test runs before the count test, so a single link with no owner yields the
             // warning, not a success. Example: links [A, B] where neither has an owner gives
             // sizes 2 and 2 and the NONE warning.
             if(links.size() == unmovedItems.size()){
                 if(copyMode){
                     MessageUtils.addWccWarningMessage(DocumentsBundle.class, 
                                                       (isDcsCopy ? "DCS_COPY_DOC_NONE_COPIED" : "COPY_DOC_NONE_COPIED"),
                                                       destFolderName);
                 }
                 else{
                     MessageUtils.addWccWarningMessage(DocumentsBundle.class, "MOVE_DOC_NONE_MOVED", destFolderName);
                 }
             }
             else if (links.size() == 1) {
                 // single item processed successfully         
                 if(copyMode){
                     // Copies choose between the DCS and plain single-item keys. Moves choose by
                     // search mode instead.
                     messageKey = (isDcsCopy ? "DCS_COPY_DOC_SINGLE_SUCCESS" : "COPY_DOC_SINGLE_SUCCESS");
                 }
                 else if (isSearchMode()) {
                     // Search mode
                     messageKey = "MOVE_DOC_SINGLE_SUCCESS_SEARCH"; 
                 } 
                 else{
                     // Folder view mode
                     messageKey = "MOVE_DOC_SINGLE_SUCCESS"; 
                 }
                 
                 // The file name of the single link is taken from the passed link, not from the
                 // reloaded owner link.
                 String fileName = "";
                 if(links.get(0).isShortcut()){
                     fileName = links.get(0).getFFileName();
                 }
                 else{
                     fileName = links.get(0).getRevision().getDOriginalName();
                 }
                 // When the copy went to a named DCS child folder, the plain message with the
                 // child name is used. Otherwise the message links the destination folder's name
                 // to wccMainBean.navigateToDestination, with destinationFolder as target.
                 if (isDcsCopy && dcsChildFolderName != null) {
                     MessageUtils.addWccSuccessMessage(DocumentsBundle.class, messageKey,fileName, destFolderName);
                 } else {
                     MessageUtils.addWccSuccessMessage(destinationFolder.getFFolderName(), 
                                                       "#{wccMainBean.navigateToDestination}", 
                                                       destinationFolder,
                                                       DocumentsBundle.class, messageKey, fileName);
                 }
             } 
             else {
                 // Multi-item keys are chosen the same way as the single-item ones: the cloud flag
                 // for copies, search mode for moves.
                 if(copyMode){
                     messageKey = (isDcsCopy ? "DCS_COPY_DOC_SUCCESS" : "COPY_DOC_SUCCESS");
                 }
                 else if (isSearchMode()) {
                     // Search mode
                     messageKey = "MOVE_DOC_SUCCESS_SEARCH"; 
                 } 
                 else{
                     // Folder view mode
                     messageKey = "MOVE_DOC_SUCCESS"; 
                 }
                 // The count is itemNames.size(), which leaves out owner-less documents. Example:
                 // three links where one has no owner report 2.
                 if (isDcsCopy && dcsChildFolderName != null) {
                     MessageUtils.addWccSuccessMessage(DocumentsBundle.class, messageKey,itemNames.size(), destFolderName);
                 } else {
                     MessageUtils.addWccSuccessMessage(destinationFolder.getFFolderName(), 
                                                       "#{wccMainBean.navigateToDestination}", 
                                                       destinationFolder, DocumentsBundle.class, 
                                                       messageKey, itemNames.size());
                 }
             }
         } 
         else {
             //add error message in any case
             if (links.size() == 1) {
                 //error
                 String message = null;                
                 // Single failure. The name comes from the one link, and the destination shown is
                 // destFolderName, so a DCS child name appears here when one was given.
                 String fileName = null;
                 if(links.get(0).isShortcut()){
                     fileName = links.get(0).getFFileName();
                 }
                 else{
                     fileName = links.get(0).getRevision().getDOriginalName();
                 }
                 
                 // Copy errors use the DCS or plain key according to isDcsCopy. Move errors always
                 // use MOVE_DOC_SINGLE_ERROR.
                 if(copyMode){
                     message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                               (isDcsCopy ? "DCS_COPY_DOC_SINGLE_ERROR" : "COPY_DOC_SINGLE_ERROR"),
                                                               new Object[] { fileName, destFolderName});
                 }
                 else{
                     message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                               "MOVE_DOC_SINGLE_ERROR",
                                                               new Object[] { fileName, destFolderName});
                 }
                 MessageUtils.addWccErrorMessage(message, wccException);
             } else {
                 //warning, multiple items
                 String message = null;
                 // Batch warning. Only the destination name is an argument; the per-item outcome
                 // goes in the detailed report below.
                 if(copyMode){
                     message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                               (isDcsCopy ? "DCS_COPY_DOC_WARNING" : "COPY_DOC_WARNING"),
                                                               new Object[]{destFolderName});
                 }
                 else{
                     message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                               "MOVE_DOC_WARNING",
                                                               new Object[]{destFolderName});
                 }
                 String detailSuccessMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                               "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                 String detailErrorMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                             "BATCH_OPERATION_ERROR_STATUS", new Object[0]);
                 String detailStoppedMessage = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                               "BATCH_OPERATION_UNPROCESSED_STATUS", new Object[0]);
                 // Owner-less names are appended after everything the loop recorded, so they sit
                 // past exceptionIndex in the list handed to the report.
                 if (unmovedItems.size() > 0) {
                     itemNames.addAll(unmovedItems);
                 }
                 MessageUtils.addWccErrorMessage(message, itemNames, wccException, exceptionIndex,
                                                 detailSuccessMessage, detailErrorMessage,
                                                 detailStoppedMessage);
             }
         }         
     }    

    /**
     * Adds the given revision to the given folder.
     * @param revision
     * @param target Dst folder
     */
    public static void file(Revision revision, Folder target) {
        // The manager is obtained outside the try, so only link creation and messaging are
        // guarded.
        DocumentManager dm = DocumentManager.getInstance();
        try {
            // Filing creates a new Link of type "owner" for the revision under the target folder's
            // GUID. Unlike createShortcut, no file name or instance name is set on it here.
            Link link = new Link();
            link.setRevision(revision);
            link.setFParentGUID(target.getFFolderGUID());
            link.setFFileType("owner");
            dm.create(link);
            // Display success message to the user.
            MessageUtils.addWccSuccessMessage(target.getFFolderName(), 
                                              "#{wccMainBean.navigateToDestination}", target,
                                              DocumentsBundle.class, "FILE_DOC_FILED_SUCCESSFULLY", 
                                              revision.getDisplayName());
        } catch (Exception exp) {
            WccException wccException = null;
            // A null user error still yields FILE_DOC_FILE_ERROR, with no exception attached.
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                wccException = userError;
            }
         
            // Display error message to the user.
            String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                "FILE_DOC_FILE_ERROR", new Object[] { revision.getDisplayName() });
            MessageUtils.addWccErrorMessage(message, wccException);
        }
    }

    /**
     * Renames the given link. For soft links (shortcuts) the link is renamed;
     * for all other links the revision is renamed.
     * @param link Link to rename
     * @param name File base name
     * @param extension File extension or null if no extension
     */
    public static void rename(Link link, String name, String extension) {  
        DocumentManager dm = DocumentManager.getInstance();
        // The old name comes from the shortcut's file name or from the revision's original name.
        // That same name is shown in both the success and the error messages.
        String oldFullname = link.isShortcut() ? link.getFFileName() : link.getRevision().getDOriginalName();
        // The extension is appended as given, so it must carry any separator itself. Name "report"
        // with extension ".pdf" gives "report.pdf", and a null extension keeps "report".
        String fullname = extension == null ? name : name + extension;
        // An unchanged name returns without any manager call or message. String equals is
        // case-sensitive, so going from "Report.pdf" to "report.pdf" still counts as a rename.
        if (!oldFullname.equals(fullname)) {
            try {
                if (link.isShortcut()) {
                    // The new name is set on a writable copy, and that copy is what update
                    // receives. This code never gives the caller's link object the new name.
                    Link linkCopy = (Link)link.createWritableCopy();
                    linkCopy.setFFileName(fullname);
                    dm.update(linkCopy);
                } else {
                    // Reload the revision by its dID and rename a writable copy of it
                    Revision revision = dm.findByDID(link.getWccInstanceName(), link.getRevision().getDID());
                    // The revision is reloaded by dID before a writable copy is made, so the
                    // rename applies to the stored revision rather than to the one carried by the
                    // link.
                    revision = (Revision)revision.createWritableCopy();
                    revision.setDOriginalName(fullname);
                    dm.update(revision);
                }              
                
                // Display success message to the user.
                if (link.isShortcut()) {
                    // Shortcut renames get their own key. Document renames choose a key by search
                    // mode, with the old and new full names as arguments.
                    MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "RENAME_SHORTCUT_SUCCESS", 
                        oldFullname, fullname);
                } else if (isSearchMode()) {
                    // In search mode
                    MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_RENAME_SUCCESS_SEARCH", 
                                                      oldFullname, fullname);
                } else {
                    MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_RENAME_SUCCESS", 
                                                      oldFullname, fullname);
                }
            } catch (Exception exp) {
                WccException wccException = null;
                // A null user error still produces the rename error, keyed by link kind and naming
                // only the old name.
                WccException userError = WccExceptionHandler.getUserError(exp);
                if (userError != null) {
                    wccException = userError;
                }

                // Display error message to the user.
                if (link.isShortcut()) {
                    String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                        "RENAME_SHORTCUT_ERROR", new Object[] { oldFullname });
                    MessageUtils.addWccErrorMessage(message, wccException);
                } else {
                    String message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                        "DOC_RENAME_ERROR", new Object[]{ oldFullname });
                    MessageUtils.addWccErrorMessage(message, wccException);
                }
            }
        }
    }
    
    /**
     * Follows the given document if the current user has an e-mail address.
     * @param revision
     * @param linkToPrefsDialog - if true, the error message links to the preferences dialog
     */
    public static void followDocument(Revision revision, boolean linkToPrefsDialog) {
        try {
            // Following requires an e-mail address for the current user
            String userEmail = WccSessionData.getCurrentInstance().getUser().getDEmail();
            // With no e-mail address, or an empty one, no follow request is sent. Only an error
            // message is added, and the method returns normally.
            if (userEmail == null || userEmail.isEmpty()) {
                // Inside a bounded task flow the message has no link. Elsewhere linkToPrefsDialog
                // chooses between a message with a link bound to wccMainBean.showPreferencesDialog
                // and a plain variant.
                boolean isRui = TaskFlowBean.isBoundedTaskFlow();
                if (isRui) {
                    MessageUtils.addWccErrorMessage(DocumentsBundle.class, 
                                                    "USER_EMAIL_REQUIRED_TO_FOLLOW_RUI");
                } else {
                    // The link text is formatted with the session's localization preferences
                    // passed explicitly, through the overload that takes them.
                    LocalizationPreferences preferences = 
                        WccContext.getWccSession().getLocalizationPreferences();
                    if (linkToPrefsDialog) {
                        String linkText = 
                        LocalizationUtils.formatMessage(preferences, DocumentsBundle.class, 
                                                        "PREFERENCES_DIALOG", new Object[0]);
                        MessageUtils.addWccErrorMessage(linkText, "#{wccMainBean.showPreferencesDialog}", null,
                                                        DocumentsBundle.class, "USER_EMAIL_REQUIRED_TO_FOLLOW");
                    } else {
                        MessageUtils.addWccErrorMessage(DocumentsBundle.class, "USER_EMAIL_REQUIRED_TO_FOLLOW2");
                    }
                }
            } else {
                // The follow request is sent only after an e-mail address has been found.
                DocumentManager.getInstance().follow(revision);
                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_FOLLOW_SUCCESSFUL",
                                                  revision.getDisplayName());
            }
        } catch (Exception exp) {
            WccException wccException = null;
            // Any exception along the way, including during the e-mail lookup, ends in
            // DOC_FOLLOW_ERROR naming the revision.
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                wccException = userError;
            }
            String message = 
                LocalizationUtils.formatMessage(DocumentsBundle.class, "DOC_FOLLOW_ERROR", 
                new Object[] { revision.getDisplayName() });
            MessageUtils.addWccErrorMessage(message, wccException);
        }       
    }

    /**
     * Stops following the given document.
     * @param revision
     */
    public static void unfollowDocument(Revision revision) {
        try {
            // Success and failure are reported only through messages, under the DOC_UNFOLLOW keys.
            // A null user error still shows the error without details.
            DocumentManager.getInstance().unfollow(revision);
            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "DOC_UNFOLLOW_SUCCESSFUL",
                                              revision.getDisplayName());
        } catch (Exception exp) {
            WccException wccException = null;
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                wccException = userError;
            }
            String message = 
                LocalizationUtils.formatMessage(DocumentsBundle.class, "DOC_UNFOLLOW_ERROR", 
                new Object[] { revision.getDisplayName() });
            MessageUtils.addWccErrorMessage(message, wccException);
        }       
    }
    
    /**
     * Approves the given document in its workflow.
     * @param revision
     */
    public static void approveDocument(Revision revision) {
      try {
          // Workflow messages come from WorkflowBundle rather than DocumentsBundle.
          WorkflowManager.getInstance().approve(revision);
          MessageUtils.addWccSuccessMessage(WorkflowBundle.class, "WORKFLOW_APPROVE_SUCCESS",
                                            revision.getDisplayName());
      } catch (Exception e) {
          // Convert exception to WCC exception
          WccException userError = WccExceptionHandler.getUserError(e);
          // As in createShortcut, a failure without a user error adds no message at all.
          if (userError != null) {
              // Display error message to the user
              String message = LocalizationUtils.formatMessage(WorkflowBundle.class, 
                                                               "WORKFLOW_APPROVE_ERROR", 
                                                               new Object[] {revision.getDisplayName()});
              MessageUtils.addWccErrorMessage(message, userError);
          }
      }       
    }
    
    /**
     * Signs and approves the given document in its workflow.
     * @param revision
     * @param eSignatureProperties
     * @return true if the document was signed and approved
     */
    public static boolean signAndApproveDocument(Revision revision, Map<String, Serializable> eSignatureProperties) {
        // status becomes true only after both the signing call and the success message complete.
        // Any exception leaves it false, and an error message is added only when a user error
        // exists.
        boolean status = false;
      try {
          // The signature properties are passed to the workflow manager unchanged. Success reuses
          // the plain approval keys.
          WorkflowManager.getInstance().signAndApprove(revision, eSignatureProperties);
          MessageUtils.addWccSuccessMessage(WorkflowBundle.class, "WORKFLOW_APPROVE_SUCCESS",
                                            revision.getDisplayName());
          status = true;
      } catch (Exception e) {
          // Convert exception to WCC exception
          WccException userError = WccExceptionHandler.getUserError(e);
          if (userError != null) {
              // Display error message to the user
              String message = LocalizationUtils.formatMessage(WorkflowBundle.class, 
                                                               "WORKFLOW_APPROVE_ERROR", 
                                                               new Object[] {revision.getDisplayName()});
              MessageUtils.addWccErrorMessage(message, userError);
          }
      }
      return status;
    }
    
    /**
     * Rejects the given document in its workflow.
     * @param revision
     * @param wfRejectMessage
     */
    public static void rejectDocument(Revision revision, String wfRejectMessage) {
      try {
          // The rejection text goes to the workflow manager unchanged. The messages name only the
          // revision.
          WorkflowManager.getInstance().reject(revision, wfRejectMessage);
          MessageUtils.addWccSuccessMessage(WorkflowBundle.class, "WORKFLOW_REJECT_SUCCESS",
                                            revision.getDisplayName());
      } catch (Exception e) {
          // Convert exception to WCC exception
          WccException wcc = WccExceptionHandler.getUserError(e);
          // Without a user error the failure is swallowed with no message, as in approveDocument.
          if (wcc != null) {
              // Display error message to the user
              String message = LocalizationUtils.formatMessage(WorkflowBundle.class, 
                                                               "WORKFLOW_REJECT_ERROR", 
                                                               new Object[] {revision.getDisplayName()});
              MessageUtils.addWccErrorMessage(message, wcc);
          }
      }       
    }

    /**
     * Removes the given document from the workflow queue.
     * @param revision
     */
    public static void removeDocumentFromAssignments(Revision revision) {
      try {
          // The success and error keys are WORKFLOW_REMOVE_*, and a failure with a null user error
          // shows nothing.
          WorkflowManager.getInstance().removeFromWorkflowQueue(revision);
          MessageUtils.addWccSuccessMessage(WorkflowBundle.class, "WORKFLOW_REMOVE_SUCCESS",
                                            revision.getDisplayName());
      } catch (Exception e) {
          // Convert exception to WCC exception
          WccException wcc = WccExceptionHandler.getUserError(e);
          if (wcc != null) {
              // Display error message to the user
              String message = LocalizationUtils.formatMessage(WorkflowBundle.class, 
                                                               "WORKFLOW_REMOVE_ERROR", 
                                                               new Object[] {revision.getDisplayName()});
              MessageUtils.addWccErrorMessage(message, wcc);
          }
      }       
    }
    
    /**
     * This method handles move of multiple items and folders.
     * If an Item is a link, call DocumentManager.move, if it is a folder call FolderManager.move.
     * @param items The list of items/ folders to be move
     * @param destinationFolder The destination folder
     */
    public static void moveMultiItems(List<AbstractItem> items, Folder destinationFolder) {
        assert destinationFolder != null;
        assert items.size() > 0;

        // Unlike copyOrMoveDocuments, every item's name is added, including owner-less documents
        // and items skipped after a failure. itemNames therefore holds one entry per item, in list
        // order.
        List<String> itemNames = new ArrayList<String>(items.size());  // names of the links on which move was processed
        // Only documents whose reloaded revision has no owner link land here. Folders never do.
        List<String> unmovedItems = new ArrayList<String>(items.size());  // items that could not be moved because they have no owner shortcut
        // Names of items whose user error was a timeout. Such items also appear in itemNames.
        List<String> timedOutItemNames = new ArrayList<String>();  //  link On which TimedOut occured
        int exceptionIndex = -1;                       // index of the moved link on which exception occurred
        String messageKey = null;                      // Bundle messagekey
        WccException wccException = null;
        // link and fld are reused across iterations. Each is assigned from ai before any manager
        // call, and the catch recasts ai before reading a name.
        Link link = null;
        Folder fld = null;
        for (AbstractItem ai : items) {
          try {
              // Any item that is not a Link is cast to Folder.
              if (ai instanceof Link) {
                  link = (Link)ai;
                  if (exceptionIndex == -1) {
                      // Submit the move request to the document manager.
                      if (link.isShortcut()) {
                          DocumentManager.getInstance().move(link, destinationFolder);
                      } else {
                          // Find owner shortcut for given revision to pass it to move method, because linkPK of
                          // revision & row in search result may differ from actual linkPK. Get actual linkPK from revision
                          Revision revision1 =
                              DocumentManager.getInstance().findByDID(link.getWccInstanceName(), link.getRevision().getDID());
                          // As in copyOrMoveDocuments, the owner link of the reloaded revision is
                          // what gets moved. A null owner only records the name in unmovedItems.
                          Link linkToMove = revision1.getOwnerLink();
                          if (linkToMove != null) {
                              DocumentManager.getInstance().move(linkToMove, destinationFolder);
                          } else {
                              // This revision has no owner, and consequently cannot be moved.
                              // Add it to the unmovedItems list.
                              unmovedItems.add(link.getRevision().getDOriginalName());
                          }
                      }
                  }
                  // Save original filename/foldername to show in messages
                  if (link.isShortcut()) {
                      itemNames.add(link.getFFileName());
                  } else {
                      itemNames.add(link.getRevision().getDOriginalName());
                  }
              } // end if (ai instanceof link)
              else { // folder
                  fld = (Folder)ai;
                  if (exceptionIndex == -1) {
                      // A folder goes to FolderManager.move, which takes only the folder and the
                      // destination.
                      FolderManager.getInstance().move(fld, destinationFolder);
                  }
                  // Save original filename/foldername to show in messages
                  itemNames.add(fld.getFFolderName());
              }
          } // end try{}
          catch (Exception exp) {
              // Convert exception to WCC exception
              WccException userError = WccExceptionHandler.getUserError(exp);
              boolean isTimedOut = false;
              if (userError != null) {
                  // Error 11420 is a timeout: it is reported separately and does not stop the batch.
                  if (userError.getErrorNumber() == 11420) {
                      // A timeout leaves exceptionIndex at -1, so later items are still sent.
                      // Example: items [A, B, C] where B times out. All three are attempted,
                      // timedOutItemNames is [B], and the WITH_TIMEOUT success key is used with
                      // count 3.
                      isTimedOut = true;
                  } else {
                      wccException = userError;
                      // Any other user error stops further requests, and so does an exception
                      // with no user error.
                      exceptionIndex = items.indexOf(ai);
                  }
              } else {
                  wccException = WccException.getException("10000", exp);
                  exceptionIndex = items.indexOf(ai);
              }
              String itemName = null;
              if (ai instanceof Link) {
                  link = (Link)ai;
                  if (link.isShortcut()) {
                      itemName = link.getFFileName();
                  } else {
                      itemName = link.getRevision().getDOriginalName();
                  }
              } else { // folder
                  fld = (Folder)ai;
                  itemName = fld.getFFolderName();
              }
              // The name is recorded whatever the cause, which keeps itemNames aligned with items.
              itemNames.add(itemName);                
              if (isTimedOut) {
                  timedOutItemNames.add(itemName);
              }
          } // end catch(Exception exp)
       } // end for
       
        String message = null;
        if (exceptionIndex == -1) {
            // This holds only when every item is an owner-less document, since folders and
            // shortcuts never enter unmovedItems.
            if (items.size() == unmovedItems.size()) {
                MessageUtils.addWccWarningMessage(DocumentsBundle.class, "MOVE_MULTI_ITEMS_NONE_MOVED", 
                                                  destinationFolder.getFFolderName());
            }
            else if (items.size() == 1) {
                // single item processed successfully         
                if (items.get(0) instanceof Link) {
                    // A single link uses the document move keys, chosen by search mode, and links
                    // to the destination through wccMainBean.navigateToDestination.
                    Link lk = (Link)items.get(0);
                    if (isSearchMode()){
                        // Search mode
                        messageKey = "MOVE_DOC_SINGLE_SUCCESS_SEARCH"; 
                    }
                    else{
                        // Folder view mode
                        messageKey = "MOVE_DOC_SINGLE_SUCCESS"; 
                    }
                    String fileName = "";
                    if(lk.isShortcut()){
                        fileName = lk.getFFileName();
                    }
                    else{
                        fileName = lk.getRevision().getDOriginalName();
                    }
                    MessageUtils.addWccSuccessMessage(destinationFolder.getFFolderName(), 
                                                      "#{wccMainBean.navigateToDestination}",
                                                      destinationFolder, DocumentsBundle.class, 
                                                      messageKey, fileName);
                } else { // folder
                    // A single folder's key is picked by kind: SFL_ for a shortcut folder, QFL_
                    // for a query folder, FLD_ otherwise. The key comes from FoldersBundle.
                    Folder fd = (Folder)items.get(0);
                    if (fd.isShortcut()) {
                        messageKey = "SFL_MOVE_MOVED_SUCCESSFULLY";
                    } else if (fd.isQueryFolder()) {
                        messageKey = "QFL_MOVE_MOVED_SUCCESSFULLY";
                    } else {
                        messageKey = "FLD_MOVE_MOVED_SUCCESSFULLY";
                    }
                    MessageUtils.addWccSuccessMessage(destinationFolder.getFFolderName(), 
                                                      "#{wccMainBean.navigateToDestination}",
                                                      destinationFolder, FoldersBundle.class, messageKey, 
                                                      fd.getFFolderName());
                }
            } 
            else {
                // With several items, the WITH_TIMEOUT variant is used whenever any item timed
                // out, in both search and folder view.
                if (isSearchMode()){
                    // Search mode
                    messageKey = (timedOutItemNames.size() > 0 ? "MOVE_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT_SEARCH" : 
                         "MOVE_MULTI_ITEMS_SUCCESS_SEARCH"); 
                }
                else{
                    // Folder view mode
                    messageKey = (timedOutItemNames.size() > 0 ? "MOVE_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT" : 
                        "MOVE_MULTI_ITEMS_SUCCESS"); 
                }
                String detailSuccessMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                String detailTimedOutMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[0]);
                // Both name lists and their two status labels are passed with the count
                // itemNames.size(). With nothing skipped on success, that count equals
                // items.size().
                MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage, detailTimedOutMessage, 
                                                  destinationFolder.getFFolderName(), 
                                                  "#{wccMainBean.navigateToDestination}", destinationFolder,
                                                  DocumentsBundle.class, messageKey, itemNames.size());
            }
        } 
        else {
            //add error message in any case
            if (items.size() == 1) {
                //error
                if (items.get(0) instanceof Link) {
                    // A single failed link uses MOVE_DOC_SINGLE_ERROR with its name and the
                    // destination folder's name.
                    Link lk = (Link)items.get(0);
                    String fileName = "";
                    if(lk.isShortcut()){
                        fileName = lk.getFFileName();
                    }
                    else{
                        fileName = lk.getRevision().getDOriginalName();
                    }
                    message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                              "MOVE_DOC_SINGLE_ERROR",
                                                              new Object[] { fileName, destinationFolder.getFFolderName() });
                    MessageUtils.addWccErrorMessage(message, wccException);
                } else { // folder
                    // A single failed folder picks an error key by kind, as in the success branch.
                    Folder fd = (Folder)items.get(0);
                    if (fd.isShortcut()) {
                        messageKey = "SFL_MOVE_MOVE_ERROR";
                    } else if (fd.isQueryFolder()) {
                        messageKey = "QFL_MOVE_MOVE_ERROR";
                    } else {
                        messageKey = "FLD_MOVE_MOVE_ERROR";
                    }
                    message = LocalizationUtils.formatMessage(FoldersBundle.class, messageKey, 
                                                              new Object[] { fd.getFFolderName(),
                                                                             destinationFolder.getFFolderName() });
                    MessageUtils.addWccErrorMessage(message, wccException);
                }
            } 
            else {
                //warning, multiple items
                message = LocalizationUtils.formatMessage(DocumentsBundle.class, "MOVE_MULTI_ITEMS_WARNING",
                                                          new Object[] { destinationFolder.getFFolderName() });
                // The batch warning is followed by four status labels. The timed-out list goes in
                // alongside exceptionIndex, so the report can separate timed-out, failed and
                // unprocessed items.
                String detailSuccessMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                String detailTimedOutMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[0]);
                String detailErrorMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_ERROR_STATUS", new Object[0]);
                String detailStoppedMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_UNPROCESSED_STATUS", new Object[0]);
                MessageUtils.addWccErrorMessage(message, itemNames, timedOutItemNames, wccException, 
                                                exceptionIndex, detailSuccessMessage, detailTimedOutMessage, 
                                                detailErrorMessage, detailStoppedMessage);
            }
        }
    }

    /**
     * Copy multiple items (links and folders) to the destination folder.
     * Links are copied with the document manager, folders with the folder manager.
     * @param items List of items (links/folders) to be copied
     * @param destinationFolder  The destination folder
     */
    public static void copyMultiItems(List<AbstractItem> items, Folder destinationFolder, 
                                      String dcsChildFolderGUID, String dcsChildFolderName,
                                      DocumentManager.CopyNameConflictResolution copyConflictResolution) {
        assert destinationFolder != null;
        assert items.size() > 0;            

        // Every item gets one name, whether it was copied, skipped or failed, so positions match
        // items.
        List<String> itemNames = new ArrayList<String>(items.size());  // names of the links/folders on which copy was processed
        List<String> uncopiedItems = new ArrayList<String>(items.size());  // items that could not be copied because they have no owner shortcut
        // Timed-out names. Such items are also listed in itemNames.
        List<String> timedOutItemNames = new ArrayList<String>(items.size());  //  link On which TimedOut occured
        int exceptionIndex = -1;                       // index of the copied link/folder on which exception occurred
        String messageKey = null;                      // Bundle messagekey
        WccException wccException = null;
        Link link = null;
        Folder fld = null;
        
        // One manager instance serves every link copy in the loop.
        DocumentManager dm = DocumentManager.getInstance();         
        for (AbstractItem ai : items) {
           try {
                if (ai instanceof Link) {
                    link = (Link)ai;
                    if (exceptionIndex == -1) {
                        // Submit the copy request to the document manager.
                        if (link.isShortcut()) {
                            // A shortcut is copied directly with the DCS child GUID and the
                            // caller's conflict resolution.
                            dm.copy(link, destinationFolder, dcsChildFolderGUID, copyConflictResolution);
                        } else {
                            // Find owner shortcut for given revision to pass it to copy method, because linkPK of
                            // revision & row in search result may differ from actual linkPK. Get actual linkPK from revision
                            Revision revision1 = dm.findByDID(link.getWccInstanceName(), link.getRevision().getDID());
                            // The reloaded revision's owner link is what gets copied. Without one,
                            // the name goes into uncopiedItems and no request is sent.
                            Link linkToCopy = revision1.getOwnerLink();
                            if (linkToCopy != null) {
                                dm.copy(linkToCopy, destinationFolder, dcsChildFolderGUID, copyConflictResolution);
                            } else {
                                // This revision has no owner, and consequently cannot be copied.
                                // Add it to the uncopiedItems list.
                                uncopiedItems.add(link.getRevision().getDOriginalName());
                            }
                        }
                    }
                    // Save original filename/foldername to show in messages
                    if (link.isShortcut()) {
                        itemNames.add(link.getFFileName());
                    } else {
                        itemNames.add(link.getRevision().getDOriginalName());
                    }                    
                } // if link
                else { //folder
                    fld = (Folder)ai;
                    if (exceptionIndex == -1) {
                        // A folder copy needs the FolderManager enum. Only ResolveDuplicates
                        // carries over; any other value, including null, becomes FailDuplicates,
                        // because equals is called on the constant.
                        FolderManager.CopyNameConflictResolution nameConflictResolution =
                            DocumentManager.CopyNameConflictResolution.ResolveDuplicates.equals(copyConflictResolution) ?
                            FolderManager.CopyNameConflictResolution.ResolveDuplicates :
                            FolderManager.CopyNameConflictResolution.FailDuplicates;
                        // The folder copy receives the same DCS child GUID as the link copies.
                        FolderManager.getInstance().copy(fld, destinationFolder, dcsChildFolderGUID,
                                                         nameConflictResolution);
                    }
                    // Save original filename/foldername to show in messages
                    itemNames.add(fld.getFFolderName());
                }
           } // try{}
           catch (Exception exp) {
                // Convert exception to WCC exception
                WccException userError = WccExceptionHandler.getUserError(exp);
                boolean isTimedOut = false;
                if (userError != null) {
                    // Error 11420 is a timeout: it is reported separately and does not stop the batch.
                    if (userError.getErrorNumber() == 11420) {
                        isTimedOut = true;
                    } else {
                        wccException = userError;
                        // A non-timeout user error stops further copy requests, and so does an
                        // exception with no user error.
                        exceptionIndex = items.indexOf(ai);
                    }
                } else {
                    wccException = WccException.getException("10000", exp);
                    exceptionIndex = items.indexOf(ai);
                }
                String itemName = null;
                if (ai instanceof Link) {
                    link = (Link)ai;
                    // Save original filename/foldername to show in messages
                    if (link.isShortcut()) {
                        itemName = link.getFFileName();
                    } else {
                        itemName = link.getRevision().getDOriginalName();
                    }
                } else {
                    fld = (Folder)ai;
                    itemName = fld.getFFolderName();
                }
                itemNames.add(itemName);
                if (isTimedOut) {
                    timedOutItemNames.add(itemName);
                }
            } // catch(Exception exp)
        } // for
        
        String message = null;
        // Every operation here is a copy, so any cloud destination selects the DCS_ keys.
        boolean isDcsCopy = destinationFolder.isCloudFolder();
        String destFolderName = 
            (dcsChildFolderName == null) ? destinationFolder.getFFolderName() : dcsChildFolderName;
        
        if (exceptionIndex == -1) {
            // Folders and shortcuts never enter uncopiedItems, so this warning needs every item to
            // be an owner-less document.
            if (items.size() == uncopiedItems.size()) {
                MessageUtils.addWccWarningMessage(DocumentsBundle.class, 
                                                  (isDcsCopy ? "DCS_COPY_MULTI_ITEMS_NONE_COPIED" : "COPY_MULTI_ITEMS_NONE_COPIED"),
                                                  destFolderName);
            }
            else if (items.size() == 1) {
                // single item processed successfully         
                if (items.get(0) instanceof Link) {
                    Link lk = (Link)items.get(0);
                    String fileName =  "";
                    // A single link chooses the DCS or plain key. When a DCS child name exists,
                    // the message names that child instead of linking to destinationFolder.
                    messageKey = (isDcsCopy ? "DCS_COPY_DOC_SINGLE_SUCCESS" : "COPY_DOC_SINGLE_SUCCESS");
                    if (lk.isShortcut()) {
                        fileName = lk.getFFileName();
                    } else {
                        fileName = lk.getRevision().getDOriginalName();
                    }
                    if (isDcsCopy && dcsChildFolderName != null) {
                        MessageUtils.addWccSuccessMessage(DocumentsBundle.class, messageKey, fileName, destFolderName);
                    } else {
                        MessageUtils.addWccSuccessMessage(destinationFolder.getFFolderName(), 
                                                          "#{wccMainBean.navigateToDestination}",
                                                          destinationFolder, DocumentsBundle.class, messageKey, fileName);
                    }
                } else { //folder
                    // A single folder picks a key by kind. Only a plain folder has a DCS variant.
                    Folder fd = (Folder)items.get(0);
                    if (fd.isShortcut()) {
                        messageKey = "SFL_COPY_COPIED_SUCCESSFULLY";
                    } else if (fd.isQueryFolder()) {
                        messageKey = "QFL_COPY_COPIED_SUCCESSFULLY";
                    } else {
                        messageKey = 
                                (isDcsCopy ? "DCS_FLD_COPY_COPIED_SUCCESSFULLY" : "FLD_COPY_COPIED_SUCCESSFULLY");
                    }
                    if (isDcsCopy && dcsChildFolderName != null) {
                        MessageUtils.addWccSuccessMessage(FoldersBundle.class, messageKey, fd.getFFolderName(),
                                                          destFolderName);
                    } else {
                        MessageUtils.addWccSuccessMessage(destinationFolder.getFFolderName(), 
                                                          "#{wccMainBean.navigateToDestination}",
                                                          destinationFolder, FoldersBundle.class, messageKey, 
                                                          fd.getFFolderName());
                    }
                }
            } 
            else {
                // If any item timed out, the generic WITH_TIMEOUT key wins, even for a cloud
                // destination. Otherwise the DCS or plain key is used.
                messageKey =  (timedOutItemNames.size() > 0 ? "COPY_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT" : 
                               (isDcsCopy ? "DCS_COPY_MULTI_ITEMS_SUCCESS" : "COPY_MULTI_ITEMS_SUCCESS"));
                String detailSuccessMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                String detailTimedOutMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[0]);
                // With a named DCS child, the message takes the child name as a second argument
                // and has no navigation link.
                if (isDcsCopy && dcsChildFolderName != null) {
                    MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, 
                        detailSuccessMessage, detailTimedOutMessage, DocumentsBundle.class, messageKey,
                        itemNames.size(), destFolderName);
                } else {
                    MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, 
                                                      detailSuccessMessage, detailTimedOutMessage,
                                                      destinationFolder.getFFolderName(),
                                                      "#{wccMainBean.navigateToDestination}", destinationFolder,
                                                      DocumentsBundle.class, messageKey, itemNames.size());
                }
            }
        } 
        else {
            //add error message in any case
            if (items.size() == 1) {
                //error
                if (items.get(0) instanceof Link) {
                    Link lk = (Link)items.get(0);
                    String fileName = "";
                    if(lk.isShortcut()){
                        fileName = lk.getFFileName();
                    }
                    else{
                        fileName = lk.getRevision().getDOriginalName();
                    }
                    // A single failed link uses the DCS or plain copy error key, with its name and
                    // destFolderName.
                    message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                              (isDcsCopy ? "DCS_COPY_DOC_SINGLE_ERROR" : "COPY_DOC_SINGLE_ERROR"),
                                                              new Object[] { fileName, destFolderName });
                    MessageUtils.addWccErrorMessage(message, wccException);
                } else { // folder
                    Folder fd = (Folder)items.get(0);
                    if (fd.isShortcut()) {
                        messageKey = "SFL_COPY_COPY_ERROR";
                    } else if (fd.isQueryFolder()) {
                        messageKey = "QFL_COPY_COPY_ERROR";
                    } else {
                        // A plain folder's copy error has a DCS variant, while shortcut and query
                        // folders do not.
                        messageKey = (isDcsCopy ? "DCS_FLD_COPY_COPY_ERROR" : "FLD_COPY_COPY_ERROR");
                    }
                    message = LocalizationUtils.formatMessage(FoldersBundle.class, messageKey, 
                                                              new Object[]{ fd.getFFolderName(), destFolderName });
                    MessageUtils.addWccErrorMessage(message, wccException);
                }
            } 
            else {
                //warning, multiple items
                message = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                    (isDcsCopy ? "DCS_COPY_MULTI_ITEMS_WARNING" : "COPY_MULTI_ITEMS_WARNING"), 
                                                    new Object[] { destFolderName });
                // The batch copy warning passes the same four status labels, the timed-out list
                // and exceptionIndex as moveMultiItems.
                String detailSuccessMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                String detailTimedOutMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[0]);
                String detailErrorMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_ERROR_STATUS", new Object[0]);
                String detailStoppedMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_UNPROCESSED_STATUS", new Object[0]);
                MessageUtils.addWccErrorMessage(message, itemNames, timedOutItemNames, wccException, 
                                                exceptionIndex, detailSuccessMessage, detailTimedOutMessage, 
                                                detailErrorMessage, detailStoppedMessage);
            }
        }
    }
   
    /**
     * This method handles deletion of multiple items and folders.
     * If an Item is a link, call DocumentManager.delete, if it is a folder call FolderManager.delete.
     * @param moveToTrash - if true, move items to trash.
     * @param items The list of items/ folders to be deleted
     */
    public static final void deleteMultiItems(boolean moveToTrash, List<AbstractItem> items){
        // Holds one name per item, in list order, including items after a failure, so positions
        // match items.
        List<String> itemNames = new ArrayList<String>(items.size());  // names of the links on which delete was processed
        // Names of items whose user error was a timeout. They are also in itemNames.
        List<String> timedOutItemNames = new ArrayList<String>();  //  link in items On which TimedOut occured
        int exceptionIndex = -1;                       // index of the deleted link on which exception occurred
        WccException wccException = null;
        // link and fld are assigned from ai before any manager call in the same iteration, so the
        // catch can read the name from whichever one matches ai's type.
        Link link = null;
        Folder fld = null;
        // Localized trash label, formatted once for every trash message below.
        String trash = LocalizationUtils.formatMessage(MainBundle.class, "TRASH", new Object[0]);

        for(AbstractItem ai : items){
            try {
                if (ai instanceof Link) {
                    link = (Link)ai;
                    // Submit the delete revision/link request to the document manager.
                    if(exceptionIndex == -1){
                        if(link.isShortcut()){
                            DocumentManager.getInstance().delete(moveToTrash, link);
                        }
                        else{
                            // As in deleteDocuments, a document is deleted through its revision
                            // with the second argument true, and a shortcut is deleted as a link.
                            DocumentManager.getInstance().delete(moveToTrash, true, link.getRevision());
                        }
                    }
                    // Save original filename/foldername to show in messages
                    if(link.isShortcut()){
                        itemNames.add(link.getFFileName());
                    }
                    else{
                        itemNames.add(link.getRevision().getDOriginalName());
                    }
                }
                else{
                    // delete a folder
                    fld = (Folder)ai;
                    // Submit the delete folder request to the folder manager.
                    if(exceptionIndex == -1){
                        // FolderManager.delete receives only the folder. For folders, moveToTrash
                        // matters only when the message keys are chosen later.
                        FolderManager.getInstance().delete(fld);
                    }
                    // Save original filename/foldername to show in messages
                    itemNames.add(fld.getFFolderName());
                }
            } // end try
            catch(Exception exp){
                // Convert exception to WCC exception
                WccException userError = WccExceptionHandler.getUserError(exp);
                boolean isTimedOut = false;
                if (userError != null) {
                    // Error 11420 is a timeout: it is reported separately and does not stop the batch.
                    if (userError.getErrorNumber() == 11420) {
                        isTimedOut = true;
                    } else {
                        wccException = userError;
                        exceptionIndex = items.indexOf(ai);
                    }
                } else {
                    wccException = WccException.getException("10000", exp);
                    exceptionIndex = items.indexOf(ai);
                }
                String itemName = null;
                if (ai instanceof Link) {
                    // Save original filename/foldername to show in messages
                   if (link.isShortcut()) {
                        itemName = link.getFFileName();
                    } else {
                        itemName = link.getRevision().getDOriginalName();
                    }
                }
                else{
                   itemName =  fld.getFFolderName();
                }
                // The name is added whatever the error, so itemNames keeps one entry per item.
                itemNames.add(itemName);
                if (isTimedOut) {
                    timedOutItemNames.add(itemName);
                }
            } // end catch(Exception exp)
        } // end for
        
        String message = null;
        if(exceptionIndex == -1){
            // success
            if (items.size() == 1) {
                // One Link or one folder
                if (items.get(0) instanceof Link) {
                    // A single link follows the same key choices as deleteDocuments: shortcut or
                    // document, search mode, trash, restricted navigation.
                    Link lk = (Link)items.get(0);
                    if(lk.isShortcut()){
                        // Shortcut delete
                        if (moveToTrash) {
                            if (TaskFlowBean.isRestrictNavigationOn()){
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "SHORTCUT_SINGLE_TRASH_DELETE_SUCCESS",
                                                                  lk.getFFileName(), trash);
                             }
                             else{
                                 MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                                   DocumentsBundle.class, "SHORTCUT_SINGLE_TRASH_DELETE_SUCCESS", 
                                                                    lk.getFFileName());
                              }
                         }
                         else {
                             MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "SHORTCUT_SINGLE_DELETE_SUCCESS", 
                                                               lk.getFFileName());
                         }
                    }
                    else{
                        // Document delete
                        if(isSearchMode()){
                            // In Search Mode
                            if (moveToTrash) {
                                if (TaskFlowBean.isRestrictNavigationOn()){
                                   MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS_SEARCH", 
                                                                     lk.getRevision().getDOriginalName(), trash);
                                }
                                else{
                                   MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                       DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS_SEARCH",lk.getRevision().getDOriginalName());
                                }
                            } else {
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_DELETE_SUCCESS_SEARCH", 
                                                                  lk.getRevision().getDOriginalName());
                            }
                        }
                        else{
                            // File browser mode
                            if (moveToTrash) {
                                if (TaskFlowBean.isRestrictNavigationOn()){
                                    MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS", 
                                                                      lk.getRevision().getDOriginalName(), trash);
                                }
                                else{
                                    MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                                      DocumentsBundle.class, "REVISION_SINGLE_TRASH_DELETE_SUCCESS",
                                                                      lk.getRevision().getDOriginalName());
                                }
                            } else {
                                MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "REVISION_SINGLE_DELETE_SUCCESS", 
                                                                  lk.getRevision().getDOriginalName());
                            }
                        }
                    }
                }
                else{
                    // Delete folder
                    Folder fd = (Folder)items.get(0);
                    // A single folder's key is picked by kind and the trash flag. Example: a query
                    // folder moved to trash gives QFL_SINGLE_TRASH_DELETE_SUCCESS.
                    String messageKey = null;
                    if(fd.isShortcut()){
                        messageKey = moveToTrash ? "DELETE_TRASH_FLD_SHORTCUT_SUCCESS" : "DELETE_FLD_SHORTCUT_SUCCESS";
                    }
                    else{
                        if(fd.isQueryFolder()){
                            messageKey = moveToTrash ? "QFL_SINGLE_TRASH_DELETE_SUCCESS" : "QFL_SINGLE_DELETE_SUCCESS";
                        }
                        else{
                            messageKey = moveToTrash ? "FOLDER_SINGLE_TRASH_DELETE_SUCCESS" : "FOLDER_SINGLE_DELETE_SUCCESS";
                        }
                    }
                   // With trash, restricted navigation decides whether the trash label is a plain
                   // argument or a link to wccMainBean.navigateToTrash.
                   if (moveToTrash) {
                       if (TaskFlowBean.isRestrictNavigationOn()) {
                           MessageUtils.addWccSuccessMessage(FoldersBundle.class, messageKey, 
                                                             fd.getFFolderName(), trash);
                       } else {
                           MessageUtils.addWccSuccessMessage(trash, "#{wccMainBean.navigateToTrash}", null, 
                                                             FoldersBundle.class, messageKey, fd.getFFolderName());
                       }
                   } else {
                       MessageUtils.addWccSuccessMessage(FoldersBundle.class, messageKey, fd.getFFolderName());
                   }
                }
            } 
            else{
                // Multiple items
                String messageKey = null;
                // Four-way key choice from search mode, trash and timeout. Example: search mode,
                // trash, one timed-out item gives
                // DELETE_TRASH_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT_SEARCH.
                boolean timedOut = (timedOutItemNames.size() > 0);
                if (isSearchMode()) {
                    messageKey = moveToTrash ? 
                                 (timedOut ? "DELETE_TRASH_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT_SEARCH" :
                                  "DELETE_TRASH_MULTI_ITEMS_SUCCESS_SEARCH") :
                                 (timedOut ? "DELETE_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT_SEARCH" :
                                  "DELETE_MULTI_ITEMS_SUCCESS_SEARCH"); 
                } else {
                    messageKey = moveToTrash ? 
                                 (timedOut ? "DELETE_TRASH_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT" : 
                                  "DELETE_TRASH_MULTI_ITEMS_SUCCESS") :
                                 (timedOut ? "DELETE_MULTI_ITEMS_SUCCESS_WITH_TIMEOUT" : 
                                  "DELETE_MULTI_ITEMS_SUCCESS"); 
                }
                String detailSuccessMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                String detailTimedOutMessage = 
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[0]);
                // The count is items.size(), which includes timed-out items. The trash label is an
                // argument or a link, as in the single-item branches.
                if(moveToTrash){
                    if(TaskFlowBean.isRestrictNavigationOn()){
                        MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage, 
                            detailTimedOutMessage, DocumentsBundle.class, messageKey, items.size(), trash);
                    }
                    else{
                        MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage,
                                                          detailTimedOutMessage, trash, "#{wccMainBean.navigateToTrash}", 
                                                          null, DocumentsBundle.class, messageKey, items.size());
                    }
                }
                else{
                    MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, detailSuccessMessage, 
                                                      detailTimedOutMessage, DocumentsBundle.class, messageKey, 
                                                      items.size());
                }
            }
        }
        else{
            // error
            if(items.size() == 1){
                // one link or folder
                if(items.get(0) instanceof Link){
                    // A single failed link uses a trash or permanent error key by link kind.
                    Link lk = (Link)items.get(0);
                    if (lk.isShortcut()) {
                      message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                moveToTrash ? "SHORTCUT_SINGLE_TRASH_DELETE_ERROR" : "SHORTCUT_SINGLE_DELETE_ERROR", 
                                                                new Object[]{ lk.getFFileName()});
                    } 
                    else {
                        message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                                  moveToTrash ? "REVISION_SINGLE_TRASH_DELETE_ERROR" : "REVISION_SINGLE_DELETE_ERROR", 
                                                                  new Object[]{lk.getRevision().getDOriginalName()});
                    }
                    MessageUtils.addWccErrorMessage(message, wccException);
                }
                else{
                    // folder
                    Folder fd = (Folder)items.get(0);
                    // A single failed folder uses a FoldersBundle key chosen by kind and the trash
                    // flag.
                    if(fd.isShortcut()){
                           message = LocalizationUtils.formatMessage(FoldersBundle.class, 
                                                                     (moveToTrash ? "DELETE_TRASH_FLD_SHORTCUT_ERROR" : "DELETE_FLD_SHORTCUT_ERROR"),
                                                                     new Object[]{fd.getFFolderName()});
                    }
                    else{
                       if(fd.isQueryFolder()){
                           message = LocalizationUtils.formatMessage(FoldersBundle.class, 
                                                                     moveToTrash ? "QFL_SINGLE_TRASH_DELETE_ERROR" : "QFL_SINGLE_DELETE_ERROR",
                                                                     new Object[]{fd.getFFolderName()});
                       }
                       else{
                            message = LocalizationUtils.formatMessage(FoldersBundle.class, 
                                                                      moveToTrash ? "FOLDER_SINGLE_TRASH_DELETE_ERROR" : 
                                                                      "FOLDER_SINGLE_DELETE_ERROR",
                                                                        new Object[]{fd.getFFolderName()});
                       }
                    }
                    MessageUtils.addWccErrorMessage(message, wccException);
                }
                }
                else{
                    // multiple delete error
                    message = LocalizationUtils.formatMessage(DocumentsBundle.class, 
                                                              moveToTrash? "DELETE_TRASH_MULTI_ITEMS_DELETE_WARNING" : "DELETE_MULTI_ITEMS_DELETE_WARNING",
                                                              new Object[0]); 
                    // The batch error passes every item name, the timed-out names, the converted
                    // exception and the failure index, with four status labels for the report.
                    String detailSuccessMessage = 
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_SUCCESS_STATUS", new Object[0]);
                    String detailTimedOutMessage = 
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_TIMEDOUT_STATUS", new Object[0]);
                    String detailErrorMessage = 
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_ERROR_STATUS", new Object[0]);
                    String detailStoppedMessage = 
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "BATCH_OPERATION_UNPROCESSED_STATUS", new Object[0]);
                    MessageUtils.addWccErrorMessage(message, itemNames, timedOutItemNames, wccException, exceptionIndex,
                                                    detailSuccessMessage, detailTimedOutMessage, detailErrorMessage,
                                                    detailStoppedMessage);
                }            
            }
    }

    /**
     * Resubmits the given revision for conversion.
     * @param revision
     */
    public static void resubmitForConversion(Revision revision) {
        // Success and failure are reported only through messages. A null user error still yields
        // CONVERSION_SUBMIT_ERROR without details.
        try {
            // Submit the request
            DocumentManager.getInstance().resubmitForConversion(revision);
         
            // Display success message to the user.
            MessageUtils.addWccSuccessMessage(DocumentsBundle.class, "CONVERSION_SUBMIT_SUCCESS",
                                              revision.getDisplayName());
        } catch (Exception exp) {
            WccException wccException = null;
 
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                wccException = userError;
            }
 
            // Display error message to the user.
            String message =
                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONVERSION_SUBMIT_ERROR", 
                                                new Object[] { revision.getDisplayName() });
            MessageUtils.addWccErrorMessage(message, wccException);
        }
    }

    /**
     * Deletes the given renditions from their revisions.
     * @param renditions
     */
    public static final void deleteAssets(ArrayList<Rendition> renditions) {
        // All renditions share one try, so the first failure stops the loop. Earlier renditions
        // stay deleted, later ones are not attempted, and the single error message names none of
        // them. An empty list makes no manager call yet still adds the success message.
        try {
            assert renditions != null;
            DocumentManager dm = DocumentManager.getInstance();
            for(Rendition rendition : renditions) {
                // Each rendition is deleted from the revision it reports, so one call may span
                // several revisions.
                dm.deleteRendition(rendition.getRevision(), rendition);
            }
            MessageUtils.addWccSuccessMessage(AssetsBundle.class, "DELETE_RENDITIONS_SUCCESS");
        } catch (Exception e) {
            // Convert exception to WCC exception
            WccException userError = WccExceptionHandler.getUserError(e);
            // Without a user error the failure is swallowed and no message is added.
            if (userError != null) {
                // Display error message to the user
                String message = LocalizationUtils.formatMessage(AssetsBundle.class, "DELETE_RENDITIONS_ERROR",
                                                                 new Object[0]);
                MessageUtils.addWccErrorMessage(message, userError);
            }
        }
    }

    /**
     * Returns true only when the current search bar query's mode equals SEARCH_DESCENDANTS. equals
     * is called on the constant, so a null mode gives false. The chain through SearchBean,
     * SearchBarBean and DocumentQuery dereferences each step with no null check.
     */
    private static boolean isSearchMode() {
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean searchBarBean = searchBean.getSearchBarBean();
        DocumentQuery docQuery = searchBarBean.getDocumentQuery();
        boolean retVal;
        if (DocumentQuery.Mode.SEARCH_DESCENDANTS.equals(docQuery.getMode())) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    
}
