/*
 * Feeds a RecyclerView of headline cards from a fixed array of Headline objects. Each Headline
 * builds its own click listener when constructed. The listener opens SquadActivity with the squad
 * id stored in the extras under "squadID". onBindViewHolder sets the title, description and image,
 * and shows the button only for a positive squadId. Images load through the shared ImageLoader,
 * which the constructor initialises with defaults.
 */
package com.elneno.elneno.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.R;
import com.elneno.elneno.SquadActivity;

public class HeadlineAdapter extends RecyclerView.Adapter<HeadlineAdapter.ViewHolder> {
		
	public static class Headline {
		
		public String title;
        public String description;
        public String image_url;
        public int squadId;
        
        public View.OnClickListener clickListener;
		
		/**
		 * The listener captures context and the squadId parameter, so later changes to the squadId
		 * field do not alter which squad it opens.
		 */
		public Headline(final Context context, String image_url, String title, String description, final int squadId) {
			this.image_url = image_url;
			this.title = title;
			this.description = description;
			this.squadId = squadId;
            
            this.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putInt("squadID", squadId);
                    
                    GlobalFunctions.loadActivity(context, SquadActivity.class, extras, false);
                }
            };
		}
		
	}
	
	/**
	 * Only the card is held, so the child views are looked up again on every bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ViewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    private Headline[] headlines;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    
    public HeadlineAdapter(Context context, Headline[] headlines) {
		this.headlines = headlines;
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// RGB_565 uses two bytes per pixel with no alpha, and EXACTLY decodes to the target view
		// size.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

    @Override
    public HeadlineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    	// The card is inflated against parent with attachToRoot false, so its layout params apply
    	// while RecyclerView attaches it.
    	CardView cardView = (CardView)LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.headline_card, parent, false);
        
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    	((TextView)holder.cardView.findViewById(R.id.headline_title)).setText(headlines[position].title);
    	((TextView)holder.cardView.findViewById(R.id.headline_description)).setText(headlines[position].description);
    	
    	ImageView imageView = (ImageView)holder.cardView.findViewById(R.id.headline_image);
    	imageLoader.displayImage(headlines[position].image_url, imageView, displayOptions);
    	
    	Button button = (Button)holder.cardView.findViewById(R.id.headline_button);
    	// Visibility is set on both branches because holders are reused. A squadId of 0 or less
    	// hides the button.
    	if (headlines[position].squadId > 0) {
    		button.setVisibility(View.VISIBLE);
    		button.setOnClickListener(headlines[position].clickListener);
    	} else {
    		button.setVisibility(View.GONE);
    	}
    }

    @Override
    public int getItemCount() {
    	// The headlines array is fixed at construction and must not be null.
    	return headlines.length;
    }

}
