/*
 * Shows one image from a URL full-screen in a zoomable PhotoView, loaded with Glide and fitted to
 * the view, and a single tap on the photo closes the hosting activity. The URL arrives through the
 * argument bundle built by newInstance and is read in onCreate.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvatix.patiread.R;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoFragment extends Fragment {
    private String url;

    public static PhotoFragment newInstance(String url) {
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        photoFragment.setArguments(args);
        return photoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments url stays null, and Glide is then asked to load null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnPhotoTapListener((view1, x, y) -> {
            if (getActivity() != null) getActivity().finish();
        });
        RequestOptions options = new RequestOptions().fitCenter();
        // The load runs only while the fragment is attached to an activity, which Glide.with is
        // given as its lifecycle owner.
        if (getActivity()!=null) {
            Glide.with(getActivity()).load(url).apply(options).into(photoView);
        }
        return view;
    }
}
