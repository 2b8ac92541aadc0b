/*
 * Checks in the background whether any item in the first list passed to execute has an existing
 * file at the path given by its getGenre value; an empty list gives false.
 */
package com.brimevan.android.contacts;

import android.os.AsyncTask;

import com.brimevan.android.models.Media;

import java.io.File;
import java.util.ArrayList;

public class MediaExistsTask extends AsyncTask<ArrayList<Media>, Void,Boolean> {

    protected Boolean anyMediaFileExists(ArrayList<Media>... mediaLists) {
        for (Media media : mediaLists[0]) {
            boolean mediaFileExists = (media != null && media.getGenre() != null && new File(media.getGenre()).exists());
            if (mediaFileExists) {
              return true;
            }
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(ArrayList<Media>... mediaLists) {
        return anyMediaFileExists(mediaLists);
    }

}
