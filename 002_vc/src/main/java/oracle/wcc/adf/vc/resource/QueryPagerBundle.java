/*
 * English texts of the pager of result lists, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the pager of result lists.
 */
public class QueryPagerBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "DOCUMENTS_N_TO_M", "Documents {0} to {1}" },
        { "ITEMS_N_TO_M", "Items {0} to {1}" },
        { "NO_DOCUMENTS", "No documents" },
        { "NO_ITEMS", "No items" },
        { "N_DOCUMENTS", "{0} documents" },
        { "N_ITEMS", "{0} items" },
        { "N_TO_M_OF_X_DOCUMENTS", "{0} to {1} of {2} documents" },
        { "N_TO_M_OF_X_ITEMS", "{0} to {1} of {2} items" },
        { "ONE_DOCUMENT", "1 document" },
        { "ONE_ITEM", "1 item" },
        { "PAST_LAST_OF_N_DOCUMENTS", "Past the last of {0} documents" },
        { "PAST_LAST_OF_N_ITEMS", "Past the last of {0} items" },
    };
}
