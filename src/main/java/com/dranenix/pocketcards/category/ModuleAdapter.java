/*
 * Backs one category's module grid with four parallel lists indexed by grid position: names, ids,
 * downloading flags and up-to-date flags. getView inflates or reuses a module_cell view and
 * applies the optional fixed height. It fills in the icon, which comes from a bundled drawable or
 * from database bytes cached weakly per module id. It also sets the highlight overlay and the
 * download wheel, whose progress is asked of the hosting MainActivity. setDownloading only changes
 * the flags, so ModuleGridFragment updates visible cells itself.
 */
package com.dranenix.pocketcards.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenix.pocketcards.MainActivity;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.todddavies.components.progressbar.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleAdapter extends BaseAdapter {
      /**
       * Module id to weak reference of the decoded Bitmap; once the garbage collector clears an
       * entry, the icon is decoded from the database again.
       */
      private final Map bitmapCache = new HashMap();
      private Context context;
      private String category;
      /**
       * Zero means the inflated layout height is kept; ModuleGridLayoutListener sets it before the
       * adapter is attached.
       */
      private int itemHeight = 0;
      private String categoryId;
      private List moduleNames;
      private List moduleIds;
      private List downloadingFlags;
      private List activeFlags;

      /**
       * The lists are copied, and all must be the same length because getView indexes each by
       * position; every downloading flag starts false.
       */
      public ModuleAdapter(Context context, String category, String categoryId, List moduleNames, List moduleIds, List activeFlags) {
          this.context = context;
          this.category = category;
          this.categoryId = categoryId;
          this.moduleNames = new ArrayList(moduleNames);
          this.moduleIds = new ArrayList(moduleIds);
          this.activeFlags = new ArrayList(activeFlags);
          this.downloadingFlags = new ArrayList();

          for(int i = 0; i < this.moduleNames.size(); ++i) {
              this.downloadingFlags.add(Boolean.valueOf(false));
          }

      }

      public void setItemHeight(int height) {
          this.itemHeight = height;
      }

      public void setDownloading(String moduleId, boolean downloading) {
          int index = this.moduleIds.indexOf(moduleId);
          // An id not in this category is rejected with IllegalArgumentException.
          if(index == -1) {
              throw new IllegalArgumentException();
          } else {
              this.downloadingFlags.set(index, Boolean.valueOf(downloading));
              // A finished download can bring the module up to date, so its flag is read again.
              this.activeFlags.set(index, CardsDatabase.getInstance(this.context).getUpToDateFlags(this.categoryId, new CharSequence[]{moduleId}).get(0));
          }
      }

      public int getCount() {
          return this.moduleIds.size();
      }

      public Object getItem(int position) {
          return this.moduleIds.get(position);
      }

      public long getItemId(int position) {
          // The position itself serves as the id, so ids follow order rather than modules.
          return position;
      }

      public View getView(int position, View itemView, ViewGroup viewGroup) {
          // A recycled cell is reused as is, so every visible state below is reset on each call.
          if(itemView == null) {
              LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              itemView = inflater.inflate(R.layout.module_cell, viewGroup, false);
          }

          ImageView imagePart = (ImageView)itemView.findViewById(R.id.imagepart);
          TextView title = (TextView)itemView.findViewById(R.id.textpart);
          if(this.itemHeight != 0) {
              AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)itemView.getLayoutParams();
              layoutParams.height = this.itemHeight;
              itemView.setLayoutParams(layoutParams);
          }

          // A fresh listener is added per bind; each removes itself after its first layout
          // callback.
          itemView.getViewTreeObserver().addOnGlobalLayoutListener(new CellLayoutListener(this, itemView));
          // The tag lets ModuleGridFragment find this cell with findViewWithTag during downloads.
          String moduleId = this.moduleIds.get(position).toString();
          String titleText = this.moduleNames.get(position).toString();
          itemView.setTag(moduleId);
          Bitmap bmp = null;
          int iconId;
          // The "Custom" module always uses the bundled custom icon and never reads the database
          // or cache.
          if(moduleId.equals("Custom")) {
              iconId = R.drawable.custom_ic;
          } else {
              WeakReference cachedRef = (WeakReference)this.bitmapCache.get(moduleId);
              if(cachedRef != null && cachedRef.get() != null) {
                  bmp = (Bitmap)cachedRef.get();
              } else {
                  byte[] icon = CardsDatabase.getInstance(this.context).getModuleIcon(this.categoryId, moduleId);
                  // Missing or undecodable icon bytes leave bmp null, so the cell falls back to
                  // ic_launcher.
                  bmp = icon == null?null:BitmapFactory.decodeByteArray(icon, 0, icon.length);
                  if(bmp != null) {
                      this.bitmapCache.put(moduleId, new WeakReference(bmp));
                  }
              }
              iconId = R.drawable.ic_launcher;
          }

          // A cell is highlighted while downloading or when not up to date; for example
          // downloading false and up-to-date false gives true.
          boolean highlighted = ((Boolean)this.downloadingFlags.get(position)).booleanValue() || !((Boolean)this.activeFlags.get(position)).booleanValue();
          ImageView highlightImg = (ImageView)itemView.findViewById(R.id.highlightpart);
          if(highlighted) {
              highlightImg.setVisibility(View.VISIBLE);
          } else {
              highlightImg.setVisibility(View.INVISIBLE);
          }

          if(bmp != null) {
              imagePart.setImageBitmap(bmp);
          } else {
              imagePart.setImageResource(iconId);
          }

          // A module still downloading, as after a rotation, shows its wheel at the percentage reached.
          int percent = ((MainActivity)this.context).getDownloadPercent(this.categoryId, moduleId);
          // A negative percent means no download is running for this module; the context must be a
          // MainActivity for the call to succeed.
          if(percent >= 0) {
              ProgressWheel dlSpinner = (ProgressWheel)itemView.findViewById(R.id.download_spinner);
              dlSpinner.setVisibility(View.VISIBLE);
              // The wheel takes degrees, so 25 percent becomes 25 * 360 / 100 = 90.
              dlSpinner.setProgress(percent * 360 / 100);
          } else {
              // INVISIBLE rather than GONE keeps the cell's layout unchanged.
              itemView.findViewById(R.id.download_spinner).setVisibility(View.INVISIBLE);
          }

          title.setText(titleText);
          return itemView;
      }
  }
