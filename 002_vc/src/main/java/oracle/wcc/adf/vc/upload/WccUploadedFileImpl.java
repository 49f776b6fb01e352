/*
 * Wraps an uploaded file by copying its bytes into a temporary file managed by the UploadHelper
 * singleton, so the content can be read again later through a token. The constructor does all the
 * work. It creates the temp file, appends the upload stream, checks the byte count and completes
 * the upload. On success the fields hold the length, name, content type and token. On any failure
 * the length is -1 and the opaque data holds a localized error message instead of a token, which
 * getInputStream and the upload processor both rely on.
 */
package oracle.wcc.adf.vc.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.logging.Level;

import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.resource.MessageResourceBundle;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.ElFunctions;

import org.apache.myfaces.trinidad.model.UploadedFile;

/**
 * Implementation of <code>UploadedFile</code>.
 */
public class WccUploadedFileImpl implements UploadedFile, Serializable
{
    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     */
    WccUploadedFileImpl (UploadedFile uploadedFile)
    {
        s_Logger.log(Level.FINE, "WccUploadedFileImpl constructed");

        // Result of copying from the uploaded file into the temp directory
        // (initialized to -1 which represents an error)
        long length = -1;

        // Temporary file token
        String token = null;

        // Error message
        String error = null;

        // Access to the temp directory
        UploadHelper uh =  UploadHelper.getInstance();

        // Did we open file successfully and append the uploaded data to it?
        boolean ok = false;

        // Copy from uploaded file into the temp directory:

        try
        {
            // Create a temp file:
            token = uh.createNewFile();

            // Copy from uploaded file into the temp directory:
            InputStream is = uploadedFile.getInputStream();
            // The stream is closed in finally so it is released even when append throws; the
            // exception still reaches the outer catch, which deletes the temp file.
            try
            {
                // append returns the number of bytes written, or -2 when it stopped because the
                // maximum size was exceeded; any negative result leaves ok false below.
                length = uh.append(token, is);
            }
            finally
            {
                is.close();
            }

            // -2 means the append was aborted because the maximum size was exceeded
            if (length == -2)
            {
                // This case throws nothing, so the limit message is built here with the maximum
                // shown in KB; otherwise the default message 10000 would be used.
                String maxSizeKB = ElFunctions.getFileSizeInKB(uh.getMaximumAllowedFileSize());
                error = LocalizationUtils.formatMessage
                        (MessageResourceBundle.class, "11804", new Object[] { maxSizeKB });
            }

            // If we didn't write into the temp file, don't attempt to complete the upload:
            ok = (length >= 0);
            // completeUpload is called only for a temp file that received data. A false result
            // leaves ok false and, with no error set, the default message 10000 is used.
            if (ok)
                ok = uh.completeUpload(token);
        }
        catch (Exception e)
        {
            // We failed to copy; we'll cause the field to render an error:
            ok = false;

            // Only errors the user can act on supply their own text: the temp-file limit exception
            // always, and a WccException only when isUserError is true. Everything else is logged
            // and falls back to the default message.
            if (e instanceof UploadHelper.TemporaryUploadFileLimitExceededException)
            {
                error = e.getMessage();
            }
            else if (e instanceof WccException)
            {
                WccException wcce = (WccException)e;
                if (wcce.isUserError()) error = wcce.getErrorMessage();
            }
            else
            {
                // Log the copy error:
                s_Logger.log("10000", e);
            }

            // Delete the temporary file (which had been created but
            // could not be populated):
            if (token != null)
            {
                // Only this catch path deletes the temp file. token is still null if createNewFile
                // itself failed, so then there is nothing to remove.
                uh.delete(token);
                token = null;
            }    
        }

        // The opaque data differs depending SUCCESS or error condition...

        if (ok)
        {
            // Both hold on this path: ok is only true after a non-negative length and a created
            // token.
            assert (length >= 0);
            assert (token != null);

            m_Length = length;
            m_Filename = uploadedFile.getFilename();
            m_ContentType = uploadedFile.getContentType();
            m_OpaqueData = token;
        }
        else
        {
            // A length of -1 is the failure signal checked by getInputStream and by
            // WccUploadedFileProcessorImpl, which turns it into an ErrorFile carrying
            // m_OpaqueData.
            m_Length = -1;
            m_Filename = null;
            m_ContentType = null;

            // If we didn't obtain a more "user-friendly" error message
            // from the preceding code, obtain the default error message:
            if (error == null)
                error = LocalizationUtils.formatMessage (MessageResourceBundle.class, "10000", new Object[0]);

            // m_OpaqueData is always a String: the temp-file token on success, the error message
            // on failure.
            m_OpaqueData = error;
        }
    }

    //--------------------------------------------------------------------------
    // UploadedFile implementation
    //--------------------------------------------------------------------------

    public String getFilename ()
    {
        return m_Filename;
    }


    public String getContentType ()
    {
        return m_ContentType;
    }


    public long getLength ()
    {
        return m_Length;
    }


    public Object getOpaqueData ()
    {
        return m_OpaqueData;
    }


    public InputStream getInputStream () throws IOException
    {
        InputStream is;
        // A failed upload has no temp file, so null is returned rather than passing the error text
        // to UploadHelper as if it were a token.
        if (m_Length < 0)
            is = null;
        else
            is = UploadHelper.getInstance().getInputStream(m_OpaqueData);
        return is;
    }


    public void dispose ()
    {
    }

    //------------------------------------------------------------------------
    // Member variables
    //------------------------------------------------------------------------

    /**
     * Underlying WCC logger
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * All four fields are set once in the constructor and hold only Strings and a long, so
     * serializing the object carries the token, not the file contents.
     */
    private final String m_Filename;
    private final long   m_Length;
    private final String m_ContentType;
    private final String m_OpaqueData;

}
