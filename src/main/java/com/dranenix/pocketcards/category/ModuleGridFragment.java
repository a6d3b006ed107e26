/*
 * Shows one category's modules as a grid page. newInstance writes the arguments, onCreate reads
 * them, and onSaveInstanceState saves them again under the same keys. onCreateView builds a
 * ModuleAdapter from those lists and from up-to-date flags from CardsDatabase, and leaves
 * attaching it to ModuleGridLayoutListener until the grid has a height. The host drives
 * startDownload, setDownloadProgress and finishDownload, which update the adapter's flags and the
 * visible cell found by its module-id tag. The root view's tag marks which fragment opened the
 * context menu: onCreateContextMenu sets it and onContextItemSelected checks and clears it.
 */
package com.dranenix.pocketcards.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenix.pocketcards.MainActivity;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleGridFragment extends Fragment {
      /**
       * These four fields are package-visible because ModuleClickListener and
       * ModuleGridLayoutListener read them directly.
       */
      ModuleAdapter adapter;
      ModuleSelectListener listener;
      GridView grid;
      String categoryId;
      private int position;
      private String category;
      private List modules;
      private List moduleIds;
      /**
       * One flag for the whole page: set by startDownload, cleared by finishDownload, regardless
       * of which module.
       */
      private boolean downloading = false;

      /**
       * The bundle keys must match those read in onCreate and written in onSaveInstanceState.
       */
      public static ModuleGridFragment newInstance(int position, String category, String categoryId, ArrayList modules, ArrayList moduleIds) {
          ModuleGridFragment fragment = new ModuleGridFragment();
          Bundle args = new Bundle();
          args.putInt("pos", position);
          args.putString("category", category);
          args.putString("categoryId", categoryId);
          args.putCharSequenceArrayList("modules", modules);
          args.putCharSequenceArrayList("module_ids", moduleIds);
          fragment.setArguments(args);
          return fragment;
      }

    /**
     * Splits the modules into parallel name and id lists in the same order, so a grid position
     * indexes both.
     */
    public static ModuleGridFragment newInstance(int position, String category, String categoryId, List modules) {
        ArrayList moduleNames = new ArrayList();
        ArrayList moduleIds = new ArrayList();
        Iterator iterator = modules.iterator();

        while(iterator.hasNext()) {
            Module module = (Module)iterator.next();
            moduleNames.add(module.moduleName);
            moduleIds.add(module.moduleId);
        }

        return newInstance(position, category, categoryId, moduleNames, moduleIds);
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryName(String category) {
        this.category = category;
        // Before the view exists only the field changes; onCreateView applies it to the title
        // later.
        if (this.getView() != null) {
            ((TextView) this.getView().findViewById(R.id.titleBarText)).setText(category);
        }
    }

    /**
     * Clears the context-menu marker so a pending menu choice is ignored by this fragment.
     */
    public void clearTag() {
        if (this.getView() != null) {
            this.getView().setTag(null);
        }

    }

    public boolean isDownloading() {
        return this.downloading;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_category, null);
        // The adapter is built here but not yet attached; ModuleGridLayoutListener attaches it
        // once the grid is measured.
        this.adapter = new ModuleAdapter(v.getContext(), this.category, this.categoryId, this.modules, this.moduleIds, CardsDatabase.getInstance(this.getActivity()).getUpToDateFlagsByList(this.categoryId, this.moduleIds));
        this.grid = (GridView)v.findViewById(R.id.ModuleGrid);
        this.grid.getViewTreeObserver().addOnGlobalLayoutListener(new ModuleGridLayoutListener(this));

        // The cast requires getActivity() to return a MainActivity; any other host throws
        // ClassCastException.
        listener = (MainActivity) this.getActivity();
        this.grid.setOnItemClickListener(new ModuleClickListener(this));
        TextView title = (TextView)v.findViewById(R.id.title_layout).findViewById(R.id.titleBarText);
        title.setText(this.category);
        // Long-pressing a cell now calls onCreateContextMenu with that cell's position.
        this.registerForContextMenu(this.grid);

        return v;
    }

      /**
       * The adapter flag is set first so a cell bound later also shows the download; a visible
       * cell is updated directly with its wheel reset to zero.
       */
      public void startDownload(final String moduleId) {
          adapter.setDownloading(moduleId, true);
          // Returns null when the module's cell is not currently bound, in which case only the
          // adapter state changes.
          final View modView = grid.findViewWithTag(moduleId);
          if(modView != null) {
              final ProgressWheel dlSpinner = (ProgressWheel) modView.findViewById(R.id.download_spinner);
              dlSpinner.setVisibility(View.VISIBLE);
              dlSpinner.setProgress(0);
              final ImageView highlightPart = (ImageView) modView.findViewById(R.id.highlightpart);
              highlightPart.setVisibility(View.VISIBLE);
          }
          downloading = true;
    }

      public void setDownloadProgress(String moduleId, int percent) {
          View modView = grid.findViewWithTag(moduleId);
          if(modView != null) {
              ProgressWheel dlSpinner = (ProgressWheel) modView.findViewById(R.id.download_spinner);
              // For example 75 percent becomes 75 * 360 / 100 = 270 degrees.
              dlSpinner.setProgress(percent * 360 / 100);
          }

      }

      /**
       * The highlight is hidden only when the database reports the module up to date; otherwise it
       * stays visible.
       */
      public void finishDownload(String moduleId) {
          adapter.setDownloading(moduleId, false);
          View modView = grid.findViewWithTag(moduleId);
          if(modView != null) {
              final View dlSpinner = modView.findViewById(R.id.download_spinner);
              dlSpinner.setVisibility(View.INVISIBLE);
              CardsDatabase cards = CardsDatabase.getInstance(getActivity());
              List flags = cards.getUpToDateFlags(categoryId, new CharSequence[]{moduleId});
              if(((Boolean)flags.get(0)).booleanValue()) {
                  ImageView highlightPart = (ImageView) modView.findViewById(R.id.highlightpart);
                  highlightPart.setVisibility(View.INVISIBLE);
              }
          }
          downloading = false;
      }

      @Override
      public boolean onContextItemSelected(MenuItem item) {
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
          // A null tag means this fragment did not open the menu, and returning false lets the
          // choice reach other handlers.
          if(this.getView().getTag() == null) {
              return false;
          } else {
              // Cleared before handling so the same choice is not handled twice.
              this.getView().setTag(null);
              switch(item.getItemId()) {
                  case R.id.open:
                      String moduleId = this.adapter.getItem(info.position).toString();
                      if(this.listener != null) {
                          this.listener.onModuleSelected(this.categoryId, moduleId);
                      }

                      return true;
                  case R.id.restore:
                      ((MainActivity)getActivity()).restorePurchases();
                      return true;
                  case R.id.clear:
                      Bundle clearArgs = new Bundle();
                      // The dialog receives the grid position under "item_pos".
                      clearArgs.putInt("item_pos", info.position);
                      this.getActivity().showDialog(2, clearArgs);
                      return true;
                  case R.id.remove:
                      Bundle removeArgs = new Bundle();
                      removeArgs.putInt("item_pos", info.position);
                      this.getActivity().showDialog(1, removeArgs);
                      return true;
                  default:
                      return super.onContextItemSelected(item);
              }
          }
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          Bundle args = this.getArguments();
          // Without arguments the position defaults to 0 and every other field to null.
          this.position = args != null?args.getInt("pos"):0;
          this.category = args != null?args.getString("category"):null;
          this.categoryId = args != null?args.getString("categoryId"):null;
          this.modules = args != null?args.getCharSequenceArrayList("modules"):null;
          this.moduleIds = args != null?args.getCharSequenceArrayList("module_ids"):null;
      }

      @Override
      public void onSaveInstanceState(Bundle outState) {
          outState.putInt("pos", this.position);
          outState.putString("category", this.category);
          outState.putString("categoryId", this.categoryId);
          outState.putCharSequenceArrayList("modules", new ArrayList(this.modules));
          // Copies are saved so the bundle holds independent lists under the same keys newInstance
          // uses.
          outState.putCharSequenceArrayList("module_ids", new ArrayList(this.moduleIds));
          super.onSaveInstanceState(outState);
      }

      @Override
      public void onDestroy() {
          super.onDestroy();
      }

      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
          super.onCreateContextMenu(menu, v, menuInfo);
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
          String moduleId = this.adapter.getItem(info.position).toString();
          CardsDatabase cards = CardsDatabase.getInstance(this.getActivity());
          Module module = cards.getModule(this.categoryId, moduleId);
          MenuInflater inflater = this.getActivity().getMenuInflater();
          int menuId;
          // Inactive or out-of-date modules get the inactive menu; otherwise "Custom" gets its own
          // menu and every other module the standard one.
          if(module.type != LicenseType.INACTIVE && module.upToDate) {
              if(moduleId.equals("Custom")) {
                  menuId = R.menu.context_module_custom;
              } else {
                  menuId = R.menu.context_module;
              }
          } else {
              menuId = R.menu.context_module_inactive;
          }

          // Any non-null tag marks this fragment as the one whose menu is open;
          // onContextItemSelected reads and clears it.
          this.getView().setTag(this.getView());
          inflater.inflate(menuId, menu);
      }
  }
