/*
 * Uploads a JPEG as an HTTP multipart POST form that carries the key, policy, signature and access
 * key taken from an AmazonImage. It returns the HTTP status code, or 0 when the request fails
 * before a status is read. One upload path shrinks an in-memory Bitmap with scaleHD and compresses
 * it; the other streams a file's bytes unchanged. Both write the same form fields in the same
 * order, use the shared boundary constants and put the file part last. convertFileToByteArray is a
 * separate helper that reads a whole file into memory.
 */
package com.ixvero.android.Models.Service;

import android.graphics.Bitmap;

import com.ixvero.android.Models.AmazonImage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AmazonProcess {

    /**
     * Multipart framing pieces: each part starts with twoHyphens, boundary and a CRLF, and the
     * body ends with twoHyphens, boundary, twoHyphens.
     */
    private static String twoHyphens = "--";
    /**
     * This exact text is also sent in the Content-Type header, so the header and the body
     * delimiters must use the same value.
     */
    private static String boundary = "*****";
    private static String crlf = "\r\n";

    /**
     * Scales the bitmap, encodes it as JPEG and posts it with the signed form fields; any
     * exception is printed and leaves the result at 0, so callers get 0 rather than an exception.
     */
    public static int uploadBitmapToAmazon(Bitmap image, AmazonImage uploadItem){

        int _serverResponseCode = 0;

        String key = uploadItem.key;
        String policy = uploadItem.policy;
        String signature = uploadItem.signature;
        String awsKeyId = uploadItem.accessKey;
        String uploadURL = uploadItem.uploadURL;

        Bitmap scaledImage = scaleHD(image);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output, and the whole encoded image is held in
        // imgBytes before the connection opens.
        scaledImage.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream);
        byte[] imgBytes = byteOutputStream.toByteArray();

        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            // ------------------ CLIENT REQUEST
            URL url = new URL(uploadURL);
            // Open a HTTP  connection to  the URL

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true); // Allow Inputs
            conn.setDoOutput(true); // Allow Outputs
            conn.setUseCaches(false); // Don't use a Cached Copy
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            // Declares the boundary that the body below must use between parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            dos = new DataOutputStream(conn.getOutputStream());

            // Each text field is a part made of a Content-Disposition header, a blank line, then
            // the value; the delimiter line after it opens the next part.
            dos.writeBytes(twoHyphens + boundary + crlf);
            dos.writeBytes("Content-Disposition: form-data; name=\"key\"" + crlf + crlf);
            dos.writeBytes(key);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"content-type\"" + crlf + crlf);
            dos.writeBytes("image/jpeg");
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"AWSAccessKeyId\"" + crlf + crlf);
            dos.writeBytes(awsKeyId);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"acl\"" + crlf + crlf);
            // Fixed access setting sent with every upload; it is not taken from uploadItem.
            dos.writeBytes("public-read");
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"policy\"" + crlf + crlf);
            dos.writeBytes(policy);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"signature\"" + crlf + crlf);
            dos.writeBytes(signature);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            // The file part comes after every other field; S3 POST form uploads ignore fields
            // placed after the file, so any new field belongs above this part.
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"android.jpg\"" + crlf);
            dos.writeBytes("Content-Type: image/jpeg" + crlf);

            dos.writeBytes(crlf);

            dos.write(imgBytes);

            // This CRLF ends the file data before the closing delimiter; without it the final
            // boundary would not start on its own line and would run into the image bytes.
            dos.writeBytes(crlf);

            dos.writeBytes(twoHyphens + boundary + twoHyphens);
            dos.flush();
            dos.close();

            // Reading the status sends the buffered body and blocks until the server replies; it
            // yields -1 when the reply has no valid status line.
            _serverResponseCode = conn.getResponseCode();

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // dos may already be closed above; closing it again here matters only when an
            // exception skipped that path.
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e2) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return _serverResponseCode;
    }

    /**
     * Same form as uploadBitmapToAmazon, but the body is the file's raw bytes copied in 1 KB
     * chunks with no scaling or re-encoding, so the file should already be a JPEG to match the
     * declared content type. Returns 0 if anything throws before the status is read.
     */
    public static int uploadFileToAmazonNoSize(File file, AmazonImage uploadItem){

        int _serverResponseCode = 0;

        String key = uploadItem.key;
        String policy = uploadItem.policy;
        String signature = uploadItem.signature;
        String awsKeyId = uploadItem.accessKey;
        String uploadURL = uploadItem.uploadURL;

        DataOutputStream dos = null;
        HttpURLConnection conn = null;
        FileInputStream fis = null;
        try {
            // ------------------ CLIENT REQUEST
            URL url = new URL(uploadURL);
            // Open a HTTP  connection to  the URL

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true); // Allow Inputs
            conn.setDoOutput(true); // Allow Outputs
            conn.setUseCaches(false); // Don't use a Cached Copy
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(twoHyphens + boundary + crlf);
            dos.writeBytes("Content-Disposition: form-data; name=\"key\"" + crlf + crlf);
            dos.writeBytes(key);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"content-type\"" + crlf + crlf);
            dos.writeBytes("image/jpeg");
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"AWSAccessKeyId\"" + crlf + crlf);
            dos.writeBytes(awsKeyId);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"acl\"" + crlf + crlf);
            dos.writeBytes("public-read");
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"policy\"" + crlf + crlf);
            dos.writeBytes(policy);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"signature\"" + crlf + crlf);
            dos.writeBytes(signature);
            dos.writeBytes(crlf + twoHyphens + boundary + crlf);

            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"android.jpg\"" + crlf);
            dos.writeBytes("Content-Type: image/jpeg" + crlf);

            dos.writeBytes(crlf);

            fis = new FileInputStream(file);

            // No fixed-length or chunked streaming mode is set, so HttpURLConnection buffers the
            // whole body in memory before sending.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }

            dos.writeBytes(crlf);
            dos.writeBytes(twoHyphens + boundary + twoHyphens);

            // Unlike the bitmap path, flush and close happen in the finally block after the status
            // is read; getResponseCode itself sends the buffered body.
            _serverResponseCode = conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so an exception in one of them does not skip the
            // others.
            if (dos != null) {
                try {
                    dos.flush();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    dos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Start a background thread to release memory
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The 50 ms pause gives the calling method time to return, so its streams and
                    // buffer are no longer referenced when System.gc() asks the runtime to
                    // collect; each call starts a new thread.
                    Thread.sleep(50L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                System.gc();
            }
        }).start();
        return _serverResponseCode;
    }

    /**
     * Reads the whole file into memory through an 8 KB buffer; returns null if the file cannot be
     * opened or a read fails, because byteArray is set only after the loop finishes.
     */
    public static byte[] convertFileToByteArray(File f) {
        byte[] byteArray = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024 * 8];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            byteArray = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Shrinks the image so its longer side is at most 1280 pixels, keeping the aspect ratio, and
     * returns the same bitmap when it is already small enough; square images take the height
     * branch.
     */
    public static Bitmap scaleHD(Bitmap image){
        int maxPixel = 1280;
        int width = image.getWidth();
        int height = image.getHeight();

        if (width > height){

            // Scale to a width of maxPixel
            if (width > maxPixel){
                // Multiplying before dividing keeps precision and the result rounds down, e.g.
                // 2560x1440 gives 1440*1280/2560 = 720, so the output is 1280x720.
                int y = height * maxPixel / width;
                return Bitmap.createScaledBitmap(image, maxPixel, y, true);
            } else {
                return image;
            }
        } else {

            // Scale on the height of the image to maxPixel
            if (height > maxPixel){
                // E.g. 1000x3000 gives 1000*1280/3000 = 426 after integer division, so the output
                // is 426x1280.
                int x = width * maxPixel / height;
                return Bitmap.createScaledBitmap(image, x, maxPixel, true);
            } else {
                return image;
            }
        }
    }
}
