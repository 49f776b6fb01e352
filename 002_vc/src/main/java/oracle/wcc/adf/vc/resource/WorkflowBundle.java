/*
 * English texts of the workflow approval, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the workflow approval.
 */
public class WorkflowBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "INVALID_PASSWORD", "The password is not valid." },
        { "NOT_SECURE_REQUEST", "Approval needs a secure connection." },
        { "NOT_SECURE_REQUEST_CS", "The content server needs a secure connection for this approval." },
        { "WF_SIGN_FAILURE", "Could not sign the document." },
        { "WORKFLOW_APPROVE_ERROR", "Could not approve {0}." },
        { "WORKFLOW_APPROVE_SUCCESS", "{0} was approved." },
        { "WORKFLOW_REJECT_ERROR", "Could not reject {0}." },
        { "WORKFLOW_REJECT_SUCCESS", "{0} was rejected." },
        { "WORKFLOW_REMOVE_ERROR", "Could not remove {0} from the workflow." },
        { "WORKFLOW_REMOVE_SUCCESS", "{0} was removed from the workflow." },
    };
}
