/*
 * Reads a text file into one string and logs the content.
 */
package com.ralribex.videostatusmakerwithphoto.ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class TextFileReader {
    public static String readFileToString(String path) {
        try (FileInputStream fin = new FileInputStream(new File(path))) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder sb = new StringBuilder();
            // Lines are appended without separators, so a file with "a" and "b" on two lines
            // yields "ab".
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            Log.e("sb", sb.toString());
            return sb.toString();
        } catch (Throwable e) {
            Log.e("FileException>>>>", Log.getStackTraceString(e));
            return "";
        }
    }
}
