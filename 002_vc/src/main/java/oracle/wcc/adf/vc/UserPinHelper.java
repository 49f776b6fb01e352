/*
 * Keeps a user's saved page states ("pins") in the session's user properties and turns the current
 * page state into JSON and back. Each pin's JSON is stored under its own property, named by a
 * prefix plus a random UUID. A summary list property holds every pin as a flat run of id, label
 * pairs, newest first. createUserPin and overwriteUserPin call captureStates, which reads the
 * current beans into a JsonPageState and serializes it with one shared ObjectMapper.
 * activateUserPin and validatePinParameter parse that JSON back, and restoreStates applies it only
 * after validateStates accepts it; the two static converters rewrite folder GUIDs inside pin JSON
 * to "###"-marked paths and back.
 */
package oracle.wcc.adf.vc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.UUID;
import java.util.logging.Level;

import oracle.wcc.adf.model.AssetQuery;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.FavoriteQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.FolderQuery;
import oracle.wcc.adf.model.LibraryQuery;
import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.resource.PinningBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Contains functions for creating and activating pins. Also provides the means 
 * to create, access and delete user pins.
 *
 */
public class UserPinHelper implements Serializable
    {
        /**
         * Written into every JsonPageState so the stored JSON records this value; nothing in this
         * class reads it back.
         */
        private static final String WCC_SERIAL_VERSION = "1"; 
        /**
         * Name of the property holding the summary list: ids sit at even indexes, each followed by
         * its label, e.g. [id1, label1, id2, label2].
         */
        private static final String PINNING_SUMMARY_USER_TOPIC = "oracle.wcc.adf.vc.pinning.summary";
        /**
         * Prefix for the per-pin property; the full name is this prefix plus the pin id, and its
         * value is the pin's JSON.
         */
        private static final String PINNING_USER_TOPIC_PREFIX = "oracle.wcc.adf.vc.pinning.";
        /**
         * Charset name used when the serialized bytes are turned back into a String.
         */
        private static final String CHARSET_UTF8 = "UTF-8";
        
        private static final WccLogger s_Logger = WccLogger.getLogger();
        /**
         * One mapper is shared by every pin read and write; the static block below configures it
         * once, when the class is initialized, before any method can use it.
         */
        private static final ObjectMapper s_ObjectMapper = new ObjectMapper();
        /**
         * Field visibility ANY lets Jackson fill JsonPageState's private fields without setters,
         * and turning off FAIL_ON_UNKNOWN_PROPERTIES lets pin JSON with extra fields still parse.
         */
        static
        {
            //allow comments inside the pin JSON
            s_ObjectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
            //
            //serialize and deserialize fields directly, whatever their visibility
            s_ObjectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            //
            //silently ignore unknown properties in the pin JSON
            s_ObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES , false);
        }
        /**
         * Every read and write in this class goes through here, so all pins share the same parser
         * settings.
         */
        private static ObjectMapper getObjectMapper()
        {
            return s_ObjectMapper;
        }
        

        /**
         * Eagerly created single instance; the private constructor leaves getInstance as the way
         * to reach it.
         */
        private static final UserPinHelper s_Instance = new UserPinHelper();
        
        public static UserPinHelper getInstance()
        {
            return s_Instance;
        }
        
        private UserPinHelper()
        {
            s_Logger.log(Level.FINE,"constructor");
        }
        
        /**
         * Id and label pair shown to the user: the id names the per-pin property, and the label is
         * the text kept beside it in the summary list.
         */
        public static class UserPin implements Serializable
        {
            private String m_ID;
            private String m_Label;
            
            public UserPin(String id, String label)
            {
                // Checked only when assertions are enabled; with them off, null values are stored
                // as given.
                assert (id != null) &&
                       (label != null);
                
                m_ID = id;
                m_Label = label;
            }
            
            public String getID()
            {
                return m_ID;
            }
            
            public String getLabel()
            {
                return m_Label;
            }
        }

        /**
         * Builds the list from the summary property by reading it two entries at a time, so it
         * relies on that list always holding whole id, label pairs. Example: [a1, Q3, b2, Drafts]
         * gives pins (a1, Q3) and (b2, Drafts), newest first. A missing or empty property gives an
         * empty list, never null.
         */
        public ArrayList<UserPin> getUserPins()
        {
            ArrayList<UserPin> userPins = new ArrayList<>();  //return empty list by default
            
            UserProperties up = WccContext.getWccSession().getUserProperties();
            ArrayList<String> pins = up.getListProperty(PINNING_SUMMARY_USER_TOPIC);
            if ( pins != null &&
                 pins.size() > 0 ) 
            {
                // Step of two: index i is an id and i+1 is its label.
                for ( int i = 0, count = pins.size() ; i < count ; i += 2 )
                {
                    String pinId = pins.get(i);
                    String pinLabel = pins.get(i+1);
                    
                    userPins.add( new UserPin( pinId, pinLabel ) );
                }
            }

            return userPins;
        }

        /**
         * Captures the current page, stores its JSON under a new UUID-named property, then puts
         * the pin at the head of the summary list. The pin's own property is written before the
         * summary, so every id listed there already has a value when the summary is saved.
         */
        public UserPin createUserPin(String pinLabel)
        {
            assert (pinLabel != null);
            
            // A random UUID keeps the property name distinct from every existing pin.
            String pinId = UUID.randomUUID().toString();
            // captureStates returns null when the page type has no case there or serialization
            // fails; that null is passed on to setProperty unchanged.
            String pinValue = captureStates();
            
            UserProperties up = WccContext.getWccSession().getUserProperties();
            up.setProperty( PINNING_USER_TOPIC_PREFIX + pinId, pinValue );
            
            ArrayList<String> pins = up.getListProperty(PINNING_SUMMARY_USER_TOPIC);
            // The list is copied before it is changed, so the list returned by getListProperty is
            // not edited in place; setListProperty then stores the new list.
            ArrayList<String> updatedPins = new ArrayList( pins );
            // The label is inserted at index 0 first and the id at index 0 second, which leaves
            // the id in front: [id, label, older pairs...].
            updatedPins.add( 0, pinLabel );
            updatedPins.add( 0, pinId );
            up.setListProperty(PINNING_SUMMARY_USER_TOPIC, updatedPins);

            return new UserPin( pinId, pinLabel );
        }

        /**
         * Re-captures the current page into an existing pin's property; its label and its place in
         * the summary list stay the same.
         */
        public void overwriteUserPin(UserPin userPin)
        {
            assert (userPin != null);
            
            String pinId = userPin.getID();
            String pinValue = captureStates();
            
            UserProperties up = WccContext.getWccSession().getUserProperties();
            up.setProperty( PINNING_USER_TOPIC_PREFIX + pinId, pinValue );
        }

        /**
         * Looks up the pin's JSON by id and applies it to the current beans; an id with no stored
         * value, such as one already deleted, only logs and changes nothing.
         */
        public void activateUserPin(String pinId)
        {
            assert (pinId != null);
            
            UserProperties up = WccContext.getWccSession().getUserProperties();
            String pinValue = up.getProperty( PINNING_USER_TOPIC_PREFIX + pinId );

            if ( pinValue == null )
            {
                s_Logger.log(Level.FINE,"Could not activate a pin with null value");
            }
            else
            {
                // pinId is passed along so a validation failure can name the pin's label in the
                // error message.
                restoreStates( pinId, pinValue );
            }
        }

        /**
         * Clears the pin's property and removes its id and label from the summary list. Nothing
         * happens when the pin has neither a stored value nor a summary entry, so a second delete
         * with the same id does nothing.
         */
        public void deleteUserPin(String pinId)
        {
            assert (pinId != null);
            
            UserProperties up = WccContext.getWccSession().getUserProperties();
            String pinValue = up.getProperty( PINNING_USER_TOPIC_PREFIX + pinId );
            
            if ( pinValue != null || up.getListProperty(PINNING_SUMMARY_USER_TOPIC).contains( pinId ) )
            {
                // Setting the value to null is how a pin property is cleared throughout this
                // class.
                up.setProperty( PINNING_USER_TOPIC_PREFIX + pinId, null );
                
                ArrayList<String> pins = up.getListProperty(PINNING_SUMMARY_USER_TOPIC);
                if ( pins != null && 
                     pins.size() > 0 ) 
                {
                    //Remove the pin label and id from the "pins summary" list
                    ArrayList<String> updatedPins = new ArrayList( pins );
                    // Walks the list in pairs: each pass reads an id and, unless it matches, steps
                    // over its label with the second next().
                    ListIterator<String> iterator = updatedPins.listIterator();
                    while ( iterator.hasNext() )
                    {
                        String pid = iterator.next();
                        
                        // On a match the id is removed, next() moves onto its label and the second
                        // remove() deletes it; break ends the walk once the pair is gone.
                        if ( pinId.equals( pid ) )
                        {
                            //remove previous returned pid
                            iterator.remove();
                            
                            //remove next pin label
                            iterator.next();
                            iterator.remove();
                            break;
                        }
                        
                        //skip the pin label
                        iterator.next();
                    }
                    
                    // The copy is stored back even when no id matched, in which case it holds the
                    // same entries as before.
                    up.setListProperty(PINNING_SUMMARY_USER_TOPIC, updatedPins);
                }
            }
        }

        /**
         * Clears every per-pin property named in the summary, then clears the summary itself; this
         * order is needed because the ids are only known from the summary.
         */
        public void clearAllUserPins()
        {
            UserProperties up = WccContext.getWccSession().getUserProperties();
            ArrayList<String> pins = up.getListProperty(PINNING_SUMMARY_USER_TOPIC);
            ListIterator<String> iterator = pins.listIterator();
            while ( iterator.hasNext() )
            {
                String pinId = iterator.next();
                // Each pair's second entry is a label, not an id, so it must be stepped over
                // before the next id is read.
                iterator.next(); //skip the pin label
                up.setProperty( PINNING_USER_TOPIC_PREFIX + pinId, null );
            }
            
            up.setListProperty(PINNING_SUMMARY_USER_TOPIC, null);
        }
        
        /**
         * Shape of the JSON stored for each pin. Only the query field for the pinned page type is
         * filled and the others stay null, so the JSON carries which page the pin belongs to.
         * Jackson reads and writes these private fields directly because of the mapper's field
         * visibility.
         */
        public static class JsonPageState implements Serializable
        {
            private String wccSerialVersion;
            private MainBean.PageType pageType;
            private SearchBarBean.QueryType queryType;
            private PersonalizationBean.ViewType viewType;
            private String wccInstanceName;
            private String queryFolderGUID;
            private String queryFolderSourceGUID;
            private DocumentQuery.JsonDocumentQuery documentQuery;
            private LibraryQuery.JsonLibraryQuery libraryQuery;
            private FavoriteQuery.JsonFavoriteQuery favoriteQuery;
            private FolderQuery.JsonFolderQuery folderQuery;
            private AssetQuery.JsonAssetQuery assetQuery;
            /**
             * Location hash for a packaged search page; it is set only for PACKAGED_SEARCH_PAGE
             * pins.
             */
            private String psLocationHash;
            
            /**
             * Jackson builds instances through this constructor and then fills the fields from the
             * JSON; a wccSerialVersion present in the JSON overwrites the default set here.
             */
            private JsonPageState()
            {
                wccSerialVersion = WCC_SERIAL_VERSION;
                //no-arg constructor need by Jackson
            }
            
            private JsonPageState( MainBean.PageType pageType,
                             SearchBarBean.QueryType queryType,
                             PersonalizationBean.ViewType viewType,
                             String wccInstanceName,
                             String queryFolderGUID,
                             String queryFolderSourceGUID,
                             DocumentQuery.JsonDocumentQuery documentQuery,
                             LibraryQuery.JsonLibraryQuery libraryQuery,
                             FavoriteQuery.JsonFavoriteQuery favoriteQuery,
                             FolderQuery.JsonFolderQuery folderQuery,
                             AssetQuery.JsonAssetQuery assetQuery,
                             String psLocationHash )
            {
                // viewType, the folder fields and the query objects may be null; only page type
                // and query type are required.
                assert (pageType != null) && 
                       (queryType != null);
                        
                wccSerialVersion = WCC_SERIAL_VERSION;
                this.pageType = pageType;
                this.queryType = queryType;
                this.viewType = viewType;
                this.wccInstanceName = wccInstanceName;
                this.queryFolderGUID = queryFolderGUID;
                this.queryFolderSourceGUID = queryFolderSourceGUID;
                this.documentQuery = documentQuery;
                this.libraryQuery = libraryQuery;
                this.favoriteQuery = favoriteQuery;
                this.folderQuery = folderQuery;
                this.assetQuery = assetQuery;
                this.psLocationHash = psLocationHash;
            }

        }
        
        /**
         * Reads the current page and search bar state and returns it as pin JSON. The switch
         * picks, per page type, which view type, folder data and query to include, turning each
         * query into its Json form with copyToJson. Returns null when the page type has no case
         * here, or when writing the JSON throws an IOException after that exception has been
         * passed to WccExceptionHandler.
         */
        String captureStates()
        {
            String pinString = null;
            
            MainBean mainBean = MainBean.getCurrentInstance();
            SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
    
            MainBean.PageType pageType = mainBean.getPageType();
            assert (pageType != null);
    
            SearchBarBean.QueryType queryType = searchBarBean.getQueryType();
            assert (queryType != null);
            
            PersonalizationBean.ViewType viewType = null;
            String wccInstanceName = null;
            String queryFolderGUID = null;
            String queryFolderSourceGUID = null;
            // jps stays null until one of the cases below builds it.
            JsonPageState jps = null;
            
            switch( pageType )
            {
                // Document and trash lists share one branch: both keep the view, the folder being
                // browsed (instance name and GUID, null when no folder is entered), the source
                // folder GUID and the document query.
                case DOCUMENT_LIST_PAGE:
                case TRASH_LIST_PAGE:
                    viewType = DocumentsBean.getCurrentInstance().getSelectedView();
                    Folder queryFolder = searchBarBean.getCurrentQueryFolder();
                    wccInstanceName = (queryFolder == null) ? null : queryFolder.getWccInstanceName();
                    queryFolderGUID = (queryFolder == null) ? null : queryFolder.getFFolderGUID();
                    queryFolderSourceGUID = DocumentsBean.getCurrentInstance().getSourceFolderGUID();
                    
                    DocumentQuery docQuery = searchBarBean.getDocumentQuery();
                    // copyToJson gives the form JsonPageState stores; restoreStates turns it back
                    // into the live query with copyFromJson.
                    DocumentQuery.JsonDocumentQuery jsonQuery = docQuery.copyToJson();
                    
                    jps = new JsonPageState( pageType, 
                                             queryType,
                                             viewType,
                                             wccInstanceName,
                                             queryFolderGUID,
                                             queryFolderSourceGUID,
                                             jsonQuery,
                                             null,
                                             null,
                                             null,
                                             null,
                                             null );
                    
                    break;
                    
                // Library, favorite and folder lists keep only their view type and their own
                // query; the folder fields stay null.
                case LIBRARY_LIST_PAGE:
                    viewType = LibrariesBean.getCurrentInstance().getSelectedView();

                    LibraryQuery libQuery = searchBarBean.getLibraryQuery();
                    LibraryQuery.JsonLibraryQuery jsonQuery2 = libQuery.copyToJson();

                    jps = new JsonPageState( pageType, 
                                             queryType,
                                             viewType,
                                             wccInstanceName,
                                             queryFolderGUID,
                                             queryFolderSourceGUID,
                                             null,
                                             jsonQuery2,
                                             null,
                                             null,
                                             null,
                                             null );
                    
                    break;
                
                case FAVORITE_LIST_PAGE:
                    viewType = FavoritesBean.getCurrentInstance().getSelectedView();

                    FavoriteQuery favQuery = searchBarBean.getFavoriteQuery();
                    FavoriteQuery.JsonFavoriteQuery jsonQuery3 = favQuery.copyToJson();

                    jps = new JsonPageState( pageType, 
                                             queryType,
                                             viewType,
                                             wccInstanceName,
                                             queryFolderGUID,
                                             queryFolderSourceGUID,
                                             null,
                                             null,
                                             jsonQuery3,
                                             null,
                                             null,
                                             null );
                    
                    break;
                
                case FOLDER_LIST_PAGE:
                    viewType = FoldersBean.getCurrentInstance().getSelectedView();

                    FolderQuery fldQuery = searchBarBean.getFolderQuery();
                    FolderQuery.JsonFolderQuery jsonQuery4 = fldQuery.copyToJson();

                    jps = new JsonPageState( pageType, 
                                             queryType,
                                             viewType,
                                             wccInstanceName,
                                             queryFolderGUID,
                                             queryFolderSourceGUID,
                                             null,
                                             null,
                                             null,
                                             jsonQuery4,
                                             null,
                                             null );
                    
                    break;
                
                // Asset lists keep no view type, so viewType stays null here; validateStates does
                // not require it for this page type.
                case ASSET_LIST_PAGE:
                    AssetQuery assetQuery = searchBarBean.getAssetQuery();
                    AssetQuery.JsonAssetQuery jsonQuery5 = assetQuery.copyToJson();

                    jps = new JsonPageState( pageType, 
                                             queryType,
                                             viewType,
                                             wccInstanceName,
                                             queryFolderGUID,
                                             queryFolderSourceGUID,
                                             null,
                                             null,
                                             null,
                                             null,
                                             jsonQuery5,
                                             null );
                    
                    break;
                
                // Packaged search pins hold only the location hash besides the page type and query
                // type.
                case PACKAGED_SEARCH_PAGE:
                    String psLocationHash = DocumentsBean.getCurrentInstance().getPackagedSearchHash();

                    jps = new JsonPageState( pageType, 
                                             queryType,
                                             viewType,
                                             wccInstanceName,
                                             queryFolderGUID,
                                             queryFolderSourceGUID,
                                             null,
                                             null,
                                             null,
                                             null,
                                             null,
                                             psLocationHash );
                    
                    break;
            }
            
            // For a page type not handled above jps is still null, so nothing is written and
            // pinString stays null.
            if ( jps != null )
            {
                ObjectMapper mapper = getObjectMapper();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try
                {
                    // Jackson writes to an OutputStream in UTF-8 by default, so decoding the bytes
                    // with the same charset gives back the exact JSON text.
                    mapper.writeValue(baos, jps);
                    
                    //Explicit charset so the result does not depend on the platform default
                    pinString = baos.toString(CHARSET_UTF8);
                    
                }
                catch (IOException e)
                {
                    // On failure pinString stays null and the caller receives null.
                    WccExceptionHandler.handleException( e );
                }
                finally
                {
                    try
                    {
                        baos.close();
                    }
                    catch (IOException e)
                    {
                        //Nothing to log here
                    }
                }
            }
            
            s_Logger.log(Level.FINER,"serialized pin string = ", pinString);
            
            return pinString;
        }
        
        /**
         * Convenience form that applies the pin to the current MainBean.
         */
        void restoreStates(String pinId, String pinnedStates)
        {
            MainBean mainBean = MainBean.getCurrentInstance();
            
            restoreStates( pinId, pinnedStates, mainBean );
        }

        /**
         * Parses the pin JSON, checks it with validateStates and only then changes any bean, so a
         * rejected pin leaves the page as it was. A parse failure is passed to WccExceptionHandler
         * and also leaves everything unchanged. The MainBean parameter lets a caller choose which
         * bean receives the page type.
         */
        void restoreStates(String pinId, String pinnedStates, MainBean mainBean)
        {
            assert (pinnedStates != null);
            assert (mainBean != null);
            
            SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
                
            ObjectMapper mapper = getObjectMapper();
            
            JsonPageState jps = null;
            try
            {
                // Any exception here, including malformed JSON, leaves jps null so nothing below
                // runs.
                jps = (JsonPageState) mapper.readValue( pinnedStates, JsonPageState.class); 
            }
            catch (Exception e)
            {
                WccExceptionHandler.handleException( e );
            }
            
            if ( jps != null )
            {
                if ( !validateStates(jps) )
                {
                    // With a known pin id, the user sees an error naming the pin's label; without
                    // an id or a label, the failure is only logged.
                    String pinLabel = (pinId == null) ? null : PinningBean.getCurrentInstance().getPinLabel( pinId );
                    if ( pinLabel != null )
                    {
                        MessageUtils.addWccErrorMessage( PinningBundle.class, 
                                                         "ACTIVATE_PIN_ERROR_MESSAGE", 
                                                         pinLabel );
                    }
                    else
                    {
                        s_Logger.log(Level.FINE,"Pin validation failed");
                    }

                    return;
                }
                
                assert (jps.pageType != null);
                assert (jps.queryType != null);
                
                //###################### MainBean Info #################################
                mainBean.setPageType( jps.pageType );
                
                //###################### SearchBarBean Info ############################
                searchBarBean.setQueryType( jps.queryType );
                // Page type and query type are set first; the entered query folder is then reset,
                // and only the document branch below enters one again, when the pin names a folder
                // that can be found.
                searchBarBean.resetCurrentQueryFolder();

                // Each branch loads the pin's query into the search bar's existing query object
                // with copyFromJson, then copies its text into the search field when it has any.
                switch( jps.pageType )
                {
                    case DOCUMENT_LIST_PAGE:
                    case TRASH_LIST_PAGE:
                        assert (jps.documentQuery != null);

                        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
                        
                        DocumentQuery docQuery = searchBarBean.getDocumentQuery();
                        docQuery.copyFromJson(jps.documentQuery);
                        
                        String searchText = docQuery.getSearchText();                        
                        if ( searchText != null )
                        {
                            searchBarBean.updateItSearchTextValue(searchText);
                        }

                        Folder queryFolder = null;
                        
                        // The folder is looked up by instance name and GUID; if none is found, the
                        // folder inside the document query, if any, becomes the document library
                        // instead.
                        if(jps.queryFolderGUID != null)
                        {
                            queryFolder = FolderManager.getInstance().findByGuid( jps.wccInstanceName, 
                                                                                  jps.queryFolderGUID );
                        }
                        
                        if (queryFolder != null)
                        {
                            searchBarBean.enterQueryFolder(queryFolder, true);
                        }
                        else
                        {
                            Folder folder = docQuery.getFolder();
                            if (folder != null)
                            {
                                docBean.setDocumentLibrary(folder);
                            }
                        }
                        
                        // The view is set from the pin, sorting criteria are then set up, and the
                        // source folder GUID saved at capture time is put back; that GUID may be
                        // null.
                        assert (jps.viewType != null);
                        docBean.setViewFromPin( jps.viewType );
                        docBean.setupSortingCriteria();
                        docBean.setSourceFolderGUID(jps.queryFolderSourceGUID);
                        
                        break;
                        
                    case LIBRARY_LIST_PAGE:
                        assert (jps.libraryQuery != null);
                        
                        LibraryQuery libQuery = searchBarBean.getLibraryQuery();
                        libQuery.copyFromJson(jps.libraryQuery);  
                        
                        // Library, favorite and folder queries expose their text as a name
                        // substring filter rather than as search text.
                        searchText = libQuery.getNameSubstringFilter();                        
                        if ( searchText != null )
                        {
                            searchBarBean.updateItSearchTextValue(searchText);
                        }
                        
                        assert (jps.viewType != null);
                        LibrariesBean libBean = LibrariesBean.getCurrentInstance();
                        libBean.setViewFromPin( jps.viewType );
                        
                        break;
                
                    case FAVORITE_LIST_PAGE:    
                        assert (jps.favoriteQuery != null);
                        
                        FavoriteQuery favQuery = searchBarBean.getFavoriteQuery();
                        favQuery.copyFromJson(jps.favoriteQuery);  
                        
                        searchText = favQuery.getNameSubstringFilter();                        
                        if ( searchText != null )
                        {
                            searchBarBean.updateItSearchTextValue(searchText);
                        }
                        
                        assert (jps.viewType != null);
                        FavoritesBean favBean = FavoritesBean.getCurrentInstance();
                        favBean.setViewFromPin( jps.viewType );
                        
                        break;
                
                    case FOLDER_LIST_PAGE:    
                        assert (jps.folderQuery != null);
                        
                        FolderQuery fldQuery = searchBarBean.getFolderQuery();
                        fldQuery.copyFromJson(jps.folderQuery);
                        
                        searchText = fldQuery.getNameSubstringFilter();                        
                        if ( searchText != null )
                        {
                            searchBarBean.updateItSearchTextValue(searchText);
                        }
                        
                        assert (jps.viewType != null);
                        FoldersBean folderBean = FoldersBean.getCurrentInstance();
                        folderBean.setViewFromPin( jps.viewType );
                        
                        break;
                
                    // Asset pins restore only the query and its search text; no view type is
                    // stored for them.
                    case ASSET_LIST_PAGE:    
                        assert (jps.assetQuery != null);
                        
                        AssetQuery assetQuery = searchBarBean.getAssetQuery();
                        assetQuery.copyFromJson(jps.assetQuery);
                        
                        searchText = assetQuery.getSearchText();                        
                        if ( searchText != null )
                        {
                            searchBarBean.updateItSearchTextValue(searchText);
                        }
                        
                        break;
                        
                    case PACKAGED_SEARCH_PAGE: 
                        // Only the hash is restored for packaged search pins, and it is set as
                        // stored, even when null.
                        DocumentsBean.getCurrentInstance().setPackagedSearchHash(jps.psLocationHash);
                        
                        break;
                }
            }
        }
        
        /**
         * Decides whether a parsed pin can be applied: page type and query type must be present,
         * and per page type the matching query, plus the view type where the page has one, must be
         * present. Document pins with a query folder pass only if that folder is still found;
         * those without one, and library pins, are checked by the query class's validateJsonQuery.
         * Exceptions from these lookups are not caught here; validatePinParameter catches them,
         * restoreStates does not.
         */
        private boolean validateStates(JsonPageState jps)
        {
            assert (jps != null);
            
            boolean validated = true;
            
            if ( (jps.pageType == null) ||
                 (jps.queryType == null) )
            {
                validated = false;
            }
            else
            {
                switch( jps.pageType )
                {
                    case DOCUMENT_LIST_PAGE:
                    case TRASH_LIST_PAGE:
                        if ( jps.documentQuery == null ||
                             jps.viewType == null )
                        {
                            validated = false;
                        }
                        else
                        {
                            //-------------------------------------------------------------------
                            // Validation Logic for document query pins: 
                            //
                            // 1- If a pin has a queryFolder: then it should get validated 
                            //    based on the query folder.
                            //
                            // 2- If a pin does not have a queryFolder then it represents a valid
                            //    query search. Validated as usual.
                            //-------------------------------------------------------------------
                            
                            if ( jps.queryFolderGUID != null )
                            {
                                Folder queryFolder = null;
                                // A GUID without an instance name is never looked up, so such pins
                                // fail validation.
                                if(jps.wccInstanceName != null)
                                {
                                    queryFolder = FolderManager.getInstance().findByGuid( jps.wccInstanceName, 
                                                                                          jps.queryFolderGUID);
                                }
                                
                                if (queryFolder == null)
                                {
                                    validated = false;
                                }
                            }
                            else
                            {
                                // A new DocumentQuery is used only to run the check, so the search
                                // bar's own query is not touched.
                                DocumentQuery docQuery = new DocumentQuery();
                                validated = docQuery.validateJsonQuery( jps.documentQuery );
                            }
                        }
                        break;
                        
                    case LIBRARY_LIST_PAGE:
                        if ( jps.libraryQuery == null ||
                             jps.viewType == null )
                        {
                            validated = false;
                        }
                        else
                        {
                            LibraryQuery libQuery = new LibraryQuery();
                            validated = libQuery.validateJsonQuery( jps.libraryQuery );
                        }
                        break;
                
                    case FAVORITE_LIST_PAGE:   
                        if ( jps.favoriteQuery == null ||
                             jps.viewType == null )
                        {
                            validated = false;
                        }
                        break;
                
                    case FOLDER_LIST_PAGE:    
                        if ( jps.folderQuery == null ||
                             jps.viewType == null )
                        {
                            validated = false;
                        }
                       break;
                
                    case ASSET_LIST_PAGE:    
                        if ( jps.assetQuery == null )
                        {
                            validated = false;
                        }
                        break;
                        
                    case PACKAGED_SEARCH_PAGE: 
                        //Packaged search pins are only valid while the PackagedSearch component is enabled in CS.
                        validated = ElFunctions.isPackagedSearchEnabled();
                        // The result depends only on the server setting, not on anything stored in
                        // the pin.
                        if (!validated)
                        {
                            s_Logger.log(Level.FINE,
                                         "PS Pin validation failed because PackagedSearch component is not enabled in CS");
                        }
                        
                        break;
                }
            }
            
            return validated;
        }

        /**
         * Rewrites a pin so its folder references are paths instead of GUIDs: each GUID that
         * resolves is replaced by "###" plus the folder's path, e.g. a folder at /Projects/Q3
         * becomes "###/Projects/Q3". GUIDs that do not resolve, or that come without an instance
         * name, are left as they are; a lookup exception only prints a warning to standard error.
         * Folders inside the document query are converted by DocumentQuery, and parse or write
         * errors reach the caller as IOException.
         */
        public static String convertFolderGuidToPath(String pin) throws IOException
        {
            String convertedPin = pin;
            
            ObjectMapper mapper = getObjectMapper();
            JsonPageState jps = (JsonPageState) mapper.readValue( pin, JsonPageState.class); 
            
            //queryFolder -------------
            if ( jps.queryFolderGUID != null )
            {
                Folder queryFolder = null;
                try
                {
                    if(jps.wccInstanceName != null)
                    {
                        queryFolder = FolderManager.getInstance().findByGuid( jps.wccInstanceName, 
                                                                              jps.queryFolderGUID );
                    }
                }
                catch (Exception exp)
                {
                    System.err.println("<convertFolderGuidToPath> Conversion warning: " + 
                                       "Folder GUID '" + jps.queryFolderGUID + "' could not be " +
                                       "converted to a path");
                }
                
                if (queryFolder != null)
                {
                    // The "###" prefix marks the value as a path; convertFolderPathToGuid converts
                    // only values that carry it.
                    jps.queryFolderGUID = "###" + queryFolder.getPath();
                }
            }
            
            //queryFolderSource --------
            if ( jps.queryFolderSourceGUID != null )
            {
                Folder sourceFolder = null;
                try
                {
                    if(jps.wccInstanceName != null)
                    {
                        sourceFolder = FolderManager.getInstance().findByGuid( jps.wccInstanceName, 
                                                                               jps.queryFolderSourceGUID );
                    }
                }
                catch (Exception exp)
                {
                    System.err.println("<convertFolderGuidToPath> Conversion warning: " + 
                                       "Folder GUID '" + jps.queryFolderSourceGUID + "' could not be " +
                                       "converted to a path");
                }
                
                if (sourceFolder != null)
                {
                    jps.queryFolderSourceGUID = "###" + sourceFolder.getPath();
                }
            }
            
            //queryFolder from a la DocumentQuery -----------------------------------------------
            if ( jps.documentQuery != null )
            {
                DocumentQuery.convertFolderGuidToPath( jps.documentQuery );
            }
            
            //Marshall to string back
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mapper.writeValue(baos, jps);
            convertedPin = baos.toString(CHARSET_UTF8);
            
            s_Logger.log(Level.FINER,"Converted pin = ", convertedPin);
            
            return convertedPin;
        }
        
        /**
         * Reverse of convertFolderGuidToPath: only values starting with "###" are treated as
         * paths, the marker is stripped and the folder is looked up by path, so "###/Projects/Q3"
         * becomes that folder's GUID. Values without the marker, and paths that do not resolve,
         * are kept unchanged, so a failed lookup leaves the marked path in the pin. Lookup
         * exceptions only print a warning to standard error.
         */
        public static String convertFolderPathToGuid(String pin) throws IOException
        {
            String convertedPin = pin;
            
            ObjectMapper mapper = getObjectMapper();
            JsonPageState jps = (JsonPageState) mapper.readValue( pin, JsonPageState.class); 
            
            //queryFolder -------------
            if ( (jps.queryFolderGUID != null) &&
                 (jps.queryFolderGUID.startsWith("###")) )
            {
                Folder queryFolder = null;
                // Removes the three-character marker, e.g. "###/A/B" gives "/A/B".
                String folderPath = jps.queryFolderGUID.substring("###".length());
                try 
                {
                    if(jps.wccInstanceName != null)
                    {
                        queryFolder = FolderManager.getInstance().findByPath( jps.wccInstanceName,
                                                                              folderPath );
                    }
                }
                catch (Exception exp)
                {
                    System.err.println("<convertFolderPathToGuid> Conversion warning: " + 
                                       "Folder path '" + folderPath + "' could not be converted " +
                                       "to a GUID");
                }
                
                if (queryFolder != null)
                {
                    jps.queryFolderGUID = queryFolder.getFFolderGUID();
                }
            }
            
            //queryFolderSource --------
            if ( (jps.queryFolderSourceGUID != null) &&
                 (jps.queryFolderSourceGUID.startsWith("###")) )
            {
                Folder sourceFolder = null;
                String folderPath = jps.queryFolderSourceGUID.substring("###".length());
                try 
                {
                    if(jps.wccInstanceName != null)
                    {
                        sourceFolder = FolderManager.getInstance().findByPath( jps.wccInstanceName,
                                                                               folderPath );
                    }
                }
                catch (Exception exp)
                {
                    System.err.println("<convertFolderPathToGuid> Conversion warning: " + 
                                       "Folder path '" + folderPath + "' could not be converted " +
                                       "to a GUID");
                }
                
                if (sourceFolder != null)
                {
                    jps.queryFolderSourceGUID = sourceFolder.getFFolderGUID();
                }
            }
            
            //queryFolder from a la DocumentQuery -----------------------------------------------
            if ( jps.documentQuery != null )
            {
                // Folder references inside the document query are converted by DocumentQuery
                // itself.
                DocumentQuery.convertFolderPathToGuid( jps.documentQuery );
            }
            
            //Marshall to string back
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mapper.writeValue(baos, jps);
            convertedPin = baos.toString(CHARSET_UTF8);
            
            s_Logger.log(Level.FINER,"Converted pin = ", convertedPin);
            
            return convertedPin;
        }
        
        /**
         * Validates a pin given as a JSON string. If the pin is not valid, an error
         * message is set on the task flow.
         * 
         * @param pin
         * @return true if the pin is valid
         */
        public boolean validatePinParameter(String pin)
        {
            assert ( pin != null );
            
            // Stays false when the JSON cannot be parsed or validation throws, so true is returned
            // only for a pin that validateStates accepts.
            boolean result = false;
            
            ObjectMapper mapper = getObjectMapper();
            JsonPageState jps = null;
            try
            {
                jps = (JsonPageState) mapper.readValue( pin, JsonPageState.class);
            }
            catch (Exception e)
            {
                WccExceptionHandler.handleException( e );
            }
            
            if ( jps != null )
            {
                // Three outcomes: null means no message is set, an empty string still sets
                // INVALID_PIN_MESSAGE with empty detail, and any other text is detail taken from
                // the exception.
                String userErrorMsg = null;
                try
                {
                    result = validateStates(jps);
                    if ( result == false )
                    {
                        userErrorMsg = "";
                    }
                }
                catch (Exception exp)
                {
                    //Assuming no default validation ERROR to be thrown
                    userErrorMsg = null;
                    
                    //except if we extract something meaninful from the exception (example: no component...) 
                    WccException userError = WccExceptionHandler.getUserError( exp );
                    // Only exceptions that WccExceptionHandler maps to a user error produce a
                    // message; any other exception makes the method return false without one.
                    if ( userError != null )
                    {
                        userErrorMsg = userError.getErrorMessage();
                    }
                }

                if ( userErrorMsg != null )
                {
                    // Sets INVALID_PIN_MESSAGE from PinningBundle on the task flow, with the
                    // detail text as its argument.
                    TaskFlowBean.setErrorMessage(PinningBundle.class, 
                                                 "INVALID_PIN_MESSAGE", 
                                                 userErrorMsg);
                }
            }
            
            return result;
        }
        
    }
