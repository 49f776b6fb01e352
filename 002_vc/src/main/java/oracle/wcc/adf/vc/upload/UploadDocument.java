/*
 * One file of an upload: its name, content type, size, the token of its temporary file on the
 * server, its transfer progress (0 to 100), whether it was checked in, and whether its metadata
 * form passed validation.
 */
package oracle.wcc.adf.vc.upload;

import java.io.Serializable;

import org.apache.myfaces.trinidad.model.BoundedRangeModel;
import org.apache.myfaces.trinidad.model.DefaultBoundedRangeModel;

/**
 * A file being uploaded.
 */
public class UploadDocument implements Serializable
{
  private String m_FileName;
  private String m_FileType;
  private String m_Token;
  private long m_Size;
  private String m_FormattedSize;
  private int m_TransferStatus;
  private boolean m_Uploaded;
  private boolean m_MetaDataValid = true;

  public String getFileName()
  {
    return m_FileName;
  }

  public void setFileName(String fileName)
  {
    m_FileName = fileName;
  }

  public String getFileType()
  {
    return m_FileType;
  }

  public void setFileType(String fileType)
  {
    m_FileType = fileType;
  }

  /**
   * @return The token of the temporary file, or null before the transfer ends.
   */
  public String getToken()
  {
    return m_Token;
  }

  public void setToken(String token)
  {
    m_Token = token;
  }

  /**
   * @return The size in bytes.
   */
  public long getSize()
  {
    return m_Size;
  }

  public void setSize(long size)
  {
    m_Size = size;
  }

  /**
   * @return The size as shown.
   */
  public String getFormattedSize()
  {
    return m_FormattedSize;
  }

  public void setFormattedSize(String formattedSize)
  {
    m_FormattedSize = formattedSize;
  }

  /**
   * @return The percentage transferred.
   */
  public int getTransferStatus()
  {
    return m_TransferStatus;
  }

  public void setTransferStatus(int transferStatus)
  {
    m_TransferStatus = transferStatus;
  }

  /**
   * @return The transfer progress out of 100, for a progress indicator.
   */
  public BoundedRangeModel getProgressBarModel()
  {
    return new DefaultBoundedRangeModel(m_TransferStatus, 100);
  }

  /**
   * @return Whether the file was checked in.
   */
  public boolean isUploaded()
  {
    return m_Uploaded;
  }

  public void setIsUploaded(boolean uploaded)
  {
    m_Uploaded = uploaded;
  }

  /**
   * @return False once validation has failed on the file's metadata, until it passes.
   */
  public boolean isMetaDataValid()
  {
    return m_MetaDataValid;
  }

  public void setMetaDataValid(boolean metaDataValid)
  {
    m_MetaDataValid = metaDataValid;
  }
}
