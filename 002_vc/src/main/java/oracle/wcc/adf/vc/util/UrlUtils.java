/*
 * Builds the links the UI hands out for content-server documents, renditions, thumbnails,
 * annotations, bundles, folders, help topics, temporary uploads and login or logout. It also
 * resolves revisions, folders, profiles and localization settings from the current request. Most
 * download builders call getWccInstanceCgiUrl first: a null result means the instance proxies
 * content and the link goes through "/wccproxy", otherwise it is a direct CGI link with an
 * IdcService. Absolute prefixes come from getApplicationUrl, which caches scheme, host and port as
 * an attribute on the request. Request-reading methods take their inputs from TaskFlowBean inside
 * a bounded task flow and from HTTP parameters otherwise, and report problems through
 * registerErrorMessage. All of them need a current FacesContext.
 */
package oracle.wcc.adf.vc.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.adf.share.ADFContext;
import oracle.i18n.util.locale.LocaleUtil;
import oracle.wcc.adf.model.AssetBasketItem;
import oracle.wcc.adf.model.Attachment;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.Rendition;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccInstanceConfiguration;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.LocalizationPreferencesImpl;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.TaskFlowBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.resource.DocInfoBundle;
import oracle.wcc.adf.vc.resource.MainBundle;

/**
 * Utility class for URL creation.
 */
public final class UrlUtils
{
  
    /**
     * promptForAuthentication appends this to the request's context path, for example
     * "/wcc/adfAuthentication?login=true", and then redirects to the result.
     */
    public static final String AUTHENTICATION_SERVLET_LOGIN_URL  =
                           "/adfAuthentication?login=true";        // suffix appended to context path

    /**
     * logout appends the end URL directly after "end_url=" without encoding it, so the constant
     * has to end with that parameter name.
     */
    public static final String AUTHENTICATION_SERVLET_LOGOUT_URL =
                           "/adfAuthentication?logout=true&end_url=";        // suffix appended to context path
    
    /**
     * SPECIFIC_REVISION addresses a revision by its DID. LATEST_RELEASED addresses it by DDocName,
     * and the direct content-server branch then adds RevisionSelectionMethod=LatestReleased.
     */
    public enum RevisionSelection { SPECIFIC_REVISION, LATEST_RELEASED }
    
    private UrlUtils() { }  // disallow instantiation (static-only utility class)

    /**
     * Generates URL for the native file of the specified revision.
     * @param revision source revision
     * @param selection revision selection (e.g. use the latest released revision)
     * @param externalUse specifies whether the URL is for an external component loaded from the
     *                    client-side (as opposed to being loaded server-side and emitted inside
     *                    HTML as part of a JSF lifecycle)
     * @return URL for the native file of the specified revision
     * @throws NullPointerException If either revision is null or selection is null
     * @throws IllegalArgumentException If the specified revision does not specify "DID" or "DDocName" properties
     */    
    public static final String getNativeFileUrl(Revision revision, RevisionSelection selection, boolean externalUse)
    {
        // The null checks come first so the exception names the missing argument. The DDocName and
        // DID checks ensure that getDownloadUrl's assertions hold whichever selection is passed,
        // because SPECIFIC_REVISION reads the DID and LATEST_RELEASED reads the DDocName.
        if (revision == null)
            throw new NullPointerException("revision");

        if (selection == null)
            throw new NullPointerException("selection");
        
        String dDocName = StringUtils.normalizeEmptyStringToNull(revision.getDDocName());
        
        if (dDocName == null)
            throw new IllegalArgumentException("Revision must have DDocName property");

        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        // A null rendition means getDownloadUrl adds no Rendition parameter, so the link fetches
        // the native file. On proxied instances, externalUse chooses an absolute proxy base over
        // the relative "/wccproxy".
        return getDownloadUrl(revision, selection, null, DownloadType.NATIVE, externalUse);
    }



    /**
     * Generates URL for the converted web-viewable file of the specified revision.
     * @param revision source revision
     * @param selection revision selection (e.g. use the latest released revision)
     * @param externalUse specifies whether the URL is for an external component loaded from the
     *                    client-side (as opposed to being loaded server-side and emitted inside
     *                    HTML as part of a JSF lifecycle)
     * @return URL for the web-viewable rendition of the specified revision
     * @throws NullPointerException If either revision is null or selection is null
     * @throws IllegalArgumentException If the specified revision does not specify "DID" or "DDocName" properties
     */    
    public static final String getWebViewableUrl(Revision revision, RevisionSelection selection, boolean externalUse)
    {
        // Checks the same preconditions as getNativeFileUrl, so both builders reject the same
        // incomplete revisions before getDownloadUrl runs.
        if (revision == null)
            throw new NullPointerException("revision");
        
        if (selection == null)
            throw new NullPointerException("selection");

        String dDocName = StringUtils.normalizeEmptyStringToNull(revision.getDDocName());
        
        if (dDocName == null)
            throw new IllegalArgumentException("Revision must have DDocName property");
        
        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        // The name "web" becomes "&Rendition=web". DownloadType.WEB adds "&noSaveAs=1" only on the
        // direct content-server branch, not on the proxied one.
        return getDownloadUrl(revision, selection, "web", DownloadType.WEB, externalUse);
    }

    /**
     * Builds a link to the imaging viewer page that starts with the servlet path. The revision
     * needs a DID and a title. Unlike the download builders, this method never looks at the proxy
     * setting.
     */
    public static final String getViewerUrl(Revision revision)
    {
        if (revision == null)
            throw new NullPointerException("revision");

        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        String dDocTitle = revision.getDDocTitle();
        
        if (dDocTitle == null)
            throw new IllegalArgumentException("Revision must have DDocTitle property");
        
        // URL form:
        //   servletPath/oracle/imaging/viewer/page/viewer.jspx?serverInstance=<WccInstance>&documentId=__&documentTitle=Title&createdOn=__
        HttpServletRequest req = getHttpServletRequestFromFacesContext();
        // The capacity of 500 only presizes the buffer; longer URLs still grow normally.
        StringBuilder url = new StringBuilder(500);
        url.append(req.getServletPath());    // e.g. "/faces"
        url.append("/oracle/imaging/viewer/page/viewer.jspx?");
        // The serverInstance parameter carries the name reported by the resolved WccInstance, not
        // the raw instance-name string stored on the revision.
        String wccInstanceName = WccContext.getWccInstance(revision.getWccInstanceName()).getName();
        url.append("serverInstance="); url.append(encode(wccInstanceName));
        url.append("&documentId="); url.append(dID);
        url.append("&documentTitle="); url.append(encode(dDocTitle));
        
        // createdOn is sent as epoch milliseconds from Timestamp.getTime. It is left out entirely
        // when the revision has no creation date.
        Timestamp createDate = revision.getDCreateDate();
        
        if (createDate != null)
        {
            url.append("&createdOn="); url.append(createDate.getTime());
        }
  
        // Each part of the session's preferred locale is added only when it is non-empty. For
        // en_US the link gains "&country=US&language=en" and no variant parameter. A null locale
        // adds none of the three.
        Locale locale = WccContext.getWccSession().getLocalizationPreferences().getPreferredLanguage();

        if (locale != null)
        {
            String country = locale.getCountry();
            
            if (!StringUtils.isNullOrEmpty(country))
            {
                url.append("&country="); url.append(encode(country));
            }
            
            String language = locale.getLanguage();
            
            if (!StringUtils.isNullOrEmpty(language))
            {
                url.append("&language="); url.append(encode(language));
            }
            
            String variant = locale.getVariant();
            
            if (!StringUtils.isNullOrEmpty(variant))
            {
                url.append("&variant="); url.append(encode(variant));
            }
        }
  
        // These display settings are fixed: both fit modes are FIT_WIDTH, and the horizontal
        // splitter sits at 150 and starts collapsed.
        url.append("&pageFitMode="); url.append(encode("FIT_WIDTH"));
        url.append("&thumbnailFitMode="); url.append(encode("FIT_WIDTH"));
        url.append("&horizontalSplitterPosition="); url.append(150);
        url.append("&horizontalSplitterCollapsed="); url.append(true);
  
        return url.toString();
    }
    
    /**
     * Generates URL for the specified attachment of the specified ("parent") revision.
     * The specific revision is identified by its DID property; selection is not supported.
     * @param revision source revision
     * @param attachment specific attachment rendition of the specified revision
     * @return URL for the specified attachment of the specified revision
     * @throws NullPointerException If either revision or attachment is null
     */
    public static final String getAttachmentUrl(Revision revision, Attachment attachment)
    {
        // Only the DID and the attachment's rendition name are required. DDocName is not checked
        // because the link always selects the revision by DID.
        if (revision == null)
            throw new NullPointerException("revision");

        if (attachment == null)
            throw new NullPointerException("attachment");
        
        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        // The rendition name becomes the Rendition parameter, and DownloadType.ATTACHMENT adds
        // IsAttachment=1. externalUse is fixed to false below, so on proxied instances the result
        // is relative, for example "/wccproxy/d?dID=42&Rendition=x&IsAttachment=1".
        String extRenditionName = StringUtils.normalizeEmptyStringToNull(attachment.getExtRenditionName());

        if (extRenditionName == null)
            throw new IllegalArgumentException("Attachment must have extRenditionName property");
        
        // Specific DID constrains the use of specific attachment rendition name (do not need to specify selection method);
        // we already validated that the parent DID is not null (thus no need to specify the DID selection method)
        return getDownloadUrl(revision, RevisionSelection.SPECIFIC_REVISION, extRenditionName, DownloadType.ATTACHMENT, false);
    }
    
    /**
     * Generic API to get rendition URL.
     */
    public static final String getRenditionUrl(Revision revision, Rendition rendition)
    {
        // Picks a link by testing the rendition in a fixed order: native, web, dynamic conversion,
        // video asset, and finally a generic attachment download. The first test that matches
        // wins, so a rendition reporting both native and web takes the native path.
        if (revision == null)
            throw new NullPointerException("revision");

        if (rendition == null)
            throw new NullPointerException("rendition");
        
        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        // The rendition name is required even by branches that never use it (native, web, dynamic
        // conversion, video). A rendition without a name is therefore rejected before any branch
        // is chosen.
        String extRenditionName = StringUtils.normalizeEmptyStringToNull(rendition.getRendName());
        if (extRenditionName == null)
            throw new IllegalArgumentException("Attachment must have extRenditionName property");
        // Every branch below assigns url, so the empty initial value is never returned.
        String url = "";
        
        if(rendition.isNativeRendition())
        {
            // The native branch goes through getNativeFileUrl, which also requires a DDocName. A
            // revision with a DID but no DDocName throws here even though the link selects by DID.
            url = getNativeFileUrl(revision, RevisionSelection.SPECIFIC_REVISION, true);
        } else if (rendition.isWebRendition())
        {
            // web renditions in hcsp format are opened through their own URL
            if(rendition.getRendFormat().equals("application/hcsp"))
            {
                // Three flags are appended with "&", so the rendition's own URL must already
                // contain a query string for the result to be well formed.
                url = rendition.getRendUrl() + "&noCache=1&showSlimError=1&noSaveAs=1";
            } else
            {
               // A web rendition in any format other than application/hcsp gets the standard
               // absolute web-viewable download link.
               url = getWebViewableUrl(revision, RevisionSelection.SPECIFIC_REVISION, true); 
            }
            
        } else if(rendition.isDynamicConversion())
        {
            // Dynamic-conversion links always point straight at the content server's CGI URL,
            // whatever the instance's proxy setting.
            url = getDynamicConversionUrl(revision);
        } else if(revision.isVideoAsset())
        {
            // For a video asset, a rendition that matched none of the earlier tests is served from
            // its own URL unchanged.
            url = rendition.getRendUrl();
        } else
        {
            // index data rendition is requested by its fixed name
            if(rendition.isIndexData())
            {
                // Index-data renditions are requested by the fixed DAM_RENDITION_TOKEN name
                // instead of the rendition's own name.
                extRenditionName = DAM_RENDITION_TOKEN;
            }
            // All remaining renditions are downloaded by DID as attachments, using an absolute
            // base when the instance is proxied.
            url = getDownloadUrl(revision, RevisionSelection.SPECIFIC_REVISION, extRenditionName, DownloadType.ATTACHMENT, true); 
        }
        return url;
    }
    
     /**
     * Generates URL for the document properties page of the specified asset.
     * @param asset source item; must have a DDocName
     * @return URL for the document properties page of the specified asset
     * @throws IllegalArgumentException If the asset has no DDocName
     */
    public static final String getAssetItemPropertiesUrl(AssetBasketItem asset)
    {
        String dDocName = StringUtils.normalizeEmptyStringToNull(asset.getDDocName());
        if (dDocName == null)
            throw new IllegalArgumentException("dDocName");
        
        HttpServletRequest req = getHttpServletRequestFromFacesContext();
        StringBuilder url = getApplicationUrl(req, APPLICATION_URL_TWO_LEVELS);
        url.append("/wccdoc?");
        url.append("dDocName=");
        url.append(encode(dDocName));
        
        return url.toString();
    }

     /**
     * Generates URL for the document properties page of the specified revision of an asset.
     * @param asset source item; must have a DDocName
     * @param assetRevision specific revision of the asset; must have a DID
     * @return URL for the document properties page of the specified asset revision
     * @throws IllegalArgumentException If the asset has no DDocName or the revision has no DID
     */
    public static final String getAssetRevisionPropertiesUrl(AssetBasketItem asset, AssetBasketItem.AssetRevision assetRevision)
    {
        // Both values are validated before anything is built. The DID is then joined with "&"
        // because getAssetItemPropertiesUrl already ends in a query string, giving for example
        // ".../wccdoc?dDocName=ABC&dID=42".
        String dDocName = StringUtils.normalizeEmptyStringToNull(asset.getDDocName());
        BigInteger dID = assetRevision.getDID();

        if (dDocName == null)
            throw new IllegalArgumentException("dDocName");
        if (dID == null)
            throw new IllegalArgumentException("dID");
        
        StringBuilder url = new StringBuilder();;
        url.append(getAssetItemPropertiesUrl(asset));
        url.append("&");
        url.append("dID="); url.append(dID);
        return url.toString();
    }
    
    /**
     * asset rendition url.
     */
    public static final String getAssetRenditionUrl(AssetBasketItem.Rendition rendition)
    {   
        // The assertion only runs when the JVM has assertions enabled.
        final BigInteger dID = rendition.getDID();
        assert dID != null;
        
        String wccInstanceName = rendition.getWccInstanceName();

        // The rendition's instance decides whether the link below is proxied or direct.
        final WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
        String renditionUrl = null;
        
        // video renditions other than native and web are downloaded through their own URL
        if(rendition.isVideoRendition() && !rendition.isNativeRendition() && !rendition.isWebRendition()) {
            // Video renditions that are neither native nor web bypass both URL forms and use their
            // own URL.
            renditionUrl = rendition.getRenUrl();
        } else {
            // A null builder means the instance proxies content, so the absolute "/wccproxy/d"
            // endpoint is used. Otherwise the builder already holds the CGI URL and GET_FILE is
            // requested.
            StringBuilder url = getWccInstanceCgiUrl(wccInstance);
            
            if (url == null) {
                url = getContentProxyServletBaseUrl();
                url.append("/d?");
                url.append("dID=");
                url.append(dID);
                
                // Flag "n" adds no Rendition parameter, "w" sends "web", and any other flag sends
                // the encoded rendition label. For example, flag "x" with label "Thumb" yields
                // "&Rendition=Thumb&IsAttachment=1".
                if (!"n".equals(rendition.getRenFlag())) {
                    url.append("&Rendition=");
                    if("w".equals(rendition.getRenFlag())) {
                        // for web rendition we want to send 'web' rather than actual rendition label
                        url.append(encode("web"));
                    } else {
                        url.append(encode(rendition.getRenLabel()));
                    }
                }
                // IsAttachment=1 is added only when the flag is neither "n" nor "w", which is
                // exactly the case where the label itself was sent.
                if (!"n".equals(rendition.getRenFlag()) && !"w".equals(rendition.getRenFlag())) {
                    url.append("&IsAttachment=1");
                }
            } else {
                // The direct branch repeats the proxied parameter rules under IdcService=GET_FILE.
                url.append("?IdcService=GET_FILE&");
                url.append("dID=");
                url.append(dID);
                
                if (!"n".equals(rendition.getRenFlag())) {
                    url.append("&Rendition=");
                    if("w".equals(rendition.getRenFlag())) {
                        // for web rendition we want to send 'web' rather than actual rendition label
                        url.append(encode("web"));
                    } else {
                        url.append(encode(rendition.getRenLabel()));
                    }
                }
                if (!"n".equals(rendition.getRenFlag()) && !"w".equals(rendition.getRenFlag())) {
                    url.append("&IsAttachment=1");
                }
                // noCache and showSlimError are added only on the direct content-server link.
                url.append("&noCache=1&showSlimError=1");
            }
            renditionUrl = url.toString();
        }
        return renditionUrl;
    }    
    /**
     * Generates URL that points at the thumbnail image for specified revision. If the source
     * revision does not have a thumbnail or if it is in a format that cannot be used directly 
     * by regular web browsers, the method returns null.
     * @param revision source revision; must have non-null DID
     * @return URL that points at the thumbnail image for the specified revision
     * @throws NullPointerException If the specified revision is null
     * @throws IllegalArgumentException If the specified revision does not have a DID property set
     */
    public static final String getThumbnailImageUrl(Revision revision)
    {
        // Validates the revision and delegates. The result can be null when neither rendition
        // field carries a usable thumbnail flag.
        if (revision == null)
            throw new NullPointerException("revision");

        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");

        // Both rendition fields are passed so that the private overload can fall back from the
        // first field to the second.
        return getThumbnailImageUrl(revision.getWccInstanceName(), revision.getDID(), revision.getDRendition1(), revision.getDRendition2());
    }
    
    /**
     * Generates URL that points at the thumbnail image for specified revision. If the source
     * revision does not have a thumbnail or if it is in a format that cannot be used directly 
     * by regular web browsers, the method returns null.
     * @param revision source revision; must have non-null DID
     * @return URL that points at the thumbnail image for the specified revision
     * @throws NullPointerException If the specified revision is null
     * @throws IllegalArgumentException If the specified revision does not have a DID property set
     */
    public static final String getThumbnailImageUrl(AssetBasketItem.AssetRevision revision)
    {
        // Works the same way for basket asset revisions; only the wording of the missing-DID
        // message differs.
        if (revision == null)
            throw new NullPointerException("revision");

        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Asset must have DID property");

        return getThumbnailImageUrl(revision.getWccInstanceName(), revision.getDID(), revision.getDRendition1(), revision.getDRendition2());        
    }
    
    /**
     * Generates URL for the annotation download of the specified
     * revision, which is either Annotated TIFF, or Annotated PDF.
     * @param revision Revision to be downloaded
     * @param type Type of annotation download (either tiff, or pdf)
     * @return URL for the download of the annotation for the specified revision
     */
    public static final String getAnnotationDownloadUrl(Revision revision, String type) {
        // The type "pdf" or "tiff" selects both a proxy command and a content-server service. Any
        // other value leaves both null, and the assertion for the branch taken below checks the
        // one it uses.
        assert revision != null;
        final BigInteger dID = revision.getDID();
        assert dID != null;
        
        String annotationUrl = null;
        
        String cmd = null;
        String service = null;
        
        if("pdf".equals(type)) {
            cmd = "pdfa";
            service = "GET_ANNOTATED_PDF";
        } else if("tiff".equals(type)) {
            cmd = "tifa";
            service = "GET_ANNOTATED_TIFF";
        }
        
        String wccInstanceName = revision.getWccInstanceName();                        
        WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
        
        WccInstanceConfiguration wccInstanceConfiguration = wccInstance.getWccInstanceConfiguration();
        StringBuilder urlsb = new StringBuilder(80);
        
        // A proxied instance gets a relative path such as "/wccproxy/pdfa/42". A direct instance
        // gets an absolute CGI link such as "<cgi>?IdcService=GET_ANNOTATED_PDF&dID=42".
        if (wccInstanceConfiguration.isProxiedContentEnabled()) {
            assert cmd != null;
            
            urlsb.append("/wccproxy");
            urlsb.append("/"); urlsb.append(cmd);
            urlsb.append("/"); urlsb.append(dID);
        } else {    
            assert service != null;
            
            // The proxy flag is read here directly instead of through getWccInstanceCgiUrl, with
            // the same effect: the CGI URL is used only when proxying is off.
            String cgiUrl = ConfigurationManager.getInstance().getHttpAbsoluteCgiUrl(wccInstance);
            urlsb.append(cgiUrl);
            urlsb.append("?IdcService="); urlsb.append(service);
            urlsb.append("&");
            urlsb.append("dID=");
            urlsb.append(dID);
        }

        annotationUrl = urlsb.toString();
        return annotationUrl;
    }
    
    /**
     * Generates URL for the document properties of the specified revision.
     * @param revision source revision
     * @param selection revision selection (e.g. the latest released revision)
     * @param externalUse specifies whether the URL is for an external component loaded from the
     *                    client-side (as opposed to being loaded server-side and emitted inside
     *                    HTML as part of a JSF lifecycle)
     * @return URL for the document properties of the specified revision
     * @throws NullPointerException If either revision or selection is null
     * @throws IllegalArgumentException If the specified revision does not specify "DID" or "DDocName" properties
     */
    public static final String getDocumentPropertiesUrl(Revision revision, RevisionSelection selection, boolean externalUse)
    {
        // DDocName and DID are both required even though LATEST_RELEASED leaves the DID out of the
        // link.
        if (revision == null)
            throw new NullPointerException("revision");
        
        if (selection == null)
            throw new NullPointerException("selection");
        
        String dDocName = StringUtils.normalizeEmptyStringToNull(revision.getDDocName());
        
        if (dDocName == null)
            throw new IllegalArgumentException("Revision must have DDocName property");
        
        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        HttpServletRequest req = getHttpServletRequestFromFacesContext();
        StringBuilder url;
        
        // externalUse gives an absolute base with context and servlet path. Otherwise the link
        // starts with the servlet path alone, for example "/faces/wccdoc?...".
        if(externalUse) {
            url = getApplicationUrl(req, APPLICATION_URL_TWO_LEVELS);
        } else {
            url = new StringBuilder(50);
            url.append(req.getServletPath()); // e.g. "/faces"
        }
        url.append("/wccdoc?");

        // SPECIFIC_REVISION yields "dID=42&dDocName=ABC" and LATEST_RELEASED yields
        // "dDocName=ABC". The "&" written after the DID lets dDocName be appended the same way in
        // both cases.
        switch (selection)
        {
            case SPECIFIC_REVISION:
                url.append("dID=");
                url.append(dID);
                url.append("&");
                break;
                
            case LATEST_RELEASED:
                break;
                
            default:
                // Reached only by a RevisionSelection constant that has no case in this switch.
                throw new UnsupportedOperationException("Selection method not supported: " + selection);
        }
        
        url.append("dDocName=");
        url.append(encode(dDocName));
         
        return url.toString();
    }
    
    /**
     * Resolves the document identified by the request parameters.
     * This API looks for the "dDocName" parameter on the request that specifies
     * the document using its DDocName property and resolves it to the latest
     * available revision.
     * <p/>
     * NOTE: if a specific revision must be resolved, the getRevisionFromRequest method must be used instead.
     * @return revision as determined by the "dDocName" parameter on the request; null if revision does not exist
     */
    public static final Revision getLatestRevisionFromRequest()
    {
        // In a bounded task flow the DDocName comes from TaskFlowBean; otherwise it comes from the
        // "dDocName" request parameter. The method returns null after registering an error when
        // the name is missing or the lookup fails with a user error.
        Revision revision = null;
        String dDocName;

        if (TaskFlowBean.isBoundedTaskFlow())
        {
            dDocName = TaskFlowBean.getDDocName();
        }
        else
        {
            HttpServletRequest request = getHttpServletRequestFromFacesContext();

            dDocName = request.getParameter("dDocName");
        }
        
        // Only null counts as missing here. An empty parameter is passed on to findByDDocName,
        // whereas getRevisionFromRequest first normalizes empty values.
        if (dDocName == null)
        {
            registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_MISSING_DDOCNAME");
        }
        else
        {
            try
            {
                revision = DocumentManager.getInstance().findByDDocName(null, dDocName, false);
            }
            catch (Exception e)
            {
                // When getUserError returns null no message is registered, but the method still
                // returns null.
                WccException userError = WccExceptionHandler.getUserError(e);
                
                if (userError != null)
                {
                    // If request error here, treat this document as invalid.
                    registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_INVALID_DOCUMENT");
                } 
            }
        }
        
        return revision;
    }
    
    /**
     * Resolves the revision identified by the request parameters.
     * This API looks for the "dDocName" and "dID" parameters on the request, 
     * which specify the revision by its DDocName and DID properties, respectively.
     *
     * @return revision as determined by the "dID" and "dDocName" parameters on the request; null if revision does not exist
     */
    public static final Revision getRevisionFromRequest()
    {
        // The inputs come from one of three places: request-scope values during in-place
        // navigation, task-flow parameters at initialization, or HTTP parameters outside a task
        // flow.
        Revision revision = null;
        String dID;
        String dDocName;

        if (TaskFlowBean.isBoundedTaskFlow())
        {
            if (TaskFlowBean.isInplaceNavigation())
            {
                // in-place navigation (document info page)
                dID = TaskFlowBean.getRequestScopeDID();
                dDocName = TaskFlowBean.getRequestScopeDDocName();
            }
            else
            {
                // initialization
                dID = TaskFlowBean.getDID();
                dDocName = TaskFlowBean.getDDocName();
            }
        }
        else
        {
            HttpServletRequest request = getHttpServletRequestFromFacesContext();

            dID = request.getParameter("dID");
            dDocName = request.getParameter("dDocName");
        }
        
        // Both inputs are normalized, so an empty parameter is handled as absent by
        // resolveRevision.
        dID = StringUtils.normalizeEmptyStringToNull(dID);
        dDocName = StringUtils.normalizeEmptyStringToNull(dDocName);
        
        // With a null DID, resolveRevision looks the document up by DDocName. If the DDocName is
        // null as well, it registers the missing-both error.
        if (dID == null)
        {
            // Specific DID not specified, resolve revision by using DDocName (latest revision)
            revision = resolveRevision(null, dDocName);
        }
        else
        {
            // Specific DID specified, resolve specific revision
            BigInteger dIDL;
            
            try
            {
                // The BigInteger constructor rejects signs in the wrong place, letters and
                // surrounding spaces. Input such as "12a" or " 12" registers INVALID_DID and
                // returns null without any lookup.
                dIDL = new BigInteger(dID);
            }
            catch (NumberFormatException nfe)
            {
                dIDL = null;
                registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_INVALID_DID");
            }
            
            if (dIDL != null)
            {
                revision = resolveRevision(dIDL, dDocName);
            }
                        
        }
        
        return revision;
    }
    
    /**
     * A DID takes precedence over a DDocName. When both are given, the DDocName serves as a
     * consistency check and as the fallback if the DID lookup fails. Errors are registered, not
     * thrown, and null means nothing was resolved.
     */
    public static final Revision resolveRevision(BigInteger dID, String dDocName)
    {
        Revision revision = null;
        
        dDocName = StringUtils.normalizeEmptyStringToNull(dDocName);
        
        if (dID == null && dDocName == null)
        {
            registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_MISSING_DDOCNAME_AND_DID");
        }
        else if (dID != null)
        {
            // Specific DID specified
            try
            {
                // The DDocName of the revision found by DID is compared against the requested name
                // when one was given.
                revision = DocumentManager.getInstance().findByDID(null, dID);
            
                // The comparison is a case-sensitive equals. For example, DID 42 belonging to
                // "ABC" with a request naming "XYZ" yields null and a mismatch error.
                if (dDocName != null && !dDocName.equals(revision.getDDocName()))
                {
                    revision = null;
            
                    registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_DDOCNAME_DID_MISMATCH");
                }
            }
            catch (Exception e)
            {
                WccException userError = WccExceptionHandler.getUserError(e);
                
                if (userError != null)
                {
                    if (dDocName == null)
                    {
                        // DID is specified but resolving fails (no DDocName as backup); invalid revision request.
                        registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_INVALID_REVISION");
                    }
                    else
                    {
                        // DID is specified and resolving fails; instead of giving up completely,
                        // look for the latest revision of the document and switch to that
                        try
                        {
                            // The fallback warning is always added through MessageUtils, even
                            // inside a bounded task flow, where errors would otherwise go to
                            // TaskFlowBean.
                            revision = DocumentManager.getInstance().findByDDocName(null, dDocName, true);
                            
                            MessageUtils.addWccWarningMessage(DocInfoBundle.class, "WARNING_MESSAGE_LATEST_REVISION_INSTEAD_OF_SPECIFIED");
                        }
                        catch (Exception e2)
                        {
                            userError = WccExceptionHandler.getUserError(e2);
                            
                            if (userError != null)
                            {
                                // If request error here, treat this document as invalid.
                                registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_INVALID_DOCUMENT");
                            }                                
                        }
                    }
                }
            }            
        }
        else
        {
            // ..yet we still have a null DID
            assert dID == null && dDocName != null;
            
            try
            {
                // With no DID, the latest revision is found by DDocName.
                revision = DocumentManager.getInstance().findByDDocName(null, dDocName, true);
            }
            catch (Exception e)
            {
                WccException userError = WccExceptionHandler.getUserError(e);
                
                if (userError != null)
                {
                    registerErrorMessage(DocInfoBundle.class, "ERROR_MESSAGE_INVALID_DOCUMENT");
                } 
            }
        }

        return revision;
    }

    /**
     * Generates URL for the specified folder.
     * @param folder source Wcc folder; must have non-null FFolderGUID
     * @return URL for the specified Wcc folder
     * @throws NullPointerException If the specified folder is null
     * @throws IllegalArgumentException If the specified folder does not have a FFolderGUID property set
     */
    public static final String getFolderUrl(Folder folder)
    {
        // A folder-page template from TaskFlowBean takes precedence. Without one, the method
        // builds an absolute wccmain link by GUID that includes the servlet path.
        if (folder == null)
            throw new NullPointerException("folder");

        String fFolderGUID = StringUtils.normalizeEmptyStringToNull(folder.getFFolderGUID());

        if (fFolderGUID == null)
            throw new IllegalArgumentException("Folder must have FFolderGUID property");

        String returnURL = null;
        // When a template is set, getFolderLinkURLfromTemplate validates it and can throw
        // IllegalArgumentException. It can also reload the folder by GUID when the folder's path
        // is unknown.
        String urlTemplate = TaskFlowBean.getFolderPageUrlTemplate();
        if (urlTemplate != null) {
            returnURL = getFolderLinkURLfromTemplate(urlTemplate, folder);
        } else {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            StringBuilder url = getApplicationUrl(req, APPLICATION_URL_TWO_LEVELS);
            url.append("/wccmain?");
            url.append("fFolderGUID=");
            url.append(encode(fFolderGUID));
            returnURL = url.toString();
        }
        
        return returnURL;
    }

    /**
     * Generates URL for the Wcc folder specified by path.
     * @param path source Wcc folder path; must not be null
     * @return URL for the specified Wcc folder
     * @throws NullPointerException If the specified path is null
     */
    public static final String getFolderUrl(String path, boolean externalUse)
    {
        // The path is form-encoded, so "/Contribution Folders" becomes "%2FContribution+Folders"
        // in the link.
        if (path == null)
            throw new NullPointerException("path");

        HttpServletRequest req = getHttpServletRequestFromFacesContext();
        StringBuilder url;
        
        if(externalUse) {
            url = getApplicationUrl(req, APPLICATION_URL_TWO_LEVELS);
        } else {
            url = new StringBuilder(50);
            url.append(req.getServletPath()); // e.g. "/faces"
        }
        url.append("/wccmain?");
        url.append("path=");
        url.append(encode(path));
        
        return url.toString();
    }    
    
    /**
     * Resolves a Wcc folder based on the specific request parameter(s).
     * This API looks for the "fFolderGUID" or the "path" request parameter; one and only one
     * must be present.
     * @return URL Wcc folder as determined by the "fFolderGUID" or the "path" request parameter; null
     *         if neither parameters are present, or if both "fFolderGUID" and "path" are present, or if
     *         the indicated folder does not exist
     */
    public static final Folder getFolderFromRequest(boolean folderRequired)
    {
        // Inside a bounded task flow, TaskFlowBean may already hold a resolved folder; in that
        // case no parameters are read and no lookup is made.
        Folder folder = null;
        String fFolderGUID = null;      
        String path = null;

        if (TaskFlowBean.isBoundedTaskFlow())
        {
            folder = TaskFlowBean.getResolvedFolder();

            if (folder == null)
            {
                fFolderGUID = TaskFlowBean.getFFolderGUID();
                path = TaskFlowBean.getPath();
            }
        }
        else
        {
            HttpServletRequest request = getHttpServletRequestFromFacesContext();
            fFolderGUID = request.getParameter("fFolderGUID");
            path = request.getParameter("path");
        }

        if (folder == null)
        {
            // The checks run in order (neither given, both given, empty GUID, unsafe GUID, empty
            // path) and the first match decides. A missing reference is reported only when
            // folderRequired is true. A GUID that fails isSafeFolderGuidFromRequest throws
            // SecurityException instead of registering a message.
            if (fFolderGUID == null && path == null)
            {
                if (folderRequired)
                    registerErrorMessage(MainBundle.class, "ERROR_MESSAGE_MISSING_FOLDER");
            }
            else if (fFolderGUID != null && path != null)
            {
                // Both FFolderGUID and path are specified, but only one must be specified
                registerErrorMessage(MainBundle.class, "ERROR_MESSAGE_AMBIGUOUS_FOLDER_REFERENCE");
            }
            else if (fFolderGUID != null && fFolderGUID.isEmpty())
            {
                // FFolderGUID is empty
                registerErrorMessage(MainBundle.class, "ERROR_INVALID_PARAMETER_VALUE", "fFolderGUID");
            }
            else if (fFolderGUID != null && !isSafeFolderGuidFromRequest(fFolderGUID))
            {
                // fFolderGUID is invalid / vulnerable to known attacks
                throw new SecurityException("Invalid folder GUID");
            }
            else if (path != null && path.isEmpty())
            {
                // Path is empty
                registerErrorMessage(MainBundle.class, "ERROR_INVALID_PARAMETER_VALUE", "path");
            }
            else
            {
            	// This point should only be reached when specified exactly one folder reference ( {FFolderGUID|Path} )
                assert (fFolderGUID != null) != (path != null);
                
                // Exactly one reference is present at this point. A lookup failure that maps to a
                // user error registers CANNOT_RESOLVE_FOLDER. Any other failure registers nothing,
                // and null is returned either way.
                try
                {
                    if (fFolderGUID != null)
                    {
                        assert path == null;
                        
                        // Resolve by fFolderGUID
                        folder = FolderManager.getInstance().findByGuid(null, fFolderGUID);
                    }
                    else
                    {
                        assert path != null;
                        
                        // Resolve by path
                        folder = FolderManager.getInstance().findByPath(null, path);
                    }
                }
                catch(Exception e)
                {
                    WccException userError = WccExceptionHandler.getUserError(e);
                    
                    if (userError != null)
                    {
                        registerErrorMessage(MainBundle.class, "ERROR_MESSAGE_CANNOT_RESOLVE_FOLDER");
                    }
                }
            }
        }

        return folder;
    }

    /**
     * Validate the passed in string as a safe folder GUID.
     * A folder GUID is considered to be safe if it is:
     * - Either not empty or null and not longer than 256 characters,
     * - Composed only by letters, digits, underscore (_), dash (-) and colon (:) characters,
     * - For trash folder GUIDs, equal to the trash folder GUID of the current user.
     *
     * This method is not intending to be a complete security check.
     * 
     * @param fFolderGUID folder GUID taken from the request
     * @return true if the folder GUID is valid, false otherwise
     */
    private static boolean isSafeFolderGuidFromRequest(String fFolderGUID)
    {
        // Accepts lengths from 1 to 256. Character.isLetterOrDigit also accepts non-ASCII letters
        // and digits. For example, "FLD_A:12-x" passes, while "a/b" fails at the slash.
        if (fFolderGUID == null || fFolderGUID.length() == 0 || fFolderGUID.length() > 256)
            return false;
        
        for (int i = 0; i < fFolderGUID.length(); ++i)
        {
            char c = fFolderGUID.charAt(i);
            
            boolean valid = Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':';
                    
            if (!valid)
                return false;
        }
        
        // validate that the requested trash folder is the same as the server expects
        if (fFolderGUID.startsWith("FLD_TRASH:"))
            return (fFolderGUID.equals(FolderManager.getInstance().getUserTrashFolderGuid(null)));

        // Reached only for GUIDs without the "FLD_TRASH:" prefix. GUIDs with that prefix return
        // the result of comparing against the current user's trash folder GUID instead.
        return true;
    }
    
    /**
     * Returns the URL for temporary upload (as part of on-transaction).
     * @param externalUse - whether the URL is to be used from a client-side component or not.
     * @return the URL for temporary upload
     */
    public static final String getTemporaryUploadUrl(boolean externalUse)
    {
        // An external link is the absolute proxy base plus "/u". An internal link is context path
        // plus "/wccproxy/u", for example "/wcc/wccproxy/u". This internal form includes the
        // context path, unlike getDownloadUrl's internal "/wccproxy".
        String cmd = "/u";
        String url;
        
        if(externalUse) {
            StringBuilder sb = getContentProxyServletBaseUrl();
            sb.append(cmd);
            url = sb.toString();
        } else {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            url = new StringBuilder().append(req.getContextPath()).append("/wccproxy").append(cmd).toString(); 
        }
        
        return url;        
    }
    
    /**
     * Returns the URL to delete a temporary upload (as part of on-transaction).
     * @param externalUse - whether the URL is to be used from a client-side component or not.
     * @return the URL to delete a temporary upload
     */
    public static final String getDeleteTemporaryUploadUrl(boolean externalUse)
    {
        // Has the same shape as getTemporaryUploadUrl, with command "/du" giving for example
        // "/wcc/wccproxy/du".
        String cmd = "/du";
        String url;
        
        if(externalUse)
        {
            StringBuilder sb = getContentProxyServletBaseUrl();
            sb.append(cmd);
            url = sb.toString();
        }
        else
        {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            url = new StringBuilder().append(req.getContextPath()).append("/wccproxy").append(cmd).toString();
        }
        
        return url;
    }    

    /**
     * Returns the URL for temporary attachment upload.
     * @param externalUse - whether the URL is to be used from a client-side component or not.
     * @return the URL for temporary attachment upload
     */
    public static final String getTemporaryAttchUploadUrl(boolean externalUse)
    {
        // Has the same shape as getTemporaryUploadUrl, with command "/a" for attachment uploads.
        String cmd = "/a";
        String url;
        
        if(externalUse)
        {
            StringBuilder sb = getContentProxyServletBaseUrl();
            sb.append(cmd);
            url = sb.toString();
        }
        else
        {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            url = new StringBuilder().append(req.getContextPath()).append("/wccproxy").append(cmd).toString();
        }
        
        return url;
    }

    /**
     * Returns the URL to delete a temporary attachment upload.
     * @param externalUse - whether the URL is to be used from a client-side component or not.
     * @return the URL to delete a temporary attachment upload
     */
    public static final String getDeleteTemporaryAttchUploadUrl(boolean externalUse)
    {
        // Has the same shape as getTemporaryUploadUrl, with command "/da".
        String cmd = "/da";
        String url;
        
        if(externalUse)
        {
            StringBuilder sb = getContentProxyServletBaseUrl();
            sb.append(cmd);
            url = sb.toString();
        }
        else
        {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            url = new StringBuilder().append(req.getContextPath()).append("/wccproxy").append(cmd).toString();
        }
        
        return url;
    }

    /**
     * Returns the URL for temporary rendition upload.
     * @param externalUse - whether the URL is to be used from a client-side component or not.
     * @return the URL for temporary rendition upload
     */
    public static final String getTemporaryRendUploadUrl(boolean externalUse)
    {
        // Has the same shape as getTemporaryUploadUrl, with command "/r" for rendition uploads.
        String cmd = "/r";
        String url;
        
        if(externalUse)
        {
            StringBuilder sb = getContentProxyServletBaseUrl();
            sb.append(cmd);
            url = sb.toString();
        }
        else
        {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            url = new StringBuilder().append(req.getContextPath()).append("/wccproxy").append(cmd).toString();
        }
        
        return url;
    }

    /**
     * Returns the URL to delete a temporary rendition upload.
     * @param externalUse - whether the URL is to be used from a client-side component or not.
     * @return the URL to delete a temporary rendition upload
     */
    public static final String getDeleteTemporaryRendUploadUrl(boolean externalUse)
    {
        // Has the same shape as getTemporaryUploadUrl, with command "/dr".
        String cmd = "/dr";
        String url;
        
        if(externalUse)
        {
            StringBuilder sb = getContentProxyServletBaseUrl();
            sb.append(cmd);
            url = sb.toString();
        }
        else
        {
            HttpServletRequest req = getHttpServletRequestFromFacesContext();
            url = new StringBuilder().append(req.getContextPath()).append("/wccproxy").append(cmd).toString();
        }
        
        return url;
    }

    /**
     * Returns package URL to retrieve multiple renditions in a bundle
     * @param renditions
     * @return the URL that returns the bundle
     */
    public static final String getRenditionsBundleUrl(ArrayList<Rendition> renditions)
    {
        // An empty list is rejected with the same NullPointerException as a null one.
        if(renditions == null || renditions.size() == 0)
        {
            throw new NullPointerException("renditions");
        }
        else
        {
            // Only the first rendition's instance decides between the proxied and direct forms for
            // the whole bundle.
            String wccInstanceName = renditions.get(0).getWccInstanceName();    
            
            WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
            StringBuilder url = getWccInstanceCgiUrl(wccInstance);
                    
            if (url == null)
            {    
                // The proxy base builder's text is copied into a new builder, and the parameters
                // are appended to the copy.
                url = new StringBuilder(50);
                url.append(getContentProxyServletBaseUrl());
                url.append("/zip?");
                
                // Each rendition gets numbered keys from 0 upward. Two renditions give
                // "/zip?&pkg:dID0=..&pkg:dDocName0=..&pkg:Rendition0=..&pkg:RevisionSelectionMethod0=Specific&pkg:dID1=...".
                // The first parameter follows "?" with a leading "&".
                for(int i=0; i < renditions.size(); i++)
                {
                    Rendition rendition = renditions.get(i);
                    
                    url.append("&pkg:dID"+i+"=");
                    url.append(rendition.getRevision().getDID());
                    url.append("&pkg:dDocName"+i+"=");
                    url.append(rendition.getRevision().getDDocName());
                    url.append("&pkg:Rendition"+i+"=");
                    url.append(rendition.getRenditionLabel());
                    url.append("&pkg:RevisionSelectionMethod"+i+"=Specific");
                    
                    // Only renditions whose type is "video" get a numbered AuxRenditionType=media
                    // entry.
                    if("video".equals(rendition.getRendType()))
                    {
                        url.append("&pkg:AuxRenditionType"+i+"=media");
                    }
                }
                // The key list is form-encoded, so commas become "%2C" and colons "%3A".
                url.append("&bundleKeys="+encode("pkg:dDocName,pkg:dID,pkg:Rendition,pkg:RevisionSelectionMethod,pkg:AuxRenditionType"));
            }
            else
            {
                // The direct branch writes the same numbered parameters after
                // IdcService=GET_ZIP_BUNDLE.
                url.append("?IdcService=GET_ZIP_BUNDLE&");
                
                for(int i=0; i < renditions.size(); i++)
                {
                    Rendition rendition = renditions.get(i);
                    
                    url.append("&pkg:dID"+i+"=");
                    url.append(rendition.getRevision().getDID());
                    url.append("&pkg:dDocName"+i+"=");
                    url.append(rendition.getRevision().getDDocName());
                    url.append("&pkg:Rendition"+i+"=");
                    url.append(rendition.getRenditionLabel());
                    url.append("&pkg:RevisionSelectionMethod"+i+"=Specific");
                    
                    if("video".equals(rendition.getRendType()))
                    {
                        url.append("&pkg:AuxRenditionType"+i+"=media");
                    }
                }
                url.append("&bundleKeys="+encode("pkg:dDocName,pkg:dID,pkg:Rendition,pkg:RevisionSelectionMethod,pkg:AuxRenditionType"));
            }
            
            return url.toString();
        }
    }
    
     /**
     * Returns package URL to retrieve multiple assets in a bundle
     * @param assets
     * @return the URL that returns the bundle
     */
    public static final String getAssetsBundleUrl(ArrayList<AssetBasketItem> assets)
    {
        if(assets == null || assets.size() == 0)
        {
            throw new NullPointerException("assets");
        }
        else
        {
            String wccInstanceName = assets.get(0).getWccInstanceName();    
            
            WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
            StringBuilder url = getWccInstanceCgiUrl(wccInstance);
            // numItems is a single counter over all assets, revisions and renditions. For example,
            // asset A with two renditions and asset B with one produce indices 0, 1 and 2.
            int numItems = 0;
                    
            if (url == null)
            {    
                url = new StringBuilder(50);
                url.append(getContentProxyServletBaseUrl());
                url.append("/zip?");
                
                for(AssetBasketItem asset : assets)
                {
                    for(AssetBasketItem.AssetRevision assetRevision : asset.getRevisions())
                    {
                        for(AssetBasketItem.Rendition rendition : assetRevision.getRenditions())
                        {
                            // Each entry takes its DID from the rendition and its DDocName from
                            // the owning asset.
                            url.append("&pkg:dID"+numItems+"=");
                            url.append(rendition.getDID());
                            url.append("&pkg:dDocName"+numItems+"=");
                            url.append(asset.getDDocName());
                            url.append("&pkg:Rendition"+numItems+"=");
                            url.append(rendition.getRenditionName());
                            url.append("&pkg:RevisionSelectionMethod"+numItems+"=Specific");
                            numItems++;
                        }
                    }
                }
                url.append("&bundleKeys="+encode("pkg:dDocName,pkg:dID,pkg:Rendition,pkg:RevisionSelectionMethod,pkg:AuxRenditionType"));
            }
            else
            {
                url.append("?IdcService=GET_ZIP_BUNDLE&");
                
                for(AssetBasketItem asset : assets)
                {
                    for(AssetBasketItem.AssetRevision assetRevision : asset.getRevisions())
                    {
                        for(AssetBasketItem.Rendition rendition : assetRevision.getRenditions())
                        {
                            url.append("&pkg:dID"+numItems+"=");
                            url.append(rendition.getDID());
                            url.append("&pkg:dDocName"+numItems+"=");
                            url.append(asset.getDDocName());
                            url.append("&pkg:Rendition"+numItems+"=");
                            url.append(rendition.getRenditionName());
                            url.append("&pkg:RevisionSelectionMethod"+numItems+"=Specific");
                            
                            numItems++;
                        }
                    }
                }
                url.append("&bundleKeys="+encode("pkg:dDocName,pkg:dID,pkg:Rendition,pkg:RevisionSelectionMethod,pkg:AuxRenditionType"));
            }
            
            return url.toString();
        }
    }

    
    /**
     * Returns the URL for help topic with the specified Id.
     * @param helpTopicId Id of the help topic; must not be null
     * @return the URL for the help topic with the specified Id
     * @throws NullPointerException If the helpTopicId is null
     */
    public static final String getHelpTopicUrl(String helpTopicId)
    {
        // The base is the OHW path from TaskFlowBean when it is set; otherwise it is context path
        // plus OHW_SERVLET_PATH, for example "/wcc/wccuh?topic=t1&locale=en_US". The locale text
        // comes from Locale.toString.
        if (helpTopicId == null)
            throw new NullPointerException("helpTopicId");
        
        Locale preferredLanguage = WccContext.getWccSession().getLocalizationPreferences().getPreferredLanguage();
        HttpServletRequest req = getHttpServletRequestFromFacesContext();
        String ruiOHWContextServletPath = TaskFlowBean.getOHWContextServletPath();
        StringBuilder url = new StringBuilder(50);
        
        if (ruiOHWContextServletPath == null)
        {
            url.append(req.getContextPath());
            url.append(OHW_SERVLET_PATH);
        }
        else
        {
            url.append(ruiOHWContextServletPath);
        }
        
        url.append("?topic="); url.append(encode(helpTopicId));
        if (preferredLanguage != null)
        {
            url.append("&locale="); url.append(encode(preferredLanguage.toString()));
        }
        
        s_Logger.log(Level.FINER, "help topic URL = ", new Object[] {url.toString()});

        return url.toString();
    }    
    
    /**
     * Returns the full URL of the application servlet. This URL includes the scheme, host, port,
     * context path, and servlet path of the servlet.
     * @return the full URL of the application from the current faces context
     */
    public static final String getApplicationServletBaseUrl()
    {
        StringBuilder sb = getApplicationUrl(getHttpServletRequestFromFacesContext(), APPLICATION_URL_TWO_LEVELS);
        return sb.toString();
    }

    /**
     * Returns the base URL of the application. This URL includes the scheme, host and port
     * of the application.
     * @return the base URL of the application from the current HTTP servlet request
     */
    public static final String getBaseApplicationUrl()
    {
        return getBaseApplicationUrl(getHttpServletRequestFromFacesContext());
    }

    /**
     * Returns the base URL of the application. This URL includes the scheme, host and port
     * of the application.
     * @param httpRequest the {@link HttpServletRequest} to be used to calculate the result
     * @return the base URL of the application from the specified HTTP servlet request
     */
    public static final String getBaseApplicationUrl(HttpServletRequest httpRequest)
    {
        // Zero level gives only scheme, host and port, or the configured application URL when one
        // is set.
        StringBuilder sb = getApplicationUrl(httpRequest, APPLICATION_URL_ZERO_LEVEL);
        return sb.toString();
    }

    /**
     * Determines the upload profile defined in a request.  By convention, a profile is
     * denoted by a "dpTriggerValue" request parameter that identifies the profile trigger
     * by its value.
     * <p/>
     * An upload profile specifies the required and default metadata values, as well as
     * the available renditions and their default content source (primary file path, alternate
     * file path, etc.).
     *
     * @return The profile with the specified trigger value; null if dpTriggerValue is invalid or not present
     */
    public static final Profile getUploadProfileFromRequest()
    {
        // Profile type 1 selects upload profiles in getProfileFromRequest.
        return getProfileFromRequest(1);
    }

    /**
     * Resolves an advanced search profile as defined by the "dpTriggerValue" request parameter.
     * A profile trigger is a named metadata profile that provides defaults values for the search
     * form.
     * <p/>
     * A null trigger value implies the default profile, which are the default values for search
     * forms.
     *
     * @return The profile with the specified trigger value; null if profile is invalid
     */
    public static final Profile getAdvancedSearchProfileFromRequest()
    {
        // Profile type 2 selects advanced-search profiles in getProfileFromRequest.
        return getProfileFromRequest(2);
    }
    
        
    public static final String getDynamicConversionUrl(Revision revision)
    {
        if (revision == null)
            throw new NullPointerException("revision");

        BigInteger dID = revision.getDID();
        
        if (dID == null)
            throw new IllegalArgumentException("Revision must have DID property");
        
        String wccInstanceName = revision.getWccInstanceName();
        WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
        String url = ConfigurationManager.getInstance().getHttpAbsoluteCgiUrl(wccInstance);
        url += "/_p/min?IdcService=GET_DYNAMIC_CONVERSION&dID=" + dID;
        
        return url;        
    }
    
    /**
     * Resolves the preferences of the current user with respect to locale,
     * formatting locales, time zone and date time format pattern. These preferences
     * are passed-through to various components of the application user interface.
     * <p/>
     * The request parameters are "preferredLanguage", "formattingLocale", "timeZone" and "dateTimeFormatPattern".
     * The values of these parameters must be valid as per the {@link LocaleUtil#getLocaleFromString(java.lang.String) LocaleUtil.getLocaleFromString} 
     * and {@link TimeZone#getTimeZone(java.lang.String) TimeZone.getTimeZone} APIs.
     *
     * @return the preferences of the current user in terms of localization; null if none is specified
     */
    public static final LocalizationPreferences getLocalizationPreferencesFromRequest()
    {
        String preferredLanguage;
        String formattingLocale;
        String timeZone;
        String dateTimeFormatPattern;
        
        // Inside a bounded task flow all four values come from TaskFlowBean; otherwise they come
        // from request parameters of the same names.
        if (TaskFlowBean.isBoundedTaskFlow())
        {
            preferredLanguage = TaskFlowBean.getPreferredLanguage();
            formattingLocale = TaskFlowBean.getFormattingLocale();
            timeZone = TaskFlowBean.getTimeZone();
            dateTimeFormatPattern = TaskFlowBean.getDateTimeFormatPattern();
        }
        else
        {
            HttpServletRequest request = getHttpServletRequestFromFacesContext();

            preferredLanguage = request.getParameter("preferredLanguage");
            formattingLocale = request.getParameter("formattingLocale");
            timeZone = request.getParameter("timeZone");
            dateTimeFormatPattern = request.getParameter("dateTimeFormatPattern");
        }
        
        LocalizationPreferences lp = null;
        
        // Null is returned only when all four values are null or empty. As soon as one is present,
        // the remaining empty ones become null inside the preferences object.
        if (!(StringUtils.isNullOrEmpty(preferredLanguage) && 
              StringUtils.isNullOrEmpty(formattingLocale) &&
              StringUtils.isNullOrEmpty(timeZone) &&
              StringUtils.isNullOrEmpty(dateTimeFormatPattern)))
        {
            Locale pl = StringUtils.isNullOrEmpty(preferredLanguage) ? null : LocaleUtil.getLocaleFromString(preferredLanguage);
            Locale fl = StringUtils.isNullOrEmpty(formattingLocale) ? null : LocaleUtil.getLocaleFromString(formattingLocale);
            // TimeZone.getTimeZone returns GMT for an unknown ID, so an unrecognized time zone
            // becomes GMT rather than null.
            TimeZone tz = StringUtils.isNullOrEmpty(timeZone) ? null : TimeZone.getTimeZone(timeZone);
            dateTimeFormatPattern = StringUtils.isNullOrEmpty(dateTimeFormatPattern) ? null : dateTimeFormatPattern;
            
            if (dateTimeFormatPattern != null)
            {
                try
                {
                    // The formatter is created only to validate the pattern. A pattern with an
                    // unknown letter, such as "yyyy-qq", throws, is logged at FINE and is dropped,
                    // while the other three preferences are kept.
                    new SimpleDateFormat(dateTimeFormatPattern);
                }
                catch (IllegalArgumentException exp)
                {
                    s_Logger.log(Level.FINE, 
                                 "Date time format pattern defined on the request is not valid: ", 
                                 new Object[]{dateTimeFormatPattern, "  Falling back to system default format."});
                    
                    dateTimeFormatPattern = null;
                }
            }
            
            lp = LocalizationPreferencesImpl.newInstance(pl, fl, tz, dateTimeFormatPattern);
        }
                
        return lp;
    }    

    /**
     * Gets the URL of an incoming request, composed from the request URI
     * plus the query string, if any.
     * @param request The HTTP request object.
     * @return The URL of the incoming request
     */
    public static String getIncomingRequestUrl(HttpServletRequest request)
    {
        // getRequestURI has no scheme, host or query string. For example, "/wcc/faces/wccdoc" plus
        // query "dDocName=ABC" gives "/wcc/faces/wccdoc?dDocName=ABC". The query string is reused
        // exactly as received.
        if (request == null)
            throw new NullPointerException("request");

        String incomingUrl = request.getRequestURI();
        final String queryString = request.getQueryString();
       
        if (queryString != null)
        {
            incomingUrl = incomingUrl + '?' + queryString;
        }
        
        return incomingUrl;
    }
    
    /**
     * Gets the COAO javascript URL
     */
    public static String getCoaoJS()
    {
        // Returns a relative path without the context path: "/wccproxy/coao".
        StringBuilder url = new StringBuilder();
        url.append("/wccproxy");
        url.append("/coao");
        
        return url.toString();
    }

    /**
     * Redirects the user to the ADF authentication servlet when they are not yet authenticated.
     * The incoming request URL is remembered as the destination after a successful login.
     * @param request the incoming request
     * @param response the response used for the redirect
     */
    public static void promptForAuthentication(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // The destination is stored under "success_url" in both the HttpSession and the ADF
        // session scope before the redirect is sent.
        if (request == null)
            throw new NullPointerException("request");
        
        if (response == null)
            throw new NullPointerException("response");

        // Set incoming request URL in the HttpSession to remember the original destination after we send a user whose not yet authenticated to the login page
        String incomingUrl = getIncomingRequestUrl(request);
        
        s_Logger.log(Level.FINE, "Setting incoming request URL in the HttpSession: ", new Object[]{incomingUrl});

        // getSession(false) never creates a session, so when no session exists only the ADF
        // session scope receives the URL.
        HttpSession httpSession = request.getSession(false);
        
        if (httpSession != null)
        {
            httpSession.setAttribute("success_url", incomingUrl);
        }
        
        Map sessionScope = ADFContext.getCurrent().getSessionScope();
        assert sessionScope != null;
        
        sessionScope.put("success_url", incomingUrl);
        
        String authUrl = request.getContextPath() + AUTHENTICATION_SERVLET_LOGIN_URL;
        s_Logger.log(Level.FINE, "Authentication URL: ", new Object[]{authUrl});
            
        // Per the Servlet API, encodeRedirectURL may add the session ID to the URL when cookies
        // are not in use.
        authUrl = response.encodeRedirectURL(authUrl);
        s_Logger.log(Level.FINE, "Redirecting to encoded URL: ", new Object[]{authUrl});
        
        response.sendRedirect(authUrl);
    }
           
    /**
     * Redirects the user to the logout URL.
     * 
     * @throws java.io.IOException if redirection fails
     */
    public static void logout() throws IOException
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        assert ctx != null;

        ExternalContext extCtx = ctx.getExternalContext();
        assert extCtx != null;

        HttpServletRequest request = (HttpServletRequest)extCtx.getRequest();
        assert request != null;
        
        final String customLogoutUrl = WccContext.getWccConfiguration().getCustomLogoutUrl();
        // A non-empty custom logout URL replaces the default. With the default, the redirect is
        // for example "/wcc/adfAuthentication?logout=true&end_url=/faces/wccmain".
        final String endUrl = (customLogoutUrl != null && !customLogoutUrl.isEmpty())
                ? customLogoutUrl
                : "/faces/wccmain";
        
        String logoutUrl = request.getContextPath() + AUTHENTICATION_SERVLET_LOGOUT_URL + endUrl;
        
        s_Logger.log(Level.FINE, "Logout URL: ", new Object[]{logoutUrl});
        extCtx.redirect(logoutUrl);
    }    
    
    /**
     * Registers the URL templates of the specified instance, using the configured application URL
     * or, if none is configured, the one taken from the {@link HttpServletRequest}.
     *
     * @param request the {@link HttpServletRequest}
     * @param  wccInstance the {@link WccInstance}.
     */
    public static void registerUrlTemplates(HttpServletRequest request, WccInstance wccInstance)
    {
        // A configured application URL takes precedence. Otherwise the URL is derived from the
        // request, but only for an authenticated user. Without a configured URL and without
        // authentication, the method logs and returns without registering anything.
        if (request == null)
            throw new NullPointerException("request");
        
        if (wccInstance == null)
            throw new NullPointerException("wccInstance");

        String applicationUrl = WccContext.getWccConfiguration().getApplicationUrl();
        
        if (applicationUrl == null) {            
            if(ADFContext.getCurrent().getSecurityContext().isAuthenticated()) {
                // Zero level takes only scheme, host and port, because the context path is passed
                // separately to the overload.
                applicationUrl = getApplicationUrl(request, APPLICATION_URL_ZERO_LEVEL).toString();
            } else {
                // We should not call registerUrlTemplates when the user is not authenticated 
                // unless the application URL is configured
                s_Logger.log("10703", new Object[0]);
                return;
            }
        }

        registerUrlTemplates(applicationUrl, request.getContextPath(), wccInstance);
    }
    
    /**
     * @param applicationUrl the applicationUrl
     * @param contextPath the contextPath
     * @param wccInstance the {@link WccInstance}.
     */
    public static void registerUrlTemplates(String applicationUrl, String contextPath, 
                                            WccInstance wccInstance)
    {
        if (applicationUrl == null)
            throw new NullPointerException("applicationUrl");
        
        if (wccInstance == null)
            throw new NullPointerException("wccInstance");
        
        // A null context path defaults to "/wcc".
        if (contextPath == null) {
            contextPath = "/wcc";
        }
        
        boolean proxy = wccInstance.getWccInstanceConfiguration().isProxiedContentEnabled();
        String wcc = applicationUrl + contextPath + "/";
        
        final ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // "?" is appended once, so each direct template starts directly with "IdcService=".
        String cs = configurationManager.getHttpAbsoluteCgiUrl(wccInstance) + "?";        

        // LinkedHashMap keeps insertion order, so the templates are registered and logged in the
        // order they are put below.
        LinkedHashMap<String, String> urlTemplates = new LinkedHashMap<>();
        // The braces follow URI-template syntax (RFC 6570): "{?a,b}" expands to a query string
        // from the named values, and "{x}" substitutes a single value.
        urlTemplates.put("oracle.wcc.adf.url.wccmain", wcc + "faces/wccmain{?fFolderGUID,path}");
        urlTemplates.put("oracle.wcc.adf.url.wccdoc", wcc + "faces/wccdoc{?dDocName,dID}");
        // The proxy flag switches each download template between the "wccproxy/d" form and the
        // direct GET_FILE form. Only the direct forms carry noCache and showSlimError.
        urlTemplates.put("oracle.wcc.adf.url.nativeContent", proxy ? 
            wcc + "wccproxy/d?dID={dID}" :
            cs + "IdcService=GET_FILE&dID={dID}&noCache=1&showSlimError=1");
        urlTemplates.put("oracle.wcc.adf.url.nativeContent.latestReleased", proxy ? 
            wcc + "wccproxy/d?dDocName={dDocName}" : 
            cs + "IdcService=GET_FILE&dDocName={dDocName}&RevisionSelectionMethod=LatestReleased&noCache=1&showSlimError=1");
        urlTemplates.put("oracle.wcc.adf.url.webViewable", proxy ? 
            wcc + "wccproxy/d?dID={dID}&Rendition=web" : 
            cs + "IdcService=GET_FILE&dID={dID}&Rendition=web&noCache=1&showSlimError=1");
        urlTemplates.put("oracle.wcc.adf.url.webViewable.latestReleased", proxy ? 
            wcc + "wccproxy/d?dDocName={dDocName}&Rendition=web" : 
            cs + "IdcService=GET_FILE&dDocName={dDocName}&RevisionSelectionMethod=LatestReleased&Rendition=web&noCache=1&showSlimError=1");
        urlTemplates.put("oracle.wcc.adf.url.rendition", proxy ? 
            wcc + "wccproxy/d?dID={dID}&Rendition={Rendition}" : 
            cs + "IdcService=GET_FILE&dID={dID}&Rendition={Rendition}&noCache=1&showSlimError=1");
        urlTemplates.put("oracle.wcc.adf.url.attachment", proxy ? 
            wcc + "wccproxy/d?dID={dID}&Rendition={Rendition}&IsAttachment=1" : 
            cs + "IdcService=GET_FILE&dID={dID}&Rendition={Rendition}&IsAttachment=1&noCache=1&showSlimError=1");
        urlTemplates.put("oracle.wcc.adf.url.discinew", wcc + "faces/discinew{?dpTriggerValue,defaultValues*,fFolderGUID,path,disHiddenFields,disBatchId,disFormId,disDeferRenderForm,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.discirev", wcc + "faces/discirev{?dID,defaultValues*,disHiddenFields,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.disdoctabs", wcc + "faces/disdoctabs{?dDocName,dID,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.diswfapprove", wcc + "faces/diswfapprove{?dDocName,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.disfldinfo", wcc + "faces/disfldinfo{?fFolderGUID,path,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.dislibinfo", wcc + "faces/dislibinfo{?fFolderGUID,path,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.dispropmeta", wcc + "faces/dispropmeta{?fFolderGUID,path,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.dissrchform", wcc + "faces/dissrchform{?dpTriggerValue,fFolderGUID,path,disCallback,preferredLanguage,formattingLocale,timeZone}");
        urlTemplates.put("oracle.wcc.adf.url.dissrchresults", wcc + "faces/dissrchresults{?searchSpecification,disableMultiSelect,disCallback,preferredLanguage,formattingLocale,timeZone}");
        // "{&end_url}" continues the existing query string with "&end_url=..." when a value is
        // supplied.
        urlTemplates.put("oracle.wcc.adf.url.logout", wcc + "adfAuthentication?logout=true{&end_url}");
         
        s_Logger.log(Level.FINE, "UrlUtils#registerUrlTemplates ", new Object[] { urlTemplates });
        
        configurationManager.registerUrlTemplates(wccInstance, urlTemplates);
    }

    /**
     * Determines the page which has to open after user clicks on checked out link from Search Page or Content Information.
     *
     * @return The page which has to open checked out revision.
     */
    public static final String getPageFromRequest()
    {
        String page;

        // Returns the task-flow page inside a bounded task flow and the "page" parameter
        // otherwise; either can be null.
        if (TaskFlowBean.isBoundedTaskFlow())
                page = TaskFlowBean.getPage();
        else
        {
            HttpServletRequest request = getHttpServletRequestFromFacesContext();
            page = request.getParameter("page");
        }
        
        return page;
    }

    /**
     * Determines the WCC PIN that can be used to identify the target of a checkout/checkin/checkinnew operation.
     *
     * Returns null if not in checkout mode.
     */
    public static final String getPinFromRequest(boolean skipNavigationPin)
    {
        String pin = null;

        if (TaskFlowBean.isBoundedTaskFlow())
        {
            // During in-place navigation the saved PIN is preferred unless skipNavigationPin is
            // true. A null or empty saved PIN falls back to TaskFlowBean.getPin.
            if (!skipNavigationPin && TaskFlowBean.isInplaceNavigation())
                pin = TaskFlowBean.getSavedPin();
            
            if (pin == null || pin.length() == 0)
                pin = TaskFlowBean.getPin();
        }
        else
        {
            HttpServletRequest request = getHttpServletRequestFromFacesContext();
            // Outside a task flow the "pin" parameter is returned as is, including null or empty.
            pin = request.getParameter("pin");
        }

        return pin;
    }

    // ---------- private section ----------------

    private static final String CACHE_PREFIX   

                                = UrlUtils.class.getName() + ".";

    

    /**
     * getHelpTopicUrl uses this path, after the context path, when TaskFlowBean supplies no help
     * servlet path.
     */
    public static final String OHW_SERVLET_PATH                            = "/wccuh";
    /**
     * The fixed rendition name that getRenditionUrl requests for index-data renditions.
     */
    public static final String DAM_RENDITION_TOKEN                         =  "indexData";

    public static final String DAM_CONVERSION_MEDIA_TYPE                   =  "video";
    
    /**
     * One logger is shared by every method here for FINE/FINEST tracing of built URLs and for
     * message-code logging.
     */
    private static final WccLogger     s_Logger              = WccLogger.getLogger();

    /**
     * Returns the download URL for the specified revision and rendition, either as:
     * <ul>
     *   <li>Direct URL to content server (non-proxied access), or</li>
     *   <li>Content proxy URL</li>
     * </ul>
     * @param revision source revision
     * @param selection revision selection
     * @param rendition rendition name; null for the native file
     * @param type download type
     * @param externalUse specifies whether the URL is for an external component loaded from the
     *                    client-side (as opposed to being loaded server-side and emitted inside
     *                    HTML as part of a JSF lifecycle)
     * @return the download URL for the specified revision and rendition
     */
    private static final String getDownloadUrl(Revision revision, RevisionSelection selection, String rendition,
                                               DownloadType type, boolean externalUse)
    {
        // These are assertions only; the public callers have already checked the same conditions
        // and thrown the proper exceptions.
        assert revision != null;
        assert selection != null;
        assert type != null;
        
        final BigInteger dID = revision.getDID();
        assert dID != null;
        
        String wccInstanceName = revision.getWccInstanceName();
        final WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
        
        // A null builder means the instance proxies content; a non-null builder already holds the
        // absolute CGI URL.
        StringBuilder url = getWccInstanceCgiUrl(wccInstance);
        
        if (url == null)
        {
            // proxied download
            if(externalUse) {
            	url = getContentProxyServletBaseUrl();
            } else {
                url = new StringBuilder(50);
            	url.append("/wccproxy");
            }
            
            // instance name is part of the path in bounded task flows
            if (wccInstanceName != null && TaskFlowBean.isBoundedTaskFlow()) {
                // The instance name is appended unencoded. For example, instance "inst1" gives
                // "/wccproxy/d/inst1?dID=42".
                url.append("/d/" + wccInstanceName + "?");
            }
            else {
                url.append("/d?");
            }

            // The proxied link selects by DID or by encoded DDocName and never adds
            // RevisionSelectionMethod.
            switch (selection)
            {
                case SPECIFIC_REVISION:
                    // Use DID to force specific revision
                    url.append("dID=");
                    url.append(dID);
                    break;
                    
                case LATEST_RELEASED:
                    // Use DDocName to force latest released revision
                    String dDocName = revision.getDDocName(); assert dDocName != null;
                    url.append("dDocName=");
                    url.append(encode(dDocName));
                    break;
                    
                default:
                    throw new UnsupportedOperationException("Selection method not supported: " + selection);
            }

            // The rendition is encoded; IsAttachment=1 is added only for ATTACHMENT downloads.
            if (rendition != null)
            {
                url.append("&Rendition=");
                url.append(encode(rendition));
                
                if(type == DownloadType.ATTACHMENT) {
                	url.append("&IsAttachment=1"); // request as an attachment
                }
            }
        }
        else
        {
            // direct download
            url.append("?IdcService=GET_FILE&");
            // Unlike the proxied branch, LATEST_RELEASED here also adds
            // RevisionSelectionMethod=LatestReleased next to the DDocName.
            switch (selection)
            {
                case SPECIFIC_REVISION:
                    url.append("dID=");
                    url.append(dID);
                    break;
                    
                case LATEST_RELEASED:
                    String dDocName = revision.getDDocName(); assert dDocName != null;
                    url.append("dDocName=");
                    url.append(encode(dDocName));
                    url.append("&RevisionSelectionMethod=LatestReleased");
                    break;
                    
                default:
                    throw new UnsupportedOperationException("Selection method not supported: " + selection);
            }
        
            if (rendition != null)
            {
                url.append("&Rendition=");
                url.append(encode(rendition));
                
                if(type == DownloadType.ATTACHMENT) {
                	url.append("&IsAttachment=1"); // request as an attachment
                }
            }
	        // A full direct web example:
	        // "<cgi>?IdcService=GET_FILE&dID=42&Rendition=web&noCache=1&showSlimError=1&noSaveAs=1".
	        url.append("&noCache=1&showSlimError=1");
            if(type == DownloadType.WEB) {
                url.append("&noSaveAs=1");
            }    
        }
        
        return url.toString();
    }
    
    
    /**
     * Resolves the Wcc profile specified by the "dpTriggerValue" request parameter for the specified type.
     *
     * @param profileType profile type; must be 1 (upload) or 2 (advanced search)
     * @return The profile with the specified type; null if specified profile type is not found.
     * @throws IllegalArgumentException profileType is not one of the supported profile types
     */
    private static final Profile getProfileFromRequest(int profileType)
    {
        // Always reads "dpTriggerValue" from the HTTP request, even inside a bounded task flow.
        // Profiles are listed with a null instance name.
        Profile profile = null;
        
        HttpServletRequest request = getHttpServletRequestFromFacesContext();
        String wccInstanceName = null;
        String dpTriggerValue = request.getParameter("dpTriggerValue");
        
        // A parameter that is present but empty is rejected. An absent parameter means the profile
        // whose trigger value is null.
        if (dpTriggerValue != null && dpTriggerValue.isEmpty())
        {
            // only null trigger value can be empty
            registerErrorMessage(DisBundle.class, "ERROR_MESSAGE_MISSING_DPTRIGGERVALUE");
        }
        else
        {
            FormManager formManager = FormManager.getInstance();
            List<Profile> profiles = null;
        
            switch (profileType)
            {
                case 1:
                    profiles = formManager.getUploadProfiles(wccInstanceName);
                    break;
                    
                case 2:
                    profiles = formManager.getAdvancedSearchProfiles(wccInstanceName);
                    break;
                    
                default:
                    throw new IllegalArgumentException("Profile type not supported: " + profileType);
            }
            
            
            if (profiles != null)
            {
                for (Profile p : profiles)
                {
                    // A null trigger matches only a profile with a null trigger; otherwise equals
                    // is used. The first match wins.
                    if ((dpTriggerValue == null && p.getDpTriggerValue() == null) ||
                        (dpTriggerValue != null && dpTriggerValue.equals(p.getDpTriggerValue())))
                    {
                        profile = p;
                        break;
                    }
                }
        
                // The cannot-resolve error is registered only when a list came back with no match.
                // A null list returns null without a message.
                if (profile == null)
                    registerErrorMessage(DisBundle.class, "ERROR_MESSAGE_CANNOT_RESOLVE_DPTRIGGERVALUE");        
            }
        }
        
        return profile;
    }
    
    /**
     * Inside a bounded task flow the error is stored on TaskFlowBean; otherwise it becomes a faces
     * message through MessageUtils. params is passed on unchanged, for example the parameter name
     * "fFolderGUID".
     */
    private static void registerErrorMessage(Class resourceBundleClass, String messageKey, Object... params)
    {
        if (TaskFlowBean.isBoundedTaskFlow())
            TaskFlowBean.setErrorMessage(resourceBundleClass, messageKey, params);
        else
            MessageUtils.addWccErrorMessage(resourceBundleClass, messageKey, params);
    }


    /**
     * Returns a new builder on each call, so callers can append to it freely. Null means the
     * instance is proxied, and callers rely on that null to choose the proxy form.
     */
    private static final StringBuilder getWccInstanceCgiUrl(WccInstance wccInstance)
    {
        StringBuilder sb = null;
        
        // URL for direct content server access (non-proxied)
        WccInstanceConfiguration wccInstanceConfiguration = wccInstance.getWccInstanceConfiguration();
        if (!wccInstanceConfiguration.isProxiedContentEnabled())
        {
            String cgiUrl = ConfigurationManager.getInstance().getHttpAbsoluteCgiUrl(wccInstance);
            sb = new StringBuilder(80);
            sb.append(cgiUrl);
        }
        
        return sb;        
    }
    
    /**
     * The download type decides whether IsAttachment=1 and noSaveAs=1 are added in getDownloadUrl.
     */
    private enum DownloadType {NATIVE, WEB, ATTACHMENT}

    /**
     * Form-encodes in UTF-8: a space becomes "+" and "/" becomes "%2F". UTF-8 is a charset every
     * JVM must support, so the catch only converts a checked exception into a WccException.
     */
    private static String encode(String value)
    {
        assert value != null;
        
        try
        {
            value = URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            throw WccException.getException("10000", uee);
        }

        return value;
    }
    
    /**
     * The multi-argument URI constructor quotes characters that are illegal in a path but keeps
     * slashes. For example, "a b/c" becomes "a%20b/c", unlike encode, which would give "a+b%2Fc".
     */
    private static String encodePath(String value)
    {
        assert value != null;
        
        try
        {
            URI pathUri = new URI(null, null, value, null);
            value = pathUri.toString();
        }
        catch (URISyntaxException use)
        {
            throw WccException.getException("10000", use);
        }
        
        return value;
    }
    
    /**
     * Returns null unless a thumbnail flag is found.
     */
    private static final String getThumbnailImageUrl(String wccInstanceName,
                                                     BigInteger dID, 
                                                     String dRendition1, String dRendition2)
    {
        String thumbnailImageUrl = null;

        char renditionFlag = 0;
        
        String dRendition = dRendition1;

        // A field counts only if it is exactly one of the characters T, G or P, and the first
        // field is checked before the second. For example, ("X","G") gives 'G', while ("TG", null)
        // gives no flag and a null result.
        if (dRendition != null && dRendition.length() == 1 && "TGP".contains(dRendition))            
            renditionFlag = dRendition.charAt(0);
        
        if (renditionFlag == 0)
        {
            dRendition = dRendition2;

            if (dRendition != null && dRendition.length() == 1 && "TGP".contains(dRendition))            
                renditionFlag = dRendition.charAt(0);
        }
        
        if (renditionFlag != 0)
        {
            final WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
            WccInstanceConfiguration wccInstanceConfiguration = wccInstance.getWccInstanceConfiguration();
        
            StringBuilder urlsb = new StringBuilder(80);
            
            // A proxied instance gives "/wccproxy/t/<encoded configuration name>/42". The name
            // here comes from the instance configuration, not from the wccInstanceName argument.
            if (wccInstanceConfiguration.isProxiedContentEnabled())
            {
                urlsb.append("/wccproxy");
                urlsb.append("/t/");
                urlsb.append(encode(wccInstanceConfiguration.getName()));
                urlsb.append("/");
                urlsb.append(dID);
            }
            else
            {
                String cgiUrl = ConfigurationManager.getInstance().getHttpAbsoluteCgiUrl(wccInstance);
                
                urlsb.append(cgiUrl);
                urlsb.append("?IdcService=GET_THUMBNAIL&");
                urlsb.append("dID=");
                urlsb.append(dID);
                
                // private caching for one hour
                urlsb.append("&privateCache=3600&IsAdfWccUI=1");                
            }

            thumbnailImageUrl = urlsb.toString();
        }
        
        return thumbnailImageUrl;
    }
    
    // Context path + template usage  of the form: 
    //   /path{?attribute-list} 
    // where attribute list is an optional list of metadata fields passed as request parameters,
    // when available (e.g. /doc{?dDocName,dcTitle}, /doc{?dDocName,dDocTitle,dcTitle}, /doc{?dDocName}, /doc{?dID}, etc.
    // If the {? ... } syntax is missing, the template should be considered invalid.
    private static boolean isValidFormatUrlTemplate(String urlTemplate)
    {
        // Only the first "{?" and the first "}" are considered. "/doc{?dID}" is valid, but
        // "/doc}{?dID}" is not, because its first "}" comes before "{?".
        boolean isValid = true;
        int indexLeft = urlTemplate.indexOf("{?");
        if (indexLeft == -1) {
            isValid = false;
        }
        else {
            int indexRight = urlTemplate.indexOf("}");
            if (indexRight == -1) {
                isValid = false;
            }
            else if (indexLeft > indexRight) {
                isValid = false;
            }
        }
        
        return isValid;
    }
    
    // Additional link url template of the form: 
    //   {attribute}
    //   /path{attribute}
    // where attribute is metadata field used in the composed URL, when available
    // If the { ... } syntax is missing, the template should be considered invalid.
    private static boolean isValidFormatAdditionalLinkUrlTemplate(String urlTemplate)
    {
        // Uses the same rule as isValidFormatUrlTemplate but with a plain "{". For example,
        // "/view/{dDocName}" is valid.
        boolean isValid = true;
        int indexLeft = urlTemplate.indexOf("{");
        if (indexLeft == -1) {
            isValid = false;
        }
        else {
            int indexRight = urlTemplate.indexOf("}");
            if (indexRight == -1) {
                isValid = false;
            }
            else if (indexLeft > indexRight) {
                isValid = false;
            }
        }
        
        return isValid;
    }    
    
    // URL Template must contain search parameters dID and dDocName in any order. Should be otherwise considered invalid.
    private static boolean isValidReqParamsDocUrlTemplate(String urlTemplate)
    {
        // A plain substring search over the whole template; both names must appear somewhere.
        boolean isValid = true;
        if ( (urlTemplate.indexOf("dID") == -1) || (urlTemplate.indexOf("dDocName") == -1) ) {
            isValid = false;
        }
        
        return isValid;
    }
    
    // URL Template must contain search parameters fFolderGUID or path. Should be otherwise considered invalid.
    private static boolean isMissingReqParamsFolderUrlTemplate(String urlTemplate)
    {
        // Returns true when at least one of the two names appears anywhere in the template.
        // getFolderLinkURLfromTemplate negates the result to report a missing parameter.
        boolean isValid = true;
        if ( (urlTemplate.indexOf("fFolderGUID") == -1) && (urlTemplate.indexOf("path") == -1) ) {
            isValid = false;
        }
        
        return isValid;
    }
    
    // URL Template must contain only either of the search parameters fFolderGUID or path. Should be otherwise considered invalid.
    private static boolean isValidReqParamsFolderUrlTemplate(String urlTemplate)
    {
        // Returns false when both names appear anywhere in the template.
        boolean isValid = true;
        if ( (urlTemplate.indexOf("fFolderGUID") > -1) && (urlTemplate.indexOf("path") > -1) ) {
            isValid = false;
        }
        
        return isValid;
    }    
         
    /**
     * Create URL link to doc info page based on URL template. URL template should always include search parameter(s)
     * to get the document info in the final URL. 
     * @param urlTemplate source url template
     * @param revision source Wcc document revision
     * @param selection revision selection; dID is left out for the latest released revision
     * @return URL for the specified Wcc document
     * @throws NullPointerException If the specified url templated or document is null
     * @throws IllegalArgumentException If the specified url template is malformed, or is not complete
     */    
    public static final String getDocLinkURLfromTemplate(String urlTemplate, Revision revision, RevisionSelection selection)
    {
        // Checks run in order: null arguments, then the "{?...}" format, then the presence of both
        // dID and dDocName.
        if (urlTemplate == null)
            throw new NullPointerException("urlTemplate");

        if (revision == null)
            throw new NullPointerException("revision");
        
        if (!isValidFormatUrlTemplate(urlTemplate))
            throw new IllegalArgumentException("urlTemplate is malformed: " + urlTemplate);
        
        if (!isValidReqParamsDocUrlTemplate(urlTemplate))
            throw new IllegalArgumentException("urlTemplate is missing required parameter(s): dID, dDocName");
        
        // URL Template validated. Let's generate the document info link based on the template.
        // Parse the url template. First get the initial url.
        int indexLeft = urlTemplate.indexOf("{?");
        int indexRight = urlTemplate.indexOf("}");
        // Text before "{?" is kept verbatim. Anything after the closing "}" is never copied, so
        // "/doc{?dID,dDocName}/x" loses "/x".
        String initialUrl = urlTemplate.substring(0, indexLeft); 
        s_Logger.log(Level.FINEST, "initialUrl = ", new Object[] {initialUrl});
        
        // Add base url to the string buffer
        StringBuilder finalUrl = new StringBuilder(initialUrl);
        
        // Parse the list of attributes, if any
        String attrString = urlTemplate.substring(indexLeft+2, indexRight);
        s_Logger.log(Level.FINEST, "attrString = ", new Object[] {attrString});
        
        String attrs[];
        // The split removes whitespace around commas, and the trim below also cleans a single
        // attribute.
        if (attrString.indexOf(",") == -1) {
            // There is only one attribute, so attrString is already the attribute
            attrs = new String[] { attrString };
        }
        else {
            // There are more than one attributes, so need to split
            attrs = attrString.split("\\s*,\\s*");
        }
        
        if (attrs != null) {
            // Iterate through list of attributes, and append to the url base. Make sure to append
            // an ampersand as needed.
            boolean subOccurred = false;
            
            for (String att : attrs) {
                s_Logger.log(Level.FINEST, "processing attribute: ", new Object[] {att});
                // Trim attribute in case spaces are present
                att = att.trim();
                // With LATEST_RELEASED the dID attribute is skipped, so the link resolves by the
                // other attributes.
                if (att.equals("dID") && selection == RevisionSelection.LATEST_RELEASED) {
                    // Do not include dID attribute in the url if the latest revision selection for this doc is LATEST_RELEASED
                    continue;
                }
                // Metadata without a value are skipped.
                Object obj = revision.getProperties().get(att);
                
                // Values are looked up by the exact attribute name, and absent or null values are
                // left out. The first value gets "?" and later ones "&". For example,
                // "/doc{?dDocName,dID}" with ABC and 42 gives "/doc?dDocName=ABC&dID=42", and with
                // no values it gives just "/doc".
                if (obj != null) {
                    // Write attribute onto buffer
                    finalUrl.append(subOccurred ? "&" : "?");
                    finalUrl.append(att);
                    finalUrl.append("=");
                    finalUrl.append(encode(obj.toString()));
                    subOccurred = true;                
                }
            }
        }
        
        s_Logger.log(Level.FINE, "finalUrl = ", new Object[] {finalUrl});
        String url = finalUrl.toString() ;
        
        return url;
    }
    
    /**
     * Create URL link based on additional URL Links template. URL Links template should always include a metadata.
     * @param urlTemplate source url template
     * @param revision source Wcc document
     * @return URL for the specified Wcc document; null if the metadata has no value
     * @throws NullPointerException If the specified url templated or document is null
     * @throws IllegalArgumentException If the specified url template is malformed
     */    
    public static final String getDocAdditionalLinkURLfromTemplate(String urlTemplate, Revision revision)
    {
        String finalUrl = null;

        if (urlTemplate == null)
            throw new NullPointerException("urlTemplate");

        if (revision == null)
            throw new NullPointerException("revision");
        
        if (!isValidFormatAdditionalLinkUrlTemplate(urlTemplate))
            throw new IllegalArgumentException("additional link urlTemplate is malformed: " + urlTemplate);
                    
        // Additional links Url Template validated. Let's generate the additional link based on the template.
        // Parse the url template. First get the initial url.
        int indexLeft = urlTemplate.indexOf("{");
        int indexRight = urlTemplate.indexOf("}");
        String preUrl = urlTemplate.substring(0, indexLeft); 
        s_Logger.log(Level.FINEST, "preUrl = ", new Object[] {preUrl});
        
        // Parse the attribute name
        String attrName = urlTemplate.substring(indexLeft+1, indexRight);
        s_Logger.log(Level.FINEST, "attrName = ", new Object[] {attrName});
               
        Object obj = revision.getProperties().get(attrName);
        
        if (obj != null) {
            StringBuilder composeUrl = new StringBuilder(preUrl);
            composeUrl.append(encodePath(obj.toString()));
        
            if (urlTemplate.length() > indexRight + 1) {
                String postUrl = urlTemplate.substring(indexRight + 1);
                s_Logger.log(Level.FINEST, "postUrl = ", new Object[] {postUrl});
                composeUrl.append(postUrl);
            }
            
            finalUrl = composeUrl.toString();                
        }
        
        s_Logger.log(Level.FINE, "finalUrl = ", new Object[] {finalUrl});
        
        return finalUrl;
    }

    /**
     * Create URL link to a folder based on URL template. URL template must include exactly one of the
     * search parameters fFolderGUID or path.
     * @param urlTemplate source url template
     * @param folder source Wcc folder
     * @return URL for the specified Wcc folder
     * @throws NullPointerException If the specified url template or folder is null
     * @throws IllegalArgumentException If the specified url template is malformed, or is not complete
     */
    private static final String getFolderLinkURLfromTemplate(String urlTemplate, Folder folder)
    {
        // Checks run in order: format, at least one folder parameter, not both. A folder whose
        // path is null is then reloaded by GUID from its own instance before its properties are
        // read.
        if (urlTemplate == null)
            throw new NullPointerException("urlTemplate");

        if (folder == null)
            throw new NullPointerException("folder");

        if (!isValidFormatUrlTemplate(urlTemplate))
            throw new IllegalArgumentException("urlTemplate is malformed: " + urlTemplate);

        if (!isMissingReqParamsFolderUrlTemplate(urlTemplate))
            throw new IllegalArgumentException("urlTemplate is missing a required parameter: fFolderGUID or path");

        if (!isValidReqParamsFolderUrlTemplate(urlTemplate))
            throw new IllegalArgumentException("urlTemplate should specify only either of the required parameter: fFolderGUID or path");

        // Reload the folder when its path is not known
        if (folder.getPath() == null)
            folder = FolderManager.getInstance().findByGuid(folder.getWccInstanceName(), folder.getFFolderGUID());

        // Parse the url template. First get the initial url.
        int indexLeft = urlTemplate.indexOf("{?");
        int indexRight = urlTemplate.indexOf("}");
        String initialUrl = urlTemplate.substring(0, indexLeft);
        s_Logger.log(Level.FINEST, "initialUrl = ", new Object[] {initialUrl});

        StringBuilder finalUrl = new StringBuilder(initialUrl);

        // Parse the list of attributes, if any
        String attrString = urlTemplate.substring(indexLeft+2, indexRight);
        s_Logger.log(Level.FINEST, "attrString = ", new Object[] {attrString});

        String attrs[];
        if (attrString.indexOf(",") == -1) {
            attrs = new String[] { attrString };
        }
        else {
            attrs = attrString.split("\\s*,\\s*");
        }

        if (attrs != null) {
            boolean subOccurred = false;

            for (String att : attrs) {
                s_Logger.log(Level.FINEST, "processing attribute: ", new Object[] {att});
                att = att.trim();
                // Values come from the folder's properties. For example, "/lib{?fFolderGUID}"
                // gives "/lib?fFolderGUID=<encoded GUID>", and a missing value leaves just "/lib".
                Object obj = folder.getProperties().get(att);

                if (obj != null) {
                    finalUrl.append(subOccurred ? "&" : "?");
                    finalUrl.append(att);
                    finalUrl.append("=");
                    finalUrl.append(encode(obj.toString()));
                    subOccurred = true;
                }
            }
        }

        s_Logger.log(Level.FINE, "finalUrl = ", new Object[] {finalUrl});

        return finalUrl.toString();
    }
    
    /*
     * Returns the base URL of the content proxy servlet as follows:
     *   [Application URL] + [Context Path] + "/wccproxy"
     */
    private static final StringBuilder getContentProxyServletBaseUrl()
    {
        StringBuilder sb = getApplicationUrl(getHttpServletRequestFromFacesContext(), APPLICATION_URL_ONE_LEVEL); 
        sb.append("/wccproxy");
        return sb;
    }

    // Scheme, host and port only
    private static final int APPLICATION_URL_ZERO_LEVEL = 0;
    
    // Scheme, host, port and context path
    private static final int APPLICATION_URL_ONE_LEVEL = 1;

    // Scheme, host, port, context path and servlet path
    private static final int APPLICATION_URL_TWO_LEVELS = 2;
    
    /**
     * Scheme, host and port are computed once per request and stored as a request attribute named
     * with CACHE_PREFIX. A configured application URL takes precedence over the request values and
     * is cached the same way.
     */
    private static final StringBuilder getApplicationUrl(HttpServletRequest req, int pathLevel)
    {
        assert req != null;
        
        assert pathLevel >= 0 && pathLevel <= 2;
    
        StringBuilder url = new StringBuilder(80);
        
        // scheme, host and port are cached on the request
        String schemeHostPortCacheKey = CACHE_PREFIX + "SCHEME_HOST_PORT";
        String schemeHostPort = (String)req.getAttribute(schemeHostPortCacheKey);
        
        if (schemeHostPort == null)
        {
            schemeHostPort = WccContext.getWccConfiguration().getApplicationUrl();
            
            if(schemeHostPort != null) {
                url.append(schemeHostPort);
            } else {
                String scheme = req.getScheme();
                url.append(scheme);
                url.append("://");
                url.append(req.getServerName());
           
                int port = req.getServerPort();
        
                if (("http".equals(scheme) && port != 80) || ("https".equals(scheme) && port != 443))
                {
                    url.append(":");
                    url.append(port);
                }
                
                schemeHostPort = url.toString();
            }

            // Later calls during the same request reuse this value, whatever path level they ask
            // for.
            req.setAttribute(schemeHostPortCacheKey, schemeHostPort);            
        }
        else
        {
            url.append(schemeHostPort);
        }

        if (pathLevel > APPLICATION_URL_ZERO_LEVEL) {
            url.append(req.getContextPath());
            
            if (pathLevel > APPLICATION_URL_ONE_LEVEL) 
                url.append(req.getServletPath());
        }

        return url;
    }
    
    /**
     * Needs a current FacesContext whose external request is an HttpServletRequest. The null
     * checks are assertions only.
     */
    private static final HttpServletRequest getHttpServletRequestFromFacesContext()
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        assert ctx != null;

        ExternalContext extCtx = ctx.getExternalContext();
        assert extCtx != null;

        HttpServletRequest req = (HttpServletRequest)extCtx.getRequest();
        assert req != null;
        
        return req;
    }
}
