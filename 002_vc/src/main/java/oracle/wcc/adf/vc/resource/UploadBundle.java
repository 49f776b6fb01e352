/*
 * English texts of the upload and check-in dialog, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the upload and check-in dialog.
 */
public class UploadBundle extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this the first time any key of this bundle is looked up, and serves
     * every later lookup from its own map. A row with a null key or text makes that first lookup
     * throw a NullPointerException, and when a key appears twice only the later text is kept. A
     * bundle for a particular locale falls back to the text here for any key it lacks. So removing
     * a key here leaves it with no text in every locale that does not define it itself.
     */
    @Override
    protected Object[][] getContents()
    {
        // Returns the one static array, not a copy, each time it is called. The rows are copied
        // into the bundle's lookup map on first use, so editing the array later has no effect on
        // bundles that have already loaded.
        return CONTENTS;
    }

    /**
     * In each text, {n} takes the argument at position n, counting from zero, and the order
     * differs between keys. UPLOAD_LIBRARY_FOLDER_SUCCESS_MESSAGE with the arguments Reports and
     * plan.doc reads plan.doc was uploaded to folder Reports.
     * UPLOAD_MULTIPLE_LIBRARY_FOLDER_SUCCESS_MESSAGE expects the count first, so 3 and Reports
     * read 3 documents were uploaded to folder Reports. The _NO_DND instruction variants leave out
     * dragging and the _NO_SCAN ones leave out scanning, which gives four texts each for check-in
     * and for upload. MAX_FILE_SIZE_ERROR puts KB after its argument, so that argument is a number
     * of kilobytes.
     */
    private static final Object[][] CONTENTS = {
        { "BROWSE", "Browse" },
        { "BROWSE_FILE_ERROR", "The file could not be read." },
        { "CHECKIN_AND_APPROVE_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", "{0} was checked in and approved." },
        { "CHECKIN_AND_APPROVE_LIBRARY_FOLDER_SUCCESS_MESSAGE", "{0} was checked in to the folder and approved." },
        { "CHECKIN_AND_APPROVE_LIBRARY_SUCCESS_MESSAGE", "{0} was checked in to the library and approved." },
        { "CHECKIN_AND_APPROVE_UNFILED_NEW_REVISION_WORKFLOW_SUCCESS_MESSAGE", "A new revision of {0} was checked in and approved." },
        { "CHECKIN_EDIT_REVISION_WORKFLOW_FAILURE_MESSAGE", "Could not check in {0}." },
        { "CHECKIN_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", "{0} was checked in." },
        { "CHECKIN_INIT_CONTRIB_WORKFLOW_FAILURE_MESSAGE", "Could not check in the document." },
        { "CHECKIN_INIT_CONTRIB_WORKFLOW_SUCCESS_MESSAGE", "{0} was checked in." },
        { "CHECKIN_INSTRUCTION", "Drag a file here, browse for it, or scan it." },
        { "CHECKIN_INSTRUCTION_NO_DND", "Browse for a file or scan it." },
        { "CHECKIN_INSTRUCTION_NO_DND_NO_SCAN", "Browse for a file." },
        { "CHECKIN_INSTRUCTION_NO_SCAN", "Drag a file here or browse for it." },
        { "CHECKIN_LIBRARY_FAILURE_MESSAGE", "Could not check in {0} to the library." },
        { "CHECKIN_LIBRARY_FOLDER_FAILURE_MESSAGE", "Could not check in {0} to the folder." },
        { "CHECKIN_LIBRARY_FOLDER_INIT_CONTRIBUTION_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{2} was checked in to folder {0} and sent to workflow {1}." },
        { "CHECKIN_LIBRARY_FOLDER_SUCCESS_MESSAGE", "{0} was checked in to the folder." },
        { "CHECKIN_LIBRARY_INIT_CONTRIBUTION_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{2} was checked in to library {0} and sent to workflow {1}." },
        { "CHECKIN_LIBRARY_SUCCESS_MESSAGE", "{0} was checked in to the library." },
        { "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{1} was checked in and sent to workflow {0}." },
        { "CHECKIN_UNFILED_FAILURE_MESSAGE", "Could not check in {0}." },
        { "CHECKIN_UNFILED_INIT_CONTRIBUTION_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{1} was checked in and sent to workflow {0}." },
        { "CHECKIN_UNFILED_NEW_REVISION_WORKFLOW_SUCCESS_MESSAGE", "A new revision of {0} was checked in." },
        { "CHECKIN_UNFILED_SUCCESS_MESSAGE", "{0} was checked in." },
        { "CHECK_IN_NEW_REVISION_MESSAGE", "Check in a new revision of {0}." },
        { "CHECK_IN_ONE_FILE", "Check in only {0} file." },
        { "CHECK_IN_WITHOUT_REVISION_MESSAGE", "Check in {0} without a new revision." },
        { "CONTENT_ID_UNIQUE_ERROR", "This content id is already in use." },
        { "DOCUMENT_CHECK_IN", "Check In Document" },
        { "DOCUMENT_CHECK_IN_WITHOUT_REVISION", "Check In {0}" },
        { "DOCUMENT_UPLOAD", "Upload Documents" },
        { "FILE", "File" },
        { "K_BYTES", "KB" },
        { "MAX_FILES_EXCEEDED_ERROR", "Upload at most {0} files at a time." },
        { "MAX_FILE_SIZE_ERROR", "The file is larger than {0} KB." },
        { "METADATA_FORM_ERROR", "The form could not be loaded." },
        { "METADATA_FORM_MISSING_ERROR", "Fill in the form for {0} more documents." },
        { "METADATA_VALIDATION_ERROR", "Some values are missing or not valid." },
        { "M_BYTES", "MB" },
        { "POST_REQUEST_FAILED", "The upload failed." },
        { "RECEIVED_BYTES", "{0} received" },
        { "SCAN_ERROR_MESSAGE", "The scan failed." },
        { "UPLOAD", "Upload" },
        { "UPLOAD_ALL", "Upload All" },
        { "UPLOAD_DISABLED_ERROR", "Uploading is not available here." },
        { "UPLOAD_DOCUMENTS_TO_THE_FOLDER", "Upload documents to folder {0} with profile {1}." },
        { "UPLOAD_DOCUMENTS_TO_THE_FOLDER_USING_DEFAULT_PROFILE", "Upload documents to folder {0}." },
        { "UPLOAD_DOCUMENTS_TO_THE_LIBRARY", "Upload documents to library {0} with profile {1}." },
        { "UPLOAD_DOCUMENTS_TO_THE_LIBRARY_USING_DEFAULT_PROFILE", "Upload documents to library {0}." },
        { "UPLOAD_INSTRUCTION", "Drag files here, browse for them, or scan them." },
        { "UPLOAD_INSTRUCTION_NO_DND", "Browse for files or scan them." },
        { "UPLOAD_INSTRUCTION_NO_DND_NO_SCAN", "Browse for files." },
        { "UPLOAD_INSTRUCTION_NO_SCAN", "Drag files here or browse for them." },
        { "UPLOAD_LIBRARY_FAILURE_MESSAGE", "Could not upload the document to the library." },
        { "UPLOAD_LIBRARY_FOLDER_FAILURE_MESSAGE", "Could not upload the document to the folder." },
        { "UPLOAD_LIBRARY_FOLDER_SUCCESS_MESSAGE", "{1} was uploaded to folder {0}." },
        { "UPLOAD_LIBRARY_FOLDER_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{2} was uploaded to folder {0} and sent to workflow {1}." },
        { "UPLOAD_LIBRARY_SUCCESS_MESSAGE", "{1} was uploaded to library {0}." },
        { "UPLOAD_LIBRARY_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{2} was uploaded to library {0} and sent to workflow {1}." },
        { "UPLOAD_MULTIPLE_LIBRARY_FAILURE_MESSAGE", "{0} documents could not be uploaded to the library." },
        { "UPLOAD_MULTIPLE_LIBRARY_FOLDER_FAILURE_MESSAGE", "{0} documents could not be uploaded to the folder." },
        { "UPLOAD_MULTIPLE_LIBRARY_FOLDER_SUCCESS_MESSAGE", "{0} documents were uploaded to folder {1}." },
        { "UPLOAD_MULTIPLE_LIBRARY_FOLDER_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{0} documents were uploaded to folder {1} and sent to workflow." },
        { "UPLOAD_MULTIPLE_LIBRARY_SUCCESS_MESSAGE", "{0} documents were uploaded to library {1}." },
        { "UPLOAD_MULTIPLE_LIBRARY_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{0} documents were uploaded to library {1} and sent to workflow." },
        { "UPLOAD_MULTIPLE_UNFILED_FAILURE_MESSAGE", "{0} documents could not be uploaded." },
        { "UPLOAD_MULTIPLE_UNFILED_SUCCESS_MESSAGE", "{0} documents were uploaded." },
        { "UPLOAD_MULTIPLE_UNFILED_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{0} documents were uploaded and sent to workflow." },
        { "UPLOAD_ONE_FILE_SIMILAR", "Upload only {0} file as a similar document." },
        { "UPLOAD_SIMILAR_DOCUMENT", "Upload Similar Document" },
        { "UPLOAD_SIMILAR_DOCUMENT_MESSAGE", "Upload a document like {0}." },
        { "UPLOAD_UNFILED_DOC_MESSAGE", "Upload documents without a folder, with profile {0}." },
        { "UPLOAD_UNFILED_DOC_MESSAGE_USING_DEFAULT_PROFILE", "Upload documents without a folder." },
        { "UPLOAD_UNFILED_FAILURE_MESSAGE", "Could not upload the document." },
        { "UPLOAD_UNFILED_SUCCESS_MESSAGE", "{0} was uploaded." },
        { "UPLOAD_UNFILED_WORKFLOW_REVIEW_SUCCESS_MESSAGE", "{1} was uploaded and sent to workflow {0}." },
        { "WORKFLOW_BASIC_UNFILED_DOC_UPLOAD_MESSAGE", "Check in {0} with profile {1}." },
        { "WORKFLOW_LIBRARY_BASIC_FILED_DOC_UPLOAD_MESSAGE", "Check in {0} to library {1} with profile {2}." },
        { "WORKFLOW_LIBRARY_FOLDER_BASIC_FILED_DOC_UPLOAD_MESSAGE", "Check in {0} to folder {1} with profile {2}." },
        { "ZERO_FILE_SIZE_ERROR", "The file is empty." },
    };
}
