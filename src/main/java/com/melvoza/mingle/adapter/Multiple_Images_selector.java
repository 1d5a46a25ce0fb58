/*
 * Lists the device's MediaStore images in a five-column grid, lets the user tick at most four, and
 * hands the ticked images, decoded, to Upload_Images_service. onCreate sets up the grid and starts
 * a loading task. Its pre-step shows a progress dialog and takes a wake lock. Its background step
 * copies each row's file path into alGallery and publishes progress as it goes. Its post-step
 * releases the lock, dismisses the dialog, attaches the adapter, closes the cursor and wires the
 * select button. The inner adapter reads alGallery and keeps the shared selectedImagesCount in
 * step with the tick marks.
 */
package com.melvoza.mingle.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.model.GalleryModel;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.Upload_Images_service;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class Multiple_Images_selector extends Activity {

    private GalleryAdapter adapter;
    private RecyclerView recyGallery;
    ProgressDialog progressDialog;
    /**
     * Row count of the image query. It is set in the background step before the loop runs and is
     * read as the progress bar's maximum.
     */
    private int count;
    /**
     * Opened in doInBackground and closed in onPostExecute, after every row has been copied into
     * alGallery.
     */
    Cursor imagecursor;
    /**
     * Number of ticked images. Only the adapter's tick handler changes it, and that handler keeps
     * it between 0 and 4.
     */
    long selectedImagesCount = 0;
    /**
     * One unticked model per image row, in _ID order. A cell's grid position equals its index in
     * this list.
     */
    ArrayList<GalleryModel> alGallery = new ArrayList<GalleryModel>();

    private PowerManager.WakeLock mWakeLock;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_multiple__images_selector);
        recyGallery = (RecyclerView)findViewById(R.id.recyGallery);
        // Five cells per row. setHasFixedSize tells the RecyclerView that item changes don't alter
        // its own size.
        recyGallery.setLayoutManager(new GridLayoutManager(this, 5));
        recyGallery.setHasFixedSize(true);
        // The adapter is created now but attached only after loading, so the grid never reads
        // alGallery while the background step is still adding to it.
        adapter = new GalleryAdapter(this);
        try {
            AsyncTask<Void, Integer, Void> loadImagesTask = new AsyncTask<Void, Integer, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(Multiple_Images_selector.this);
                    progressDialog.setTitle("Loading Images");
                    progressDialog.setMessage("Please wait..");
                    progressDialog.setCancelable(false);
                    // Horizontal style, so the bar can show how far through the rows the loop has
                    // got.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A partial wake lock keeps the CPU running during the media query. It is
                    // released in onPostExecute, whether or not the dialog still shows.
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                    mWakeLock.acquire();
                    try{
                        progressDialog.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                protected Void doInBackground(Void... voids) {
                    Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    // DATA gives each image's file path, and _ID is the column used for sorting.
                    String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID};

                    // No sort direction is given, so the rows come back in ascending _ID order,
                    // which is the SQL default.
                    final String orderBy = android.provider.MediaStore.Images.Media._ID;

                    imagecursor = getContentResolver().query(uri, projection, null, null, orderBy);

                    int image_column_index = imagecursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID);
                    count = imagecursor.getCount();

                    // If a model fails to build, even with an OutOfMemoryError, the row is logged
                    // and skipped. Progress is still published for that row, so the bar keeps
                    // advancing.
                    for (int i = 0; i < count; i++) {
                        imagecursor.moveToPosition(i);
                        imagecursor.getInt(image_column_index);
                        int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

                        try {
                            GalleryModel objModel = new GalleryModel();
                            objModel.setChecked(false);
                            objModel.setPath(imagecursor.getString(dataColumnIndex));
                            alGallery.add(objModel);
                        } catch (Exception | Error e) {
                            Log.e("out of memory", e.toString());
                            System.gc();
                        }
                        publishProgress(i);
                    }

                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressDialog.setIndeterminate(false);
                    // The max is set on every update because count is only known once the
                    // background query has run. For 200 rows the bar steps from 0 to 199 of 200.
                    progressDialog.setMax(count);
                    progressDialog.setProgress(values[0]);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    mWakeLock.release();
                    if(progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // With no images the adapter is never attached and the grid stays empty. The
                    // select button is still wired below.
                    if(!alGallery.isEmpty())
                        recyGallery.setAdapter(adapter);
                    imagecursor.close();


                    // The click listener is attached only here, after loading has finished, so it
                    // sees the complete alGallery.
                    Button selectBtn = (Button)findViewById(R.id.selectBtn);
                    selectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each ticked path is decoded here, when the button is clicked, at most
                            // 1024 pixels a side. A file that fails to decode is skipped and the
                            // rest are still sent.
                            ArrayList<Bitmap> arraylistMultipleImages = new ArrayList<Bitmap>() ;
                            for(int i=0; i<alGallery.size(); i++)
                            {
                                if(alGallery.get(i).isChecked())
                                {
                                    Bitmap bitmap = GlobalUtils.decodeFile(alGallery.get(i).getPath());
                                    if (bitmap != null)
                                        arraylistMultipleImages.add(bitmap);
                                }
                            }
                            // If nothing is ticked, or every ticked file fails to decode, the
                            // toast is shown instead of starting an upload.
                            if(arraylistMultipleImages.isEmpty())
                                GlobalUtils.show_ToastCenter("Please select atleast 1 image.",Multiple_Images_selector.this);
                            else
                            {
                                try{
                                   // The upload task receives the decoded bitmaps. An exception
                                   // while creating or starting it is only printed.
                                   new Upload_Images_service( Multiple_Images_selector.this,arraylistMultipleImages).execute();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }

                    });

                }
            };
            loadImagesTask.execute();
        }catch (Exception ex){ex.printStackTrace();}
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection on the way out; the runtime may ignore the
        // request.
        System.gc();

    }

    /**
     * Binds alGallery entries to grid cells and enforces the four-image limit through the
     * activity's selectedImagesCount.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        private Context con;
        /**
         * The context must be an Activity, because onBindViewHolder casts it for
         * setHeightWidthInSquare. onCreate passes the activity itself.
         */
        public GalleryAdapter(Context context)
        {
            con = context;
        }

        @Override
        public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(con).inflate(R.layout.activity_gallery_items, parent, false);
            return new GalleryAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final GalleryAdapter.ViewHolder holder, final int position) {
            // The thumbnail is decoded at 30 by 30 and center-cropped, so the grid never loads
            // full-size images. The tick icon is chosen from the model's checked state, so a
            // recycled holder shows the right mark.
            Picasso.with(con).load(new File(alGallery.get(position).getPath())).resize(30, 30).centerCrop().into(holder.thumbImage);
            Picasso.with(con).load((alGallery.get(position).isChecked()?R.drawable.ic_checked:R.drawable.ic_unchecked)).into(holder.itemCheckBox);

            holder.itemCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle rule, traced. Below 4, any click flips the cell and moves the count
                    // by one, so 3 ticked plus one more gives 4. At exactly 4, only a ticked cell
                    // can be unticked, which drops the count to 3. An unticked cell clicked at 4
                    // gets the toast and stays unticked.
                    if(selectedImagesCount < 4)
                    {
                        // The count is adjusted from the state before the flip, so this line must
                        // run before setChecked.
                        selectedImagesCount = alGallery.get(position).isChecked()?selectedImagesCount-1:selectedImagesCount+1;
                        alGallery.get(position).setChecked(!alGallery.get(position).isChecked());
                        holder.itemCheckBox.setImageResource(alGallery.get(position).isChecked()?R.drawable.ic_checked:R.drawable.ic_unchecked);
                    }
                    else if(selectedImagesCount == 4 && alGallery.get(position).isChecked())
                    {
                        selectedImagesCount = selectedImagesCount-1;
                        alGallery.get(position).setChecked(alGallery.get(position).isChecked()?false:true);
                        holder.itemCheckBox.setImageResource(!alGallery.get(position).isChecked()?R.drawable.ic_unchecked:R.drawable.ic_checked);
                    }
                    else
                    {
                        GlobalUtils.show_ToastCenter("Cannot select more than 4 images.",con);
                    }
                }
            });

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the thumbnail goes through the checkbox, so both follow the same
                    // limit.
                    holder.itemCheckBox.performClick();
                }
            });
            // Makes the thumbnail square using the activity. This call is why the context is cast
            // to Activity.
            GlobalUtils.setHeightWidthInSquare((Activity)con, holder.thumbImage);
        }


        @Override
        public int getItemCount() {
            // Counts alGallery directly, so the grid has one cell per row that loaded.
            return alGallery.size();
        }



        /**
         * Holds the two image views of one cell, so binding doesn't have to look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView thumbImage, itemCheckBox;
            public ViewHolder(View row) {
                super(row);
                view = row;
                thumbImage = (ImageView)view.findViewById(R.id.thumbImage);
                itemCheckBox = (ImageView)view.findViewById(R.id.itemCheckBox);

            }
        }
    }
}
