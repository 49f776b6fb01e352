/*
 * Builds a serializable user-facing outcome message: a type, text, an optional link, and optional
 * lists of details, batch details and per-item batch outcomes. Each constructor stores its inputs
 * and then calls initialize. From the type, initialize derives an icon path and a localized icon
 * description. When the payload is a Revision it builds a document-properties URL, and it decides
 * whether the link sits between braces in the text or is appended after it. Detail lists start
 * null and are created by the first add call, so the isHaving checks treat null and empty alike.
 * BatchOutcome groups BatchDetail entries per item.
 */
package oracle.wcc.adf.vc.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.UrlUtils;

public class WccOutcomeMessage implements Serializable {

    /**
     * Severity of the whole message; each value picks its own icon and description in initialize.
     */
    public enum MessageType {
        ERROR, WARNING, INFO, SUCCESS
    }
    
    /**
     * Status of one batch entry; BatchDetail and BatchOutcome map these to small icons in their
     * constructors.
     */
    public enum BatchStatus {
        SUCCESS, INFO, ERROR, STOPPED
    }

    private MessageType m_Type;
    private String m_MessageText;
    private String m_LinkText;
    private String m_LinkExpression;
    /**
     * When this is a Revision, initialize turns it into a document-properties link.
     */
    private Serializable m_LinkPayload;
    private boolean m_DocPropertiesLink;
    /**
     * Non-null only when m_DocPropertiesLink is true.
     */
    private String m_DocPropertiesUrl;
    private ArrayList<String> m_Details;
    private ArrayList<BatchDetail> m_BatchDetails;
    private ArrayList<BatchOutcome> m_BatchOutcomes;
    private String m_Icon;
    private String m_IconDescription;
    /**
     * Exactly one of these two flags is true when m_LinkText is non-null; both are false when
     * there is no link text.
     */
    private boolean m_EmbeddingLink;
    private boolean m_AppendingLink;
    /**
     * Set only for an embedded link: the message text before the opening brace and after the
     * closing brace.
     */
    private String m_PreLinkText;
    private String m_PostLinkText;
    /**
     * Never set by this class beyond false at construction; callers record here whether the
     * message has been shown.
     */
    private boolean m_Rendered;

    /**
     * Message without a link; the asserts run only when assertions are enabled.
     */
    public WccOutcomeMessage(MessageType type, String messageText) {
        assert ((type != null) && (messageText != null));
        m_Type = type;
        m_MessageText = messageText;
        m_LinkText = null;
        m_LinkExpression = null;
        m_LinkPayload = null;
        m_Details = null;
        m_Rendered = false;
        initialize();
    }

    /**
     * Message with a link, which needs either a Revision payload or a link expression.
     */
    public WccOutcomeMessage(MessageType type, String messageText, String linkText, String linkExp, Serializable linkPayload) {
        assert ((type != null) && (messageText != null) && (linkText != null) && ((linkPayload != null && linkPayload instanceof Revision) || (linkExp != null)));
        m_Type = type;
        m_MessageText = messageText;
        // Link text that is blank after trimming becomes null, so initialize treats the message as
        // having no link at all.
        m_LinkText = linkText.trim();
        if (m_LinkText.length() == 0) {
            m_LinkText = null;
        }
        // A blank link expression is likewise stored as null rather than as an empty string.
        m_LinkExpression = linkExp;
        if (linkExp != null) {
            m_LinkExpression = linkExp.trim();
            if (m_LinkExpression.length() == 0) {
                m_LinkExpression = null;
            }
        }
        m_LinkPayload = linkPayload;
        m_Details = null;
        m_Rendered = false;
        // Must come last, since initialize reads the type, text, link text and payload set above.
        initialize();
    }

    public MessageType getType() {
        return m_Type;
    }

    public String getMessageText() {
        return m_MessageText;
    }

    public String getLinkText() {
        return m_LinkText;
    }

    public String getLinkExpression() {
        return m_LinkExpression;
    }

    public Serializable getLinkPayload() {
        return m_LinkPayload;
    }

    public boolean isDocPropertiesLink() {
        return m_DocPropertiesLink;
    }

    public String getDocPropertiesUrl() {
        return m_DocPropertiesUrl;
    }

    public void setRendered(boolean rendered) {
        m_Rendered = rendered;
    }

    public boolean isRendered() {
        return m_Rendered;
    }

    public String getIcon() {
        return m_Icon;
    }

    public String getIconDescription() {
        return m_IconDescription;
    }

    public boolean isEmbeddingLink() {
        return m_EmbeddingLink;
    }

    public boolean isAppendingLink() {
        return m_AppendingLink;
    }

    public String getPreLinkText() {
        return m_PreLinkText;
    }

    public String getPostLinkText() {
        return m_PostLinkText;
    }

    /**
     * Stores the caller's list itself, so later addDetail calls append to that same list.
     */
    public void setDetails(ArrayList<String> details) {
        m_Details = details;
    }

    public ArrayList<String> getDetails() {
        return m_Details;
    }

    public void setBatchDetails(ArrayList<BatchDetail> batchDetails) {
        m_BatchDetails = batchDetails;
    }

    public ArrayList<BatchDetail> getBatchDetails() {
        return m_BatchDetails;
    }

    public void setBatchOutcomes(ArrayList<BatchOutcome> batchOutcomes) {
        m_BatchOutcomes = batchOutcomes;
    }

    public ArrayList<BatchOutcome> getBatchOutcomes() {
        return m_BatchOutcomes;
    }

    /**
     * Plain text detail; the list is created on first use.
     */
    public void addDetail(String detail) {
        assert (detail != null);
        if (m_Details == null) {
            m_Details = new ArrayList<String>();
        }
        m_Details.add(detail);
    }

    /**
     * Formats the keyed message from the bundle class with the given parameters, then appends it
     * as a plain detail.
     */
    public void addDetail(Class bundleClass, String key, Object... params) {
        String detail = LocalizationUtils.formatMessage(bundleClass, key, params);
        addDetail(detail);
    }

    /**
     * Same as the overload above, but formats with the given localization preferences.
     */
    public void addDetail(LocalizationPreferences preferences, Class bundleClass, String key, Object... params) {
        String detail = LocalizationUtils.formatMessage(preferences, bundleClass, key, params);
        addDetail(detail);
    }

    /**
     * Adds a flat status line that belongs to no item; the detail's icon is chosen from the
     * status.
     */
    public void addBatchDetail(BatchStatus status, String detailMessage) {
        if (m_BatchDetails == null) {
            m_BatchDetails = new ArrayList<BatchDetail>();
        }
        BatchDetail batchDetail = new BatchDetail(status, detailMessage);
        m_BatchDetails.add(batchDetail);
    }

    /**
     * Per-item result; several outcomes can be collected for one batch run.
     */
    public void addBatchOutcome(BatchOutcome outcome) {
        if (m_BatchOutcomes == null) {
            m_BatchOutcomes = new ArrayList<BatchOutcome>();
        }
        m_BatchOutcomes.add(outcome);
    }

    public void addBatchOutcome(BatchStatus status, String itemName, String messageText) {
        BatchOutcome outcome = new BatchOutcome(status, itemName, messageText);
        addBatchOutcome(outcome);
    }

    /**
     * Builds one outcome and fills its details from the exception: an optional SUCCESS detail
     * first, then the errors. For example, a success message "2 saved" with errors ["a","b"] gives
     * the details SUCCESS "2 saved", ERROR "a", ERROR "b".
     */
    public void addBatchOutcome(BatchStatus status, String itemName, String messageText, WccException wccException) {
        BatchOutcome outcome = new BatchOutcome(status, itemName, messageText);
        String successMessage = wccException.getBatchSuccessMessage();
        if (successMessage != null) {
            BatchDetail batchDetail = new BatchDetail(BatchStatus.SUCCESS, successMessage);
            outcome.addDetail(batchDetail);
        }
        // A null or empty error list falls through to the else branch, so the outcome always gets
        // at least one ERROR detail.
        List<String> errorMessages = wccException.getBatchErrorMessages();
        if ((errorMessages != null) && (errorMessages.size() > 0)) {
            for (String errorMessage : errorMessages) {
                BatchDetail batchDetail = new BatchDetail(BatchStatus.ERROR, errorMessage);
                outcome.addDetail(batchDetail);
            }
        }
        else {
            // Single error detail taken from the exception's own error message.
            BatchDetail batchDetail = new BatchDetail(BatchStatus.ERROR, wccException.getErrorMessage());
            outcome.addDetail(batchDetail);
        }
        // Added only after all details are attached.
        addBatchOutcome(outcome);
    }

    public boolean isHavingDetails() {
        return ((m_Details != null) && (m_Details.size() > 0));
    }

    public boolean isHavingBatchDetails() {
        return ((m_BatchDetails != null) && (m_BatchDetails.size() > 0));
    }

    public boolean isHavingBatchOutcomes() {
        return ((m_BatchOutcomes != null) && (m_BatchOutcomes.size() > 0));
    }

    /**
     * True if any of the three lists has at least one entry.
     */
    public boolean isDetailPresent() {
        return isHavingDetails() || isHavingBatchDetails() || isHavingBatchOutcomes();
    }

    /**
     * Looks only at the plain and batch detail lists, not at outcomes. Details of size 1 with
     * batch details of size 3 still return true.
     */
    public boolean isSingleDetail() {
        return ((m_Details != null) && (m_Details.size() == 1)) || ((m_BatchDetails != null) && (m_BatchDetails.size() == 1));
    }

    /**
     * Derives all display state from m_Type, m_LinkPayload, m_LinkText and m_MessageText; it
     * rewrites every derived field, so it gives the same result whenever it is run.
     */
    private void initialize() {
        // Set the icon and its description.
        switch (m_Type) {
        case ERROR: {
            m_Icon = "/resources/wcc/images/error.png";
            m_IconDescription =
                    LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_ERROR");
            break;
        }
        case WARNING: {
            m_Icon = "/resources/wcc/images/warning.png";
            m_IconDescription =
                    LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_WARNING");
            break;
        }
        case INFO: {
            m_Icon = "/resources/wcc/images/info_act.png";
            m_IconDescription =
                    LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_INFORMATION");
            break;
        }
        case SUCCESS: {
            m_Icon = "/resources/wcc/images/success.png";
            m_IconDescription =
                    LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_CONFIRMATION");
            break;
        }
        default:
            // Reached by no current enum value; a null m_Type throws NullPointerException at the
            // switch instead.
            throw new IllegalStateException("Unexpected type: " + m_Type);
        }

        m_DocPropertiesLink = false;
        m_DocPropertiesUrl = null;
        // Only a Revision payload yields a link to that specific revision's properties; other
        // payload types leave the flag false.
        if ((m_LinkPayload != null) && (m_LinkPayload instanceof Revision)) {
            Revision revision = (Revision)m_LinkPayload;
            m_DocPropertiesLink = true;
            m_DocPropertiesUrl =
                    UrlUtils.getDocumentPropertiesUrl(revision,
                                                      UrlUtils.RevisionSelection.SPECIFIC_REVISION,
                                                      false);
        }

        // The message text may contain {link text here}
        m_EmbeddingLink = false;
        // Cleared first so that every path below leaves consistent values.
        m_AppendingLink = false;
        m_PreLinkText = null;
        m_PostLinkText = null;

        if (m_LinkText != null) {
            // The closing brace is searched for after the opening one. For "Open {the file} now",
            // start=5 and end=14, giving pre "Open " and post " now".
            int start = m_MessageText.indexOf('{');
            int end = m_MessageText.indexOf('}', start + 1);
            // With no '{', start is -1 and the link is appended even if a '}' exists. The
            // brace-enclosed words themselves are dropped; m_LinkText is shown in their place.
            if (start >= 0 && end >= 0) {
                m_EmbeddingLink = true;
                m_PreLinkText = m_MessageText.substring(0, start);
                m_PostLinkText = m_MessageText.substring(end + 1);
            }
            else {
                // No brace pair in the text, so the link text is shown after the whole message.
                m_AppendingLink = true;
            }
        }
    }

    /**
     * One status line with its icon and localized description, used both directly on the message
     * and inside a BatchOutcome.
     */
    public static class BatchDetail implements Serializable {

        private BatchStatus m_Status;
        private String m_MessageText;
        private String m_Icon;
        private String m_IconDescription;

        public BatchDetail(BatchStatus status, String messageText) {
            m_Status = status;
            m_MessageText = messageText;
            // Only SUCCESS, ERROR and STOPPED set an icon here; for INFO the icon and description
            // stay null.
            switch (status) {
                case SUCCESS:
                    m_Icon = "/resources/wcc/images/success_sm.png";
                    m_IconDescription =
                            LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_CONFIRMATION");
                    break;
                case ERROR:
                    m_Icon = "/resources/wcc/images/error_sm.png";
                    m_IconDescription = LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_ERROR");
                    break;
                case STOPPED:
                    m_Icon = "/resources/wcc/images/no-action.png";
                    m_IconDescription = LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_STOPPED");
                    break;
            }        
        }
    
        public BatchStatus getStatus() {
            return m_Status;
        }

        public String getMessageText() {
            return m_MessageText;
        }

        public String getIcon() {
            return m_Icon;
        }

        public String getIconDescription() {
            return m_IconDescription;
        }

    }
    
    /**
     * Result for one named item, with its own icon and an optional list of BatchDetail entries.
     */
    public static class BatchOutcome implements Serializable {

        private BatchStatus m_Status;
        private String m_ItemName;
        private String m_MessageText;
        private String m_Icon;
        private String m_IconDescription;
        private ArrayList<BatchDetail> m_Details;

        public BatchOutcome(BatchStatus status, String itemName, String messageText) {
            m_Status = status;
            m_ItemName = itemName;
            m_MessageText = messageText;
            m_Details = null;
            // Unlike BatchDetail, every status including INFO gets an icon and description here.
            switch (status) {
            case SUCCESS:
                m_Icon = "/resources/wcc/images/success_sm.png";
                m_IconDescription = LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_CONFIRMATION");
                break;
            case ERROR:
                m_Icon = "/resources/wcc/images/error_sm.png";
                m_IconDescription = LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_ERROR");
                break;
            case STOPPED:
                m_Icon = "/resources/wcc/images/no-action.png";
                m_IconDescription = LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_STOPPED");
                break;
            case INFO:
                m_Icon = "/resources/wcc/images/info_sm_act.png";
                m_IconDescription = LocalizationUtils.formatMessage(MainBundle.class, "MESSAGE_TYPE_INFORMATION");
                break;
            }
        }

        public BatchStatus getStatus() {
            return m_Status;
        }

        public String getItemName() {
            return m_ItemName;
        }

        public String getMessageText() {
            return m_MessageText;
        }

        public String getIcon() {
            return m_Icon;
        }

        public String getIconDescription() {
            return m_IconDescription;
        }

        /**
         * Returns null until addDetail has been called once.
         */
        public List<BatchDetail> getDetails() {
            return m_Details;
        }

        public void addDetail(BatchDetail batchDetail) {
            if (m_Details == null) {
                m_Details = new ArrayList<BatchDetail>();
            }
            m_Details.add(batchDetail);
        }

    }

}
