/*
 * Builds an ADF Faces component tree for a Form model at run time and handles the events those
 * components raise. getPglForm creates a FormPanelGroupLayout; the first time its children are
 * read during render response, it calls layoutForm. layoutForm walks the form items and hands each
 * field to a builder for its type. The builders bind inputs through EL strings made by
 * getExpression and attach listeners that name this bean's public handler methods. Handlers locate
 * neighbouring components through ids derived from the item index and sub-index, update the Field
 * model, and add partial targets so only the affected groups re-render. The layouts live in maps
 * of DynamicFormBackingBean keyed by this bean, while m_LayoutPending, m_TreeItems and the author
 * and ACL helpers are held here and reset by setForm and reset.
 */
package oracle.wcc.adf.vc;

import com.sun.faces.facelets.el.VariableMapperWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.event.ActionEvent;
import javax.faces.event.MethodExpressionActionListener;
import javax.faces.event.MethodExpressionValueChangeListener;
import javax.faces.event.PhaseId;
import javax.faces.event.ValueChangeEvent;
import javax.faces.view.facelets.FaceletContext;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.data.RichTree;
import oracle.adf.view.rich.component.rich.input.RichInputDate;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.input.RichSelectBooleanCheckbox;
import oracle.adf.view.rich.component.rich.input.RichSelectItem;
import oracle.adf.view.rich.component.rich.input.RichSelectOneChoice;
import oracle.adf.view.rich.component.rich.layout.RichPanelFormLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelLabelAndMessage;
import oracle.adf.view.rich.component.rich.layout.RichShowDetail;
import oracle.adf.view.rich.component.rich.nav.RichButton;
import oracle.adf.view.rich.component.rich.nav.RichCommandImageLink;
import oracle.adf.view.rich.component.rich.output.RichOutputText;
import oracle.adf.view.rich.component.rich.output.RichSeparator;
import oracle.adf.view.rich.component.rich.output.RichSpacer;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.wcc.adf.model.ChangeObserver;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Field;
import oracle.wcc.adf.model.form.FieldValueChangeObserver;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FullTextSearch;
import oracle.wcc.adf.model.form.Group;
import oracle.wcc.adf.model.form.Item;
import oracle.wcc.adf.model.form.ListOfValues;
import oracle.wcc.adf.model.form.Value;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.lov.LovLargeMultiSelectBean;
import oracle.wcc.adf.vc.lov.LovLargeSingleSelectBean;
import oracle.wcc.adf.vc.lov.RecentItemType;
import oracle.wcc.adf.vc.resource.DynamicFormBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.Agent;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidadinternal.convert.DateTimeConverter;
import org.apache.myfaces.trinidadinternal.convert.NumberConverter;

/**
 * DynamicFormBean is a backing bean for a dynamically-generated form.  It
 * contains form-specific UI data for processing user interactions with the form.
 */
public class DynamicFormBean implements Serializable {
    /**
     * Current form.
     */
    private Form m_Form;
    
    /**
     * EL expression for retrieving this DynamicFormBean from a page.
     */
    private String m_DynamicFormBeanExpression;
    
    /**
     * If true, then form components need to be laid out.
     */
    private boolean m_LayoutPending; 
    
    /**
     * If true, then author and ACL fields should be rendered readonly instead
     * of as active input components.
     */
    private boolean m_ShowLovReadonly;
    
    /**
     * Author helper.
     * An author helper object is used to provide to the lovLargeSingleSelect.jsff
     * page fragment author field validation and auto-completion functionality.
     */
    private UserHelper m_AuthorHelper;
    
    /**
     * Author LOV bean.
     * An author LOV bean is used to retrieve recent users for the lovLargeSingleSelect.jsff
     * page fragment author field.
     */
    private LovLargeSingleSelectBean m_AuthorLovBean;    

    /**
     * ACL permissions.  Used for ACL fields.
     */
    private ArrayList<Privilege.Permission> m_AclPermissions;
    
    /**
     * ACL annotation permissions.  Used for ACL fields.
     */
    private ArrayList<Privilege.Permission> m_AclAnnotationPermissions;

    /**
     * User helper.  Used for ACL fields.
     * A user helper is used to provide to the lovLargeMultiSelect.jsff
     * page fragment user field validation and auto-completion functionality.
     */
    private UserHelper m_UserHelper;
    
    /**
     * User LOV bean.  Used for ACL fields.
     * A user LOV bean is used to retrieve recent user names for the lovLargeMultiSelect.jsff
     * page fragment user ACL field.
     */
    private LovLargeMultiSelectBean m_UserAclBean;

    /**
     * Role helper.  Used for ACL fields.
     * A role helper is used to provide to the lovLargeMultiSelect.jsff
     * page fragment role field validation and auto-completion functionality.
     */
    private RoleHelper m_RoleHelper;

    /**
     * Role LOV bean.  Used for ACL fields.
     * A role LOV bean is used to retrieve recent role names for the lovLargeMultiSelect.jsff
     * page fragment role ACL field.
     */
    private LovLargeMultiSelectBean m_RoleAclBean;
    
    /**
     * Alias helper.  Used for ACL fields.
     * An alias helper is used to provide to the lovLargeMultiSelect.jsff
     * page fragment alias field validation and auto-completion functionality.
     */
    private AliasHelper m_AliasHelper;
    
    /**
     * Alias LOV bean.  Used for ACL fields.
     * An alias LOV bean is used to retrieve recent alias names for the lovLargeMultiSelect.jsff
     * page fragment alias ACL field.
     */
    private LovLargeMultiSelectBean m_AliasAclBean;

    /**
     * Maps field names to tree items.
     */
    private HashMap<String, TreeItem> m_TreeItems;
    
    /**
     * The nested FormPanelGroupLayout logs through this same static logger, so all log lines from
     * layout and lazy resolution go to one place.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Constructs a dynamic form bean.
     */
    public DynamicFormBean() {
        s_Logger.log(Level.FINE, "constructor");
        
        m_Form = null;
        m_DynamicFormBeanExpression = null;
        m_LayoutPending = false;
        m_ShowLovReadonly = false;
        // Starts empty. layoutLov adds one TreeItem per tree LOV field, keyed by field name, and
        // tree components read it back through EL paths such as treeItems['name'].treeModel built
        // by getTreeModelValue.
        m_TreeItems = new HashMap<String, TreeItem>();
        m_AclPermissions = null;
        m_AclAnnotationPermissions = null;
        
        // Leaves every author and ACL helper and LOV bean null; layoutAuthorLov and layoutAclLov
        // create them later, when a matching field is laid out.
        clearLovState();
    }

    /*---------------------------------------------------------------------*/

    /**
     * Returns the panel group layout that the form panel group layout
     * resides in.
     * 
     * @return the form div
     */
    public RichPanelGroupLayout getPglFdl() {
        s_Logger.log(Level.FINEST, "ENTER");

        // The surrounding layout is not a field of this Serializable bean. It is kept in a map of
        // the DynamicFormBackingBean returned by getCurrentInstance, keyed by this bean instance,
        // and the cast assumes only panel group layouts are stored there.
        DynamicFormBackingBean dfbb = DynamicFormBackingBean.getCurrentInstance();
        RichPanelGroupLayout pglFdl = (RichPanelGroupLayout)dfbb.getPglFdls().get(this);
        
        return pglFdl;
    }
    
    /**
     * Sets the panel group layout that the form panel group layout resides in.
     * <p> 
     * @param pglFdl the form div
     */
    public void setPglFdl(RichPanelGroupLayout pglFdl) {
        s_Logger.log(Level.FINEST, "ENTER, pglFdl = ", new Object[] {pglFdl});

        DynamicFormBackingBean dfbb = DynamicFormBackingBean.getCurrentInstance();
        // Replaces any earlier entry for this bean in the same map, so the last component set
        // wins.
        dfbb.getPglFdls().put(this, pglFdl);
    }

    /**
     * Returns the form panel group layout that contains the layout for this form.
     * 
     * @return the panel group layout for this form
     */
    public RichPanelGroupLayout getPglForm() {
        s_Logger.log(Level.FINEST, "ENTER");

        DynamicFormBackingBean dfbb = DynamicFormBackingBean.getCurrentInstance();
        RichPanelGroupLayout pglForm = (RichPanelGroupLayout)dfbb.getPglForms().get(this);
        // A null entry means no layout has been registered for this bean, either through
        // setPglForm or an earlier call here. The lazily filled component created below resolves
        // this bean again from m_DynamicFormBeanExpression, so setDynamicFormBeanExpression must
        // come first. Without an expression, the component only logs and stays empty.
        if (pglForm == null) {
            // Create a panel group layout that lays out the form lazily, once its
            // children are accessed.
            
            pglForm = new FormPanelGroupLayout(m_DynamicFormBeanExpression);
            pglForm.setLayout("vertical");
            
            dfbb.getPglForms().put(this, pglForm);
            // Marks layout as pending, so the new, empty component is filled on its first child
            // access during render response, even when the current form was already laid out into
            // an earlier component.
            m_LayoutPending = true;
        }
        
        return pglForm;
    }

    /**
     * Sets the form panel group layout that contains the layout for this form.
     * <p>
     * If the form panel group layout is not explicitly set (i.e., because this
     * method is never called) then it will still be implicitly created inside
     * of getPglForm.  Thus, calling this method is optional.
     * 
     * @param pglForm the form div
     */
    public void setPglForm(RichPanelGroupLayout pglForm) {
        s_Logger.log(Level.FINEST, "ENTER, pglForm = ", new Object[] {pglForm});
        DynamicFormBackingBean dfbb = DynamicFormBackingBean.getCurrentInstance();
        // layoutForm is called only from FormPanelGroupLayout. A plain RichPanelGroupLayout set
        // here is therefore never filled by this bean, and m_LayoutPending is left as it was.
        dfbb.getPglForms().put(this, pglForm);
    }

    /**
     * Returns a map of tree items.
     * 
     * @return a map of tree items
     */
    public HashMap<String, TreeItem> getTreeItems() {
        // The live map is returned, not a copy, because the tree component's value binding
        // resolves treeItems['fieldName'].treeModel against this getter.
        return m_TreeItems;
    }
    
    /*---------------------------------------------------------------------*/

    /**
     * Returns the current form.
     * <p>
     * The form will be null if this method is called before a form has been set
     * via {@link #setForm(Form) setForm} or after a form has been 
     * reset via {@link #reset() reset}.
     * 
     * @return the current form
     */
    public Form getForm() {
        return m_Form;
    }

    /**
     * Sets the current form.
     * <p>
     * If the form is already set and it's the same Form object as is passed in, 
     * then nothing changes.  However, if it's a different Form object, then the
     * LOV state will be cleared and the new form will be laid out during the
     * next rendering after this setter is called.
     * <p>
     * This method does not perform any actual form rendering.
     * 
     * @param form current form
     * @throws NullPointerException if the argument is null
     */
    public void setForm(Form form) {
        s_Logger.log(Level.FINE, "ENTER, form name = ", new Object[] {form.getDisplayName(), 
                                                                      ", form type = ", form.getFormType()});
        
        if (form == null)
            throw new NullPointerException("form");

        // Identity comparison: passing the same Form object again keeps the existing components
        // and helpers, while an equal but distinct object still triggers a full re-layout.
        if (form != m_Form) {
            // Helpers created for the old form's author and ACL fields are dropped. m_TreeItems is
            // not cleared; layoutLov overwrites its entries by field name when the new form is
            // laid out.
            if (m_Form != null) { 
                // Reset existing form.
                clearLovState();
            }
            
            m_Form = form;
            // Only marks the form for layout. The components are rebuilt the next time the
            // FormPanelGroupLayout's children are read during render response.
            m_LayoutPending = true;
        }
    }

    /**
     * Sets the EL expression for retrieving this DynamicFormBean from a page when
     * needed to help layout the dynamic form. 
     * 
     * @param dynamicFormBeanExpression the EL expression for retrieving the form bean
     * @throws NullPointerException if the argument is null
     */
    public void setDynamicFormBeanExpression(String dynamicFormBeanExpression) {
        // The expression is stored without the #{ } delimiters, because getExpression and
        // FormPanelGroupLayout add them. For example, the value formBean becomes
        // #{formBean.form.items[0].value} in the bindings made during layout.
        if (dynamicFormBeanExpression == null)
            throw new NullPointerException("expression");

        m_DynamicFormBeanExpression = dynamicFormBeanExpression;
    }

    /**
     * Returns the EL expression for retrieving this DynamicFormBean
     * from a page.
     * 
     * @return EL expression for retrieving this DynamicFormBean
     */
    public String getDynamicFormBeanExpression() {
        return m_DynamicFormBeanExpression;
    }

    /*---------------------------------------------------------------------*/

    /**
     * Returns the author helper object.  This object is used to
     * provide to the lovLargeSingleSelect.jsff page fragment author 
     * field validation and auto-completion functionality.
     * <p>
     * The author helper is created when the author field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain an author field.
     * 
     * @return author helper object
     */
    public UserHelper getAuthorHelper() {
        return m_AuthorHelper;
    }
    
    /**
     * Returns the author LOV bean.  This bean is used to
     * retrieve recent author names for the lovLargeSingleSelect.jsff
     * page fragment author field.
     * <p>
     * The author LOV bean is created when the author field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain an author field.
     * 
     * @return author LOV bean
     */
    public LovLargeSingleSelectBean getAuthorLovBean() {
        return m_AuthorLovBean;
    }

    /**
     * Returns the user helper object.  This object is used to
     * provide to the lovLargeMultiSelect.jsff page fragment user field 
     * validation and auto-completion functionality.
     * <p>
     * The user helper is created when the user ACL field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain a user ACL field.
     * 
     * @return user helper object
     */
    public UserHelper getUserHelper() {
        return m_UserHelper;
    }

    /**
     * Returns the user LOV bean.  This bean is used to
     * retrieve recent user names for the lovLargeMultiSelect.jsff
     * page fragment user field.
     * <p>
     * The user LOV bean is created when the user ACL field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain a user ACL field.
     * 
     * @return user LOV bean
     */
    public LovLargeMultiSelectBean getUserAclBean() {
        return m_UserAclBean;
    }
    
    /**
     * Returns the role helper object.  This object is used to
     * provide to the lovLargeMultiSelect.jsff page fragment role field 
     * validation and auto-completion functionality.
     * <p>
     * The role helper is created when the role ACL field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain a role ACL field.
     * 
     * @return role helper object
     */
    public RoleHelper getRoleHelper() {
        return m_RoleHelper;
    }
    
    /**
     * Returns the role LOV bean.  This bean is used to
     * retrieve recent role names for the lovLargeMultiSelect.jsff
     * page fragment role field.
     * <p>
     * The role LOV bean is created when the role ACL field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain a role ACL field.
     * 
     * @return role LOV bean
     */
    public LovLargeMultiSelectBean getRoleAclBean() {
        return m_RoleAclBean;
    }

    /**
     * Returns the alias helper object.  This object is used to
     * provide to the lovLargeMultiSelect.jsff page fragment alias 
     * field validation and auto-completion functionality.
     * <p>
     * The alias helper is created when the alias ACL field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain an alias field.
     * 
     * @return alias helper object
     */
    public AliasHelper getAliasHelper() {
        return m_AliasHelper;
    }

    /**
     * Returns the alias LOV bean.  This bean is used to
     * retrieve recent alias names for the lovLargeMultiSelect.jsff
     * page fragment alias field.
     * <p>
     * The alias LOV bean is created when the alias ACL field is laid out and will be 
     * null in the case where it has not yet been created either because
     * (1) laying out of the form has not yet occurred, or (2) the 
     * form does not contain an alias field.
     * 
     * @return alias LOV bean
     */
    public LovLargeMultiSelectBean getAliasAclBean() {
        return m_AliasAclBean;
    }

    /**
     * Sets whether author and ACL fields should be read-only.
     * <p>
     * This has no effect on form components that have already been created, so
     * it must be called before form layout occurs.
     * 
     * @param showLovReadonly whether author and ACL fields should be read-only
     */
    public void setShowLovReadonly(boolean showLovReadonly) {
        m_ShowLovReadonly = showLovReadonly;
    }

    /**
     * Returns whether author and ACL fields should be rendered readonly instead
     * of as active input components.
     * 
     * @return whether author and ACL fields should be rendered readonly instead
     *        of as active input components.
     */
    public boolean isShowLovReadonly() {
        return m_ShowLovReadonly;
    }

    /*---------------------------------------------------------------------*/

    /**
     * Validates the current state of the dynamic form.
     * <p>
     * If the validation failed, then corresponding error message(s) will be
     * added to the Faces context.  This method can be called from an action 
     * or action listener method.
     * 
     * @return true if the form is valid; false otherwise (in which case corresponding
     *        validation error message(s) have been added to the Faces context)
     */
    public boolean validateForm() {
        boolean valid = true;
        // getForm() is dereferenced directly, so a form must have been set before validation is
        // asked for.
        List<Form.ValidationError> errors = getForm().validate();
        for (Form.ValidationError error : errors) {
            String fieldName = error.getFieldName(); 
            String clientId = null;
            // A field-level error is attached to that field's primary component, or to its
            // secondary component when the error asks for it. getUIComponent finds the component
            // by rebuilding the id the layout gave it. An error without a field name passes a null
            // client id.
            if (fieldName != null) {
                UIComponent uic = getUIComponent(fieldName, error.isShowMessageOnSecondaryValue());
                clientId = uic.getClientId();
            }
            
            s_Logger.log(Level.FINE, "Form validation error on '", new Object[] {fieldName, "' - ", 
                                                                                 error.getMessage()});

            JsfUtils.addFacesErrorMessageForComponent(clientId, null, error.getMessage(), true);
        
            // Every error is reported, not just the first, and any single error makes the result
            // false; an empty error list returns true.
            valid = false;
        }

        return valid;
    }
    
    /**
     * Asks the document manager to validate the revision.  This method adds a 
     * Faces error message if the revision isn't valid.
     * 
     * @param revision a revision to validate
     * @param newDocument whether the revision is for a new document or an existing document
     * @param additionalParameters parameters (name-value pairs, could be null) 
     *            to pass along with the validation
     * @return object summarizing validation results
     */
    public DocumentManager.Validation validateRevision(Revision revision,
                                                       boolean newDocument,
                                                       Map<String,String> additionalParameters) 
    {
        if (revision == null)
            throw new NullPointerException("revision");

        // The platform flag comes from the current request and is passed to the document manager
        // together with the caller's parameters, which may be null.
        boolean iOSPlatform = JsfUtils.isIosPlatform();
        
        DocumentManager.Validation validation = DocumentManager.getInstance().validate(revision,
                                                                                       newDocument,
                                                                                       iOSPlatform,
                                                                                       additionalParameters);
            
        // A message is added only for a failed validation. The Validation object is returned
        // either way, so callers can read its details.
        if (!validation.isValid()) {
            s_Logger.log(Level.FINE, "Revision validation failed - ", validation.getMessage());

            JsfUtils.addFacesErrorMessageForComponent(null, null, validation.getMessage());
        }
        
        return validation;
    }
        
    /*---------------------------------------------------------------------*/

    /**
     * Reset the state of the dynamic form.  
     * <p>
     * This method clears the current form, removes the form's components from
     * the form panel group layout and clears the LOV state.  Like
     * {@link #setForm(Form) setForm}, this method does not perform any form rendering.
     */
    public void reset() {
        s_Logger.log(Level.FINE, "ENTER");
        
        // With m_Form null and nothing pending, the getChildCount and getChildren calls below
        // cannot trigger FormPanelGroupLayout's lazy layout, because that layout requires both a
        // form and the pending flag.
        m_Form = null;
        m_LayoutPending = false;

        DynamicFormBackingBean dfbb = DynamicFormBackingBean.getCurrentInstance();
        RichPanelGroupLayout pglForm = (RichPanelGroupLayout)dfbb.getPglForms().get(this);
        // The layout component itself stays registered in the backing bean's map, so a later
        // setForm reuses it and fills it again on the next render.
        if (pglForm != null && pglForm.getChildCount() > 0) {
            // Remove the form's dynamic component hierarchy.
            
            pglForm.getChildren().clear();
        }

        clearLovState();
    }

    /*---------------------------------------------------------------------*/

    /**
     * Copies the form's field value to other forms in the form list.
     *
     * @param actionEvent action event
     */
    public void copyFieldValueToOtherForms(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            UIComponent component = actionEvent.getComponent();

            // The field name comes from the attribute createCopyLink put on the link; the assert
            // only runs when assertions are enabled.
            String fieldName = (String)component.getAttributes().get("fieldName");
            Field field = getForm().getField(fieldName);
            assert field != null;
            field.copyValueToOtherForms();
            List<Form> formList = getForm().getFormList();
            // Every upload form in the list, which may include the current form, gets the copied
            // field's displayed label and those of its dependent fields through refreshFormField.
            for (Form form : formList) {
                if (Form.Type.UPLOAD == form.getFormType()){
                    refreshFormField(field,form);
                }
            }                               
        }
        catch(Exception exp) {
            // Any failure, including a missing attribute or field, goes to WccExceptionHandler
            // instead of propagating out of the listener.
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Removes a value from a multi-select LOV.
     *
     * @param actionEvent action event
     */
    public void removeMultiSelectValue(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            UIComponent component = actionEvent.getComponent();

            // addMultiSelectValue stored all four attributes on the remove link. valueToRemove is
            // the Value object itself, so removal below matches by equals, not by position.
            String fieldName = (String)component.getAttributes().get("fieldName");
            Integer index = (Integer)component.getAttributes().get("fieldIndex");
            Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");
            Value valueToRemove = (Value)component.getAttributes().get("valueToRemove");

            Field field = getForm().getField(fieldName);
            assert field != null && index != null && subIndex != null && valueToRemove != null;
            
            Serializable storedValue = field.getValue();
            
            ListOfValues lov = field.getListOfValues();

            // Tree lists keep their multi-select values on the Field itself. Other lists keep them
            // encoded in the stored value, which is converted to a list, edited and converted
            // back.
            if (lov.getType() == ListOfValues.Type.TREE) {
                // Remove the tree multi-select value.
                
                field.removeTreeMultiSelectValue(valueToRemove);
            }
            else {
                // Remove the normal choice multi-select value.
    
                List<Value> values = lov.toValues(storedValue);
                // List.remove(Object) drops only the first equal entry. If the value is not
                // present, the list is unchanged, but the field is still rewritten from it.
                values.remove(valueToRemove);
    
                storedValue = lov.toFieldValue(values);
                field.setValue(storedValue);
            }

            // Re-layout the multi-select values.

            RichPanelGroupLayout multiPgl = (RichPanelGroupLayout)JsfUtils.findComponentViaParent(component, 
                                                                                                  getComponentMultiSelectGroupId(index, subIndex));
            // The whole value list is rebuilt from the field instead of removing a single link, so
            // the remaining links get consecutive ids again. After the middle one of three values
            // is removed, the links end in _0 and _1.
            if (multiPgl != null) {
                layoutMultiSelectValues(multiPgl, field, index, subIndex);
    
                // The refresh targets the parent of the _multi group, the value panel that
                // layoutLov created with the background style, so the list and its container
                // repaint together.
                AdfFacesContext.getCurrentInstance().addPartialTarget(multiPgl.getParent());
            }

            // Dependent choice lists are repopulated, because their available values can depend on
            // this field's new value.
            updateDependentFields(field);
        }
        catch(Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }
    
    /**
     * Shows the tree LOV popup dialog.
     *
     * @param actionEvent action event
     */
    public void showTreePopup(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            UIComponent component = actionEvent.getComponent();

            String fieldName = (String)component.getAttributes().get("fieldName");
            Integer index = (Integer)component.getAttributes().get("fieldIndex");
            Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");
            Boolean isSecondary = (Boolean)component.getAttributes().get("isSecondary");

            Field field = getForm().getField(fieldName);
            assert field != null && index != null && subIndex != null;

            // Primary and secondary tree LOVs have separate popups whose ids differ in the wcc_
            // versus wcc2_ prefix, so the flag picks the popup that belongs to the clicked link.
            String popupId = Boolean.TRUE.equals(isSecondary) 
                                ? getComponentSecondaryLovTreePopupId(index, subIndex) 
                                : getComponentLovTreePopupId(index, subIndex);
            // The id is resolved relative to the link, which works because layoutLovTree adds the
            // popup as a sibling of the link under the same parent.
            RichPopup popup = (RichPopup)component.findComponent(popupId);
            RichPopup.PopupHints hints = new RichPopup.PopupHints();
            // The popup is aligned to the link's client id and opens after its start edge, so it
            // appears next to the clicked icon.
            hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, component.getClientId());
            hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_START);
            popup.show(hints);
        }
        catch(Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Clears the selection of a single-select tree LOV.
     *
     * @param actionEvent action event
     */
    public void clearSelection(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            UIComponent component = actionEvent.getComponent();

            String fieldName = (String)component.getAttributes().get("fieldName");
            Integer index = (Integer)component.getAttributes().get("fieldIndex");
            Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");

            Field field = getForm().getField(fieldName);
            assert field != null && index != null && subIndex != null;

            // Hide the LOV popup.
            
            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(component, getComponentLovTreePopupId(index, subIndex));
            // Only the primary popup is looked up, and updateLov gets isSecondary false.
            // layoutLovTree adds the Clear button only for single-select lists, and secondary LOVs
            // are always single-select combos, so Clear never appears on a secondary tree.
            popup.hide();
            
            // All-null values make updateLov store null and show the no-selection label for a
            // single-select field.
            Serializable storedValue = null;
            String shortDisplayedValue = null;
            String longDisplayedValue = null;

            updateLov(field, index, subIndex, component, shortDisplayedValue, 
                      longDisplayedValue, storedValue, false);
        }
        catch(Exception exp) {
            WccExceptionHandler.handleException(exp);
        }

    }

    /**
     * Clears the selection of a tree LOV whenever the popup is fetched.
     *
     * @param popupFetchEvent popup fetch event
     */
    public void treePopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        
        // The attributes read here were put on the popup by layoutLovTree when the tree LOV was
        // built.
        UIComponent component = popupFetchEvent.getComponent();

        String fieldName = (String)component.getAttributes().get("fieldName");
        Integer index = (Integer)component.getAttributes().get("fieldIndex");
        Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");
        Field field = getForm().getField(fieldName);

        Boolean isSecondary = (Boolean)component.getAttributes().get("isSecondary");
        assert field != null && index != null && subIndex != null;

        String treeId = Boolean.TRUE.equals(isSecondary) 
                            ? getComponentSecondaryLovTreeId(index, subIndex) 
                            : getComponentLovTreeId(index, subIndex);
            
        RichTree tree = (RichTree)component.findComponent(treeId);
        // Passing null clears both the selection and the disclosure state, so every opening starts
        // with a collapsed tree and no selection, whatever was picked last time.
        tree.setSelectedRowKeys(null);
        tree.setDisclosedRowKeys(null);
        
        // The OK button id is the primary or secondary component id plus _okBtn, e.g. wcc_4_okBtn
        // or wcc2_4_2_okBtn, matching the id given in layoutLovTree.
        String okBtnId = (isSecondary.booleanValue() ? getComponentSecondaryId(index, subIndex) 
                                                     : getComponentId(index, subIndex)) + "_okBtn";
        RichButton okBtn = (RichButton)component.findComponent(okBtnId);
        if (okBtn != null) {
            okBtn.setDisabled(true);  // disable OK until the user selects something in the tree
        }
    }

    /**
     * Selects a tree LOV option.
     *
     * @param selectionEvent selection event
     */
    public void selectTreeOption(SelectionEvent selectionEvent) {
        s_Logger.log(Level.FINE, "ENTER");

        Profiler.captureEventHandler();
        
        UIComponent tree = selectionEvent.getComponent();
        
        // These attributes were stored on the tree by layoutLovTree; this handler only toggles the
        // OK button and never touches the field.
        Integer index = (Integer)tree.getAttributes().get("fieldIndex");
        Integer subIndex = (Integer)tree.getAttributes().get("fieldSubIndex");

        Boolean isSecondary = (Boolean)tree.getAttributes().get("isSecondary");
        String okBtnId = (isSecondary.booleanValue() ? getComponentSecondaryId(index, subIndex) 
                                                     : getComponentId(index, subIndex)) + "_okBtn";
            
        RichButton okBtn = (RichButton)JsfUtils.findComponentViaParent(tree, okBtnId);

        RowKeySet addedrks = selectionEvent.getAddedSet();
        // The button is enabled only when the event adds exactly one row. A change that adds no
        // rows leaves it as it was; with single row selection, one row is the only other case.
        if (okBtn != null && addedrks.size() == 1) {
            okBtn.setDisabled(false);
            // The disabled state changed on the server, so the button must be re-rendered in the
            // partial response for the client to see it.
            AdfFacesContext.getCurrentInstance().addPartialTarget(okBtn);
        }
    }
    
    /**
     * Handles a user click on the 'OK' button in the tree LOV popup.
     *
     * @param event action event
     */
    public void handleTreeOkBtnClick(ActionEvent event) {
        s_Logger.log(Level.FINE, "ENTER");
        
        Profiler.captureEventHandler();
        
        RichButton okBtn = (RichButton)event.getComponent();

        String fieldName = (String)okBtn.getAttributes().get("fieldName");
        Integer index = (Integer)okBtn.getAttributes().get("fieldIndex");
        Integer subIndex = (Integer)okBtn.getAttributes().get("fieldSubIndex");
        Boolean isSecondary = (Boolean)okBtn.getAttributes().get("isSecondary");
        // The tree id is read from the button's attributes rather than recomputed; layoutLovTree
        // stored the primary or secondary tree id there.
        String treeId = (String)okBtn.getAttributes().get("treeId");

        Field field = getForm().getField(fieldName);
        
        RichTree tree = (RichTree)JsfUtils.findComponentViaParent(okBtn, treeId);
        
        RowKeySet rks = tree.getSelectedRowKeys();
        assert field != null && index != null && subIndex != null;
        // Without exactly one selected row nothing happens, and the popup stays open.
        if (rks.size() == 1) {
            // The row key is the path of keys from the root to the selected node, and its last
            // element is used as the stored value. A path [a, b, c] stores c.
            List<Serializable> selectedrk = (List<Serializable>)rks.iterator().next();

            Serializable storedValue = selectedrk.get(selectedrk.size()-1);
        
            ValueExpression treeModelExp = getTreeModelValue(fieldName);       

            ELContext elContext = FacesContext.getCurrentInstance().getELContext();

            // The model is fetched through the same EL expression the tree renders from, so
            // getRowData with the full path returns the selected Value node.
            OptionListTreeModel treeModel = (OptionListTreeModel)treeModelExp.getValue(elContext);
            Value selectedNode = (Value)treeModel.getRowData(selectedrk);

            String shortDisplayedValue = selectedNode.getShortDisplayedValue();
            String longDisplayedValue = selectedNode.getLongDisplayedValue();
            
            String popupId = Boolean.TRUE.equals(isSecondary) 
                                ? getComponentSecondaryLovTreePopupId(index, subIndex) 
                                : getComponentLovTreePopupId(index, subIndex);
            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(tree, popupId);
            popup.hide();
            
            // The button is disabled and repainted before the popup is shown again, so the next
            // opening starts with OK off even before treePopupFetchListener runs.
            okBtn.setDisabled(true);  // disable OK now that the popup has been closed
            AdfFacesContext.getCurrentInstance().addPartialTarget(okBtn);

            // isSecondary decides whether the field's value or its secondary value is written, and
            // which combo input and group are refreshed.
            updateLov(field, index, subIndex, tree, shortDisplayedValue, 
                      longDisplayedValue, storedValue, Boolean.TRUE.equals(isSecondary));
        }
    }

    /**
     * Handles a user click on the 'Cancel' button in the tree LOV popup.
     *
     * @param event action event
     */
    public void handleTreeCancelBtnClick(ActionEvent event) {
        s_Logger.log(Level.FINE, "ENTER");
        
        Profiler.captureEventHandler();
        
        RichButton cancelBtn = (RichButton)event.getComponent();

        Integer index = (Integer)cancelBtn.getAttributes().get("fieldIndex");
        Integer subIndex = (Integer)cancelBtn.getAttributes().get("fieldSubIndex");
        Boolean isSecondary = (Boolean)cancelBtn.getAttributes().get("isSecondary");

        // Cancel only hides the popup. The field value is untouched, and the tree selection stays
        // until the next fetch clears it.
        String popupId =  Boolean.TRUE.equals(isSecondary) 
                            ? getComponentSecondaryLovTreePopupId(index, subIndex) 
                            : getComponentLovTreePopupId(index, subIndex);
        RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(cancelBtn, popupId);
        popup.hide();
    }
    
    /**
     * Handles a change to the value of a field operator.
     *
     * @param valueChangeEvent value change event
     */
    public void operatorChangeListener(ValueChangeEvent valueChangeEvent) {
        // Unlike the LOV listeners, this one is not re-queued to another phase. The operator value
        // itself reaches the field through the choice's value binding made by getOperatorValue.
        try {
            AdfFacesContext afc = AdfFacesContext.getCurrentInstance();

            UIComponent component = valueChangeEvent.getComponent();

            String fieldName = (String)component.getAttributes().get("fieldName");
            Integer index = (Integer)component.getAttributes().get("fieldIndex");
            Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");
            
            Field field = getForm().getField(fieldName);
            assert field != null && index != null && subIndex != null;
            
            Field.Operator newOperator = (Field.Operator)valueChangeEvent.getNewValue();

            RichOutputText ot = (RichOutputText)JsfUtils.findComponentViaParent(component, 
                                                                                getComponentOperatorLabelId(index, subIndex));
            // The label with this id exists only for editable fields with a chooser. Read-only
            // fields and a single between operator use a static label from createOperatorLabel
            // without this id, so the lookup can return null.
            if (ot != null) {
                String newLabel = newOperator.getLabel();
                ot.setValue(newLabel);
                ot.setShortDesc(newLabel);
            }

            Field.Type type = field.getType();
            if (Field.Type.INTEGER == type || Field.Type.DECIMAL == type) {
                // Only the operator named between takes a second operand. The secondary group that
                // layoutIntegerField or layoutDecimalField always builds for such fields is shown
                // for it and hidden for every other operator.
                boolean secondaryOperandRendered = "between".equals(newOperator.getName());

                // Toggle rendering of the secondary value panel group layout component.
                
                RichPanelGroupLayout secondaryPgl = (RichPanelGroupLayout)JsfUtils.findComponentViaParent(component, 
                                                                                                          getComponentSecondaryGroupId(index, subIndex));
                if (secondaryPgl != null) {
                    secondaryPgl.setRendered(secondaryOperandRendered);
                }
                
                // The top group holds the operator, the main input and the secondary group, so
                // refreshing it repaints the changed label and the toggled operand in one partial
                // update.
                UIComponent topGroup = JsfUtils.findComponentViaParent(component, getComponentTopGroupId(index, subIndex));
                if (topGroup != null) {
                    afc.addPartialTarget(topGroup);
                }
            }
            else {
                // Other field types have no secondary group to toggle here, so only the operator
                // group with its updated label is refreshed.
                UIComponent opGroup = JsfUtils.findComponentViaParent(component, 
                                                                      getComponentOperatorGroupId(index, subIndex));
                if (opGroup != null) {
                    afc.addPartialTarget(opGroup);
                }
            }
        }
        catch(Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Handles a change to the value of a list-of-values (short list)
     * field.  The stored value could be a single value or multi-values.
     *
     * @param valueChangeEvent value change event
     */
    public void lovChangeListener(ValueChangeEvent valueChangeEvent) {
        try {
            PhaseId currentPhase = FacesContext.getCurrentInstance().getCurrentPhaseId();

            // The event is delivered twice. The first delivery, in an earlier phase, only
            // re-queues it; the second, in update model values, takes the else branch. So the
            // field changes made below happen in the update model values phase, together with the
            // value bindings of the other inputs.
            if (!currentPhase.equals(PhaseId.UPDATE_MODEL_VALUES)) {
                // Re-queue the event so it is handled during the update model values phase.

                valueChangeEvent.setPhaseId(PhaseId.UPDATE_MODEL_VALUES);
                valueChangeEvent.queue();
            }
            else {
                AdfFacesContext afc = AdfFacesContext.getCurrentInstance();

                UIComponent component = valueChangeEvent.getComponent();

                String fieldName = (String)component.getAttributes().get("fieldName");
                Integer index = (Integer)component.getAttributes().get("fieldIndex");
                Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");

                Field field = getForm().getField(fieldName);
                assert field != null && index != null && subIndex != null;

                ListOfValues lov = field.getListOfValues();
                assert lov != null;

                ListOfValues.Type lovType = lov.getType();
                
                ListOfValues.SelectionModel  lovSelection = lov.getSelectionModel();

                assert lovType != ListOfValues.Type.LONG_LIST;

                // For single select, the choice is value-bound to the field by getItemValue, so
                // this branch never calls setValue itself. It refreshes the output text and, on
                // upload forms, the field's display label.
                if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT) {
                    Serializable newValue = null;
                    String displayedValue = null;
                    
                    // Update the UI with the field's new displayed value.

                    RichOutputText ot = (RichOutputText)JsfUtils.findComponentViaParent(component,
                                                                                        getComponentSingleOutputId(index, subIndex));
                    if (ot != null) {
                        newValue = (Serializable)valueChangeEvent.getNewValue();
                        
                        // The displayed text comes from converting the new stored value back to
                        // Value objects and asking the list for their displayed text. An empty
                        // result falls back to the localized no-selection label.
                        displayedValue = handleRtlDisplay(lov.toDisplayedValue(lov.toValues(newValue), true));
                        if (displayedValue.isEmpty()) {
                            displayedValue =  LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                              "NO_SELECTION_LABEL");
                        }
                        ot.setValue(displayedValue);
                        ot.setShortDesc(displayedValue);
                    }
                    /* When the form type is file upload, update the field display label with the new selected LOV value */
                    if (Form.Type.UPLOAD == getForm().getFormType() && 
                       component != null && component instanceof RichSelectOneChoice){
                        // Upload forms also rewrite the field's own display label, but only for a
                        // compact choice carrying updateFieldDisplayLabel. layoutLovChoiceOrTree
                        // sets that attribute only on single-select short lists.
                        RichSelectOneChoice rsoc = (RichSelectOneChoice) component;
                        
                        // Check whether the updateFieldDisplayLabel attribute is set; if not, use FALSE
                        Object flagAttrObj = component.getAttributes().get("updateFieldDisplayLabel");
                        // A missing or non-Boolean attribute counts as false, so choices built
                        // without the marker never change the display label.
                        Boolean updateFieldDisplayLabelFlag = flagAttrObj != null && (flagAttrObj instanceof Boolean) ? (Boolean)flagAttrObj : Boolean.FALSE;
                        
                        // if the renderer mode is 'compact' and the updateFieldDisplayLabel attribute is set, 
                        // the field display label should be updated
                        if ("compact".equals(rsoc.getMode()) && updateFieldDisplayLabelFlag){ 
                           // When the output text was not found above, newValue and displayedValue
                           // are still null and are computed here in the same way.
                           if (newValue == null){
                               Object newValObj = valueChangeEvent.getNewValue();
                               if (newValObj instanceof Serializable){
                                   newValue = (Serializable)newValObj;
                               }
                           }
                           if (displayedValue == null) {
                               displayedValue = handleRtlDisplay(lov.toDisplayedValue(lov.toValues(newValue), true));
                               if(displayedValue == null || displayedValue.isEmpty()){
                                   displayedValue  = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                              "NO_SELECTION_LABEL");
                               }
                           }
                           if(displayedValue != null && !displayedValue.isEmpty()){ 
                               String oldDisplayedValue = field.getDisplayedValue();
                               // The label is written only when it changed. In that case,
                               // single-select dependents carrying the same marker get their
                               // labels recomputed by correctDepFieldDisplayValues.
                               if (!displayedValue.equals(oldDisplayedValue)) {
                                   // update the field label to new selected value
                                   field.updateDisplayLabelToCurrent(displayedValue);
                                   // correct dependent fields display values, if they are also referring to Select LOV
                                   correctDepFieldDisplayValues(field);                                  
                               }
                           }
                         }
                    }                                           
                                        
                    // Refreshing the whole LOV group repaints both the output text and the choice.
                    UIComponent lovGroup = JsfUtils.findComponentViaParent(component, 
                                                                           getComponentLovGroupId(index, subIndex));
                    if (lovGroup != null) {
                        afc.addPartialTarget(lovGroup);
                    }
                }
                else if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT_COMBO || 
                         lovSelection == ListOfValues.SelectionModel.MULTI_SELECT_COMBO) {        
                    Serializable newValue = (Serializable)valueChangeEvent.getNewValue();
                    Serializable newFieldValue = newValue;

                    // Multi-select combo choices add to the current value instead of replacing it.
                    // A value typed into the combo input arrives from the input text, not from a
                    // choice, and replaces the field value as it is.
                    if (lovSelection == ListOfValues.SelectionModel.MULTI_SELECT_COMBO && component instanceof RichSelectOneChoice) {
                        if (lov.getType() == ListOfValues.Type.TREE) {
                            // Tree lists join the new value onto the stored string with the
                            // storage delimiter; appendFieldValue has a worked example.
                            newFieldValue = appendFieldValue(field, newValue);
                        }
                        else {
                            List<Value> values = lov.toValues(field.getValue());
                            // The choice's value is a key of lov.getValues(), so the map lookup
                            // yields the Value to append. This branch appends without checking for
                            // an existing equal value.
                            Value valueToAdd = lov.getValues().get(newValue);
                            values.add(valueToAdd);
                            newFieldValue = lov.toFieldValue(values); 
                        }
                    }

                    // Update the field value.                    
                    
                    field.setValue(newFieldValue);
                    
                    // Reset selected option back to no option since the real value
                    // is managed via the input text component.
                    
                    if (component instanceof RichSelectOneChoice) {
                        RichSelectOneChoice soc = (RichSelectOneChoice)component;
                        soc.setValue(null);
                    }
                    
                    RichInputText comboInput = (RichInputText)JsfUtils.findComponentViaParent(component, 
                                                                                              getComponentComboInputId(index, subIndex));
                    if (comboInput != null) {
                        // The combo input is not value-bound, because layoutLov sets its value
                        // directly, so the model value is copied back in by hand after each
                        // change.
                        comboInput.setValue(field.getValue());

                        // clear any submitted value so the new value is displayed
                        
                        comboInput.setSubmittedValue(null);
                    }

                    UIComponent lovGroup = JsfUtils.findComponentViaParent(component, 
                                                                           getComponentLovGroupId(index, subIndex));
                    if (lovGroup != null) {
                        afc.addPartialTarget(lovGroup);
                    }
                }
                else if (lovSelection == ListOfValues.SelectionModel.MULTI_SELECT) {
                    Serializable newValue = (Serializable)valueChangeEvent.getNewValue();
                    // The choice reports a stored key. The matching Value is looked up and
                    // compared by equals with the current values, so selecting an already present
                    // value changes nothing in the model.
                    Value valueToAdd = lov.getValues().get(newValue);
                    
                    List<Value> values = lov.toValues(field.getValue());
                    boolean valueExists = values.contains(valueToAdd);
                    
                    // mv becomes the new count of values and is used below as the index mv-1 of
                    // the new remove link. It stays -1 when nothing was added, and then the value
                    // panel is left alone.
                    int mv = -1;
                    
                    if (!valueExists) {
                        values.add(valueToAdd);  // add new value
    
                        mv = values.size();
            
                        // Update the field value.                    
                        
                        Serializable newFieldValue = lov.toFieldValue(values);
                        field.setValue(newFieldValue);
                    }
                    
                    // Reset selected option back to no option.

                    if (component instanceof RichSelectOneChoice) {
                        RichSelectOneChoice soc = (RichSelectOneChoice)component;
                        soc.setValue(null);
                    }
                    
                    // Update the UI to display the new multi-select value.
                    
                    if (!valueExists) {
                        RichPanelGroupLayout multiPgl = (RichPanelGroupLayout)JsfUtils.findComponentViaParent(component, 
                                                                                                              getComponentMultiSelectGroupId(index, subIndex));
                        if (multiPgl != null) {
                            if (multiPgl.getChildCount() == 1) {  // only a spacer is present if there are no values
                                multiPgl.getChildren().clear();
                                // The spacer height tells an empty list (16) from a filled one
                                // (14), matching layoutMultiSelectValues. The background of this
                                // group switches to normal now that it holds a value.
                                createSpacer("14", multiPgl);
        
                                updateBackground(multiPgl, false);
                            }

                            // Example: with no earlier values, mv is 1, the spacer is rebuilt, and
                            // the new value's remove link gets index 0, so its id ends in _0.
                            addMultiSelectValue(multiPgl, field, index, subIndex, valueToAdd, mv-1);
                        }
                    }
                    
                    UIComponent lovGroup = JsfUtils.findComponentViaParent(component, 
                                                                           getComponentLovGroupId(index, subIndex));
                    if (lovGroup != null) {
                        afc.addPartialTarget(lovGroup);
                    }
                }

                // Runs for every selection model, so dependent choice lists follow the new value
                // of this field whichever branch was taken.
                updateDependentFields(field);
            }
        }
        catch(Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Handles a change to the secondary value of a list-of-values combo field.
     * The secondary value is always a single value.
     *
     * @param valueChangeEvent value change event
     */
    public void secondaryLovChangeListener(ValueChangeEvent valueChangeEvent) {
        try {
            PhaseId currentPhase = FacesContext.getCurrentInstance().getCurrentPhaseId();

            // Same two-delivery pattern as lovChangeListener: an early delivery re-queues the
            // event, and the update model values delivery does the work.
            if (!currentPhase.equals(PhaseId.UPDATE_MODEL_VALUES)) {
                // Re-queue the event so it is handled during the update model values phase.

                valueChangeEvent.setPhaseId(PhaseId.UPDATE_MODEL_VALUES);
                valueChangeEvent.queue();
            }
            else {
                AdfFacesContext afc = AdfFacesContext.getCurrentInstance();

                UIComponent component = valueChangeEvent.getComponent();

                String fieldName = (String)component.getAttributes().get("fieldName");
                Integer index = (Integer)component.getAttributes().get("fieldIndex");
                Integer subIndex = (Integer)component.getAttributes().get("fieldSubIndex");

                Field field = getForm().getField(fieldName);
                assert field != null && index != null && subIndex != null;

                ListOfValues lov = field.getListOfValues();
                assert lov != null;

                ListOfValues.Type lovType = lov.getType();
                
                ListOfValues.SelectionModel  lovSelection = lov.getSelectionModel();

                // Secondary LOVs are built only for short or tree lists with single-select combo
                // selection, which layoutSecondaryLov also asserts.
                assert lovType != ListOfValues.Type.LONG_LIST && lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT_COMBO;

                // The secondary value is always replaced, never appended, and the dependent fields
                // are not refreshed for it.
                Serializable newSecondaryValue = (Serializable)valueChangeEvent.getNewValue();

                // Update the secondary field value.                    

                field.setSecondaryValue(newSecondaryValue);
                
                // Reset selected option back to no option since the real value
                // is managed via the input text component.
                
                if (component instanceof RichSelectOneChoice) {
                    RichSelectOneChoice soc = (RichSelectOneChoice)component;
                    soc.setValue(null);
                }

                RichInputText comboInput = (RichInputText)JsfUtils.findComponentViaParent(component, 
                                                                                          getComponentSecondaryComboInputId(index, subIndex));
                if (comboInput != null) {
                    // The secondary combo input is set directly, like the primary one, so the
                    // value the model now holds is copied in and any submitted text is discarded.
                    comboInput.setValue(field.getSecondaryValue());

                    // clear any submitted value so the new value is displayed
                    
                    comboInput.setSubmittedValue(null);
                }

                UIComponent lovGroup = JsfUtils.findComponentViaParent(component, 
                                                                       getComponentSecondaryLovGroupId(index, subIndex));
                if (lovGroup != null) {
                    afc.addPartialTarget(lovGroup);
                }
            }
        }
        catch(Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    /*---------------------------------------------------------------------*/

    private boolean isPglFormSet() {
        // Used only inside the assert in getUIComponent. When assertions are on, a missing layout
        // fails there, instead of getPglForm creating a fresh, empty one.
        DynamicFormBackingBean dfbb = DynamicFormBackingBean.getCurrentInstance();
        RichPanelGroupLayout pglForm = (RichPanelGroupLayout)dfbb.getPglForms().get(this);
        
        return pglForm != null;
    }

    private String getExpression(String property) {
        if (m_DynamicFormBeanExpression == null)
            throw new IllegalStateException("dynamicFormBeanExpression not set");

        // Builds a full EL string from the stored bean expression and an optional property path.
        // With expression formBean, the property form.items[2].value gives
        // #{formBean.form.items[2].value}, and a null property gives #{formBean}. Every binding
        // and listener made during layout goes through here, so layout fails if the expression was
        // never set.
        return "#{" + m_DynamicFormBeanExpression + (property == null ? "" : ("." + property)) + "}"; 
    }

    private List<Privilege.Permission> getAclPermissions() {
        // One list is built on first use and then shared by every ACL control list this bean
        // creates, for users, aliases and roles alike.
        if (m_AclPermissions == null) {
            // (Lazy) initialize the permissions assigned to each new ACL component.
            
            m_AclPermissions = new ArrayList<Privilege.Permission>();
            m_AclPermissions.add(Privilege.Permission.READ);
            m_AclPermissions.add(Privilege.Permission.WRITE);
            m_AclPermissions.add(Privilege.Permission.DELETE);
            m_AclPermissions.add(Privilege.Permission.ADMIN);
        }
        
        return m_AclPermissions;
    }
 
    private List<Privilege.Permission> getAclAnnotationPermissions() {
        // Built on first use like getAclPermissions and handed to every AccessControlList as its
        // annotation permissions.
        if (m_AclAnnotationPermissions == null) {
            // (Lazy) initialize the annotation permissions assigned to each new ACL component.

            m_AclAnnotationPermissions = new ArrayList<Privilege.Permission>();
            m_AclAnnotationPermissions.add(Privilege.Permission.STANDARD);
            m_AclAnnotationPermissions.add(Privilege.Permission.RESTRICTED);
            m_AclAnnotationPermissions.add(Privilege.Permission.HIDDEN);
        }
        
        return m_AclAnnotationPermissions;
    }

    /*---------------------------------------------------------------------*/

    private void layoutForm(RichPanelGroupLayout pglForm) {
        s_Logger.log(Level.FINEST, "ENTER");
        
        // Callers must pass the bean's form layout while a form is set and layout is pending;
        // FormPanelGroupLayout checks the last two before calling.
        assert pglForm != null;
        assert m_LayoutPending;
        assert getForm() != null;

        FacesContext facesContext = FacesContext.getCurrentInstance();
        
        // Only lay out the form while the response is being rendered.
        
        if (facesContext.getCurrentPhaseId() == PhaseId.RENDER_RESPONSE) {    
            // Pending is cleared before the child calls below because pglForm is a
            // FormPanelGroupLayout. Its getChildCount and getChildren call back into
            // layoutFormIfNecessary, which would otherwise start this layout again inside itself.
            // Outside render response the flag stays set, and a later render does the work.
            m_LayoutPending = false;        
            
            if (pglForm.getChildCount() > 0) {
                // Components of any earlier layout are discarded, so each layout rebuilds the
                // whole tree and re-creates the author and ACL helpers.
                pglForm.getChildren().clear();
            }
    
            pglForm.setStyleClass("WccDlForm");
    
            // Consecutive fields and full-text items share one panel form layout; a group closes
            // it, and the next field opens a new one. Example: items Field, Field, visible Group,
            // Field give a layout with two rows, a spacer, the group, a spacer, and a layout with
            // one row.
            RichPanelFormLayout pfl = createPanelFormLayout(false, pglForm);
    
            boolean lastGroupHidden = false;
            for (int i=0; i < getForm().getItems().size(); i++) {
                Item item = getForm().getItems().get(i);
    
                if (item instanceof Field) {
                    Field field = (Field)item;
    
                    if (pfl == null) {
                        if (!lastGroupHidden) {
                            createSpacer(pglForm);
                        }
                        pfl = createPanelFormLayout(false, pglForm);
                    }
    
                    // Top-level fields use their item position as index and -1 as sub-index,
                    // giving ids such as wcc_5.
                    pfl.getChildren().add(layoutField(field, i, -1));
                }
                else if (item instanceof Group) {
                    Group group = (Group)item;

                    pfl = null;
                    
                    // A hidden group gets no spacer before it, and the next field or full-text
                    // item gets none either, so the hidden group leaves no blank gap.
                    lastGroupHidden = group.isHidden();
                    if (!lastGroupHidden) {
                        createSpacer(pglForm);
                    }
                    // Fields inside the group get the group's item index and their own position as
                    // sub-index, giving ids such as wcc_5_0.
                    pglForm.getChildren().add(layoutGroup(group, i));
                }
                else if (item instanceof FullTextSearch) {
                    FullTextSearch fullTextSearch = (FullTextSearch)item;
    
                    if (pfl == null) {
                        if (!lastGroupHidden) {
                            createSpacer(pglForm);
                        }
                        pfl = createPanelFormLayout(false, pglForm);
                    }
    
                    pfl.getChildren().add(layoutFullTextSearch(fullTextSearch, i, -1));
                }
                else throw new IllegalStateException("Unexpected item: " + item);
            }
        }
    }
    
    private UIComponent layoutField(Field field, int index, int subIndex) {
        assert field != null;

        UIComponent uic = null;
        
        // Each field type has its own builder. A type outside the five handled here throws
        // IllegalStateException and stops the whole layout.
        switch (field.getType()) {
            case STRING:
                uic = layoutStringField(field, index, subIndex);
                break;
            case INTEGER:
                uic = layoutIntegerField(field, index, subIndex);
                break;
            case DECIMAL:
                uic = layoutDecimalField(field, index, subIndex);
                break;
            case DATE:
                uic = layoutDateField(field, index, subIndex);
                break;
            case BOOLEAN:
                uic = layoutBooleanField(field, index, subIndex);
                break;
            default: throw new IllegalStateException();
        }
        
        return uic;
    }

    private UIComponent layoutStringField(Field field, int index, int subIndex) {
        assert field != null;

        // The main input or output of the field gets this id. getUIComponent, validateForm and
        // updateDependentFields rebuild it to find the component again, so its format must match
        // getComponentId.
        String id = getComponentId(index, subIndex);

        // Large fonts come from the accessibility profile; a null profile counts as normal fonts.
        Boolean largeFonts = RequestContext.getCurrentInstance().getAccessibilityProfile() != null &&
                             RequestContext.getCurrentInstance().getAccessibilityProfile().isLargeFonts();

        RichPanelLabelAndMessage plam = new RichPanelLabelAndMessage();
        // The label is passed through truncateAt with 23 and then given a colon, while the full
        // label stays available as the short description.
        plam.setLabel(ElFunctions.getLabelWithColon(ElFunctions.truncateAt(field.getLabel(), 23)));
        plam.setShortDesc(field.getLabel());
        // Hidden fields are still built, with the whole row made invisible, so their components
        // and values remain in the tree.
        plam.setVisible(!field.isHidden());
        
        appendLabelStyle(plam, "white-space: nowrap;");

        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setId(getComponentTopGroupId(index, subIndex));
        pgl.setLayout("horizontal");
        pgl.setValign("top");
        plam.getChildren().add(pgl);
        
        // Propagate-metadata forms put a checkbox before every field, bound to the item's selected
        // property.
        if (Form.Type.PROPAGATE_METADATA == getForm().getFormType()) { 
            layoutCheckbox(pgl, field, index, subIndex);
        }

        List<Field.Operator> operators = field.getAvailableOperators();
        if (operators != null) {
            // Display an operator chooser or non-editable operator label.
        
            layoutOperator(pgl, field, index, subIndex);
 
            // Add an empty spacer since this field doesn't have a secondary value component.

            createHorizontalSpacer(pgl);
        }

        // Read-only and hidden fields, and author or ACL fields when the read-only LOV option is
        // on, skip to the plain output text in the else branch.
        if (!field.isReadOnly() && !field.isHidden() && 
            !(isShowLovReadonly() && (isAuthorField(field) || isAclField(field)))) {
            // The field is being displayed as an editable input component.

            String heightStyle = null;

            // Author and ACL fields are recognised by exact field name and get included fragments
            // instead of plain inputs; checking them before getListOfValues means a list on such a
            // field is not used here.
            if (isAuthorField(field)) {
                layoutAuthorLov(pgl, field, index, subIndex);
            }
            else if (isAclField(field)) {
                layoutAclLov(pgl, field, index, subIndex);

                plam.setStyleClass("WccDlMultiLineInput WccAclField");
                // ACL rows get a fixed height, 136px or 10.462em with large fonts. createEndFacet
                // gets the same height, so the copy icon column matches the taller input.
                heightStyle = (largeFonts ? "height:10.462em" : "height:136px");
            }
            else if (field.getListOfValues() != null) {
                layoutLov(pgl, field, index, subIndex);
            }
            else {
                RichInputText it = new RichInputText();
                it.setId(id);
                it.setSimple(true);
                it.setClientComponent(true);
                it.setAutoComplete("off");
                it.setLabel(getAccLabel(field));
                // Maximum length, columns and rows come straight from the field definition.
                it.setMaximumLength(field.getLength());
                it.setColumns(field.getColumns());
                it.setRows(field.getRows());
                it.setValueExpression("value", getItemValue(index, subIndex));
                
                // Multi-line height grows with the row count. Three rows give height:60px; at
                // normal size, or about 4.61em with large fonts.
                if (field.getRows() > 1) {
                    if (largeFonts) {
                        heightStyle = "height:" + (field.getRows() * 1.538) + "em;";
                    }
                    else {
                        heightStyle = "height:" + (field.getRows() * 20) + "px;";
                    }
                
                    it.setContentStyle(heightStyle);
                    plam.setStyleClass("WccDlMultiLineInput");
                }
                
                pgl.getChildren().add(it);
                
                it.setStyleClass("WccDlInputText");
            }
            
            plam.setShowRequired(field.isRequired());
            // The end facet holds the copy link. heightStyle is passed so the facet is as tall as
            // a multi-line input beside it; it is null for single-line inputs, author fields and
            // plain LOVs.
            plam.setEnd(createEndFacet(field, heightStyle));
        }
        else {
            // The field is being displayed as a readonly or hidden field.

            RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
            pgl.getChildren().add(pglOt);
            pglOt.setLayout("horizontal");
            pglOt.setStyleClass("WccDlReadOnly");
        
            RichOutputText ot = new RichOutputText();
            ot.setId(id);
            // Read-only fields show the displayed value, while hidden fields bind the raw value
            // inside their invisible row.
            ot.setValueExpression("value", field.isReadOnly() ? getItemDisplayedValue(index, subIndex) 
                                                              : getItemValue(index, subIndex));
            pglOt.getChildren().add(ot);
        }
                
        return plam;
    }

    private UIComponent layoutIntegerField(Field field, int index, int subIndex) {
        assert field != null;

        String id = getComponentId(index, subIndex);
        boolean notLov = field.getListOfValues() == null;

        RichPanelLabelAndMessage plam = new RichPanelLabelAndMessage();
        plam.setLabel(ElFunctions.getLabelWithColon(ElFunctions.truncateAt(field.getLabel(), 23)));
        plam.setShortDesc(field.getLabel());
        plam.setVisible(!field.isHidden());

        appendLabelStyle(plam, "white-space: nowrap;");

        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setId(getComponentTopGroupId(index, subIndex));
        pgl.setLayout("horizontal");
        pgl.setValign("top");
        plam.getChildren().add(pgl);

        if (Form.Type.PROPAGATE_METADATA == getForm().getFormType()) { 
            layoutCheckbox(pgl, field, index, subIndex);
        }

        List<Field.Operator> operators = field.getAvailableOperators();
        Field.Operator operator = field.getOperator();
        if (operators != null) {
            // Display an operator chooser or non-editable operator label.
            layoutOperator(pgl, field, index, subIndex);            
            createHorizontalSpacer(pgl);
        }

        if (!field.isReadOnly() && !field.isHidden()) {
            // The integer field is being displayed as an editable input component or a LOV.

            if (notLov) {
                // is not a LOV, but an editable input component.
                RichInputText it = new RichInputText();
                it.setId(id);
                it.setSimple(true);
                // Inputs of fields with an operator submit on every change; inputs without one
                // wait for a normal form submit.
                if(operator != null){
                    it.setAutoSubmit(true);
                }
                it.setClientComponent(true);
                it.setAutoComplete("off");
                it.setLabel(getAccLabel(field));
                it.setColumns(field.getColumns());
                it.setStyleClass("AFFieldNumberMarker");
                it.setValueExpression("value", getItemValue(index, subIndex));
                // Editable integer inputs are formatted by a number converter unless configuration
                // turns integer formatting off. The read-only output below always uses the
                // converter.
                if (!isIntFormattingDisabled()) {
                    it.setConverter(createNumberConverter(field.getLength(), field.getScale()));
                }
                pgl.getChildren().add(it);

                plam.setShowRequired(field.isRequired());
                plam.setEnd(createEndFacet(field, null));
            }
            else {
                // The field is being displayed as a LOV.
                layoutLov(pgl, field, index, subIndex);
                plam.setShowRequired(field.isRequired());
                plam.setEnd(createEndFacet(field, null));
            }
        }
        else {
            // The field is being displayed as a readonly or hidden field.

            RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
            pgl.getChildren().add(pglOt);
            pglOt.setLayout("horizontal");
            pglOt.setStyleClass("WccDlReadOnly");

            RichOutputText ot = new RichOutputText();
            ot.setId(id);
            ot.setValueExpression("value", field.isReadOnly() ? getItemDisplayedValue(index, subIndex) 
                                                              : getItemValue(index, subIndex));
            
            ot.setConverter(createNumberConverter(field.getLength(), field.getScale()));
            pglOt.getChildren().add(ot);
        }

        // The secondary group is built whenever the field has an operator but is rendered only for
        // between, so operatorChangeListener can switch it on and off without a new layout.
        if (operators != null && operator != null) {
            boolean rendered = "between".equals(operator.getName());

            RichPanelGroupLayout secondaryPgl = new RichPanelGroupLayout();
            secondaryPgl.setId(getComponentSecondaryGroupId(index, subIndex));
            secondaryPgl.setLayout("horizontal");
            secondaryPgl.setValign("top");
            secondaryPgl.setRendered(rendered);
            pgl.getChildren().add(secondaryPgl);

            RichOutputText opot = createOperatorLabel(secondaryPgl);
            String label = LocalizationUtils.formatMessage(DynamicFormBundle.class, "AND");
            opot.setValue(label);
            opot.setShortDesc(label);

            RichPanelGroupLayout wrapperPgl = (RichPanelGroupLayout)opot.getParent();
            // The AND label reuses createOperatorLabel, and its wrapper is restyled as a range
            // label.
            wrapperPgl.setStyleClass("WccRangeLabel");


            // A read-only secondary value is set as a literal value rather than a binding, so it
            // shows the value the field held at layout time.
            if (field.isReadOnly()) {
                // The secondary value is being displayed as a readonly field.

                RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
                secondaryPgl.getChildren().add(pglOt);
                pglOt.setLayout("horizontal");
                pglOt.setStyleClass("WccDlReadOnly");

                RichOutputText ot = new RichOutputText();
                ot.setValue(field.getSecondaryValue());
                ot.setConverter(createNumberConverter(field.getLength(), field.getScale()));
                pglOt.getChildren().add(ot);
            }
            else if (notLov) {
                // The editable secondary input binds to the item's secondaryValue property and
                // gets its own wcc2_ id. An integer field with a list gets layoutSecondaryLov
                // instead.
                String secondaryValueLabel = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                             "SECONDARY_VALUE_LABEL",
                                                                             new Object[] {field.getLabel()});

                RichInputText it = new RichInputText();
                it.setId(getComponentSecondaryId(index, subIndex));
                it.setSimple(true);
                
                if(operator != null){
                    it.setAutoSubmit(true);
                }                
                it.setClientComponent(true);
                it.setAutoComplete("off");
                it.setLabel(secondaryValueLabel);
                it.setColumns(field.getColumns());
                it.setStyleClass("AFFieldNumberMarker");
                it.setValueExpression("value", getItemSecondaryValue(index, subIndex));
                it.setConverter(createNumberConverter(field.getLength(), field.getScale()));
                secondaryPgl.getChildren().add(it);
            }
            else {
                // The field is being displayed as a LOV.
                layoutSecondaryLov(secondaryPgl, field, index, subIndex);            
            }
        }

        return plam;
    }

    private UIComponent layoutDecimalField(Field field, int index, int subIndex) {
        assert field != null;

        String id = getComponentId(index, subIndex);

        RichPanelLabelAndMessage plam = new RichPanelLabelAndMessage();
        plam.setLabel(ElFunctions.getLabelWithColon(ElFunctions.truncateAt(field.getLabel(), 23)));
        plam.setShortDesc(field.getLabel());
        plam.setVisible(!field.isHidden());
        
        appendLabelStyle(plam, "white-space: nowrap;");

        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setId(getComponentTopGroupId(index, subIndex));
        pgl.setLayout("horizontal");
        pgl.setValign("top");
        plam.getChildren().add(pgl);

        if (Form.Type.PROPAGATE_METADATA == getForm().getFormType()) { 
            layoutCheckbox(pgl, field, index, subIndex);
        }

        List<Field.Operator> operators = field.getAvailableOperators();
        Field.Operator operator = field.getOperator();
        if (operators != null) {
            // Display an operator chooser or non-editable operator label.
            
            layoutOperator(pgl, field, index, subIndex);
 
            createHorizontalSpacer(pgl);
        }

        // Decimal fields never take a list of values. The editable branch always builds a text
        // input with a number converter, and the integer-formatting setting does not apply to
        // them.
        if (!field.isReadOnly() && !field.isHidden()) {
            // The decimal field is being displayed as an editable input component.

            RichInputText it = new RichInputText();
            it.setId(id);
            it.setSimple(true);
            if(operator != null){
                it.setAutoSubmit(true);
            }
            
            it.setClientComponent(true);
            it.setAutoComplete("off");
            it.setLabel(getAccLabel(field));
            it.setColumns(field.getColumns());
            it.setStyleClass("AFFieldNumberMarker");
            it.setValueExpression("value", getItemValue(index, subIndex));
            it.setConverter(createNumberConverter(field.getLength(), field.getScale()));
            pgl.getChildren().add(it);
            
            plam.setShowRequired(field.isRequired());
            plam.setEnd(createEndFacet(field, null));
        }
        else {
            // The field is being displayed as a readonly or hidden field.

            RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
            pgl.getChildren().add(pglOt);
            pglOt.setLayout("horizontal");
            pglOt.setStyleClass("WccDlReadOnly");

            RichOutputText ot = new RichOutputText();
            ot.setId(id);
            // Read-only and hidden outputs both bind the raw value and rely on the number
            // converter for display, unlike integer and string fields, which show the displayed
            // value when read-only.
            ot.setValueExpression("value", getItemValue(index, subIndex));
            ot.setConverter(createNumberConverter(field.getLength(), field.getScale()));
            pglOt.getChildren().add(ot);
        }

        // Same secondary group pattern as integer fields, except that an editable secondary value
        // is always a plain text input, never a list.
        if (operators != null && operator != null) {
            boolean rendered = "between".equals(operator.getName());

            RichPanelGroupLayout secondaryPgl = new RichPanelGroupLayout();
            secondaryPgl.setId(getComponentSecondaryGroupId(index, subIndex));
            secondaryPgl.setLayout("horizontal");
            secondaryPgl.setValign("top");
            secondaryPgl.setRendered(rendered);
            pgl.getChildren().add(secondaryPgl);

            RichOutputText opot = createOperatorLabel(secondaryPgl);
            String label = LocalizationUtils.formatMessage(DynamicFormBundle.class, "AND");
            opot.setValue(label);
            opot.setShortDesc(label);

            RichPanelGroupLayout wrapperPgl = (RichPanelGroupLayout)opot.getParent();
            wrapperPgl.setStyleClass("WccRangeLabel");

            if (field.isReadOnly()) {
                // The secondary value is being displayed as a readonly field.

                RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
                secondaryPgl.getChildren().add(pglOt);
                pglOt.setLayout("horizontal");
                pglOt.setStyleClass("WccDlReadOnly");

                RichOutputText ot = new RichOutputText();
                ot.setValue(field.getSecondaryValue());
                ot.setConverter(createNumberConverter(field.getLength(), field.getScale()));
                pglOt.getChildren().add(ot);
            }
            else {
                String secondaryValueLabel = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                             "SECONDARY_VALUE_LABEL",
                                                                             new Object[] {field.getLabel()});

                RichInputText it = new RichInputText();
                it.setId(getComponentSecondaryId(index, subIndex));
                it.setSimple(true);
                
                if(operator != null){
                    it.setAutoSubmit(true);
                }              
                it.setClientComponent(true);
                it.setAutoComplete("off");
                it.setLabel(secondaryValueLabel);
                it.setColumns(field.getColumns());
                it.setStyleClass("AFFieldNumberMarker");
                it.setValueExpression("value", getItemSecondaryValue(index, subIndex));
                it.setConverter(createNumberConverter(field.getLength(), field.getScale()));
                secondaryPgl.getChildren().add(it);
            }
        }

        return plam;
    }

    private UIComponent layoutDateField(Field field, int index, int subIndex) {
        assert field != null;

        String id = getComponentId(index, subIndex);

        RichPanelLabelAndMessage plam = new RichPanelLabelAndMessage();
        plam.setLabel(ElFunctions.getLabelWithColon(ElFunctions.truncateAt(field.getLabel(), 23)));
        plam.setShortDesc(field.getLabel());
        plam.setVisible(!field.isHidden());
        
        appendLabelStyle(plam, "white-space: nowrap;");

        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setId(getComponentTopGroupId(index, subIndex));
        pgl.setLayout("horizontal");
        pgl.setValign("top");
        plam.getChildren().add(pgl);

        if (Form.Type.PROPAGATE_METADATA == getForm().getFormType()) { 
            layoutCheckbox(pgl, field, index, subIndex);
        }

        List<Field.Operator> operators = field.getAvailableOperators();
        Field.Operator operator = field.getOperator();
        if (operators != null) {
            // Display an operator chooser or non-editable operator label.
        
            layoutOperator(pgl, field, index, subIndex);

            createHorizontalSpacer(pgl);
        }
        
        if (!field.isReadOnly() && !field.isHidden()) {
            // The date field is being displayed as an editable input component.
            RichInputDate idt = new RichInputDate();
            idt.setId(id);
            idt.setSimple(true);
            idt.setClientComponent(true);
            idt.setAutoComplete("off");
            idt.setLabel(getAccLabel(field));
            idt.setValueExpression("value", getItemValue(index, subIndex));

            // When the configuration flag is set, advanced-search date inputs default to midnight
            // of the current day, built with Calendar in the default time zone of the server.
            boolean allowCalendarTime12AMByDefault = WccContext.getWccConfiguration().isAllowCalendarTime12AMByDefault();

            if (allowCalendarTime12AMByDefault && (Form.Type.ADVANCED_SEARCH == getForm().getFormType()) && 
                (Field.Type.DATE == field.getType())) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date myDate = cal.getTime();
                idt.setDefaultValue(myDate);
            }
            //Always show time component
            idt.setConverter(createDateTimeConverter(true));
            idt.setColumns(25);
            idt.setStyleClass("WccDateField");
            // setStyleClass overwrites, so a between operator replaces the plain date style with
            // the range style instead of adding to it.
            if (operators != null && operator != null && "between".equals(operator.getName())) {
                idt.setStyleClass("WccDateRangeField");
            }

            pgl.getChildren().add(idt);

            plam.setShowRequired(field.isRequired());
            plam.setEnd(createEndFacet(field, null));
        }
        else {
            // The field is being displayed as a readonly or hidden field.

            RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
            pgl.getChildren().add(pglOt);
            pglOt.setLayout("horizontal");
            pglOt.setStyleClass("WccDlReadOnly");

            RichOutputText ot = new RichOutputText();
            ot.setId(id);
            ot.setValueExpression("value", getItemValue(index, subIndex));
            // The output uses the same date and time pattern, but without the medium time style
            // that input converters add.
            ot.setConverter(createDateTimeConverter(false));
            pglOt.getChildren().add(ot);
        }

        // Unlike numeric fields, a date field gets its secondary input only when the operator is
        // between at layout time, and it goes straight into the top group. There is no _2nd group
        // for operatorChangeListener to toggle.
        if (operators != null && operator != null && "between".equals(operator.getName())) {
            // Display the secondary value.

            RichOutputText opot = createOperatorLabel(pgl);
            String label = LocalizationUtils.formatMessage(DynamicFormBundle.class, "AND");
            opot.setValue(label);
            opot.setShortDesc(label);

            RichPanelGroupLayout wrapperPgl = (RichPanelGroupLayout)opot.getParent();
            wrapperPgl.setStyleClass("WccRangeLabel");

            if (field.isReadOnly()) {
                // The secondary value is being displayed as a readonly field.

                RichPanelGroupLayout pglOt = new RichPanelGroupLayout();
                pgl.getChildren().add(pglOt);
                pglOt.setLayout("horizontal");
                pglOt.setStyleClass("WccDlReadOnly");

                RichOutputText ot = new RichOutputText();
                ot.setValue(field.getSecondaryValue());
                ot.setConverter(createDateTimeConverter(false));
                pglOt.getChildren().add(ot);
            }
            else {
                String secondaryValueLabel = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                             "SECONDARY_VALUE_LABEL",
                                                                             new Object[] {field.getLabel()});

                RichInputDate idt = new RichInputDate();
                idt.setId(getComponentSecondaryId(index, subIndex));
                idt.setSimple(true);
                idt.setClientComponent(true);
                idt.setAutoComplete("off");
                idt.setLabel(secondaryValueLabel);
                idt.setValueExpression("value", getItemSecondaryValue(index, subIndex));

                // set default calendar date for the secondary value of a date field in the advanced search form.
                boolean allowCalendarTime12AMByDefault = WccContext.getWccConfiguration().isAllowCalendarTime12AMByDefault();
                // Same midnight default as the primary input, applied to the range's second date.
                if (allowCalendarTime12AMByDefault && (Form.Type.ADVANCED_SEARCH == getForm().getFormType()) && (Field.Type.DATE == field.getType())) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date myDate = cal.getTime();
                    idt.setDefaultValue(myDate);
                }
                //Always show time component
                idt.setConverter(createDateTimeConverter(true));
                idt.setColumns(25);
                idt.setStyleClass("WccDateRangeField");
                pgl.getChildren().add(idt);
            }
        }

        return plam;
    }

    private UIComponent layoutBooleanField(Field field, int index, int subIndex) {
        assert field != null;

        String id = getComponentId(index, subIndex);

        RichPanelLabelAndMessage plam = new RichPanelLabelAndMessage();
        // The row has no label of its own; the field label becomes the checkbox text, and the
        // label group is fixed at 250px wide.
        plam.setShortDesc(field.getLabel());  
        plam.setVisible(!field.isHidden());
        
        appendLabelStyle(plam, "white-space: nowrap;");

        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setId(getComponentTopGroupId(index, subIndex));
        pgl.setLayout("horizontal");
        pgl.setValign("top");
        pgl.setInlineStyle("width: 250px;");
        plam.getChildren().add(pgl);
        
        RichSelectBooleanCheckbox sbc = new RichSelectBooleanCheckbox();
        sbc.setId(id);
        sbc.setSimple(true);
        sbc.setClientComponent(true);
        sbc.setLabel(getAccLabel(field));
        sbc.setText(field.getLabel());
        sbc.setValueExpression("value", getItemValue(index, subIndex));
        // Read-only and hidden boolean fields keep the checkbox but disable it, where other field
        // types switch to output text.
        sbc.setDisabled(field.isReadOnly() || field.isHidden());
        pgl.getChildren().add(sbc);
        
        plam.setShowRequired(field.isRequired());
        plam.setEnd(createEndFacet(field, null));
        
        return plam;
    }

    private UIComponent layoutGroup(Group group, int index) {
        assert group != null;

        UIComponent uic;
        RichPanelFormLayout pfl;
        // Unlabeled groups are a plain panel form layout with 200px labels. Labeled groups are a
        // show detail, opened or closed as the group specifies, whose inner layout uses indented
        // 150px labels.
        if (group.getLabel() == null) {
            pfl = createPanelFormLayout(false, null);
            pfl.setVisible(!group.isHidden());
            uic = pfl;
        }
        else {
            RichShowDetail sd = new RichShowDetail();
            sd.setUndisclosedText(group.getLabel());
            sd.setDisclosedText(group.getLabel());
            sd.setDisclosed(group.isInitiallyDisclosed());
            sd.setStyleClass("WccDlGroup");
            sd.setVisible(!group.isHidden());
            
            pfl = createPanelFormLayout(true, sd);
            uic = sd;
        }

        for (int i=0; i < group.getFields().size(); i++) {
            Field field = group.getFields().get(i);
            // All fields of the group go into its single inner layout, and each is laid out with
            // the group's index and its own sub-index.
            pfl.getChildren().add(layoutField(field, index, i));
        }
        
        return uic;
    }

    private UIComponent layoutFullTextSearch(FullTextSearch fullTextSearch, int index, int subIndex) {
        assert fullTextSearch != null;
        
        String id = getComponentId(index, subIndex);
        String label = LocalizationUtils.formatMessage(DynamicFormBundle.class, "FULL_TEXT_SEARCH");
        // Size is fixed at 40 columns and 3 rows, so the height below always takes the multi-line
        // branch: height:60px;, or about 4.61em with large fonts.
        int columns = 40;
        int rows = 3;

        RichPanelLabelAndMessage plam = new RichPanelLabelAndMessage();
        plam.setLabel(ElFunctions.getLabelWithColon(ElFunctions.truncateAt(label, 23))); 
        plam.setShortDesc(label);
        plam.setStyleClass("WccDlMultiLineInput");
        
        appendLabelStyle(plam, "white-space: nowrap;");

        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setId(getComponentTopGroupId(index, subIndex));
        pgl.setLayout("horizontal");
        pgl.setValign("top");
        plam.getChildren().add(pgl);

        RichInputText it = new RichInputText();
        it.setId(id);
        it.setSimple(true);
        it.setClientComponent(true);
        it.setAutoComplete("off");
        it.setLabel(label);
        it.setColumns(columns);
        it.setRows(rows);
        // The text binds to the item's value property like a field does, at the item's own index
        // and sub-index.
        it.setValueExpression("value", getItemValue(index, subIndex));
        it.setStyleClass("WccDlFullText WccDlInputText");

        if (rows > 1) {
            String heightStyle = null;

            if (RequestContext.getCurrentInstance().getAccessibilityProfile() != null &&
                RequestContext.getCurrentInstance().getAccessibilityProfile().isLargeFonts()) {
                heightStyle = "height:" + (rows * 1.538) + "em;";
            }
            else {
                heightStyle = "height:" + (rows * 20) + "px;";
            }
            
            it.setContentStyle(heightStyle);
        }
        pgl.getChildren().add(it);

        return plam;
    }

    private RichPanelFormLayout createPanelFormLayout(boolean indented, UIComponent uic) {
        RichPanelFormLayout pfl = new RichPanelFormLayout();
        // One column with start-aligned labels. Labels are 150px inside labeled groups and 200px
        // at top level. With a null uic the caller attaches the result itself, as layoutForm does
        // for unlabeled groups.
        pfl.setMaxColumns(1);
        pfl.setLabelWidth(indented ? "150px" : "200px");
        pfl.setLabelAlignment("start");
        
        if (uic != null) {
            uic.getChildren().add(pfl);
        }
        
        return pfl;
    }

    private RichSpacer createSpacer(UIComponent uic) {
        return createSpacer("16px", uic);
    }

    private RichSpacer createSpacer(String height, UIComponent uic) {
        RichSpacer rs = new RichSpacer();
        // Zero width, so only the height adds space. Heights arrive as 16px from the one-argument
        // form, or as 14 or 16 from the multi-select code.
        rs.setWidth("0");
        rs.setHeight(height);
        
        if (uic != null) {
            uic.getChildren().add(rs);
        }
        
        return rs;
    }

    private RichSpacer createHorizontalSpacer(UIComponent uic) {
        // Six-wide horizontal gaps separate the operator from the input in every field row.
        return createHorizontalSpacer("6", uic);
    }

    private RichSpacer createHorizontalSpacer(String width, UIComponent uic) {
        RichSpacer rs = new RichSpacer();
        rs.setWidth(width);
        
        if (uic != null) {
            uic.getChildren().add(rs);
        }
        
        return rs;
    }


    private Converter createNumberConverter(int length, int scale) {
        NumberConverter nc = new NumberConverter();
        nc.setType("number");
        // Scale sets both the minimum and maximum fraction digits, so values always show exactly
        // that many decimals, and integer digits are capped at length minus scale. Example: length
        // 10 and scale 2 allow 8 integer digits and always show two decimals; scale 0 makes the
        // converter integer-only.
        nc.setIntegerOnly(scale == 0);
        nc.setMaxIntegerDigits(length - scale);
        nc.setMaxFractionDigits(scale);
        nc.setMinFractionDigits(scale);

        return nc;
    }

    private Converter createDateTimeConverter(boolean forInput) {
        // The date pattern comes from ElFunctions for every converter. Type both keeps date and
        // time, and input converters also get the medium time style.
        String dateFormatPattern = ElFunctions.getDateTimeFormatPattern();
        DateTimeConverter dtc = new DateTimeConverter(dateFormatPattern);

        dtc.setType("both");  // always show date and time
        
        if (forInput) dtc.setTimeStyle("medium");

        return dtc;
    }

    private RichPanelGroupLayout createEndFacet(Field field, String heightStyle) {
        assert field != null;

        RichCommandImageLink cil = createCopyLink(field);
    
        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        pgl.setLayout("horizontal");
        pgl.setValign("top");

        // Without a height style the facet takes its natural height, which suits single-line rows.
        if (heightStyle != null) {
            pgl.setInlineStyle(heightStyle);
        }
        
        pgl.getChildren().add(cil);
        
        return pgl;
    }

    private RichCommandImageLink createCopyLink(Field field) {
        assert field != null;

        RichCommandImageLink cil = new RichCommandImageLink();
        cil.setPartialSubmit(true);
        cil.setIcon("/resources/wcc/images/copy_field_value.png");
        String tooltip = LocalizationUtils.formatMessage(DynamicFormBundle.class, 
                                                         "COPY_ICON_TOOLTIP",
                                                         new Object[] {field.getLabel()});
        cil.setShortDesc(tooltip);
        
        // The copy link renders only when the field's form belongs to a list of more than one
        // form, as the list is at each rendering (a form laid out with the first file of an upload
        // shows the link once the second joins); a null list hides it.
        cil.setValueExpression("rendered", JsfUtils.createValueExpression(getExpression("form.formList.size() gt 1")));
        
        // copyFieldValueToOtherForms finds the field through this attribute. The method expression
        // names that public method, so renaming or changing its signature breaks the link.
        cil.getAttributes().put("fieldName", field.getName());
        cil.addActionListener(new MethodExpressionActionListener(JsfUtils.createMethodExpression(getExpression("copyFieldValueToOtherForms"),
                                                                                                 null,
                                                                                                 new Class[] {ActionEvent.class})));
        cil.setInlineStyle("padding-top:8px;");

        return cil;
    }
    
    private void layoutCheckbox(UIComponent parent,
                                Field field,
                                int index,
                                int subIndex) {
        assert parent != null && field != null;

        // Only editable fields get a checkbox, labelled with the field name through the
        // CHECKBOX_LABEL message.
        if (!field.isReadOnly()) {
            String label = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                           "CHECKBOX_LABEL",
                                                           new Object[] {field.getLabel()});

            RichPanelGroupLayout pgl = new RichPanelGroupLayout();
            parent.getChildren().add(pgl);
            pgl.setLayout("horizontal");
            pgl.setValign("middle");
            pgl.setInlineStyle("padding: 3px 2px 0 2px;");
            
            RichSelectBooleanCheckbox sbc = new RichSelectBooleanCheckbox();
            pgl.getChildren().add(sbc);
            sbc.setId(getComponentCheckboxId(index, subIndex));
            sbc.setLabel(label);
            sbc.setShortDesc(label);
            sbc.setSimple(true);
            sbc.setClientComponent(true);
            // The checkbox binds to the item's selected property, e.g.
            // form.items[2].fields[0].selected for the first field of group item 2.
            sbc.setValueExpression("value", getCheckboxValue(index, subIndex));
        }
        else {
            // Read-only fields get a spacer in place of the checkbox so that the
            // fields stay aligned (narrower for Gecko agents).
            
            RequestContext requestCtx = RequestContext.getCurrentInstance();
            Agent agent = requestCtx.getAgent();
            String agentName = agent.getAgentName();
            
            String width = "gecko".equalsIgnoreCase(agentName) ? "18" : "23";
            
            createHorizontalSpacer(width, parent);
        }
    }
    
    private void layoutOperator(UIComponent parent,
                                Field field,
                                int index,
                                int subIndex) {
        assert field != null;

        List<Field.Operator> operators = field.getAvailableOperators();
        Field.Operator operator = field.getOperator();
        assert operators != null && operator != null;

        // Between counts as fixed only when it is the sole operator; between alongside other
        // operators still gets a chooser. A fixed between shows the localized BETWEEN text, and
        // other fixed operators show their own label.
        boolean isBetweenOperator = operators.size() == 1 && "between".equals(operator.getName());

        if (!field.isReadOnly() && !isBetweenOperator) {
            // The operator can take on multiple values for the field, so we
            // display a drop down to allow the user to select from the choices.

            RichPanelGroupLayout groupPgl = new RichPanelGroupLayout();
            groupPgl.setId(getComponentOperatorGroupId(index, subIndex));
            groupPgl.setLayout("horizontal");
            groupPgl.setStyleClass("WccSearchOperator");
            parent.getChildren().add(groupPgl);

            RichPanelGroupLayout opPgl = new RichPanelGroupLayout();
            groupPgl.getChildren().add(opPgl);
            opPgl.setLayout("vertical");
            opPgl.setHalign("start");
            opPgl.setInlineStyle("width: 104px; overflow: hidden;");

            // Add the operator label shown next to the operator chooser.

            String operatorLabel = operator.getLabel();

            RichOutputText ot = new RichOutputText();
            opPgl.getChildren().add(ot);
            ot.setId(getComponentOperatorLabelId(index, subIndex));
            // The label above the compact chooser shows the current operator.
            // operatorChangeListener finds it through the _opot id and updates it.
            ot.setValue(operatorLabel);
            ot.setShortDesc(operatorLabel);
            ot.setNoWrap(true);

            // Add the operator chooser.

            String operatorChoiceLabel = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                        "OPERATOR_LABEL",
                                                                        new Object[] {field.getLabel()});

            RichSelectOneChoice soc = new RichSelectOneChoice();
            groupPgl.getChildren().add(soc);
            soc.setId(getComponentOperatorId(index, subIndex));
            soc.setSimple(true);
            soc.setMode("compact");
            // Auto-submit, together with the attributes stored below, routes every change to
            // operatorChangeListener with the field name, index and sub-index it needs.
            soc.setAutoSubmit(true);
            soc.setClientComponent(true);
            soc.setLabel(operatorChoiceLabel);
            // The chooser is bound to the item's operator property, and its items carry Operator
            // objects as values, so the model receives the Operator itself.
            soc.setValueExpression("value", getOperatorValue(index, subIndex));
            populateOperatorSelectItems(soc, operators);
            
            soc.getAttributes().put("fieldName", field.getName());
            soc.getAttributes().put("fieldIndex", index);
            soc.getAttributes().put("fieldSubIndex", subIndex);
            soc.addValueChangeListener(new MethodExpressionValueChangeListener(JsfUtils.createMethodExpression(getExpression("operatorChangeListener"),
                                                                                                               null,
                                                                                                               new Class[] {ValueChangeEvent.class})));
        }
        else {
            // The operator can't be changed (a read-only field or a single "between"
            // operator) -- so simply display its label.

            RichOutputText ot = createOperatorLabel(parent);
            String label = isBetweenOperator ? LocalizationUtils.formatMessage(DynamicFormBundle.class, "BETWEEN") : operator.getLabel();

            RichPanelGroupLayout wrapperPgl = (RichPanelGroupLayout)ot.getParent();
            wrapperPgl.setStyleClass("WccStaticSearchOperator");

            ot.setValue(label);
            ot.setShortDesc(label);
        }
    }


    private RichOutputText createOperatorLabel(UIComponent parent) {
        // The label is wrapped in a panel group layout so the wrapper can be styled.
        
        RichPanelGroupLayout pgl = new RichPanelGroupLayout();
        parent.getChildren().add(pgl);
        pgl.setLayout("vertical");
        pgl.setHalign("start");
        pgl.setStyleClass("WccOperatorLabel");

        RichOutputText opot = new RichOutputText();
        pgl.getChildren().add(opot);
        opot.setNoWrap(true);
        
        // Callers reach the wrapper through getParent() to set its style class, so the returned
        // text must stay the wrapper's direct child.
        return opot;
    }

    private void layoutAuthorLov(UIComponent parent, 
                                 Field field, 
                                 int index, 
                                 int subIndex) {
        assert parent != null && field != null;

        FacesContext facesContext = FacesContext.getCurrentInstance();
        // The facelet context is read from the Faces context attributes, and the assert requires
        // it to be present while layout runs.
        FaceletContext faceletContext = (FaceletContext)facesContext.getAttributes().get("javax.faces.FACELET_CONTEXT");
        assert faceletContext != null;
        
        String id = getComponentId(index, subIndex);
        
        // The stored value, if any, is the user name; its display name is looked up once here for
        // the helper.
        String authorName = field.getValue() == null ? null : field.getValue().toString();
        String authorDisplayName = authorName == null ? null : ElFunctions.getDisplayNameForUser(authorName);

        String lovBean = "authorLovBean";
        String searchBean = "authorHelper";

        ChangeObserver observer = new FieldValueChangeObserver(field);
        m_AuthorHelper = new UserHelper(authorName, authorDisplayName, observer);
        // The LOV bean draws recent items of the USER type and starts with the helper's user as
        // its value.
        m_AuthorLovBean = new LovLargeSingleSelectBean(RecentItemType.USER);
        m_AuthorLovBean.setValue(m_AuthorHelper.getUser());

        // The variables below are visible only to the included fragment. The old mapper is
        // wrapped, then restored in finally even if the include fails, so later includes and the
        // enclosing page see the original variables.
        VariableMapper vmOld = faceletContext.getVariableMapper();

        VariableMapper vmNew = new VariableMapperWrapper(vmOld);
        vmNew.setVariable("id", JsfUtils.createValueExpression(id));
        vmNew.setVariable("label", JsfUtils.createValueExpression(field.getLabel()));
        vmNew.setVariable("required", JsfUtils.createValueExpression(field.isRequired() ? "true" : "false"));
        vmNew.setVariable("editable", JsfUtils.createValueExpression("false"));
        vmNew.setVariable("disabled", JsfUtils.createValueExpression("false"));
        vmNew.setVariable("width", JsfUtils.createValueExpression("240"));
        // Bean variables are EL strings on this bean, e.g. #{formBean.authorLovBean}, which
        // resolve through getAuthorLovBean and getAuthorHelper. Renaming those getters breaks the
        // fragment.
        vmNew.setVariable("wccLovBean", JsfUtils.createValueExpression(getExpression(lovBean)));
        vmNew.setVariable("SearchBean", JsfUtils.createValueExpression(getExpression(searchBean)));
        faceletContext.setVariableMapper(vmNew);
        try {
            faceletContext.includeFacelet(parent, "/wcc/lovLargeSingleSelect.jsff");
        }
        catch(Exception uncaughtExp) {
            // Include failures are reported through WccExceptionHandler, and layout goes on with
            // the remaining fields.
            WccExceptionHandler.handleException(uncaughtExp);
        }
        finally {
            faceletContext.setVariableMapper(vmOld);
        }
    }

    private void layoutAclLov(UIComponent parent, 
                              Field field, 
                              int index, 
                              int subIndex) {
        assert parent != null && field != null;

        FacesContext facesContext = FacesContext.getCurrentInstance();
        FaceletContext faceletContext = (FaceletContext)facesContext.getAttributes().get("javax.faces.FACELET_CONTEXT");
        assert faceletContext != null;
        
        String id = getComponentId(index, subIndex);

        String aclValue = field.getValue() == null ? null : field.getValue().toString();

        String searchPrompt = null;
        String lovBean = null;
        String searchBean = null;

        ChangeObserver observer = new FieldValueChangeObserver(field);
        
        // The field name picks the ACL type, the helper and LOV bean to create, the prompt text,
        // and the getter names exposed to the fragment; any other name throws. Each call replaces
        // the helper and bean for its type.
        if ("xClbraUserList".equals(field.getName())) {
            // The control list is built from the field's string value and shares the lazily built
            // permission lists with the other ACL fields.
            AccessControlList userAcl = new AccessControlList(AccessControlList.Type.USER, 
                                                              aclValue, 
                                                              getAclPermissions(),
                                                              getAclAnnotationPermissions(),
                                                              observer);
            m_UserHelper = new UserHelper();
            m_UserAclBean = new LovLargeMultiSelectBean(RecentItemType.USER);
            m_UserAclBean.setAccessControlList(userAcl);

            searchPrompt = LocalizationUtils.formatMessage(DynamicFormBundle.class, "ADD_USERS");
            lovBean = "userAclBean";
            searchBean = "userHelper";
        }
        else if ("xClbraAliasList".equals(field.getName())) {
            AccessControlList aliasAcl = new AccessControlList(AccessControlList.Type.ALIAS, 
                                                               aclValue, 
                                                               getAclPermissions(),
                                                               getAclAnnotationPermissions(),
                                                               observer);
            m_AliasHelper = new AliasHelper();
            m_AliasAclBean = new LovLargeMultiSelectBean(RecentItemType.ALIAS);
            m_AliasAclBean.setAccessControlList(aliasAcl);

            searchPrompt = LocalizationUtils.formatMessage(DynamicFormBundle.class, "ADD_ALIASES");
            lovBean = "aliasAclBean";
            searchBean = "aliasHelper";
        }
        else if ("xClbraRoleList".equals(field.getName())) {
            AccessControlList roleAcl = new AccessControlList(AccessControlList.Type.ROLE, 
                                                              aclValue, 
                                                              getAclPermissions(),
                                                              getAclAnnotationPermissions(),
                                                              observer);
            m_RoleHelper = new RoleHelper();
            m_RoleAclBean = new LovLargeMultiSelectBean(RecentItemType.ROLE);
            m_RoleAclBean.setAccessControlList(roleAcl);

            searchPrompt = LocalizationUtils.formatMessage(DynamicFormBundle.class, "ADD_ROLES");
            lovBean = "roleAclBean";
            searchBean = "roleHelper";
        }
        else {
            throw new IllegalStateException("not an ACL field");
        }
        
        // Same variable-mapper swap as in layoutAuthorLov, restored in finally, with the
        // multi-select fragment, a 288 width and a type-specific placeholder.
        VariableMapper vmOld = faceletContext.getVariableMapper();

        VariableMapper vmNew = new VariableMapperWrapper(vmOld);
        vmNew.setVariable("id", JsfUtils.createValueExpression(id));
        vmNew.setVariable("label", JsfUtils.createValueExpression(field.getLabel()));
        vmNew.setVariable("required", JsfUtils.createValueExpression(field.isRequired() ? "true" : "false"));
        vmNew.setVariable("placeholderText", JsfUtils.createValueExpression(searchPrompt));
        vmNew.setVariable("width", JsfUtils.createValueExpression("288"));
        vmNew.setVariable("disabled", JsfUtils.createValueExpression("false"));
        vmNew.setVariable("wccLovBean", JsfUtils.createValueExpression(getExpression(lovBean)));
        vmNew.setVariable("SearchBean", JsfUtils.createValueExpression(getExpression(searchBean)));
        faceletContext.setVariableMapper(vmNew);
        try {
            faceletContext.includeFacelet(parent, "/wcc/lovLargeMultiSelect.jsff");
        }
        catch(Exception uncaughtExp) {
            WccExceptionHandler.handleException(uncaughtExp);
        }
        finally {
            faceletContext.setVariableMapper(vmOld);
        }
    }

    private void layoutLov(UIComponent parent, Field field, int index, int subIndex) {
        assert parent != null && field != null;

        ListOfValues lov = field.getListOfValues();
        assert lov != null;
        
        ListOfValues.Type lovType = lov.getType();
        ListOfValues.SelectionModel lovSelection = lov.getSelectionModel();
        // An empty value map disables the list's background and controls. For multi-select,
        // layoutLov relaxes this when values are already stored.
        boolean lovDisabled = lov.getValues().size() == 0;

        assert lovType != ListOfValues.Type.LONG_LIST;

        if (lovType == ListOfValues.Type.TREE) {
            // Tree lists register a TreeItem under the field name before any component refers to
            // it, because the tree's value binding reads treeItems['name'].treeModel.
            m_TreeItems.put(field.getName(), new TreeItem(field));
        }

        if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT) {
            // Layout a single LOV.
        
            RichPanelGroupLayout lovPgl = new RichPanelGroupLayout();
            lovPgl.setId(getComponentLovGroupId(index, subIndex));
            lovPgl.setLayout("horizontal");
            lovPgl.setStyleClass("WccDlSingleNoCombo");
            parent.getChildren().add(lovPgl);

            RichPanelGroupLayout singlePgl = new RichPanelGroupLayout();
            lovPgl.getChildren().add(singlePgl);
            singlePgl.setLayout("vertical");
            singlePgl.setHalign("start");

            updateBackground(singlePgl, lovDisabled);
            
            singlePgl.setInlineStyle("overflow: hidden;");
            
            field.getValue();
            // Empty displayed text falls back to the localized no-selection label; the text is
            // wrapped for right-to-left requests first.
            String displayedValue = handleRtlDisplay(field.getDisplayedValue());
            if (displayedValue.isEmpty()) {
                displayedValue = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                 "NO_SELECTION_LABEL");
            }
            
            RichOutputText ot = new RichOutputText();
            singlePgl.getChildren().add(ot);
            // The _ot id lets lovChangeListener, updateLov and updateDependentFields replace this
            // text in place.
            ot.setId(getComponentSingleOutputId(index, subIndex));
            ot.setValue(displayedValue);
            ot.setShortDesc(displayedValue);
            ot.setNoWrap(true);

            layoutLovChoiceOrTree(lovPgl, field, index, subIndex);            
        }
        else if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT_COMBO || 
                 lovSelection == ListOfValues.SelectionModel.MULTI_SELECT_COMBO) {
            // Layout a combined single or multi-value LOV.

            RichPanelGroupLayout lovPgl = new RichPanelGroupLayout();
            lovPgl.setId(getComponentLovGroupId(index, subIndex));
            lovPgl.setStyleClass(lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT_COMBO ? "WccDlSingleCombo" :
                                                                                                              "WccDlMultiCombo");
            parent.getChildren().add(lovPgl);

            // Combo lists put an auto-submitting text input first, so users can type a value. Its
            // listener is lovChangeListener too, so typed values pass through that method's combo
            // branch.
            RichInputText it = new RichInputText();
            lovPgl.getChildren().add(it);
            it.setId(getComponentComboInputId(index, subIndex));
            it.setSimple(true);
            it.setAutoSubmit(true);
            it.setClientComponent(true);
            it.setAutoComplete("off");
            it.setLabel(getAccLabel(field));
            // The value is set directly rather than bound, and the handlers copy the field value
            // back after each change.
            it.setValue(field.getValue());
            if (field.getType() == Field.Type.INTEGER) {
                it.setStyleClass("AFFieldNumberMarker");
                it.setConverter(createNumberConverter(field.getLength(), field.getScale()));
            }
            if (field.getType() == Field.Type.STRING) {
                it.setMaximumLength(field.getLength());
            }
            
            it.getAttributes().put("fieldName", field.getName());
            it.getAttributes().put("fieldIndex", index);
            it.getAttributes().put("fieldSubIndex", subIndex);
            it.addValueChangeListener(new MethodExpressionValueChangeListener(JsfUtils.createMethodExpression(getExpression("lovChangeListener"),
                                                                                                               null,
                                                                                                               new Class[] {ValueChangeEvent.class})));

            layoutLovChoiceOrTree(lovPgl, field, index, subIndex);            
        }
        else if (lovSelection == ListOfValues.SelectionModel.MULTI_SELECT) {
            // Layout a multi-value LOV.

            boolean multiSelectDisabled = lovDisabled && lov.toValues(field).size() == 0;
            
            // The multi-select value panel is disabled only when the list has no choices and the
            // field holds no values, so stored values keep the normal background.
            RichPanelGroupLayout lovPgl = new RichPanelGroupLayout();
            lovPgl.setId(getComponentLovGroupId(index, subIndex));
            lovPgl.setLayout("horizontal");
            lovPgl.setValign("top");
            lovPgl.setStyleClass("WccDlMultiNoCombo");
            parent.getChildren().add(lovPgl);

            RichPanelGroupLayout multiPgl = new RichPanelGroupLayout();
            lovPgl.getChildren().add(multiPgl);
            multiPgl.setLayout("vertical");
            
            multiPgl.setStyleClass("WccDlMultiNoComboValue");
            updateBackground(multiPgl, multiSelectDisabled);
            
            // The inner _multi group holds a leading spacer and, for each value, an output text
            // and a remove link, with a delimiter and a spacer between values. The handlers
            // rebuild or extend it by this id.
            RichPanelGroupLayout multiPgl2 = new RichPanelGroupLayout();
            multiPgl.getChildren().add(multiPgl2);
            multiPgl2.setId(getComponentMultiSelectGroupId(index, subIndex));
            multiPgl2.setLayout("default");
            multiPgl2.setInlineStyle("display: inline-block;");
            layoutMultiSelectValues(multiPgl2, field, index, subIndex);
            
            layoutLovChoiceOrTree(lovPgl, field, index, subIndex);
        }
    }
    
    private void layoutLovChoiceOrTree(UIComponent parent, Field field, int index, int subIndex) {
        assert parent != null && field != null;

        ListOfValues lov = field.getListOfValues();
        assert lov != null;
        
        String id = getComponentId(index, subIndex);
        
        ListOfValues.Type lovType = lov.getType();
        ListOfValues.SelectionModel lovSelection = lov.getSelectionModel();

        assert lovType != ListOfValues.Type.LONG_LIST;

        // Short lists get a compact drop-down; tree lists get a link that opens a popup tree.
        if (lovType == ListOfValues.Type.SHORT_LIST) {
            // Layout a choice.
        
            RichSelectOneChoice soc = new RichSelectOneChoice();
            parent.getChildren().add(soc);
            soc.setId(id);
            soc.setSimple(true);
            soc.setMode("compact");
            soc.setAutoSubmit(true);
            soc.setClientComponent(true);
            soc.setDisabled(lov.getValues().size() == 0);
            // Only single-select choices are value-bound. For combo and multi-select, the choice
            // acts as a picker: its listener writes the field and resets the choice to no option.
            if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT) {
                soc.setLabel(getAccLabel(field) + 
                             LocalizationUtils.formatMessage(DynamicFormBundle.class, "SELECTION"));
                soc.setValueExpression("value", getItemValue(index, subIndex));
                // Marks the choice so that lovChangeListener updates the field display label.
                soc.getAttributes().put("updateFieldDisplayLabel", Boolean.TRUE);       
            }
            else {
                soc.setLabel(field.getLabel() + 
                             LocalizationUtils.formatMessage(DynamicFormBundle.class, "SELECTION"));
            }
            // The unselected label is the localized no-selection text, which is also what the
            // output text shows for an empty value.
            soc.setUnselectedLabel(LocalizationUtils.formatMessage(DynamicFormBundle.class, "NO_SELECTION_LABEL"));
            populateSelectItems(soc, field);
            
            soc.getAttributes().put("fieldName", field.getName());
            soc.getAttributes().put("fieldIndex", index);
            soc.getAttributes().put("fieldSubIndex", subIndex);
            soc.addValueChangeListener(new MethodExpressionValueChangeListener(JsfUtils.createMethodExpression(getExpression("lovChangeListener"),
                                                                                                               null,
                                                                                                               new Class[] {ValueChangeEvent.class})));
        }
        else {
            // Layout a tree pop-up dialog.
            
            layoutLovTree(parent, field, index, subIndex, false);            
        }        
    }

    private void layoutLovTree(UIComponent parent, 
                               Field field, 
                               int index, 
                               int subIndex, 
                               boolean isSecondary) {
        assert parent != null && field != null;

        ListOfValues lov = field.getListOfValues();
        assert lov != null;
        
        String id = isSecondary ? getComponentSecondaryId(index, subIndex) : getComponentId(index, subIndex);
        ListOfValues.Type lovType = lov.getType();
        assert lovType == ListOfValues.Type.TREE;

        ListOfValues.SelectionModel  lovSelection = lov.getSelectionModel();
        
        // An empty list disables the link and builds no popup at all.
        boolean lovDisabled = lov.getValues().size() == 0;
        boolean highContrast = RequestContext.getCurrentInstance().getAccessibilityProfile() != null &&
                               RequestContext.getCurrentInstance().getAccessibilityProfile().isHighContrast();
        
        RichCommandImageLink cil = new RichCommandImageLink();
        parent.getChildren().add(cil);
        cil.setId(id);
        cil.setPartialSubmit(true);
        cil.setDisabled(lovDisabled);
        cil.setShortDesc(getAccLabel(field));

        // The icon follows the accessibility profile: a high-contrast profile gets the hc image,
        // and a missing profile gets the normal one.
        cil.setIcon(highContrast ? "/resources/wcc/images/dropdown_inline_selector_hc.png" :
                                   "/resources/wcc/images/dropdown_inline_selector_ena.png");
        cil.setStyleClass("WccDlTreeLink");

        cil.getAttributes().put("fieldName", field.getName());
        cil.getAttributes().put("fieldIndex", index);
        cil.getAttributes().put("fieldSubIndex", subIndex);
        cil.getAttributes().put("isSecondary", isSecondary);
        cil.addActionListener(new MethodExpressionActionListener(JsfUtils.createMethodExpression(getExpression("showTreePopup"),
                                                                                                 null,
                                                                                                 new Class[] {ActionEvent.class})));

        if (!lovDisabled) {
            RichPopup popup = new RichPopup();
            parent.getChildren().add(popup);
            popup.setId(isSecondary ? getComponentSecondaryLovTreePopupId(index, subIndex) 
                                    : getComponentLovTreePopupId(index, subIndex));
            // The popup never cancels on its own, creates its children on demand and does not
            // cache its content, so every opening fires treePopupFetchListener, which resets the
            // tree.
            popup.setAutoCancel("disabled");
            popup.setChildCreation("deferred");
            popup.setContentDelivery("lazyUncached");
            popup.setAnimate("false");
            popup.getAttributes().put("fieldName", field.getName());
            popup.getAttributes().put("fieldIndex", index);
            popup.getAttributes().put("fieldSubIndex", subIndex);
            popup.getAttributes().put("isSecondary", isSecondary);
            popup.setPopupFetchListener(JsfUtils.createMethodExpression(getExpression("treePopupFetchListener"),
                                                                        null,
                                                                        new Class[] {PopupFetchEvent.class}));

            RichPanelGroupLayout pglTree = new RichPanelGroupLayout();
            popup.getChildren().add(pglTree);
            pglTree.setLayout("vertical");
            pglTree.setStyleClass("WccDLTreeValueDialog");

            RichTree tree = new RichTree();
            pglTree.getChildren().add(tree);
            tree.setId(isSecondary ? getComponentSecondaryLovTreeId(index, subIndex) 
                                   : getComponentLovTreeId(index, subIndex));
            tree.setSummary(LocalizationUtils.formatMessage(DynamicFormBundle.class, "OPTION_LIST_TREE_SUMMARY"));
            tree.setRowSelection("single");
            tree.setExpandAllEnabled(false);
            tree.setContextMenuSelect(false);
            tree.setContentDelivery("immediate");
            tree.setFetchSize(10000);
            tree.setStyleClass("WccTree");
            tree.setInlineStyle("height: 180px;");
            // The tree reads its model from the TreeItem registered by layoutLov, and TreeItem
            // builds the model on first access.
            tree.setValueExpression("value", getTreeModelValue(field.getName()));
            tree.setVar("node");
            
            UIComponent nodeStamp = new RichPanelGroupLayout();
            tree.setNodeStamp(nodeStamp);
        
            RichOutputText nodeOt = new RichOutputText();
            nodeStamp.getChildren().add(nodeOt);
            // Each node shows its short displayed value passed through truncateAt with 40, and the
            // full short value as its tooltip.
            nodeOt.setValueExpression("value", JsfUtils.createValueExpression("#{wccel:truncateAt(node.shortDisplayedValue, 40)}"));
            nodeOt.setValueExpression("shortDesc", JsfUtils.createValueExpression("#{node.shortDisplayedValue}"));

            tree.getAttributes().put("fieldName", field.getName());
            tree.getAttributes().put("fieldIndex", index);
            tree.getAttributes().put("fieldSubIndex", subIndex);
            tree.getAttributes().put("isSecondary", isSecondary);
            tree.setSelectionListener(JsfUtils.createMethodExpression(getExpression("selectTreeOption"),
                                                                      null,
                                                                      new Class[] {SelectionEvent.class}));

            RichSeparator separator = new RichSeparator();
            pglTree.getChildren().add(separator);
            
            RichPanelGroupLayout pglBtnBar = new RichPanelGroupLayout();
            pglTree.getChildren().add(pglBtnBar);
            pglBtnBar.setStyleClass("WccDlTreeDialogBtnBar");

            // OK starts disabled and is enabled by selectTreeOption once a row is selected. Its
            // stored tree id lets handleTreeOkBtnClick find the tree.
            RichButton okBtn = new RichButton();
            pglBtnBar.getChildren().add(okBtn);
            okBtn.setId(id + "_okBtn");
            okBtn.setText(LocalizationUtils.formatMessage(MainBundle.class, "OK_BUTTON"));
            okBtn.setDisabled(true);
            okBtn.getAttributes().put("fieldName", field.getName());
            okBtn.getAttributes().put("fieldIndex", index);
            okBtn.getAttributes().put("fieldSubIndex", subIndex);
            okBtn.getAttributes().put("isSecondary", isSecondary);
            okBtn.getAttributes().put("treeId", isSecondary ? getComponentSecondaryLovTreeId(index, subIndex) : getComponentLovTreeId(index, subIndex));
            okBtn.addActionListener(new MethodExpressionActionListener(JsfUtils.createMethodExpression(getExpression("handleTreeOkBtnClick"),
                                                                                                       null,
                                                                                                       new Class[] {ActionEvent.class})));
            // Cancel carries no field name, because handleTreeCancelBtnClick only needs the ids to
            // find the popup.
            RichButton cancelBtn = new RichButton();
            pglBtnBar.getChildren().add(cancelBtn);
            cancelBtn.setText(LocalizationUtils.formatMessage(MainBundle.class, "CANCEL_BUTTON"));
            cancelBtn.getAttributes().put("fieldIndex", index);
            cancelBtn.getAttributes().put("fieldSubIndex", subIndex);
            cancelBtn.getAttributes().put("isSecondary", isSecondary);
            cancelBtn.addActionListener(new MethodExpressionActionListener(JsfUtils.createMethodExpression(getExpression("handleTreeCancelBtnClick"),
                                                                                                           null,
                                                                                                           new Class[] {ActionEvent.class})));
            
            // Only single-select trees get a Clear button, which routes to clearSelection and
            // stores null.
            if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT) {
                RichButton clearBtn = new RichButton();
                pglBtnBar.getChildren().add(clearBtn);
                clearBtn.setText(LocalizationUtils.formatMessage(DynamicFormBundle.class, "CLEAR_SELECTION"));
                clearBtn.getAttributes().put("fieldName", field.getName());
                clearBtn.getAttributes().put("fieldIndex", index);
                clearBtn.getAttributes().put("fieldSubIndex", subIndex);
                clearBtn.addActionListener(new MethodExpressionActionListener(JsfUtils.createMethodExpression(getExpression("clearSelection"),
                                                                                                               null,
                                                                                                               new Class[] {ActionEvent.class})));
            }
        }
    }
    
    private void layoutMultiSelectValues(RichPanelGroupLayout multiPgl, Field field, int index, int subIndex) {
        ListOfValues lov = field.getListOfValues();

        // All children are replaced on every call, so remove-link ids restart at 0. The leading
        // spacer is 16 with no values and 14 otherwise; other code treats a panel with exactly one
        // child as empty.
        List<Value> values = lov.toValues(field);
        
        multiPgl.getChildren().clear();
        createSpacer(values.size() == 0 ? "16" : "14", multiPgl);
        
        for (int mv=0; mv < values.size(); mv++) {
            Value value = values.get(mv);
            addMultiSelectValue(multiPgl, field, index, subIndex, value, mv);
        } 
    }
    
    private void addMultiSelectValue(RichPanelGroupLayout multiPgl, Field field, int index, int subIndex, Value value, int valueIndex) {
        ListOfValues lov = field.getListOfValues();

        // The long display value is always shown for multi-select values.

        String displayDelimiter = lov.getMultiSelectDisplayDelimiter();

        boolean rtl = RequestContext.getCurrentInstance().isRightToLeft();
        // More than one child means a value is already shown, so a delimiter and a spacer go in
        // front. With one value the group holds spacer, text and link; adding a second appends
        // delimiter, spacer, text and link.
        if (multiPgl.getChildCount() > 1) {
            RichOutputText delimiterOt = new RichOutputText();
            multiPgl.getChildren().add(delimiterOt);
            delimiterOt.setValue(displayDelimiter);
            delimiterOt.setNoWrap(true);
            // Margins are mirrored for right-to-left requests, so the delimiter keeps its tighter
            // gap on the side toward the preceding value.
            delimiterOt.setInlineStyle(rtl ? "margin-left: 5px; margin-right: 2px;" 
                                           : "margin-left: 2px; margin-right: 5px;");
            
            createSpacer("14", multiPgl);
        }
        
        String displayValue = handleRtlDisplay(value.getLongDisplayedValue());
        RichOutputText ot = new RichOutputText();
        multiPgl.getChildren().add(ot);
        ot.setValue(displayValue);
        ot.setNoWrap(true);
        ot.setInlineStyle(rtl ? "margin-left: 3px;" : "margin-right: 3px;");

        String removeLinkLabel = LocalizationUtils.formatMessage(DynamicFormBundle.class, 
                                                                 "REMOVE_ICON_TOOLTIP",
                                                                 new Object[] {displayValue, field.getLabel()});

        RichCommandImageLink cil = new RichCommandImageLink();
        multiPgl.getChildren().add(cil);
        // valueIndex becomes the link id suffix, e.g. wcc_3_0 for the first value of top-level
        // item 3.
        cil.setId(getComponentMultiSelectLinkId(index, subIndex, valueIndex));
        cil.setPartialSubmit(true);
        cil.setShortDesc(removeLinkLabel);
        cil.setIcon("/resources/wcc/images/delete_sm_ena.png");
        cil.setHoverIcon("/resources/wcc/images/delete_sm_hover.png");
        cil.getAttributes().put("fieldName", field.getName());
        cil.getAttributes().put("fieldIndex", index);
        cil.getAttributes().put("fieldSubIndex", subIndex);
        // The Value object itself travels on the link, so removeMultiSelectValue removes by
        // equality, not by index.
        cil.getAttributes().put("valueToRemove", value);
        cil.addActionListener(new MethodExpressionActionListener(JsfUtils.createMethodExpression(getExpression("removeMultiSelectValue"),
                                                                                                 null,
                                                                                                 new Class[] {ActionEvent.class})));
    }

    private void layoutSecondaryLov(UIComponent parent,
                                    Field field,
                                    int index,
                                    int subIndex) {
        assert parent != null && field != null;

        ListOfValues lov = field.getListOfValues();
        assert lov != null;
        
        String id = getComponentSecondaryId(index, subIndex);
        ListOfValues.Type lovType = lov.getType();
        ListOfValues.SelectionModel lovSelection = lov.getSelectionModel();

        assert lovType != ListOfValues.Type.LONG_LIST && 
               lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT_COMBO;

        // The secondary LOV mirrors a single-select combo: an input for secondaryValue plus a
        // choice or a tree beside it, all with wcc2_ ids and routed to the secondary listener or
        // tree handlers.
        RichPanelGroupLayout lovPgl = new RichPanelGroupLayout();
        lovPgl.setId(getComponentSecondaryLovGroupId(index, subIndex));
        lovPgl.setStyleClass("WccDlSingleCombo");
        parent.getChildren().add(lovPgl);

        String secondaryValueLabel = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                     "SECONDARY_VALUE_LABEL",
                                                                     new Object[] {field.getLabel()});

        RichInputText it = new RichInputText();
        lovPgl.getChildren().add(it);
        it.setId(getComponentSecondaryComboInputId(index, subIndex));
        it.setSimple(true);
        it.setAutoSubmit(true);
        it.setClientComponent(true);
        it.setAutoComplete("off");
        it.setLabel(secondaryValueLabel);
        // Set directly rather than bound, so secondaryLovChangeListener and updateLov copy the
        // secondary value back after each change.
        it.setValue(field.getSecondaryValue());
        if (field.getType() == Field.Type.INTEGER) {
            it.setStyleClass("AFFieldNumberMarker");
            it.setConverter(createNumberConverter(field.getLength(), field.getScale()));
        }
        
        it.getAttributes().put("fieldName", field.getName());
        it.getAttributes().put("fieldIndex", index);
        it.getAttributes().put("fieldSubIndex", subIndex);
        it.addValueChangeListener(new MethodExpressionValueChangeListener(JsfUtils.createMethodExpression(getExpression("secondaryLovChangeListener"),
                                                                                                           null,
                                                                                                           new Class[] {ValueChangeEvent.class})));

        if (lovType == ListOfValues.Type.SHORT_LIST) {
            // Layout a choice.
        
            RichSelectOneChoice soc = new RichSelectOneChoice();
            lovPgl.getChildren().add(soc);
            soc.setId(id);
            soc.setSimple(true);
            soc.setMode("compact");
            soc.setAutoSubmit(true);
            soc.setClientComponent(true);
            soc.setDisabled(lov.getValues().size() == 0);
            soc.setLabel(secondaryValueLabel);
            soc.setUnselectedLabel(LocalizationUtils.formatMessage(DynamicFormBundle.class, "NO_SELECTION_LABEL"));
            // The secondary choice lists the same values as the primary one, and both go to
            // secondaryLovChangeListener.
            populateSelectItems(soc, field);
            
            soc.getAttributes().put("fieldName", field.getName());
            soc.getAttributes().put("fieldIndex", index);
            soc.getAttributes().put("fieldSubIndex", subIndex);
            soc.addValueChangeListener(new MethodExpressionValueChangeListener(JsfUtils.createMethodExpression(getExpression("secondaryLovChangeListener"),
                                                                                                               null,
                                                                                                               new Class[] {ValueChangeEvent.class})));
        }
        else {
            // Layout a tree pop-up dialog.
            
            layoutLovTree(lovPgl, field, index, subIndex, true);            
        }
    }
    
    private void populateSelectItems(RichSelectOneChoice soc, Field field) {
        // Existing items are removed first, so updateDependentFields can call this again after the
        // master value changes. Items follow the iteration order of the value map, and an empty
        // map disables the choice.
        if (soc.getChildCount() > 0) {
            soc.getChildren().clear();
        }
        
        ListOfValues lov = field.getListOfValues();
        Map<Serializable, Value> values = lov.getValues();
        for (Map.Entry<Serializable, Value> valueEntry : values.entrySet()) {
            Serializable storedValue = valueEntry.getKey();
            Value value = valueEntry.getValue();
            String displayedValue = value.getShortDisplayedValue();
            RichSelectItem si = new RichSelectItem();
            si.setValue(storedValue);
            si.setLabel(displayedValue);
            soc.getChildren().add(si);
        }
        
        soc.setDisabled(soc.getChildren().isEmpty());
    }

    private void populateOperatorSelectItems(RichSelectOneChoice soc, List<Field.Operator> operators) {
        assert soc != null && operators != null;

        for (Field.Operator operator : operators) {
            RichSelectItem si = new RichSelectItem();
            si.setValue(operator);
            si.setLabel(operator.getLabel());
            soc.getChildren().add(si);
        }
        
        // An empty operator list leaves the chooser disabled.
        soc.setDisabled(soc.getChildren().isEmpty());
    }

    private void updateLov(Field field, 
                           int index, 
                           int subIndex, 
                           UIComponent component, 
                           String shortDisplayedValue, 
                           String longDisplayedValue, 
                           Serializable storedValue, 
                           boolean isSecondary) {
        assert field != null && component != null;

        AdfFacesContext afc = AdfFacesContext.getCurrentInstance();

        ListOfValues lov = field.getListOfValues();
        ListOfValues.SelectionModel lovSelection = lov.getSelectionModel();
        
        // Single select writes the value directly, because a tree selection has no bound
        // component. The output text shows the long displayed value, or the no-selection label
        // when the value is null, as after clearSelection.
        if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT) {        
            field.setValue(storedValue);
            s_Logger.log(Level.FINEST, " @@@ update field value to ", storedValue);

            RichOutputText ot = (RichOutputText)JsfUtils.findComponentViaParent(component, getComponentSingleOutputId(index, subIndex));
            if (ot != null) {
                String displayedValue = storedValue == null ? LocalizationUtils.formatMessage(DynamicFormBundle.class, "NO_SELECTION_LABEL") 
                                                            : handleRtlDisplay(longDisplayedValue);
                ot.setValue(displayedValue);
                ot.setShortDesc(displayedValue);
            }

            UIComponent lovGroup = JsfUtils.findComponentViaParent(component,
                                                                       getComponentLovGroupId(index, subIndex));
            if (lovGroup != null) {
                afc.addPartialTarget(lovGroup);
            }
        }
        else if (lovSelection == ListOfValues.SelectionModel.SINGLE_SELECT_COMBO || 
                 lovSelection == ListOfValues.SelectionModel.MULTI_SELECT_COMBO) {        
            Serializable newFieldValue = storedValue;

            // A multi-select combo appends to the existing string through appendFieldValue; a
            // single combo replaces the value.
            if (lovSelection == ListOfValues.SelectionModel.MULTI_SELECT_COMBO) {
                newFieldValue = appendFieldValue(field, storedValue);
            }

            if (isSecondary) {
                field.setSecondaryValue(newFieldValue);
                s_Logger.log(Level.FINEST, " @@@ update field secondary value to ", newFieldValue);
            }
            else {
                field.setValue(newFieldValue);
                s_Logger.log(Level.FINEST, " @@@ update field value to ", newFieldValue);
            }
            
            String comboId = isSecondary ? getComponentSecondaryComboInputId(index, subIndex) 
                                         : getComponentComboInputId(index, subIndex);
            RichInputText comboInput = (RichInputText)JsfUtils.findComponentViaParent(component, comboId);
            if (comboInput != null) {
                comboInput.setValue(isSecondary ? field.getSecondaryValue() : field.getValue());
                comboInput.setSubmittedValue(null);
            }

            String lovGroupId = isSecondary ? getComponentSecondaryLovGroupId(index, subIndex) 
                                            : getComponentLovGroupId(index, subIndex);
            UIComponent lovGroup = JsfUtils.findComponentViaParent(component, lovGroupId);
            if (lovGroup != null) {
                afc.addPartialTarget(lovGroup);
            }
        }
        else if (lovSelection == ListOfValues.SelectionModel.MULTI_SELECT) {
            // The field's own tree multi-select list decides whether anything is added. A null
            // result leaves the value panel alone, and only the group refresh below runs.
            Value valueToAdd = field.addTreeMultiSelectValue(shortDisplayedValue, longDisplayedValue, storedValue);
            if (valueToAdd != null) {
                ArrayList<Value> multiValues = field.getTreeMultiSelectValues();
                // mv is the new count, so the new remove link gets index mv-1.
                int mv = multiValues.size();
                
                // Update the UI to display the new multi-select value.
                
                RichPanelGroupLayout multiPgl = (RichPanelGroupLayout)JsfUtils.findComponentViaParent(component, 
                                                                                                      getComponentMultiSelectGroupId(index, subIndex));
                if (multiPgl != null) {
                    if (storedValue == null) {  // no storedValue implies that the selection was cleared
                        multiPgl.getChildren().clear();
                        createSpacer("16", multiPgl);
                    }
                    else {
                        // A panel holding only its spacer is treated as empty; it is rebuilt with
                        // the 14 spacer and switched to the normal background before the first
                        // value is added.
                        if (multiPgl.getChildCount() == 1) {  // only a spacer is present if there are no values
                            multiPgl.getChildren().clear();
                            createSpacer("14", multiPgl);

                            updateBackground(multiPgl, false);
                        }

                        addMultiSelectValue(multiPgl, field, index, subIndex, valueToAdd, mv-1);
                    }
                }
            }
            
            UIComponent lovGroup = JsfUtils.findComponentViaParent(component, 
                                                                   getComponentLovGroupId(index, subIndex));
            if (lovGroup != null) {
                afc.addPartialTarget(lovGroup);
            }
        }
        
        // Focus returns to the field's primary or secondary component through a client script
        // built from its client id; getUIComponent asserts that the component exists.
        UIComponent fieldComponent = getUIComponent(field.getName(), isSecondary);
        String clientId = fieldComponent.getClientId();
        JsfUtils.invokeJavaScript("oracle.wcc.adf.util.setFocusByComponentId('" + clientId + "');");

        // Dependent choice lists follow the new value on every path through this method.
        updateDependentFields(field);
    }
    
    private Serializable appendFieldValue(Field field, Serializable storedValue) {
        // This method is used for multi-select combo list-of-values fields.

        assert field.getType() == Field.Type.STRING;

        String origValue = (String)field.getValue();  // e.g., <DA>item1<DA>item2
        String delimiter = field.getListOfValues().getMultiSelectStorageDelimiter();
        Serializable newFieldValue;

        // A null or empty current value is replaced by the new value alone. Otherwise surrounding
        // delimiters are stripped, the new value is appended after the delimiter, and the
        // delimiters are put back. With delimiter ',': ',a,b,' becomes ',a,b,c,' when adding c,
        // and 'a' becomes 'a,c'.
        if (origValue == null || origValue.length() == 0) {
            newFieldValue = storedValue;  // e.g, item1
        }
        else {
            boolean startEndDelimiter = false;

            if (origValue.startsWith(delimiter) && origValue.endsWith(delimiter)) {
                origValue = origValue.substring(delimiter.length(), origValue.length()-delimiter.length());
                // e.g., item1<DA>item2
                
                startEndDelimiter = true;
            }

            // Stripping can leave nothing, e.g. ',,' with delimiter ','. Then only the new value
            // is kept, and re-wrapping gives ',c,'.
            newFieldValue = origValue.length() == 0 ? storedValue : origValue + delimiter + storedValue;  // newFieldValue = item1<DA>item2<DA>item3

            if (startEndDelimiter) {
                newFieldValue = delimiter + newFieldValue + delimiter;  // newFieldValue = <DA>item1<DA>item2<DA>item3<DA>
            }
        }
        
        return newFieldValue;
    }
    
    private void updateDependentFields(Field field) {
        List<Field> depFields = field.getDependentFields();
        for (Field depField : depFields) {
            ListOfValues depLov = depField.getListOfValues();
            // Each dependent must have a list of values, and the assert expects it to be a short
            // list, because only short lists have the choice that is repopulated below.
            ListOfValues.Type depLovType = depLov.getType();
            ListOfValues.SelectionModel depLovSelection = depLov.getSelectionModel();
            boolean depLovDisabled = depLov.getValues().size() == 0;

            assert depLovType == ListOfValues.Type.SHORT_LIST;

            // For advanced search with an integer master, the dependent's secondary choice, found
            // by its wcc2_ id, is repopulated too and its parent refreshed.
            if ((Form.Type.ADVANCED_SEARCH == getForm().getFormType()) && (Field.Type.INTEGER == field.getType())) {
                UIComponent secondaryDepComponent = getUIComponent(depField.getName(), true);
                if (secondaryDepComponent != null && secondaryDepComponent instanceof RichSelectOneChoice) {
                    RichSelectOneChoice secondaryDepChoice = (RichSelectOneChoice)secondaryDepComponent;
                    populateSelectItems(secondaryDepChoice, depField);
                    AdfFacesContext.getCurrentInstance().addPartialTarget(secondaryDepChoice.getParent());
                }
            }
            
            UIComponent depComponent = getUIComponent(depField.getName(), false);            
            if (depComponent != null && depComponent instanceof RichSelectOneChoice) {
                RichSelectOneChoice depChoice = (RichSelectOneChoice)depComponent;
                populateSelectItems(depChoice, depField);

                UIComponent parent = depChoice.getParent();
                // The dependent's value display is the choice's first sibling that is an input
                // text (combo layouts) or a panel group layout (single and multi-select layouts).
                // The loop stops at the first one found.
                for (UIComponent sibling : parent.getChildren()) {
                    if (sibling instanceof RichInputText) {
                        RichInputText it = (RichInputText)sibling;
                        it.setValue(depField.getValue());
                        it.setSubmittedValue(null);
                        break;
                    }
                    else if (sibling instanceof RichPanelGroupLayout) {
                        RichPanelGroupLayout pgl = (RichPanelGroupLayout)sibling;
        
                        if (depLovSelection == ListOfValues.SelectionModel.SINGLE_SELECT) {
                            // Single-select does not have an inline value list, so we just update
                            // the background (if necessary).

                            updateBackground(pgl, depLovDisabled);

                            // Replace the existing value text component's value.

                            if (pgl.getChildCount() == 1) {
                                Serializable depStoredValue = depField.getValue();
                                String depDisplayedValue = handleRtlDisplay(depLov.toDisplayedValue(depLov.toValues(depStoredValue), true));
                                if (depDisplayedValue.isEmpty()) {
                                    depDisplayedValue = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                                                        "NO_SELECTION_LABEL");
                                }
                                
                                // The single-select value panel holds just the output text created
                                // in layoutLov, which is what gets replaced.
                                RichOutputText ot = (RichOutputText)pgl.getChildren().get(0);
                                ot.setValue(depDisplayedValue);
                                ot.setShortDesc(depDisplayedValue);
                            }
                        }
                        else if (depLovSelection == ListOfValues.SelectionModel.MULTI_SELECT){
                            // Multi-select has an inline value list that may need to be updated.

                            Serializable depStoredValue = depField.getValue();
                            List<Value> depValues = depLov.toValues(depStoredValue);
                            boolean multiSelectDisabled = depLovDisabled && depValues.size() == 0;

                            updateBackground(pgl, multiSelectDisabled);

                            // Child 0 of the multi-select value panel is the inner _multi group
                            // built in layoutLov.
                            RichPanelGroupLayout multiPgl = (RichPanelGroupLayout)pgl.getChildren().get(0);
                            // Based on depComponent.getId(), determine depIndex and depSubIndex.

                            String depCompId = depComponent.getId();
                            // The index and sub-index are recovered from the choice id: wcc_3
                            // gives 3 and -1, and wcc_3_1 gives 3 and 1.
                            String[] ids = depCompId.split("_");

                            assert ids != null && (ids.length==2 || ids.length==3);

                            int depIndex = Integer.parseInt(ids[1]);
                            int depSubIndex = ids.length==3 ? Integer.parseInt(ids[2]) : -1;

                            layoutMultiSelectValues(multiPgl, depField, depIndex, depSubIndex);
                        }
                        
                        break;
                    }

                }
                
                // The choice's parent, the whole LOV group, is refreshed once per dependent,
                // covering the new items and the value display.
                AdfFacesContext.getCurrentInstance().addPartialTarget(parent);

                // Recursion carries the change down to the dependents of each dependent.
                updateDependentFields(depField);
            }
        }
    }

    private String getComponentId(int index, int subIndex) {
        // index is the item's position in the form; subIndex is the field's position inside a
        // group, or -1 for a top-level item. (3, -1) gives wcc_3 and (3, 1) gives wcc_3_1; every
        // other id appends a suffix to these.
        return subIndex == -1 ? "wcc_" + index : "wcc_" + index + "_" + subIndex;
    }

    private String getComponentSecondaryId(int index, int subIndex) {
        // Secondary-value components use the wcc2_ prefix with the same index rules, e.g.
        // wcc2_3_1.
        return subIndex == -1 ? "wcc2_" + index : "wcc2_" + index + "_" + subIndex;
    }

    private String getComponentTopGroupId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_top";
    }

    private String getComponentCheckboxId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_sbc";
    }


    private String getComponentOperatorGroupId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_opg";
    }

    private String getComponentOperatorLabelId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_opot";
    }

    private String getComponentOperatorId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_opr";
    }

    private String getComponentSecondaryGroupId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_2nd";
    }

    private String getComponentLovGroupId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_lov";
    }

    private String getComponentSecondaryLovGroupId(int index, int subIndex) {
        return getComponentSecondaryId(index, subIndex) + "_lov";
    }
    
    private String getComponentSingleOutputId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_ot";
    }

    private String getComponentComboInputId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_it";
    }

    private String getComponentSecondaryComboInputId(int index, int subIndex) {
        return getComponentSecondaryId(index, subIndex) + "_it";
    }
    
    private String getComponentMultiSelectGroupId(int index, int subIndex) {
        return getComponentId(index, subIndex) + "_multi";
    }

    private String getComponentMultiSelectLinkId(int index, int subIndex, int mv) {
        // Remove-link ids put the value position after the component id, e.g. wcc_3_1_2 for the
        // third value of field 1 in group item 3.
        return getComponentId(index, subIndex) + "_" + mv;
    }
    
    private String getComponentLovTreePopupId(int index, int subIndex) {
        return  getComponentId(index, subIndex) + "_popup";
    }

    private String getComponentLovTreeId(int index, int subIndex) {
        return  getComponentId(index, subIndex) + "_tree";
    }

    private String getComponentSecondaryLovTreePopupId(int index, int subIndex) {
        return  getComponentSecondaryId(index, subIndex) + "_popup";
    }

    private String getComponentSecondaryLovTreeId(int index, int subIndex) {
        return  getComponentSecondaryId(index, subIndex) + "_tree";
    }
    
    private ValueExpression getItemValue(int index, int subIndex) {
        String s;
        
        // A top-level item binds to its own value, and a grouped field to its entry in the group's
        // fields: (2, -1) gives form.items[2].value and (2, 0) gives
        // form.items[2].fields[0].value, inside the bean expression.
        if (subIndex == -1) {
            s = getExpression("form.items[" + index + "].value");
        }
        else {
            s = getExpression("form.items[" + index + "].fields[" + subIndex + "].value");
        }

        ValueExpression value = JsfUtils.createValueExpression(s);
        return value;
    }

    private ValueExpression getItemDisplayedValue(int index, int subIndex) {
        String s;

        // Same path rules as getItemValue, ending in displayedValue; read-only string and integer
        // fields show this.
        if (subIndex == -1) {
            s = getExpression("form.items[" + index + "].displayedValue");
        }
        else {
            s = getExpression("form.items[" + index + "].fields[" + subIndex + "].displayedValue");
        }

        ValueExpression displayedValue = JsfUtils.createValueExpression(s);
        return displayedValue;
    }

    private ValueExpression getItemSecondaryValue(int index, int subIndex) {
        String s;
        
        // Same path rules, ending in secondaryValue, the second operand of a between range.
        if (subIndex == -1) {
            s = getExpression("form.items[" + index + "].secondaryValue");
        }
        else {
            s = getExpression("form.items[" + index + "].fields[" + subIndex + "].secondaryValue");
        }
        
        ValueExpression value = JsfUtils.createValueExpression(s);
        return value;
    }

    private ValueExpression getOperatorValue(int index, int subIndex) {
        String s;
        
        // Same path rules, ending in operator, which the operator chooser is bound to.
        if (subIndex == -1) {
            s = getExpression("form.items[" + index + "].operator");
        }
        else {
            s = getExpression("form.items[" + index + "].fields[" + subIndex + "].operator");
        }
        
        ValueExpression value = JsfUtils.createValueExpression(s);
        return value;
    }

    private ValueExpression getCheckboxValue(int index, int subIndex) {
        String s;
        
        // Same path rules, ending in selected, which the propagate-metadata checkbox is bound to.
        if (subIndex == -1) {
            s = getExpression("form.items[" + index + "].selected");
        }
        else {
            s = getExpression("form.items[" + index + "].fields[" + subIndex + "].selected");
        }
        
        ValueExpression value = JsfUtils.createValueExpression(s);
        return value;
    }

    private ValueExpression getTreeModelValue(String fieldName) {
        assert fieldName != null;

        // The field name is quoted inside brackets, so EL looks it up as a key of the map from
        // getTreeItems.
        String s = getExpression("treeItems['" + fieldName + "'].treeModel");

        ValueExpression value = JsfUtils.createValueExpression(s);
        return value;
    }

    private String getAccLabel(Field field) {
        String label = field.getLabel();
        
        // Only required fields in screen-reader mode get the localized required marker in their
        // label; all other cases return the plain label.
        if (field.isRequired() &&
           (RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER)) 
        {
            label = LocalizationUtils.formatMessage(DynamicFormBundle.class,
                                                    "LABEL_WITH_REQUIRED_INDICATOR",
                                                    new Object[] {label});
        }
        
        return label;
    }
    
    private UIComponent getUIComponent(String fieldName, boolean secondaryValueComponent) {
        assert fieldName != null;
        assert isPglFormSet();

        // getPglForm would create an empty layout if none existed; the assert above requires one
        // to be registered already.
        RichPanelGroupLayout pglForm = getPglForm();
        
        UIComponent uic = null;
        
// Scans the form items in order, rebuilds the id the layout gave the first field with that name,
// and searches for it under the form layout. Full-text items are skipped, and a name that matches
// nothing leaves the result null, which the final assert rejects.
l1:     for (int i=0; i < getForm().getItems().size(); i++) {
            Item item = getForm().getItems().get(i);

            if (item instanceof Field) {
                Field field = (Field)item;
                
                if (field.getName().equals(fieldName)) {
                    String id = secondaryValueComponent ? getComponentSecondaryId(i, -1) : getComponentId(i, -1);
                    uic = pglForm.findComponent(id);
                    break l1;
                }
            }
            else if (item instanceof Group) {
                Group group = (Group)item;

                List<Field> fields = group.getFields();
                for (int j=0; j < fields.size(); j++) {
                    Field field = fields.get(j);
                    
                    if (field.getName().equals(fieldName)) {
                        String id = secondaryValueComponent ? getComponentSecondaryId(i, j) : getComponentId(i, j);
                        uic = pglForm.findComponent(id);
                        break l1;
                    }
                }
            }
        }

        assert uic != null;
        
        return uic;
    }

    private void appendLabelStyle(RichPanelLabelAndMessage plam, String newStyle) {
        assert plam != null && newStyle != null;
        
        String labelStyle = plam.getLabelStyle();
        
        // Styles are appended with a space, so earlier label styles are kept.
        labelStyle = labelStyle == null ? newStyle : (labelStyle + " " + newStyle);

        plam.setLabelStyle(labelStyle);
    }

    private void updateBackground(RichPanelGroupLayout pgl, boolean disabled) {
        assert pgl != null;
        
        String styleClass = pgl.getStyleClass();
        String newStyleClass = disabled ? "WccDlFieldDisabled" : "WccDlFieldNormal";

        // The opposite background class is removed and the new one appended if absent. Example:
        // 'WccDlX WccDlFieldNormal' with disabled true becomes 'WccDlX WccDlFieldDisabled'; a null
        // style becomes just the new class.
        if (styleClass == null) {
            styleClass = newStyleClass;
        }
        else {
            // Remove old background color style.
            
            styleClass = styleClass.replace(disabled ? "WccDlFieldNormal" : "WccDlFieldDisabled", "");
            styleClass = styleClass.trim();
            
            if (styleClass.indexOf(newStyleClass) == -1) {
                // Append new background style.

                styleClass = styleClass + " " + newStyleClass;
            }
        }

        pgl.setStyleClass(styleClass);
    }

    private boolean isAuthorField(Field field) {
        assert field != null;
        // Author fields are recognised only by the exact name dDocAuthor.
        return "dDocAuthor".equals(field.getName());
    }
    
    private boolean isAclField(Field field) {
        assert field != null;
        
        String fname = field.getName();
        // Exactly three names count as ACL fields, and layoutAclLov maps each of them to its own
        // ACL type.
        return "xClbraUserList".equals(fname) || "xClbraAliasList".equals(fname) || "xClbraRoleList".equals(fname);
    }

    private void clearLovState() {
        // All author and ACL helpers and LOV beans become null; their getters return null until
        // layout creates them again.
        m_AuthorHelper = null;
        m_AuthorLovBean = null;
        m_UserHelper = null;
        m_UserAclBean = null;
        m_RoleHelper = null;
        m_RoleAclBean = null;
        m_AliasHelper = null;
        m_AliasAclBean = null;
    }

    private void correctDepFieldDisplayValues(Field masterField) {
        Serializable currVal = null;
        Object flagAttrObj = null;
        String displayedLabelValue = null;
        String oldDisplayedLabelValue = null;
        ListOfValues lov = null;
        ListOfValues.Type lovsType = null;
        ListOfValues.SelectionModel lovSelModel = null;
        UIComponent uiComp = null;
        // Correct the dependent fields display values, if they are LOV referring to Select LOV
        if (masterField != null) {
            // Walks the dependents recursively. A dependent is handled only if it is a
            // single-select list other than a long list, shown as a compact choice flagged with
            // updateFieldDisplayLabel; its label is recomputed from its current stored value.
            // Dependents that fail any check are skipped together with their own dependents.
            List<Field> depFields = masterField.getDependentFields();
            if ((depFields != null) && !depFields.isEmpty()) {

                for (Field dField : depFields) {
                    lov = dField.getListOfValues();
                    if (lov != null) {
                        lovsType = lov.getType();
                        if (lovsType != ListOfValues.Type.LONG_LIST) {
                            lovSelModel = lov.getSelectionModel();
                            if (lovSelModel == ListOfValues.SelectionModel.SINGLE_SELECT) {
                                uiComp = getUIComponent(dField.getName(), false);
                                if (uiComp != null && uiComp instanceof RichSelectOneChoice) {
                                    if ("compact".equals(((RichSelectOneChoice)uiComp).getMode())) {
                                        // Check whether the updateFieldDisplayLabel attribute is set; if not, use FALSE
                                        flagAttrObj = uiComp.getAttributes().get("updateFieldDisplayLabel");
                                        Boolean updateFieldDisplayLabelFlag = flagAttrObj != null && (flagAttrObj instanceof Boolean) ? 
                                                                              (Boolean)flagAttrObj : Boolean.FALSE;
                                        // if the field select LOV attribute updateFieldDisplayLabel is set, update Label
                                        if (updateFieldDisplayLabelFlag) {
                                            // get the field value -correct ID of selected dependent item
                                            currVal =  dField.getValue();
                                            // get the matching displayed label
                                            displayedLabelValue = handleRtlDisplay(lov.toDisplayedValue(lov.toValues(currVal), true));
                                            if(displayedLabelValue == null || displayedLabelValue.isEmpty()){
                                                displayedLabelValue  = LocalizationUtils.formatMessage(DynamicFormBundle.class, 
                                                                                                  "NO_SELECTION_LABEL");
                                            }
                                            // if the displayed label value is available and not the same, then update with the one found
                                            if (displayedLabelValue != null && !displayedLabelValue.isEmpty()) {

                                                // The label is written only when it differs from the
                                                // field's current displayed value.
                                                oldDisplayedLabelValue = dField.getDisplayedValue();
                                                if (!displayedLabelValue.equals(oldDisplayedLabelValue)) {
                                                    dField.updateDisplayLabelToCurrent(displayedLabelValue);
                                                }
                                            }
                                            // look for other dependents and correct display checking attribute and fix label accordingly 
                                            correctDepFieldDisplayValues(dField);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a display value in right-to-left marks when the request is right-to-left.
     * 
     * @param displayValue display value
     * 
     * @return modified display value to support RTL
     */
    private static String handleRtlDisplay(String displayValue) {
        assert displayValue != null;

        boolean rtl = RequestContext.getCurrentInstance().isRightToLeft();
        String convertedDisplayValue;
        if (rtl) {
            convertedDisplayValue = "\u200f" + displayValue + "\u200f";
        }
        else {
            convertedDisplayValue = displayValue;
        }
        
        return convertedDisplayValue;
    }

    private void refreshFormField(Field field, Form form) {
        // Looks up the same-named field in the target form and overwrites its display label when
        // it differs. It then does the same for each dependent of the source field, so a copy also
        // carries its dependents' labels.
        String displayedValue = field.getDisplayedValue();
        String oldDisplayedValue = form.getField(field.getName()).getDisplayedValue();
        if (!displayedValue.equals(oldDisplayedValue)) {
            form.getField(field.getName()).updateDisplayLabelToCurrent(displayedValue);
        }

        List<Field> depFields = field.getDependentFields();
        for (Field depField : depFields) {
            refreshFormField(depField,form);
        }
    }
    
    private boolean isIntFormattingDisabled() {
        // Reads the integer formatting switch for the instance returned by
        // WccContext.getWccInstance(null); the check repeats every time an editable integer input
        // is built.
        WccInstance wccInstance = WccContext.getWccInstance(null);
        return ConfigurationManager.getInstance().isIntegerFormattingDisabled(wccInstance);
    }

    /**
     * FormPanelGroupLayout lazily lays out the form once the panel group layout
     * associated with the form is rendered (or when children inside of the panel
     * group layout are accessed).
     */
    public static class FormPanelGroupLayout extends RichPanelGroupLayout {
        /**
         * EL expression used to resolve the dynamic form bean.
         */
        private String m_DynamicFormBeanExpression;
        
        /**
         * The dynamic form bean being used to render the form.
         */
        private DynamicFormBean m_DynamicFormBean;
        
        /**
         * Constructs a form panel group layout without an expression.
         */
        public FormPanelGroupLayout() {
            // A public constructor without arguments lets the framework recreate the component
            // when the view is restored; restoreState then sets the expression.
            s_Logger.log(Level.FINE, "ENTER");

            m_DynamicFormBeanExpression = null;
            m_DynamicFormBean = null;
        }
        
        private FormPanelGroupLayout(String dynamicFormBeanExpression) {
            // Used only by getPglForm, which needs the bean expression so the component can
            // resolve its bean later.
            this();
            m_DynamicFormBeanExpression = dynamicFormBeanExpression;
        }
        
        /*---------------------------------------------------------------------*/

        public List<UIComponent> getChildren() {
            // The following method lays out the form if necessary.
            
            layoutFormIfNecessary();

            // The superclass list is returned after the possible layout, so callers see the newly
            // built children.
            return super.getChildren();
        }
        
        public int getChildCount() {
            // The following method lays out the form if necessary.
            
            layoutFormIfNecessary();

            return super.getChildCount();
        }
        
        private void layoutFormIfNecessary() {
            // Without an expression the component cannot find its bean, so it only logs and stays
            // empty.
            if (m_DynamicFormBeanExpression == null) {
                s_Logger.log(Level.FINE, "DynamicFormBeanExpression not set");
            }
            else {
                if (m_DynamicFormBean == null) {
                    s_Logger.log(Level.FINE, "Resolving ", new Object[] {"#{", m_DynamicFormBeanExpression, "}"});
                    // The bean is resolved through EL once and cached. A null result leaves the
                    // field null, so resolution is tried again on the next child access.
                    m_DynamicFormBean = (DynamicFormBean)JsfUtils.resolveExpression("#{" + m_DynamicFormBeanExpression + "}");
                }
                
                // m_LayoutPending is read directly from the outer class's private field.
                // layoutForm itself does nothing outside render response, so an access in an
                // earlier phase leaves the layout pending.
                if (m_DynamicFormBean != null &&
                    m_DynamicFormBean.m_LayoutPending &&
                    m_DynamicFormBean.getForm() != null)
                {
                    // Lay out the form into this panel group layout.
                    
                    m_DynamicFormBean.layoutForm(this);
                }
            }
        }

        /*---------------------------------------------------------------------*/

        public Object saveState(FacesContext facesContext) {
            s_Logger.log(Level.FINEST, "ENTER");

            // Only the expression is saved besides the superclass state; the bean reference is not
            // saved and is resolved again after restore.
            Object values[] = new Object[2];
            values[0] = super.saveState(facesContext);
            values[1] = m_DynamicFormBeanExpression;
            return values;
        }

        public void restoreState(FacesContext facesContext, Object stateObj) {
            s_Logger.log(Level.FINEST, "ENTER");

            Object values[] = (Object[])stateObj;
            super.restoreState(facesContext, values[0]);
            m_DynamicFormBeanExpression = (String)values[1];
            // Clearing the cached bean makes the next child access resolve the bean afresh from
            // the restored expression.
            m_DynamicFormBean = null;
        }
    }
    
    /**
     * TreeItem is a helper class that wraps a field with its
     * corresponding OptionListTreeModel.
     */
    public static class TreeItem implements Serializable {
        private Field m_Field;
        /**
         * The tree model is transient, so a deserialized TreeItem rebuilds it from its field on
         * the next getTreeModel call.
         */
        private transient OptionListTreeModel m_TreeModel;
        
        public TreeItem(Field field) {
            m_Field = field;
        }

        /**
         * Returns the tree model for this tree item.  The model is
         * lazily created if necessary.  
         * <p>
         * If the field has no list of values, then null is returned.
         * 
         * @return tree model
         */
        public OptionListTreeModel getTreeModel() {
            if (m_TreeModel == null) {
                // All values of the field's list, in the iteration order of its map, become the
                // model's rows. A field without a list leaves the model null, and the check
                // repeats on every call.
                ArrayList<Value> values = new ArrayList<Value>();
                
                ListOfValues lov = m_Field.getListOfValues();
                
                if (lov != null) {
                    for (Value v : lov.getValues().values()) {
                        values.add(v);
                    }
                    
                    m_TreeModel = new OptionListTreeModel(values);
                }
            }
            
            return m_TreeModel;
        }

        public String toString() {
            String s = super.toString();
            s += " (field=" + m_Field + ")";            
            return s;
        }
    }
}
