/*
 * Serializable holder for one document rendition: its name, download URL, file size and format.
 * Setting the name also sets a flag for the HTML rendition. The display name is looked up in
 * DocInfoBundle, using the rendition name as the message key.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;

import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.DocInfoBundle;

@SuppressWarnings ("serial")
public class DocumentRendition implements Serializable {
  public static final String NATIVE_RENDITION = "NATIVE_RENDITION";
  public static final String WEBVIEWABLE_RENDITION = "WEBVIEWABLE_RENDITION";
  public static final String HTML_RENDITION = "HTML_RENDITION";

  private String m_RenditionName;
  private String m_DownloadUrl;
  private long m_FileSize;
  private String m_FileFormat;
  private String m_DisplayableRenditionName;
  private boolean m_HtmlRenditionFlag;
  
  public DocumentRendition() {
    super();
  }

  public String getRenditionName() {
    return m_RenditionName;
  }

  public void setRenditionName(String renditionName) {
    this.m_RenditionName = renditionName;
    // The flag follows the current name. Assigning a different name later clears it.
    if (HTML_RENDITION.equals(renditionName)) {
      m_HtmlRenditionFlag = true;
    } else {
      m_HtmlRenditionFlag = false;
    }
  }

  public String getDownloadUrl() {
    return m_DownloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.m_DownloadUrl = downloadUrl;
  }

  public long getFileSize() {
    return m_FileSize;
  }

  public void setFileSize(long fileSize) {
    this.m_FileSize = fileSize;
  }

  public String getFileFormat() {
    return m_FileFormat;
  }
  
  public void setFileFormat(String fileFormat) {
    this.m_FileFormat = fileFormat;
  }
  
  public boolean isHtmlRenditionFlag() {
    return m_HtmlRenditionFlag;
  }
  
  public String getDisplayableRenditionName() {
    // The lookup runs on every call and overwrites the cached field, so the display name always
    // follows the current rendition name.
    m_DisplayableRenditionName = LocalizationUtils.formatMessage(DocInfoBundle.class, m_RenditionName);
    return m_DisplayableRenditionName; 
  }
}
