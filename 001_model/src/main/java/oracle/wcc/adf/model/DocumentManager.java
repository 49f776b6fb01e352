/*
 * The documents of a content server for the rest of the model: checks documents and revisions in
 * and out, reads them by dID or dDocName (DOC_INFO, DOC_INFO_BY_NAME), updates, validates, files,
 * copies, moves and deletes them (to the trash where the server has one), handles their trashed
 * revisions, renditions and followers, chooses the sort fields of a document query, and keeps a
 * document query in a query folder. Every request is sent as the session's user; a server error
 * reaches the caller as the WccException of WccServiceInvoker.
 */
package oracle.wcc.adf.model;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;

/**
 * The WCC document manager.
 */
public class DocumentManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final DocumentManager s_Instance = new DocumentManager();

  /**
   * What a copy does when the destination folder holds a file of the same name.
   */
  public enum CopyNameConflictResolution
  {
    /** The copy fails. */
    FailDuplicates,

    /** The copy gets a new, unused name. */
    ResolveDuplicates,

    /** The copy replaces the existing document. */
    OverrideDuplicates,

    /** The copy becomes a new revision of the existing document. */
    ReviseDuplicates
  }

  /**
   * The outcome of validating a revision's metadata with the server.
   */
  public static class Validation
  {
    private final String m_Message;
    private final DataBinder m_ResponseBinder;

    private Validation(String message, DataBinder responseBinder)
    {
      m_Message = message;
      m_ResponseBinder = responseBinder;
    }

    /** @return Whether the metadata are valid. */
    public boolean isValid()
    {
      return m_Message == null;
    }

    /** @return The server's message when not valid, else null. */
    public String getMessage()
    {
      return m_Message;
    }

    /** @return The server's response when valid, else null. */
    public DataBinder getResponseBinder()
    {
      return m_ResponseBinder;
    }
  }

  private DocumentManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final DocumentManager getInstance()
  {
    return s_Instance;
  }

  /**
   * Checks in a new document, or a new revision of an existing one, with its file.
   * @param revision The metadata; dOriginalName names the file.
   * @param newDocument True for a new document (CHECKIN_NEW), false for a new revision of the
   * document named by dDocName (CHECKIN_SEL).
   * @param iOSPlatform Whether the file comes from an iOS client.
   * @param workflowState For a document in a workflow: whether its step is finished by this check-in.
   * @param inputStream The file's content.
   * @param fileType The file's MIME type.
   * @return The dID of the new revision.
   */
  public BigInteger checkIn(Revision revision, boolean newDocument, boolean iOSPlatform, boolean workflowState,
    InputStream inputStream, String fileType)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    s_Logger.log(Level.FINE, "DocumentManager#checkIn ", revision.getDDocName(), " iOS=", iOSPlatform);
    DataBinder requestBinder = createRequestBinder(revision, newDocument ? "CHECKIN_NEW" : "CHECKIN_SEL");
    putValues(requestBinder, revision.getValues());
    requestBinder.putLocal("isFinished", workflowState ? "1" : "0");
    if (inputStream != null)
    {
      String size = revision.getValue("dFileSize");
      requestBinder.addFile("primaryFile", new TransferFile(inputStream, revision.getDOriginalName(),
        (size == null) ? -1L : Long.parseLong(size), fileType));
    }
    DataBinder responseBinder = send(revision.getWccInstanceName(), requestBinder);
    return new BigInteger(responseBinder.getLocal("dID"));
  }

  /**
   * Checks a document out (CHECKOUT_BY_NAME).
   * @param revision A revision of the document.
   * @param enforceLatestRevision Whether to fail unless the revision is the latest.
   */
  public void checkOut(Revision revision, boolean enforceLatestRevision)
  {
    sendForDocument(revision, "CHECKOUT_BY_NAME", enforceLatestRevision);
  }

  /**
   * Undoes the check-out of a document (UNDO_CHECKOUT_BY_NAME).
   * @param revision A revision of the document.
   * @param enforceLatestRevision Whether to fail unless the revision is the latest.
   */
  public void undoCheckout(Revision revision, boolean enforceLatestRevision)
  {
    sendForDocument(revision, "UNDO_CHECKOUT_BY_NAME", enforceLatestRevision);
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @param dID A revision's ID.
   * @return The revision, with its renditions and workflow.
   */
  public Revision findByDID(String wccInstanceName, BigInteger dID)
  {
    if (dID == null)
    {
      throw new NullPointerException("dID");
    }
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    DataBinder requestBinder = createRequestBinder(wccInstance, "DOC_INFO");
    requestBinder.putLocal("dID", dID.toString());
    return toRevision(wccInstance.getName(), send(wccInstance.getName(), requestBinder));
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @param dDocName A content ID.
   * @param latestReleased True for the latest released revision, false for the latest revision.
   * @return The revision, with its renditions and workflow.
   */
  public Revision findByDDocName(String wccInstanceName, String dDocName, boolean latestReleased)
  {
    if (dDocName == null)
    {
      throw new NullPointerException("dDocName");
    }
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    DataBinder requestBinder = createRequestBinder(wccInstance, "DOC_INFO_BY_NAME");
    requestBinder.putLocal("dDocName", dDocName);
    requestBinder.putLocal("RevisionSelectionMethod", latestReleased ? "LatestReleased" : "Latest");
    return toRevision(wccInstance.getName(), send(wccInstance.getName(), requestBinder));
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @param dID A revision's ID.
   * @return The owner link of the revision's document, or, when it is unfiled, a link to the
   *   revision alone.
   */
  public Link getLinkByDID(String wccInstanceName, BigInteger dID)
  {
    Revision revision = findByDID(wccInstanceName, dID);
    Link link = revision.getOwnerLink();
    return (link != null) ? link : new Link(revision.getWccInstanceName(), revision.getValues(), revision, false);
  }

  /**
   * Reads a revision again, with the capabilities asked for.
   * @param revision The revision.
   * @param capabilities The capabilities to ask for, or null for none.
   * @return The revision as the server now has it.
   */
  public Revision rediscover(Revision revision, Set<CapabilitiesManager.Capability> capabilities)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    Revision current = findByDID(revision.getWccInstanceName(), revision.getDID());
    if (capabilities != null)
    {
      current.setCapabilities(new HashMap<String, Boolean>(
        CapabilitiesManager.getInstance().getCapabilities(Collections.<AbstractItem>singletonList(current), capabilities)));
    }
    return current;
  }

  /**
   * Updates the changed metadata of a revision (UPDATE_DOCINFO).
   * @param revision A writable copy with the changes.
   * @return The revision as updated.
   */
  public Revision update(Revision revision)
  {
    return update(revision, false);
  }

  /**
   * Updates the changed metadata of a revision without propagating them.
   * @param revision A writable copy with the changes.
   * @return The revision as updated.
   */
  public Revision updateInhibitPropagation(Revision revision)
  {
    return update(revision, true);
  }

  private Revision update(Revision revision, boolean inhibitPropagation)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    DataBinder requestBinder = createRequestBinder(revision, "UPDATE_DOCINFO");
    requestBinder.putLocal("dID", revision.getDID().toString());
    requestBinder.putLocal("dDocName", revision.getDDocName());
    for (String name : revision.getChangedNames())
    {
      String value = revision.getValue(name);
      requestBinder.putLocal(name, (value == null) ? "" : value);
    }
    if (inhibitPropagation)
    {
      requestBinder.putLocal("isInhibitPropagation", "1");
    }
    send(revision.getWccInstanceName(), requestBinder);
    return findByDID(revision.getWccInstanceName(), revision.getDID());
  }

  /**
   * Validates a revision's metadata with the server, without checking it in.
   * @param revision The metadata.
   * @param newDocument Whether the revision is of a new document.
   * @param iOSPlatform Whether the file comes from an iOS client.
   * @param additionalParameters More values to send, or null.
   * @return The outcome.
   */
  public Validation validate(Revision revision, boolean newDocument, boolean iOSPlatform,
    Map<String, String> additionalParameters)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    s_Logger.log(Level.FINE, "DocumentManager#validate ", revision.getDDocName(), " iOS=", iOSPlatform);
    DataBinder requestBinder = createRequestBinder(revision, "VALIDATE_DOCINFO");
    putValues(requestBinder, revision.getValues());
    if (additionalParameters != null)
    {
      putValues(requestBinder, additionalParameters);
    }
    requestBinder.putLocal("isNew", newDocument ? "1" : "0");
    try
    {
      return new Validation(null, send(revision.getWccInstanceName(), requestBinder));
    }
    catch (WccException wcce)
    {
      // The server's own message tells why; the catalogue's text of its status is a general one.
      Throwable cause = wcce.getCause();
      return new Validation(cause != null ? cause.getMessage() : wcce.getErrorMessage(), null);
    }
  }

  /**
   * Creates a link: files an unfiled document (type owner) or creates a shortcut (type soft).
   * @param link The new link, with its revision, fParentGUID and fFileType.
   */
  public void create(Link link)
  {
    if (link == null)
    {
      throw new NullPointerException("link");
    }
    DataBinder requestBinder = createRequestBinder(link, "FLD_CREATE_FILE");
    putValues(requestBinder, link.getValues());
    requestBinder.putLocal("dDocName", link.getRevision().getDDocName());
    send(link.getWccInstanceName(), requestBinder);
  }

  /**
   * Renames a shortcut.
   * @param link A writable copy of the shortcut with its new fFileName.
   */
  public void update(Link link)
  {
    if (link == null)
    {
      throw new NullPointerException("link");
    }
    DataBinder requestBinder = createRequestBinder(link, "FLD_EDIT_FILE");
    requestBinder.putLocal("fFileGUID", link.getFFileGUID());
    requestBinder.putLocal("fFileName", link.getFFileName());
    send(link.getWccInstanceName(), requestBinder);
  }

  /**
   * Moves a document's owner link or a shortcut into another folder.
   * @param link The link.
   * @param folder The destination.
   */
  public void move(Link link, Folder folder)
  {
    if (link == null)
    {
      throw new NullPointerException("link");
    }
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    DataBinder requestBinder = createRequestBinder(link, "FLD_MOVE_FILE");
    requestBinder.putLocal("fFileGUID", link.getFFileGUID());
    requestBinder.putLocal("fParentGUID", folder.getFFolderGUID());
    send(link.getWccInstanceName(), requestBinder);
  }

  /**
   * Copies a document (as a new document) or a shortcut into a folder.
   * @param link The owner link of the document, or the shortcut.
   * @param folder The destination.
   * @param dcsChildFolderGUID The child folder of a cloud destination, or null.
   * @param conflictResolution What to do with a file of the same name there.
   */
  public void copy(Link link, Folder folder, String dcsChildFolderGUID, CopyNameConflictResolution conflictResolution)
  {
    if (link == null)
    {
      throw new NullPointerException("link");
    }
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    DataBinder requestBinder = createRequestBinder(link, "FLD_COPY_FILE");
    requestBinder.putLocal("fFileGUID", link.getFFileGUID());
    requestBinder.putLocal("fParentGUID", (dcsChildFolderGUID == null) ? folder.getFFolderGUID() : dcsChildFolderGUID);
    requestBinder.putLocal("conflictResolution",
      ((conflictResolution == null) ? CopyNameConflictResolution.FailDuplicates : conflictResolution).name());
    send(link.getWccInstanceName(), requestBinder);
  }

  /**
   * Removes a document from its folder.
   * @param revision A revision of the document.
   */
  public void unfile(Revision revision)
  {
    sendForDocument(revision, "FLD_UNFILE_DOCUMENT", false);
  }

  /**
   * Deletes a shortcut.
   * @param moveToTrash Whether to move it to the trash, where the server has one.
   * @param link The shortcut.
   */
  public void delete(boolean moveToTrash, Link link)
  {
    if (link == null)
    {
      throw new NullPointerException("link");
    }
    DataBinder requestBinder = createRequestBinder(link, "FLD_DELETE_FILE");
    requestBinder.putLocal("fFileGUID", link.getFFileGUID());
    putTrash(requestBinder, moveToTrash, link.getWccInstanceName());
    send(link.getWccInstanceName(), requestBinder);
  }

  /**
   * Deletes a revision (DELETE_REV) or its whole document (DELETE_DOC).
   * @param moveToTrash Whether to move it to the trash, where the server has one.
   * @param allRevisions Whether to delete the whole document.
   * @param revision The revision.
   */
  public void delete(boolean moveToTrash, boolean allRevisions, Revision revision)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    DataBinder requestBinder = createRequestBinder(revision, allRevisions ? "DELETE_DOC" : "DELETE_REV");
    requestBinder.putLocal("dID", revision.getDID().toString());
    requestBinder.putLocal("dDocName", revision.getDDocName());
    putTrash(requestBinder, moveToTrash, revision.getWccInstanceName());
    send(revision.getWccInstanceName(), requestBinder);
  }

  /**
   * @param ownerLink The owner link of a document.
   * @return The document's revisions in the trash.
   */
  public List<Revision> getTrashedRevisionsList(Link ownerLink)
  {
    if (ownerLink == null)
    {
      throw new NullPointerException("ownerLink");
    }
    DataBinder requestBinder = createRequestBinder(ownerLink, "GET_TRASHED_REVISIONS");
    requestBinder.putLocal("dDocName", ownerLink.getRevision().getDDocName());
    DataBinder responseBinder = send(ownerLink.getWccInstanceName(), requestBinder);
    List<Revision> revisions = new ArrayList<Revision>();
    for (DataObject row : responseBinder.getResultSet("TrashedRevisions").getRows())
    {
      revisions.add(new Revision(WccContext.getWccInstance(ownerLink.getWccInstanceName()).getName(), row, false));
    }
    return revisions;
  }

  /**
   * @param revisions Revisions in the trash.
   * @return The number restored.
   */
  public int restoreRevisionsFromTrash(List<Revision> revisions)
  {
    return sendForEach(revisions, "RESTORE_REVISION_FROM_TRASH");
  }

  /**
   * @param revisions Revisions in the trash.
   * @return The number deleted for good.
   */
  public int deleteRevisionsFromTrash(List<Revision> revisions)
  {
    return sendForEach(revisions, "DELETE_REV");
  }

  /**
   * Deletes an additional rendition of a revision.
   * @param revision The revision.
   * @param rendition The rendition.
   */
  public void deleteRendition(Revision revision, Rendition rendition)
  {
    if (rendition == null)
    {
      throw new NullPointerException("rendition");
    }
    DataBinder requestBinder = createRequestBinder(revision, "DELETE_RENDITION");
    requestBinder.putLocal("dID", revision.getDID().toString());
    requestBinder.putLocal("rendName", rendition.getRendName());
    send(revision.getWccInstanceName(), requestBinder);
  }

  /**
   * Has the server convert a revision's file again (RESUBMIT_FOR_CONVERSION).
   * @param revision The revision.
   */
  public void resubmitForConversion(Revision revision)
  {
    DataBinder requestBinder = createRequestBinder(revision, "RESUBMIT_FOR_CONVERSION");
    requestBinder.putLocal("dID", revision.getDID().toString());
    send(revision.getWccInstanceName(), requestBinder);
  }

  /**
   * Makes the user a follower of the document, told of its changes.
   * @param revision A revision of the document.
   */
  public void follow(Revision revision)
  {
    sendForDocument(revision, "FOLLOW_DOCUMENT", false);
  }

  /**
   * Ends the user's following of the document.
   * @param revision A revision of the document.
   */
  public void unfollow(Revision revision)
  {
    sendForDocument(revision, "UNFOLLOW_DOCUMENT", false);
  }

  /**
   * @param documentQuery A document query.
   * @return The fields its items can be sorted by.
   */
  public ArrayList<DocumentQuery.SortField> getAvailableSortFields(DocumentQuery documentQuery)
  {
    ArrayList<DocumentQuery.SortField> sortFields = new ArrayList<DocumentQuery.SortField>();
    for (DocumentQuery.SortField sortField : DocumentQuery.SortField.values())
    {
      if (sortField != DocumentQuery.SortField.SCORE || isScored(documentQuery))
      {
        sortFields.add(sortField);
      }
    }
    return sortFields;
  }

  /**
   * Selects the sort field of a document query: the one asked for if available, else the
   * query's own if available, else the default (relevance for a text search, else the name).
   * A new field brings its default direction.
   * @param documentQuery A document query.
   * @param sortField The field asked for, or null.
   * @return The field selected.
   */
  public DocumentQuery.SortField selectAvailableSortField(DocumentQuery documentQuery, DocumentQuery.SortField sortField)
  {
    List<DocumentQuery.SortField> available = getAvailableSortFields(documentQuery);
    DocumentQuery.SortField selected = sortField;
    if (selected == null || !available.contains(selected))
    {
      selected = documentQuery.getSortField();
    }
    if (selected == null || !available.contains(selected))
    {
      selected = isScored(documentQuery) ? DocumentQuery.SortField.SCORE : DocumentQuery.SortField.NAME;
    }
    if (selected != documentQuery.getSortField() || documentQuery.getSortDirection() == null)
    {
      documentQuery.setSortField(selected);
      documentQuery.setSortDirection(selected.getDefaultSortDirection());
    }
    return selected;
  }

  private static boolean isScored(DocumentQuery documentQuery)
  {
    return documentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS && documentQuery.getSearchText() != null;
  }

  /**
   * Keeps a document query in a query folder (its fQueryDefinition, in the query's JSON form).
   * @param documentQuery The query.
   * @param queryFolder A writable query folder.
   */
  public void mergeDocumentQueryIntoQueryFolder(DocumentQuery documentQuery, Folder queryFolder)
  {
    if (queryFolder == null)
    {
      throw new NullPointerException("queryFolder");
    }
    if (!queryFolder.isQueryFolder())
    {
      queryFolder.setValue("fFolderType", "query");
    }
    queryFolder.setValue("fQueryDefinition", documentQuery.toJson());
  }

  /**
   * Sets a document query from a query folder's fQueryDefinition.
   * @param queryFolder A query folder.
   * @param documentQuery The query.
   */
  public void mergeQueryFolderIntoDocumentQuery(Folder queryFolder, DocumentQuery documentQuery)
  {
    if (queryFolder == null)
    {
      throw new NullPointerException("queryFolder");
    }
    String json = queryFolder.getValue("fQueryDefinition");
    if (json != null && json.length() > 0)
    {
      documentQuery.fromJson(json);
    }
  }

  /**
   * @param wccInstanceName The connection name of a revision.
   * @param responseBinder A DOC_INFO response.
   * @return Its revision, with renditions and workflow.
   */
  private Revision toRevision(String wccInstanceName, DataBinder responseBinder)
  {
    Revision revision = new Revision(wccInstanceName, responseBinder.getResultSet("DOC_INFO").getRows().get(0), false);
    ArrayList<Rendition> renditions = new ArrayList<Rendition>();
    DataResultSet resultSet = responseBinder.getResultSet("Renditions");
    if (resultSet != null)
    {
      for (DataObject row : resultSet.getRows())
      {
        renditions.add(new Rendition(revision, row));
      }
    }
    revision.setRenditions(renditions);
    resultSet = responseBinder.getResultSet("WorkflowInfo");
    if (resultSet != null && !resultSet.getRows().isEmpty())
    {
      revision.setWorkflow(new Workflow(wccInstanceName, resultSet.getRows().get(0)));
    }
    return revision;
  }

  private void sendForDocument(Revision revision, String serviceName, boolean enforceLatestRevision)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    s_Logger.log(Level.FINE, "DocumentManager ", serviceName, " ", revision.getDDocName());
    DataBinder requestBinder = createRequestBinder(revision, serviceName);
    requestBinder.putLocal("dDocName", revision.getDDocName());
    if (enforceLatestRevision)
    {
      requestBinder.putLocal("dID", revision.getDID().toString());
    }
    send(revision.getWccInstanceName(), requestBinder);
  }

  private int sendForEach(List<Revision> revisions, String serviceName)
  {
    int count = 0;
    for (Revision revision : revisions)
    {
      DataBinder requestBinder = createRequestBinder(revision, serviceName);
      requestBinder.putLocal("dID", revision.getDID().toString());
      send(revision.getWccInstanceName(), requestBinder);
      count++;
    }
    return count;
  }

  private void putTrash(DataBinder requestBinder, boolean moveToTrash, String wccInstanceName)
  {
    if (moveToTrash && ConfigurationManager.getInstance().isTrashEnabled(WccContext.getWccInstance(wccInstanceName)))
    {
      requestBinder.putLocal("moveToTrash", "1");
    }
  }

  private static void putValues(DataBinder requestBinder, Map<String, String> values)
  {
    for (Map.Entry<String, String> entry : values.entrySet())
    {
      if (entry.getValue() != null)
      {
        requestBinder.putLocal(entry.getKey(), entry.getValue());
      }
    }
  }

  private DataBinder createRequestBinder(AbstractItem item, String serviceName)
  {
    return createRequestBinder(WccContext.getWccInstance(item.getWccInstanceName()), serviceName);
  }

  /**
   * Sends a request as the session's user.
   * @param wccInstanceName The connection name, or null for the default.
   * @param requestBinder The request.
   * @return The response.
   */
  private DataBinder send(String wccInstanceName, DataBinder requestBinder)
  {
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    return getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
  }
}
