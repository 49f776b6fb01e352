/*
 * Stand-in for the host UI framework's disclosable detail: Trinidad's CoreShowDetail renders it.
 * Its visible property hides it by a display style while keeping it in the page for partial
 * refresh.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CoreShowDetail;

/**
 * The host framework's disclosable detail.
 */
public class RichShowDetail extends CoreShowDetail
{
  private static final String HIDDEN = ";display:none;";

  /**
   * Shows or hides the panel; a hidden panel is still rendered, with display:none.
   */
  public void setVisible(boolean visible)
  {
    String style = getInlineStyle() == null ? "" : getInlineStyle().replace(HIDDEN, "");
    setInlineStyle(visible ? style : style + HIDDEN);
  }
}
