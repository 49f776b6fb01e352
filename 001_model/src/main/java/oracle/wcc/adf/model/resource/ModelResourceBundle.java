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
  @Override
  protected Object[][] getContents()
  {
    return CONTENTS;
  }

  private static final Object[][] CONTENTS = {
    { "MOD_FIELD_DDOCNAME", "Content ID" },
    { "MOD_FIELD_DORIGINALNAME", "File Name" },
  };
}
