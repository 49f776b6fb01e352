/*
 * Backs the popup that uploads new documents, uploads a document similar to an existing one, or
 * checks in a new revision; m_UploadType picks the mode, and the mode decides the file limit, the
 * metadata form, the dialog text and the result messages. Files enter through client drop events,
 * the browser file input or a scan. Each file adds an UploadDocument to m_Documents and a Form to
 * m_FormList, and the two lists are kept aligned by index; m_RowSelected chooses which form
 * DynamicFormBean shows. Client progress events record each file's transfer status, temporary-file
 * token and byte totals. uploadClicked validates every form through getInvalidRow, streams each
 * temporary file by its token into DocumentManager.checkIn, then posts messages and refreshes the
 * page. initialize must run on popup fetch before the other handlers, because it resets all
 * per-popup state and resolves the destination.
 */
package oracle.wcc.adf.vc.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelSplitter;
import oracle.adf.view.rich.component.rich.layout.RichShowDetailHeader;
import oracle.adf.view.rich.component.rich.nav.RichButton;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.adf.view.rich.util.ResetUtils;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.AccPreferencesBean;
import oracle.wcc.adf.vc.DocInfoBean;
import oracle.wcc.adf.vc.DocumentsBean;
import oracle.wcc.adf.vc.DynamicFormBean;
import oracle.wcc.adf.vc.ElFunctions;
import oracle.wcc.adf.vc.MainBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.WccSessionData;
import oracle.wcc.adf.vc.help.WccHelpDefinition;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.resource.UploadBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.myfaces.trinidad.event.DisclosureEvent;
import org.apache.myfaces.trinidad.model.UploadedFile;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Backing bean for Check-In / Upload / Upload Similar Document popup
 * 
 */
@ManagedBean(name = "wccCheckInUploadBean")
@ViewScoped
public class CheckInUploadBean implements Serializable
{

  /**
   * Profile used to pick the upload form and to name the profile in the dialog text;
   * getUploadMessage dereferences it without a null check in the initial-workflow-revision case.
   */
  private Profile m_DocProfile;
  /**
   * Destination chosen in initialize for Upload and UploadSimilarDocument, read from the search
   * bar or from the revision's parent. A null value, or a blank folder name, is treated as unfiled
   * by the message getters.
   */
  private Folder m_Folder;
  /**
   * Parent folder GUID of the revision in CheckInNewRevision mode. getTargetLocationType reads a
   * non-null value as Library and a null value as Unfiled; getInvalidRow copies it onto each
   * revision.
   */
  private String m_FolderGUID;
  /**
   * One of the three mode strings below. Every branching getter compares against it, so a value
   * outside the three leaves most getters returning null.
   */
  private String m_UploadType;
  /**
   * One entry per chosen file, kept index-aligned with m_FormList. It is replaced on popup fetch
   * and cleared after a successful upload or a cancel.
   */
  private ArrayList<UploadDocument> m_Documents;

  /**
   * Target location types returned by getTargetLocationType and compared by the success and
   * failure message builders.
   */
  private static final String UPLOAD_UNFILED = "Unfiled";
  private static final String UPLOAD_TO_LIBRARY_ROOT = "Library";
  private static final String UPLOAD_TO_LIBRARY_FOLDER = "LibraryFolder";
  /**
   * Values of m_UploadType. Only the first allows several files.
   */
  private static final String UPLOAD = "Upload";
  private static final String CHECKIN_NEW_REVISION = "CheckInNewRevision";
  private static final String UPLOAD_SIMILAR_DOCUMENT = "UploadSimilarDocument";
  /**
   * Values of m_WorkflowReviewAndEditOptions. determineWorkflowState and the workflow success
   * messages compare against them.
   */
  private static final String WORKFLOW_OPTION_CHECKIN_AND_APRROVE = "checkInAndApprove";
  private static final String WORKFLOW_OPTION_CHECKIN_ONLY = "checkInOnly";

  /**
   * Bytes counted for files whose transfer has finished, with each file counted as at least 1024
   * bytes. updateProgress rebuilds it from the files before the current index.
   */
  private double m_BytesPosted;
  private String m_BytesPostedStr = "";
  /**
   * Set by getDropZone: 25 in Upload mode, 1 in the single-file modes. fileSelected compares the
   * file count against it, and it is also passed to the client drop-zone script.
   */
  private int m_MaxNumberOfFiles;
  /**
   * Scan server URL. handleScanEvent stores it only after isRequestHostUrl accepts it, and the
   * scan descriptor uses it as the applet's ServerURL parameter.
   */
  private String m_ScanFileURL;
  /**
   * Cleared the first time showMessage handles BASIC_UPLOAD_WARNING; from then on showMessage
   * posts nothing until initialize sets it back to true.
   */
  private boolean m_IsUploadSupported;
  /**
   * Existing revision for check-in and upload-similar. It must be set through setRevision before
   * the popup opens in those modes, because initialize, initializeForm, getDocumentName and
   * getInvalidRow dereference it.
   */
  private Revision m_Revision;
  /**
   * Serves both as the message-type marker passed to showMessage and as the client event parameter
   * key that showError reads.
   */
  private static final String ERROR_MESSAGE = "Error";

  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Time of the last keep-alive pass in milliseconds. Zero means the clock has not started;
   * initialize sets it back to zero.
   */
  private long m_KeepAliveTimestamp;
  /**
   * Temporary files get a keep-alive once more than this many seconds have passed since the last
   * pass.
   */
  private static final long KEEP_ALIVE_INTERVAL_IN_SECONDS = 300;

  /**
   * Index into m_Documents and m_FormList of the row whose form is shown. A value of -1 means
   * none, and the first added file is then auto-selected.
   */
  private int m_RowSelected = -1;

  /**
   * Metadata form per document, in the same order as m_Documents. uploadClicked refuses to proceed
   * while it holds fewer entries than m_Documents.
   */
  private ArrayList<Form> m_FormList;
  /**
   * Cached upload profiles, filled by isShowProfileMenu. m_FolderProfileGUID records the folder
   * GUID they were loaded for, with null standing for no folder.
   */
  private ArrayList<Profile> m_Profiles;
  private String m_FolderProfileGUID;

  /**
   * Renders and validates whichever Form setForm last handed to it. getInvalidRow swaps each form
   * into it in turn.
   */
  private DynamicFormBean m_DynamicFormBean;
  /**
   * True when the popup opened from a document's properties view. The current folder is then the
   * revision's parent, and a successful upload refreshes DocInfoBean instead of the main page.
   */
  private boolean m_IsDocPropContext;

  /**
   * Static, so the counter is shared by every bean instance in the application.
   * handleScanPostEvent uses it for the numeric suffix of generated scan file names.
   */
  private static int s_ScanFileSequence = 0;

  /**
   * Name generated for the latest scan; updateProgress reports a scan's progress against it.
   * m_ScanToken is the temporary-file token the scan client posts to.
   */
  private String m_ScanFileName;
  private String m_ScanToken;
  private boolean m_ScanEnabled;

  /**
   * Read from UploadHelper on popup fetch. In fileSelected, zero disables uploads, a positive
   * value is the byte cap, and a negative value skips the size check.
   */
  private long m_MaxUploadFileSize;
  /**
   * Workflow panel state: whether the workflow section is enabled, the chosen review-and-edit
   * option, the submit-for-review flag, and the folder that receives a workflow document that has
   * no file yet.
   */
  private boolean m_IsShowDetailWorkflowCompEnabled;
  private String m_WorkflowReviewAndEditOptions;
  private boolean m_WorkflowSubmitForReview;
  private Folder m_DestinationFolder;

  public CheckInUploadBean()
  {
    // The dynamic form bean is told its own EL path so it can resolve itself from the page.
    // m_Documents starts empty so that getters called before initialize do not fail.
    super();
    String expr = "wccCheckInUploadBean.dynamicFormBean";
    m_Documents = new ArrayList<UploadDocument>();
    m_IsUploadSupported = true;
    m_DynamicFormBean = new DynamicFormBean();
    m_DynamicFormBean.setDynamicFormBeanExpression(expr);
  }

  public static CheckInUploadBean getCurrentInstance()
  {
    // Resolves the managed bean through EL and throws instead of returning null, so callers can
    // dereference the result directly.
    CheckInUploadBean checkInUploadBean = (CheckInUploadBean)JsfUtils
        .resolveExpression("#{wccCheckInUploadBean}");
    if (checkInUploadBean == null)
    {
      throw new NullPointerException("Could not find a CheckInUploadBean");
    }
    return checkInUploadBean;
  }

  public Profile getDocProfile()
  {
    return m_DocProfile;
  }

  public void setDocProfile(Profile docProfile)
  {
    m_DocProfile = docProfile;
  }

  public String getUploadType()
  {
    return m_UploadType;
  }

  public boolean isBrowseSingleFile()
  {
    // True for CheckInNewRevision and UploadSimilarDocument, the modes limited to a single file.
    boolean ret = false;
    if ( CHECKIN_NEW_REVISION.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
    {
      ret = true;
    }
    return ret;
  }

  public String getUploadButtonTitle()
  {
    String title = null;

    // Uses the "upload all" label once more than one file is listed.
    if (m_Documents.size() > 1)
    {
      title = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_ALL");
    }
    else
    {
      title = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD");
    }
    return title;
  }

  public void setUploadType(String uploadType)
  {
    m_UploadType = uploadType;
  }

  public void setPglDropZone(RichPanelGroupLayout pglDropZone)
  {
    // The drop-zone component is kept in a map on CheckInUploadBackingBean, keyed by this bean
    // instance, rather than in a field of this serializable bean; the getter below reads it back
    // from the same map.
    CheckInUploadBackingBean ciubb = CheckInUploadBackingBean.getCurrentInstance();
    ciubb.getPglDropZones().put(this, pglDropZone);
  }

  public RichPanelGroupLayout getPglDropZone()
  {
    CheckInUploadBackingBean ciubb = CheckInUploadBackingBean.getCurrentInstance();
    return (RichPanelGroupLayout)ciubb.getPglDropZones().get(this);
  }

  public int getDropZone()
  {
    // Called as a render-time getter. The returned 0 means nothing; the real effects are side
    // effects: setting m_MaxNumberOfFiles, queueing the client setup scripts, and greying out the
    // metadata and workflow sections while no row is selected.
    ExtendedRenderKitService service = Service.getRenderKitService(FacesContext
        .getCurrentInstance(), ExtendedRenderKitService.class);

    UIComponent uploadDropzoneComp = getPglDropZone();
    UIComponent uploadFilelistComp = JsfUtils.findComponentViaParent(uploadDropzoneComp,
        "uploadFilelist");

    String absoluteId1 = uploadDropzoneComp.getClientId();
    String absoluteId2 = uploadFilelistComp.getClientId();
    String browseButtonId = null;
    
    // The file limit and the browse-button id depend on the mode. In any other mode both keep
    // their earlier values, and the script then receives the text null for the button id.
    if ( UPLOAD.equals(m_UploadType) )
    {
      m_MaxNumberOfFiles = 25;
      browseButtonId = "browseUploadMultipleFiles";
    }
    else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType))
    {
      m_MaxNumberOfFiles = 1;
      browseButtonId = "browseUploadSingleFile";
    }

    // Argument order for setupDropZone: drop-zone client id, file-list client id, file limit,
    // browse-button id, maximum file size. The values are concatenated straight into the script
    // text.
    service.addScript(FacesContext.getCurrentInstance(), "setupDropZone('" + absoluteId1 + "','"
        + absoluteId2 + "','" + m_MaxNumberOfFiles + "','" + browseButtonId + "','" 
        + m_MaxUploadFileSize + "')");

    // Passes the temporary upload and delete URLs to the client, which posts files and removes
    // them on its own before any server event arrives.
    String uploadURL = UrlUtils.getTemporaryUploadUrl(false);
    String deleteURL = UrlUtils.getDeleteTemporaryUploadUrl(false);

    service.addScript(FacesContext.getCurrentInstance(), "setupURL('" + uploadURL + "','"
        + deleteURL + "')");

    // With no row selected, both detail sections are styled as disabled and collapsed so that no
    // form is shown before a file exists.
    if (m_RowSelected == -1)
    {
      disableMetaData(uploadDropzoneComp, true);
      disableWorkflow(uploadDropzoneComp, true);
      collapseShowDetails(uploadDropzoneComp);
      collapseWorkflowDetails(uploadDropzoneComp);
    }

    return 0;
  }

  public void downloadScanJnlp(FacesContext context, OutputStream out) throws Exception
  {
    // Writes the scan descriptor as UTF-8, then calls responseComplete so JSF stops processing and
    // renders no page after the written output.
    OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    osw.write(generateScanJnlpFileUsingDom());
    osw.flush();
    context.responseComplete();
  }

  public void scanConfirmDialogListener(DialogEvent dialogEvent)
  {
    Profiler.captureEventHandler();
    try
    {
      // Asks UploadHelper how many bytes arrived under the scan token. A positive length lets the
      // client finish adding the scan; zero does nothing, and any exception closes the dialog and
      // shows a scan error.
      long len = UploadHelper.getInstance().getUploadedFileLength(m_ScanToken);
      if (len > 0L)
      {
        JsfUtils.invokeJavaScript("quickScanSuccessComplete(" + len + ")");
      }
    }
    catch (Exception exc)
    {
      RichPopup scanConfirmationDialog = (RichPopup)JsfUtils.findComponentViaParent(dialogEvent
          .getComponent(), "scanDoneConfirmation");
      scanConfirmationDialog.cancel();
      showMessage(dialogEvent.getComponent(), "SCAN_ERROR_MESSAGE", ERROR_MESSAGE, null);
    }
  }

  public void handleScanPostEvent(ClientEvent clientEvent) throws IOException
  {
    Profiler.captureEventHandler();
    Map<String, Serializable> defaultValues = new HashMap<String, Serializable>();

    hideError(clientEvent.getComponent());

    // The client sends the temporary-file token and the scan length; the code expects the length
    // as a Double.
    String token = (String)clientEvent.getParameters().get("tokenValue");
    Double len = (Double)clientEvent.getParameters().get("fileLen");

    UploadDocument obj = new UploadDocument();
    StringBuilder scanFileName = new StringBuilder();
    // The name has the form scan_ + yyMMddhhmmss + _ + three-digit sequence + .tif; for example,
    // sequence 7 gives the ending _007.tif. The hh pattern is the 12-hour clock, so morning and
    // afternoon times give the same digits.
    SimpleDateFormat formatter = new SimpleDateFormat("yyMMddhhmmss");
    String dateNow = formatter.format(Long.valueOf((new Date()).getTime()));

    // Increments the shared counter; once a call draws a value above 999, the counter is set back
    // to 1 for later calls while this call keeps the value it drew.
    int sequence;
    synchronized (CheckInUploadBean.class)
    {
      sequence = ++s_ScanFileSequence;
      if (sequence > 999)
      {
        s_ScanFileSequence = 1;
      }
    }

    scanFileName.append("scan_").append(dateNow).append("_").append(String.format("%03d", sequence))
        .append(".tif");

    m_ScanFileName = scanFileName.toString();

    obj.setFileName(m_ScanFileName);
    obj.setFileType("image/tiff");
    obj.setToken(token);
    // The Double length is truncated to whole bytes and formatted through formatFileSize for
    // display.
    obj.setSize(len.longValue());
    obj.setFormattedSize(formatFileSize(len));
    // Status 0 marks a file that has not been transferred; progress events from the client later
    // raise it to 100.
    obj.setTransferStatus(0);
    m_Documents.add(obj);

    /*
     * Initialize the form
     */
    if (UPLOAD.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) || CHECKIN_NEW_REVISION.equals(m_UploadType))
    {
      // Use the generated scan file name as the original name
      defaultValues.put("dOriginalName", m_ScanFileName);
    }
    // Builds the metadata form for the new file. The single-file modes append it to m_FormList;
    // Upload mode passes m_FormList to FormManager.getUploadForm instead.
    initializeForm(clientEvent.getComponent(), defaultValues);

    // Always true at this point because a document was just added; hides the instruction splitter.
    if (m_Documents.size() > 0)
    {
      ((RichPanelSplitter)JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldInstr"))
          .setVisible(false);
    }

    // Partial targets re-render the file list, the file tree and the upload button with the new
    // entry.
    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(clientEvent.getComponent(), "uploadFilelist"));
    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldFileTr"));

    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldBtn"));

    // Simulate a click on the first document in the list
    if (m_RowSelected == -1 && m_FormList.size() > 0)
    {
      Form form = m_FormList.get(0);
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) && m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null )
      {
        rowClicked(0, false);
      }
      else 
      {
        rowClicked(0, form.isPromptForMetadata() );
      }
    }
  }

  public void handleDropEvent(ClientEvent clientEvent)
  {
    // Handles files dropped or picked on the client. Each map holds name, type and size, with size
    // arriving as a Double; no token exists yet, and updateProgress supplies it when the transfer
    // completes.
    Profiler.captureEventHandler();
    // One map is reused for every dropped file, so each iteration overwrites dOriginalName before
    // building that file's form.
    Map<String, Serializable> defaultValues = new HashMap<String, Serializable>();
    hideError(clientEvent.getComponent());
    @SuppressWarnings( "unchecked" )
    List<Map> wccFiles = (List<Map>)clientEvent.getParameters().get("wccFiles");
    for (Map wccFile : wccFiles)
    {
      String name = (String)wccFile.get("name");
      String type = (String)wccFile.get("type");
      long size = ((Double)wccFile.get("size")).longValue();
      UploadDocument obj = new UploadDocument();
      obj.setFileName(name);
      obj.setFileType(type);
      obj.setSize(size);
      obj.setFormattedSize(formatFileSize(size) );
      obj.setTransferStatus(0);
      m_Documents.add(obj);

      /*
       * Initialize the form
       */
      if (UPLOAD.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) || CHECKIN_NEW_REVISION.equals(m_UploadType))
      {
        defaultValues.put("dOriginalName", name);
      }
      // Runs once per file, so m_FormList grows in step with m_Documents and keeps the index
      // pairing.
      initializeForm(clientEvent.getComponent(), defaultValues);

    }
    if (m_Documents.size() > 0)
    {
      ((RichPanelSplitter)JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldInstr"))
          .setVisible(false);
    }
    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(clientEvent.getComponent(), "uploadFilelist"));
    
    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldFileTr"));
    
    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldBtn"));
    
    // Simulate a click on the first document in the list
    if (m_RowSelected == -1 && m_FormList.size() > 0)
    {
      Form form = m_FormList.get(0);
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) && m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null )
      {
        rowClicked(0, false);
      }
      else
      {
        rowClicked(0, form.isPromptForMetadata() );
      }
    }
  }

  public List<UploadDocument> getDocuments()
  {
    return m_Documents;
  }

  public int getFileCount()
  {
    int count = 0;
    // Reports zero when the list is null.
    if (m_Documents != null)
    {
      count = m_Documents.size();
    }
    return count;
  }

  public synchronized void updateProgress(ClientEvent clientEvent)
  {
    // Synchronized on this bean, so progress updates and deleteFile never run interleaved on the
    // shared lists and counters. Index and progress arrive as Doubles.
    Profiler.captureEventHandler();
    int index = ((Double)clientEvent.getParameters().get("index")).intValue();
    int progressValue = ((Double)clientEvent.getParameters().get("progress")).intValue();
    String token = (String)clientEvent.getParameters().get("token");
    String uploadType = (clientEvent.getParameters().get("uploadType") != null) ? (String)clientEvent
        .getParameters().get("uploadType") : null;
   
    // A scan's name is generated on the server, so an event tagged as a scan is matched against
    // m_ScanFileName instead of a client-supplied name.
    String fileName = (uploadType != null && uploadType.equalsIgnoreCase("scan")) ? m_ScanFileName
        : (String)clientEvent.getParameters().get("fileName");
     
    @SuppressWarnings( "unchecked" )
    ArrayList<String> tokenList = (ArrayList<String>)clientEvent.getParameters().get("tokenList");
    updateProgress(clientEvent.getComponent(), index, progressValue, token, fileName, tokenList);
  }

  private void updateProgress(UIComponent parentComp, int index, int progressValue, String token,
      String fileName, ArrayList<String> tokenList)
  {
    // The event applies only if the index still points to a document with the same file name;
    // after a deletion shifts the list, mismatched events are ignored and only the keep-alive
    // check runs.
    if (index < m_Documents.size() && fileName.equals(m_Documents.get(index).getFileName()))
    {
      UploadDocument uploadDocument = m_Documents.get(index);

      // Marks every earlier file as complete and rebuilds m_BytesPosted from them before the
      // current file is added below.
      updateProgress(index, progressValue, tokenList);

      uploadDocument.setToken(token);

      // On completion the current file is added to m_BytesPosted with the 1024-byte minimum; for
      // example, a 300-byte file adds 1024.
      if ( progressValue == 100 )
      {
        long documentSize = uploadDocument.getSize();
        if ( documentSize < 1024 )
        {
          documentSize = 1024;
        }
        m_BytesPosted += documentSize;
        setBytesPostedStr(LocalizationUtils.formatMessage(UploadBundle.class, "RECEIVED_BYTES",
                                                          formatFileSize(m_BytesPosted) ));
      }
      else
      {
        // Partial progress is shown but not stored. A 2000-byte file at 45 percent gives 900
        // bytes, added to m_BytesPosted only for the displayed text.
        double bytes = uploadDocument.getSize() * ((double)progressValue / 100);
        double roundedBytes = new Double(Math.ceil(bytes));
        double bytesInProgress = m_BytesPosted + roundedBytes;
        setBytesPostedStr(LocalizationUtils.formatMessage(UploadBundle.class, "RECEIVED_BYTES",
            formatFileSize(bytesInProgress)));

      }

      RichButton uploadButton = 
        (RichButton)JsfUtils.findComponentViaParent(parentComp, "ciUpldBtn");

      // The upload button is enabled only when the last listed file reports 100 on its progress
      // bar model; any other event disables it again.
      if ( (index == (m_Documents.size() -1 ))
           && uploadDocument.getProgressBarModel().getValue() == 100 )
      {
        uploadButton.setDisabled(false);
        AdfFacesContext.getCurrentInstance().addPartialTarget(uploadButton);
      }
      else
      {
        uploadButton.setDisabled(true);
        AdfFacesContext.getCurrentInstance().addPartialTarget(uploadButton);
      }

      AdfFacesContext.getCurrentInstance().addPartialTarget(
          JsfUtils.findComponentViaParent(parentComp, "uploadFilelist"));
      
      AdfFacesContext.getCurrentInstance().addPartialTarget(
          JsfUtils.findComponentViaParent(parentComp, "ciUpldFileTr"));

    }
    // Runs on every progress event, even ignored ones, so long multi-file transfers keep earlier
    // temporary files alive.
    extendTempFileTimeout();
  }

  public void updateProgress(int index, int progress, ArrayList<String> tokenList)
  {
    // Assumes files transfer in list order: every file before index is marked 100 and counted
    // again from scratch. For example, at index 2 with earlier sizes 500 and 4096, m_BytesPosted
    // becomes 1024 + 4096 = 5120.
    UploadDocument uploadDocument = m_Documents.get(index);
    uploadDocument.setTransferStatus(progress);

    // Reset bytes posted and only count those files transferred to the server
    m_BytesPosted = 0;
    for (int i = 0; i < index; i++)
    {
      UploadDocument document = m_Documents.get(i);
      document.setTransferStatus(100);
      long documentSize = document.getSize();

      // Count a minimum of 1K bytes per uploaded file
      if ( documentSize < 1024 )
      {
        documentSize = 1024;
      }
      m_BytesPosted += documentSize;
      
      // Tokens in tokenList line up with document positions, so a file whose completion event was
      // never processed still receives its token.
      if (tokenList != null && i < tokenList.size())
      {
        document.setToken(tokenList.get(i));
      }
    }
  }

  public synchronized void deleteFile(ClientEvent clientEvent)
  {
    Profiler.captureEventHandler();
    hideError(clientEvent.getComponent());
    // Index arrives as a Double. An index at or past the end of the list is ignored.
    int index = ((Double)clientEvent.getParameters().get("index")).intValue();
    String token = (String)clientEvent.getParameters().get("token");

    if (index < m_Documents.size())
    {
      // When the last row is deleted after its transfer started, and other rows remain, the upload
      // button is enabled.
      if ((index > 0) && (index == m_Documents.size() - 1 && m_Documents.get(index).getTransferStatus() > 0))
      {
        RichButton uploadButton = (RichButton)JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldBtn");
        uploadButton.setDisabled(false);
        AdfFacesContext.getCurrentInstance().addPartialTarget(uploadButton);
      }
      UploadDocument document = m_Documents.remove(index);

      // The single-file modes drop their only form; Upload removes the form at the same index so
      // the two lists stay aligned.
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
      {
        m_FormList = new ArrayList<Form>();
      }
      else
      {
        if (m_FormList.size() > 0)
        {
          m_FormList.remove(index);
        }

        if (m_FormList.size() == 0)
        {
          m_FormList = new ArrayList<Form>();
        }
      }
      AdfFacesContext.getCurrentInstance().addPartialTarget(clientEvent.getComponent());
      AdfFacesContext.getCurrentInstance().addPartialTarget(JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldBtn"));

      //
      // Delete the temporary file if any
      //
      if ( token != null )
      {
        // Removes the server-side temporary file when the client supplied a token.
        UploadHelper.getInstance().delete(token);
      }

      // If the file has already been transferred, we need to calculate the amount of data.
      // that needs to be removed from the progress bar as well
      int progress = document.getTransferStatus();
      // Only fully transferred files were counted in m_BytesPosted, so only they are taken off it.
      if ( progress == 100 )
      {
        m_BytesPosted -= Math.max(document.getSize(), 1024L);
      }
      Object[] objs = {formatFileSize(m_BytesPosted)};
      setBytesPostedStr(LocalizationUtils.formatMessage(UploadBundle.class, "RECEIVED_BYTES",
          formatFileSize(m_BytesPosted)));

      // An empty list puts the popup back in its initial state: counters cleared, instructions
      // shown, button disabled, no row selected, metadata collapsed and greyed out.
      if (m_Documents.size() == 0)
      {
        m_BytesPosted = 0;
        setBytesPostedStr("");
        ((RichPanelSplitter)JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldInstr"))
            .setVisible(true);
        RichButton uploadButton = (RichButton)JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldBtn");
        uploadButton.setDisabled(true);
        AdfFacesContext.getCurrentInstance().addPartialTarget(uploadButton);
        m_RowSelected = -1;
        UIComponent uiComponent = JsfUtils.findComponentViaParent(clientEvent.getComponent(), "upldDynLayout");
   
        AdfFacesContext.getCurrentInstance().addPartialTarget(uiComponent);
        collapseShowDetails(clientEvent.getComponent());
  
        disableMetaData(clientEvent.getComponent(), true);
      }
      else if (index == m_Documents.size())
      {
        rowClicked(index - 1, false);
      }
      else
      {
        rowClicked(index, false);
      }

      AdfFacesContext.getCurrentInstance().addPartialTarget(
          JsfUtils.findComponentViaParent(clientEvent.getComponent(), "ciUpldFileTr"));
    }
  }

  public void showError(ClientEvent clientEvent)
  {
    Profiler.captureEventHandler();
    // The client sends an error key under the Error parameter; the key doubles as the bundle key
    // for the message.
    String clientError = (String)clientEvent.getParameters().get(ERROR_MESSAGE);
    if (clientError.equals("MAX_FILES_EXCEEDED_ERROR"))
    {
      // For CHECK_IN_ONE_FILE we need object-specific error message
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
      {
        clientError = "CHECK_IN_ONE_FILE";
      }
      else if ( UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
      {
        clientError = "UPLOAD_ONE_FILE_SIMILAR";
      }
      showMessage(clientEvent.getComponent(), clientError, ERROR_MESSAGE, null, m_MaxNumberOfFiles);
    }
    else if (clientError.equals("POST_REQUEST_FAILED"))
    {
      // A failed post is reported only while files remain in the list; the client's numeric
      // ErrorCode is written to the log.
      if (m_Documents.size() > 0)
      {
        Double errorCode = (Double)clientEvent.getParameters().get("ErrorCode");
        s_Logger.log("11805", new Object[] { errorCode });
        showMessage(clientEvent.getComponent(), clientError, ERROR_MESSAGE, null);
      }
    }
    else if (clientError.equals("MAX_FILE_SIZE_ERROR"))
    {
      // The size cap is shown in kilobytes through ElFunctions.getFileSizeInKB.
      String maxSizeKB = ElFunctions.getFileSizeInKB(m_MaxUploadFileSize);
      showMessage(clientEvent.getComponent(), clientError, ERROR_MESSAGE, null, maxSizeKB);
    }
    else if (clientError.equals("BASIC_UPLOAD_WARNING"))
    {
      // The warning is not shown as a message here
    }
    else
    {
      showMessage(clientEvent.getComponent(), clientError, ERROR_MESSAGE, null);
    }
  }

  public void showMessage(UIComponent parentComp, String errorKey, String messageType,
      String detailMessage, Object... params)
  {
    // While uploads count as supported, the message goes to the uploadErrorMsg component's client
    // id. When a detail is given, the bundle text is the summary; otherwise the bundle text goes
    // in the detail slot with a null summary.
    if (m_IsUploadSupported)
    {
      UIComponent invisible = JsfUtils.findComponentViaParent(parentComp, "uploadErrorMsg");
      String clientId = (invisible == null) ? null : invisible.getClientId();
      String summaryMessage = LocalizationUtils.formatMessage(UploadBundle.class, errorKey, params);

      if (ERROR_MESSAGE.equals(messageType))
      {
        if (detailMessage != null)
        {
          JsfUtils.addFacesErrorMessageForComponent(clientId, summaryMessage, detailMessage);
        }
        else
        {
          JsfUtils.addFacesErrorMessageForComponent(clientId, null, summaryMessage);
        }
      }
      else
      {
        if (detailMessage != null)
        {
          JsfUtils.addFacesInformationMessageForComponent(clientId, summaryMessage, detailMessage);
        }
        else
        {
          JsfUtils.addFacesInformationMessageForComponent(clientId, null, summaryMessage);
        }

      }
    }
    // The basic-upload warning itself is still posted, and only then are later messages suppressed
    // until initialize runs again.
    if ("BASIC_UPLOAD_WARNING".equals(errorKey) && m_IsUploadSupported)
    {
      m_IsUploadSupported = false;
    }
  }

  public void hideError(UIComponent parentComp)
  {
    // Removes no messages; it only adds the main panel as a partial target so the next response
    // re-renders the message area.
    UIComponent mainPanel = JsfUtils.findComponentViaParent(parentComp, "upldMainPl");
    AdfFacesContext.getCurrentInstance().addPartialTarget(mainPanel);
  }

  public String getUploadMessage()
  {
    String message = "";

    // Upload mode chooses one of four keys, depending on whether a named folder and a labelled
    // profile exist. A null or blank folder name counts as unfiled, and a blank profile label
    // counts as the default profile.
    if ( UPLOAD.equals(m_UploadType) )
    {
      if ((m_Folder != null) && !m_Folder.getFFolderName().trim().equals(""))
      {
        if ((m_DocProfile != null) && !m_DocProfile.getDpDisplayLabel().trim().equals(""))
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_DOCUMENTS_TO_THE_FOLDER",m_Folder.getFFolderName(),m_DocProfile.getDpDisplayLabel());
        }
        else
        {// default profile
          message = LocalizationUtils.formatMessage(UploadBundle.class,"UPLOAD_DOCUMENTS_TO_THE_FOLDER_USING_DEFAULT_PROFILE",m_Folder.getFFolderName());
        }
      }
      else
      {// Unfiled
        if ((m_DocProfile != null) && !m_DocProfile.getDpDisplayLabel().trim().equals(""))
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_UNFILED_DOC_MESSAGE", m_DocProfile.getDpDisplayLabel());        
        }
        else
        {// Unfiled + default profile
          message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_UNFILED_DOC_MESSAGE_USING_DEFAULT_PROFILE");
        }
      }
    }
    else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
    {
      // Workflow step is a check-in edit or check-in new revision step
      if (m_Revision != null && m_Revision.getWorkflow() != null
          && (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit()
          || m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision() ))
      {  
        // A revision that already has a file name, or whose revision id is not 1, counts as an
        // existing revision, and the message depends on whether the step is an edit or a new
        // revision. Otherwise the message describes the first file of an initial workflow revision
        // and names the destination.
        if( (m_Revision.getDOriginalName() != null && !m_Revision.getDOriginalName().isEmpty()) 
            || m_Revision.getDRevisionID().longValue() != 1L)
        {
          if (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit())
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class, "CHECK_IN_WITHOUT_REVISION_MESSAGE",
                ElFunctions.truncateAt(getDocumentName(),60));
          }
          else
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class, 
                "CHECK_IN_NEW_REVISION_MESSAGE", ElFunctions.truncateAt(getDocumentName(),60));
          }
        }
        else
        {
          // Initial revision without a checked-in file
          if (getDestinationFolder() == null)
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class,
              "WORKFLOW_BASIC_UNFILED_DOC_UPLOAD_MESSAGE", getDocumentName(), getDocProfile().getDpDisplayLabel());
          }
          else
          {
            if (getDestinationFolder().isLibrary())
            {
              message = LocalizationUtils.formatMessage(UploadBundle.class,
                  "WORKFLOW_LIBRARY_BASIC_FILED_DOC_UPLOAD_MESSAGE", getDocumentName(),
                  getDestinationFolder().getDisplayName(), getDocProfile().getDpDisplayLabel());
            }
            else
            {
              message = LocalizationUtils.formatMessage(UploadBundle.class,
                  "WORKFLOW_LIBRARY_FOLDER_BASIC_FILED_DOC_UPLOAD_MESSAGE", getDocumentName(),
                  getDestinationFolder().getDisplayName(), getDocProfile().getDpDisplayLabel());
            }
          }
        }
      }
      else
      {
        // Outside a check-in workflow step, the plain new-revision text is used; document names in
        // these messages are cut at 60 characters.
        message = LocalizationUtils.formatMessage(UploadBundle.class, "CHECK_IN_NEW_REVISION_MESSAGE",
          ElFunctions.truncateAt(getDocumentName(),60));
      }
    }
    else if ( UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
    {
      message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_SIMILAR_DOCUMENT_MESSAGE", ElFunctions.truncateAt(getDocumentName(),60));      
    }

    return message;
  }

  public String getPreFolderNameMessage()
  {
    // Formats the message with the literal {0} as the folder argument, then returns the text
    // before that placeholder so the page can put the folder name between this and
    // getPostFolderNameMessage; for example, Upload to {0} using X yields Upload to. The result is
    // null unless in Upload mode with a named folder.
    String preFolderText = null;
    String message = null;
    if ( UPLOAD.equals(m_UploadType) )
    {
      if ((m_Folder != null) && !m_Folder.getFFolderName().trim().equals(""))
      {
        if (m_Folder instanceof Library)
        {
          if ((m_DocProfile != null) && !m_DocProfile.getDpDisplayLabel().trim().equals(""))
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_DOCUMENTS_TO_THE_LIBRARY",
                "{0}", m_DocProfile.getDpDisplayLabel());
          }
          else
          {
            // default profile
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "UPLOAD_DOCUMENTS_TO_THE_LIBRARY_USING_DEFAULT_PROFILE");
          }
        }
        else
        {
          if ((m_DocProfile != null) && !m_DocProfile.getDpDisplayLabel().trim().equals(""))
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_DOCUMENTS_TO_THE_FOLDER",
                "{0}", m_DocProfile.getDpDisplayLabel());
          }
          else
          {
            // default profile
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "UPLOAD_DOCUMENTS_TO_THE_FOLDER_USING_DEFAULT_PROFILE");
          }
        }

        // The bundle text must still contain {0} after formatting; otherwise indexOf returns -1
        // and substring throws. The default-profile keys pass no arguments and rely on the
        // placeholder surviving unformatted.
        int start = message.indexOf("{0}");

        preFolderText = message.substring(0, start);
      }
    }

    return preFolderText;
  }

  public String getPostFolderNameMessage()
  {
    // Mirror of getPreFolderNameMessage that returns the text after the placeholder; for example,
    // Upload to {0} using X yields " using X".
    String postFolderText = null;
    String message = null;
    if ( UPLOAD.equals(m_UploadType) )
    {
      if ((m_Folder != null) && !m_Folder.getFFolderName().trim().equals(""))
      {
        if (m_Folder instanceof Library)
        {
          if ((m_DocProfile != null) && !m_DocProfile.getDpDisplayLabel().trim().equals(""))
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_DOCUMENTS_TO_THE_LIBRARY",
                "{0}", m_DocProfile.getDpDisplayLabel());
          }
          else
          {
            // default profile
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "UPLOAD_DOCUMENTS_TO_THE_LIBRARY_USING_DEFAULT_PROFILE");
          }
        }
        else
        {
          if ((m_DocProfile != null) && !m_DocProfile.getDpDisplayLabel().trim().equals(""))
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_DOCUMENTS_TO_THE_FOLDER",
                "{0}", m_DocProfile.getDpDisplayLabel());
          }
          else
          {
            // default profile
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "UPLOAD_DOCUMENTS_TO_THE_FOLDER_USING_DEFAULT_PROFILE");
          }
        }

        String folderTag = "{0}";

        int start = message.indexOf(folderTag);

        // Skips past the three characters of the placeholder.
        postFolderText = message.substring(start + folderTag.length());
      }
    }

    return postFolderText;
  }

  public String getUploadInstruction()
  {
    // Picks from a two-by-two set of instructions: drag and drop is mentioned only when the
    // browser supports the HTML5 FileReader, and scanning only when it is enabled, the client is
    // Windows, and the browser is not Safari on Windows. The single-file modes use the parallel
    // CHECKIN keys.
    String message = null;
    if ( UPLOAD.equals(m_UploadType) )
    {
      if (JsfUtils.isHTML5FileReaderSupported())
      {
        if (isScanEnabled() && JsfUtils.isWindowsPlatform() && !JsfUtils.isSafariAgentOnWindows())
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_INSTRUCTION");
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_INSTRUCTION_NO_SCAN");
        }
      }
      else
      {
        if (isScanEnabled() && JsfUtils.isWindowsPlatform() && !JsfUtils.isSafariAgentOnWindows())
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_INSTRUCTION_NO_DND");
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class,
              "UPLOAD_INSTRUCTION_NO_DND_NO_SCAN");
        }
      }
    }
    else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
    {
      if (JsfUtils.isHTML5FileReaderSupported())
      {
        if (isScanEnabled() && JsfUtils.isWindowsPlatform() && !JsfUtils.isSafariAgentOnWindows())
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "CHECKIN_INSTRUCTION");
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "CHECKIN_INSTRUCTION_NO_SCAN");
        }
      }
      else
      {
        if (isScanEnabled() && JsfUtils.isWindowsPlatform() && !JsfUtils.isSafariAgentOnWindows())
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class, "CHECKIN_INSTRUCTION_NO_DND");
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class,
              "CHECKIN_INSTRUCTION_NO_DND_NO_SCAN");
        }
      }
    }
    return message;
  }

  public boolean isFolderSelected()
  {
    // A folder counts as selected when either the folder object or the check-in folder GUID is
    // set.
    boolean ret = true;
    if ( m_Folder == null && m_FolderGUID == null)
    {
      ret = false;
    }
    return ret;
  }

  public String getTotalFileSize()
  {
    String fileSize = null;
    double size = 0;
    // Counts each file at least 1024 bytes, matching the progress totals; for example, 200 and
    // 3000 bytes sum to 4024, shown as 4 K.
    for (UploadDocument file : m_Documents)
    {
      if ( file.getSize() < 1024 )
      {
        size += 1024;
      }
      else
      {
        size += file.getSize();
      }
    }

    fileSize = formatFileSize(size);
    return fileSize;
  }

  private String formatFileSize(double size)
  {
    String units = null;
    String fileSize = null;
    // Below 1,024,000 bytes the size is shown in kilobytes, size/1024; from there up it is shown
    // in megabytes, size/(1024*1000). Both are rounded up: 5000 bytes gives 5 K, 1,500,000 gives 2
    // M, and 0 gives 0 K.
    if (size < 1024 * 1000)
    {
      size = size / 1024;
      units = LocalizationUtils.formatMessage(UploadBundle.class, "K_BYTES");
    }
    else
    {
      size = size / (1024 * 1000);
      units = LocalizationUtils.formatMessage(UploadBundle.class, "M_BYTES");

    }
    long roundedSize = new Double(Math.ceil(size)).longValue();
    // Left-to-right marks around the space keep the number before its unit when the page is shown
    // right to left.
    fileSize = roundedSize + "\u200e \u200e" + units;
    return fileSize;
  }

  public void registerUploadSuccessMessage(int uploadCount, Revision rev, boolean anyDocInWorkflowReview)
  {    
    // Single-file messages carry a link bound to navigateToDestination and the revision;
    // multi-file messages carry only the uploaded count. An empty document list posts nothing.
    String linkEL = "#{wccCheckInUploadBean.navigateToDestination}";
    String type = getTargetLocationType(null);
    String docName = null;
    if(rev != null)
    {
      // Prefers the revision's original name and falls back to the first listed file's name;
      // docName stays null when no revision is passed.
      docName = (rev.getDOriginalName() == null ) ? m_Documents.get(0).getFileName() : rev.getDOriginalName(); 
    }

    if (type.equals(UPLOAD_UNFILED))
    {
      // Unfiled message
      if (m_Documents.size() == 1)
      {
        // Workflow-review variants name the workflow through rev.getWorkflow(), so in the
        // single-file case the caller must pass a revision with a loaded workflow whenever
        // anyDocInWorkflowReview is true.
        if(anyDocInWorkflowReview)
        {
          MessageUtils.addWccSuccessMessage(docName, linkEL, 
              rev, oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_UNFILED_WORKFLOW_REVIEW_SUCCESS_MESSAGE", 
                rev.getWorkflow().getDWfName());
        }
        else
        {
          MessageUtils.addWccSuccessMessage(docName, linkEL, 
              rev, oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_UNFILED_SUCCESS_MESSAGE");
        }
      }
      else if (m_Documents.size() > 1)
      {
        if(anyDocInWorkflowReview)
        {
          MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_MULTIPLE_UNFILED_WORKFLOW_REVIEW_SUCCESS_MESSAGE", 
               Integer.valueOf(uploadCount) );
        }
        else
        {
          MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_MULTIPLE_UNFILED_SUCCESS_MESSAGE", 
               Integer.valueOf(uploadCount) );
        }
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_ROOT))
    {
      if (m_Documents.size() == 1)
      {
        if( anyDocInWorkflowReview )
        {
          MessageUtils.addWccSuccessMessage(docName, linkEL, 
              rev, oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_LIBRARY_WORKFLOW_REVIEW_SUCCESS_MESSAGE", 
               m_Folder.getFFolderName(), 
               rev.getWorkflow().getDWfName());
        }
        else
        {
          MessageUtils.addWccSuccessMessage(docName, linkEL, 
              rev, oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_LIBRARY_SUCCESS_MESSAGE", 
               m_Folder.getFFolderName());
        }
      }
      else if (m_Documents.size() > 1)
      {
        if( anyDocInWorkflowReview )
        {
          MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_MULTIPLE_LIBRARY_WORKFLOW_REVIEW_SUCCESS_MESSAGE", 
               Integer.valueOf(uploadCount), 
               m_Folder.getFFolderName() );
        }
        else
        {
          MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
              "UPLOAD_MULTIPLE_LIBRARY_SUCCESS_MESSAGE", 
              Integer.valueOf(uploadCount), 
              m_Folder.getFFolderName());
        }
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_FOLDER))
    {
      if (m_Documents.size() == 1)
      {
        if( anyDocInWorkflowReview )
        {
          MessageUtils.addWccSuccessMessage(docName, linkEL, 
              rev, oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_LIBRARY_FOLDER_WORKFLOW_REVIEW_SUCCESS_MESSAGE", 
               m_Folder.getFFolderName(), 
               rev.getWorkflow().getDWfName());
        }
        else
        {
          MessageUtils.addWccSuccessMessage(docName, linkEL, 
              rev, oracle.wcc.adf.vc.resource.UploadBundle.class,
               "UPLOAD_LIBRARY_FOLDER_SUCCESS_MESSAGE", 
               m_Folder.getFFolderName());
        }
      }
      else if (m_Documents.size() > 1)
      {
        if( anyDocInWorkflowReview )
        {
          MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
              "UPLOAD_MULTIPLE_LIBRARY_FOLDER_WORKFLOW_REVIEW_SUCCESS_MESSAGE", 
              Integer.valueOf(uploadCount), 
              m_Folder.getFFolderName()); 
        }
        else
        {
          MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
              "UPLOAD_MULTIPLE_LIBRARY_FOLDER_SUCCESS_MESSAGE", 
              Integer.valueOf(uploadCount), 
              m_Folder.getFFolderName()); 
        }
      }
    }
  }
   
  public void registerCheckInSuccessMessage(Revision rev, boolean anyDocInWorkflowReview)
  {
    // The name comes from the checked-in revision when it has one, otherwise from the original
    // m_Revision; m_Revision must be set in either case.
    String docName = null;
    String linkEL = "#{wccCheckInUploadBean.navigateToDestination}";
    if(rev != null)
    {
      docName = (rev.getDOriginalName() == null) ? m_Revision.getDOriginalName() : rev.getDOriginalName();
    }
    else
    {
      docName = m_Revision.getDOriginalName();
    }
    // Passing the revision lets a workflow revision resolve its destination folder or its current
    // parent rather than only m_FolderGUID.
    String type = getTargetLocationType(rev);

    if (type.equals(UPLOAD_UNFILED))
    {
      // Unfiled message
      if (showWorkflowCheckinSuccessMessage(m_Revision, rev))
      {
        registerWorkflowUnfiledCheckInSuccessMessage(rev, docName, linkEL, anyDocInWorkflowReview);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, "CHECKIN_UNFILED_SUCCESS_MESSAGE", 
            docName );
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_ROOT))
    {
      if(showWorkflowCheckinSuccessMessage(m_Revision, rev))
      {
        registerWorkflowFiledLibraryCheckInSuccessMessage(rev, docName, linkEL, anyDocInWorkflowReview);
      }
      else
      {
        //Library message
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, "CHECKIN_LIBRARY_SUCCESS_MESSAGE", 
            docName);
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_FOLDER))
    {
      if(showWorkflowCheckinSuccessMessage(m_Revision, rev))
      {
        registerWorkflowFiledFolderCheckInSuccessMessage(rev, docName, linkEL, anyDocInWorkflowReview);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, "CHECKIN_LIBRARY_FOLDER_SUCCESS_MESSAGE", 
            docName);
      }
    }
  }

  public String registerUploadFailureMessage(int uploadCount)
  {
    // Returns the text rather than posting it; uploadClicked attaches it to the error. For
    // example, 5 listed files with 3 uploaded gives failedCount 2 and the multi-file key with the
    // argument 2.
    String linkEL = "#{wccCheckInUploadBean.navigateToDestination}";
    String type = getTargetLocationType(null);
    int failedCount = m_Documents.size() - uploadCount;
    String message = null;

    if (type.equals(UPLOAD_UNFILED))
    {
      if (failedCount == 1)
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "UPLOAD_UNFILED_FAILURE_MESSAGE");
      }
      else
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "UPLOAD_MULTIPLE_UNFILED_FAILURE_MESSAGE", failedCount);
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_ROOT))
    {
      if (failedCount == 1)
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "UPLOAD_LIBRARY_FAILURE_MESSAGE");
      }
      else
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "UPLOAD_MULTIPLE_LIBRARY_FAILURE_MESSAGE", failedCount);
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_FOLDER))
    {
      if (failedCount == 1)
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "UPLOAD_LIBRARY_FOLDER_FAILURE_MESSAGE");
      }
      else
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "UPLOAD_MULTIPLE_LIBRARY_FOLDER_FAILURE_MESSAGE", failedCount);
      }
    }
    return message;
  }

  public String registerCheckInFailureMessage()
  {
    // The location type is derived without a revision, so in check-in mode it comes from
    // m_FolderGUID alone.
    String type = getTargetLocationType(null);
    String message = null;

    if (type.equals(UPLOAD_UNFILED))
    {
      // A check-in workflow step with an existing file name gets the edit failure text on an edit
      // step; a revision with no file yet gets the initial-contribution text.
      if(m_Revision != null && m_Revision.getWorkflow() != null
          && (m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision() 
              || m_Revision.getWorkflow().getCurrentStep().isCheckinEdit()))
      {
        if (m_Revision.getDOriginalName() != null && !m_Revision.getDOriginalName().isEmpty() )
        {
          if (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit())
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "CHECKIN_EDIT_REVISION_WORKFLOW_FAILURE_MESSAGE", m_Revision.getDOriginalName() );
          }
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class,
              "CHECKIN_INIT_CONTRIB_WORKFLOW_FAILURE_MESSAGE");
        }
      }
      else
      {
        // Outside a check-in workflow step, the plain check-in failure text names the original
        // document; m_Revision must be set.
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "CHECKIN_UNFILED_FAILURE_MESSAGE", m_Revision.getDOriginalName());
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_ROOT))
    {
      if(m_Revision != null && m_Revision.getWorkflow() != null
          && (m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision() 
              || m_Revision.getWorkflow().getCurrentStep().isCheckinEdit()))
      {
        if (m_Revision.getDOriginalName() != null && !m_Revision.getDOriginalName().isEmpty() )
        {
          if (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit())
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "CHECKIN_EDIT_REVISION_WORKFLOW_FAILURE_MESSAGE", m_Revision.getDOriginalName() );
          }
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class,
              "CHECKIN_INIT_CONTRIB_WORKFLOW_FAILURE_MESSAGE");
        }
      }
      else
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "CHECKIN_LIBRARY_FAILURE_MESSAGE", m_Revision.getDOriginalName());
      }
    }
    else if (type.equals(UPLOAD_TO_LIBRARY_FOLDER))
    {
      if( m_Revision != null && m_Revision.getWorkflow() != null
          && (m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision() 
              || m_Revision.getWorkflow().getCurrentStep().isCheckinEdit()) )
      {
        if( m_Revision.getDOriginalName() != null && !m_Revision.getDOriginalName().isEmpty() )
        {
          if (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit())
          {
            message = LocalizationUtils.formatMessage(UploadBundle.class,
                "CHECKIN_EDIT_REVISION_WORKFLOW_FAILURE_MESSAGE", m_Revision.getDOriginalName() );
          }
        }
        else
        {
          message = LocalizationUtils.formatMessage(UploadBundle.class,
              "CHECKIN_INIT_CONTRIB_WORKFLOW_FAILURE_MESSAGE");
        }
      }
      else
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
            "CHECKIN_LIBRARY_FOLDER_FAILURE_MESSAGE", m_Revision.getDOriginalName());
      }
    }
    return message;
  }

  public void navigateToDestination(Serializable payload, UIComponent component)
  {
    // The link payload is the folder GUID, or the uploaded revision, whose folder is meant; a GUID
    // that resolves to no folder leaves the page unchanged.
    Folder folder = findFolderByGUID(payload instanceof Revision ? ((Revision)payload).getFParentGUID() : (String)payload);

    if (folder != null)
    {
      SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
      Folder libraryOrFolder = searchBarBean.getFolder();

      searchBarBean.setFolder(folder);

      // With no folder in the search bar before the switch, the query searches all descendants;
      // otherwise it browses the folder's direct children.
      if (libraryOrFolder == null)
      {
        searchBarBean.getDocumentQuery().setMode(DocumentQuery.Mode.SEARCH_DESCENDANTS);
      }
      else
      {
        searchBarBean.getDocumentQuery().setMode(DocumentQuery.Mode.BROWSE_CHILDREN);
      }

      DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
      // The documents view is rebound only when the selected folder differs, which avoids
      // reloading the library already shown.
      if ( null == documentsBean.getSelectedFolder() 
           || !folder.getFFolderGUID().equals( documentsBean.getSelectedFolder().getFFolderGUID() ) )
      {
        documentsBean.setDocumentLibrary(folder);
      }

      // Marks the query to run again and refreshes the main page around the clicked link.
      MainBean mainBean = MainBean.getCurrentInstance();
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);
    }
  }

  /**
   * Initialize method to clear temporary session data
   * 
   */
  public void initialize(PopupFetchEvent popupFetchEvent)
  {
    // Popup fetch resets every per-popup list, counter and flag, so state from an earlier opening
    // of the same view-scoped bean does not leak into this one.
    Profiler.captureEventHandler();
    m_Documents = new ArrayList<UploadDocument>();
    m_FormList = new ArrayList<Form>();
    m_BytesPosted = 0;
    m_BytesPostedStr = "";
    m_KeepAliveTimestamp = 0;
    m_RowSelected = -1;
    m_IsUploadSupported = true;

    // setup the location of the destination
    m_Folder = null;
    m_FolderGUID = null;

    // Both upload modes take the destination from the current folder. Check-in uses the revision's
    // parent GUID, reloading the revision first when a browse view shows it as in workflow but
    // without a loaded workflow.
    if ( !CHECKIN_NEW_REVISION.equals(m_UploadType) )
    {
      // then it is both upload types
      m_Folder = getCurrentFolder();
    }
    else
    {
      if(SearchBean.getCurrentInstance().getSearchBarBean().getDocumentQuery().getMode() == DocumentQuery.Mode.BROWSE_CHILDREN 
          && m_Revision.isInWorkflow() 
          && m_Revision.getWorkflow() == null)
      {
        m_Revision = DocumentManager.getInstance().rediscover(m_Revision, null);
      }
      m_FolderGUID = m_Revision.getFParentGUID();
    }

    // Scan preference and size cap are read again on each fetch so changes between openings take
    // effect.
    m_ScanEnabled = AccPreferencesBean.getCurrentInstance().isUseScanUpload();
    m_MaxUploadFileSize = UploadHelper.getInstance().getMaximumAllowedFileSize();
    // The review-and-edit option defaults to check in and approve; a signature step forces
    // check-in only. Submit-for-review always starts true.
    setWorkflowReviewAndEditOptions(WORKFLOW_OPTION_CHECKIN_AND_APRROVE);
    if(m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null 
        && m_Revision.getWorkflow().getCurrentStep().isSignature())
    {
      setWorkflowReviewAndEditOptions(WORKFLOW_OPTION_CHECKIN_ONLY);
    }
    setWorkflowSubmitForReview(true);
  }

  public Form initializeForm(UIComponent parentComp, Map<String, Serializable> defaultValues)
  {
    // Returns null when building the form fails. Nothing is then added to m_FormList, so
    // m_FormList falls behind m_Documents and uploadClicked reports the missing forms.
    Form form = null;
    try
    {
      // On iOS the revision's stored original name replaces the picked file's name.
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) && JsfUtils.isIosPlatform() && (m_Revision.getDOriginalName() != null))
      {
        defaultValues.put("dOriginalName", m_Revision.getDOriginalName());    
      }
      // A first revision in initial workflow contribution with no file yet gets a check-in form
      // built from the profile and destination folder rather than from the revision alone.
      if (CHECKIN_NEW_REVISION.equals(m_UploadType) && isDocInInitialContribution(m_Revision) && m_Revision.getDRevisionID().longValue() == 1L) 
      {
        form = FormManager.getInstance().getCheckInForm(getDocProfile(), getDestinationFolder(), DocumentManager.getInstance().findByDID(null, m_Revision.getDID()), defaultValues);
        m_FormList.add(form);
      }
      else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
      {
        // Reload the revision.
        Revision rev = DocumentManager.getInstance().findByDID(null, m_Revision.getDID()); 
        
        // setup the location of the destination
        m_FolderGUID = rev.getFParentGUID();
        
        form = FormManager.getInstance().getCheckInForm(rev, defaultValues);
        m_FormList.add(form);
      }
      else if ( UPLOAD.equals(m_UploadType) )
      {
        // Upload mode hands m_FormList to FormManager and does not append the result here.
        form = FormManager.getInstance().getUploadForm(m_DocProfile, m_Folder, defaultValues, m_FormList);
        // The form shown redraws, with its copy links once this form makes the list more than one.
        AdfFacesContext.getCurrentInstance().addPartialTarget(JsfUtils.findComponentViaParent(parentComp, "upldDynLayout"));
      }
      else if ( UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
      {
        form = FormManager.getInstance().getUploadSimilarForm(DocumentManager.getInstance().findByDID(null, m_Revision.getDID()), defaultValues);
        m_FormList.add(form);
      }

    }
    catch (Exception e)
    {
      // Only errors that WccExceptionHandler maps to a user error are shown; any other failure
      // leaves no message.
      WccException userError = WccExceptionHandler.getUserError(e);
      if(userError != null)
      {
        showMessage(parentComp, "METADATA_FORM_ERROR", ERROR_MESSAGE, userError.getErrorMessage());
      }
    }

    return form;
  }

  public void deleteTempFiles()
  {
    // Documents whose transfer never completed have no token and are skipped.
    for (UploadDocument document : m_Documents)
    {
      String token = document.getToken();
      if (token != null)
      {
        UploadHelper.getInstance().delete(token);
      }
    }
  }

  /**
   * Gets the target destination location type used on a successful upload
   * 
   * @param rev
   * @return the target location type
   */
  public String getTargetLocationType(Revision rev)
  {
    String targetLocationType = null;
    // A workflow check-in files into the chosen destination if one is set, else into the
    // revision's current parent when it is foldered, else counts as unfiled. A plain check-in
    // reports Library for any folder GUID and Unfiled otherwise; the upload modes classify
    // m_Folder.
    if ( CHECKIN_NEW_REVISION.equals(m_UploadType) && rev != null && rev.isInWorkflow() && rev.getWorkflow() != null )
    {
      if (getDestinationFolder() != null)
      {
        targetLocationType = setLibOrFolderAsTargetType(getDestinationFolder()); 
      }
      else if (rev.getIsFoldered())
      {
        Folder folder = FolderManager.getInstance().findByGuid(null, rev.getFParentGUID());
        targetLocationType = setLibOrFolderAsTargetType(folder);
      }
      else
      {
        targetLocationType = UPLOAD_UNFILED;
      }
    }
    else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
    {
      if (m_FolderGUID != null)
      {
        targetLocationType = UPLOAD_TO_LIBRARY_ROOT;
      }
      else
      {
        targetLocationType = UPLOAD_UNFILED;
      }
    }
    else if (m_Folder != null)
    {
      targetLocationType = setLibOrFolderAsTargetType(m_Folder);
    }
    else
    {
      targetLocationType = UPLOAD_UNFILED;
    }

    return targetLocationType;
  }

  public void uploadClicked(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();
    int uploadCount = 0;
    try
    {
      // Every file needs a form; the message carries how many forms are missing.
      if (m_Documents.size() > m_FormList.size())
      {
        showMessage(actionEvent.getComponent(), "METADATA_FORM_MISSING_ERROR", ERROR_MESSAGE, null,
            m_Documents.size() - m_FormList.size());
      }
      else
      {
        // Refreshes temporary files before validation, which can take a while over many forms.
        extendTempFileTimeout();

        List<Revision> revisionList = new ArrayList<Revision>();
        StringBuffer detailError = new StringBuffer();
        // Returns -1 when every form is valid and fills revisionList in form order; otherwise
        // returns the first failing row.
        int row = getInvalidRow(revisionList, detailError);
        if (row < 0)
        {
          // reset the upload zone
          initUploadZone(true);

          // Check in each revision with its uploaded content
          BigInteger dID = null;
          boolean checkDocForWorkflowReview = true;
          boolean anyDocInWorkflowReview = false;
          boolean iOSPlatform = JsfUtils.isIosPlatform();

          // revisionList and m_Documents share indexes because getInvalidRow builds one revision
          // per form in order and stops at the first failure.
          for (int index = 0; index < revisionList.size(); index++)
          {
            Revision revision = revisionList.get(index);
            UploadDocument document = m_Documents.get(index);
            String token = document.getToken();
            String fileType = document.getFileType();

            InputStream inputStream = UploadHelper.getInstance().getInputStream(token);
            try
            {
              // A workflow document without a checked-in file is filed in the
              // chosen destination folder
              if(m_Revision != null && m_Revision.isInWorkflow() 
                  && m_Revision.getWorkflow() != null
                  && getDestinationFolder() != null
                  && (m_Revision.getDOriginalName() == null || m_Revision.getDOriginalName().isEmpty()))
              {
                revision.setFParentGUID(getDestinationFolder().getFFolderGUID());
              }
              
              // Arguments: the revision, a flag that is true for new documents, whether the client
              // is iOS, the workflow state from determineWorkflowState, the temporary file's
              // content, and its type.
              dID = DocumentManager.getInstance().checkIn(revision,
                                                          !CHECKIN_NEW_REVISION.equals(m_UploadType),
                                                          iOSPlatform,
                                                          determineWorkflowState(m_Revision),
                                                          inputStream,
                                                          fileType);
              document.setIsUploaded(true);
              uploadCount++;
            }
            finally
            {
              // The stream is closed and the temporary file deleted even when checkIn throws. The
              // exception then reaches the outer catch, so later files are not attempted and
              // uploadCount holds only the successes.
              inputStream.close();
              // Clean up the temporary upload
              UploadHelper.getInstance().delete(token);
              extendTempFileTimeout();
            }
            
            // Each new revision is reloaded until one is found at a review step; after that the
            // extra lookups stop.
            if (checkDocForWorkflowReview)
            {
              Revision rev = DocumentManager.getInstance().findByDID(null, dID);
              if ( rev.isInWorkflow() && rev.getWorkflow() != null && rev.getWorkflow().getCurrentStep().isReview() )
              {
                checkDocForWorkflowReview = false;
                anyDocInWorkflowReview = true;
              }
            }
          }          

          // dID is the last checked-in document, which is the only one in the single-file modes.
          if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
          {
            Revision rev = DocumentManager.getInstance().findByDID(null, dID);
            registerCheckInSuccessMessage(rev, anyDocInWorkflowReview);
          }
          // Upload success message, with a link to the document if only one was uploaded
          else if (UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) || UPLOAD.equals(m_UploadType))
          {
            // Only a single upload gets a linked message, so only then is the revision reloaded.
            if (m_Documents.size() == 1)
            {    
                Revision rev = DocumentManager.getInstance().findByDID(null, dID);
                registerUploadSuccessMessage(uploadCount, rev, anyDocInWorkflowReview); 
            }
            else
            {
              registerUploadSuccessMessage(uploadCount, null, anyDocInWorkflowReview);
            }
          }

          // From the properties view, the viewer and properties are refreshed to the new revision;
          // otherwise the main results are re-queried.
          if (m_IsDocPropContext)
          {
            // Update the DocInfoBean
            DocInfoBean docInfoBean = DocInfoBean.getCurrentInstance();

            if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
            {
              Revision rev = DocumentManager.getInstance().findByDID(null, dID);
              docInfoBean.updateViewerDocumentRevision(dID, rev.getDCreateDate().getTime());
            }
            docInfoBean.updateDocProperties(JsfUtils.findComponentViaParent(actionEvent
                .getComponent(), "checkInUploadPopup"),
                DocInfoBean.USE_REVISION.USE_REVISION_TIP);
          }
          else
          {
            // Refresh the query and main page results
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(actionEvent.getComponent());
          }
          
          // Clear temp files
          m_Documents.clear();
          ExtendedRenderKitService service = Service.getRenderKitService(FacesContext
                                                                         .getCurrentInstance(),
                                                                         ExtendedRenderKitService.class);
          service.addScript(FacesContext.getCurrentInstance(), "deleteJSFiles()");
          RichPopup popupComp = (RichPopup)JsfUtils.findComponentViaParent(actionEvent
              .getComponent(), "checkInUploadPopup");
          popupComp.hide();
          JsfUtils.refreshPopup(actionEvent);
        }
        else
        {
          // A validation failure shows the error, with detail when getInvalidRow supplied some,
          // marks the failing file invalid and opens its form.
          if (detailError.length() == 0)
          {
            showMessage(actionEvent.getComponent(), "METADATA_VALIDATION_ERROR", ERROR_MESSAGE, null);
          }
          else
          {
            showMessage(actionEvent.getComponent(), "METADATA_VALIDATION_ERROR", ERROR_MESSAGE, 
                detailError.toString());
          }

          UploadDocument document = m_Documents.get(row);
          document.setMetaDataValid(false);
          rowClicked(row, true);
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure closes the popup. The user sees a message only when the exception maps to a
      // user error, and in upload mode the failed count is based on uploadCount.
      ExtendedRenderKitService service = Service.getRenderKitService(FacesContext
          .getCurrentInstance(), ExtendedRenderKitService.class);
      service.addScript(FacesContext.getCurrentInstance(), "deleteJSFiles()");
      
      RichPopup popupComp = (RichPopup)JsfUtils.findComponentViaParent(actionEvent.getComponent(),
          "checkInUploadPopup");
      popupComp.hide();
      JsfUtils.refreshPopup(actionEvent);
      
      WccException userError = WccExceptionHandler.getUserError(ex);
      if(userError != null)
      {
        String message = null;
        if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
        {
          message = registerCheckInFailureMessage();
        }
        else
        {
          message = registerUploadFailureMessage(uploadCount);
        }
        
        MessageUtils.addWccErrorMessage(message , userError);
      }      
    }
  }

  public void cancelClicked(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();
    // Resets the drop zone and hides the popup without deleting temporary files;
    // popupCanceledListener does that cleanup.
    initUploadZone(true);
    RichPopup popupComp = (RichPopup)JsfUtils.findComponentViaParent(actionEvent.getComponent(),
        "checkInUploadPopup");

    popupComp.hide();
  }

  public void popupCanceledListener(PopupCanceledEvent popupCanceledEvent)
  {
    // Does not read its event, which lets checkInUploadPopupClosed call it with null. It clears
    // the form, deletes every temporary file by token, empties the list and clears client-side
    // files.
    Profiler.captureEventHandler();
    initUploadZone(true);
    this.getDynamicFormBean().reset();
    ExtendedRenderKitService service = Service.getRenderKitService(FacesContext
        .getCurrentInstance(), ExtendedRenderKitService.class);
    // Clear temp files 
    deleteTempFiles();
    m_Documents.clear();
    service.addScript(FacesContext.getCurrentInstance(), "deleteJSFiles()");

  }

  public String getBytesPostedStr()
  {
    return m_BytesPostedStr;
  }

  public void setBytesPostedStr(String bytes)
  {
    m_BytesPostedStr = bytes;
  }

  public int getMaxNumberOfFiles()
  {
    return m_MaxNumberOfFiles;
  }

  public String getBrowseText()
  {
    String localizedBrowseString = LocalizationUtils.formatMessage(UploadBundle.class, "BROWSE");
    return localizedBrowseString;
  }

  public String getInputFileText()
  {
    String localizedFileString = LocalizationUtils.formatMessage(UploadBundle.class, "FILE");
    return localizedFileString;
  }

  public String getCookies()
  {
    // Joins every cookie of the current request as name=value pairs each followed by "; "; for
    // example, a=1 and b=2 give a=1; b=2; . The result becomes the scan applet's Cookies
    // parameter.
    HttpServletRequest hsr = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext()
        .getRequest();
    Cookie[] cookies = hsr.getCookies();
    StringBuffer cookieString = new StringBuffer();

    for (Cookie cookie : cookies)
    {
      cookieString.append(cookie.getName() + "=" + cookie.getValue() + "; ");
    }

    String allCookies = cookieString.toString();
    return allCookies;
  }

  public String getUserName()
  {
    // The authenticated user name becomes the scan applet's UserID parameter.
    return WccContext.getWccSession().getUsernameAsAuthenticated();
  }

  public void handleScanEvent(ClientEvent clientEvent)
  {
    Profiler.captureEventHandler();
    // A URL whose host does not match this request's server is refused with a scan error before
    // any state changes.
    String serverURL = (String)clientEvent.getParameters().get("serverURL");
    if (!isRequestHostUrl(serverURL))
    {
      showMessage(clientEvent.getComponent(), "SCAN_ERROR_MESSAGE", ERROR_MESSAGE, null);
      return;
    }
    m_ScanFileURL = serverURL;
    // Stores the token for scanConfirmDialogListener, has the client download the scan descriptor
    // through a hidden button, then opens the confirmation dialog.
    m_ScanToken = (String)clientEvent.getParameters().get("scanToken");
    UIComponent jnlpDownloadBtn = JsfUtils.findComponentViaParent(clientEvent.getComponent(),
        "invisibleJnlpDownloadBtn");
    JsfUtils.invokeJavaScript("downloadScanJnlp('" + jnlpDownloadBtn.getClientId() + "')");
    RichPopup scanConfirmationDialog = (RichPopup)JsfUtils.findComponentViaParent(clientEvent
        .getComponent(), "scanDoneConfirmation");
    RichPopup.PopupHints hints = new RichPopup.PopupHints();
    scanConfirmationDialog.show(hints);
  }

  private boolean isRequestHostUrl(String url)
  {
    if (url == null)
    {
      return false;
    }
    HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext()
        .getRequest();
    try
    {
      URI resolved = new URI(request.getRequestURL().toString()).resolve(new URI(url.trim()));
      String host = resolved.getHost();
      return host != null && host.equalsIgnoreCase(request.getServerName());
    }
    catch (URISyntaxException | IllegalArgumentException e)
    {
      return false;
    }
  }

  /**
   * Refreshes the popup of the given action.
   * 
   * @param actionEvent
   */
  public void refreshUploadDialog(ActionEvent actionEvent)
  {
    JsfUtils.refreshPopup(actionEvent);
  }

  public String getScanFileURL()
  {
    return m_ScanFileURL;
  }

  public static void invokePopup(String popupId)
  {
    // popupId must be the absolute client id. It is inserted into the script text as given, and a
    // null id queues nothing.
    if (popupId != null)
    {
      ExtendedRenderKitService service = Service.getRenderKitService(FacesContext
          .getCurrentInstance(), ExtendedRenderKitService.class);
      StringBuffer showPopup = new StringBuffer();
      showPopup.append("var hints = new Object();");
      showPopup.append("var popupObj=AdfPage.PAGE.findComponentByAbsoluteId('" + popupId
          + "'); popupObj.show(hints);");
      service.addScript(FacesContext.getCurrentInstance(), showPopup.toString());
    }
  }

  public String getDialogTitle()
  {
    String message = null;
    if ( UPLOAD.equals(m_UploadType) )
    {
      message = LocalizationUtils.formatMessage(UploadBundle.class, "DOCUMENT_UPLOAD");
    }
    else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
    {
      // A workflow check-in on an edit step, or of a revision with no file yet, gets the titled
      // dialog; any other check-in uses the plain title.
      if(m_Revision != null 
        && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null 
        && (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit() || 
            m_Revision.getDOriginalName() == null || m_Revision.getDOriginalName().isEmpty()) )
      {
        message = LocalizationUtils.formatMessage(UploadBundle.class,
          "DOCUMENT_CHECK_IN_WITHOUT_REVISION", ElFunctions.truncateAt(getDocumentName(),60));
      }
      else 
      {
      message = LocalizationUtils.formatMessage(UploadBundle.class, "DOCUMENT_CHECK_IN");
      }
    }
    else if ( UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
    {
      message = LocalizationUtils.formatMessage(UploadBundle.class, "UPLOAD_SIMILAR_DOCUMENT");
    }
      
    return message;
  }

  public WccHelpDefinition.HelpContext getContextSensitiveHelpKey()
  {
    WccHelpDefinition.HelpContext key = null;
    if ( UPLOAD.equals(m_UploadType) )
    {
      key = WccHelpDefinition.HelpContext.UPLOAD_NEW_DOCUMENT;
    }
    else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
    {
      // Uses the same condition as getDialogTitle, so the help topic matches the dialog shown.
      if(m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null
          && (m_Revision.getWorkflow().getCurrentStep().isCheckinEdit() 
              || m_Revision.getDOriginalName() == null || m_Revision.getDOriginalName().isEmpty()) )
      {
        key = WccHelpDefinition.HelpContext.UPLOAD_CHECK_IN; 
      }
      else
      {
        key = WccHelpDefinition.HelpContext.UPLOAD_CHECK_IN_NEW_REVISION;
      }
    }
    else if ( UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
    {
      key = WccHelpDefinition.HelpContext.UPLOAD_SIMILAR_DOCUMENT;
    }
    return key;
  }

  public String getDocumentName()
  {
    // Requires m_Revision; only the check-in and similar-document paths call it.
    return m_Revision.getDisplayName();
  }

  public Revision getRevision()
  {
    return m_Revision;
  }

  public void setRevision(Revision m_Revision)
  {
    this.m_Revision = m_Revision;
  }

  public int getHeight()
  {
    int height = 300;

    // Returns 243 in the single-file modes and 300 otherwise.
    if (CHECKIN_NEW_REVISION.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType))
    {
      height = 243;
    }

    return height;
  }

  public void fileSelected(ValueChangeEvent valueChangeEvent) throws IOException
  {
    // Fallback path for browsers without drag and drop: the server receives the file through the
    // input component, and the file then follows the same steps as dropped files.
    hideError(valueChangeEvent.getComponent());

    // Checks for equality with the limit, since files are added one at a time.
    if (m_Documents.size() == m_MaxNumberOfFiles)
    {
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
      {
        showMessage(valueChangeEvent.getComponent(), "CHECK_IN_ONE_FILE", ERROR_MESSAGE, null,
            m_MaxNumberOfFiles);
      }
      else if ( UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) )
      {
        showMessage(valueChangeEvent.getComponent(), "UPLOAD_ONE_FILE_SIMILAR", ERROR_MESSAGE,
            null, m_MaxNumberOfFiles);
      }
      else
      {
        showMessage(valueChangeEvent.getComponent(), "MAX_FILES_EXCEEDED_ERROR", ERROR_MESSAGE,
            null, m_MaxNumberOfFiles);
      }
    }
    else
    {
      String token = null;
      try
      {
        UploadedFile file = (UploadedFile)valueChangeEvent.getNewValue();
        long fileLength = (file == null) ? 0 : file.getLength();

        // Checks run in order: uploads disabled, empty or missing file, then over the cap. Only a
        // file that passes all three is stored.
        if (m_MaxUploadFileSize == 0L)
        {
          showMessage(valueChangeEvent.getComponent(), "UPLOAD_DISABLED_ERROR", ERROR_MESSAGE, null);
        }
        else if ( fileLength == 0L )
        {
          showMessage(valueChangeEvent.getComponent(), "ZERO_FILE_SIZE_ERROR",
                ERROR_MESSAGE, null);
        }
        else if ((m_MaxUploadFileSize > 0L) && (fileLength > m_MaxUploadFileSize))
        {
          String maxSizeKB = ElFunctions.getFileSizeInKB(m_MaxUploadFileSize);
          showMessage(valueChangeEvent.getComponent(), "MAX_FILE_SIZE_ERROR",
              ERROR_MESSAGE, null, maxSizeKB);
        }
        else 
        {
          // Stores the file, adds its row, then reports it complete at the last index so the byte
          // total and the button state update as for a client transfer.
          token = UploadHelper.getInstance().processUploadedFile(file);
          addDocument(valueChangeEvent.getComponent(), file);
          updateProgress(valueChangeEvent.getComponent(), m_Documents.size() - 1, 100, token,
              file.getFilename(), null);
        }
      }
      catch (Exception e)
      {
        // On failure, shows a user error when one maps, closes the file popup and deletes the
        // temporary file of this file only, if one was stored.
        WccException userError = WccExceptionHandler.getUserError(e);
        if(userError != null)
        {
          showMessage(valueChangeEvent.getComponent(), "BROWSE_FILE_ERROR", ERROR_MESSAGE, userError.getErrorMessage());
        }  
        RichPopup filePopup = (RichPopup)JsfUtils.findComponentViaParent(valueChangeEvent
            .getComponent(), "fileSelectPopup");
        filePopup.cancel();
        if (token != null)
        {
          UploadHelper.getInstance().delete(token);
        }
      }
    }
    // The file popup is closed on every path, including after the catch block has already
    // cancelled it.
    RichPopup filePopup = (RichPopup)JsfUtils.findComponentViaParent(valueChangeEvent.getComponent(),
        "fileSelectPopup");
    filePopup.cancel();
  }

  public void addDocument(UIComponent parentComp, UploadedFile file)
  {
    Map<String, Serializable> defaultValues = new HashMap<String, Serializable>();
    UploadDocument obj = new UploadDocument();
    obj.setFileName(file.getFilename());
    obj.setFileType(file.getContentType());
    obj.setSize(file.getLength());
    obj.setFormattedSize(formatFileSize(file.getLength()));
    obj.setTransferStatus(0);
    m_Documents.add(obj);

    if ( UPLOAD.equals(m_UploadType) || UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType) || CHECKIN_NEW_REVISION.equals(m_UploadType))
    {
      defaultValues.put("dOriginalName", file.getFilename());

    }

    // The instruction splitter is the anchor for all later component lookups, and it is hidden
    // once a file exists.
    RichPanelSplitter instrComp = (RichPanelSplitter)JsfUtils.findComponentViaParent(parentComp,
        "ciUpldInstr");
    initializeForm(instrComp, defaultValues);

    if (m_Documents.size() > 0)
    {
      instrComp.setVisible(false);
    }

    AdfFacesContext.getCurrentInstance().addPartialTarget(
        JsfUtils.findComponentViaParent(instrComp, "uploadFilelist"));

    AdfFacesContext.getCurrentInstance().addPartialTarget(instrComp);

    AdfFacesContext.getCurrentInstance().addPartialTarget(
        (RichButton)JsfUtils.findComponentViaParent(instrComp, "ciUpldBtn"));

    // Simulate a click on the first document in the list
    if (m_RowSelected == -1 && m_FormList.size() > 0)
    {
      // When nothing is selected, the first row is auto-selected with the same workflow rule as
      // the drop and scan handlers.
      Form form1 = m_FormList.get(0);
      if ( CHECKIN_NEW_REVISION.equals(m_UploadType) && m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null )
      {
        rowClicked(0, false);
      }
      else 
      {
        rowClicked(0, form1.isPromptForMetadata() );
      }
    }
  }

  public void resetFileInput(PopupFetchEvent popupFetchEvent)
  {
    Profiler.captureEventHandler();
    UIComponent uploadFileComp = JsfUtils.findComponentViaParent(popupFetchEvent.getComponent(),
        "uploadFileInput");
    // Resets the file input on popup fetch so that no value from a previous opening remains in it.
    ResetUtils.reset(uploadFileComp);
  }

  public String getFolderPath()
  {
    // Requires m_Folder; unfiled uploads leave it null.
    return m_Folder.getPath();
  }

  public void extendTempFileTimeout()
  {
    long currentTime = System.currentTimeMillis();
    long timeInterval = 0;

    // The first call only starts the clock. Later calls refresh temporary files only after more
    // than 300 seconds: a call 301 seconds after the stamp sends keep-alives, while one at exactly
    // 300 does not.
    if (m_KeepAliveTimestamp == 0)
    {
      m_KeepAliveTimestamp = currentTime;
    }
    else
    {
      timeInterval = (currentTime - m_KeepAliveTimestamp) / 1000; // convert to seconds
    }
    if (timeInterval > KEEP_ALIVE_INTERVAL_IN_SECONDS && m_Documents != null)
    {
      // Extend the timeout on ALL documents
      for (UploadDocument document : m_Documents)
      {
        // Only files fully transferred but not yet checked in still have temporary files to keep.
        if (document.getTransferStatus() == 100 && !document.isUploaded())
        {
          UploadHelper.getInstance().keepAlive(document.getToken());
        }
      }
      m_KeepAliveTimestamp = System.currentTimeMillis();
    }
  }

  public void rowClicked(ClientEvent clientEvent)
  {
    Profiler.captureEventHandler();
    // Index arrives as a Double; a user click always expands the metadata section.
    rowClicked( ( (Double)clientEvent.getParameters().get("index") ).intValue(), true);
  }
  
  private void rowClicked(int rowSelected, boolean showDetails)
  {
    // The selection is recorded even when no form exists for the row; the missing form is then
    // reported as an error.
    m_RowSelected = rowSelected;
    UIComponent dropZone = getPglDropZone();
    UIComponent parentComp = JsfUtils.findComponentViaParent(dropZone, "uploadFilelist");
    AdfFacesContext.getCurrentInstance().addPartialTarget(parentComp);
    if (m_FormList.size() > m_RowSelected)
    {
      // Shows the row's form in the dynamic form and enables metadata. The workflow section is
      // enabled and expanded only for a revision with a loaded workflow.
      setForm(m_FormList.get(m_RowSelected));
      UIComponent uiComponent = JsfUtils.findComponentViaParent(parentComp, "upldDynLayout");
      AdfFacesContext.getCurrentInstance().addPartialTarget(uiComponent);
      disableMetaData(parentComp, false);
      
      if(m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null)
      {
        disableWorkflow(parentComp, false);
      }
      if(m_Revision != null && m_Revision.isInWorkflow() && m_Revision.getWorkflow() != null)
      {
        expandWorkflowShowDetails(parentComp);
      }
      if ( showDetails )
      {
        expandShowDetails(parentComp);
      }
    }
    else
    {
      showMessage(parentComp, "METADATA_FORM_ERROR", ERROR_MESSAGE, null);
    }
  }
  
  public int getRowSelected()
  {
    return m_RowSelected;
  }

  public void setRowSelected(int index)
  {
    m_RowSelected = index;
  }

  public List<Profile> getUploadProfiles()
  {
    // Returns the cache that isShowProfileMenu fills; it is null until that method has run.
    return m_Profiles;
  }

  public Profile getUploadProfile()
  {
    // Returns the first cached profile, or null when none exist; the cache must already be loaded.
    Profile profile = null;
    List<Profile> profiles = getUploadProfiles();
    if (profiles.size() > 0)
    {
      profile = profiles.get(0);
    }
    return profile;
  }

  public boolean isShowProfileMenu()
  {
    // Reloads profiles only when the folder context changes. With no folder, the cache is reloaded
    // if empty or if it was loaded for a folder; with a folder, it is reloaded if empty or loaded
    // for a different GUID. The menu shows only with more than one profile.
    String folderGUID = getCurrentFolderGUID();
    boolean ret = false;

    if ( folderGUID == null )
    {
      if ( m_Profiles == null || m_FolderProfileGUID != null )
      {
        m_Profiles = FormManager.getInstance().getUploadProfiles( (String)null );
        m_FolderProfileGUID = folderGUID;
      }
    }
    else if ( m_Profiles == null || ! folderGUID.equals(m_FolderProfileGUID) )
    {
      Folder folder = getCurrentFolder();
      m_Profiles = FormManager.getInstance().getUploadProfiles(folder);
      m_FolderProfileGUID = folderGUID;
    }
    
    if (m_Profiles.size() > 1)
    {
      ret = true;
    }

    return ret;
  }

  public void forceResetProfiles()
  {
    // Clearing the GUID forces a reload on the next isShowProfileMenu call only when a folder is
    // current; with no folder and an existing cache, nothing is reloaded.
    m_FolderProfileGUID = null;
  }

  public DynamicFormBean getDynamicFormBean()
  {
    return m_DynamicFormBean;
  }

  private void setForm(Form form)
  {
    // Everything shown and validated through DynamicFormBean applies to this form until the next
    // setForm.
    m_DynamicFormBean.setForm(form);
  }

  public void showDetailListener(DisclosureEvent disclosureEvent)
  {
    // Keeps the metadata section's disclosure in line with the header toggle.
    if (disclosureEvent.isExpanded())
    {
      expandShowDetails(disclosureEvent.getComponent());
    }
    else
    {
      collapseShowDetails(disclosureEvent.getComponent());
    }
  }
  
  public void showWorkflowDetailListener(DisclosureEvent disclosureEvent)
  {
    if(disclosureEvent.isExpanded())
    {
      expandWorkflowShowDetails(disclosureEvent.getComponent());
    }
    else
    {
      collapseWorkflowDetails(disclosureEvent.getComponent());
    }
  }

  public int getInvalidRow(List<Revision> revisions, StringBuffer detailError)
  {
    // Validates forms in order and stops at the first failure. For each valid form it builds a
    // revision from the file's name and size plus the form's fields, sets the destination, and
    // runs the revision validation.
    int row = -1;
    List<String> contentIDList = new ArrayList<String>();
    List<String> labelList = new ArrayList<String>();
    for (int i = 0; i < m_FormList.size(); i++)
    {
      /*
       * Validate meta data
       */
      Form form = m_FormList.get(i);
      // Each form is swapped into the dynamic bean before it is validated; the last one checked
      // remains shown afterwards.
      setForm(form);
      assert m_DynamicFormBean.getForm() == form;
      if (!m_DynamicFormBean.validateForm())
      {
        row = i;
        break;
      }
      else
      {
        UploadDocument document = m_Documents.get(i);
        String fileName = document.getFileName();
        long size = document.getSize();

        Revision revision = new Revision();
        revision.setDOriginalName(fileName);
        revision.setDFileSize(size);

        // When checking in a new revision, keep the dDocName of the document
        if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
        {
          revision.setDDocName(m_Revision.getDDocName());
        }

        m_FormList.get(i).updateRevision(revision);

        String dDocName = revision.getDDocName();
        String dDocTitle = revision.getDDocTitle();


        // A blank content id is cleared to null on both the local and the revision, and is left
        // out of the uniqueness check.
        if (dDocName != null && dDocName.trim().equals(""))
        {
          dDocName = null;
          revision.setDDocName(null);
        }

        if (dDocName != null)
        {
          // Content ids are compared in upper case, so abc and ABC in one batch collide; the error
          // text goes into detailError.
          dDocName = dDocName.toUpperCase();

          if (contentIDList.contains(dDocName))
          {
            row = i;

            // content id must be unique across uploading batch.
            detailError.append(LocalizationUtils.formatMessage(UploadBundle.class,
                "CONTENT_ID_UNIQUE_ERROR"));
            return row;
          }
          else
          {
            contentIDList.add(dDocName);
          }
        }

        // Upload modes file into m_Folder and its instance. Check-in uses m_FolderGUID when set,
        // and always the original revision's instance.
        if ( !CHECKIN_NEW_REVISION.equals(m_UploadType) && m_Folder != null)
        {
          revision.setFParentGUID(m_Folder.getFFolderGUID());
          revision.setWccInstanceName(m_Folder.getWccInstanceName());
        }
        else if ( CHECKIN_NEW_REVISION.equals(m_UploadType) )
        {
          if ( m_FolderGUID != null )
          {
            revision.setFParentGUID(m_FolderGUID);
          }
          revision.setWccInstanceName(m_Revision.getWccInstanceName());
        }

        boolean newDocument = !CHECKIN_NEW_REVISION.equals(m_UploadType);
        // newDocument is false only for check-in, so the revision is validated as an update to an
        // existing document.
        DocumentManager.Validation validation = m_DynamicFormBean.validateRevision(revision,
            newDocument, null);
        if (validation.isValid())
        {
          revisions.add(revision);
          document.setMetaDataValid(true);
        }
        else
        {
          row = i;
          break;
        }
      }
    }
    return row;
  }

  public void checkInUploadPopupClosed(ClientEvent event)
  {
    Profiler.captureEventHandler();
    // Runs the full cancel cleanup, then restores the global message saved elsewhere.
    popupCanceledListener(null);
    GlobalMessageBean.getCurrentInstance().restoreMessage();
  }

  public boolean getDocPropContext()
  {
    return m_IsDocPropContext;
  }

  public void setDocPropContext(boolean docPropContext)
  {
    m_IsDocPropContext = docPropContext;
  }

  public void disableMetaData(UIComponent parentComp, boolean state)
  {
    RichShowDetailHeader showDetailComp = (RichShowDetailHeader)JsfUtils.findComponentViaParent(
        parentComp, "upldShowDynLayout");
    // Only the style class changes; the header is refreshed so the greyed-out look appears.
    if (state)
    {
      showDetailComp.setStyleClass("disabled");
    }
    else
    {
      showDetailComp.setStyleClass("");
    }
    AdfFacesContext.getCurrentInstance().addPartialTarget(showDetailComp);
    
  }
  
  public void disableWorkflow(UIComponent parentComp, boolean state)
  {
    RichShowDetailHeader showDetailWorkflowComp = (RichShowDetailHeader)JsfUtils.findComponentViaParent(
        parentComp, "upldShowWorkflow");
    // Also records whether the workflow section is enabled, which the page reads through
    // getShowDetailWorkflowComp.
    if (state)
    {
      showDetailWorkflowComp.setStyleClass("disabled");
      setShowDetailWorkflowComp(false);
    }
    else
    {
      showDetailWorkflowComp.setStyleClass("");
      setShowDetailWorkflowComp(true);
    }
    AdfFacesContext.getCurrentInstance().addPartialTarget(showDetailWorkflowComp);
  }

  public void setShowDetailWorkflowComp(boolean showDetailWorkflowCompEnabled)
  {
    m_IsShowDetailWorkflowCompEnabled = showDetailWorkflowCompEnabled;
  }
  
  public boolean getShowDetailWorkflowComp()
  {
    return m_IsShowDetailWorkflowCompEnabled;
  }

  private void collapseShowDetails(UIComponent parentComp)
  {
    // These four helpers set disclosure only and add no partial target, so callers must refresh
    // the affected area themselves.
    RichShowDetailHeader showDetail = (RichShowDetailHeader)JsfUtils.findComponentViaParent(
        parentComp, "upldShowDynLayout");
    showDetail.setDisclosed(false);
  }
  
  private void collapseWorkflowDetails(UIComponent parentComp)
  {
    RichShowDetailHeader showDetail = (RichShowDetailHeader)JsfUtils.findComponentViaParent(
        parentComp, "upldShowWorkflow");
    showDetail.setDisclosed(false);
  }

  private void expandShowDetails(UIComponent parentComp)
  {
    RichShowDetailHeader showDetail = (RichShowDetailHeader)JsfUtils.findComponentViaParent(
        parentComp, "upldShowDynLayout");
    showDetail.setDisclosed(true);
  }
  
  private void expandWorkflowShowDetails(UIComponent parentComp)
  {
    RichShowDetailHeader showDetail = (RichShowDetailHeader)JsfUtils.findComponentViaParent(
        parentComp, "upldShowWorkflow");
    showDetail.setDisclosed(true);
  }

  public String getCurrentFolderGUID()
  {
    String folderGUID = null;

    // In the properties view the current folder is the revision's parent; elsewhere it is the
    // search bar's folder, and null when none.
    if(m_IsDocPropContext)
    {
      folderGUID = m_Revision.getFParentGUID();
    }
    else
    {
      SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
      Folder libraryOrFolder = searchBarBean.getFolder();
      if( libraryOrFolder != null )
      {
        folderGUID = libraryOrFolder.getFFolderGUID();
      }
    }
    return folderGUID;
  }

  public Folder getCurrentFolder()
  {
    Folder libraryOrFolder = null;
    // The properties view and the similar-document mode resolve the revision's parent GUID through
    // FolderManager; other cases use the search bar's folder.
    if (!m_IsDocPropContext && !UPLOAD_SIMILAR_DOCUMENT.equals(m_UploadType))
    {
      SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
      libraryOrFolder = searchBarBean.getFolder();
    }
    else
    {
      String folderGUID = m_Revision.getFParentGUID();
      libraryOrFolder = (folderGUID == null) ? null : FolderManager.getInstance().findByGuid(null, folderGUID);
    }
    return libraryOrFolder;
  }

  public Folder findFolderByGUID(String guid)
  {
    Folder folder = null;
    // Reuses m_Folder when the GUIDs match, and otherwise looks the folder up.
    if (m_Folder != null && m_Folder.getFFolderGUID().equals(guid))
    {
      folder = m_Folder;
    }
    else
    {
      folder = FolderManager.getInstance().findByGuid(null, guid);
    }
    return folder;
  }

  public String getFolderName()
  {
    String folderName = null;
    if (m_Folder != null)
    {
      folderName = m_Folder.getFFolderName();
    }
    return folderName;
  }
  
  public boolean isDisableUpload()
  {
    boolean disableUpload = false;
    SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
    Folder libraryOrFolder = searchBarBean.getFolder();
    // With a folder in the search bar, upload is blocked during descendant searches or when the
    // folder's capabilities deny creating child documents. Without one, library, favorite, folder
    // and asset queries block it.
    if (libraryOrFolder != null)
    {
      // Use the search bar's folder to determine if we will allow upload
      DocumentsBean documentBean = DocumentsBean.getCurrentInstance();
      Map<String, Boolean> capabilityMap = documentBean.getFolderMenuCapabilities();

      if( documentBean.getDocumentQuery().getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS ||
          (capabilityMap != null && !capabilityMap.get("CREATE_CHILD_DOCUMENT")) )
      {
        disableUpload = true;
      }
    }
    else if(searchBarBean.getQueryType().equals(SearchBarBean.QueryType.LIBRARY_QUERY) || 
        searchBarBean.getQueryType().equals(SearchBarBean.QueryType.FAVORITE_QUERY) ||
          searchBarBean.getQueryType().equals(SearchBarBean.QueryType.FOLDER_QUERY) ||
            searchBarBean.getQueryType().equals(SearchBarBean.QueryType.ASSET_QUERY))
    {
      disableUpload = true;
    }
    return disableUpload;
  }
  
  public boolean isScanEnabled()
  {
    return m_ScanEnabled;
  }

  public String getUploadMenuIcon()
  {
    // The icon follows the same rule as isDisableUpload.
    if(isDisableUpload())
    {
      return "/resources/wcc/images/upload_dis.png";
    }
      return "/resources/wcc/images/upload_ena.png";
  }
  
  public void showUploadPopup(ActionEvent event)
  {
    Profiler.captureEventHandler();
    RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(event.getComponent(),
        "checkInUploadPopup");
    RichPopup.PopupHints hints = new RichPopup.PopupHints();
    popup.show(hints);
  }

  public void fileNameClicked(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();
    UIComponent comp = actionEvent.getComponent();
    // Index comes from the component's index attribute; a negative index is ignored.
    int index = (int)(Integer)comp.getAttributes().get("index");
    if (index >= 0)
    {
      rowClicked( index, true );
    }
  }
  
  public void setWorkflowReviewAndEditOptions(String WorkflowReviewAndEditOptions)
  {
    m_WorkflowReviewAndEditOptions = WorkflowReviewAndEditOptions;
  }

  public String getWorkflowReviewAndEditOptions()
  {
    return m_WorkflowReviewAndEditOptions;
  }
  
  public void setWorkflowSubmitForReview(boolean WorkflowSubmitForReview)
  {
    m_WorkflowSubmitForReview = WorkflowSubmitForReview;
  }
  
  public boolean isWorkflowSubmitForReview()
  {
    return m_WorkflowSubmitForReview;
  }

  public void setDestinationFolder(Folder DestinationFolder)
  {
    m_DestinationFolder = DestinationFolder;
  }
  
  public Folder getDestinationFolder()
  {
    return m_DestinationFolder;
  }
  
  private boolean determineWorkflowState(Revision revision)
  {
    // The caller passes m_Revision, so the null-workflow test and the step checks look at the same
    // revision. The result is false for a review-and-edit step set to check-in only, or for an
    // initial contribution with submit-for-review turned off, and true otherwise.
    boolean workflowState = true;
    
    if (revision != null && revision.isInWorkflow() && m_Revision.getWorkflow() != null 
        && ((revision.getWorkflow().getCurrentStep().isReviewAndEdit() && getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY))
            || (revision.getWorkflow().getCurrentStep().isInitialContribution() && !isWorkflowSubmitForReview())) )
    {
      workflowState = false;
    }
    
    return workflowState;
  }
 
  private boolean isDocInInitialContribution(Revision revision)
  {
    // True only for an in-workflow revision at the initial contribution step that has no original
    // file name yet.
    if(revision.isInWorkflow() && revision.getWorkflow() != null 
        && revision.getWorkflow().getCurrentStep().isInitialContribution()
        && (revision.getDOriginalName() == null || revision.getDOriginalName().isEmpty()) )
    {
      return true;
    }
    return false;
  }
  
  private String setLibOrFolderAsTargetType(Folder folder)
  {
    String targetLocationType = null;
    
    // Libraries map to Library; any other folder maps to LibraryFolder.
    if (folder.isLibrary())
    {
      targetLocationType = UPLOAD_TO_LIBRARY_ROOT;
    }
    else
    {
      targetLocationType = UPLOAD_TO_LIBRARY_FOLDER;
    }
    
    return targetLocationType;
  }
  
  private void initUploadZone(boolean status)
  {
    // Show or hide the instructions
    UIComponent dropZone = getPglDropZone();
    // True shows the instructions and disables the button, false does the opposite; both
    // components are refreshed.
    RichPanelSplitter instructionText = (RichPanelSplitter)JsfUtils.findComponentViaParent(dropZone, "ciUpldInstr");
    instructionText.setVisible(status);
    
    // Disable or enable the upload button
    RichButton uploadButton = (RichButton)JsfUtils.findComponentViaParent(dropZone, "ciUpldBtn");
    uploadButton.setDisabled(status);
        
    AdfFacesContext.getCurrentInstance().addPartialTarget(instructionText);
    AdfFacesContext.getCurrentInstance().addPartialTarget(uploadButton);    
  }
  
  private boolean showWorkflowCheckinSuccessMessage(Revision existingRevision, Revision updatedRevision)
  {
    // Workflow wording applies when the original revision sits at a check-in new-revision or
    // check-in edit step, or when the checked-in revision is now at a review step of a criteria
    // workflow. updatedRevision must not be null when the first test fails.
    boolean isWorkflowCheckinNewOrEdit = existingRevision != null && existingRevision.getWorkflow() != null 
        && (existingRevision.getWorkflow().getCurrentStep().isCheckinNewRevision()
            || existingRevision.getWorkflow().getCurrentStep().isCheckinEdit() );
    
    return isWorkflowCheckinNewOrEdit
        || (updatedRevision.isInWorkflow() && updatedRevision.getWorkflow() != null
             && updatedRevision.getWorkflow().isCriteriaWorkflow() && updatedRevision.getWorkflow().getCurrentStep().isReview()) ;
  }
  
  private void registerWorkflowUnfiledCheckInSuccessMessage(Revision updatedRevision, String docName, String linkExpression, boolean anyDocInWorkflowReview)
  {
    // Checked in this order: a basic workflow on the new revision, then the original revision's
    // new-revision step, then its edit step, then a criteria workflow at review. When no case
    // matches, no message is posted. Review wording needs a document at review and an option other
    // than check-in only.
    if( updatedRevision.isInWorkflow() && updatedRevision.getWorkflow() != null && updatedRevision.getWorkflow().isBasicWorkflow() )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
            oracle.wcc.adf.vc.resource.UploadBundle.class,
             "CHECKIN_UNFILED_INIT_CONTRIBUTION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
              updatedRevision.getWorkflow().getDWfName());
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
            "CHECKIN_INIT_CONTRIB_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    }
    else if( m_Revision.getWorkflow() != null && m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision() )
    {  
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
           oracle.wcc.adf.vc.resource.UploadBundle.class,
            "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
            updatedRevision.getWorkflow().getDWfName());
      }
      else if( getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_AND_APRROVE) 
          && m_Revision.getWorkflow().getCurrentStep().isReviewAndEdit() )
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_AND_APPROVE_UNFILED_NEW_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_UNFILED_NEW_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    } 
    else if( m_Revision.getWorkflow() != null && m_Revision.getWorkflow().getCurrentStep().isCheckinEdit() )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
            oracle.wcc.adf.vc.resource.UploadBundle.class,
             "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
             updatedRevision.getWorkflow().getDWfName());
      }
      else if( getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_AND_APRROVE) 
          && m_Revision.getWorkflow().getCurrentStep().isReviewAndEdit() )
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_AND_APPROVE_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    }
    else if( updatedRevision.getWorkflow() != null && updatedRevision.getWorkflow().isCriteriaWorkflow() 
               && updatedRevision.getWorkflow().getCurrentStep().isReview() && anyDocInWorkflowReview )
    {
      MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
          oracle.wcc.adf.vc.resource.UploadBundle.class,
           "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
            updatedRevision.getWorkflow().getDWfName());
    }
  }
  
  private void registerWorkflowFiledLibraryCheckInSuccessMessage(Revision updatedRevision, String docName, String linkExpression, boolean anyDocInWorkflowReview)
  {
    // Same order as the unfiled variant, except that the edit step is checked before the
    // new-revision step. The folder name comes from the destination folder when set, otherwise
    // from the revision's parent.
    if(updatedRevision.isInWorkflow() && updatedRevision.getWorkflow() != null && updatedRevision.getWorkflow().isBasicWorkflow() )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
           oracle.wcc.adf.vc.resource.UploadBundle.class,
           "CHECKIN_LIBRARY_INIT_CONTRIBUTION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
           getDestinationFolder() != null ? getDestinationFolder().getDisplayName() : FolderManager.getInstance().findByGuid(null, updatedRevision.getFParentGUID()).getDisplayName(),
           updatedRevision.getWorkflow().getDWfName());
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
            "CHECKIN_INIT_CONTRIB_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    }
    else if( m_Revision.getWorkflow() != null && m_Revision.getWorkflow().getCurrentStep().isCheckinEdit() )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
          oracle.wcc.adf.vc.resource.UploadBundle.class,
            "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
            updatedRevision.getWorkflow().getDWfName());
      }
      else if( getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_AND_APRROVE) 
          && m_Revision.getWorkflow().getCurrentStep().isReviewAndEdit() )
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_AND_APPROVE_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    }
    else if( m_Revision.getWorkflow() != null && m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision()  )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
            oracle.wcc.adf.vc.resource.UploadBundle.class,
             "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
             updatedRevision.getWorkflow().getDWfName());
      }
      else if( getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_AND_APRROVE) 
          && m_Revision.getWorkflow().getCurrentStep().isReviewAndEdit() )
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_AND_APPROVE_LIBRARY_SUCCESS_MESSAGE", docName);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
           "CHECKIN_LIBRARY_SUCCESS_MESSAGE", docName);
      }
    }
    else if( updatedRevision.getWorkflow() != null && updatedRevision.getWorkflow().isCriteriaWorkflow() 
               && updatedRevision.getWorkflow().getCurrentStep().isReview() && anyDocInWorkflowReview )
    {
      MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision, oracle.wcc.adf.vc.resource.UploadBundle.class,
       "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE", updatedRevision.getWorkflow().getDWfName() );
    }
  }
  
  private void registerWorkflowFiledFolderCheckInSuccessMessage(Revision updatedRevision, String docName, String linkExpression, boolean anyDocInWorkflowReview)
  {
    // Same structure as the library variant, using the library-folder message keys.
    if(updatedRevision.isInWorkflow() && updatedRevision.getWorkflow() != null && updatedRevision.getWorkflow().isBasicWorkflow() )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
           oracle.wcc.adf.vc.resource.UploadBundle.class,
           "CHECKIN_LIBRARY_FOLDER_INIT_CONTRIBUTION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
           getDestinationFolder() != null ? getDestinationFolder().getDisplayName() : FolderManager.getInstance().findByGuid(null, updatedRevision.getFParentGUID()).getDisplayName(),
           updatedRevision.getWorkflow().getDWfName());
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class,
            "CHECKIN_INIT_CONTRIB_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    }
    else if( m_Revision.getWorkflow() != null && m_Revision.getWorkflow().getCurrentStep().isCheckinEdit() )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
            oracle.wcc.adf.vc.resource.UploadBundle.class,
             "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
             updatedRevision.getWorkflow().getDWfName());
      }
      else if( getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_AND_APRROVE) 
          && m_Revision.getWorkflow().getCurrentStep().isReviewAndEdit() )
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_AND_APPROVE_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_EDIT_REVISION_WORKFLOW_SUCCESS_MESSAGE", docName);
      }
    }
    else if( m_Revision.getWorkflow() != null && m_Revision.getWorkflow().getCurrentStep().isCheckinNewRevision()  )
    {
      if( anyDocInWorkflowReview && !getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_ONLY) )
      {
        MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision,
            oracle.wcc.adf.vc.resource.UploadBundle.class,
             "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE",
             updatedRevision.getWorkflow().getDWfName());
      }
      else if( getWorkflowReviewAndEditOptions().equals(WORKFLOW_OPTION_CHECKIN_AND_APRROVE) 
          && m_Revision.getWorkflow().getCurrentStep().isReviewAndEdit() )
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
           "CHECKIN_AND_APPROVE_LIBRARY_FOLDER_SUCCESS_MESSAGE", docName);
      }
      else
      {
        MessageUtils.addWccSuccessMessage(oracle.wcc.adf.vc.resource.UploadBundle.class, 
            "CHECKIN_LIBRARY_FOLDER_SUCCESS_MESSAGE", docName);
      }
    }
    else if( updatedRevision.getWorkflow() != null && updatedRevision.getWorkflow().isCriteriaWorkflow() 
               && updatedRevision.getWorkflow().getCurrentStep().isReview() && anyDocInWorkflowReview )
    {
      MessageUtils.addWccSuccessMessage(docName, linkExpression, updatedRevision, oracle.wcc.adf.vc.resource.UploadBundle.class,
       "CHECKIN_NEW_REVISION_WORKFLOW_REVIEW_SUCCESS_MESSAGE", updatedRevision.getWorkflow().getDWfName() );
    }
  }
  
  private String generateScanJnlpFileUsingDom() throws TransformerException,
      ParserConfigurationException
  {
    // Builds an XML launch descriptor for the scan applet with the JDK DOM API and returns it
    // indented as a string. Its codebase, server URL, cookies, user, locale and time zone are all
    // taken from the current request and session.
    String jnlpfile = null;

    HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext()
        .getRequest();
    String protocol = "http";
    if (request.isSecure())
    {
      protocol = "https";
    }
    String serverName = request.getServerName();
    Integer serverPort = request.getServerPort();

    DocumentBuilderFactory dFact = DocumentBuilderFactory.newInstance();
    DocumentBuilder build = dFact.newDocumentBuilder();
    Document doc = build.newDocument();

    org.w3c.dom.Element root = doc.createElement("jnlp");
    root.setAttribute("spec", "1.0+");
    root.setAttribute("codebase", protocol + "://" + serverName + ":" + serverPort);
    Node jnlp = doc.appendChild(root);

    org.w3c.dom.Element information = doc.createElement("information");
    org.w3c.dom.Element title = doc.createElement("title");
    title.appendChild(doc.createTextNode("Quick Scan"));
    org.w3c.dom.Element vendor = doc.createElement("vendor");
    vendor.appendChild(doc.createTextNode("Oracle"));
    information.appendChild(title);
    information.appendChild(vendor);

    org.w3c.dom.Element security = doc.createElement("security");
    org.w3c.dom.Element permissions = doc.createElement("all-permissions");
    security.appendChild(permissions);

    org.w3c.dom.Element resources = doc.createElement("resources");

    org.w3c.dom.Element j2se = doc.createElement("j2se");
    j2se.setAttribute("version", "1.6+");
    j2se.setAttribute("href", "http://java.sun.com/products/autodl/j2se");

    org.w3c.dom.Element jar1 = doc.createElement("jar");
    jar1 
    .setAttribute("href", "/wcc/resources/wcc/lib/scan/oracle.oddc.quickscan-11.117.0.jar");
    jar1.setAttribute("main", "true");

    org.w3c.dom.Element jar2 = doc.createElement("jar");
    jar2.setAttribute("href", "/wcc/resources/wcc/lib/scan/oracle.jotwain-11.1.1.9.0.jar");

    org.w3c.dom.Element jar3 = doc.createElement("jar");
    jar3.setAttribute("href", "/wcc/resources/wcc/lib/scan/jai_core.jar");

    org.w3c.dom.Element jar4 = doc.createElement("jar");
    jar4.setAttribute("href", "/wcc/resources/wcc/lib/scan/jai_codec.jar");

    org.w3c.dom.Element jar5 = doc.createElement("jar");
    jar5.setAttribute("href", "/wcc/resources/wcc/lib/scan/forms-1.0.6.jar");

    org.w3c.dom.Element jar6 = doc.createElement("jar");
    jar6.setAttribute("href", "/wcc/resources/wcc/lib/scan/imageviewer-11.9.1.jar");

    org.w3c.dom.Element jar7 = doc.createElement("jar");
    jar7.setAttribute("href", "/wcc/resources/wcc/lib/scan/oracle.imaging.thumbnails-11.9.1.jar");

    org.w3c.dom.Element jar8 = doc.createElement("jar");
    jar8.setAttribute("href", "/wcc/resources/wcc/lib/scan/jai_imageio.jar");

    org.w3c.dom.Element nativelib = doc.createElement("nativelib");
    nativelib.setAttribute("href", "/wcc/resources/wcc/lib/scan/TWAINWrapper.jar");

    // Add jars to resources
    resources.appendChild(jar1);
    resources.appendChild(jar2);
    resources.appendChild(jar3);
    resources.appendChild(jar4);
    resources.appendChild(jar5);
    resources.appendChild(jar6);
    resources.appendChild(jar7);
    resources.appendChild(jar8);
    resources.appendChild(nativelib);

    org.w3c.dom.Element appletdesc = doc.createElement("applet-desc");
    appletdesc.setAttribute("name", "Simple Scan Applet");
    appletdesc.setAttribute("main-class", "oracle.oddc.client.SimpleScanApplet");
    appletdesc.setAttribute("width", "550");
    appletdesc.setAttribute("height", "600");

    // Add params
    org.w3c.dom.Element param1 = doc.createElement("param");
    param1.setAttribute("name", "LookAndFeel");
    param1.setAttribute("value", "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");

    org.w3c.dom.Element param2 = doc.createElement("param");
    param2.setAttribute("name", "ServerURL");
    // The applet posts to the checked scan URL with complete=true added as the query.
    String serverUrl = getScanFileURL() + "?complete=true";
    param2.setAttribute("value", serverUrl);

    org.w3c.dom.Element param3 = doc.createElement("param");
    param3.setAttribute("name", "Cookies");
    // Hands the current request's cookies and user name to the applet.
    param3.setAttribute("value", getCookies());

    org.w3c.dom.Element param4 = doc.createElement("param");
    param4.setAttribute("name", "UserID");
    param4.setAttribute("value", getUserName());

    org.w3c.dom.Element param5 = doc.createElement("param");
    param5.setAttribute("name", "locale");

    // Locale and time zone come from the session's localization preferences.
    WccSessionData wccSessionData = (WccSessionData)JsfUtils.resolveExpression("#{wccSessionData}");
    param5.setAttribute("value", wccSessionData.getLocalizationPreferences().getPreferredLanguage().toString());

    org.w3c.dom.Element param6 = doc.createElement("param");
    param6.setAttribute("name", "timeZone");
    param6.setAttribute("value", wccSessionData.getLocalizationPreferences().getTimeZone().toString());

    appletdesc.appendChild(param1);
    appletdesc.appendChild(param2);
    appletdesc.appendChild(param3);
    appletdesc.appendChild(param4);
    appletdesc.appendChild(param5);
    appletdesc.appendChild(param6);

    org.w3c.dom.Element update = doc.createElement("update");
    update.setAttribute("check", "background");

    // Only these five elements are attached under the root; anything built but not appended here
    // is left out of the output.
    jnlp.appendChild(information);
    jnlp.appendChild(security);
    jnlp.appendChild(resources);
    jnlp.appendChild(appletdesc);
    jnlp.appendChild(update);

    // Dump to string
    TransformerFactory tFact = TransformerFactory.newInstance();
    Transformer trans = tFact.newTransformer();
    trans.setOutputProperty(OutputKeys.INDENT, "yes");
    StringWriter writer = new StringWriter();
    StreamResult result = new StreamResult(writer);
    DOMSource source = new DOMSource(doc);
    trans.transform(source, result);

    jnlpfile = writer.toString();

    return jnlpfile;
  }
  
}
