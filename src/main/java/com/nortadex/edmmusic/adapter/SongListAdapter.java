/*
 * Feeds a list of tracks to an Android list view, one row per track showing title, author name,
 * play and like counts, duration and artwork. The list is reversed in place both in the
 * constructor and in setTracks, so rows appear last-first and the caller's own list object is
 * flipped as well. Rows are inflated once and then recycled through a cached holder of their child
 * views.
 */
package com.nortadex.edmmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortadex.edmmusic.R;
import com.nortadex.edmmusic.activity.CategoryActivity;
import com.nortadex.edmmusic.soundcloud.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class SongListAdapter extends BaseAdapter {
    ArrayList<Track> tracks;
    Context context;
    CategoryActivity categoryActivity;

    LayoutInflater inflater;

    public SongListAdapter(Context context, CategoryActivity categoryActivity, ArrayList<Track> tracks) {
        this.tracks = tracks;
        // Reverses the caller's list, not a copy: for [A, B, C] position 0 shows C, and passing
        // that same list to setTracks later flips it back to A first.
        Collections.reverse(this.tracks);
        this.context = context;
        this.categoryActivity = categoryActivity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after a reversal the same track gets a different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available; the new row keeps its looked-up
        // views in its tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_item_song, null);
            holder.songName = convertView.findViewById(R.id.song_name);
            holder.author = convertView.findViewById(R.id.text_author);
            holder.heard = convertView.findViewById(R.id.text_heard_rate);
            holder.like = convertView.findViewById(R.id.text_like_rate);
            holder.imageView = convertView.findViewById(R.id.track_image);
            holder.duration = convertView.findViewById(R.id.durection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Track t = tracks.get(position);
        holder.songName.setText(t.getmTitle());
        holder.author.setText(t.getAuthor().getUserName());
        holder.heard.setText(t.getHeardRate());
        holder.like.setText(t.getLikeCount());
        holder.duration.setText(t.getDuration());
        // Picasso loads the artwork asynchronously, and only when the track has a URL.
        if (t.getArtworkURL() != null) {
            Picasso.with(context).load(t.getArtworkURL()).into(holder.imageView);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView songName;
        public TextView author;
        public TextView heard;
        public TextView like;
        public TextView duration;
        public ImageView imageView;
    }


    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
        Collections.reverse(this.tracks);
    }
}
