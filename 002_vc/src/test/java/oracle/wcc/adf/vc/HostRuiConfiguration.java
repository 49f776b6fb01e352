/*
 * A host application's RUI configuration for the web app tests: registered as wccRuiConfiguration
 * (META-INF/hostrui.faces-config.xml), it adds a link to every document.
 */
package oracle.wcc.adf.vc;

import oracle.wcc.adf.vc.intg.RuiConfiguration;

public class HostRuiConfiguration extends RuiConfiguration
{
  private static final long serialVersionUID = 1L;

  @Override
  public String getAdditionalDocumentUrlTemplate()
  {
    return "http://host.invalid/documents/{dDocName}";
  }

  @Override
  public String getAdditionalDocumentLinkLabel()
  {
    return "In the host";
  }
}
