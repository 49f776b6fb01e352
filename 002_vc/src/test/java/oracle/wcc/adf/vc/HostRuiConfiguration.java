/*
 * A host application's RUI configuration for the web app tests: registered as wccRuiConfiguration
 * (META-INF/hostrui.faces-config.xml), it adds a link to every document, hides the document
 * view's security tab and adds a tab that shows the document's task flow.
 */
package oracle.wcc.adf.vc;

import java.util.ArrayList;

import oracle.wcc.adf.model.Revision;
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

  @Override
  public boolean hideSecurityTab(Revision revision)
  {
    return true;
  }

  @Override
  public ArrayList<CustomTab> getCustomTabs()
  {
    ArrayList<CustomTab> tabs = new ArrayList<CustomTab>();
    tabs.add(new CustomTab("Host notes", null, "/intg/wccdoc"));
    return tabs;
  }
}
