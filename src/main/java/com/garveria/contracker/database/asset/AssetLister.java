package com.garveria.contracker.database.asset;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the assets of a folder, sorted by name.
 */
public class AssetLister {
    public static String[] listAssets(String folder, AssetManager assets) throws IOException {
        String[] files = assets.list(folder);
        // String order: "upgrade-10.sql" sorts before "upgrade-9.sql".
        Arrays.sort(files);
        return files;
    }
}
