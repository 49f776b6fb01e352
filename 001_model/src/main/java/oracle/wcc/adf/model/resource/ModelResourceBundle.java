/*
 * English texts of the model, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.model.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the model.
 */
public class ModelResourceBundle extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this to build its key lookup; each key maps to an English text.
   */
  @Override
  protected Object[][] getContents()
  {
    return CONTENTS;
  }

  /**
   * Each text goes through MessageFormat in LocalizationUtils.formatMessage, so a literal single
   * quote must be written as two. Arguments fill the numbered slots as passed: MOD_FORM_TOO_LONG
   * with ("File Name", 30) gives "File Name is longer than 30 characters."; MOD_FORM_NOT_IN_LIST
   * takes the field as {0} and the value as {1}, though the text shows {1} first.
   */
  private static final Object[][] CONTENTS = {
    { "MOD_FIELD_DDOCNAME", "Content ID" },
    { "MOD_FIELD_DORIGINALNAME", "File Name" },
    { "MOD_PERMISSION_READ", "Read" },
    { "MOD_PERMISSION_WRITE", "Write" },
    { "MOD_PERMISSION_DELETE", "Delete" },
    { "MOD_PERMISSION_ADMIN", "Admin" },
    { "MOD_PERMISSION_STANDARD", "Standard" },
    { "MOD_PERMISSION_RESTRICTED", "Restricted" },
    { "MOD_PERMISSION_HIDDEN", "Hidden" },
    { "MOD_OPERATOR_CONTAINS", "Contains" },
    { "MOD_OPERATOR_MATCHES", "Matches" },
    { "MOD_OPERATOR_STARTS", "Starts With" },
    { "MOD_OPERATOR_ENDS", "Ends With" },
    { "MOD_OPERATOR_EQUALS", "Equals" },
    { "MOD_OPERATOR_LESS", "Less Than" },
    { "MOD_OPERATOR_GREATER", "Greater Than" },
    { "MOD_OPERATOR_BETWEEN", "Between" },
    { "MOD_FORM_REQUIRED", "{0} is required." },
    { "MOD_FORM_TOO_LONG", "{0} is longer than {1} characters." },
    { "MOD_FORM_NOT_IN_LIST", "{1} is not a value of {0}." },
    { "MOD_FORM_NOT_A_NUMBER", "{0} must be a number: {1}" },
    { "MOD_FORM_NOT_A_DATE", "{0} must be a date: {1}" },
  };
}
