/*
 * Stand-in for the host UI framework's text output: Trinidad's CoreOutputText renders it.
 */
package oracle.adf.view.rich.component.rich.output;

import org.apache.myfaces.trinidad.component.core.output.CoreOutputText;

/**
 * The host framework's text output.
 */
public class RichOutputText extends CoreOutputText
{
  /**
   * Marks whether the text may not wrap; kept as an attribute.
   */
  public void setNoWrap(boolean noWrap)
  {
    getAttributes().put("noWrap", noWrap);
  }
}
