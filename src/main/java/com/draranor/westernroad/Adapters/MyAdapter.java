/*
 * Binds a two-level expandable list through the bignerdranch ExpandableRecyclerAdapter. Parent
 * rows show a TitleParent's title and brand logo, and child rows show a TitleChild's image, each
 * kind inflating its own layout. The library calls the create methods per row kind and the bind
 * methods with the row object, which is cast to TitleParent or TitleChild, so the list passed in
 * must hold those types. Images load through Glide with a progress placeholder and the primary
 * logo on error. getLocalBitmapUri writes a bitmap to a PNG file and returns its file Uri.
 */
package com.draranor.westernroad.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.Model.TitleChild;
import com.draranor.westernroad.Model.TitleParent;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;
import com.draranor.westernroad.ViewHolders.TitleChildViewHolder;
import com.draranor.westernroad.ViewHolders.TitleParentViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyAdapter
        extends ExpandableRecyclerAdapter<TitleParentViewHolder, TitleChildViewHolder> {

    Context _context;
    LayoutInflater inflater;
    public MyAdapter(Context _context,@NonNull List<ParentObject> parentObjectList) {
        super(_context,parentObjectList);
        this._context=_context;
        // One inflater, built from the constructor's context, serves both the parent and the child
        // layouts.
        inflater = LayoutInflater.from(_context);
    }

    @Override
    public TitleParentViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup) {
        View view = inflater.inflate(R.layout.promotions_parent_row, parentViewGroup, false);
        return new TitleParentViewHolder(view);
    }

    @Override
    public TitleChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup) {
        View view = inflater.inflate(R.layout.promotions_child_row, childViewGroup, false);
        return new TitleChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull TitleParentViewHolder titleParentViewHolder, int position, @NonNull Object parentObject) {
        // The cast throws ClassCastException if the list holds a parent object of another type.
        TitleParent titleParent = (TitleParent) parentObject;
        titleParentViewHolder.textView.setText(titleParent.getTitle());

        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);


            GlideApp.with(_context).load(titleParent.getBrandlogoUrl()).
                    apply(requestOptions).into(titleParentViewHolder.brandlogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindChildViewHolder(@NonNull TitleChildViewHolder titleChildViewHolder, int position, @NonNull Object childObject) {
        TitleChild titleChild = (TitleChild) childObject;
        // A fixed card image is set first; Glide then replaces it with the placeholder and finally
        // the loaded image or the error logo.
        titleChildViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(
                _context,  R.drawable.ic_card_brand));

        Log.d("get_imgURL  ",titleChild.getImgURL()+ " ");


        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);


            GlideApp.with(_context).load(titleChild.getImgURL()).
                    apply(requestOptions).into(titleChildViewHolder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    /**
     * Saves the bitmap under the app's external Pictures directory and returns a file Uri to it,
     * or null if writing fails.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The millisecond timestamp gives each call a new file name, e.g.
            // share_image_<millis>.png, so earlier images are not overwritten.
            File file =  new File(_context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // On IOException bmpUri stays null, and callers must check for null before using the
            // result.
            bmpUri = Uri.fromFile(file); } catch (IOException e) {
            e.printStackTrace();
        } return bmpUri;
    }
}
