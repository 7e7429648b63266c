/*
 * Static file helpers: byte copying between files or streams, reading a stream into a string,
 * zipping a list of paths, listing a directory's files by modification time, and checking for a
 * marker file on external storage. CopyFile(File, File) opens both files and delegates to the
 * stream overload. GetTopFiles takes the head of GetOrderedFileList's result. InputStreamToString
 * and zip log I/O errors instead of throwing, while the CopyFile overloads pass them to the
 * caller.
 */
package com.milafen.encompassvideo.Utility;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtility
{

    private static final String LOGGER_TAG = "[FileUtility]";

    /**
     * Copy a file
     *
     * @param fromFile,
     *            file to copy
     * @param toFile,
     *            new file
     * @throws IOException
     */
    public static void CopyFile(File fromFile, File toFile) throws IOException
    {

        InputStream in;
        in = new FileInputStream(fromFile);

        OutputStream out = null;
        try
        {
            // If this throws, the finally block still closes the input already opened.
            out = new FileOutputStream(toFile);

            CopyFile(in, out);
        }
        finally
        {
            // The nested finally closes the output even if closing the input throws.
            try
            {
                in.close();
            }
            finally
            {
                if (out != null)
                {
                    out.close();
                }
            }
        }

    }

    /**
     * Copy a file from input stream to output stream
     *
     * @param in
     *            stream to copy
     * @param out
     *            destination stream
     * @throws java.io.IOException
     */
    public static void CopyFile(InputStream in, OutputStream out) throws IOException
    {

        byte[] buffer = new byte[1024];

        int read;
        // Loops until read returns -1 or 0. Neither stream is closed here; the caller owns both.
        while ((read = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads the whole stream into memory and decodes it with the platform default charset. On an
     * I/O error the bytes read so far are still returned, and the finally block closes the stream.
     */
    public static String InputStreamToString(InputStream is)
    {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int length = 0;

        try
        {

            while ((length = is.read(buffer)) != -1)
            {
                byteArrayOutputStream.write(buffer, 0, length);
            }

            byteArrayOutputStream.close();
            is.close();

        }
        catch (IOException e)
        {
            Log.e(LOGGER_TAG, e.getMessage() + ": " + Log.getStackTraceString(e));
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }
        }

        String json = byteArrayOutputStream.toString();
        return json;

    }

    /**
     * Writes each path as one entry into a new archive at zipFileName, overwriting any file there.
     * Errors are logged, not thrown. A missing input therefore ends the loop, leaving only the
     * entries written before it.
     */
    public static void zip(List<String> _files, String zipFileName)
    {
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try
        {

            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];

            for (int i = 0; i < _files.size(); i++)
            {
                FileInputStream fi = new FileInputStream(_files.get(i));
                origin = new BufferedInputStream(fi, 2048);

                // For example, /a/b/log.txt becomes log.txt. A path with no "/" is used whole,
                // because lastIndexOf returns -1 and the substring starts at 0.
                ZipEntry entry = new ZipEntry(_files.get(i).substring(_files.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1)
                {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        }
        catch (Exception e)
        {
            Log.e(LOGGER_TAG, e.getMessage() + ": " + Log.getStackTraceString(e));
        }
        finally
        {
            try
            {
                if (origin != null)
                {
                    origin.close();
                }
            }
            catch (IOException e)
            {
            }
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
            }
        }

    }

    /**
     * Sorts by lastModified, oldest first when ascending is true and newest first otherwise, then
     * keeps only regular files. Returns an empty list, never null, when the path is not a
     * directory or listFiles gives null or nothing.
     */
    public static List<File> GetOrderedFileList(File directory, final boolean ascending)
    {

        List<File> fileList = new ArrayList<File>();

        if (directory.isDirectory())
        {
            File[] files = directory.listFiles();

            if(files != null && files.length > 0)
            {
                Arrays.sort(files, new Comparator<File>()
                {
                    @Override
                    public int compare(File file1, File file2)
                    {
                        if (ascending)
                        {
                            return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                        }
                        else
                        {
                            return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                        }
                    }
                });

                for (File f : files)
                {
                    if (f.isFile())
                    {
                        fileList.add(f);
                    }
                }
            }

        }

        return fileList;
    }

    /**
     * Returns up to quantity files from the head of the ordered list. For example, quantity 3 with
     * ascending false gives the three newest. A quantity of 0 breaks on the first check, and a
     * negative one never adds, so both return an empty list.
     */
    public static List<File> GetTopFiles(File directory, int quantity, boolean ascending)
    {

        List<File> fileList = new ArrayList<File>();

        List<File> tempFileList = GetOrderedFileList(directory, ascending);
        for (File f : tempFileList)
        {
            if (f.isFile() && fileList.size() < quantity)
            {
                fileList.add(f);
            }
            if (fileList.size() == quantity)
            {
                break;
            }
        }

        return fileList;

    }

    private static boolean IsExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }

    /**
     * True only when external storage is mounted and the marker file exists inside the KMB folder
     * at its root. Any throwable during the check leaves the result false.
     */
    public static boolean IsComplianceTabletFileInstalled()
    {
        boolean result = false;

        if (IsExternalStorageMounted())
        {
            File externalStorage;

            try
            {
                externalStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KMB");

                if(externalStorage.exists())
                {
                    File complianceTabletFile;
                    complianceTabletFile = new File(externalStorage + "/complianceTablet.txt");

                    result = complianceTabletFile.exists();
                }
            }
            catch (Throwable ex) {}
        }

        return result;
    }

}
