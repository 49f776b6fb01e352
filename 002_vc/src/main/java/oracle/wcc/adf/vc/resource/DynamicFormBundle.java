/*
 * English texts of the generated metadata and search forms, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the generated metadata and search forms.
 */
public class DynamicFormBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "ADD_ALIASES", "Add Aliases" },
        { "ADD_ROLES", "Add Roles" },
        { "ADD_USERS", "Add Users" },
        { "AND", "and" },
        { "BETWEEN", "between" },
        { "CHECKBOX_LABEL", "Select {0}" },
        { "CLEAR_SELECTION", "Clear Selection" },
        { "COPY_ICON_TOOLTIP", "Copy {0}" },
        { "FULL_TEXT_SEARCH", "Full Text" },
        { "LABEL_WITH_REQUIRED_INDICATOR", "{0} (required)" },
        { "NO_SELECTION_LABEL", "No selection" },
        { "OPERATOR_LABEL", "Operator for {0}" },
        { "OPTION_LIST_TREE_SUMMARY", "Tree of options" },
        { "REMOVE_ICON_TOOLTIP", "Remove {0} from {1}" },
        { "SECONDARY_VALUE_LABEL", "Second value of {0}" },
        { "SELECTION", " selection" },
    };
}
