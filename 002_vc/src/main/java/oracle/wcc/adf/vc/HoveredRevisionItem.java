/*
 * Holds one revision's ID, label, author and modification date for the revision-tab tooltips. The
 * getters build display text on each call: the localized message keys come from DocInfoBundle
 * through LocalizationUtils, user names go through ElFunctions.getDisplayNameForUser, and dates
 * are formatted with the date-time format of the current WCC session.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.DateFormat;

import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.DocInfoBundle;

/**
 * Class to hold the information for showing the tooltips for Revision Tabs in Document Information Dialog
 */
public class HoveredRevisionItem
  implements Serializable
{
  private BigInteger m_DID;   
  
  private String m_RevLabel;
  
  private String m_RevAuthor;
  
  private String m_ActionMessageAcc;

  private Timestamp m_ModifiedDate;

  public HoveredRevisionItem(BigInteger inDID, String inRevLabel, String inRevAuthor, Timestamp inModifiedDate)
  {
    m_DID = inDID;
    m_RevLabel = inRevLabel;
    m_RevAuthor = inRevAuthor;
    m_ModifiedDate = inModifiedDate;
  }

  public BigInteger getDID()
  {
    return m_DID;
  }

  public String getRevLabel()
  {
    return m_RevLabel;
  }
  
  /**
   * Returns null instead of a message when there is no label; the accessibility variant below
   * behaves the same way.
   */
  public String getFormattedRevLabel()
  {
    String formatMessage = null;
    if(m_RevLabel != null)
    {
      formatMessage = LocalizationUtils.formatMessage(
        DocInfoBundle.class, "REV_TABS_CURRENT_TAB", new Object[] { m_RevLabel });
    }
    return formatMessage;
  }
  
  public String getFormattedRevLabelAcc()
  {
    String formatMessage = null;
    if(m_RevLabel != null)
    {
      formatMessage = LocalizationUtils.formatMessage(
        DocInfoBundle.class, "REV_TABS_INACTIVE_TAB_ACC", new Object[] { m_RevLabel });
    }
    return formatMessage;
  }
  
  /**
   * Returns the formatted author line rather than the raw user ID; the raw value is kept only in
   * m_RevAuthor.
   */
  public String getRevAuthor()
  {
    String formatMessage = null;
    if(m_RevAuthor != null)
    {
      formatMessage = LocalizationUtils.formatMessage(
        DocInfoBundle.class, "REV_TABS_HOVER_TEXT_AUTHOR", new Object[] { ElFunctions.getDisplayNameForUser(m_RevAuthor) });
    }
    return formatMessage;
  }
  
  /**
   * Depends on the label, not the author: m_RevLabel is passed through getDisplayNameForUser and
   * then into ACC_ACTN_REV_TAB_MSG, and the method returns null when there is no label.
   */
  public String getActionMessageAcc()
  {
    String formatMessage = null;
    if(m_RevLabel != null)
    {
      formatMessage = LocalizationUtils.formatMessage(
        DocInfoBundle.class, "ACC_ACTN_REV_TAB_MSG", new Object[] { ElFunctions.getDisplayNameForUser(m_RevLabel) });
    }
    return formatMessage;
  }
  
  public Timestamp getModifiedDate()
  {
    return m_ModifiedDate;
  }
  
  /**
   * Returns an empty string instead of null when there is no date. The format is looked up at call
   * time, so this needs an active WCC session.
   */
  public String getFormattedModifiedDate()
  {
    String modifiedDate = "";
    if(m_ModifiedDate != null)
    {
      final DateFormat format = WccContext.getWccSession().getLocalizationPreferences().getDateTimeFormat();
      modifiedDate = format.format(m_ModifiedDate);
    }
    
    return modifiedDate;
  }
  
  /**
   * Stringify this object, basically for debugging purposes. 
   */
  @Override
  public String toString()
  {
    // Uses the formatted getters, so the output shows localized author text and needs a session to
    // format a date.
    StringBuilder strBldr = new StringBuilder("HoveredRevisionItem:\n");
    strBldr.append("Hint Display Label:").append(getRevLabel()).append('\n')
            .append("Hint Author:").append(getRevAuthor()).append('\n')
            .append("Hint Modified Date:").append(getFormattedModifiedDate()).append('\n')
            .append("Revision DID:").append(m_DID);
    return strBldr.toString();
  }
}
