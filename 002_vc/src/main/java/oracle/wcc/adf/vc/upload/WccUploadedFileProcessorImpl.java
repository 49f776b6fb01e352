/*
 * Vets each uploaded file for Trinidad's upload pipeline before the application sees it.
 * processFile first compares the request's Content-Length header with UploadHelper's maximum size.
 * It then copies the file into a WccUploadedFileImpl and inspects the resulting length. Refused,
 * empty or failed uploads become ErrorFile objects carrying a localized message; a successful copy
 * is returned as is. No state is kept between calls.
 */
package oracle.wcc.adf.vc.upload;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.resource.MessageResourceBundle;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.ElFunctions;

import org.apache.myfaces.trinidad.model.UploadedFile;
import org.apache.myfaces.trinidad.webapp.UploadedFileProcessor;
import org.apache.myfaces.trinidadinternal.config.upload.ErrorFile;

public class WccUploadedFileProcessorImpl implements UploadedFileProcessor
{
    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public WccUploadedFileProcessorImpl()
    {
        s_Logger.log(Level.FINE, "WccUploadedFileProcessorImpl constructed");
    }

    //--------------------------------------------------------------------------
    // UploadedFileProcessor methods
    //--------------------------------------------------------------------------

    public void init(Object context)
    {
        // init only logs; processFile reads nothing set here, so the processor behaves the same
        // whether or not init ran.
        s_Logger.log(Level.FINE, "WccUploadedFileProcessorImpl#init");
    }


    public UploadedFile processFile(Object request, UploadedFile file)
    {
        // The request object is assumed to be a servlet request; any other type fails this cast.
        HttpServletRequest httpRequest = (HttpServletRequest)request;

        // Determine the Content-Length header value; if we can't parse it
        // we'll continue anyway

        long contentLength;
        String contentLengthHeader = httpRequest.getHeader("Content-Length");

        try
        {
            // A missing header reaches parseLong as null, which also throws NumberFormatException.
            // Both missing and malformed values therefore become -1, which never trips the size
            // check below.
            contentLength = Long.parseLong(contentLengthHeader);
        }
        catch (NumberFormatException nfe)
        {
            // Unable to parse
            contentLength = -1;
        }

        Object result;

        // Deny upload if maximum size check is enabled and if content length exceeds the maximum size
        // Also if maximum size check is configured to be zero deny upload irrespective of Content Length
        long maximumSize = UploadHelper.getInstance().getMaximumAllowedFileSize();
        // A negative maximum disables the check, zero refuses every upload, and a positive maximum
        // refuses only when the header is larger. Content-Length covers the whole request body,
        // not just the file. Example: maximum 1048576 with Content-Length 1048600 gives an
        // ErrorFile whose message carries the limit in KB.
        if ((maximumSize > 0 && contentLength > maximumSize) || maximumSize == 0)
        {
            s_Logger.log(Level.FINE, "Maximum file size exceeded for: ", file.getFilename(), 
                                      " (Content-Length = ", contentLength, ")");
            String maxSizeKB = ElFunctions.getFileSizeInKB(maximumSize);
            String error = LocalizationUtils.formatMessage(MessageResourceBundle.class, 
                                                           "11804", new Object[]{maxSizeKB});
            result = new ErrorFile(error);
        }
        else
        {
            try
            {
                // Construction copies the whole file into the temp directory; the length it
                // reports decides which of the three outcomes is returned.
                result = new WccUploadedFileImpl(file);
                // A successful copy of zero bytes is still reported to the user as an error, using
                // message 11806.
                if (((UploadedFile)result).getLength() == 0)
                {
                    s_Logger.log(Level.FINE, "Empty uploaded file: ", file.getFilename());
                    String error = LocalizationUtils.formatMessage(MessageResourceBundle.class, 
                                                                   "11806", new Object[0]);
                    result = new ErrorFile(error);
                }
                else if (((UploadedFile)result).getLength() < 0)
                {
                    s_Logger.log(Level.FINE, "Error uploading file: ", 
                                              file.getFilename(), ": ", ((UploadedFile)result).getOpaqueData());
                    // On failure WccUploadedFileImpl stores its error message as the opaque data,
                    // so this cast to String holds for that case.
                    result = new ErrorFile((String)((UploadedFile)result).getOpaqueData());
                }
            }
            catch (Exception e)
            {
                String error = null;
                // Same rule as in WccUploadedFileImpl: only user errors show their own text, all
                // others get the default message 10000.
                if (e instanceof WccException)
                {
                    WccException wcce = (WccException)e;
                    if (wcce.isUserError()) error = wcce.getErrorMessage();
                }

                if (error == null)
                {
                    error = LocalizationUtils.formatMessage 
                            (MessageResourceBundle.class, "10000", new Object[0]);
                }

                result = new ErrorFile(error);
            }
        }
        // Every branch assigns either the WccUploadedFileImpl or an ErrorFile, so the cast always
        // succeeds.
        return (UploadedFile)result;
    }

    //--------------------------------------------------------------------------
    // Member variables
    //--------------------------------------------------------------------------

    /**
     * Underlying WCC logger
     */
   private static final WccLogger s_Logger = WccLogger.getLogger();
}
