/*
 * A query for documents: either the children of a folder (its folders, documents and shortcuts)
 * or a search of the documents in and below a folder (or everywhere). Its search text, advanced
 * search form, additional expressions, facet constraints and filters become one expression of
 * the server's query syntax (built with UqlExpressionBuilder); GET_SEARCH_RESULTS answers a page
 * of the items in the chosen sort order, the total hit count and the facets' value counts. The
 * query has a JSON form, for pins and query folders.
 */
package oracle.wcc.adf.model;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.util.UnmodifiableArrayList;
import oracle.wcc.adf.model.util.UqlExpressionBuilder;

/**
 * A document query.
 */
public class DocumentQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  /**
   * The fields whose values are counted as facets.
   */
  private static final String[] FACET_FIELDS = { "dDocType", "dSecurityGroup", "dDocAuthor" };

  private static final ObjectMapper s_ObjectMapper = new ObjectMapper();

  static
  {
    s_ObjectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    s_ObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * What the query lists.
   */
  public enum Mode
  {
    /** The folder's children. */
    BROWSE_CHILDREN,

    /** The documents in and below the folder, or everywhere without a folder. */
    SEARCH_DESCENDANTS
  }

  /**
   * Which of a folder's children are listed.
   */
  public enum ListFilter
  {
    /** Documents and shortcuts only. */
    DOCUMENTS,

    /** Folders only. */
    FOLDERS
  }

  /**
   * A field the items can be sorted by.
   */
  public enum SortField
  {
    /** The file name. */
    NAME("dOriginalName", SortDirection.ASCENDING),

    /** The title. */
    TITLE("dDocTitle", SortDirection.ASCENDING),

    /** The release date. */
    DATE("dInDate", SortDirection.DESCENDING),

    /** The author. */
    AUTHOR("dDocAuthor", SortDirection.ASCENDING),

    /** The file size. */
    SIZE("dFileSize", SortDirection.DESCENDING),

    /** The relevance to the search text. */
    SCORE("score", SortDirection.DESCENDING);

    private final String m_FieldName;
    private final SortDirection m_DefaultSortDirection;

    private SortField(String fieldName, SortDirection defaultSortDirection)
    {
      m_FieldName = fieldName;
      m_DefaultSortDirection = defaultSortDirection;
    }

    /** @return The direction a new sort by this field takes. */
    public SortDirection getDefaultSortDirection()
    {
      return m_DefaultSortDirection;
    }
  }

  /**
   * A field whose values are counted over the items found.
   */
  public static class Facet implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String m_Name;
    private final String m_DisplayName;
    private final List<FacetValue> m_FacetValues = new ArrayList<FacetValue>();

    Facet(String name, String displayName)
    {
      m_Name = name;
      m_DisplayName = displayName;
    }

    /** @return The field name. */
    public String getName()
    {
      return m_Name;
    }

    /** @return The field's label. */
    public String getDisplayName()
    {
      return m_DisplayName;
    }

    /** @return The values found. */
    public List<FacetValue> getFacetValues()
    {
      return m_FacetValues;
    }
  }

  /**
   * A value of a facet, with the number of items having it; a constraint limits the query to it.
   */
  public static class FacetValue implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String m_Value;
    private final Integer m_Count;
    private boolean m_Constraint;

    FacetValue(String value, Integer count, boolean constraint)
    {
      m_Value = value;
      m_Count = count;
      m_Constraint = constraint;
    }

    /** @return The value. */
    public String getValue()
    {
      return m_Value;
    }

    /** @return The value as shown. */
    public String getDisplayName()
    {
      return m_Value;
    }

    /** @return The number of items having the value. */
    public Integer getCount()
    {
      return m_Count;
    }

    /** @return Whether the query is limited to this value. */
    public boolean isConstraint()
    {
      return m_Constraint;
    }

    /** @param constraint Whether to limit the query to this value. */
    public void setConstraint(boolean constraint)
    {
      m_Constraint = constraint;
    }
  }

  /**
   * A further expression the items must match, with a label for the user.
   */
  public static class AdditionalSearchExpression implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String m_DisplayName;
    private final String m_Description;
    private final String m_Expression;

    /**
     * @param displayName The label.
     * @param description The description, or null.
     * @param expression The expression, quoted as a literal (UqlExpressionBuilder.quoteLiteral).
     */
    public AdditionalSearchExpression(String displayName, String description, String expression)
    {
      m_DisplayName = displayName;
      m_Description = description;
      m_Expression = expression;
    }

    /** @return The label. */
    public String getDisplayName()
    {
      return m_DisplayName;
    }

    /** @return The description, or null. */
    public String getDescription()
    {
      return m_Description;
    }
  }

  /**
   * The JSON form of a query: its criteria, not its results.
   */
  public static class JsonDocumentQuery implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private String mode;
    private String wccInstanceName;
    private String folderGUID;
    private String searchText;
    private String advancedSearchExpression;
    private ArrayList<String[]> additionalSearchExpressions = new ArrayList<String[]>();
    private ArrayList<String[]> facetConstraints = new ArrayList<String[]>();
    private String browseListFilter;
    private boolean assignedToMe;
    private boolean authoredByMe;
    private boolean checkedOutByMe;
    private boolean favoritedByMe;
    private boolean followedByMe;
    private String workflowName;
    private Long expirationDate;
    private String sortField;
    private String sortDirection;
    private int maxItemCount;
  }

  private Mode m_Mode = Mode.SEARCH_DESCENDANTS;
  private Folder m_Folder;
  private String m_SearchText;
  private Form m_AdvancedSearchForm;
  private String m_AdvancedSearchExpression;
  private final List<AdditionalSearchExpression> m_AdditionalSearchExpressions = new ArrayList<AdditionalSearchExpression>();
  private final List<Facet> m_Facets = new ArrayList<Facet>();
  private ListFilter m_BrowseListFilter;
  private boolean m_AssignedToMeFilter;
  private boolean m_AuthoredByMeFilter;
  private boolean m_CheckedOutByMeFilter;
  private boolean m_FavoritedByMeFilter;
  private boolean m_FollowedByMeFilter;
  private String m_WorkflowNameFilter;
  private Long m_ExpirationDate;
  private SortField m_SortField;
  private SortDirection m_SortDirection;
  private List<AbstractItem> m_Items = UnmodifiableArrayList.emptyList();
  private List<Link> m_Links = UnmodifiableArrayList.emptyList();
  private List<Folder> m_ChildFolders = UnmodifiableArrayList.emptyList();
  private Long m_ChildFolderHitCount;

  /**
   * Runs the query: the page asked for replaces the items, links and child folders, with the
   * counts and facets.
   */
  @Override
  public void executeQuery()
  {
    WccInstance wccInstance = WccContext.getWccInstance((m_Folder == null) ? null : m_Folder.getWccInstanceName());
    WccServiceInvoker invoker = WccServiceInvoker.getGlobalInstance();
    DataBinder requestBinder = invoker.createRequestBinder(wccInstance, "GET_SEARCH_RESULTS");
    String user = WccContext.getWccSession().getUsernameAsAuthenticated();
    List<String> expressions = new ArrayList<String>();
    if (m_Folder != null && m_Mode == Mode.BROWSE_CHILDREN)
    {
      requestBinder.putLocal("folderChildren", m_Folder.getFFolderGUID());
      if (m_BrowseListFilter != null)
      {
        requestBinder.putLocal("listFilter", m_BrowseListFilter.name());
      }
    }
    else if (m_Folder != null && !m_Folder.isInSystemLibrary())
    {
      expressions.add(UqlExpressionBuilder.condition("fParentGUID", "<under>", m_Folder.getFFolderGUID()));
    }
    if (m_Folder != null && FolderManager.getContentInWorkflowSystemLibraryGuid().equals(m_Folder.getFFolderGUID()))
    {
      expressions.add(UqlExpressionBuilder.condition("dWorkflowState", ">=", "A"));
    }
    if (m_Folder != null && FolderManager.getExpiredContentSystemLibraryGuid().equals(m_Folder.getFFolderGUID()))
    {
      addExpirationExpressions(expressions);
    }
    if (m_SearchText != null)
    {
      expressions.add(UqlExpressionBuilder.quoteLiteral(m_SearchText));
    }
    List<String> parts = new ArrayList<String>();
    parts.add(getAdvancedSearchExpression());
    for (AdditionalSearchExpression additionalSearchExpression : m_AdditionalSearchExpressions)
    {
      parts.add(UqlExpressionBuilder.unquoteLiteral(additionalSearchExpression.m_Expression));
    }
    for (String part : parts)
    {
      if (part != null && !part.trim().isEmpty())
      {
        expressions.add(part);
      }
    }
    for (Facet facet : m_Facets)
    {
      List<String> values = new ArrayList<String>();
      for (FacetValue facetValue : facet.getFacetValues())
      {
        if (facetValue.isConstraint())
        {
          values.add(UqlExpressionBuilder.condition(facet.getName(), "<matches>", facetValue.getValue()));
        }
      }
      if (!values.isEmpty())
      {
        expressions.add(UqlExpressionBuilder.or(values));
      }
    }
    addFilter(expressions, m_AuthoredByMeFilter, "dDocAuthor", user);
    addFilter(expressions, m_CheckedOutByMeFilter, "dCheckoutUser", user);
    addFilter(expressions, m_AssignedToMeFilter, "dWfAssignee", user);
    addFilter(expressions, m_FavoritedByMeFilter, "fIsFavorite", "1");
    addFilter(expressions, m_FollowedByMeFilter, "isFollowed", "1");
    addFilter(expressions, m_WorkflowNameFilter != null, "dWfName", m_WorkflowNameFilter);
    String queryText = UqlExpressionBuilder.and(expressions);
    if (queryText != null)
    {
      requestBinder.putLocal("QueryText", queryText);
    }
    if (m_SortField != null)
    {
      requestBinder.putLocal("SortField", m_SortField.m_FieldName);
      requestBinder.putLocal("SortOrder", (m_SortDirection == SortDirection.DESCENDING) ? "Desc" : "Asc");
    }
    requestBinder.putLocal("StartRow", String.valueOf(getItemOffset() + 1));
    requestBinder.putLocal("ResultCount", String.valueOf(getMaxItemCount()));
    StringBuilder facetFields = new StringBuilder();
    for (String facetField : FACET_FIELDS)
    {
      facetFields.append((facetFields.length() == 0) ? "" : ",").append(facetField);
    }
    requestBinder.putLocal("FacetFields", facetFields.toString());

    DataBinder responseBinder = invoker.getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    String wccInstanceName = wccInstance.getName();
    ArrayList<AbstractItem> items = new ArrayList<AbstractItem>();
    ArrayList<Link> links = new ArrayList<Link>();
    ArrayList<Folder> childFolders = new ArrayList<Folder>();
    for (DataObject row : responseBinder.getResultSet("SearchResults").getRows())
    {
      if (row.get("dID") == null && row.get("fFileGUID") == null)
      {
        Folder folder = Folder.newFolder(wccInstanceName, row, false);
        childFolders.add(folder);
        items.add(folder);
      }
      else
      {
        Link link = new Link(wccInstanceName, row, new Revision(wccInstanceName, row, false), false);
        links.add(link);
        items.add(link);
      }
    }
    m_Items = UnmodifiableArrayList.wrap(items);
    m_Links = UnmodifiableArrayList.wrap(links);
    m_ChildFolders = UnmodifiableArrayList.wrap(childFolders);
    m_ChildFolderHitCount = AbstractManager.parseRidcString(responseBinder.getLocal("TotalFolders"), Long.class);
    setItemCount(items.size());
    setHitCount(Long.valueOf(responseBinder.getLocal("TotalRows")));
    readFacets(wccInstance, responseBinder.getResultSet("SearchFacets"));
  }

  private void readFacets(WccInstance wccInstance, DataResultSet resultSet)
  {
    List<Facet> facets = new ArrayList<Facet>();
    for (String facetField : FACET_FIELDS)
    {
      Facet facet = new Facet(facetField, ConfigurationManager.getInstance().getStandardFieldDisplayLabel(wccInstance, facetField));
      for (DataObject row : resultSet.getRows())
      {
        if (facetField.equals(row.get("fieldName")))
        {
          facet.getFacetValues().add(new FacetValue(row.get("value"), Integer.valueOf(row.get("count")),
            isConstraint(facetField, row.get("value"))));
        }
      }
      if (!facet.getFacetValues().isEmpty())
      {
        facets.add(facet);
      }
    }
    m_Facets.clear();
    m_Facets.addAll(facets);
  }

  private boolean isConstraint(String name, String value)
  {
    for (Facet facet : m_Facets)
    {
      for (FacetValue facetValue : facet.getFacetValues())
      {
        if (facet.getName().equals(name) && facetValue.getValue().equals(value))
        {
          return facetValue.isConstraint();
        }
      }
    }
    return false;
  }

  private static void addFilter(List<String> expressions, boolean on, String fieldName, String value)
  {
    if (on)
    {
      expressions.add(UqlExpressionBuilder.condition(fieldName, "<matches>", value));
    }
  }

  /**
   * Adds the conditions of the expiration date: null or Long.MIN_VALUE all expired content,
   * Long.MAX_VALUE all content that expires, a past instant the content expired since then, a
   * future instant the content expiring before then.
   */
  private void addExpirationExpressions(List<String> expressions)
  {
    long now = System.currentTimeMillis();
    long date = (m_ExpirationDate == null) ? Long.MIN_VALUE : m_ExpirationDate.longValue();
    String nowText = format(now);
    if (date == Long.MAX_VALUE || date > now)
    {
      expressions.add(UqlExpressionBuilder.condition("dOutDate", ">=", nowText));
      if (date != Long.MAX_VALUE)
      {
        expressions.add(UqlExpressionBuilder.condition("dOutDate", "<", format(date)));
      }
    }
    else
    {
      expressions.add(UqlExpressionBuilder.condition("dOutDate", "<", nowText));
      expressions.add(UqlExpressionBuilder.condition("dOutDate", ">=", (date == Long.MIN_VALUE) ? "0" : format(date)));
    }
  }

  private static String format(long date)
  {
    return new SimpleDateFormat(AbstractManager.RIDC_DATE_FORMAT, Locale.US).format(new Date(date));
  }

  private String getAdvancedSearchExpression()
  {
    return (m_AdvancedSearchForm != null) ? m_AdvancedSearchForm.getUqlExpression(null) : m_AdvancedSearchExpression;
  }

  /** @return What the query lists. */
  public Mode getMode()
  {
    return m_Mode;
  }

  /** @param mode What the query lists. */
  public void setMode(Mode mode)
  {
    m_Mode = mode;
  }

  /** @return The folder browsed or searched, or null for everywhere. */
  public Folder getFolder()
  {
    return m_Folder;
  }

  /** @param folder The folder to browse or search, or null for everywhere. */
  public void setFolder(Folder folder)
  {
    m_Folder = folder;
  }

  /** @return The search text, or null. */
  public String getSearchText()
  {
    return m_SearchText;
  }

  /** @param searchText The search text, or null. */
  public void setSearchText(String searchText)
  {
    m_SearchText = (searchText == null || searchText.trim().isEmpty()) ? null : searchText.trim();
  }

  /** @return The advanced search form, or null. */
  public Form getAdvancedSearchForm()
  {
    return m_AdvancedSearchForm;
  }

  /** @param advancedSearchForm The advanced search form, or null. */
  public void setAdvancedSearchForm(Form advancedSearchForm)
  {
    m_AdvancedSearchForm = advancedSearchForm;
    m_AdvancedSearchExpression = null;
  }

  /** @return The additional expressions (changeable). */
  public List<AdditionalSearchExpression> getAdditionalSearchExpressions()
  {
    return m_AdditionalSearchExpressions;
  }

  /** @return The facets of the last execution (changeable). */
  public List<Facet> getFacets()
  {
    return m_Facets;
  }

  /** @return Which children are listed, or null for all. */
  public ListFilter getBrowseListFilter()
  {
    return m_BrowseListFilter;
  }

  /** @param browseListFilter Which children to list, or null for all. */
  public void setBrowseListFilter(ListFilter browseListFilter)
  {
    m_BrowseListFilter = browseListFilter;
  }

  /** @return Whether only documents assigned to the user in a workflow are found. */
  public boolean isAssignedToMeFilter()
  {
    return m_AssignedToMeFilter;
  }

  /** @param assignedToMeFilter Whether only documents assigned to the user in a workflow are found. */
  public void setAssignedToMeFilter(boolean assignedToMeFilter)
  {
    m_AssignedToMeFilter = assignedToMeFilter;
  }

  /** @return Whether only documents authored by the user are found. */
  public boolean isAuthoredByMeFilter()
  {
    return m_AuthoredByMeFilter;
  }

  /** @param authoredByMeFilter Whether only documents authored by the user are found. */
  public void setAuthoredByMeFilter(boolean authoredByMeFilter)
  {
    m_AuthoredByMeFilter = authoredByMeFilter;
  }

  /** @return Whether only documents checked out by the user are found. */
  public boolean isCheckedOutByMeFilter()
  {
    return m_CheckedOutByMeFilter;
  }

  /** @param checkedOutByMeFilter Whether only documents checked out by the user are found. */
  public void setCheckedOutByMeFilter(boolean checkedOutByMeFilter)
  {
    m_CheckedOutByMeFilter = checkedOutByMeFilter;
  }

  /** @return Whether only the user's favorite documents are found. */
  public boolean isFavoritedByMeFilter()
  {
    return m_FavoritedByMeFilter;
  }

  /** @param favoritedByMeFilter Whether only the user's favorite documents are found. */
  public void setFavoritedByMeFilter(boolean favoritedByMeFilter)
  {
    m_FavoritedByMeFilter = favoritedByMeFilter;
  }

  /** @return Whether only documents the user follows are found. */
  public boolean isFollowedByMeFilter()
  {
    return m_FollowedByMeFilter;
  }

  /** @param followedByMeFilter Whether only documents the user follows are found. */
  public void setFollowedByMeFilter(boolean followedByMeFilter)
  {
    m_FollowedByMeFilter = followedByMeFilter;
  }

  /** @return The workflow whose documents are found, or null. */
  public String getWorkflowNameFilter()
  {
    return m_WorkflowNameFilter;
  }

  /** @param workflowNameFilter The workflow whose documents are found, or null. */
  public void setWorkflowNameFilter(String workflowNameFilter)
  {
    m_WorkflowNameFilter = workflowNameFilter;
  }

  /** @return The expiration date filter of the expired content library, or null. */
  public Long getExpirationDate()
  {
    return m_ExpirationDate;
  }

  /** @param expirationDate The expiration date filter of the expired content library, or null. */
  public void setExpirationDate(Long expirationDate)
  {
    m_ExpirationDate = expirationDate;
  }

  /** @return The sort field, or null for the server's order. */
  public SortField getSortField()
  {
    return m_SortField;
  }

  /** @param sortField The sort field, or null for the server's order. */
  public void setSortField(SortField sortField)
  {
    m_SortField = sortField;
  }

  /** @return The sort direction, or null. */
  public SortDirection getSortDirection()
  {
    return m_SortDirection;
  }

  /** @param sortDirection The sort direction, or null. */
  public void setSortDirection(SortDirection sortDirection)
  {
    m_SortDirection = sortDirection;
  }

  /** @return The folders and document links of a browse page. */
  public List<AbstractItem> getItems()
  {
    return m_Items;
  }

  /** @param items The folders and document links of a browse page. */
  public void setItems(List<AbstractItem> items)
  {
    m_Items = items;
  }

  /** @return The document links of the page. */
  public List<Link> getLinks()
  {
    return m_Links;
  }

  /** @param links The document links of the page. */
  public void setLinks(List<Link> links)
  {
    m_Links = links;
  }

  /** @param childFolders The folders of the page. */
  public void setChildFolders(List<Folder> childFolders)
  {
    m_ChildFolders = childFolders;
  }

  /** @param childFolderHitCount The number of child folders on all pages, or null. */
  public void setChildFolderHitCount(Long childFolderHitCount)
  {
    m_ChildFolderHitCount = childFolderHitCount;
  }

  /** @return The query's JSON form. */
  public JsonDocumentQuery copyToJson()
  {
    JsonDocumentQuery json = new JsonDocumentQuery();
    json.mode = m_Mode.name();
    json.wccInstanceName = (m_Folder == null) ? null : m_Folder.getWccInstanceName();
    json.folderGUID = (m_Folder == null) ? null : m_Folder.getFFolderGUID();
    json.searchText = m_SearchText;
    json.advancedSearchExpression = getAdvancedSearchExpression();
    for (AdditionalSearchExpression expression : m_AdditionalSearchExpressions)
    {
      json.additionalSearchExpressions.add(new String[] { expression.m_DisplayName, expression.m_Description, expression.m_Expression });
    }
    for (Facet facet : m_Facets)
    {
      for (FacetValue facetValue : facet.getFacetValues())
      {
        if (facetValue.isConstraint())
        {
          json.facetConstraints.add(new String[] { facet.getName(), facetValue.getValue() });
        }
      }
    }
    json.browseListFilter = (m_BrowseListFilter == null) ? null : m_BrowseListFilter.name();
    json.assignedToMe = m_AssignedToMeFilter;
    json.authoredByMe = m_AuthoredByMeFilter;
    json.checkedOutByMe = m_CheckedOutByMeFilter;
    json.favoritedByMe = m_FavoritedByMeFilter;
    json.followedByMe = m_FollowedByMeFilter;
    json.workflowName = m_WorkflowNameFilter;
    json.expirationDate = m_ExpirationDate;
    json.sortField = (m_SortField == null) ? null : m_SortField.name();
    json.sortDirection = (m_SortDirection == null) ? null : m_SortDirection.name();
    json.maxItemCount = getMaxItemCount();
    return json;
  }

  /**
   * Sets the query's criteria from a JSON form; its folder is read from the server.
   * @param json The JSON form.
   */
  public void copyFromJson(JsonDocumentQuery json)
  {
    m_Mode = Mode.valueOf(json.mode);
    m_Folder = (json.folderGUID == null) ? null : FolderManager.getInstance().findByGuid(json.wccInstanceName, json.folderGUID);
    m_SearchText = json.searchText;
    m_AdvancedSearchForm = null;
    m_AdvancedSearchExpression = json.advancedSearchExpression;
    m_AdditionalSearchExpressions.clear();
    for (String[] expression : json.additionalSearchExpressions)
    {
      m_AdditionalSearchExpressions.add(new AdditionalSearchExpression(expression[0], expression[1], expression[2]));
    }
    m_Facets.clear();
    for (String[] constraint : json.facetConstraints)
    {
      Facet facet = new Facet(constraint[0], constraint[0]);
      facet.getFacetValues().add(new FacetValue(constraint[1], null, true));
      m_Facets.add(facet);
    }
    m_BrowseListFilter = (json.browseListFilter == null) ? null : ListFilter.valueOf(json.browseListFilter);
    m_AssignedToMeFilter = json.assignedToMe;
    m_AuthoredByMeFilter = json.authoredByMe;
    m_CheckedOutByMeFilter = json.checkedOutByMe;
    m_FavoritedByMeFilter = json.favoritedByMe;
    m_FollowedByMeFilter = json.followedByMe;
    m_WorkflowNameFilter = json.workflowName;
    m_ExpirationDate = json.expirationDate;
    m_SortField = (json.sortField == null) ? null : SortField.valueOf(json.sortField);
    m_SortDirection = (json.sortDirection == null) ? null : SortDirection.valueOf(json.sortDirection);
    if (json.maxItemCount > 0)
    {
      setMaxItemCount(json.maxItemCount);
    }
    setItemOffset(0);
  }

  /**
   * @param json A JSON form.
   * @return Whether it can be set on a query: it has a mode, and its folder, if any, exists.
   */
  public boolean validateJsonQuery(JsonDocumentQuery json)
  {
    if (json == null || json.mode == null)
    {
      return false;
    }
    try
    {
      Mode.valueOf(json.mode);
    }
    catch (IllegalArgumentException iae)
    {
      return false;
    }
    return json.folderGUID == null || find(json, false) != null;
  }

  /**
   * Replaces the folder GUID of a JSON form by "###" and the folder's path, when the folder is
   * found; else leaves it.
   * @param json The JSON form.
   */
  public static void convertFolderGuidToPath(JsonDocumentQuery json)
  {
    if (json.folderGUID != null && json.wccInstanceName != null && !json.folderGUID.startsWith("###"))
    {
      Folder folder = find(json, false);
      if (folder != null && folder.getPath() != null)
      {
        json.folderGUID = "###" + folder.getPath();
      }
    }
  }

  /**
   * Replaces a "###" folder path of a JSON form by the folder's GUID, when the folder is found;
   * else leaves it.
   * @param json The JSON form.
   */
  public static void convertFolderPathToGuid(JsonDocumentQuery json)
  {
    if (json.folderGUID != null && json.wccInstanceName != null && json.folderGUID.startsWith("###"))
    {
      Folder folder = find(json, true);
      if (folder != null)
      {
        json.folderGUID = folder.getFFolderGUID();
      }
    }
  }

  /**
   * @return The folder of a JSON form, by its GUID or by its path after "###", or null when it
   *   cannot be found.
   */
  private static Folder find(JsonDocumentQuery json, boolean byPath)
  {
    try
    {
      return byPath ? FolderManager.getInstance().findByPath(json.wccInstanceName, json.folderGUID.substring(3))
        : FolderManager.getInstance().findByGuid(json.wccInstanceName, json.folderGUID);
    }
    catch (WccException wcce)
    {
      return null;
    }
  }

  /**
   * @return The query's JSON form as text, as a query folder keeps it.
   */
  String toJson()
  {
    try
    {
      return s_ObjectMapper.writeValueAsString(copyToJson());
    }
    catch (IOException ioe)
    {
      throw WccException.getException("10000", ioe);
    }
  }

  /**
   * @param json A query's JSON form as text.
   */
  void fromJson(String json)
  {
    try
    {
      copyFromJson(s_ObjectMapper.readValue(json, JsonDocumentQuery.class));
    }
    catch (IOException ioe)
    {
      throw WccException.getException("10000", ioe);
    }
  }
}
