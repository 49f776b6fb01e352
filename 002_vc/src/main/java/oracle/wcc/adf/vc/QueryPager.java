/*
 * Drives paging controls over an AbstractQuery and builds the range label, previous and next page
 * numbers, and a compact list of page links. On a page or page-size change it rewrites the query's
 * offset, re-executes the query and notifies a listener. All paging state (offset, max item count,
 * item and hit counts) lives on the query. The pager keeps only the page-size choices, the label
 * flag and the listener, while the paging-bar component is stored per pager in
 * QueryPagerBackingBean. Whenever the query or the choices are set, the query's max item count is
 * snapped to the nearest choice. Hit counts above DATABASE_MAX_ITEMS_LIMIT are clamped when page
 * numbers are worked out.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.wcc.adf.model.AbstractQuery;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.FavoriteQuery;
import oracle.wcc.adf.model.FolderQuery;
import oracle.wcc.adf.model.LibraryQuery;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.QueryPagerBundle;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Instances serve as keys in QueryPagerBackingBean's paging-bar map; equals and hashCode are not
 * overridden, so that map matches by identity.
 */
public class QueryPager implements Serializable
{
    /**
     * Called by executeQuery with the component found by the id qp relative to the event source,
     * and only when a listener is set.
     */
    public interface QueryExecutedListener extends Serializable
    {
        void queryExecuted(UIComponent queryPager);
    }

    /**
     * The default number of items per page choices.
     */
    private static final int[] DEFAULT_ITEMS_PER_PAGE_CHOICES = { 10, 20, 50 };

    /**
     * The number of items UCM can return.
     */
    private static final int DATABASE_MAX_ITEMS_LIMIT = 15950;

    /**
     * The query associated with this component; can be null.  Always contains a valid value for the number of items
     * per page.
     */
    private AbstractQuery m_Query = null;

    /**
     * True if documents should be shown in the labels; false if items should be shown in the labels.
     */
    private boolean m_ShowDocumentLabel = false;

    /**
     * The listener to invoke after executing the query.
     */
    private QueryExecutedListener m_QueryExecutedListener = null;
    
    /**
     * The allowable items per page values  This list is never null.
     */
    private ArrayList<SelectItem> m_ItemsPerPageSelectItems;

    /**
     * Construct a query pager.
     */
    public QueryPager()
    {
         // With the defaults 10, 20 and 50 and no query yet, no snapping takes place here.
         setItemsPerPageChoices(DEFAULT_ITEMS_PER_PAGE_CHOICES);
    }

    /**
     * Gets the query associated with this component.
     *
     * @return the query
     */
    public AbstractQuery getQuery()
    {
        return m_Query;
    }

    /**
     * Associates a query with this query pager.
     *
     * @param query the query; can be null
     */
    public void setQuery(AbstractQuery query)
    {
        m_Query = query;
        // Setting a query can change its max item count; for example, a query at 25 per page
        // becomes 20 with the default choices.
        ensureValidItemsPerPageChoice();
    }
    
    /**
     * Gets whether document labels should be used instead of item labels.
     *
     * @return document label setting
     */
    public boolean isShowDocumentLabel()
    {
        return m_ShowDocumentLabel;
    }

    /**
     * Sets whether item labels should be replaced with document labels.
     *
     * @param showDocumentLabel whether document labels should be used instead of item labels
     */
    public void setShowDocumentLabel(boolean showDocumentLabel)
    {
        m_ShowDocumentLabel = showDocumentLabel;
    }

    /**
     * Gets the query executed listener; can be null.
     *
     * @return the query executed listener; can be null
     */
    public QueryExecutedListener getQueryExecutedListener()
    {
        return m_QueryExecutedListener;
    }

    /**
     * Sets the query executed listener that is invoked after every query execution by the query pager.
     *
     * @param listener the query executed listener; can be null
     */
    public void setQueryExecutedListener(QueryExecutedListener listener)
    {
        m_QueryExecutedListener = listener;
    }

    /**
     * Gets the selectable items per page choices.  Always at least one item.
     *
     * @return the selectable items per page choices
     * @see #setItemsPerPageChoices
     */
    public int[] getItemsPerPageChoices()
    {
        // Rebuilds the int array from the select items' values on every call, so changing it does
        // not affect the pager.
        int[] options = new int[m_ItemsPerPageSelectItems.size()];
        for(int i = 0; i < options.length; i++)
            options[i] = (Integer)m_ItemsPerPageSelectItems.get(i).getValue();
        return options;
    }

    /**
     * Changes the selectable items per page choices.
     *
     * @param choices the selectable items per page choices to provide; must not be null and must not be empty
     * @throws NullPointerException     if choices is null
     * @throws IllegalArgumentException if choices is empty
     * @see #getItemsPerPageChoices
     */
    public void setItemsPerPageChoices(int[] choices)
    {
        if (choices == null)
            throw new NullPointerException("choices");
        if (choices.length == 0)
            throw new IllegalArgumentException("choices must have at least one element");
        // Each choice becomes a SelectItem whose value is the Integer and whose label is its
        // decimal text; the new list replaces the old one before the current query is snapped.
        m_ItemsPerPageSelectItems = new ArrayList<SelectItem>(choices.length);
        for (int choice : choices)
            m_ItemsPerPageSelectItems.add(new SelectItem(choice, "" + choice));
        ensureValidItemsPerPageChoice();
    }

    /**
     * Gets the number of items per page.
     *
     * @return the number of items per page
     */
    public int getItemsPerPage()
    {
        int itemsPerPage;
        // Without a query the first choice is reported, which is 10 with the defaults.
        if (m_Query == null)
            itemsPerPage = (Integer)m_ItemsPerPageSelectItems.get(0).getValue();
        else
            itemsPerPage = m_Query.getMaxItemCount();
        return itemsPerPage;
    }
    
    /**
     * Sets the value for the items per page.
     *
     * @param itemsPerPage the number of items per page
     */
    public void setItemsPerPage(int itemsPerPage)
    {
        // Writes straight to the query without snapping to a choice, and throws a
        // NullPointerException when no query is set.
        m_Query.setMaxItemCount(itemsPerPage);
    }

    /**
     * Associates a paging bar with this query pager.
     *
     * @param pagingBar the paging bar
     */
    public void setPagingBar(RichPanelGroupLayout pagingBar)
    {
        // The bar is kept in the backing bean's map under this pager, not in a field of this
        // object.
        QueryPagerBackingBean qpbb = QueryPagerBackingBean.getCurrentInstance();
        qpbb.getPagingBars().put(this, pagingBar);
    }

    /**
     * Gets the paging bar associated with this query pager; can be null.
     *
     * @return the paging bar; can be null
     */
    public RichPanelGroupLayout getPagingBar()
    {
        QueryPagerBackingBean qpbb = QueryPagerBackingBean.getCurrentInstance();
        return (RichPanelGroupLayout)qpbb.getPagingBars().get(this);
    }

    /**
     * Determines whether the query is executed.
     * 
     * @return whether the query is executed.
     */
    public boolean isQueryExecuted()
    {
        // A query counts as executed once its item count is non-null, whatever the hit count.
        return m_Query != null && m_Query.getItemCount() != null;
    }

    /**
     * Determines whether there is at least one item available to be displayed.
     * 
     * @return whether there is at least one item available.
     */
    public boolean isItemAvailable()
    {
        // Example: an item count of 0 with a hit count of 5 (offset past the end) still counts as
        // available.
        return isQueryExecuted() &&
               (m_Query.getItemCount() != 0 || (m_Query.getHitCount() != null && m_Query.getHitCount() != 0));
    }

    // this message may be "1 item", "No items" or "x to x of x items"
    /**
     * Gets the current range, such as "1 to 10 of 84 items", "31 to 40" and "76 items".
     *
     * @return the current range
     */
    public String getCurrentRange()
    {
        // Stays empty while the query has not been executed.
        String s = "";
        if (isQueryExecuted())
        {
            // The range is one-based; offset 20 with 10 items returned gives from 21 and to 30.
            int from = m_Query.getItemOffset() + 1;
            int to = (m_Query.getItemOffset() + m_Query.getItemCount());
            Long total = m_Query.getHitCount();
            // Cases are tried in order. Offset 0 with 0 items and a total of 0 gives no items. One
            // item of one gives the single form. Offset 90 with 0 items gives from 91 and to 90,
            // which is the past-the-last form with the total. Offset 0 with 84 of 84 gives "84
            // items". An unknown total gives "n to m". Anything else, such as 21 to 30 of 84,
            // gives the full form.
            if (from == 1 && to == 0 && total != null && total == 0)
            {
                s = LocalizationUtils.formatMessage(QueryPagerBundle.class, isShowDocumentLabel() ? "NO_DOCUMENTS" : "NO_ITEMS");
                // If we are in screen reader mode set the focus on the paging bar
                if (RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER)
                {
                    // Needs a paging bar set through setPagingBar; without one, getPagingBar
                    // returns null and this line throws.
                    String wccPagingBarId = getPagingBar().getClientId();
                    JsfUtils.invokeJavaScript("oracle.wcc.adf.revisionResults.focusPagingBar('" + wccPagingBarId + "');");                    
                }

            }
            else if (from == 1 && to == 1 && total != null && total == 1)
                s = LocalizationUtils.formatMessage(QueryPagerBundle.class, isShowDocumentLabel() ? "ONE_DOCUMENT" : "ONE_ITEM");
            else if (from > to && total != null)
                s = LocalizationUtils.formatMessage(QueryPagerBundle.class, isShowDocumentLabel() ? "PAST_LAST_OF_N_DOCUMENTS" : "PAST_LAST_OF_N_ITEMS",
                                              new Object[] {total});
            // if the current page includes the last item
            else if (from == 1 && total != null && to == total)
                s = LocalizationUtils.formatMessage(QueryPagerBundle.class, isShowDocumentLabel() ? "N_DOCUMENTS" : "N_ITEMS", new Object[] {total});
            else if (total == null)
                s = LocalizationUtils.formatMessage(QueryPagerBundle.class, isShowDocumentLabel() ? "DOCUMENTS_N_TO_M" : "ITEMS_N_TO_M", new Object[] {from, to});
            else
                s = LocalizationUtils.formatMessage(QueryPagerBundle.class, isShowDocumentLabel() ? "N_TO_M_OF_X_DOCUMENTS" : "N_TO_M_OF_X_ITEMS",
                                              new Object[] {from, to, total});
        }

        return s;
    }

    /**
     * Gets the previous page number; null if there is no previous page.
     *
     * @return the previous page number; null if there is no previous page
     */
    public Integer getPreviousPageNumber()
    {
        Integer currentPageNumber = getCurrentPageNumber();
        Integer previousPageNumber = null;
        // A previous page exists only from page 2 on; before execution the current page is null,
        // so this is null too.
        if (currentPageNumber != null && currentPageNumber > 1)
            previousPageNumber = currentPageNumber - 1;
        return previousPageNumber;
    }

    /**
     * Gets the next page number; null if there is no next page.
     *
     * @return the next page number; null if there is no next page
     */
    public Integer getNextPageNumber()
    {
        Integer currentPageNumber = getCurrentPageNumber();
        Integer lastPageNumber = getLastPageNumber();
        // With an unknown total a next page is always offered. Example: offset 80, 10 per page and
        // 84 hits give current page 9 and last page 9, so the result is null.
        Integer nextPageNumber = null;
        // if the current page number is after the last page number, there
        // is no next page
        if (currentPageNumber != null && (lastPageNumber == null || currentPageNumber < lastPageNumber))
            nextPageNumber = currentPageNumber + 1;
        return nextPageNumber;
    }

    /**
     * Gets the page numbers to display for the current range.
     *
     * @return the page numbers to display for the current range.
     */
    public List<Integer> getAvailablePages()
    {
        List<Integer> availablePages;
        if (!isQueryExecuted())
            availablePages = Collections.emptyList();
        else
        {   
            // Example: 20000 hits at 50 per page are treated as 15950, so the links end at page
            // 319.
            Long totalItems = m_Query.getHitCount();
            int position = m_Query.getItemOffset();
            int itemsPerPage = m_Query.getMaxItemCount();
            // limit totalItems to DATABASE_MAX_ITEMS_LIMIT
            // as we are not able to handle beyond that value
            if (totalItems != null && totalItems > DATABASE_MAX_ITEMS_LIMIT)
              totalItems = new Long(DATABASE_MAX_ITEMS_LIMIT);
            availablePages = QueryPager.getAvailablePages(totalItems, position,  itemsPerPage);
        }
        return availablePages;
    }

    /**
     * Gets the selectable items per page select items.
     *
     * @return the select items for items per page; never null; at least one item
     */
    public List<SelectItem> getItemsPerPageSelectItems()
    {
        // Returns the live list, not a copy, so changes made by callers affect the pager.
        return m_ItemsPerPageSelectItems;
    }

    /**
     * The method that processes activities after a new page number is determined.  This method updates the query
     * with the new page number, executes the query, delivers a query executed event to the query pager listener,
     * and moves the focus to the next or previous page link.
     *
     * @param event event
     */
    public void pageNumberChanged(ActionEvent event)
    {
        try
        {
            // The pageNumber attribute must be an Integer. Page 3 at 20 per page sets the offset
            // to 40.
            int pageNumber = (Integer)event.getComponent().getAttributes().get("pageNumber");
            m_Query.setItemOffset((pageNumber - 1) * m_Query.getMaxItemCount());
            // Before any execution only the offset changes; the first run stays with whoever
            // executes the query.
            if (isQueryExecuted())
                executeQuery(event);
            highlightNextPreviousLink(event);
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * The method that processes page changes after the items per page has changed
     *
     * @param event event
     */
    public void itemsPerPageChanged(ValueChangeEvent event)
    {
        try
        {
            int itemsPerPage = (Integer)event.getNewValue();
            setItemsPerPage(itemsPerPage);
            // Runs after setItemsPerPage so it uses the new size, rounding the offset down to a
            // page boundary: offset 45 with 20 per page becomes 40, which is page 3.
            m_Query.setItemOffset(m_Query.getItemOffset() / itemsPerPage * itemsPerPage);

            // populate appropriate context page size depending on query type
            PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
            // The page size is remembered per query type in PersonalizationBean; any query that is
            // none of the four listed types falls through to the assets setting.
            if (m_Query instanceof DocumentQuery)
                pb.setDocumentsContextPageSize(itemsPerPage);
            else if (m_Query instanceof LibraryQuery)
                pb.setLibrariesContextPageSize(itemsPerPage);
            else if(m_Query instanceof FolderQuery)
                pb.setFoldersContextPageSize(itemsPerPage);
            else if(m_Query instanceof FavoriteQuery)
                pb.setFavoritesContextPageSize(itemsPerPage);
            else
                pb.setAssetsContextPageSize(itemsPerPage);

            if (isQueryExecuted())
                executeQuery(event);
            // Per JSF, renderResponse skips the remaining lifecycle phases and goes straight to
            // rendering once the current phase ends.
            FacesContext.getCurrentInstance().renderResponse();
            // Runs even when the query was not executed, in which case no focus is moved.
            highlightNextPreviousLink(event);
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    /* Private methods */

    /**
     * Ensures that the number of items per page is a selectable value and replaces it with the closest selectable
     * value if it is not.
     */
    private void ensureValidItemsPerPageChoice()
    {
        // Does nothing until a query is set; setQuery calls it again at that point.
        if (m_Query != null)
        {
            int currentChoice = m_Query.getMaxItemCount();
            int closestChoice = -1;
            for (SelectItem si : m_ItemsPerPageSelectItems)
            {
                int testChoice = (Integer)si.getValue();
                // Keeps the choice at the smallest distance and stops on an exact match. With 10,
                // 20 and 50, a size of 25 gives 20. A size of 15 ties between 10 and 20, and the
                // strict comparison keeps the earlier one, 10.
                if (closestChoice == -1 || Math.abs(testChoice - currentChoice) < Math.abs(closestChoice - currentChoice))
                {
                    closestChoice = testChoice;
                    if (closestChoice == currentChoice)
                        break;
                }
            }
            // The query is written only when its value actually changes.
            if (closestChoice != currentChoice)
                m_Query.setMaxItemCount(closestChoice);
        }
    }

    /**
     * Gets the current page number.
     *
     * @return the current page number
     */
    private Integer getCurrentPageNumber()
    {
        Integer currentPageNumber = null;
        if (isQueryExecuted())
            currentPageNumber = m_Query.getItemOffset() / m_Query.getMaxItemCount() + 1;
        return currentPageNumber;
    }

    /**
     * Gets the last page number, or null if unknown.  It may be unknown either because the query has not been
     * executed, or because the total number of items in the query is unknown.
     *
     * @return the last page number, or null if unknown
     */
    private Integer getLastPageNumber()
    {
        Integer lastPageNumber = null;
        if (isQueryExecuted() && m_Query.getHitCount() != null)
        {
            // limit totalItems to DATABASE_MAX_ITEMS_LIMIT
            // as we are not able to handle beyond that value
            double totalItems = m_Query.getHitCount();
            if (totalItems > DATABASE_MAX_ITEMS_LIMIT)
              totalItems = Double.valueOf(DATABASE_MAX_ITEMS_LIMIT);
            int itemCount = m_Query.getMaxItemCount();
            // Example: 84 hits at 10 per page gives ceil(8.4), which is 9. A hit count of 0 gives
            // page 0.
            lastPageNumber = (int)Math.ceil(totalItems / itemCount);
        }
        return lastPageNumber;
    }

    /**
     * Gets the available pages.  The current page is returned as a negative number and null entries mark gaps.
     *
     * @param totalItems   the total number of items available, or null if unknown
     * @param position     the item that the range starts at
     * @param itemsPerPage the number of items per page (the range will always be the number of items per page
     *                     starting at the position)
     */
    private static List<Integer>
    getAvailablePages(Long totalItems, int position, int itemsPerPage)
    {
        assert position >= 0;
        // Both asserts only run with assertions enabled; an itemsPerPage of 0 would otherwise fail
        // with an ArithmeticException in the division below.
        assert itemsPerPage > 0;
        List<Integer> availablePages;
        if (totalItems != null && totalItems == 0)
            availablePages = Collections.emptyList();
        else
        {
            int currentPageNumber = position / itemsPerPage + 1;
            // With an unknown total the last page is taken to be one past the current page, so a
            // single speculative next link is produced.
            int lastPageNumber = totalItems == null ? currentPageNumber + 1 : (int)Math.ceil((double)totalItems / itemsPerPage);
            int start = currentPageNumber;
            int end = currentPageNumber;
            // Each pass widens the window by at most one page on each side, until it spans seven
            // pages (end minus start equals 6) or neither side can grow. Current page 10 of 30
            // ends with start 7 and end 13.
            while (end - start < 6)
            {
                boolean added = false;
                if (end < lastPageNumber)
                {
                    end++;
                    added = true;
                }
                if (start > 1)
                {
                    start--;
                    added = true;
                }
                if (!added)
                    break;
            }

            availablePages = new ArrayList<Integer>();
            for(int i=start; i <= end; i++)
            {

                // The current page is stored negated so the view can tell it apart from the other
                // links.
                if(i == currentPageNumber)
                {
                    availablePages.add(-i);
                }
                else
                {
                    availablePages.add(i);
                }
            }

            // Replaces the first two entries with page 1 and a null gap. Continuing the example, 7
            // to 13 becomes 1, null, 9, -10, 11, 12, 13.
            if (start > 1)
            {
                availablePages.set(0, 1);
                availablePages.set(1, null);
            }
            // With a known total and pages beyond the window, the last two entries become a null
            // gap and the last page number, so the example ends as 1, null, 9, -10, 11, null, 30.
            if (totalItems != null && end < lastPageNumber)
            {
                availablePages.set(availablePages.size() - 1, lastPageNumber);
                availablePages.set(availablePages.size() - 2, null);
            }
            // With an unknown total the speculative last entry becomes null. Current page 1 gives
            // -1 and 2 from the loop, and then -1, null.
            if (totalItems == null)
                availablePages.set(availablePages.size() - 1, null);
        }
        return availablePages;
    }

    /**
     * Executes the query if there is one.
     *
     * @param event the event that caused the query to be executed
     */
    private void executeQuery(FacesEvent event)
    {
        assert event != null;
        if (m_Query != null)
        {
            // Kept so that a known count survives a re-execution that leaves the hit count
            // unknown.
            Long oldHitCount = m_Query.getHitCount();
            m_Query.executeQuery();
            // if updated query has unknown as hit count and original hit count was known,
            // reset the original hit count
            // this can happen when we are on last page and moving to previous page where
            // we avoid count query to retrieve actual hit count
            if (m_Query.getHitCount() == null && oldHitCount != null)
            {
              m_Query.setHitCount(oldHitCount);
            }
            if (m_QueryExecutedListener != null)
            {
              // The listener receives the query pager component with the id qp, found relative to
              // the event source; the assert only runs with assertions enabled.
              UIComponent qp = JsfUtils.findComponentViaParent(event.getComponent(), "qp");
              assert qp != null;
              m_QueryExecutedListener.queryExecuted(qp);
            }
        }
    }

    // shift focus to the next or the previous page link if current page link
    // does not have focus anymore (page number is changed by clicking at other page number)
    // do nothing if next/previous link is not available
    private void highlightNextPreviousLink(FacesEvent event)
    {
      // The next link is preferred. The previous link gets focus only on the last page, and a link
      // missing from the view is skipped silently.
      Integer nextPageNum = getNextPageNumber();
      Integer previousPageNum = getPreviousPageNumber();
      if (nextPageNum != null)
      {
        UIComponent nextComp = JsfUtils.findComponentViaParent(event.getComponent(), "clNext");
        if (nextComp != null)
          JsfUtils.invokeJavaScript("oracle.wcc.adf.queryPager.focusNextPreviousLink('" + nextComp.getClientId() + "');");
      }
      else if (previousPageNum != null)
      {
        UIComponent prevComp = JsfUtils.findComponentViaParent(event.getComponent(), "clPrevious");
        if (prevComp != null)
          JsfUtils.invokeJavaScript("oracle.wcc.adf.queryPager.focusNextPreviousLink('" + prevComp.getClientId() + "');");
      }        
    }
}
