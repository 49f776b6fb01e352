/*
 * Stand-in for the content server: the services of documents, revisions, their files and
 * renditions (one at a time, as an attachment when IsAttachment is 1, bundled in a zip, or the
 * rendition named thumbnail as the thumbnail), check-out, filing in folders and shortcuts, the
 * documents' trash and followers.
 * Revisions are the store's records by dID; the revisions of a document share its dDocName, its
 * owner link (fFileGUID, fParentGUID) and its check-out state. A check-in keeps the file as the
 * primaryFile rendition and a copy as the web rendition; of an image that javax.imageio reads it
 * also makes the thumbnail rendition (a PNG of at most THUMBNAIL_SIZE pixels a side) and records it
 * with dRendition1 T. The checking-in user is the author where the request names none. A revision
 * moved to the trash has fIsInTrash; a document whose revisions are all in the trash sits, as
 * FolderServices keeps it, in the user's trash folder (fParentGUID) with its former folder as
 * fOriginalParentGUID. The state holds each document's followers.
 * The annotated downloads (GET_ANNOTATED_PDF, GET_ANNOTATED_TIFF) send the revision's file as
 * stored: this server holds no annotations and converts no files, so only a file that already is
 * a PDF (or a TIFF) is sent, and any other file is answered with an error.
 * GET_COAO_JS sends the client script of check-out-and-open (COAO_SCRIPT, whose top comment tells
 * what it does in place of the native desktop editor, which cannot be had here), with the
 * server's web address (CgiServlet) that it checks out through. GET_DYNAMIC_CONVERSION shows a
 * revision as a web page: its web rendition (or its file) as text, escaped into HTML.
 */
package contentserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataObjectImpl;

/**
 * The Document services.
 */
public final class DocumentServices
{
  /**
   * The documents' state.
   */
  public static class Documents
  {
    /** The users following each document, by dDocName. */
    public final Map<String, Set<String>> followers = new LinkedHashMap<String, Set<String>>();
  }

  /**
   * The values that the server sets itself, never taken from a request.
   */
  private static final Set<String> SERVER_FIELDS = new HashSet<String>(Arrays.asList("dID", "dRevisionID", "dRevLabel",
    "dCreateDate", "dStatus", "dIsCheckedOut", "dCheckoutUser", "dWorkflowState", "dWfName", "dWfStepName", "dWfStepType",
    "dWfAssignee", "dFormat", "dExtension", "dFileSize", "dOriginalName", "fFileGUID", "fIsInTrash", "dRendition1",
    "dRendition2"));

  /**
   * The longest side of a thumbnail, in pixels.
   */
  private static final int THUMBNAIL_SIZE = 80;

  /**
   * The client script that GET_COAO_JS sends.
   */
  private static final String COAO_SCRIPT =
    "/*\n"
    + " * Stand-in for the content server's check-out-and-open client script. The real one hands the\n"
    + " * document to a native desktop editor, which checks it out and opens it, and then reports the\n"
    + " * editor's return code to the page through the client event checkOutAndEditCallback of the\n"
    + " * page's component. This script does the editor's part: it checks the revision of the file's\n"
    + " * address (its dID) out for the signed-in user at the content server's web address (CHECKOUT),\n"
    + " * opens the file and reports the server's status code as the return code: 0 when it checked the\n"
    + " * document out, the failure code otherwise (such as when it is already checked out). The client\n"
    + " * event goes as the page takes it: a post of the page's form with <componentId>:event and\n"
    + " * <componentId>:number.retCode.\n"
    + " */\n"
    + "function coaoCheckOutAndOpen(componentId, fileUrl) {\n"
    + "  var request = new XMLHttpRequest();\n"
    + "  request.open('GET', '%s?IdcService=CHECKOUT&dID=' + /dID=(\\d+)/.exec(fileUrl)[1], false);\n"
    + "  request.send();\n"
    + "  var status = /StatusCode=(-?\\d+)/.exec(request.responseText);\n"
    + "  window.open(fileUrl, '_blank');\n"
    + "  var values = {};\n"
    + "  values[componentId + ':event'] = 'checkOutAndEditCallback';\n"
    + "  values[componentId + ':number.retCode'] = status ? Number(status[1]) : -1;\n"
    + "  var form = document.getElementById(componentId);\n"
    + "  while (form && form.tagName != 'FORM')\n"
    + "    form = form.parentNode;\n"
    + "  submitForm(form || document.forms[0], 0, values);\n"
    + "}\n";

  private DocumentServices()
  {
  }

  /**
   * @param server The server.
   * @return Its documents' state.
   */
  public static Documents documents(ContentServer server)
  {
    return server.state(Documents.class, Documents::new);
  }

  /**
   * @param text A text, or null.
   * @return The text escaped for HTML.
   */
  private static String html(String text)
  {
    return (text == null) ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * @return The current time in the server's date format.
   */
  static String now()
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
  }

  /**
   * @param store The store.
   * @param dDocName A content ID.
   * @return The document's revisions, oldest first.
   */
  static List<Map<String, String>> revisionsOf(Store store, String dDocName)
  {
    List<Map<String, String>> revisions = new ArrayList<Map<String, String>>();
    for (Map<String, String> record : store.revisions.values())
    {
      if (record.get("dDocName").equalsIgnoreCase(dDocName))
      {
        revisions.add(record);
      }
    }
    return revisions;
  }

  /**
   * @param store The store.
   * @param dDocName A content ID.
   * @param trashed Whether to give the latest revision in the trash rather than out of it.
   * @return The latest such revision, or null.
   */
  static Map<String, String> latest(Store store, String dDocName, boolean trashed)
  {
    Map<String, String> latest = null;
    for (Map<String, String> record : revisionsOf(store, dDocName))
    {
      if ("1".equals(record.get("fIsInTrash")) == trashed)
      {
        latest = record;
      }
    }
    return latest;
  }

  /**
   * @param call A call naming a revision by dID.
   * @return The revision.
   * @throws ServiceException If there is none.
   */
  static Map<String, String> revision(ServiceCall call) throws ServiceException
  {
    String dID = call.required("dID");
    Map<String, String> record = call.getServer().store().revisions.get(dID);
    if (record == null)
    {
      throw new ServiceException(-16, "Unable to retrieve information for revision '" + dID + "'.");
    }
    return record;
  }

  /**
   * @param call A call naming a document by dDocName.
   * @return The document's latest revision out of the trash.
   * @throws ServiceException If there is none.
   */
  static Map<String, String> document(ServiceCall call) throws ServiceException
  {
    String dDocName = call.required("dDocName");
    Map<String, String> record = latest(call.getServer().store(), dDocName, false);
    if (record == null)
    {
      throw new ServiceException(-16, "Content item '" + dDocName + "' does not exist.");
    }
    return record;
  }

  /**
   * A revision as the calling user sees it: its values, its link's name and type, its folder's
   * path and whether the user follows it.
   * @param call The call.
   * @param record The revision.
   * @return The row's values.
   */
  static DataObjectImpl row(ServiceCall call, Map<String, String> record)
  {
    DataObjectImpl row = new DataObjectImpl();
    row.putAll(record);
    if (record.get("fFileGUID") != null)
    {
      row.put("fFileName", record.get("dOriginalName"));
      row.put("fFileType", "owner");
      Map<String, String> folder = call.getServer().store().folders.get(record.get("fParentGUID"));
      if (folder != null)
      {
        row.put("fParentPath", FolderServices.folderRow(call.getServer(), call.getUser(), folder).get("path"));
      }
    }
    Set<String> followers = documents(call.getServer()).followers.get(record.get("dDocName"));
    row.put("isFollowed", (followers != null && followers.contains(call.getUser())) ? "1" : "0");
    row.put("fIsFavorite", FolderServices.isFavorite(call.getServer(), call.getUser(), record.get("dDocName")) ? "1" : "0");
    return row;
  }

  private static byte[] read(InputStream inputStream) throws ServiceException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n = inputStream.read(buffer); n >= 0; n = inputStream.read(buffer))
      {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new ServiceException(-1, "The file could not be read: " + ioe.getMessage());
    }
  }

  /**
   * @param call The call.
   * @param item A revision or a folder.
   * @param right The right needed (UserServices.READ, WRITE or DELETE).
   * @return The item.
   * @throws ServiceException If the calling user lacks the right.
   */
  static Map<String, String> require(ServiceCall call, Map<String, String> item, int right) throws ServiceException
  {
    int privilege = (item.get("fFolderGUID") != null)
      ? Integer.parseInt(FolderServices.folderRow(call.getServer(), call.getUser(), item).get("fPrivilege"))
      : UserServices.privilege(call.getServer(), call.getUser(), item);
    if ((privilege & right) == 0)
    {
      throw new ServiceException(-18, "The user '" + call.getUser() + "' has no rights to '"
        + ((item.get("fFolderGUID") != null) ? item.get("fFolderName") : item.get("dDocName")) + "'.");
    }
    return item;
  }

  /**
   * Checks the metadata of a check-in or of a validation.
   * @param call The call.
   * @param isNew Whether the check-in is of a new document.
   * @param fileName The file name, or null.
   * @throws ServiceException If they are not valid.
   */
  private static void validate(ServiceCall call, boolean isNew, String fileName) throws ServiceException
  {
    Store store = call.getServer().store();
    String dDocName = call.param("dDocName");
    if (isNew)
    {
      if (call.param("dDocTitle") == null)
      {
        throw new ServiceException(-21, "The title is required.");
      }
      if (dDocName != null && latest(store, dDocName, false) != null)
      {
        throw new ServiceException(-17, "Content item '" + dDocName + "' already exists.");
      }
    }
    else
    {
      Map<String, String> latest = require(call, document(call), UserServices.WRITE);
      if ("1".equals(latest.get("dIsCheckedOut")) && !call.getUser().equals(latest.get("dCheckoutUser")))
      {
        throw new ServiceException(-19, "Content item '" + dDocName + "' is checked out by '" + latest.get("dCheckoutUser") + "'.");
      }
    }
    for (Map.Entry<String, String[]> field : ConfigurationServices.configuration(call.getServer()).fields.entrySet())
    {
      String value = call.param(field.getKey());
      if (value != null && value.length() > Integer.parseInt(field.getValue()[1]))
      {
        throw new ServiceException(-1, "The value of " + field.getValue()[0] + " is longer than " + field.getValue()[1] + " characters.");
      }
    }
    String fParentGUID = call.param("fParentGUID");
    if (fParentGUID != null)
    {
      if (!store.folders.containsKey(fParentGUID))
      {
        throw new ServiceException(-1, "The folder '" + fParentGUID + "' does not exist.");
      }
      require(call, store.folders.get(fParentGUID), UserServices.WRITE);
      if (isNew && fileName != null && fileIn(store, fParentGUID, fileName) != null)
      {
        throw new ServiceException(-17, "The folder already holds a file named '" + fileName + "'.");
      }
    }
  }

  /**
   * @param store The store.
   * @param fParentGUID A folder's GUID.
   * @param fileName A file name.
   * @return The latest revision of the document of that name filed in the folder, or null.
   */
  static Map<String, String> fileIn(Store store, String fParentGUID, String fileName)
  {
    for (Map<String, String> record : store.revisions.values())
    {
      if (fParentGUID.equals(record.get("fParentGUID")) && !"1".equals(record.get("fIsInTrash")))
      {
        Map<String, String> latest = latest(store, record.get("dDocName"), false);
        if (latest == record && fileName.equalsIgnoreCase(record.get("dOriginalName")))
        {
          return record;
        }
      }
    }
    return null;
  }

  /**
   * Stores a new revision with its file.
   * @param call The call.
   * @param record The revision's values so far.
   * @param content The file's content.
   * @param fileName The file's name.
   * @param fileType The file's MIME type.
   * @return The revision.
   */
  private static Map<String, String> store(ServiceCall call, Map<String, String> record, byte[] content, String fileName,
    String fileType)
  {
    Store store = call.getServer().store();
    String dID = String.valueOf(store.nextId());
    record.put("dID", dID);
    record.put("dCreateDate", now());
    record.put("dStatus", "RELEASED");
    record.put("dIsCheckedOut", "0");
    record.put("dCheckoutUser", "");
    record.put("dOriginalName", fileName);
    int dot = fileName.lastIndexOf('.');
    record.put("dExtension", (dot < 0) ? "" : fileName.substring(dot + 1));
    record.put("dFormat", (fileType == null) ? "application/octet-stream" : fileType);
    record.put("dFileSize", String.valueOf(content.length));
    Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    files.put("primaryFile", content);
    files.put("web", content);
    record.remove("dRendition1");
    byte[] thumbnail = thumbnail(content);
    if (thumbnail != null)
    {
      files.put("thumbnail", thumbnail);
      record.put("dRendition1", "T");
    }
    if (record.get("dDocAuthor") == null || record.get("dDocAuthor").isEmpty())
    {
      record.put("dDocAuthor", call.getUser());
    }
    store.files.put(dID, files);
    store.revisions.put(dID, record);
    WorkflowServices.enter(call, record);
    return record;
  }

  /**
   * @param content A file's content.
   * @return The PNG of its thumbnail, or null if it is no image that javax.imageio reads.
   */
  private static byte[] thumbnail(byte[] content)
  {
    try
    {
      BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
      if (image == null)
      {
        return null;
      }
      double scale = Math.min(1.0, (double)THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
      int width = Math.max(1, (int)Math.round(image.getWidth() * scale));
      int height = Math.max(1, (int)Math.round(image.getHeight() * scale));
      BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = thumbnail.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      graphics.drawImage(image, 0, 0, width, height, null);
      graphics.dispose();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(thumbnail, "png", out);
      return out.toByteArray();
    }
    catch (IOException ioe)
    {
      return null;
    }
  }

  /**
   * Takes the metadata values of the request into a record.
   */
  private static void putMetadata(ServiceCall call, Map<String, String> record)
  {
    for (Map.Entry<String, String> entry : call.getRequest().getLocalData().entrySet())
    {
      String name = entry.getKey();
      if ((name.startsWith("d") || name.startsWith("x") || name.equals("fParentGUID")) && !SERVER_FIELDS.contains(name))
      {
        record.put(name, entry.getValue());
      }
    }
  }

  /**
   * Applies fn to each revision of the document.
   */
  private static void forEachRevision(ServiceCall call, String dDocName, Consumer<Map<String, String>> fn)
  {
    for (Map<String, String> record : revisionsOf(call.getServer().store(), dDocName))
    {
      fn.accept(record);
    }
  }

  private static Map<String, String> link(ServiceCall call) throws ServiceException
  {
    String fFileGUID = call.required("fFileGUID");
    Store store = call.getServer().store();
    for (Map<String, String> record : store.revisions.values())
    {
      if (fFileGUID.equals(record.get("fFileGUID")))
      {
        return latest(store, record.get("dDocName"), false);
      }
    }
    Map<String, String> shortcut = store.links.get(fFileGUID);
    if (shortcut == null)
    {
      throw new ServiceException(-16, "The file '" + fFileGUID + "' does not exist.");
    }
    return shortcut;
  }

  private static Map<String, String> folder(ServiceCall call, String name) throws ServiceException
  {
    Map<String, String> folder = call.getServer().store().folders.get(call.required(name));
    if (folder == null)
    {
      throw new ServiceException(-16, "The folder '" + call.param(name) + "' does not exist.");
    }
    return folder;
  }

  /**
   * Moves a document's revisions, or a shortcut, into the calling user's trash folder.
   */
  private static void toTrash(ServiceCall call, List<Map<String, String>> records)
  {
    String trash = FolderServices.trashOf(call.getServer(), call.getUser());
    String fFileGUID = records.get(0).get("fFileGUID");
    if (fFileGUID == null)
    {
      fFileGUID = call.getServer().store().newGuid();
    }
    for (Map<String, String> record : records)
    {
      if (record.get("fParentGUID") != null)
      {
        record.put("fOriginalParentGUID", record.get("fParentGUID"));
      }
      record.put("fParentGUID", trash);
      record.put("fFileGUID", fFileGUID);
      record.put("fIsInTrash", "1");
    }
  }

  static void register(ContentServer server)
  {
    server.register("CHECKIN_NEW", call -> {
      TransferFile file = call.getRequest().getFiles().get("primaryFile");
      if (file == null)
      {
        throw new ServiceException(-21, "The primary file is required.");
      }
      validate(call, true, file.getFileName());
      Map<String, String> record = new LinkedHashMap<String, String>();
      record.put("dDocType", "Document");
      record.put("dSecurityGroup", "Public");
      record.put("dInDate", now());
      putMetadata(call, record);
      if (record.get("dDocName") == null || record.get("dDocName").isEmpty())
      {
        record.put("dDocName", String.format("DOC%06d", call.getServer().store().nextId()));
      }
      record.put("dRevisionID", "1");
      record.put("dRevLabel", "1");
      if (record.get("fParentGUID") != null)
      {
        record.put("fFileGUID", call.getServer().store().newGuid());
      }
      store(call, record, read(file.getInputStream()), file.getFileName(), file.getContentType());
      call.getResponse().putLocal("dID", record.get("dID"));
      call.getResponse().putLocal("dDocName", record.get("dDocName"));
    });
    server.register("CHECKIN_SEL", call -> {
      validate(call, false, null);
      Map<String, String> latest = document(call);
      Map<String, String> record = new LinkedHashMap<String, String>(latest);
      record.remove("wfRejectMessage");
      putMetadata(call, record);
      int revision = Integer.parseInt(latest.get("dRevisionID")) + 1;
      record.put("dRevisionID", String.valueOf(revision));
      record.put("dRevLabel", String.valueOf(revision));
      TransferFile file = call.getRequest().getFiles().get("primaryFile");
      byte[] content = (file != null) ? read(file.getInputStream())
        : call.getServer().store().files.get(latest.get("dID")).get("primaryFile");
      store(call, record, content, (file != null) ? file.getFileName() : latest.get("dOriginalName"),
        (file != null) ? file.getContentType() : latest.get("dFormat"));
      latest.put("dIsCheckedOut", "0");
      latest.put("dCheckoutUser", "");
      latest.remove("dWfAssignee");
      call.getResponse().putLocal("dID", record.get("dID"));
      call.getResponse().putLocal("dDocName", record.get("dDocName"));
    });
    server.register("VALIDATE_DOCINFO", call -> {
      validate(call, "1".equals(call.param("isNew")), call.param("dOriginalName"));
      for (Map.Entry<String, String> entry : call.getRequest().getLocalData().entrySet())
      {
        call.getResponse().putLocal(entry.getKey(), entry.getValue());
      }
    });
    Service checkOut = call -> {
      Map<String, String> latest = require(call, document(call), UserServices.WRITE);
      if (call.param("dID") != null && !call.param("dID").equals(latest.get("dID")))
      {
        throw new ServiceException(-24, "Revision '" + call.param("dID") + "' is not the latest revision.");
      }
      if ("1".equals(latest.get("dIsCheckedOut")))
      {
        throw new ServiceException(-19, "Content item '" + latest.get("dDocName") + "' is already checked out by '"
          + latest.get("dCheckoutUser") + "'.");
      }
      latest.put("dIsCheckedOut", "1");
      latest.put("dCheckoutUser", call.getUser());
    };
    server.register("CHECKOUT_BY_NAME", checkOut);
    server.register("CHECKOUT", call -> {
      call.getRequest().putLocal("dDocName", revision(call).get("dDocName"));
      checkOut.serve(call);
    });
    server.register("UNDO_CHECKOUT_BY_NAME", call -> {
      Map<String, String> latest = require(call, document(call), UserServices.WRITE);
      if (!"1".equals(latest.get("dIsCheckedOut")))
      {
        throw new ServiceException(-1, "Content item '" + latest.get("dDocName") + "' is not checked out.");
      }
      latest.put("dIsCheckedOut", "0");
      latest.put("dCheckoutUser", "");
    });
    server.register("DOC_INFO", call -> docInfo(call, require(call, revision(call), UserServices.READ)));
    server.register("DOC_INFO_BY_NAME", call -> {
      Map<String, String> record = document(call);
      if ("LatestReleased".equals(call.param("RevisionSelectionMethod")))
      {
        record = null;
        for (Map<String, String> revision : revisionsOf(call.getServer().store(), call.param("dDocName")))
        {
          if ("RELEASED".equals(revision.get("dStatus")) && !"1".equals(revision.get("fIsInTrash")))
          {
            record = revision;
          }
        }
        if (record == null)
        {
          throw new ServiceException(-16, "Content item '" + call.param("dDocName") + "' has no released revision.");
        }
      }
      docInfo(call, require(call, record, UserServices.READ));
    });
    server.register("UPDATE_DOCINFO", call -> {
      Map<String, String> record = require(call, revision(call), UserServices.WRITE);
      String name = call.param("dOriginalName");
      if (name != null && !name.equalsIgnoreCase(record.get("dOriginalName")) && record.get("fParentGUID") != null
        && fileIn(call.getServer().store(), record.get("fParentGUID"), name) != null)
      {
        throw new ServiceException(-17, "The folder already holds a file named '" + name + "'.");
      }
      putMetadata(call, record);
      if (name != null)
      {
        record.put("dOriginalName", name);
      }
    });
    server.register("DELETE_REV", call -> {
      Map<String, String> record = require(call, revision(call), UserServices.DELETE);
      Store store = call.getServer().store();
      if ("1".equals(call.param("moveToTrash")))
      {
        record.put("fIsInTrash", "1");
        if (latest(store, record.get("dDocName"), false) == null)
        {
          toTrash(call, revisionsOf(store, record.get("dDocName")));
        }
      }
      else
      {
        store.revisions.remove(record.get("dID"));
        store.files.remove(record.get("dID"));
      }
    });
    server.register("DELETE_DOC", call -> {
      Store store = call.getServer().store();
      List<Map<String, String>> revisions = revisionsOf(store, require(call, document(call), UserServices.DELETE).get("dDocName"));
      if ("1".equals(call.param("moveToTrash")))
      {
        toTrash(call, revisions);
      }
      else
      {
        for (Map<String, String> record : revisions)
        {
          store.revisions.remove(record.get("dID"));
          store.files.remove(record.get("dID"));
        }
      }
    });
    server.register("GET_TRASHED_REVISIONS", call -> {
      DataResultSet rows = call.addResultSet("TrashedRevisions");
      for (Map<String, String> record : revisionsOf(call.getServer().store(), call.required("dDocName")))
      {
        if ("1".equals(record.get("fIsInTrash")))
        {
          rows.addRow(row(call, record));
        }
      }
    });
    server.register("RESTORE_REVISION_FROM_TRASH", call -> {
      Map<String, String> record = revision(call);
      if (!"1".equals(record.get("fIsInTrash")))
      {
        throw new ServiceException(-1, "Revision '" + record.get("dID") + "' is not in the trash.");
      }
      record.remove("fIsInTrash");
      String trash = FolderServices.trashOf(call.getServer(), call.getUser());
      for (Map<String, String> revision : revisionsOf(call.getServer().store(), record.get("dDocName")))
      {
        if (trash.equals(revision.get("fParentGUID")))
        {
          revision.put("fParentGUID", revision.remove("fOriginalParentGUID"));
          if (revision.get("fParentGUID") == null)
          {
            revision.remove("fParentGUID");
            revision.remove("fFileGUID");
          }
        }
      }
    });
    server.register("DELETE_RENDITION", call -> {
      Map<String, byte[]> files = call.getServer().store().files.get(revision(call).get("dID"));
      String rendName = call.required("rendName");
      if ("primaryFile".equals(rendName) || files.remove(rendName) == null)
      {
        throw new ServiceException(-1, "The rendition '" + rendName + "' cannot be deleted.");
      }
    });
    server.register("RESUBMIT_FOR_CONVERSION", call -> {
      Map<String, byte[]> files = call.getServer().store().files.get(revision(call).get("dID"));
      files.put("web", files.get("primaryFile"));
    });
    server.register("GET_FILE", call -> {
      Map<String, String> record = require(call, (call.param("dID") != null) ? revision(call) : document(call), UserServices.READ);
      String rendition = call.param("Rendition");
      if (rendition == null || "primary".equalsIgnoreCase(rendition))
      {
        rendition = "primaryFile";
      }
      byte[] content = call.getServer().store().files.get(record.get("dID")).get(rendition);
      if (content == null)
      {
        throw new ServiceException(-16, "The rendition '" + rendition + "' of revision '" + record.get("dID") + "' does not exist.");
      }
      call.setFile(new TransferFile(new ByteArrayInputStream(content), record.get("dOriginalName"), content.length,
        record.get("dFormat")));
      if ("1".equals(call.param("IsAttachment")))
      {
        call.getResponse().putLocal("IsAttachment", "1");
      }
    });
    server.register("GET_DYNAMIC_CONVERSION", call -> {
      Map<String, String> record = require(call, revision(call), UserServices.READ);
      Map<String, byte[]> files = call.getServer().store().files.get(record.get("dID"));
      String text = new String(files.containsKey("web") ? files.get("web") : files.get("primaryFile"), StandardCharsets.UTF_8);
      byte[] content = ("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + html(record.get("dDocTitle"))
        + "</title></head><body><pre>" + html(text) + "</pre></body></html>\n").getBytes(StandardCharsets.UTF_8);
      call.setFile(new TransferFile(new ByteArrayInputStream(content), null, content.length, "text/html; charset=UTF-8"));
    });
    server.register("GET_COAO_JS", call -> {
      String cgiUrl = ConfigurationServices.configuration(call.getServer()).settings.get("HttpAbsoluteCgiUrl");
      byte[] content = String.format(COAO_SCRIPT, cgiUrl).getBytes(StandardCharsets.UTF_8);
      call.setFile(new TransferFile(new ByteArrayInputStream(content), "coao.js", content.length, "text/javascript; charset=UTF-8"));
    });
    server.register("GET_THUMBNAIL", call -> {
      Map<String, String> record = require(call, revision(call), UserServices.READ);
      byte[] content = call.getServer().store().files.get(record.get("dID")).get("thumbnail");
      if (content == null)
      {
        throw new ServiceException(-16, "Revision '" + record.get("dID") + "' has no thumbnail.");
      }
      call.setFile(new TransferFile(new ByteArrayInputStream(content), null, content.length, "image/png"));
    });
    server.register("GET_ANNOTATED_PDF", call -> annotated(call, "application/pdf", "pdf"));
    server.register("GET_ANNOTATED_TIFF", call -> annotated(call, "image/tiff", "tif", "tiff"));
    server.register("GET_ZIP_BUNDLE", call -> {
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip))
      {
        for (int i = 0; call.param("pkg:dID" + i) != null; i++)
        {
          Map<String, String> record = call.getServer().store().revisions.get(call.param("pkg:dID" + i));
          if (record == null)
          {
            throw new ServiceException(-16, "Unable to retrieve information for revision '" + call.param("pkg:dID" + i) + "'.");
          }
          require(call, record, UserServices.READ);
          String rendition = call.param("pkg:Rendition" + i);
          byte[] content = call.getServer().store().files.get(record.get("dID")).get(rendition);
          if (content == null)
          {
            throw new ServiceException(-16, "The rendition '" + rendition + "' of revision '" + record.get("dID") + "' does not exist.");
          }
          out.putNextEntry(new ZipEntry(record.get("dDocName") + "/" + rendition + "/" + record.get("dOriginalName")));
          out.write(content);
        }
      }
      catch (IOException ioe)
      {
        throw new ServiceException(-1, "The bundle could not be written: " + ioe.getMessage());
      }
      call.setFile(new TransferFile(new ByteArrayInputStream(zip.toByteArray()), "bundle.zip", zip.size(), "application/zip"));
    });
    server.register("FLD_CREATE_FILE", call -> {
      Map<String, String> latest = require(call, document(call), UserServices.READ);
      Map<String, String> folder = require(call, folder(call, "fParentGUID"), UserServices.WRITE);
      Store store = call.getServer().store();
      String fFileGUID = store.newGuid();
      if ("soft".equals(call.param("fFileType")))
      {
        Map<String, String> shortcut = new LinkedHashMap<String, String>();
        shortcut.put("fFileGUID", fFileGUID);
        shortcut.put("fParentGUID", folder.get("fFolderGUID"));
        shortcut.put("fFileName", (call.param("fFileName") == null) ? latest.get("dOriginalName") : call.param("fFileName"));
        shortcut.put("fFileType", "soft");
        shortcut.put("dDocName", latest.get("dDocName"));
        store.links.put(fFileGUID, shortcut);
      }
      else
      {
        if (latest.get("fParentGUID") != null)
        {
          throw new ServiceException(-1, "Content item '" + latest.get("dDocName") + "' is already filed in a folder.");
        }
        if (fileIn(store, folder.get("fFolderGUID"), latest.get("dOriginalName")) != null)
        {
          throw new ServiceException(-17, "The folder already holds a file named '" + latest.get("dOriginalName") + "'.");
        }
        forEachRevision(call, latest.get("dDocName"), record -> {
          record.put("fParentGUID", folder.get("fFolderGUID"));
          record.put("fFileGUID", fFileGUID);
        });
      }
      call.getResponse().putLocal("fFileGUID", fFileGUID);
    });
    server.register("FLD_EDIT_FILE", call -> {
      Map<String, String> shortcut = link(call);
      if (!"soft".equals(shortcut.get("fFileType")))
      {
        throw new ServiceException(-1, "Only a shortcut can be renamed as a file.");
      }
      shortcut.put("fFileName", call.required("fFileName"));
    });
    server.register("FLD_MOVE_FILE", call -> {
      Map<String, String> item = link(call);
      Map<String, String> folder = require(call, folder(call, "fParentGUID"), UserServices.WRITE);
      if ("soft".equals(item.get("fFileType")))
      {
        item.put("fParentGUID", folder.get("fFolderGUID"));
        return;
      }
      require(call, item, UserServices.DELETE);
      Map<String, String> existing = fileIn(call.getServer().store(), folder.get("fFolderGUID"), item.get("dOriginalName"));
      if (existing != null && existing != item)
      {
        throw new ServiceException(-17, "The folder already holds a file named '" + item.get("dOriginalName") + "'.");
      }
      forEachRevision(call, item.get("dDocName"), record -> record.put("fParentGUID", folder.get("fFolderGUID")));
    });
    server.register("FLD_COPY_FILE", call -> copy(call, link(call), require(call, folder(call, "fParentGUID"), UserServices.WRITE)));
    server.register("FLD_DELETE_FILE", call -> {
      Map<String, String> shortcut = link(call);
      if (!"soft".equals(shortcut.get("fFileType")))
      {
        throw new ServiceException(-1, "Only a shortcut can be deleted as a file.");
      }
      if ("1".equals(call.param("moveToTrash")))
      {
        toTrash(call, Arrays.asList(shortcut));
      }
      else
      {
        call.getServer().store().links.remove(shortcut.get("fFileGUID"));
      }
    });
    server.register("FLD_UNFILE_DOCUMENT", call -> {
      Map<String, String> latest = require(call, document(call), UserServices.WRITE);
      if (latest.get("fParentGUID") == null)
      {
        throw new ServiceException(-1, "Content item '" + latest.get("dDocName") + "' is not filed in a folder.");
      }
      forEachRevision(call, latest.get("dDocName"), record -> {
        record.remove("fParentGUID");
        record.remove("fFileGUID");
      });
    });
    server.register("FOLLOW_DOCUMENT", call -> {
      String dDocName = document(call).get("dDocName");
      documents(call.getServer()).followers.computeIfAbsent(dDocName, name -> new HashSet<String>()).add(call.getUser());
    });
    server.register("UNFOLLOW_DOCUMENT", call -> {
      Set<String> followers = documents(call.getServer()).followers.get(document(call).get("dDocName"));
      if (followers == null || !followers.remove(call.getUser()))
      {
        throw new ServiceException(-1, "Content item '" + call.param("dDocName") + "' is not followed.");
      }
    });
  }

  /**
   * Answers an annotated download with the revision's file, as the header comment tells.
   * @param call The call naming the revision by dID.
   * @param format The MIME type asked for.
   * @param extensions The file extensions of that type.
   * @throws ServiceException If the file is not of that type.
   */
  private static void annotated(ServiceCall call, String format, String... extensions) throws ServiceException
  {
    Map<String, String> record = require(call, revision(call), UserServices.READ);
    if (!format.equals(record.get("dFormat")) && !Arrays.asList(extensions).contains(record.get("dExtension").toLowerCase(Locale.ROOT)))
    {
      throw new ServiceException(-1, "Revision '" + record.get("dID") + "' is not a " + extensions[0].toUpperCase(Locale.ROOT)
        + " file and cannot be converted.");
    }
    byte[] content = call.getServer().store().files.get(record.get("dID")).get("primaryFile");
    call.setFile(new TransferFile(new ByteArrayInputStream(content), record.get("dOriginalName"), content.length, format));
  }

  /**
   * Answers DOC_INFO: the revision, its renditions and its workflow.
   */
  private static void docInfo(ServiceCall call, Map<String, String> record)
  {
    call.addResultSet("DOC_INFO").addRow(row(call, record));
    DataResultSet renditions = call.addResultSet("Renditions", "rendName", "rendType", "rendFormat");
    for (String rendName : call.getServer().store().files.get(record.get("dID")).keySet())
    {
      String type = rendName.equals("primaryFile") ? "native" : rendName.equals("web") ? "web" : "other";
      renditions.addRow(Arrays.asList(rendName, type, record.get("dFormat")));
    }
    WorkflowServices.addWorkflowInfo(call, record);
  }

  /**
   * Copies a document, as a new document, or a shortcut into a folder, resolving a file of the
   * same name there as the call's conflictResolution says.
   */
  private static void copy(ServiceCall call, Map<String, String> item, Map<String, String> folder) throws ServiceException
  {
    Store store = call.getServer().store();
    String fParentGUID = folder.get("fFolderGUID");
    if ("soft".equals(item.get("fFileType")))
    {
      Map<String, String> shortcut = new LinkedHashMap<String, String>(item);
      shortcut.put("fFileGUID", store.newGuid());
      shortcut.put("fParentGUID", fParentGUID);
      store.links.put(shortcut.get("fFileGUID"), shortcut);
      return;
    }
    String name = item.get("dOriginalName");
    Map<String, String> existing = fileIn(store, fParentGUID, name);
    String resolution = call.param("conflictResolution");
    byte[] content = store.files.get(item.get("dID")).get("primaryFile");
    if (existing != null && "ReviseDuplicates".equals(resolution))
    {
      Map<String, String> record = new LinkedHashMap<String, String>(existing);
      int revision = Integer.parseInt(existing.get("dRevisionID")) + 1;
      record.put("dRevisionID", String.valueOf(revision));
      record.put("dRevLabel", String.valueOf(revision));
      store(call, record, content, name, item.get("dFormat"));
      return;
    }
    if (existing != null && "OverrideDuplicates".equals(resolution))
    {
      for (Map<String, String> record : revisionsOf(store, existing.get("dDocName")))
      {
        store.revisions.remove(record.get("dID"));
        store.files.remove(record.get("dID"));
      }
    }
    else if (existing != null && "ResolveDuplicates".equals(resolution))
    {
      int dot = name.lastIndexOf('.');
      String base = (dot < 0) ? name : name.substring(0, dot);
      String extension = (dot < 0) ? "" : name.substring(dot);
      for (int n = 2; fileIn(store, fParentGUID, name) != null; n++)
      {
        name = base + " (" + n + ")" + extension;
      }
    }
    else if (existing != null)
    {
      throw new ServiceException(-17, "The folder already holds a file named '" + name + "'.");
    }
    Map<String, String> record = new LinkedHashMap<String, String>(item);
    for (String field : Arrays.asList("dIsCheckedOut", "dCheckoutUser", "fIsInTrash", "fOriginalParentGUID", "dWorkflowState",
      "dWfName", "dWfStepName", "dWfStepType", "dWfAssignee"))
    {
      record.remove(field);
    }
    record.put("dDocName", String.format("DOC%06d", store.nextId()));
    record.put("dDocAuthor", call.getUser());
    record.put("dRevisionID", "1");
    record.put("dRevLabel", "1");
    record.put("fParentGUID", fParentGUID);
    record.put("fFileGUID", store.newGuid());
    store(call, record, content, name, item.get("dFormat"));
  }
}
