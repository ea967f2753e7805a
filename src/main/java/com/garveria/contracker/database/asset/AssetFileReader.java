/*
 * Turns a SQL asset into a list of statements. The asset text first has its whole-line comments
 * and blank lines removed. What remains is then split on semicolons that are not inside single
 * quotes. readAsset closes the stream it opened even when reading throws.
 */
package com.garveria.contracker.database.asset;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetFileReader {

    public static List<String> readAsset(String asset, AssetManager assets) throws IOException {
        InputStream stream = assets.open(asset);

        try {
            return readStream(stream);
        } finally {
            stream.close();
        }
    }

    public static List<String> readStream(InputStream stream) throws IOException {
        return split(stripComments(stream), ';');
    }

    private static String stripComments(InputStream stream) throws IOException {
        String insideComment = null;
        StringBuilder sb = new StringBuilder();

        InputStreamReader reader = new InputStreamReader(stream);
        try {
            BufferedReader bufferedReader = new BufferedReader(reader);
            try {
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (insideComment == null) {
                        // Comment marks count only at the start of a line, so a trailing --
                        // comment stays in the SQL and ends at its line's newline.
                        if (line.startsWith("/*")) {
                            // A block that opens and closes on the same line is dropped without
                            // entering comment state.
                            if (!line.endsWith("*/"))
                                insideComment = "/*";
                            continue;
                        } else if (line.startsWith("{")) {
                            if (!line.endsWith("}"))
                                insideComment = "{";
                            continue;
                        } else if (line.startsWith("--") || line.equals(""))
                            continue;
                        // Each line keeps a newline, so "SELECT a" then "FROM t" stay two words.
                        sb.append(line).append('\n');
                    } else if (insideComment.equals("/*")) {
                        if (line.endsWith("*/"))
                            insideComment = null;
                    } else if (insideComment.equals("{")) {
                        if (line.endsWith("}"))
                            insideComment = null;
                    }
                }

            } finally {
                bufferedReader.close();
            }

        } finally {
            reader.close();
        }
        return sb.toString();
    }

    private static List<String> split(String data, char separator) {
        List<String> result = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        boolean inQuotes = false;
        for(int i = 0; i < data.length(); i++) {
            // Each quote flips the state, so an escaped '' flips twice; in 'it''s;x' the semicolon
            // still counts as quoted and does not split.
            if (chars[i] == '\'')
                if (!inQuotes)
                    inQuotes = true;
                else
                    inQuotes = false;

            // The separator itself is never appended, so returned statements carry no trailing
            // semicolon.
            if (chars[i] == separator && inQuotes == false) {
                // Blank pieces, as from ";;", are skipped, and each kept statement is trimmed.
                if (sb.toString().trim().length() > 0) {
                    result.add(sb.toString().trim());
                    sb = new StringBuilder();
                }
            } else
                sb.append(chars[i]);
        }
        // Text after the last separator still becomes a statement, so "A;B" yields "A" and "B"
        // even without a final semicolon.
        if (sb.toString().trim().length() > 0)
            result.add(sb.toString().trim());
        return result;
    }
}
