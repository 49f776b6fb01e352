/*
 * Stand-in for the content server: search over the documents it holds. GET_SEARCH_RESULTS
 * evaluates its QueryText (a literal in back quotes is a full-text term, each of whose words must
 * be in the file's text or a metadata value; "field operator `literal`" compares a field with
 * <matches>, <substring>, <starts>, <ends>, <under> (a folder or below), =, <, >, <= or >=, as
 * numbers when both are numbers; <AND> and <OR> join parenthesized parts) over
 * the latest revision of each document, or, with folderChildren, lists a folder's child folders
 * (whose text is their name, and which carry isFollowed as documents do), documents and shortcuts,
 * of those the user may read; it sorts, pages, and counts the total and each facet field's values.
 * A query sees a revision's dWfAssignee only while the revision waits in that user's workflow queue
 * (as GET_WORKFLOW_QUEUE lists it), so that a revision removed from the queue is no longer found
 * as assigned to the user.
 * GET_INSTANT_SEARCH_RESULTS finds folders and libraries by name and, with revisionSearch, the
 * documents (their latest revisions out of the trash, that the user may read) by title or file name.
 * INIT_PACKAGED_SEARCH starts the packaged search in the host application's frame: it answers, as
 * an HTML page in the host's language, the documents that a search without a query finds for the
 * user, newest first, with their dID and dDocName for the host's client events; hidePsHeading
 * leaves out the page's heading. A row that the user clicks is handed to the host page, the
 * frame's parent (of the same origin, through the content proxy): its script calls the host's
 * packaged search part of the frame's instance (the frame's id) with ps.selectDocument.
 */
package contentserver;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataBinderImpl;
import oracle.stellent.ridc.model.impl.DataObjectImpl;

/**
 * The Search services.
 */
public final class SearchServices
{
  private SearchServices()
  {
  }

  /**
   * A parser of QueryText into a test of a row.
   */
  private static final class Parser
  {
    private final Store m_Store;
    private final List<String> m_Tokens = new ArrayList<String>();
    private final List<String> m_Words = new ArrayList<String>();
    private int m_Position;

    Parser(Store store, String text) throws ServiceException
    {
      m_Store = store;
      for (int i = 0; i < text.length();)
      {
        char c = text.charAt(i);
        if (Character.isWhitespace(c))
        {
          i++;
        }
        else if (c == '(' || c == ')')
        {
          m_Tokens.add(String.valueOf(c));
          i++;
        }
        else if (c == '`')
        {
          StringBuilder literal = new StringBuilder("`");
          for (i++; ; i++)
          {
            if (i >= text.length())
            {
              throw new ServiceException(-1, "Unterminated literal in query: " + text);
            }
            if (text.charAt(i) == '`' && i + 1 < text.length() && text.charAt(i + 1) == '`')
            {
              literal.append('`');
              i++;
            }
            else if (text.charAt(i) == '`')
            {
              i++;
              break;
            }
            else
            {
              literal.append(text.charAt(i));
            }
          }
          m_Tokens.add(literal.toString());
        }
        else
        {
          int start = i;
          while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '(' && text.charAt(i) != ')')
          {
            i++;
          }
          m_Tokens.add(text.substring(start, i));
        }
      }
    }

    private String next() throws ServiceException
    {
      if (m_Position >= m_Tokens.size())
      {
        throw new ServiceException(-1, "Unexpected end of query.");
      }
      return m_Tokens.get(m_Position++);
    }

    private boolean at(String token)
    {
      return m_Position < m_Tokens.size() && m_Tokens.get(m_Position).equalsIgnoreCase(token);
    }

    Predicate<Map<String, String>> parse() throws ServiceException
    {
      Predicate<Map<String, String>> predicate = or();
      if (m_Position < m_Tokens.size())
      {
        throw new ServiceException(-1, "Unexpected '" + m_Tokens.get(m_Position) + "' in query.");
      }
      return predicate;
    }

    private Predicate<Map<String, String>> or() throws ServiceException
    {
      Predicate<Map<String, String>> predicate = and();
      while (at("<OR>"))
      {
        m_Position++;
        predicate = predicate.or(and());
      }
      return predicate;
    }

    private Predicate<Map<String, String>> and() throws ServiceException
    {
      Predicate<Map<String, String>> predicate = atom();
      while (at("<AND>"))
      {
        m_Position++;
        predicate = predicate.and(atom());
      }
      return predicate;
    }

    private Predicate<Map<String, String>> atom() throws ServiceException
    {
      String token = next();
      if (token.equals("("))
      {
        Predicate<Map<String, String>> predicate = or();
        if (!next().equals(")"))
        {
          throw new ServiceException(-1, "Missing ')' in query.");
        }
        return predicate;
      }
      if (token.startsWith("`"))
      {
        String[] words = token.substring(1).toLowerCase(Locale.ROOT).trim().split("\\s+");
        Collections.addAll(m_Words, words);
        return row -> {
          for (String word : words)
          {
            if (!row.get("#text").contains(word))
            {
              return false;
            }
          }
          return true;
        };
      }
      String operator = next();
      String literal = next();
      if (!literal.startsWith("`"))
      {
        throw new ServiceException(-1, "A literal is expected after '" + token + " " + operator + "'.");
      }
      String value = literal.substring(1);
      String field = token;
      String lower = value.toLowerCase(Locale.ROOT);
      switch (operator.toLowerCase(Locale.ROOT))
      {
        case "<matches>":
          return row -> value.equalsIgnoreCase(valueOf(row, field));
        case "<substring>":
          return row -> valueOf(row, field).toLowerCase(Locale.ROOT).contains(lower);
        case "<starts>":
          return row -> valueOf(row, field).toLowerCase(Locale.ROOT).startsWith(lower);
        case "<ends>":
          return row -> valueOf(row, field).toLowerCase(Locale.ROOT).endsWith(lower);
        case "=":
          return compared(field, value, order -> order == 0);
        case "<":
          return compared(field, value, order -> order < 0);
        case ">":
          return compared(field, value, order -> order > 0);
        case "<=":
          return compared(field, value, order -> order <= 0);
        case ">=":
          return compared(field, value, order -> order >= 0);
        case "<under>":
          return row -> isUnder(m_Store, row.get(field), value);
        default:
          throw new ServiceException(-1, "Unknown operator " + operator + " in query.");
      }
    }
  }

  /**
   * @return A test that a field has a value whose order against the literal (as numbers when both
   *   are numbers) passes the given test.
   */
  private static Predicate<Map<String, String>> compared(String field, String literal, IntPredicate test)
  {
    return row -> {
      String value = valueOf(row, field);
      if (value.isEmpty())
      {
        return false;
      }
      try
      {
        return test.test(new BigDecimal(value).compareTo(new BigDecimal(literal)));
      }
      catch (NumberFormatException nfe)
      {
        return test.test(value.compareTo(literal));
      }
    };
  }

  private static String valueOf(Map<String, String> row, String field)
  {
    String value = row.get(field);
    return (value == null) ? "" : value;
  }

  /**
   * @param store The store.
   * @param folderGUID A folder's GUID, or null.
   * @param ancestorGUID Another folder's GUID.
   * @return Whether the first folder is the second or below it.
   */
  static boolean isUnder(Store store, String folderGUID, String ancestorGUID)
  {
    for (int depth = 0; folderGUID != null && depth < 100; depth++)
    {
      if (folderGUID.equals(ancestorGUID))
      {
        return true;
      }
      Map<String, String> folder = store.folders.get(folderGUID);
      folderGUID = (folder == null) ? null : folder.get("fParentGUID");
    }
    return false;
  }

  /**
   * @param call The call.
   * @param record A revision.
   * @return Its row, with its full text (the file's text and metadata values, lower case) as #text.
   */
  private static DataObjectImpl searchRow(ServiceCall call, Map<String, String> record)
  {
    DataObjectImpl row = DocumentServices.row(call, record);
    StringBuilder text = new StringBuilder();
    Map<String, byte[]> files = call.getServer().store().files.get(record.get("dID"));
    if (files != null && files.get("primaryFile") != null)
    {
      text.append(new String(files.get("primaryFile"), StandardCharsets.UTF_8));
    }
    for (String value : record.values())
    {
      text.append('\n').append(value);
    }
    row.put("#text", text.toString().toLowerCase(Locale.ROOT));
    return row;
  }

  /**
   * @param server The server.
   * @param row A revision's row.
   * @return The row as a query sees it: without its assignee once the revision no longer waits in
   *   the assignee's workflow queue.
   */
  private static Map<String, String> queued(ContentServer server, DataObjectImpl row)
  {
    if (row.get("dWfAssignee") == null || WorkflowServices.inQueue(server, row.get("dWfAssignee"), row))
    {
      return row;
    }
    Map<String, String> seen = new HashMap<String, String>(row);
    seen.remove("dWfAssignee");
    return seen;
  }

  /**
   * @param row A row with its full text.
   * @param words Search words.
   * @return The number of times the words occur in the full text.
   */
  private static int score(Map<String, String> row, List<String> words)
  {
    int score = 0;
    String text = row.get("#text");
    for (String word : words)
    {
      for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1))
      {
        score++;
      }
    }
    return score;
  }

  /**
   * @param field The sort field.
   * @return The order of rows by that field.
   */
  private static Comparator<Map<String, String>> order(String field)
  {
    if ("dFileSize".equals(field) || "score".equals(field) || "dID".equals(field))
    {
      return Comparator.comparingLong(row -> Long.parseLong(row.get(field) == null ? "0" : row.get(field)));
    }
    return Comparator.comparing(row -> valueOf(row, field).toLowerCase(Locale.ROOT));
  }

  /**
   * The revision that stands for a document in lists: its latest revision out of the trash, or,
   * when all are in the trash, its latest revision.
   */
  private static Map<String, String> representative(Store store, String dDocName)
  {
    Map<String, String> record = DocumentServices.latest(store, dDocName, false);
    return (record != null) ? record : DocumentServices.latest(store, dDocName, true);
  }

  /**
   * @param text A text, or null.
   * @return The text with the characters that HTML marks up escaped (null as empty).
   */
  private static String html(String text)
  {
    return ((text == null) ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      .replace("\"", "&quot;");
  }

  /**
   * Answers INIT_PACKAGED_SEARCH with its page, as the header comment tells.
   */
  private static void initPackagedSearch(ServiceCall call) throws ServiceException
  {
    DataBinder search = new DataBinderImpl();
    search.putLocal("IdcService", "GET_SEARCH_RESULTS");
    search.putLocal("SortField", "dID");
    search.putLocal("SortOrder", "Desc");
    DataResultSet results;
    try
    {
      results = call.getServer().serve(call.getUser(), search).getResponseAsBinder().getResultSet("SearchResults");
    }
    catch (IdcClientException ice)
    {
      throw new ServiceException(ice.getStatusCode(), ice.getMessage());
    }
    StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html lang=\"").append(html(call.param("hostLanguageId")))
      .append("\">\n<head><meta charset=\"UTF-8\"><title>Packaged search</title></head>\n<body>\n");
    if (!"true".equals(call.param("hidePsHeading")))
    {
      page.append("<h1>Packaged search</h1>\n");
    }
    page.append("<table id=\"psResults\">\n<tr><th>Title</th><th>Content ID</th><th>Revision</th></tr>\n");
    for (DataObject row : results.getRows())
    {
      page.append("<tr data-did=\"").append(html(row.get("dID"))).append("\" data-ddocname=\"").append(html(row.get("dDocName")))
        .append("\"><td>").append(html(row.get("dDocTitle"))).append("</td><td>").append(html(row.get("dDocName")))
        .append("</td><td>").append(html(row.get("dRevLabel"))).append("</td></tr>\n");
    }
    page.append("</table>\n<script>\n")
      .append("var rows = document.querySelectorAll('tr[data-did]');\n")
      .append("for (var i = 0; i < rows.length; i++)\n")
      .append("  rows[i].onclick = function () {\n")
      .append("    parent.oracle.wcc.adf.instances.callInstanceMethod(window.frameElement.id, 'ps.selectDocument',\n")
      .append("      this.getAttribute('data-did'), this.getAttribute('data-ddocname'));\n")
      .append("  };\n</script>\n");
    byte[] content = page.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8);
    call.setFile(new TransferFile(new ByteArrayInputStream(content), null, content.length, "text/html; charset=UTF-8"));
  }

  static void register(ContentServer server)
  {
    server.register("INIT_PACKAGED_SEARCH", SearchServices::initPackagedSearch);
    server.register("GET_SEARCH_RESULTS", call -> {
      Store store = call.getServer().store();
      String queryText = call.param("QueryText");
      Parser parser = (queryText == null) ? null : new Parser(store, queryText);
      Predicate<Map<String, String>> query = (parser == null) ? row -> true : parser.parse();
      String folderChildren = call.param("folderChildren");
      String listFilter = call.param("listFilter");

      List<DataObjectImpl> folders = new ArrayList<DataObjectImpl>();
      List<DataObjectImpl> documents = new ArrayList<DataObjectImpl>();
      if (folderChildren != null && !"DOCUMENTS".equals(listFilter))
      {
        for (Map<String, String> folder : store.folders.values())
        {
          if (folderChildren.equals(folder.get("fParentGUID")))
          {
            DataObjectImpl row = new DataObjectImpl();
            row.putAll(FolderServices.folderRow(call.getServer(), call.getUser(), folder));
            Set<String> follows = FolderServices.folders(call.getServer()).follows.get(call.getUser());
            row.put("isFollowed", (follows != null && follows.contains(folder.get("fFolderGUID"))) ? "1" : "0");
            row.put("#text", valueOf(folder, "fFolderName").toLowerCase(Locale.ROOT));
            if (query.test(row))
            {
              folders.add(row);
            }
          }
        }
        Comparator<DataObjectImpl> byName = Comparator.comparing(row -> valueOf(row, "fFolderName").toLowerCase(Locale.ROOT));
        folders.sort("Desc".equalsIgnoreCase(call.param("SortOrder")) ? byName.reversed() : byName);
      }
      if (folderChildren == null || !"FOLDERS".equals(listFilter))
      {
        Map<String, Map<String, String>> latest = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> record : store.revisions.values())
        {
          latest.computeIfAbsent(record.get("dDocName").toUpperCase(Locale.ROOT), name -> representative(store, name));
        }
        for (Map<String, String> record : latest.values())
        {
          boolean listed = (folderChildren != null) ? folderChildren.equals(record.get("fParentGUID"))
            : !"1".equals(record.get("fIsInTrash"))
              && (record.get("fParentGUID") == null || isUnder(store, record.get("fParentGUID"), FolderServices.ROOT));
          if (listed && (UserServices.privilege(call.getServer(), call.getUser(), record) & UserServices.READ) != 0)
          {
            DataObjectImpl row = searchRow(call, record);
            if (query.test(queued(call.getServer(), row)))
            {
              documents.add(row);
            }
          }
        }
        for (Map<String, String> shortcut : store.links.values())
        {
          if (folderChildren != null && folderChildren.equals(shortcut.get("fParentGUID")) && shortcut.get("dDocName") != null)
          {
            Map<String, String> target = DocumentServices.latest(store, shortcut.get("dDocName"), false);
            DataObjectImpl row = (target == null) ? new DataObjectImpl() : searchRow(call, target);
            row.putAll(shortcut);
            row.put("fIsBrokenShortcut", (target == null) ? "1" : "0");
            if (target == null || query.test(row))
            {
              documents.add(row);
            }
          }
        }
      }

      String sortField = call.param("SortField");
      if (sortField != null)
      {
        if ("score".equals(sortField))
        {
          for (DataObjectImpl row : documents)
          {
            row.put("score", String.valueOf(score(row, parser == null ? Collections.<String>emptyList() : parser.m_Words)));
          }
        }
        Comparator<Map<String, String>> order = order(sortField).thenComparing(order("dID"));
        documents.sort("Desc".equalsIgnoreCase(call.param("SortOrder")) ? order.reversed() : order);
      }

      DataResultSet facets = call.addResultSet("SearchFacets", "fieldName", "value", "count");
      String facetFields = call.param("FacetFields");
      for (String field : (facetFields == null) ? new String[0] : facetFields.split(","))
      {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (DataObjectImpl row : documents)
        {
          String value = valueOf(row, field);
          if (!value.isEmpty())
          {
            counts.merge(value, 1, Integer::sum);
          }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        for (Map.Entry<String, Integer> entry : entries)
        {
          facets.addRow(Arrays.asList(field, entry.getKey(), String.valueOf(entry.getValue())));
        }
      }

      List<DataObjectImpl> items = new ArrayList<DataObjectImpl>(folders);
      items.addAll(documents);
      int start = Math.max(1, Integer.parseInt((call.param("StartRow") == null) ? "1" : call.param("StartRow"))) - 1;
      int count = Integer.parseInt((call.param("ResultCount") == null) ? "25" : call.param("ResultCount"));
      DataResultSet results = call.addResultSet("SearchResults");
      for (int i = start; i < items.size() && i < start + count; i++)
      {
        DataObjectImpl row = items.get(i);
        row.remove("#text");
        results.addRow(row);
      }
      call.getResponse().putLocal("TotalRows", String.valueOf(items.size()));
      call.getResponse().putLocal("TotalFolders", String.valueOf(folders.size()));
    });
    server.register("GET_INSTANT_SEARCH_RESULTS", call -> {
      Store store = call.getServer().store();
      String text = call.required("searchText").toLowerCase(Locale.ROOT);
      String constraint = call.param("folderConstraintGUID");
      int count = Integer.parseInt((call.param("ResultCount") == null) ? "5" : call.param("ResultCount"));
      DataResultSet folders = call.addResultSet("Folders");
      DataResultSet libraries = call.addResultSet("Libraries");
      DataResultSet revisions = call.addResultSet("Revisions");
      for (Map<String, String> folder : store.folders.values())
      {
        if (!valueOf(folder, "fFolderName").toLowerCase(Locale.ROOT).contains(text) || "trash".equals(folder.get("fFolderType")))
        {
          continue;
        }
        boolean library = "1".equals(folder.get("fIsLibrary"));
        boolean shortcut = "soft".equals(folder.get("fFolderType"));
        DataObjectImpl row = new DataObjectImpl();
        row.putAll(folder);
        if (library && "1".equals(call.param("librarySearch")) && libraries.getRows().size() < count)
        {
          libraries.addRow(row);
        }
        if ("1".equals(call.param("folderSearch")) && folders.getRows().size() < count
          && (!library || "1".equals(call.param("includeLibrariesInFolderSearchList")))
          && (!shortcut || "1".equals(call.param("includeFolderShortcuts")))
          && (constraint == null || isUnder(store, folder.get("fParentGUID"), constraint)))
        {
          folders.addRow(row);
        }
      }
      Map<String, Map<String, String>> latest = new LinkedHashMap<String, Map<String, String>>();
      for (Map<String, String> record : store.revisions.values())
      {
        latest.computeIfAbsent(record.get("dDocName").toUpperCase(Locale.ROOT), name -> DocumentServices.latest(store, name, false));
      }
      for (Map<String, String> record : latest.values())
      {
        if ("1".equals(call.param("revisionSearch")) && revisions.getRows().size() < count
          && (valueOf(record, "dDocTitle") + "\n" + valueOf(record, "dOriginalName")).toLowerCase(Locale.ROOT).contains(text)
          && (constraint == null || isUnder(store, record.get("fParentGUID"), constraint))
          && (UserServices.privilege(call.getServer(), call.getUser(), record) & UserServices.READ) != 0)
        {
          revisions.addRow(DocumentServices.row(call, record));
        }
      }
    });
  }
}
