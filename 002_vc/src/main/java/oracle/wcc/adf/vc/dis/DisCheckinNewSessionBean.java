/*
 * Keeps, for the whole session, the values of forms retained after validation, keyed by a batch id
 * from the client and a form id this bean assigns. Each entry holds only the property values taken
 * from the form when it was added. Entries stay in insertion order, capped at 100, with the oldest
 * dropped first. A value lookup consumes its entry, and a whole batch can be removed at once.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * getCurrentInstance resolves this bean through the same name.
 */
@ManagedBean(name = "disCheckinNewSessionBean")
@SessionScoped
public class DisCheckinNewSessionBean implements Serializable{
    // maximum number of retained form in the list
    private static final int MAX_RETAINED_FORM = 100;
    private static final WccLogger s_Logger = WccLogger.getLogger();

    private LinkedList<RetainedForm> m_RetainedFormList;
    /**
     * Starts at 1 and only grows, so form ids stay distinct within a session even after entries
     * are removed.
     */
    private int m_NextFormId; // running number for form id

    public static DisCheckinNewSessionBean getCurrentInstance() {
        return (DisCheckinNewSessionBean)JsfUtils.resolveExpression("#{disCheckinNewSessionBean}");
    }

    public DisCheckinNewSessionBean() {
        s_Logger.log(Level.FINE, "constructor");
        m_RetainedFormList = new LinkedList<>();
        m_NextFormId = 1;
    }

    /**
     * The id is taken before the capacity check, so a dropped entry's id is never reused. Example:
     * with 100 entries and none removed, adding form 101 first removes form 1.
     */
    public int addRetainedForm(int batchId, Form form) {
        int formId = m_NextFormId++;
        RetainedForm rf = new RetainedForm(batchId, formId, form);

        // drop the oldest retained form when the list is full
        if (m_RetainedFormList.size() == MAX_RETAINED_FORM) {
            RetainedForm removed = m_RetainedFormList.removeFirst();
            s_Logger.log(Level.FINEST, "List full. REMOVE retained form (", removed.getBatchId(), ",", removed.getFormId(), ")");
        }
        m_RetainedFormList.add(rf);
        s_Logger.log(Level.FINEST, "ADD retained form (", rf.getBatchId(), ",", rf.getFormId(), ")");

        return formId;
    }

    public HashMap<String, Serializable> getRetainedFormValues(int batchId, int formId) {
        HashMap<String, Serializable> formValues = null;
        
        // Searches newest first, so the most recent match wins. The match is removed, which makes
        // its values single-use; null is returned when nothing matches.
        Iterator<RetainedForm> ite = m_RetainedFormList.descendingIterator();
        while (ite.hasNext()) {
            RetainedForm rf = ite.next();
            if (rf.getBatchId() == batchId && rf.getFormId() == formId) {
                formValues = rf.getFormValues();
                ite.remove();
                s_Logger.log(Level.FINEST, "FOUND & REMOVE retained form (", batchId, ",", formId, ")");
                break;
            }
        }
        if (formValues == null) {
            s_Logger.log(Level.FINE, "Could not locate retained form (", batchId, ",", formId, ")");
        }
        return formValues;
    }
    
    // remove multiple retained forms based on batchId
    public void removeRetainedForms(int batchId) {
        // Removing through ListIterator.remove lets entries be deleted during the walk without a
        // ConcurrentModificationException.
        ListIterator<RetainedForm> li = m_RetainedFormList.listIterator();
        
        while (li.hasNext()) {
    		RetainedForm rf = li.next();
    		
    		if (rf.getBatchId() == batchId) {
                li.remove();
                s_Logger.log(Level.FINEST, "REMOVE retained form (", rf.getBatchId(), ",", rf.getFormId(), ")");
    		}
    	}
    }
    
    // private inner class
    private static class RetainedForm implements Serializable {
        private int m_BatchId;
        private int m_FormId;
        private HashMap<String, Serializable> m_FormValues;

        /**
         * Stores values rather than the Form itself: the form writes its fields into a fresh
         * Revision, and that revision's properties map is kept.
         */
        private RetainedForm(int batchId, int formId, Form form) {
            assert (form != null);

            m_BatchId = batchId;
            m_FormId = formId;

            // Extract the form values from the Form to form values
            Revision revision = new Revision();
            form.updateRevision(revision);
            m_FormValues = revision.getProperties();
        }

        public int getBatchId() {
            return m_BatchId;
        }

        public int getFormId() {
            return m_FormId;
        }

        public HashMap<String, Serializable> getFormValues() {
            return m_FormValues;
        }
    }
}
