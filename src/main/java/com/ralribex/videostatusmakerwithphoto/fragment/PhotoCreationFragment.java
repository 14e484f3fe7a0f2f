/*
 * Shows the files of MVStatusMaker-Photo on external storage in a grid. The grid reloads on every
 * resume and whenever refreshList is called. The static instance holds the last fragment whose
 * view was created, so the static refreshList can reach its grid.
 */
package com.ralribex.videostatusmakerwithphoto.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ralribex.videostatusmakerwithphoto.R;
import com.ralribex.videostatusmakerwithphoto.activity.MainActivity;
import com.ralribex.videostatusmakerwithphoto.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the photos CreatePhotoActivity saves in MVStatusMaker-Photo.
 */
public class PhotoCreationFragment extends Fragment {
    /** The shown fragment, so a delete in GalleryAdapter can reload its grid. */
    private static PhotoCreationFragment instance;
    GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photocreation_fragment, container, false);
        grid = (GridView) view.findViewById(R.id.grid_creations);
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadList();
    }

    public static void refreshList() {
        // There is nothing to reload before any view exists: a null instance or grid means no grid
        // has been inflated yet.
        if (instance != null && instance.grid != null) {
            instance.loadList();
        }
    }

    void loadList() {
        ArrayList<String> paths = MainActivity.listFiles(new File(Environment.getExternalStorageDirectory(), "MVStatusMaker-Photo"));
        // names runs parallel to paths: index i holds the bare file name of paths.get(i), so
        // /x/MVStatusMaker-Photo/a.png gives a.png.
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        grid.setAdapter(new GalleryAdapter(getActivity(), paths.toArray(new String[0]), names));
    }
}
