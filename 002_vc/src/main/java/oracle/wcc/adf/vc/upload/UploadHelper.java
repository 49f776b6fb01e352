/*
 * Manages temporary upload files on disk through one shared instance, with one file per token.
 * createNewFile makes an empty file in the "in" directory, and append writes stream data to it
 * under a size cap. completeUpload moves the file to the "out" directory, where getInputStream,
 * getUploadedFileLength and processUploadedFile read or validate it. Each file name joins the
 * hex-encoded current user name with the token, so every lookup depends on the caller's security
 * context. A sweep run from createNewFile deletes files left untouched too long, and keepAlive
 * plus most accessors refresh modification times to hold files back from it.
 */
package oracle.wcc.adf.vc.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.logging.Level;

import oracle.adf.share.ADFContext;
import oracle.adf.share.security.SecurityContext;
import oracle.wcc.adf.model.WccConfiguration;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.StringUtils;

import org.apache.myfaces.trinidad.model.UploadedFile;

/**
 * An UploadHelper instance is a per-managed server singleton with management of
 * the file storage area, as well as the lifespan of each uploaded file.
 */
public class UploadHelper
{
    /**
     * Chunk size for copying an input stream in append.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Created inside the configured temporary directory; the in and out directories sit within it.
     */
    private static final String SUBDIRECTORY_NAME = "WccAdfTempContentUpload";
    /**
     * Holds files that are still being written by append.
     */
    private static final String IN_DIRECTORY_NAME  = "FromClient";
    /**
     * Holds files that completeUpload has moved here once they are finished.
     */
    private static final String OUT_DIRECTORY_NAME = "ToServer";

    // Time between periodic abandoned file checks (3 minutes)
    private static final long ABANDONED_FILE_CHECK_INTERVAL = 3 * 60 * 1000L;
    /**
     * An in-progress file untouched for more than 600000 ms (10 minutes) is deleted by the sweep.
     */
    private static final long IN_ABANDONED_FILE_AGE    = 10 * 60 * 1000L;
    /**
     * A completed file survives longer, 3600000 ms (60 minutes), before the sweep removes it.
     */
    private static final long OUT_ABANDONED_FILE_AGE   = 60 * 60 * 1000L;

    private static final String TEMP_UPLOAD_FILE_LIMIT_ERROR =
    	"The maximum number of temporary upload files has been reached. " +
    	"Retry the upload after existing upload files are processed or removed.";
    
    private static final WccLogger s_Logger = WccLogger.getLogger();
    /**
     * Built eagerly when the class loads. The constructor's directory setup, and its cleanup of
     * leftover files outside cluster mode, therefore run at that point.
     */
    private static final UploadHelper s_Instance = new UploadHelper();

    /**
     * Guards both the limit check plus token creation in createNewFile and the sweep timestamp.
     */
    private final Object    m_Synchronizer;
    private final File      m_InDirectory;
    private final File      m_OutDirectory;
    /**
     * Milliseconds of the last sweep. It starts at 0, so the first createNewFile always sweeps.
     */
    private long            m_LastTimeAbandonedCheck;

    public static UploadHelper getInstance()
    {
        return s_Instance;
    }

    /**
     * Read from configuration on each call. In append a negative value means no cap, zero rejects
     * any data read, and a positive value caps the file's total size.
     */
    public long getMaximumAllowedFileSize()
    {
        return WccContext.getWccConfiguration()
            .getMaximumUploadedFileSize();
    }
    
    /**
     * A negative value disables the per-user count limit.
     */
    public int getMaximumTemporaryUploadFilesPerUser()
    {
        return WccContext.getWccConfiguration()
            .getMaximumTemporaryUploadFilesPerUser();
    }

    /**
     * A negative value disables the overall count limit across all users.
     */
    public int getMaximumTemporaryUploadFiles()
    {
        return WccContext.getWccConfiguration()
            .getMaximumTemporaryUploadFiles();
    }

    /**
     * Creates a new upload file (with a zero length).
     * @return a new token for the new file
     */
    public String createNewFile()
    {
        // Before creating a new file, make sure the directory structure exists
        ensureDirectoryStructureExists();
        
        // Before creating a new file, delete any that are obviously abandoned
        deleteAbandonedFiles();

        // Counting, token choice and file creation share one lock. Two concurrent calls therefore
        // cannot both pass the count when only one slot is left.
        synchronized (m_Synchronizer)
        {
        	// Before create file, make sure limits aren't exceeded
        	checkTemporaryUploadFileLimit();

        	// Note that creation of the token is done within this synch point
            File file;
            boolean ok;
            String token;
            // Retries with a new UUID until a file is created in "in" and no same-named file
            // exists in "out". createNewFile returns false when the name is already taken.
            do
            {
                token = UUID.randomUUID().toString();
                String filename = getFilename(token);
                file = new File(m_InDirectory, filename);

                try
                {
                    ok = file.createNewFile();
                }
                catch (IOException ioe)
                {
                    // Removes any partial result without throwing, so the I/O error is the one
                    // reported.
                    delete(file, false);
                    throw WccException.getException
                        ("11800",
                         ioe, file.getPath());
                }
                
                if (ok)
                {
                    File outFile =
                        new File(m_OutDirectory, file.getName());
                    if (outFile.exists())
                    {
                        ok = false;
                        // The just-created "in" file is removed before the retry, and it throws if
                        // that removal fails.
                        delete(file, true);
                    }
                }
            } while (!ok);
            
            // Since the creation succeeded, file has default permissions
            setPermissions(file);
            // Only the token is returned. The user prefix is derived again from the security
            // context on every later call, so a different user resolves to a different file.
            return token;
        }
    }

    /**
     * Attempts to append the input stream to the file associated with the input
     * token.
     * @return the number of bytes put in the file, -1 if the file could not be
     *         opened, or -2 if the maximum file size was exceeded
     * @throws IllegalArgumentException if the token is null or empty
     * @throws WccException if writing to the file fails
     */
    public long append(String token, InputStream inputStream)
    {
        if (StringUtils.isNullOrEmpty(token))
        {
            throw new IllegalArgumentException("null or empty token");
        }

        if (inputStream == null)
        {
            throw new NullPointerException("inputStream");
        }

        // Only "in" is checked, so appending after completeUpload, or after an overflow deletion,
        // finds no file and returns -1.
        String filename = getFilename(token);
        File file = new File(m_InDirectory, filename);
        OutputStream os = null;
        if (file.exists())
        {
            // Touching the file before streaming keeps the sweep from taking it mid-upload.
            touch(file);
            try
            {
                // Append mode keeps earlier chunks, so repeated calls with one token extend the
                // same file.
                os = new FileOutputStream(file, true);
            }
            catch (FileNotFoundException fnfe)
            {
                s_Logger.log(Level.FINE, "Cannot find file ", fnfe, file.getPath());
            }
        }
        else {
            s_Logger.log(Level.FINE, "Cannot find file ", file.getPath());
        }
        
        boolean success = false;
        long totalBytes;
        if (os == null)
        {
            totalBytes = -1L;
        }
        else
        {
            // Keep a running total of the number of bytes written to the file
            totalBytes = 0L;
            try
            {
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int len;
                long maximumSize = getMaximumAllowedFileSize();
                // Bytes already in the file count toward the cap. For example, with a maximum of
                // 10000, 9000 bytes stored and an 8192-byte read, currentSize becomes 17192, the
                // file is deleted and -2 is returned.
                long currentSize = file.length();
                while ((len = inputStream.read(buffer)) >= 0)
                {
                    currentSize += len;
                    if ((maximumSize <= 0 || currentSize <= maximumSize) && maximumSize != 0)
                    {
                        os.write(buffer, 0, len);
                        totalBytes += len;
                    }
                    else
                    {
                        s_Logger.log(Level.FINE, "Maximum file size " +
                            "exceeded for token: ", token);
                        // Bytes already written by this call are discarded together with the file,
                        // and the token no longer resolves.
                        totalBytes = -2L;
                        os.close();
                        delete(file, false);
                        break;
                    }
                }
                // Stays false for -2, so a close failure in the finally block is then ignored.
                success = (totalBytes >= 0);
            }
            catch (IOException ioe)
            {
                try
                {
                    // The stream is closed and nulled so the finally block does not close it
                    // again. The partial file is deleted before the error is thrown.
                    os.close();
                    os = null;
                }
                catch (IOException ioe2)
                {}

                delete(file, false);
                throw WccException.getException
                    ("11800",
                     ioe, file.getPath());
            }
            finally
            {
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException ioe)
                    {
                        // A close failure raises an error only after a successful copy; otherwise
                        // the returned count would claim the data was stored.
                        if (success)
                        {
                            throw WccException.getException
                                ("11800",
                                 ioe, file.getPath());
                        }
                    }
                }
            }
        }

        // Counts only the bytes written by this call, not the file's full length.
        return totalBytes;
    }

    /**
     * Called to indicate that an upload file has reached a completion state.
     * @return true iff the upload completed successfully
     */
    public boolean completeUpload(String token)
    {
        if (StringUtils.isNullOrEmpty(token))
        {
            throw new IllegalArgumentException("null or empty token");
        }

        // If the upload is complete, move file from the "in" directory
        // to the "out" directory, since it is ready for consumption.
        String filename = getFilename(token);
        // Returns false when no "in" file exists, for example when the upload was already
        // completed, swept or removed for size.
        File file = moveFromInToOutDirectory(filename); 
        return (file != null);
    }

    /**
     * Called to indicate an upload file token is being accessed, so it is not
     * deleted for inactivity
     * @throws IllegalArgumentException if the token is null or empty
     */
    public void keepAlive(String token)
    {
        if (StringUtils.isNullOrEmpty(token))
        {
            throw new IllegalArgumentException("null or empty token");
        }

        String filename = getFilename(token);
        // Tries "out" first. touch returns false when the file is absent, which triggers the
        // fallback to "in".
        File file = new File(m_OutDirectory, filename);
        if (!touch(file))
        {
            // If the file hasn't been moved yet, the update won't work
            file = new File(m_InDirectory, filename);
            touch(file);
        }
    }

    /**
     * @return an opened input stream to the associated file.
     * @throws IllegalArgumentException if the token is null or empty
     * @throws WccException if the file does not exist
     */
    public InputStream getInputStream(String token)
    {
        if (StringUtils.isNullOrEmpty(token))
        {
            throw new IllegalArgumentException("null or empty token");
        }

        String filename = getFilename(token);
        File file = new File(m_OutDirectory, filename);
        InputStream is = null;
        if (file.exists())
        {
            // Touching the file keeps it from being swept while it is read. The caller owns the
            // returned stream and must close it.
            touch(file);
            try
            {
                is = new FileInputStream(file);
            }
            catch (FileNotFoundException fnfe)
            {
                s_Logger.log(Level.FINE, "Cannot find file ", fnfe, file.getPath());
                throw WccException.getException
                    ("11807", fnfe);
            }
        }
        else {
            s_Logger.log(Level.FINE, "Cannot find file ", file.getPath());
            throw WccException.getException("11807");
        }
                
        return is;
    }

    /**
     * @return the length of the associated file.
     * @throws IllegalArgumentException if the token is null or empty
     * @throws WccException if the file does not exist
     */
    public long getUploadedFileLength(String token)
    {
        if (StringUtils.isNullOrEmpty(token))
        {
            throw new IllegalArgumentException("null or empty token");
        }

        String filename = getFilename(token);
        File file = new File(m_OutDirectory, filename);
        if (file.exists())
        {
            // Touch the file in case we are using the length to upload to
            // Content Server.
            touch(file);
            // Length is read after the touch, so a file being measured is not swept between the
            // two steps.
            long length = file.length();
            return length;
        }
        else {
            s_Logger.log(Level.FINE, "Cannot find file ", file.getPath());
            throw WccException.getException("11807");
        }
    }

    /**
     * Delete this file from the file storage area (if it exists).
     * @throws IllegalArgumentException if the token is null or empty
     */
    public void delete(String token)
    {
        if (StringUtils.isNullOrEmpty(token))
        {
            throw new IllegalArgumentException("null or empty token");
        }

        String filename = getFilename(token);
        // Both directories are cleared because the token may be at either stage. It throws if a
        // file exists but cannot be removed.
        File file = new File(m_OutDirectory, filename);
        delete(file, true);
        file = new File(m_InDirectory, filename);
        delete(file, true);
    }

    /**
     * Delete all files from our file storage area.
     */
    public void deleteAllFiles()
    {
        WccConfiguration wccConfig = WccContext.getWccConfiguration();
        // Nothing is deleted when the configuration is cluster compatible. The constructor also
        // calls this method at startup.
        if (!wccConfig.isClusterCompatible())
        {
            s_Logger.log(Level.FINE, "Cleaning up all incoming files");
            for (File f : m_InDirectory.listFiles())
            {
                try
                {
                    // A failure on one file is logged, and the loop continues with the rest.
                    delete(f, false);
                }
                catch (Exception e)
                {
                    s_Logger.log(Level.FINE, "Failed to clean up file ", e, f.getPath());
                }
            }

            s_Logger.log(Level.FINE, "Cleaning up all outgoing files");
            for (File f : m_OutDirectory.listFiles())
            {
                try
                {
                    delete(f, false);
                }
                catch (Exception e)
                {
                    s_Logger.log(Level.FINE, "Failed to clean up file ", e, f.getPath());
                }
            }
        }
    }

    /**
     * Checks a completed UploadedFile for integrity, returning its token
     * if it looks ok.
     * @return the file's token
     * @throws IllegalArgumentException if the uploaded file is invalid
     */
    public String processUploadedFile(UploadedFile uploadedFile)
    {
        String token = null;
        RuntimeException rte = null;

        // rte keeps the last failure found, so an invalid token message replaces a negative-length
        // one. Any single failure is logged and thrown.
        long length = uploadedFile.getLength();
        if (length < 0)
        {
            rte = new IllegalArgumentException("uploadedFile is invalid, it has length: " + length);
        }

        Object opaqueData = uploadedFile.getOpaqueData();
        // The opaque data must be a String token that names a completed "out" file belonging to
        // the current user.
        if (opaqueData instanceof String)
        {
            token = (String) opaqueData;
            if (!validateCompletedToken(token))
            {
                rte = new IllegalArgumentException("uploadedFile has an invalid token: " + token); 
                token = null;
            }
        }
        else
        {
            rte = new IllegalArgumentException("uploadedFile has invalid opaqueData: " + opaqueData);
        }

        if (rte != null)
        {
            s_Logger.log("10000", rte);
            throw rte;
        }

        return token;
    }

    /**
     * Builds "hex-encoded user name, dash, token". It rejects names containing '.', ':', '/', '\'
     * or the platform separator, so the resulting path stays directly inside the in or out
     * directory.
     */
    private String getFilename(String token)
    {
        assert (token != null) && (token.length() > 0);

        SecurityContext sc = ADFContext.getCurrent().getSecurityContext();
        String username = sc.getUserName();
        String prefix = StringUtils.encodeToHexString(username, "UTF-8") + "-";
        String filename = prefix + token;
        if (filename.indexOf('.')        > -1 ||
            filename.indexOf(':')        > -1 ||
            filename.indexOf('/')        > -1 ||
            filename.indexOf('\\')       > -1 ||
            filename.indexOf(File.separatorChar) > -1)
        {
            throw WccException.getException
                ("10002", filename);
        }

        return filename;
    }

    /**
     * Unchecked, and thrown out of createNewFile when either count limit is reached.
     */
    public static class TemporaryUploadFileLimitExceededException extends RuntimeException
    {
    	private static final long serialVersionUID = 1L;
    	
    	public TemporaryUploadFileLimitExceededException(String message)
    	{
    		super(message);
    	}
    }
    
    private void checkTemporaryUploadFileLimit()
    {
    	int maximumFilesPerUser = getMaximumTemporaryUploadFilesPerUser();
    	int maximumFiles = getMaximumTemporaryUploadFiles();
    	
        // With both limits disabled, the directories are never listed.
        if (maximumFilesPerUser < 0 && maximumFiles < 0)
        {
        	return;
        }
    	
        SecurityContext sc = ADFContext.getCurrent().getSecurityContext();
        String username = sc.getUserName();
        String currentUserPrefix = StringUtils.encodeToHexString(username, "UTF-8") + "-";

        int userFileCount = 0;
        int fileCount = 0;
        // Counts accumulate across "in" then "out", with a check after each, so "out" is not
        // listed once "in" alone hits a limit. For example, with a per-user maximum of 3, 2 files
        // in "in" and 1 in "out" give 3 >= 3 after the second step, which throws.
        int[] counts = countTemporaryUploadFiles(m_InDirectory,currentUserPrefix,maximumFilesPerUser,maximumFiles);
        fileCount += counts[0];
        userFileCount += counts[1];
        if (isTemporaryUploadFileLimitExceeded(maximumFilesPerUser,userFileCount,maximumFiles,fileCount))
        	throw new TemporaryUploadFileLimitExceededException(TEMP_UPLOAD_FILE_LIMIT_ERROR);

        counts = countTemporaryUploadFiles(m_OutDirectory,currentUserPrefix,maximumFilesPerUser,maximumFiles);
        fileCount += counts[0];
        userFileCount += counts[1];
        if (isTemporaryUploadFileLimitExceeded(maximumFilesPerUser,userFileCount,maximumFiles,fileCount))
        	throw new TemporaryUploadFileLimitExceededException(TEMP_UPLOAD_FILE_LIMIT_ERROR);
    }

    private boolean isTemporaryUploadFileLimitExceeded(int maximumFilesPerUser, int userFileCount, 
    		int maximumFiles, int fileCount)
    {
    	// The comparison uses >= because it runs before the new file exists: a count equal to the
    	// limit means one more would exceed it. A negative limit disables its half of the test.
    	return (maximumFilesPerUser >=0 && userFileCount >= maximumFilesPerUser) ||
    			(maximumFiles >=0 && fileCount >= maximumFiles);
    }
    
    private int[] countTemporaryUploadFiles(File directory, String currentUserPrefix, 
    		int maximumFilesPerUser, int maximumFiles)
    {
    	// Counts only regular files, and a null listing yields {0, 0}.
    	File[] files = directory.listFiles();
    	int userFileCount = 0;
    	int fileCount = 0;
    	
    	if (files != null)
    	{
    		CountLoop: for (File file : files)
    		{
    			if (file.isFile())
    			{
    				fileCount++;
    				if (file.getName().startsWith(currentUserPrefix)) 
    					userFileCount++;
    				if (isTemporaryUploadFileLimitExceeded(maximumFilesPerUser,userFileCount,
    						maximumFiles,fileCount))
    				{
    					// Stops early once a limit is reached. The counts can then be below the
    					// real totals, but they are still enough to fail the check.
    					break CountLoop;
    				}
    			}
    		}
    	}
    	// Index 0 holds the total count and index 1 the current user's count.
    	int[] counts = {fileCount,userFileCount};
    	return counts;
    }
    
    private boolean validateCompletedToken(String token)
    {
        assert token != null;

        String filename = getFilename(token);
        File file = new File(m_OutDirectory, filename);
        // A token is complete only when a regular file for it exists in "out".
        return file.isFile();
    }

    private UploadHelper()
    {
        m_Synchronizer = new Object();

        synchronized (m_Synchronizer)
        {
            m_LastTimeAbandonedCheck = 0;
        }

        // The in and out paths are fixed here and never change, even when
        // ensureDirectoryStructureExists rebuilds them.
        File subDir = initializeSubDirectory();
        m_InDirectory  = new File(subDir, IN_DIRECTORY_NAME);
        m_OutDirectory = new File(subDir, OUT_DIRECTORY_NAME);
        initializeInOutDirectories();
    }

    /**
     * Canonicalizes the configured temporary directory and creates the subdirectory inside it. It
     * throws if the base is not a directory. deleteOnExit is registered only outside cluster mode.
     */
    private File initializeSubDirectory()
    {
        File subDir = null;

        WccConfiguration wccConfig = WccContext.getWccConfiguration();
        boolean isDirCleanupEnabled = !wccConfig.isClusterCompatible();
        String tmpBaseDir = wccConfig.getTemporaryDirectory();
        assert tmpBaseDir != null;

        File tmpBase = new File(tmpBaseDir);
        if (!tmpBase.isDirectory())
        {
            throw WccException.getException
                ("10701", 
                 tmpBaseDir);
        }

        try
        {
            tmpBase = tmpBase.getCanonicalFile();
            s_Logger.log(Level.FINE, "Using temporary upload directory: ",
                tmpBase.getCanonicalPath());
        }
        catch (IOException ioe)
        {
            throw WccException.getException
                ("11800", ioe, tmpBaseDir);
        }

        subDir = new File(tmpBase, SUBDIRECTORY_NAME);
        // An existing directory is only touched; anything else that cannot be created throws.
        mkdir(subDir);
        if (isDirCleanupEnabled)
        {
            subDir.deleteOnExit();
        }

        setPermissions(subDir);
        return subDir;
    }

    /**
     * Outside cluster mode it registers both directories for deletion on exit and empties them.
     * Leftover files are therefore removed at startup and whenever the structure is rebuilt.
     */
    private void initializeInOutDirectories()
    {
        assert m_InDirectory != null;
        assert m_OutDirectory != null;

        mkdir(m_InDirectory);
        setPermissions(m_InDirectory);

        mkdir(m_OutDirectory);
        setPermissions(m_OutDirectory);

        // Register the deleting of both directories on exit, if appropriate,
        // and delete any files existing in the directories.
        WccConfiguration wccConfig = WccContext.getWccConfiguration();
        boolean isCleanupEnabled = !wccConfig.isClusterCompatible();
        if (isCleanupEnabled)
        {
            m_InDirectory.deleteOnExit();
            m_OutDirectory.deleteOnExit();
            deleteAllFiles();
        }
    }

    private void ensureDirectoryStructureExists()
    {
        assert m_InDirectory != null;
        assert m_OutDirectory != null;

        // If either directory is missing, or is not a directory, the whole tree is rebuilt.
        // Outside cluster mode that rebuild also empties both directories.
        if (!m_InDirectory.exists()
            || !m_InDirectory.isDirectory()
            || !m_OutDirectory.exists()
            || !m_OutDirectory.isDirectory())
        {
            // The directory structure is missing, so recreate it
            s_Logger.log("11808", 
                         m_InDirectory.getParent());
            initializeSubDirectory();
            initializeInOutDirectories();
        }
    }

    private File moveFromInToOutDirectory(String filename)
    {
        File movedFile;
        File file = new File(m_InDirectory, filename);
        if (file.exists())
        {
          // Refresh the modification time so the file is not seen as abandoned
          touch(file);

          // Since file exists, any move failure should cause an error
          File tmpFile = new File(m_OutDirectory, filename);
          // renameTo reports failure by returning false. The error is thrown with the file left in
          // "in".
          if (!file.renameTo(tmpFile))
          {
              throw WccException.getException
                  ("11803",
                   file.getPath(), tmpFile.getPath());
          }
          movedFile = tmpFile;
        }
        else
        {
            // A null result tells completeUpload there was nothing to move.
            movedFile = null;
        }

        return movedFile;
    }

    /**
     * Sweeps at most once per 180000 ms interval. The timestamp is tested and updated under the
     * lock, so one caller per interval sweeps while deletion happens outside the lock. For
     * example, with the last check at 0, a call at 150000 skips and a call at 200000 sweeps.
     */
    private void deleteAbandonedFiles()
    {
        long currentTime = System.currentTimeMillis();
        boolean check;

        synchronized (m_Synchronizer)
        {
            check = (currentTime - m_LastTimeAbandonedCheck) >
                ABANDONED_FILE_CHECK_INTERVAL;
            if (check)
            {
                m_LastTimeAbandonedCheck = currentTime; 
            }
        }

        if (check)
        {
            s_Logger.log(Level.FINE, "Checking for abandoned files");
            ensureDirectoryStructureExists();
            touch(m_InDirectory);
            touch(m_OutDirectory);
            
            for (File f : m_InDirectory.listFiles())
            {
                // For example, a file last modified 660000 ms ago exceeds 600000 and is deleted.
                if ((currentTime - f.lastModified()) > IN_ABANDONED_FILE_AGE)
                {
                    s_Logger.log(Level.FINE, "Deleting abandoned file: ", f.getPath());
                    delete(f, false);
                }
            }

            for (File f : m_OutDirectory.listFiles())
            {
                if ((currentTime - f.lastModified()) > OUT_ABANDONED_FILE_AGE)
                {
                    s_Logger.log(Level.FINE, "Deleting abandoned file: ", f.getPath());
                    // Failures are logged rather than thrown, so createNewFile continues.
                    delete(f, false);
                }
            }
        }
    }

    private static void mkdir(File file)
    {
        if (file.exists() && file.isDirectory())
        {
            touch(file);
        }
        else if (file.mkdir())
        {
            // all is fine
        }
        else // created unsuccessfully
        {
            throw WccException.getException
                ("11802",
                 file.getPath());
        }
    }

    /**
     * Clears read, write and execute for everyone, then grants the owner read and write, plus
     * execute on directories so they can be traversed. Return values are ignored.
     */
    private static void setPermissions(File file)
    {
        file.setReadable(false, false);   // Remove all
        file.setWritable(false, false);   // permissions
        file.setExecutable(false, false); // for everyone
        file.setReadable(true, true);     // Set permissions 
        file.setWritable(true, true);     // only for the file
        if (file.isDirectory())           // owner.
        {
            file.setExecutable(true, true); 
        }
    }

    /**
     * Deletes a directory's contents first, recursively. It fails only when delete returns false
     * and the file still exists, so a file that vanished meanwhile is not an error. failOnError
     * chooses between throwing and logging.
     */
    private static void delete(File file, boolean failOnError)
    {
        assert file != null;
        if (file.exists())
        {
          if (file.isDirectory())
          {
              for (File f : file.listFiles())
              {
                  delete(f, failOnError);
              }
          }

          if (!file.delete() && file.exists())
          {
              if (failOnError)
              {
                  throw WccException.getException
                      ("11801",
                       file.getPath());
              }
              else
              {
                  s_Logger.log("11801",
                      file.getPath());
              }
          }
        }
    }

    /**
     * Returns false when the file is absent or its time cannot be set; keepAlive relies on that
     * result.
     */
    private static boolean touch(File file)
    {
        assert file != null;
        return file.setLastModified(System.currentTimeMillis());
    }
}
