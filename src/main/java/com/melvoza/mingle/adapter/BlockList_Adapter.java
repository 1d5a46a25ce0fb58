/*
 * Lists blocked users, each with photo, name and an unblock button, from maps keyed "PhotoPathTo",
 * "CustomerNameTo" and "CustomerIdTo". Pressing unblock starts a BlockUnblock request with "0" for
 * that user and removes the row from the shared list at once.
 */
package com.melvoza.mingle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.webservices.BlockUnblock;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockList_Adapter extends BaseAdapter{
    Context context;
    LayoutInflater inf;
    /**
     * The adapter holds the caller's list, so removals made here change the caller's data too.
     */
    ArrayList<HashMap<String,String>> blockedUserArrayList;

    public BlockList_Adapter(Context ctx, ArrayList<HashMap<String, String>> blockList){
        this.context = ctx;
        inf = LayoutInflater.from(context);
        this.blockedUserArrayList = blockList;
    }

    @Override
    public int getCount() {
        return blockedUserArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inf.inflate(R.layout.block_list_inflater,null);
        RoundedCornersGaganImageView RCGI_usrImg = (RoundedCornersGaganImageView)view.findViewById(R.id.RCGI_usrImg);

        TextView txtv_blockedName = (TextView)view.findViewById(R.id.txtv_blockedName);
        TextView btnUnblock = (TextView)view.findViewById(R.id.btnUnblock);

        RCGI_usrImg.setScaleType(ImageView.ScaleType.FIT_XY);
        RCGI_usrImg.setRadius(270);
        // The default rounded picture is passed as the image view's fallback.
        RCGI_usrImg.setImageUrl(context,blockedUserArrayList.get(position).get("PhotoPathTo"),R.drawable.ic_default_pic_rounded);

        txtv_blockedName.setText(blockedUserArrayList.get(position).get("CustomerNameTo"));
        btnUnblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BlockUnblock(context, "0", blockedUserArrayList.get(position).get("CustomerIdTo")).execute();
                // The row is removed right after the request is started, not in a result callback,
                // and notifyDataSetInvalidated then redraws the list without it.
                blockedUserArrayList.remove(position);
                notifyDataSetInvalidated();
            }
        });

        return view;
    }
}
