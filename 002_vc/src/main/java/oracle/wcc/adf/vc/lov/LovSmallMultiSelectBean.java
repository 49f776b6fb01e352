/*
 * Holds the state behind a small multi-select list of values: the options, the items picked so
 * far, and the settings for a required check. Client events from the page add an option by its
 * position or remove a picked item. After each change, the handler asks ADF to re-render the
 * layout with id pgl0_lov, found from the event's component. The validator checks whatever list
 * the adds and removes on this instance have left.
 */
package oracle.wcc.adf.vc.lov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.JsfUtils;

public class LovSmallMultiSelectBean implements Serializable {
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Options the client picks from by zero-based index; the setter stores the given list as is.
     */
    private List<SelectItem> m_OptionList;
    /**
     * Starts empty so that adds and the required check work before any setter call; setValue
     * replaces the list outright, so later adds go into the list that was passed in.
     */
    private List<SelectItem> m_Value = new ArrayList<SelectItem>();

    private String m_RequiredMessageDetail;
    /**
     * Kept as text and read through Boolean.parseBoolean, so only "true" in any letter case turns
     * the check on; null or other text leaves it off.
     */
    private String m_Required;

    /**
     * Set optionList
     *
     * @param optionList List<SelectItem>
     */
    public void setOptionList(List<SelectItem> optionList) {
        this.m_OptionList = optionList;
    }

    /**
     * Get optionList
     *
     * @return List<SelectItem>
     */
    public List<SelectItem> getOptionList() {
        return m_OptionList;
    }

    /**
     * Set value
     *
     * @param value List<SelectItem>
     */
    public void setValue(List<SelectItem> value) {
        this.m_Value = value;
    }

    /**
     * Get value
     *
     * @return List<SelectItem>
     */
    public List<SelectItem> getValue() {
        return m_Value;
    }

    /**
     * Set requiredMessageDetail
     *
     * @param requiredMessageDetail String
     */
    public void setRequiredMessageDetail(String requiredMessageDetail) {
        this.m_RequiredMessageDetail = requiredMessageDetail;
    }

    /**
     * Get requiredMessageDetail
     *
     * @return String
     */
    public String getRequiredMessageDetail() {
        return m_RequiredMessageDetail;
    }

    /**
     * Set required
     *
     * @param required String
     */
    public void setRequired(String required) {
        this.m_Required = required;
    }

    /**
     * Get required
     *
     * @return String
     */
    public String getRequired() {
        return m_Required;
    }

    public void addItemToSelectedList(ClientEvent event) {
        Profiler.captureEventHandler();

        UIComponent component = event.getComponent();
        // The client sends the index as a number that arrives as a Double; intValue truncates, so
        // 2.0 becomes 2, which then selects the third option.
        final int index = ((Double)event.getParameters().get("index")).intValue();

        s_Logger.log(Level.FINE, "index of an option item to add " + index);

        SelectItem selectedItem = getOptionList().get(index);

        String compId = "pgl0_lov";
        UIComponent selectedListPgl = JsfUtils.findComponentViaParent(component, compId);

        // The option object itself is added, so picking the same option twice lists it twice;
        // nothing here checks for duplicates.
        this.getValue().add(selectedItem);

        AdfFacesContext adfcontext = AdfFacesContext.getCurrentInstance();
        // Only the picked-items layout is re-rendered in the response, not the whole page.
        adfcontext.addPartialTarget(selectedListPgl);
    }

    public void removeSelectedItem(ClientEvent event) {
        Profiler.captureEventHandler();

        UIComponent component = event.getComponent();

        String compId = "pgl0_lov";
        UIComponent selectedListPgl = JsfUtils.findComponentViaParent(component, compId);

        // The item to drop comes from the component's "selectedItem" attribute, not from an event
        // parameter.
        SelectItem selectedItem = (SelectItem) component.getAttributes().get("selectedItem");

        // List.remove drops only the first equal entry, so one copy of a duplicate stays; when
        // nothing matches, the list is unchanged.
        this.getValue().remove(selectedItem);

        AdfFacesContext adfcontext = AdfFacesContext.getCurrentInstance();
        adfcontext.addPartialTarget(selectedListPgl);
    }

    /**
     * The submitted value is ignored; the check runs on this bean's own picked list.
     */
    public void validateForRequiredAttr(FacesContext facesContext, UIComponent component, Object object)
            throws ValidatorException
    {
        String requiredMessageDetail = getRequiredMessageDetail();

        // Example: required "TRUE" with an empty list throws, while required "yes" never throws,
        // even when the list is empty.
        if(Boolean.parseBoolean(getRequired()) && getValue().isEmpty()) {
            String summary = LocalizationUtils.formatMessage(MainBundle.class, "LOV_REQUIRED_ERROR_MESSAGE",
                new Object[0]);
            // The summary comes from the localized bundle, and the detail is the text given
            // through setRequiredMessageDetail.
            FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, requiredMessageDetail);

            throw new ValidatorException(facesMessage);
        }
    }

}
